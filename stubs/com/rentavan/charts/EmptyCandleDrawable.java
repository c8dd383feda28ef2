// Stand-in for the chart library's missing EmptyCandleDrawable (no registry serves the library): draws nothing.
package com.rentavan.charts;

import android.graphics.drawable.ColorDrawable;

class EmptyCandleDrawable extends ColorDrawable {

    EmptyCandleDrawable() {
        super(0);
    }
}
