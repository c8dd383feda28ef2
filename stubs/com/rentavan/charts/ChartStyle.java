// Stand-in for the chart library's missing ChartStyle (no registry serves the library): keeps the chart's colours.
package com.rentavan.charts;

public class ChartStyle {

    int backgroundColor;
    int plotAreaBackgroundColor;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setPlotAreaBackgroundColor(int color) {
        plotAreaBackgroundColor = color;
    }
}
