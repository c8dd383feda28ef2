package com.rentavan.charts;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of SeriesGrouping that returns only series which are placed together within a
 * {@link StackingGroup} on the given axes.
 */
class StackedSeriesResolver implements SeriesGrouping {

    /**
     * Must be a CartesianChartHost; getGroup casts it and throws a ClassCastException otherwise.
     */
    @NonNull
    private final ShinobiChart chart;
    @NonNull
    private final Axis<? extends Comparable<?>, ?> xAxis;
    @NonNull
    private final Axis<? extends Comparable<?>, ?> yAxis;

    /**
     * @param chart
     *         The {@link ShinobiChart} containing the {@link Series} being resolved.
     * @param xAxis
     *         The X Axis of the series we are resolving.
     * @param yAxis
     *         The Y Axis of the series we are resolving.
     */
    StackedSeriesResolver(@NonNull ShinobiChart chart, @NonNull Axis<? extends Comparable<?>, ?> xAxis, @NonNull Axis<? extends Comparable<?>, ?> yAxis) {
        this.chart = chart;
        this.xAxis = xAxis;
        this.yAxis = yAxis;
    }

    /**
     * Returns a group of {@link Series} which are stacked with the given series.
     * This group will be composed of the sets of series within the stacks whose {@link StackingToken}
     * matches that of the supplied series.
     *
     * @param series
     *         A cartesian series from which to resolve a group of series.
     * @return A collection of stacked series, or just the supplied series if the supplied series is not part
     * of a stack.
     */
    @Override
    public List<Series<?>> getGroup(Series<?> series) {

        // Cast to cartesian series
        if (!(series instanceof CartesianSeries)) {
            // Only cartesian series carry a stacking token, so other types are rejected.
            throw new IllegalArgumentException("Series must be a CartesianSeries.");
        }

        // Group order follows getSeriesStacks, with the supplied series always last.
        List<Series<?>> series2 = new ArrayList<>();
        CartesianSeries cartesianSeries = (CartesianSeries) series;

        // Look up the stacking token of the series
        StackingToken stackingToken = cartesianSeries.getStackingToken();

        // Each stack can add its own matching group, so the result may hold series from several
        // stacks.
        for (SeriesStack stack : ((CartesianChartHost) chart).getSeriesStacks()) {

            // For each stack, look up the stacking group for this token
            StackingGroup stackingGroup = stack.getStackForToken(stackingToken);

            // A stack counts only if it matches this series and axes and also has a group for the
            // token. Otherwise it adds nothing.
            if (!stack.matches(cartesianSeries, xAxis, yAxis) || stackingGroup == null) {
                continue;
            }

            // Collect all the matching series
            series2.addAll(stackingGroup.getSeries());
        }

        // Add the series in itself;
        series2.add(series);
        // The supplied series is appended even if a group already contained it, so it can appear
        // twice. With no matching stack, the result is just this one series.
        return series2;
    }
}
