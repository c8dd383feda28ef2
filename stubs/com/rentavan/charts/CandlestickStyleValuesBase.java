// Stand-in for the chart library's missing CandlestickStyleValuesBase (no registry serves the library): the getters
// that CandlestickStyleValues implements.
package com.rentavan.charts;

abstract class CandlestickStyleValuesBase {
    abstract int[] getColors();
    abstract int[] getGradientColors();
    abstract int[] getOutlineColors();
    abstract int[] getStickColors();
    abstract float[] getOutlineWidths();
    abstract float[] getStickWidths();
    abstract boolean shouldDrawOutlines();
    abstract boolean shouldDrawSticks();
}
