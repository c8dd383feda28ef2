// Stand-in for the chart library's missing InternalDataSeriesUpdater (no registry serves the library): only named by
// SeriesContext.
package com.rentavan.charts;

interface InternalDataSeriesUpdater {

    interface PreUpdateCallback {
    }

    interface PostUpdateCallback {
    }
}
