// Part of the stand-in for the chart library (no registry serves the library): a SeriesContext that supplies a style, the
// x-then-y axis pairing and the default trunk width strategy; the stand-in has none of the other parts.
package com.rentavan.charts;

import java.util.Collection;

abstract class SeriesContextBase<T extends SeriesStyle> implements SeriesContext<T> {
    public SeriesPainter getPainter() { return null; }
    public SeriesLabels getLabels() { return null; }
    public SeriesMarkers getMarkers() { return null; }
    public SeriesRenderer getRenderer() { return null; }
    public SeriesLegend getLegend() { return null; }
    public SeriesTooltips getTooltips() { return null; }
    public SeriesSelection getSelection() { return null; }
    public SeriesDataSource getDataSource() { return null; }
    public StackingToken getStackingToken() { return null; }
    public SeriesEvents getEvents() { return null; }
    public InternalDataSeriesUpdater.PreUpdateCallback getPreUpdateCallback() { return null; }
    public InternalDataSeriesUpdater.PostUpdateCallback getPostUpdateCallback() { return null; }
    public SeriesAnimationHandler getAnimator() { return null; }
    public SeriesStyler getStyler() { return null; }
    public SeriesCache getCache() { return null; }
    public SeriesStyleProvider<T> getStyleProvider() { return null; }
    public SeriesType getSeriesBase() { return null; }
    public ValueValidator getSeriesData() { return null; }
    public PointPopulator getAxes() { return null; }
    public PointAdapterFactory getFormatter() { return null; }
    public AxisLayout getOwnerChart() { return new AxisPairSelector(); }
    public SeriesType getDataBase() { return null; }
    public InternalDataSeriesUpdater getUpdater() { return null; }
    public Collection<SeriesDataPoint> getDataPoints() { return null; }
    public HitTester getHitTester() { return null; }
    public SeriesInteraction getInteraction() { return null; }
    public SeriesState getState() { return null; }
    public SeriesGeometry getGeometry() { return null; }
    public TrunkWidthStrategyFactory getLayout() { return TrunkWidthStrategyFactory.DEFAULT_STRATEGY; }
    public SeriesPlotArea getPlotArea() { return null; }
}
