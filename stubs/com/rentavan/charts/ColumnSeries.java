// Stand-in for the chart library's missing ColumnSeries (no registry serves the library).
package com.rentavan.charts;

public class ColumnSeries extends CartesianSeries<ColumnSeriesStyle> {

    public ColumnSeries() {
        style = new ColumnSeriesStyle();
    }
}
