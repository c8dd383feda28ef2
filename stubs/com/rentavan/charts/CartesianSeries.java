// Stand-in for the chart library's missing CartesianSeries (no registry serves the library): a series on an x and a
// y axis, which keeps its stacking token and computes its ranges from its data.
package com.rentavan.charts;

public abstract class CartesianSeries<T extends SeriesStyle> extends Series<T> {

    enum AxisOrientation { HORIZONTAL, VERTICAL }

    StackingToken stackingToken;
    /** Values stack along the axis that does not match this orientation. */
    AxisOrientation stackOrientation = AxisOrientation.HORIZONTAL;
    SeriesStack stackData;
    Object xAxisBaseline;
    Object yAxisBaseline;

    /** Series with the same id stack on each other. */
    public void setStackId(int id) {
        stackingToken = new StackingToken(id);
    }

    public StackingToken getStackingToken() {
        return stackingToken;
    }

    public void setStackingToken(StackingToken token) {
        stackingToken = token;
    }

    boolean isStacked() {
        return stackingToken != null;
    }

    boolean hasNegativeStack() {
        if (!isStacked()) return false;
        NumberRange range = getDataRange(yAxis);
        return !Range.isUndefined(range) && range.minimum < 0;
    }

    /** The range of this series' x or y values on axis. */
    NumberRange getDataRange(Axis<?, ?> axis) {
        NumberRange range = new NumberRange();
        for (int i = 0; dataAdapter != null && i < dataAdapter.size(); i++) {
            Data<?, ?> data = dataAdapter.get(i);
            range.include(axis.convertPoint(axis == xAxis ? data.getX() : data.getY()));
        }
        return range;
    }

    NumberRange getValueRange(Axis<?, ?> axis) {
        return getDataRange(axis);
    }

    void setSeriesStack(SeriesStack stack) {
        seriesStack = stack;
        stackData = stack;
    }

    /** Ranges are computed when asked for, so there is nothing to drop. */
    void invalidateRange(Axis<?, ?> axis) {
    }
}
