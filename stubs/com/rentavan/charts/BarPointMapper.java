// Stand-in for the chart library's missing BarPointMapper (no registry serves the library).
package com.rentavan.charts;

class BarPointMapper {

    final BarSeries series;

    BarPointMapper(BarSeries series) {
        this.series = series;
    }
}
