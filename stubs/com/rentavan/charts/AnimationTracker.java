// Stand-in for the chart library's missing AnimationTracker (no registry serves the library): which series animate.
package com.rentavan.charts;

interface AnimationTracker {
    boolean isAnimating(Series<?> series);
    void startAnimating(Series<?> series);
    void stopAnimating(Series<?> series);
}
