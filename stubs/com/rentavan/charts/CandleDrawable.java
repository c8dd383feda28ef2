// Stand-in for the chart library's missing CandleDrawable (no registry serves the library): a candle in the rising
// colour, outlined in the outline colour.
package com.rentavan.charts;

import android.graphics.drawable.GradientDrawable;

class CandleDrawable extends GradientDrawable {

    CandleDrawable(int risingColor, int outlineColor, float strokeWidth) {
        setColor(risingColor);
        setStroke(Math.round(strokeWidth), outlineColor);
    }
}
