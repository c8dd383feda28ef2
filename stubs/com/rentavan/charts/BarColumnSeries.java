// Stand-in for the chart library's missing BarColumnSeries (no registry serves the library): base of BarSeries and
// CandlestickSeries. It keeps what it is given and computes ranges from the data; it draws nothing.
package com.rentavan.charts;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

abstract class BarColumnSeries<T extends SeriesStyle> extends CartesianSeries<T> {

    boolean horizontalBars;
    Object seriesDrawer;
    Object pointMapper;
    private SeriesStyleProvider<T> seriesStyleProvider = createDefaultSeriesStyleProvider();
    private boolean calculateSpacingIndividually;
    private int numberOfCornerEdges;

    /** The subclasses take their styles from the context themselves. */
    BarColumnSeries(Series.Orientation orientation, SeriesContext<T> context) {
        stackOrientation = AxisOrientation.valueOf(orientation.name());
    }

    abstract Drawable createBarDrawable(float strokeWidth);
    abstract SeriesHelper createSeriesHelper();
    abstract AxisOrientation getPrimaryOrientation();
    abstract AxisOrientation getSecondaryOrientation();
    abstract SeriesStyle getSeriesStyleForIndex(SeriesStyleSet styles, int index, boolean isActive);
    abstract NumberRange calculateAxisRange(Axis axis);
    abstract boolean drawsBarsHorizontally();

    /** A bar in the style's area colour, outlined in its line colour. */
    Drawable createDefaultBarDrawable(float strokeWidth) {
        BarColumnSeriesStyle barStyle = (BarColumnSeriesStyle) style;
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(barStyle.areaColor);
        drawable.setStroke(Math.round(strokeWidth), barStyle.lineColor);
        return drawable;
    }

    void renderSeries(Series.RenderType renderType, ChartRenderer renderer, boolean fadeIn,
                      BarColumnRendering.AreaBuilder areaBuilder) {
        BarColumnRendering.render(this, renderType, renderer, fadeIn, resolveAreaBuilder(areaBuilder));
    }

    BarColumnRendering.AreaBuilder resolveAreaBuilder(BarColumnRendering.AreaBuilder areaBuilder) {
        return areaBuilder != null ? areaBuilder : new BarColumnRendering.AreaBuilder();
    }

    /** The baseline on axis as a number; 0 when none is set. */
    double getBaselineValue(Axis<?, ?> axis) {
        Object baseline = axis == xAxis ? xAxisBaseline : yAxisBaseline;
        return baseline == null ? 0 : axis.convertPoint(baseline);
    }

    /** The stand-in adds no padding. */
    NumberRange padRange(NumberRange rangeToPad) {
        return rangeToPad;
    }

    NumberRange includeBaseline(double baseline, NumberRange range) {
        NumberRange result = new NumberRange(range.minimum, range.maximum);
        result.include(baseline);
        return result;
    }

    NumberRange getXDataRange() {
        return getDataRange(xAxis);
    }

    NumberRange getYDataRange() {
        return getDataRange(yAxis);
    }

    /** Gives each point the series' own style. */
    public SeriesStyleProvider<T> createDefaultSeriesStyleProvider() {
        return new StyleSelectorProvider<T>(new StyleSelector<T>() {
            @Override
            public <U extends BaseSeries & StyledSeries<T>> T selectStyle(U series) {
                return series.getStyle();
            }
        });
    }

    public SeriesStyleProvider<T> getSeriesStyleProvider() {
        return seriesStyleProvider;
    }

    public void setSeriesStyleProvider(SeriesStyleProvider<T> provider) {
        seriesStyleProvider = provider;
    }

    public void setCalculateBarColumnSpacingIndividually(boolean calculateIndividually) {
        calculateSpacingIndividually = calculateIndividually;
    }

    public int getNumberOfCornerEdges() {
        return numberOfCornerEdges;
    }

    public void setNumberOfCornerEdges(int numberOfCornerEdges) {
        this.numberOfCornerEdges = numberOfCornerEdges;
    }

    /** Horizontal bars have their baseline on the x axis, vertical ones on the y axis. */
    public void setBaseline(Object baseline) {
        if (horizontalBars) xAxisBaseline = baseline;
        else yAxisBaseline = baseline;
    }
}
