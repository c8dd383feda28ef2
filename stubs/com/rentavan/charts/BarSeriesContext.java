// Stand-in for the chart library's missing BarSeriesContext (no registry serves the library): gives a new bar style.
package com.rentavan.charts;

class BarSeriesContext extends SeriesContextBase<BarSeriesStyle> {

    @Override
    public BarSeriesStyle getStyle() {
        return new BarSeriesStyle();
    }
}
