// Stand-in for the chart library's missing BarColumnStyleValuesBase (no registry serves the library): the getters
// that BarColumnStyleValues implements.
package com.rentavan.charts;

import java.util.List;

abstract class BarColumnStyleValuesBase {
    abstract int[] getAreaColors();
    abstract int[] getAreaColorsBelowBaseline();
    abstract int[] getAreaColorGradients();
    abstract int[] getAreaColorGradientsBelowBaseline();
    abstract int[] getLineColors();
    abstract int[] getLineColorsBelowBaseline();
    abstract float[] getLineWidths();
    abstract int[] getGradientStopsCounts();
    abstract List<int[]> getGradientColors();
    abstract List<float[]> getGradientLocations();
    abstract int getGradientDirection();
    abstract float[] getCornerRatios();
    abstract boolean shouldDrawLines();
    abstract boolean shouldDrawArea();
}
