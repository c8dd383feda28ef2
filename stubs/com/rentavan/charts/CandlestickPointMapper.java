// Stand-in for the chart library's missing CandlestickPointMapper (no registry serves the library).
package com.rentavan.charts;

class CandlestickPointMapper {

    final CandlestickSeries series;

    CandlestickPointMapper(CandlestickSeries series) {
        this.series = series;
    }
}
