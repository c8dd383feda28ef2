// Stand-in for the chart library's missing SeriesState (no registry serves the library): a series' render state.
package com.rentavan.charts;

interface SeriesState {
    void refresh();
}
