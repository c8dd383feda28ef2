package com.rentavan.charts;

/**
 * Extends the x and y ranges with the x, low and high values of a band data point.
 */
class DataPointPopulator implements PointPopulator {

    @Override
    public void populateDataPoint(PointRenderContext dataPoint, InternalDataPoint data) {
        // Widens the y range by both the Low and High entries, so the range covers the whole band.
        dataPoint.xRange.include(data.x);
        dataPoint.yRange.include(data.yValues.get("Low").doubleValue());
        dataPoint.yRange.include(data.yValues.get("High").doubleValue());
    }
}
