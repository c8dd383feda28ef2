// Stand-in for the chart library's missing CandlestickStyleValuesBuilderBase (no registry serves the library): the
// setters that CandlestickStyleValues.Builder implements.
package com.rentavan.charts;

abstract class CandlestickStyleValuesBuilderBase {
    public abstract CandlestickStyleValuesBuilderBase setColors(int[] colors);
    public abstract CandlestickStyleValuesBuilderBase setGradientColors(int[] gradientColors);
    public abstract CandlestickStyleValuesBuilderBase setOutlineColors(int[] outlineColors);
    public abstract CandlestickStyleValuesBuilderBase setStickColors(int[] stickColors);
    public abstract CandlestickStyleValuesBuilderBase setOutlineWidths(float[] outlineWidths);
    public abstract CandlestickStyleValuesBuilderBase setStickWidths(float[] stickWidths);
    public abstract CandlestickStyleValuesBuilderBase setShouldDrawOutlines(boolean shouldDrawOutlines);
    public abstract CandlestickStyleValuesBuilderBase setShouldDrawSticks(boolean shouldDrawSticks);
    public abstract CandlestickStyleValuesBase build();
}
