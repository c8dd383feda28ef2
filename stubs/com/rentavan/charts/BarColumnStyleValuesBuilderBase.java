// Stand-in for the chart library's missing BarColumnStyleValuesBuilderBase (no registry serves the library): the
// setters that BarColumnStyleValues.Builder implements.
package com.rentavan.charts;

import java.util.List;

abstract class BarColumnStyleValuesBuilderBase {
    public abstract BarColumnStyleValuesBuilderBase setAreaColors(int[] areaColors);
    public abstract BarColumnStyleValuesBuilderBase setAreaColorsBelowBaseline(int[] areaColorsBelowBaseline);
    public abstract BarColumnStyleValuesBuilderBase setAreaColorGradients(int[] areaColorGradients);
    public abstract BarColumnStyleValuesBuilderBase setAreaColorGradientsBelowBaseline(int[] areaColorGradientsBelowBaseline);
    public abstract BarColumnStyleValuesBuilderBase setLineColors(int[] lineColors);
    public abstract BarColumnStyleValuesBuilderBase setLineColorsBelowBaseline(int[] lineColorsBelowBaseline);
    public abstract BarColumnStyleValuesBuilderBase setLineWidths(float[] lineWidths);
    public abstract BarColumnStyleValuesBuilderBase setGradientStopsCounts(int[] gradientStopsCounts);
    public abstract BarColumnStyleValuesBuilderBase setGradientColors(List<int[]> gradientColors);
    public abstract BarColumnStyleValuesBuilderBase setGradientLocations(List<float[]> gradientLocations);
    public abstract BarColumnStyleValuesBuilderBase setGradientDirection(int gradientDirection);
    public abstract BarColumnStyleValuesBuilderBase setCornerRatios(float[] cornerRatios);
    public abstract BarColumnStyleValuesBuilderBase setShouldDrawLines(boolean shouldDrawLines);
    public abstract BarColumnStyleValuesBuilderBase setShouldDrawArea(boolean shouldDrawArea);
    public abstract BarColumnStyleValuesBase build();
}
