// Stand-in for the chart library's missing CandlestickSeriesDrawer (no registry serves the library); it draws
// nothing.
package com.rentavan.charts;

class CandlestickSeriesDrawer {

    final CandlestickSeries series;

    CandlestickSeriesDrawer(CandlestickSeries series) {
        this.series = series;
    }
}
