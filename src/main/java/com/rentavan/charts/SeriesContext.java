/*
 * Bundles every collaborator a series needs behind one accessor interface, from painting, labels
 * and data to hit testing, geometry and plot area. It is typed by the series style it works with.
 */
package com.rentavan.charts;

import android.support.annotation.NonNull;

import java.util.Collection;

@SuppressWarnings("deprecation")
interface SeriesContext<T extends SeriesStyle> {
	SeriesPainter getPainter();
	SeriesLabels getLabels();
	SeriesMarkers getMarkers();
	SeriesRenderer getRenderer();
	SeriesLegend getLegend();
	SeriesTooltips getTooltips();
	SeriesSelection getSelection();
	SeriesDataSource getDataSource();
	StackingToken getStackingToken();
	SeriesEvents getEvents();
	InternalDataSeriesUpdater.PreUpdateCallback getPreUpdateCallback();
	InternalDataSeriesUpdater.PostUpdateCallback getPostUpdateCallback();
	SeriesAnimationHandler getAnimator();
	SeriesStyler getStyler();
	SeriesCache getCache();
	SeriesStyleProvider<T> getStyleProvider();
	SeriesType getSeriesBase();
	T getStyle();
	ValueValidator getSeriesData();
	PointPopulator getAxes();
	PointAdapterFactory getFormatter();
	/**
	 * Annotated non-null, so implementations must always return an AxisLayout.
	 */
	@NonNull AxisLayout getOwnerChart();
	SeriesType getDataBase();
	InternalDataSeriesUpdater getUpdater();
	Collection<SeriesDataPoint> getDataPoints();
	HitTester getHitTester();
	SeriesInteraction getInteraction();
	SeriesState getState();
	SeriesGeometry getGeometry();
	TrunkWidthStrategyFactory getLayout();
	SeriesPlotArea getPlotArea();
}
