// Stand-in for the chart library's missing MainTitleStyle (no registry serves the library): the chart title's style.
package com.rentavan.charts;

public class MainTitleStyle extends TitleStyle {

    boolean overlapsChart;

    public void setOverlapsChart(boolean overlaps) {
        overlapsChart = overlaps;
    }
}
