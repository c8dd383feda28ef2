// Stand-in for the chart library's missing SeriesFactory (no registry serves the library): what BandSeriesFactory
// implements.
package com.rentavan.charts;

abstract class SeriesFactory {
    public abstract SeriesType getSeriesType();
    public abstract SeriesStyle getSeriesStyle();
    public abstract ValueValidator createValueValidator();
    public abstract PointPopulator createPointPopulator();
    public abstract PointAdapterFactory createPointAdapterFactory();
    public abstract AxisLayout createAxisLayout();
}
