// Stand-in for the chart library's missing ShinobiChart (no registry serves the library): the chart API the app calls.
package com.rentavan.charts;

import android.graphics.PointF;

import java.util.List;

/**
 * Declares, with no behaviour of its own, the chart calls in use: title and styles, licence key, a
 * gesture listener with touch, pinch and swipe callbacks, axes and series.
 */
public interface ShinobiChart {

    interface OnGestureListener {
        void onDoubleTapDown(ShinobiChart chart, PointF point);
        void onDoubleTapUp(ShinobiChart chart, PointF point);
        void onLongTouchDown(ShinobiChart chart, PointF point);
        void onLongTouchUp(ShinobiChart chart, PointF point);
        void onSingleTouchDown(ShinobiChart chart, PointF point);
        void onSingleTouchUp(ShinobiChart chart, PointF point);
        void onPinch(ShinobiChart chart, PointF point1, PointF point2, PointF scale);
        void onPinchEnd(ShinobiChart chart, PointF point, boolean flag, PointF scale);
        void onSecondTouchDown(ShinobiChart chart, PointF point1, PointF point2);
        void onSecondTouchUp(ShinobiChart chart, PointF point1, PointF point2);
        void onSwipe(ShinobiChart chart, PointF point1, PointF point2);
        void onSwipeEnd(ShinobiChart chart, PointF point, boolean flag, PointF velocity);
    }

    void setTitle(String title);
    void setLicenseKey(String licenseKey);
    void setOnGestureListener(OnGestureListener listener);
    void redrawChart();
    MainTitleStyle getTitleStyle();
    void setTitleStyle(MainTitleStyle titleStyle);
    ChartStyle getStyle();
    Axis<?, ?> getXAxis();
    void setXAxis(Axis<?, ?> axis);
    Axis<?, ?> getYAxis();
    void setYAxis(Axis<?, ?> axis);
    void addYAxis(Axis<?, ?> axis);
    List<Axis<?, ?>> getAllYAxes();
    List<Series<?>> getSeries();
    void addSeries(Series<?> series, Axis<? extends Comparable<?>, ?> xAxis, Axis<? extends Comparable<?>, ?> yAxis);
    void removeSeries(Series<?> series);
}
