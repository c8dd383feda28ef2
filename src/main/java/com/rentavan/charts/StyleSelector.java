package com.rentavan.charts;

/**
 * Chooses one style per series, not one per data point.
 */
interface StyleSelector<T extends SeriesStyle> {
    /**
     * Selects the {@link SeriesStyle} to apply to the given series.
     */
    <U extends BaseSeries & StyledSeries<T>> T selectStyle(U series);
}
