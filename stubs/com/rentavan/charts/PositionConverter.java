// Stand-in for the chart library's missing PositionConverter (no registry serves the library): what
// BandPositionConverter implements.
package com.rentavan.charts;

abstract class PositionConverter implements PointAdapterFactory {
    abstract double getXPosition(Data<?, ?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis);
    abstract double getLowPosition(MultiValueData<?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis);
    abstract double getHighPosition(MultiValueData<?> data, Axis<?, ?> xAxis, Axis<?, ?> yAxis);
}
