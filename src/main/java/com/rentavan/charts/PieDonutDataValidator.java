/*
 * Rejects a series whose first point's y value is not a Number, with a localized
 * IllegalStateException; a null or empty adapter passes.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;

class PieDonutDataValidator implements ValueValidator {

    public PieDonutDataValidator() {
    }

    @Override
    public void validate(@NonNull final Series<?> series) {
        DataAdapter<?,?> dataAdapter = series.dataAdapter;
        if ((dataAdapter == null) || dataAdapter.isEmpty()) {
            return;
        }
        // Only the first point is checked.
        Object yDataElement = series.dataAdapter.get(0).getY();
        if (!(yDataElement instanceof Number)) {
            throw new IllegalStateException(
                    series.chart.getContext().getString(R.string.PieDonutSeriesInvalidData));
        }
    }
}
