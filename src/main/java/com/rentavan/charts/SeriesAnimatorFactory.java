/*
 * Creates the SeriesAnimator.Transition for each kind of series change: setting visibility to 0, 1
 * or 2, adding series to a chart on given axes, and removing them from it. Each transition reports
 * which series exit and which enter, decides whether a series needs animating at all, and finally
 * applies the change. The visibility 1 and 2 and removal transitions treat every given series as
 * exiting, and only those missing from the second list as entering. Adding and visibility 0 do the
 * reverse.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

class SeriesAnimatorFactory {

	/**
	 * Any value other than 0, 1 or 2 throws IllegalArgumentException; each call returns a new
	 * instance.
	 */
	SeriesAnimator.Transition createVisibilityAnimator(int visibility) {
		switch (visibility) {
		case 0:
			return new VisibleVisibilityAnimator();
		case 1:
			return new InvisibleVisibilityAnimator();
		case 2:
			return new GoneVisibilityAnimator();
		default:
			throw new IllegalArgumentException("Invalid visibility value: must be one of VISIBLE, INVISIBLE or GONE.");
		}
	}
	
	SeriesAnimator.Transition createAddAnimator(ShinobiChart chart, Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
		return new AddSeriesAnimator(chart, xAxis, yAxis);
	}
	
	SeriesAnimator.Transition createRemoveAnimator(ShinobiChart chart) {
		return new RemoveSeriesAnimator(chart);
	}
	
	static class RemoveSeriesAnimator implements SeriesAnimator.Transition {

		private final ShinobiChart chart;

		@Override
		public List<Series<?>> getExitingSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			// Returns a fresh copy, so callers may modify it.
			return new ArrayList<Series<?>>(currentSeries);
		}

		@Override
		public List<Series<?>> getEnteringSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			// Example: current [A, B] and next [B] give [A]. Matching uses equals and removes
			// every occurrence.
			List<Series<?>> enteringSeries = new ArrayList<Series<?>>(currentSeries);
			enteringSeries.removeAll(nextSeries);
			return enteringSeries;
		}

		@Override
		public void applyTo(@NonNull List<Series<?>> seriesCollection) {
			for (Series<?> series : seriesCollection) {
				// Removes each series from the chart one at a time, in list order.
				chart.removeSeries(series);
			}
		}
		
		@Override
		public boolean needsAnimation(Series<?> series) {
			return chart.getSeries().contains(series);
		}
		
		/**
		 * Private; instances come only from createRemoveAnimator.
		 */
		private RemoveSeriesAnimator(ShinobiChart chart) {
			this.chart = chart;
		}
	}
	
	static class AddSeriesAnimator implements SeriesAnimator.Transition {

		private final ShinobiChart chart;
		private final Axis<? extends Comparable<?>, ?> yAxis;
		private final Axis<? extends Comparable<?>, ?> xAxis;

		@Override
		public List<Series<?>> getExitingSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			List<Series<?>> exitingSeries = new ArrayList<Series<?>>(currentSeries);
			// Example: current [A, B] and next [A] give [B].
			exitingSeries.removeAll(nextSeries);
			return exitingSeries;
		}

		@Override
		public List<Series<?>> getEnteringSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			return new ArrayList<Series<?>>(currentSeries);
		}

		@Override
		public void applyTo(@NonNull List<Series<?>> seriesCollection) {
			for (Series<?> series : seriesCollection) {
				// Every series is added with the same pair of axes given at construction.
				chart.addSeries(series, xAxis, yAxis);
			}
		}
		
		@Override
		public boolean needsAnimation(Series<?> series) {
			// Only series not yet on the chart need an add animation.
			return !chart.getSeries().contains(series);
		}
		
		private AddSeriesAnimator(ShinobiChart chart, Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
			this.chart = chart;
			this.xAxis = xAxis;
			this.yAxis = yAxis;
		}
		
	}
	
	static class GoneVisibilityAnimator implements SeriesAnimator.Transition {

		@Override
		public List<Series<?>> getExitingSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			return new ArrayList<Series<?>>(currentSeries);
		}

		@Override
		public List<Series<?>> getEnteringSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			List<Series<?>> enteringSeries = new ArrayList<Series<?>>(currentSeries);
			enteringSeries.removeAll(nextSeries);
			return enteringSeries;
		}

		@Override
		public void applyTo(@NonNull List<Series<?>> seriesCollection) {
			for (Series<?> series : seriesCollection) {
				// Sets visibility 2 directly on each series; no chart call is made.
				series.setVisibility(2);
			}
		}
		
		@Override
		public boolean needsAnimation(Series<?> series) {
			// A series already at visibility 2 has nothing to animate.
			return series.getVisibility() != 2;
		}
		
		private GoneVisibilityAnimator() {
		}
		
	}

	static class InvisibleVisibilityAnimator implements SeriesAnimator.Transition {

		@Override
		public List<Series<?>> getExitingSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			return new ArrayList<Series<?>>(currentSeries);
		}

		@Override
		public List<Series<?>> getEnteringSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			List<Series<?>> enteringSeries = new ArrayList<Series<?>>(currentSeries);
			enteringSeries.removeAll(nextSeries);
			return enteringSeries;
		}

		@Override
		public void applyTo(@NonNull List<Series<?>> seriesCollection) {
			for (Series<?> series : seriesCollection) {
				series.setVisibility(1);
			}
		}
		
		@Override
		public boolean needsAnimation(Series<?> series) {
			// Needs animation only when the visibility is not already 1.
			return series.getVisibility() != 1;
		}
		
		private InvisibleVisibilityAnimator() {
		}
		
	}
	
	static class VisibleVisibilityAnimator implements SeriesAnimator.Transition {

		@Override
		public List<Series<?>> getExitingSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			List<Series<?>> exitingSeries = new ArrayList<Series<?>>(currentSeries);
			exitingSeries.removeAll(nextSeries);
			return exitingSeries;
		}

		@Override
		public List<Series<?>> getEnteringSeries(List<Series<?>> currentSeries, List<Series<?>> nextSeries) {
			return new ArrayList<Series<?>>(currentSeries);
		}

		@Override
		public void applyTo(@NonNull List<Series<?>> seriesCollection) {
			for (Series<?> series : seriesCollection) {
				series.setVisibility(0);
			}
		}
		
		@Override
		public boolean needsAnimation(Series<?> series) {
			// Needs animation only when the visibility is not already 0.
			return series.getVisibility() != 0;
		}
		
		private VisibleVisibilityAnimator() {
		}
		
	}
	
}
