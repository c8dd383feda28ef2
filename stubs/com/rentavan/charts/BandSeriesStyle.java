// Stand-in for the chart library's missing BandSeriesStyle (no registry serves the library).
package com.rentavan.charts;

class BandSeriesStyle extends SeriesStyle {
}
