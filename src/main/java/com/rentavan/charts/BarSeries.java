package com.rentavan.charts;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

/**
 * The BarSeries class is a type of {@link com.rentavan.charts.CartesianSeries CartesianSeries}
 * which is used to plot a series of data using bars.
 * <p>
 * Individual bar series can be stacked. For more details see
 * {@link com.rentavan.charts.CartesianSeries#setStackingToken CartesianSeries.setStackingToken}.
 */
@SuppressWarnings("WeakerAccess")
public final class BarSeries extends BarColumnSeries {

    /**
     * The context supplies the default style, which is applied as both the normal and the selected
     * style.
     */
    BarSeries(
            SeriesContext context
    ) {
        super(Orientation.VERTICAL, context);

        // Bars extend horizontally from the vertical primary axis, matching drawsBarsHorizontally,
        // which always returns true here.
        horizontalBars = true;
        seriesDrawer = new BarSeriesDrawer(this);
        pointMapper = new BarPointMapper(this);
        setStyle(context.getStyle());
        setSelectedStyle(context.getStyle());
        entryAnimation = SeriesAnimation.createGrowHorizontalAnimation();
        exitAnimation = SeriesAnimation.createGrowHorizontalAnimation();
        // Only the x axis takes a baseline here; calculateAxisRange pads the y range and never
        // stretches it to a baseline.
        xAxisBaseline = null;
    }

    /**
     * Creates a BarSeries.
     */
    public BarSeries() {
        this(new BarSeriesContext());
    }

    @Override
    Drawable createBarDrawable(
            float strokeWidth
    ) {
        // This reads only the normal style, never the selected one. When the drawable is hidden it
        // returns null rather than an empty drawable, so callers must handle null.
        return ((BarSeriesStyle) style).isDrawableHidden() ? null : createDefaultBarDrawable(strokeWidth);
    }

    @Override
    void renderSeries(
            Series.RenderType renderType,
            ChartRenderer renderer,
            boolean fadeIn,
            BarColumnRendering.AreaBuilder optionalAreaBuilder
    ){
        BarColumnRendering.render(
                this,
                renderType,
                renderer,
                fadeIn,
                resolveAreaBuilder(optionalAreaBuilder)
        );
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
    public void setCalculateBarColumnSpacingIndividually(
            boolean calculateIndividually
    ) {
        super.setCalculateBarColumnSpacingIndividually(calculateIndividually);
    }

    @Override
    SeriesHelper createSeriesHelper() {
        return new SeriesHelper.BarHelper();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    CartesianSeries.AxisOrientation getPrimaryOrientation() {
        return CartesianSeries.AxisOrientation.VERTICAL;
    }

    /**
     * {@inheritDoc}
     * <p>
     * For a BarSeries, the primary and secondary orientations are the same.
     *
     * @return the orientation which this series spans
     */
    @Override
    CartesianSeries.AxisOrientation getSecondaryOrientation() {
        return CartesianSeries.AxisOrientation.VERTICAL;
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
        return getBarSeriesStyle(
                styles,
                index,
                isActive
        );
    }

    /**
     * Actually gets the style for the given index in the data array.
     */
    /* package */ BarSeriesStyle getBarSeriesStyle(
            SeriesStyleSet styles,
            int index,
            boolean isActive
    ) {
        return styles.barStyle(
                index,
                isActive
        );
    }

    @Override
    public int getNumberOfCornerEdges() {
        return super.getNumberOfCornerEdges();
    }

    @Override
    public void setNumberOfCornerEdges(int numberOfCornerEdges) {
        super.setNumberOfCornerEdges(numberOfCornerEdges);
    }

    @Override
    @NonNull
    public SeriesStyleProvider<BarSeriesStyle> getSeriesStyleProvider() {
        return super.getSeriesStyleProvider();
    }

    @Override
    public void setSeriesStyleProvider(@NonNull SeriesStyleProvider seriesStyleProvider) {
        super.setSeriesStyleProvider(seriesStyleProvider);
    }

    @Override
    NumberRange calculateAxisRange(
            Axis axis
    ) {
        // The baseline value is read for either axis but used only on the x axis.
        double zeroLineValue = getBaselineValue(axis);

        if (axis.isXAxis()) {
            // The x range is always stretched to contain the baseline, so bars can be drawn from
            // it even when all values lie on one side.
            return includeBaseline(
                    zeroLineValue,
                    getXDataRange()
            );
        } else {
            return padRange(getYDataRange());
        }
    }

    @Override
    public void setStackingToken(@NonNull StackingToken groupingToken) {
        super.setStackingToken(groupingToken);
    }

    @Override
    boolean drawsBarsHorizontally() {
        return true;
    }
}
