// Stand-in for the chart library's missing TitleStyle (no registry serves the library): keeps what it is given.
package com.rentavan.charts;

import android.graphics.Color;
import android.graphics.Typeface;

public class TitleStyle {

    float textSize;
    int textColor = Color.BLACK;
    Typeface typeface;
    Title.Position position;
    float padding;
    float margin;

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setPosition(Title.Position position) {
        this.position = position;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }
}
