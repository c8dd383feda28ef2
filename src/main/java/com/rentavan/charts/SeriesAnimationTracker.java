/*
 * Tracks which registered animation runners are running and tells the listeners when the last
 * runner starts and when the last one ends. Runners are registered with markNotAnimating;
 * callbacks from any other runner are ignored.
 */
package com.rentavan.charts;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SeriesAnimationTracker implements SeriesAnimationRunner.AnimationCallbacks {
    private final Map<SeriesAnimationRunner, AnimationState> map = new HashMap<>();
    private final SeriesAnimator animator;
    private final List<SeriesAnimator.Listener> listeners;

    public SeriesAnimationTracker(SeriesAnimator animator, List<SeriesAnimator.Listener> listeners) {
        this.animator = animator;
        this.listeners = listeners;
    }

    private boolean allInState(AnimationState state) {
        for (Map.Entry<SeriesAnimationRunner, AnimationState> entry : map.entrySet()) {
            if (entry.getValue() != state) {
                return false;
            }
        }

        return true;
    }

    private boolean allAnimating() {
        return allInState(AnimationState.ANIMATING);
    }

    private boolean allNotAnimating() {
        return allInState(AnimationState.NOT_ANIMATING);
    }

    @Override
    public void onStart(SeriesAnimationRunner runner) {
        if (!map.containsKey(runner)) {
            return;
        }

        map.put(runner, AnimationState.ANIMATING);
        // Fires only once every tracked runner is ANIMATING: with runners A and B, A starting
        // fires nothing and B starting fires onAnimationStart.
        if (allAnimating()) {
            for (SeriesAnimator.Listener l : listeners) {
                l.onAnimationStart(animator);
            }
        }
    }

    @Override
    public void onEnd(SeriesAnimationRunner runner) {
        if (!map.containsKey(runner)) {
            return;
        }

        map.put(runner, AnimationState.NOT_ANIMATING);
        // Likewise fires onAnimationEnd only when the last animating runner ends.
        if (allNotAnimating()) {
            for (SeriesAnimator.Listener l : listeners) {
                l.onAnimationEnd(animator);
            }
        }
    }

    @Override
    public void onCancel(SeriesAnimationRunner runner) {
        if (!map.containsKey(runner)) {
            return;
        }

        // Resets every runner without notifying listeners; put on an existing key is not a
        // structural change, so iterating keySet meanwhile does not throw.
        for (SeriesAnimationRunner r : map.keySet()) {
            map.put(r, AnimationState.NOT_ANIMATING);
        }
    }

    void markNotAnimating(SeriesAnimationRunner r) {
        map.put(r, AnimationState.NOT_ANIMATING);
    }
}
