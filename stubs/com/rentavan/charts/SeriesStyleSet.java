// Stand-in for the chart library's missing SeriesStyleSet (no registry serves the library): the stand-in makes no
// style sets, so only the shape is given.
package com.rentavan.charts;

abstract class SeriesStyleSet {

    abstract BarSeriesStyle barStyle(int index, boolean isActive);
    abstract CandlestickSeriesStyle candlestickStyle(int index, boolean isActive);
}
