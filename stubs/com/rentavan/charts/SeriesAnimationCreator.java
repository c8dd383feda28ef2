// Stand-in for the chart library's missing SeriesAnimationCreator (no registry serves the library). Its two type
// parameters are named by callers only.
package com.rentavan.charts;

interface SeriesAnimationCreator<A, B> {
    Animation<?> createEntryAnimation(Series<?> series);
    Animation<?> createExitAnimation(Series<?> series);
}
