package com.rentavan.charts;

/**
 * The x value is converted through the x axis, and the low and high values are converted through
 * the y axis.
 */
class BandPositionConverter extends PositionConverter {
    @Override
    double getXPosition(Data<?, ?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return xAxis.convertPoint(data.getX());
    }

    @Override
    double getLowPosition(MultiValueData<?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return yAxis.convertPoint(data.getLow());
    }

    @Override
    double getHighPosition(MultiValueData<?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        return yAxis.convertPoint(data.getHigh());
    }
}
