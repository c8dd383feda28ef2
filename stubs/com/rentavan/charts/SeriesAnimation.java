// Stand-in for the chart library's missing SeriesAnimation (no registry serves the library): names the direction a
// series grows in; the stand-in animates nothing.
package com.rentavan.charts;

class SeriesAnimation {

    final Series.Orientation growth;

    private SeriesAnimation(Series.Orientation growth) {
        this.growth = growth;
    }

    static SeriesAnimation createGrowHorizontalAnimation() {
        return new SeriesAnimation(Series.Orientation.HORIZONTAL);
    }

    static SeriesAnimation createGrowVerticalAnimation() {
        return new SeriesAnimation(Series.Orientation.VERTICAL);
    }
}
