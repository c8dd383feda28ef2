// Stand-in for the chart library's missing AxisSelector (no registry serves the library): what AxisPairSelector
// implements.
package com.rentavan.charts;

abstract class AxisSelector implements AxisLayout {
    abstract Axis<?, ?> selectFirstAxis(Axis<?, ?> xAxis, Axis<?, ?> yAxis);
    abstract Axis<?, ?> selectSecondAxis(Axis<?, ?> xAxis, Axis<?, ?> yAxis);
}
