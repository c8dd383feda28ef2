// Stand-in for the chart library's missing StackSegmentIterator (no registry serves the library). The stand-in
// computes no stacked ranges, so it makes no iterators.
package com.rentavan.charts;

import java.util.List;

abstract class StackSegmentIterator {

    static class Segment {
    }

    abstract boolean hasNext();
    abstract Segment nextSegment();

    static StackSegmentIterator forValues(List<CartesianSeries<?>> series, StackDirection direction) {
        throw new UnsupportedOperationException("the chart stand-in computes no stacked ranges");
    }

    static StackSegmentIterator forData(List<CartesianSeries<?>> series, StackDirection direction) {
        throw new UnsupportedOperationException("the chart stand-in computes no stacked ranges");
    }
}
