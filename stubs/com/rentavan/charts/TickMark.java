// Stand-in for the chart library's missing TickMark (no registry serves the library): only the clipping modes used.
package com.rentavan.charts;

public class TickMark {

    public enum ClippingMode { TICKS_AND_LABELS_PERSIST }
}
