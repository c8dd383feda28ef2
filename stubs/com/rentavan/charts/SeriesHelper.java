// Stand-in for the chart library's missing SeriesHelper (no registry serves the library): only the types named.
package com.rentavan.charts;

class SeriesHelper {

    static class BarHelper extends SeriesHelper {
    }

    static class CandlestickHelper extends SeriesHelper {
    }
}
