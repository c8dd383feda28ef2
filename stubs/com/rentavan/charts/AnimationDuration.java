// Stand-in for the chart library's missing AnimationDuration (no registry serves the library): the requested
// duration, or none when no series is animated.
package com.rentavan.charts;

import java.util.List;

class AnimationDuration {

    static long calculate(long requestedDuration, List<Series<?>> series) {
        return series.isEmpty() ? 0 : requestedDuration;
    }
}
