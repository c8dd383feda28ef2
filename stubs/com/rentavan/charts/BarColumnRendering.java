// Stand-in for the chart library's missing BarColumnRendering (no registry serves the library). The stand-in draws
// no series (ChartView shows a placeholder), so render does nothing.
package com.rentavan.charts;

class BarColumnRendering {

    static class AreaBuilder {
    }

    static void render(BarColumnSeries<?> series, Series.RenderType renderType, ChartRenderer renderer, boolean fadeIn,
                       AreaBuilder areaBuilder) {
    }
}
