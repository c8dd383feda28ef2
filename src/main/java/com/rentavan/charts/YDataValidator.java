/*
 * Runs the delegate check, then, if the series has data, checks the first point's y value against
 * the series' y axis, throwing a localized IllegalStateException when the axis rejects it.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;

class YDataValidator implements ValueValidator {

    private final ValueValidator delegate;

    public YDataValidator() {
        // ValueValidator.DEFAULT is the delegate when none is given.
        this(ValueValidator.DEFAULT);
    }

    public YDataValidator(final ValueValidator delegate) {
        this.delegate = delegate;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void validate(@NonNull Series<?> series) {
        delegate.validate(series);
        DataAdapter<?,?> dataAdapter = series.dataAdapter;
        if ((dataAdapter == null) || dataAdapter.isEmpty()) {
            return;
        }
        CartesianChartHost chartHost = series.chart;
        // The unchecked cast lets isDataValid take the raw y value.
        Axis<Comparable<?>, ?> yAxis = (Axis<Comparable<?>, ?>) chartHost.getYAxisForSeries(series);
        if (!yAxis.isDataValid(series.dataAdapter.get(0).getY())) {
            throw new IllegalStateException(
                chartHost.getContext().getString(R.string.CartesianInvalidDataY));
        }
    }
}
