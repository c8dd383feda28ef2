/*
 * Decides which series animate together. A series without stacking stands alone, and a series
 * already in a stack takes its stack mates. A stackable series not yet in a stack is resolved
 * against the chart and axes given at construction.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

class SeriesGroupFactory {
	
	/**
	 * Nullable because only the last case needs the chart and axes; the other two work without
	 * them.
	 */
	@Nullable
	private final ShinobiChart chart;
	@Nullable
	private final Axis<? extends Comparable<?>, ?> xAxis;
	@Nullable
	private final Axis<? extends Comparable<?>, ?> yAxis;

	SeriesGroupFactory(@Nullable ShinobiChart chart, @Nullable Axis<? extends Comparable<?>, ?> xAxis,
			@Nullable Axis<? extends Comparable<?>, ?> yAxis) {
		this.chart = chart;
		this.xAxis = xAxis;
		this.yAxis = yAxis;
	}
	
	/**
	 *  Only a CartesianSeries with a non-null stacking token can be grouped with other series;
	 *  any other series is grouped with only itself.
	 */
	private boolean isStackable(Series<?> series) {
		return series instanceof CartesianSeries<?> && ((CartesianSeries<?>) series).stackingToken != null;
	}
	
	@SuppressWarnings("deprecation")
	SeriesGrouping getGroupFor(@NonNull Series<?> series) {
		if (!isStackable(series)) {
			return SeriesGrouping.SINGLE_SERIES;
		} else if (series.seriesStack != null) {
			return SeriesGrouping.STACKED_GROUP;
		} else if (this.chart != null && this.xAxis != null && this.yAxis != null){
			return new StackedSeriesResolver(this.chart, this.xAxis, this.yAxis);
		} else {
			throw new IllegalStateException("Non-null chart and axes required to create SeriesCollection.");
		}
	}
	
}
