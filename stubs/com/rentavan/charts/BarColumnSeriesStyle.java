// Stand-in for the chart library's missing BarColumnSeriesStyle (no registry serves the library): the style of bars
// and columns; keeps what it is given.
package com.rentavan.charts;

public abstract class BarColumnSeriesStyle extends SeriesStyle {

    final Series.Orientation orientation;
    int lineColor;
    float lineWidth;
    boolean lineShown;
    int areaColor;

    BarColumnSeriesStyle(Series.Orientation orientation) {
        this.orientation = orientation;
    }

    /** A copy of existing, or a new style when existing is null. */
    BarColumnSeriesStyle(Series.Orientation orientation, BarColumnSeriesStyle existing) {
        this(orientation);
        if (existing != null) {
            fillStyle = existing.fillStyle;
            drawableHidden = existing.drawableHidden;
            lineColor = existing.lineColor;
            lineWidth = existing.lineWidth;
            lineShown = existing.lineShown;
            areaColor = existing.areaColor;
        }
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public void setLineShown(boolean shown) {
        lineShown = shown;
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }
}
