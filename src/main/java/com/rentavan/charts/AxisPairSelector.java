package com.rentavan.charts;

/**
 * Selects x and y axis based on series orientation
 */
class AxisPairSelector extends AxisSelector {
    /**
     * Ignores orientation here: the second axis is always the y axis.
     */
    @Override
    Axis<?, ?> selectSecondAxis(Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return yAxis;
    }

    @Override
    Axis<?, ?> selectFirstAxis(Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return xAxis;
    }
}
