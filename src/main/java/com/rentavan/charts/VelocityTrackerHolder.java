/*
 * Lazily obtains one VelocityTracker and reuses it until recycle returns it and clears the
 * reference; getVelocityTracker gives null before the first obtain or after recycle.
 */
package com.rentavan.charts;

import android.view.VelocityTracker;

/**
 * Helper class to streamline handling velocity trackers.
 */
class VelocityTrackerHolder {
    private VelocityTracker velocityTracker;

    VelocityTracker obtainVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        return velocityTracker;
    }

    VelocityTracker getVelocityTracker() {
        return velocityTracker;
    }

    void recycle() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }
}
