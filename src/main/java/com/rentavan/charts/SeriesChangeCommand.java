/*
 * Applies a show, hide, add or remove action to the caller's target list of series, and for add
 * and remove also to a CartesianChartHost. create picks the subclass from the action. apply then
 * edits the target list in place, so the caller sees the change through the list it passed in.
 */
package com.rentavan.charts;

import java.util.List;

@Deprecated
abstract class SeriesChangeCommand {

	/**
	 * The series the action applies to.
	 */
	List<Series<?>> sourceSeries;
	/**
	 * Stored by reference and changed in place by apply.
	 */
	List<Series<?>> targetSeries;
	
	SeriesChangeCommand(List<Series<?>> sourceSeries, List<Series<?>> targetSeries) {
		this.sourceSeries = sourceSeries;
		this.targetSeries = targetSeries;
	}

	@Deprecated
	static SeriesChangeCommand create(List<Series<?>> sourceSeries, List<Series<?>> targetSeries, CartesianChartHost seriesManager, SeriesChange.Action action) {
		// Any other action returns null, so callers must check before applying.
		switch (action) {
		case HIDE:
			return new HideCommand(sourceSeries, targetSeries);
		case SHOW:
			return new ShowCommand(sourceSeries, targetSeries);
		case ADD:
			return new AddCommand(sourceSeries, targetSeries, seriesManager);
		case REMOVE:
			return new RemoveCommand(sourceSeries, targetSeries, seriesManager);
		default:
			return null;
		}
	}
	
	List<Series<?>> getTargetSeries() {
	    return this.targetSeries;
	}
	
	abstract void apply(Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis);
	
	static class ShowCommand extends SeriesChangeCommand {
		
		public ShowCommand(List<Series<?>> sourceSeries, List<Series<?>> targetSeries) {
			super(sourceSeries, targetSeries);
		}

		@Override
		void apply(Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
			// Appends all source series; a series already in the target is added again.
			this.targetSeries.addAll(this.sourceSeries);
		}
	}
	
	static class HideCommand extends SeriesChangeCommand {

		public HideCommand(List<Series<?>> sourceSeries, List<Series<?>> targetSeries) {
			super(sourceSeries, targetSeries);
		}
		
		@Override
		void apply(Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
			// Removes every occurrence of each source series, matched by equals.
			this.targetSeries.removeAll(this.sourceSeries);
		}
	}
	
	@Deprecated
	static class AddCommand extends SeriesChangeCommand {
		
		private final CartesianChartHost seriesManager;
		
		@SuppressWarnings("deprecation")
		public AddCommand(List<Series<?>> sourceSeries, List<Series<?>> targetSeries, CartesianChartHost seriesManager) {
			super(sourceSeries, targetSeries);
			this.seriesManager = seriesManager;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		void apply(Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
			// The lock covers both the target list update and the host update for each series.
			synchronized (ChartLock.lock) {
			    for (Series sourceCurrent : this.sourceSeries) {
                    // Only visible series join the target collection
                    if (sourceCurrent.getVisibility() == 0) {
                        targetSeries.add(sourceCurrent);
                    }
                    // Runs for every source series, visible or not.
                    seriesManager.addSeries(sourceCurrent);
                }
			}
		}
		
	}
	
	@Deprecated
	static class RemoveCommand extends SeriesChangeCommand {
		
		private final CartesianChartHost seriesManager;
		
		@SuppressWarnings("deprecation")
		public RemoveCommand(List<Series<?>> sourceSeries, List<Series<?>> targetSeries, CartesianChartHost seriesManager) {
			super(sourceSeries, targetSeries);
			this.seriesManager = seriesManager;
		}
		
		@Override
		void apply(Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
			// The target list is updated before the chart lock is taken; only the host removal
			// runs under the lock.
			this.targetSeries.removeAll(this.sourceSeries);
			synchronized (ChartLock.lock) {
				for (Series sourceCurrent : this.sourceSeries) {
					seriesManager.removeSeries(sourceCurrent);
				}
			}
		}
		
	}
}
