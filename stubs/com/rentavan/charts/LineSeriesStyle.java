// Stand-in for the chart library's missing LineSeriesStyle (no registry serves the library): keeps what it is given.
package com.rentavan.charts;

public class LineSeriesStyle extends SeriesStyle {

    private PointStyle pointStyle = new PointStyle();
    int lineColor;
    int areaColor;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }
}
