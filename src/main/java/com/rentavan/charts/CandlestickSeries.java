/*
 * Plots open-high-low-close data as candles on a cartesian chart. The constructor sets up the
 * drawer, point mapper, styles and vertical grow animations. createBarDrawable builds each candle
 * from the selected or normal style. calculateAxisRange stretches the x range to contain the
 * baseline and passes the y range through this class's own padRange. setBaseline is overridden so
 * that it stores nothing and only logs a warning.
 */
package com.rentavan.charts;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

/**
 * The Candlestick series is a type of {@link com.rentavan.charts.Series Series}
 * which draws data as a set of '<i>candles</i>', or bars, displaying stock-style
 * 'open', 'high', 'low', 'close' data, using a {@link com.rentavan.charts.CartesianChart CartesianChart}.
 * <p>
 * A baseline is not applicable to this series.
 */
public class CandlestickSeries extends BarColumnSeries {

    CandlestickSeries(SeriesContext context) {
        // The series is built with horizontal orientation, yet drawsBarsHorizontally returns
        // false, so the candles themselves stand upright.
        super(Orientation.HORIZONTAL, context);

        seriesDrawer = new CandlestickSeriesDrawer(this);
        pointMapper = new CandlestickPointMapper(this);
        setStyle(context.getStyle());
        setSelectedStyle(context.getStyle());

        entryAnimation = SeriesAnimation.createGrowVerticalAnimation();
        exitAnimation = SeriesAnimation.createGrowVerticalAnimation();
        // Clearing the y baseline means the y range is never stretched to a baseline;
        // calculateAxisRange pads it instead.
        yAxisBaseline = null;
    }

    /**
     * Creates a CandlestickSeries.
     */
    public CandlestickSeries() {
        this(new CandlestickSeriesContext());
    }

    /**
     * When several candles share one drawable, this choice of style applies to all of them.
     */
    @Override
    Drawable createBarDrawable(
            float strokeWidth
    ) {
        CandlestickSeriesStyle style;
        // The selected style is used only while the series is selected and one has been set;
        // otherwise the normal style is used. Both casts expect a CandlestickSeriesStyle.
        if (isSelected() && selectedStyle != null) {
            style = (CandlestickSeriesStyle) selectedStyle;
        } else {
            style = (CandlestickSeriesStyle) this.style;
        }

        // A hidden drawable gives an EmptyCandleDrawable, not null, so callers always get a
        // drawable back.
        if (style.isDrawableHidden())
            return new EmptyCandleDrawable();

        final int risingColor = style.getRisingColor();
        final int outlineColor = style.getOutlineColor();

        // Only the rising colour, the outline colour and the stroke width reach the candle
        // drawable.
        return new CandleDrawable(
                risingColor,
                outlineColor,
                strokeWidth
        );
    }

    @Override
    SeriesHelper createSeriesHelper() {
        return new SeriesHelper.CandlestickHelper();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    CartesianSeries.AxisOrientation getPrimaryOrientation() {
        return CartesianSeries.AxisOrientation.HORIZONTAL;
    }

    /**
     * {@inheritDoc}
     * <p>
     * For a CandlestickSeries, the primary and secondary orientations are the same.
     *
     * @return  the orientation which this series spans
     */
    @Override
    CartesianSeries.AxisOrientation getSecondaryOrientation() {
        return CartesianSeries.AxisOrientation.HORIZONTAL;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    SeriesStyle getSeriesStyleForIndex(
            SeriesStyleSet styles,
            int index,
            boolean isActive
    ) {
        return getCandlestickSeriesStyle(
                styles,
                index,
                isActive
        );
    }

    /**
     * Actually gets the style for the given index in the data array.
     */
    /* package */ CandlestickSeriesStyle getCandlestickSeriesStyle(
            SeriesStyleSet styles,
            int index,
            boolean isActive
    ){
        return styles.candlestickStyle(
                index,
                isActive
        );
    }

    @Override
    public int getNumberOfCornerEdges() {
        return super.getNumberOfCornerEdges();
    }

    @Override
    public void setNumberOfCornerEdges(int numberOfEdges) {
        super.setNumberOfCornerEdges(numberOfEdges);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SeriesStyleProvider createDefaultSeriesStyleProvider() {
        return super.createDefaultSeriesStyleProvider();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setSeriesStyleProvider(@NonNull SeriesStyleProvider styleProvider) {
        super.setSeriesStyleProvider(styleProvider);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NonNull
    public SeriesStyleProvider<CandlestickSeriesStyle> getSeriesStyleProvider() {
        return super.getSeriesStyleProvider();
    }

    @Override
    /* package */ NumberRange calculateAxisRange(
            Axis axis
    ) {
        // The baseline value is read for both axes, but only the x branch uses it.
        double zeroLineValue = getBaselineValue(axis);

        // For the x axis the data range is widened so that it contains the baseline value.
        if (axis.isXAxis()) {
            return includeBaseline(
                    zeroLineValue,
                    getXDataRange()
            );
        } else {
            return padRange(getYDataRange());
        }

    }

    @Override
    /* package */ NumberRange padRange(
            NumberRange rangeToPad
    ) {
        // An undefined range is returned unchanged, so there are no bounds to expand.
        if (Range.isUndefined(rangeToPad)) {
            return rangeToPad;
        }

        // The expansion runs on a new range built from the input's bounds, not on the range that
        // was passed in.
        NumberRange paddedRange = new NumberRange(
                Double.valueOf(rangeToPad.minimum),
                Double.valueOf(rangeToPad.maximum)
        );

        paddedRange.expandBy(1.01);

        return paddedRange;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCalculateBarColumnSpacingIndividually(
            boolean calculateIndividually
    ) {
        super.setCalculateBarColumnSpacingIndividually(calculateIndividually);
    }

    /**
     * {@inheritDoc}
     * <p>
     * A baseline is not applicable to a CandlestickSeries; calling this only logs a warning.
     */
    @Override
    public void setBaseline(
            Object definedBaseline
    ) {
        // Before the series is attached to a chart view there is no context, so a fixed English
        // message stands in for the localised string.
        ViewGroup v = chartView;
        String reason = (v != null) ?
                v.getContext().getString(R.string.CandlestickSeriesBaselineNotApplicable) :
                "Baseline not applicable for CandlestickSeries.";
        // No baseline value is stored, so later range calculations never see one.
        ChartLog.warning(reason);
    }

    @Override
    public void setStackingToken(@NonNull StackingToken groupingToken) {
        super.setStackingToken(groupingToken);
    }

    @Override
    boolean drawsBarsHorizontally() {
        // Returning false makes the candles run along the vertical axis, where BarSeries returns
        // true.
        return false;
    }
}
