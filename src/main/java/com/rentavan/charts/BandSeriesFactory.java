/*
 * Supplies the parts of a band series, each created fresh per call: its style, its data
 * validation, its range population, its position conversion and its axis selection.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;

class BandSeriesFactory extends SeriesFactory {

    @Override
    public SeriesType getSeriesType() {
        return SeriesType.BAND;
    }

    @Override
    public SeriesStyle getSeriesStyle() {
        return createBandSeriesStyle();
    }

    @Override
    public ValueValidator createValueValidator() {
        // YDataValidator runs its delegate first, so the first point's x value is checked against
        // the x axis before its y value is checked against the y axis.
        return new ChainedValueValidator(new YDataValidator(new XDataValidator()));
    }

    @Override
    public PointPopulator createPointPopulator() {
        return new DataPointPopulator();
    }

    @Override
    public PointAdapterFactory createPointAdapterFactory() {
        return new BandPositionConverter();
    }

    @NonNull
    @Override
    public AxisLayout createAxisLayout() {
        return new AxisPairSelector();
    }

    public BandSeriesStyle createBandSeriesStyle() {
        return new BandSeriesStyle();
    }

}
