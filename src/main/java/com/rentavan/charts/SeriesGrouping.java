/*
 * Strategies that return the group of series animating alongside a given series.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

interface SeriesGrouping {
	List<Series<?>> getGroup(Series<?> series);
	
	SeriesGrouping SINGLE_SERIES = new SeriesGrouping() {	
		@Override
		public List<Series<?>> getGroup(Series<?> series) {
			// Returns an immutable one-element list.
			return Collections.<Series<?>>singletonList(series);
		}
	};
	
	SeriesGrouping STACKED_GROUP = new SeriesGrouping() {
		@Override
		public List<Series<?>> getGroup(Series<?> series) {
			// Expects a CartesianSeries that is already in a stack; returns a fresh mutable copy
			// of that stack's series.
			StackingGroup grouping = series.seriesStack.getStackFor((CartesianSeries<?>) series);
			List<Series<?>> stackedSeries = new ArrayList<Series<?>>();
			stackedSeries.addAll(grouping.getSeries());
			return stackedSeries;
		}
	};
}
