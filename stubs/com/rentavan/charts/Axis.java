// Stand-in for the chart library's missing Axis (no registry serves the library): keeps the range, settings and
// style it is given. T is the data type; U is named by callers only and unused here.
package com.rentavan.charts;

public abstract class Axis<T, U> {

    public enum Position { NORMAL, REVERSE }

    private final AxisStyle style = new AxisStyle();
    private Range<T> defaultRange;
    T displayedMinimum;
    T displayedMaximum;
    Position position = Position.NORMAL;
    String title;
    String expectedLongestLabel;
    TickMark.ClippingMode tickMarkClippingModeHigh;
    boolean gesturePanning;
    boolean gestureZooming;
    boolean momentumPanning;
    boolean momentumZooming;
    boolean panningOutOfDefaultRange;
    /** Set by the chart while this is its x axis. */
    boolean isX;

    public Range<T> getDefaultRange() {
        return defaultRange;
    }

    public void setDefaultRange(Range<T> range) {
        defaultRange = range;
    }

    public void requestCurrentDisplayedRange(T minimum, T maximum) {
        displayedMinimum = minimum;
        displayedMaximum = maximum;
    }

    public AxisStyle getStyle() {
        return style;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExpectedLongestLabel(String label) {
        expectedLongestLabel = label;
    }

    public void setTickMarkClippingModeHigh(TickMark.ClippingMode mode) {
        tickMarkClippingModeHigh = mode;
    }

    public void enableGesturePanning(boolean enable) {
        gesturePanning = enable;
    }

    public void enableGestureZooming(boolean enable) {
        gestureZooming = enable;
    }

    public void enableMomentumPanning(boolean enable) {
        momentumPanning = enable;
    }

    public void enableMomentumZooming(boolean enable) {
        momentumZooming = enable;
    }

    public void allowPanningOutOfDefaultRange(boolean allow) {
        panningOutOfDefaultRange = allow;
    }

    /** A data value as a number on this axis. */
    abstract double convertPoint(Object value);
    abstract boolean isDataValid(Object value);

    boolean isXAxis() {
        return isX;
    }

    /** The x axis is the horizontal one. */
    boolean matchesOrientation(CartesianSeries.AxisOrientation orientation) {
        return isX == (orientation == CartesianSeries.AxisOrientation.HORIZONTAL);
    }
}
