// Stand-in for the chart library's missing Range (no registry serves the library): a minimum and a maximum; both
// null while the range is undefined.
package com.rentavan.charts;

public abstract class Range<T> {

    T minimum;
    T maximum;

    Range(T minimum, T maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public T getMinimum() {
        return minimum;
    }

    public T getMaximum() {
        return maximum;
    }

    static boolean isUndefined(Range<?> range) {
        return range == null || range.minimum == null || range.maximum == null;
    }
}
