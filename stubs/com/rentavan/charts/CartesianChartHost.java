// Stand-in for the chart library's missing CartesianChartHost (no registry serves the library): the chart behind a
// ChartView. It keeps the axes, series and styles it is given and hands them back; it draws no series.
package com.rentavan.charts;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CartesianChartHost implements ShinobiChart {

    private final ChartView view;
    private final ChartStyle style = new ChartStyle();
    private final List<Axis<?, ?>> yAxes = new ArrayList<>();
    private final List<Series<?>> series = new ArrayList<>();
    private MainTitleStyle titleStyle = new MainTitleStyle();
    private Axis<?, ?> xAxis;
    String title = "";
    String licenseKey;
    OnGestureListener gestureListener;

    CartesianChartHost(ChartView view) {
        this.view = view;
    }

    Context getContext() {
        return view.getContext();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        gestureListener = listener;
    }

    @Override
    public void redrawChart() {
        view.showPlaceholder(title, series.size(), style, titleStyle);
    }

    @Override
    public MainTitleStyle getTitleStyle() {
        return titleStyle;
    }

    @Override
    public void setTitleStyle(MainTitleStyle titleStyle) {
        this.titleStyle = titleStyle;
    }

    @Override
    public ChartStyle getStyle() {
        return style;
    }

    @Override
    public Axis<?, ?> getXAxis() {
        return xAxis;
    }

    @Override
    public void setXAxis(Axis<?, ?> axis) {
        if (xAxis != null) xAxis.isX = false;
        xAxis = axis;
        axis.isX = true;
    }

    /** The primary y axis, or null before one is set. */
    @Override
    public Axis<?, ?> getYAxis() {
        return yAxes.isEmpty() ? null : yAxes.get(0);
    }

    @Override
    public void setYAxis(Axis<?, ?> axis) {
        if (yAxes.isEmpty()) yAxes.add(axis);
        else yAxes.set(0, axis);
    }

    @Override
    public void addYAxis(Axis<?, ?> axis) {
        yAxes.add(axis);
    }

    @Override
    public List<Axis<?, ?>> getAllYAxes() {
        return yAxes;
    }

    @Override
    public List<Series<?>> getSeries() {
        return series;
    }

    @Override
    public void addSeries(Series<?> series, Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis) {
        add(series, xAxis, yAxis);
    }

    /** Adds the series on the chart's x axis and primary y axis. */
    @Deprecated
    void addSeries(Series<?> series) {
        add(series, xAxis, getYAxis());
    }

    private void add(Series<?> s, Axis<?, ?> x, Axis<?, ?> y) {
        s.chart = this;
        s.chartView = view;
        s.xAxis = x;
        s.yAxis = y;
        series.add(s);
    }

    @Override
    public void removeSeries(Series<?> series) {
        this.series.remove(series);
    }

    public Axis<?, ?> getXAxisForSeries(Series<?> series) {
        return series.xAxis;
    }

    public Axis<?, ?> getYAxisForSeries(Series<?> series) {
        return series.yAxis;
    }

    /** The stand-in keeps no series stacks. */
    Iterable<SeriesStack> getSeriesStacks() {
        return Collections.emptyList();
    }
}
