package com.rentavan.charts;

import android.support.annotation.Nullable;

/**
 * The BarSeries style attributes can be updated individually for any BarSeries included in a
 * chart.
 * <p>
 * For more details see the {@link Series Series} base class.
 */
@SuppressWarnings("unused")
public class BarSeriesStyle extends BarColumnSeriesStyle {

    /**
     * Creates a BarSeriesStyle object.
     */
    public BarSeriesStyle() {
        // Bar styles always use vertical orientation, the same orientation BarSeries passes to its
        // superclass.
        super(Series.Orientation.VERTICAL);
    }

    /**
     * Creates a copy of an existing BarSeriesStyle object.
     */
    public BarSeriesStyle(
            @Nullable BarSeriesStyle existingStyle
    ) {
        super(Series.Orientation.VERTICAL, existingStyle);
    }
}
