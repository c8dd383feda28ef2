// Stand-in for the chart library's missing Series (no registry serves the library): keeps its data, style,
// visibility and, once added to a chart, the chart and axes it is on.
package com.rentavan.charts;

import android.view.ViewGroup;

public abstract class Series<T extends SeriesStyle> extends BaseSeries implements StyledSeries<T> {

    public enum Orientation { HORIZONTAL, VERTICAL }

    interface RenderType {
    }

    DataAdapter<?, ?> dataAdapter;
    CartesianChartHost chart;
    ViewGroup chartView;
    Axis<?, ?> xAxis;
    Axis<?, ?> yAxis;
    SeriesStack seriesStack;
    SeriesState renderState;
    SeriesEvents changeNotifier;
    SeriesAnimation entryAnimation;
    SeriesAnimation exitAnimation;
    T style;
    T selectedStyle;
    boolean selected;
    private int visibility;

    /** INVISIBLE (1) and GONE (2) are hidden. */
    static boolean isHidden(int visibility) {
        return visibility != 0;
    }

    @Override
    public T getStyle() {
        return style;
    }

    void setStyle(T style) {
        this.style = style;
    }

    void setSelectedStyle(T style) {
        selectedStyle = style;
    }

    boolean isSelected() {
        return selected;
    }

    public DataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) {
        this.dataAdapter = dataAdapter;
    }

    public int getVisibility() {
        return visibility;
    }

    public void setVisibility(int visibility) {
        this.visibility = visibility;
    }
}
