// Stand-in for the chart library's missing PointPopulator (no registry serves the library).
package com.rentavan.charts;

interface PointPopulator {
    void populateDataPoint(PointRenderContext context, InternalDataPoint data);
}
