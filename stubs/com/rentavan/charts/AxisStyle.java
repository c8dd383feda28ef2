// Stand-in for the chart library's missing AxisStyle (no registry serves the library): keeps an axis's line colour
// and its gridline, tick and title styles.
package com.rentavan.charts;

public class AxisStyle {

    private final TickStyle tickStyle = new TickStyle();
    private final TitleStyle titleStyle = new TitleStyle();
    private GridlineStyle gridlineStyle = new GridlineStyle();
    int lineColor;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public GridlineStyle getGridlineStyle() {
        return gridlineStyle;
    }

    public void setGridlineStyle(GridlineStyle style) {
        gridlineStyle = style;
    }

    public TickStyle getTickStyle() {
        return tickStyle;
    }

    public TitleStyle getTitleStyle() {
        return titleStyle;
    }
}
