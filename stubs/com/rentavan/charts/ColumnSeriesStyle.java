// Stand-in for the chart library's missing ColumnSeriesStyle (no registry serves the library): the style of columns.
package com.rentavan.charts;

public class ColumnSeriesStyle extends BarColumnSeriesStyle {

    public ColumnSeriesStyle() {
        super(Series.Orientation.HORIZONTAL);
    }
}
