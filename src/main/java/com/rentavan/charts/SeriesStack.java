/*
 * Holds the cartesian series that share one x axis, one y axis and one exact series class, and
 * groups them into stacks through a StackCollection. Every membership change rebuilds the stacks
 * and points the series back at this stack, so a series and its stack stay linked both ways. Range
 * queries union the ranges of the individual stacks. update refreshes each stack's values without
 * regrouping.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

class SeriesStack {
	
	/**
	 * Member series in insertion order, without duplicates; handed to the stack collection on each
	 * rebuild.
	 */
	private final List<CartesianSeries<?>> series;
	private final StackCollection stackCollection;
	private final Axis<?, ?> yAxis;
	private final Axis<?, ?> xAxis;
	/**
	 * The exact runtime class of the first series; subclasses of it do not match.
	 */
	private final Class<?> seriesType;
	
	// Package Private methods
	
	SeriesStack(Axis<?, ?> xAxis, Axis<?, ?> yAxis, CartesianSeries<?> series) {
		this.series = new ArrayList<CartesianSeries<?>>();
		this.stackCollection = new StackCollection();
		// Throwing null raises a NullPointerException before any axis is stored.
		if (series == null) { throw null; }
		this.xAxis = xAxis;
		this.yAxis = yAxis;
		// Runs before seriesType is set; addSeries links the series back and rebuilds at once.
		this.addSeries(series);
		this.seriesType = series.getClass();
	}
	
	boolean matches(CartesianSeries<?> series, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
		// Axes are compared by identity and the class by equals.
		return (this.xAxis == xAxis && this.yAxis == yAxis && series.getClass().equals(this.seriesType));
	}
	
	/**
	 * Refreshes values within the existing stacks; membership changes need rebuild instead.
	 */
	void update() {
		for (StackingGroup stack : this.stackCollection.getStacks()) {
			stack.update();
		}
	}
	
	void rebuild() {
		this.stackCollection.rebuild(this.series);
	}
	
	int getStackCount() {
		return this.stackCollection.getStackCount();
	}
	
	int getSeriesCount() {
		return this.series.size();
	}

	/**
	 * A series already present is not added twice, but the back link and rebuild still happen.
	 */
	void addSeries(CartesianSeries<?> series) {
		if (!containsSeries(series)) {
			this.series.add(series);
		}
		series.setSeriesStack(this);
		rebuild();
	}

	boolean containsSeries(CartesianSeries<?> series) {
		return this.series.contains(series);
	}
	
	/**
	 * A series not in this stack is ignored, and its own stack link is left untouched.
	 */
	void removeSeries(CartesianSeries<?> series) {
		if (containsSeries(series)) {
			this.series.remove(series);
			series.setSeriesStack((SeriesStack) null);
			rebuild();
		}
	}
	
	double getStackedValue(CartesianSeries<?> series) {
		return this.stackCollection.getStackedValue(series);
	}
	
	@Nullable
	StackingGroup getStackFor(@NonNull CartesianSeries<?> series) {
		return this.stackCollection.getStackFor(series);
	}

	/**
	 * True only when the series has a stack and a non-null stacking token, and is the identical
	 * object at index 0 of that stack.
	 */
	boolean isFirstInStack(CartesianSeries<?> series) {
		StackingGroup stack = getStackFor(series);
		return stack != null && series.stackingToken != null &&
				stack.getSeries().get(0) == series;
	}

	boolean usesAxis(Axis<?, ?> axis) {
		return axis == this.xAxis || axis == this.yAxis;
	}

	NumberRange getStackedYRange(Axis<?, ?> yAxis) {
		NumberRange range = new NumberRange();
		for (StackingGroup stackingGroup : this.stackCollection.getStacks()) {
			// The y range skips stacks with no visible series; the x range below includes every
			// stack.
			if (stackingGroup.hasVisibleSeries()) {
				range.union(stackingGroup.getStackedYRange(yAxis));
			}
		}
		return range;
	}
	
	NumberRange getStackedXRange(Axis<?, ?> xAxis) {
		NumberRange range = new NumberRange();
		for (StackingGroup stackingGroup : this.stackCollection.getStacks()) {
			range.union(stackingGroup.getStackedXRange(xAxis));
		}
		return range;
	}

	/**
	 * Passes the axis to each member's invalidateRange.
	 */
	void invalidateAxis(Axis<?, ?> axis) {
		for (CartesianSeries<?> series : this.series) {
			series.invalidateRange(axis);
		}
	}

	@Nullable
	StackingGroup getStackForToken(@NonNull StackingToken token) {
		return this.stackCollection.getStackForToken(token);
	}
}
