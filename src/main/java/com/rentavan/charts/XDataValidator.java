/*
 * Runs the delegate check, then, if the series has data, checks the first point's x value against
 * the series' x axis, throwing a localized IllegalStateException when the axis rejects it.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;

class XDataValidator implements ValueValidator {

    private final ValueValidator delegate;

    public XDataValidator() {
        // ValueValidator.DEFAULT is the delegate when none is given.
        this(ValueValidator.DEFAULT);
    }

    public XDataValidator(final ValueValidator delegate) {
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
        // The unchecked cast lets isDataValid take the raw x value.
        Axis<Comparable<?>, ?> xAxis = (Axis<Comparable<?>, ?>) chartHost.getXAxisForSeries(series);
        if (!xAxis.isDataValid(series.dataAdapter.get(0).getX())) {
            throw new IllegalStateException(
                    chartHost.getContext().getString(R.string.CartesianInvalidDataX));
        }
    }
}
