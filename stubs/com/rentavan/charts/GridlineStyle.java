// Stand-in for the chart library's missing GridlineStyle (no registry serves the library): keeps what it is given.
package com.rentavan.charts;

public class GridlineStyle {

    boolean gridlinesShown;
    float lineWidth;
    int lineColor;

    public void setGridlinesShown(boolean shown) {
        gridlinesShown = shown;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }
}
