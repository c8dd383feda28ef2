// Stand-in for the chart library's missing NumberAxis (no registry serves the library): an axis of Double values.
package com.rentavan.charts;

public class NumberAxis extends Axis<Double, Double> {

    @Override
    double convertPoint(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    boolean isDataValid(Object value) {
        return value instanceof Number;
    }
}
