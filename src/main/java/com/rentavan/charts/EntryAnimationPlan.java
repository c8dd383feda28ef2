/*
 * Builds the entering phase of a series change. It asks the transition which series enter, drops
 * hidden ones, and collects one entry animation per remaining series into a single set with a
 * derived duration.
 */
package com.rentavan.charts;

import java.util.List;

class EntryAnimationPlan implements AnimationPlan {
	
	private final AnimationSet<Object> animationSet;
	private final long duration;

	EntryAnimationPlan(List<Series<?>> currentSeries, List<Series<?>> applicableSeries,
						SeriesAnimator.Transition animator, SeriesAnimationCreator<?, ?> creator, long requestedDuration) {
		// The group goes first and the current series second. For the remove and the visibility 1
		// and 2 transitions, this yields the group members absent from currentSeries.
		List<Series<?>> seriesToAnimate = animator.getEnteringSeries(applicableSeries, currentSeries);
		SeriesVisibilityFilter.removeHiddenSeries(seriesToAnimate);
		
		this.animationSet = new AnimationSet<Object>();
		for (Series<?> entering : seriesToAnimate) {
			this.animationSet.add(creator.createEntryAnimation(entering));
		}
		// Derived from the requested duration together with the series that actually enter.
		this.duration = AnimationDuration.calculate(requestedDuration, seriesToAnimate);
	}

	@Override
	public Animation<Object> getAnimation() {
		return this.animationSet;
	}

	@Override
	public long getDuration() {
		return this.duration;
	}
}
