/*
 * Scales a bar's trunk width by transition progress, so the width grows linearly as the transition
 * advances, or fixes it at zero.
 */
package com.rentavan.charts;

/**
 * Functional interface for scaling the trunk width of a bar.
 */
interface TrunkWidthFunction {
    float scaleTrunkWidth(BarGeometry geometry, float transitionProgress);

    TrunkWidthFunction FULL_TRUNK_WIDTH = new TrunkWidthFunction() {
        @Override
        public float scaleTrunkWidth(BarGeometry geometry, float transitionProgress) {
            // A trunk width of 20 at progress 0.5 gives 10.
            return geometry.getTrunkWidth() * transitionProgress;
        }
    };

    TrunkWidthFunction NO_TRUNK_WIDTH = new TrunkWidthFunction() {
        @Override
        public float scaleTrunkWidth(BarGeometry geometry, float transitionProgress) {
            return 0;
        }
    };
}
