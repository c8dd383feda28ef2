// Stand-in for the chart library's missing CandlestickSeriesContext (no registry serves the library): gives a new
// candlestick style.
package com.rentavan.charts;

class CandlestickSeriesContext extends SeriesContextBase<CandlestickSeriesStyle> {

    @Override
    public CandlestickSeriesStyle getStyle() {
        return new CandlestickSeriesStyle();
    }
}
