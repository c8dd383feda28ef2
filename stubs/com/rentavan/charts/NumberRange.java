// Stand-in for the chart library's missing NumberRange (no registry serves the library): a range of Doubles that
// can grow to include values.
package com.rentavan.charts;

public class NumberRange extends Range<Double> {

    /** An undefined range, to be grown by include and union. */
    public NumberRange() {
        super(null, null);
    }

    public NumberRange(Double minimum, Double maximum) {
        super(minimum, maximum);
    }

    void include(double value) {
        if (isUndefined(this)) {
            minimum = value;
            maximum = value;
        } else {
            minimum = Math.min(minimum, value);
            maximum = Math.max(maximum, value);
        }
    }

    void union(NumberRange other) {
        if (!isUndefined(other)) {
            include(other.minimum);
            include(other.maximum);
        }
    }

    /** Scales the span by factor around its centre. */
    void expandBy(double factor) {
        if (isUndefined(this)) return;
        double centre = (minimum + maximum) / 2;
        double half = (maximum - minimum) / 2 * factor;
        minimum = centre - half;
        maximum = centre + half;
    }
}
