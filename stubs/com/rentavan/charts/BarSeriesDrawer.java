// Stand-in for the chart library's missing BarSeriesDrawer (no registry serves the library); it draws nothing.
package com.rentavan.charts;

class BarSeriesDrawer {

    final BarSeries series;

    BarSeriesDrawer(BarSeries series) {
        this.series = series;
    }
}
