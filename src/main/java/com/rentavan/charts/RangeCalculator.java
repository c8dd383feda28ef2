/*
 * Computes the numeric extent of a list of cartesian series along an axis, as either a data range
 * or a value range. Three conditions select the stacked path: the calculator is stacked, the axis
 * does not match the series' stack orientation, and there is more than one series. On that path
 * the extent comes from walking stack segments, positive first, then negative if the first series
 * has a negative stack. Otherwise the per-series ranges are unioned. Segment handling is left to
 * subclasses through empty hooks.
 */
package com.rentavan.charts;

import java.util.List;

abstract class RangeCalculator {
    
    /**
     * Fixed at construction; together with the axis orientation it selects the stacked path.
     */
    private final boolean stacked;
    
    /**
     * The series whose stack orientation both range methods compare with the axis.
     */
    protected final CartesianSeries<?> series;
    
    NumberRange calculateDataRange(Axis<?, ?> axis, List<CartesianSeries<?>> seriesCollection) {
        NumberRange dataRange = new NumberRange();
        // A list of exactly one series always takes the plain path. On the stacked path the list
        // must be non-empty, because its first element is read.
        if (stacked && !axis.matchesOrientation(series.stackOrientation) && seriesCollection.size() != 1) {
            accumulateDataRanges(seriesCollection, StackDirection.POSITIVE, dataRange);
            // Only the first series decides whether negative segments are accumulated as well.
            if (seriesCollection.get(0).hasNegativeStack()) {
                accumulateDataRanges(seriesCollection, StackDirection.NEGATIVE, dataRange);
            }
        } else {
            for (CartesianSeries<?> seriesElement : seriesCollection) {
                // Series at visibility 2, the value GoneVisibilityAnimator sets, add nothing to
                // the data range; the value range below has no such check.
                if (seriesElement.getVisibility() != 2) {
                    dataRange.union(seriesElement.getDataRange(axis));
                }
            }
        }
        
        return dataRange;
    }
    
    NumberRange calculateValueRange(Axis<?, ?> axis, List<CartesianSeries<?>> seriesCollection) {
        NumberRange valueRange = new NumberRange();
        if (stacked && !axis.matchesOrientation(series.stackOrientation) && seriesCollection.size() != 1) {
            accumulateValueRanges(seriesCollection, StackDirection.POSITIVE, valueRange);
            if (seriesCollection.get(0).hasNegativeStack()) {
                accumulateValueRanges(seriesCollection, StackDirection.NEGATIVE, valueRange);
            }
        } else {
            for (CartesianSeries<?> seriesElement : seriesCollection) {
                valueRange.union(seriesElement.getValueRange(axis));
            }
        }
        
        return valueRange;
    }
    
    /**
     * Only stacked series refresh their stack data; the others are left as they are.
     */
    void refreshStacks(List<CartesianSeries<?>> seriesCollection) {
        for (CartesianSeries<?> seriesElement : seriesCollection) {
            if (seriesElement.isStacked()) {
                seriesElement.stackData.update();
            }
        }
    }
    
    /**
     * Iterates the value segments for one direction and hands each to the hook, all writing into
     * the same range object.
     */
    private void accumulateValueRanges(List<CartesianSeries<?>> seriesCollection, StackDirection direction, NumberRange valueRange) {
        StackSegmentIterator.Segment seriesPointer;
        StackSegmentIterator stackedIterator = StackSegmentIterator.forValues(seriesCollection, direction);
        for (; stackedIterator.hasNext(); ) {
            seriesPointer = stackedIterator.nextSegment();
            accumulateValueSegment(seriesCollection, seriesPointer, valueRange, direction);          
        }
   }
    
    /**
     * Hook called once per value segment. It does nothing unless a subclass overrides it, so the
     * stacked path adds nothing by default.
     */
    void accumulateValueSegment(List<CartesianSeries<?>> seriesCollection, StackSegmentIterator.Segment segment, NumberRange valueRange, StackDirection direction) {
        
    }
    
    /**
     * Left to subclasses; this class never calls it.
     */
    abstract void recalculate();
    
    private void accumulateDataRanges(List<CartesianSeries<?>> seriesCollection, StackDirection direction, NumberRange dataRange) {
        StackSegmentIterator.Segment seriesPointer;
        StackSegmentIterator stackedIterator = StackSegmentIterator.forData(seriesCollection, direction);
        for (; stackedIterator.hasNext(); ) {
            seriesPointer = stackedIterator.nextSegment();
            accumulateDataSegment(seriesCollection, seriesPointer, dataRange, direction);            
        }
    }

    /**
     * Data-segment counterpart of the value hook; also empty unless overridden.
     */
    void accumulateDataSegment(List<CartesianSeries<?>> seriesCollection, StackSegmentIterator.Segment segment, NumberRange dataRange, StackDirection direction) {
        
    }
    
    RangeCalculator(boolean stacked, CartesianSeries<?> series) {
        this.stacked = stacked;
        this.series = series;
    }
}
