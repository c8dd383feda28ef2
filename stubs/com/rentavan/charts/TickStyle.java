// Stand-in for the chart library's missing TickStyle (no registry serves the library): keeps what it is given.
package com.rentavan.charts;

import android.graphics.Typeface;

public class TickStyle {

    int lineColor;
    int labelColor;
    float labelTextSize;
    Typeface labelTypeface;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLabelColor(int color) {
        labelColor = color;
    }

    public void setLabelTextSize(float size) {
        labelTextSize = size;
    }

    public void setLabelTypeface(Typeface typeface) {
        labelTypeface = typeface;
    }
}
