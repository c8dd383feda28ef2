// Stand-in for the chart library's missing LineSeries (no registry serves the library).
package com.rentavan.charts;

public class LineSeries extends CartesianSeries<LineSeriesStyle> {

    public LineSeries() {
        style = new LineSeriesStyle();
    }
}
