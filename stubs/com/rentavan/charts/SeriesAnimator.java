// Stand-in for the chart library's missing SeriesAnimator (no registry serves the library): only the nested types.
package com.rentavan.charts;

import java.util.List;

class SeriesAnimator {

    interface Transition {
        List<Series<?>> getExitingSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries);
        List<Series<?>> getEnteringSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries);
        void applyTo(List<Series<?>> series);
        boolean needsAnimation(Series<?> series);
    }

    interface Listener {
        void onAnimationStart(SeriesAnimator animator);
        void onAnimationEnd(SeriesAnimator animator);
    }
}
