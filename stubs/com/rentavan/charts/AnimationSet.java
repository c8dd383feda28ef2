// Stand-in for the chart library's missing AnimationSet (no registry serves the library): animations run together.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

class AnimationSet<T> implements Animation<T> {

    final List<Animation<?>> animations = new ArrayList<>();

    void add(Animation<?> animation) {
        animations.add(animation);
    }
}
