// Stand-in for the chart library's missing SeriesEvents (no registry serves the library): told when a series changed.
package com.rentavan.charts;

interface SeriesEvents {
    void notifySeriesChanged(Series<?> series);
}
