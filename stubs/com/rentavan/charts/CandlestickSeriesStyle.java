// Stand-in for the chart library's missing CandlestickSeriesStyle (no registry serves the library).
package com.rentavan.charts;

class CandlestickSeriesStyle extends SeriesStyle {

    int risingColor;
    int outlineColor;

    int getRisingColor() {
        return risingColor;
    }

    int getOutlineColor() {
        return outlineColor;
    }
}
