package com.rentavan.charts;

/**
 * Functional interface for selecting a trunk width strategy based on the new overall thickness
 * of a bar.
 */
interface TrunkWidthStrategyFactory {
    /**
     * Picks how the trunk width grows or shrinks during a transition to the given thickness.
     */
    TrunkWidthFunction selectTrunkWidthFunction(float newBarThickness);

    TrunkWidthStrategyFactory DEFAULT_STRATEGY = new TrunkWidthStrategyFactory() {
        @Override
        public TrunkWidthFunction selectTrunkWidthFunction(float newBarThickness) {
            // Only a strictly positive thickness keeps a trunk. Zero, negative and NaN thickness
            // all select no trunk.
            if (newBarThickness > 0) {
                return TrunkWidthFunction.FULL_TRUNK_WIDTH;
            } else {
                return TrunkWidthFunction.NO_TRUNK_WIDTH;
            }
        }
    };
}
