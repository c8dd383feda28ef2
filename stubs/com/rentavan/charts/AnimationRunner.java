// Stand-in for the chart library's missing AnimationRunner (no registry serves the library). The stand-in animates
// nothing, so a run tells its listeners that it started and then that it ended, at once.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

class AnimationRunner<T> {

    interface Listener<T> {
        void onAnimationStart(Animation<T> animation);
        void onAnimationEnd(Animation<T> animation);
        void onAnimationCancel(Animation<T> animation);
    }

    private final Animation<T> animation;
    final long duration;
    private final List<Listener<T>> listeners = new ArrayList<>();

    AnimationRunner(Animation<T> animation, long duration) {
        this.animation = animation;
        this.duration = duration;
    }

    void addListener(Listener<T> listener) {
        listeners.add(listener);
    }

    void start() {
        for (Listener<T> listener : listeners) {
            listener.onAnimationStart(animation);
        }
        for (Listener<T> listener : listeners) {
            listener.onAnimationEnd(animation);
        }
    }
}
