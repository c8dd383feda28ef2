// Stand-in for the chart library's missing StackingGroup (no registry serves the library): the series sharing a
// stacking token. It computes no stacked ranges.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

class StackingGroup {

    final StackingToken token;
    final List<CartesianSeries<?>> series = new ArrayList<>();

    StackingGroup(StackingToken token) {
        this.token = token;
    }

    /** Nothing is cached, so there is nothing to update. */
    void update() {
    }

    List<? extends CartesianSeries<?>> getSeries() {
        return series;
    }

    boolean hasVisibleSeries() {
        for (CartesianSeries<?> s : series) {
            if (s.getVisibility() == 0) return true;
        }
        return false;
    }

    NumberRange getStackedYRange(Axis<?, ?> yAxis) {
        throw new UnsupportedOperationException("the chart stand-in computes no stacked ranges");
    }

    NumberRange getStackedXRange(Axis<?, ?> xAxis) {
        throw new UnsupportedOperationException("the chart stand-in computes no stacked ranges");
    }
}
