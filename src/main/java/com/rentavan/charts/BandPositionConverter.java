package com.rentavan.charts;

/**
 * The x value is converted through the y axis, and the low and high values are converted through
 * the x axis.
 */
class BandPositionConverter extends PositionConverter {
    @Override
    double getXPosition(Data<?, ?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return yAxis.convertPoint(data.getX());
    }

    @Override
    double getLowPosition(MultiValueData<?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return xAxis.convertPoint(data.getLow());
    }

    @Override
    double getHighPosition(MultiValueData<?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return xAxis.convertPoint(data.getHigh());
    }
}
