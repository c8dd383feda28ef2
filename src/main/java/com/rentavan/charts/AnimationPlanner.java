/*
 * Turns the current series into at most one animation runner per series group. Series that are
 * already animating are skipped, and so are series that an earlier runner's group already covers.
 * The runners are returned without being started.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

class AnimationPlanner {
	
	/**
	 * Walks currentSeries in order. For example, with A and B stacked together and C alone, A
	 * yields a runner for the group [A, B], B is then skipped as accounted for, and C yields a
	 * runner of its own.
	 */
	static List<SeriesAnimationRunner> buildAnimations(List<Series<?>> currentSeries, SeriesGroupFactory groupFactory,
						SeriesAnimator.Transition animator, SeriesAnimationCreatorProvider creator, long duration, SeriesAnimationRunner.AnimationCallbacks callbacks,
						AnimationTracker tracker) {
		List<SeriesAnimationRunner> runners = new ArrayList<SeriesAnimationRunner>();
		List<Series<?>> seriesAccountedFor = new ArrayList<Series<?>>();
		for (Series<?> series : currentSeries) {
			if (canAnimate(series, seriesAccountedFor, tracker)) {				
				SeriesGrouping grouping = groupFactory.getGroupFor(series);
				List<Series<?>> applicableSeries = grouping.getGroup(series);
				
				// Runners whose group already has a series animating are not kept
				SeriesAnimationRunner compositeRunner =
								SeriesAnimationRunner.create(intersectSeries(currentSeries, applicableSeries), applicableSeries,
										animator, creator.getCreator(series), duration, tracker);
				
				if (!compositeRunner.isAnimating(tracker)) {
					compositeRunner.addCallbacks(callbacks);
					runners.add(compositeRunner);
				}
				// Recorded even when the runner is dropped, so the other members of a busy group
				// are not tried again.
				seriesAccountedFor.addAll(compositeRunner.getSeries());
			}
		}
		return runners;
	} 
						
	/**
	 * Keeps the order and duplicates of seriesCollection and matches by equals.
	 */
	private static List<Series<?>> intersectSeries(List<Series<?>> seriesCollection, List<Series<?>> animatingSeries) {
		List<Series<?>> intersection = new ArrayList<Series<?>>(seriesCollection);
		intersection.retainAll(animatingSeries);
		return intersection;
	}
	
	private static boolean canAnimate(Series<?> series, List<Series<?>> accountedSeries, AnimationTracker callbacks) {
		return !callbacks.isAnimating(series) && !accountedSeries.contains(series);
	}
}
