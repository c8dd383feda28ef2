// Stand-in for the chart library's missing SeriesStyle (no registry serves the library): base of the series styles.
package com.rentavan.charts;

public abstract class SeriesStyle {

    public enum FillStyle { FLAT }

    FillStyle fillStyle;
    boolean drawableHidden;

    public void setFillStyle(FillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    boolean isDrawableHidden() {
        return drawableHidden;
    }
}
