/*
 * Clamps a long or float into the range min to max through the shared stateless INSTANCE;
 * clampLong(15, 0, 10) gives 10, and when min exceeds max the result is min.
 */
package com.rentavan.charts;

interface ClampFunction {
    long clampLong(long val, long min, long max);

    float clampFloat(float val, float min, float max);

    ClampFunction INSTANCE = new ClampFunction() {
        @Override
        public long clampLong(long val, long min, long max) {
            return Math.max(min, Math.min(val, max));
        }

        @Override
        public float clampFloat(float val, float min, float max) {
            return Math.max(min, Math.min(val, max));
        }
    };
}
