// Stand-in for the chart library's missing SeriesDataPoint (no registry serves the library): only named by SeriesContext.
package com.rentavan.charts;

interface SeriesDataPoint {
}
