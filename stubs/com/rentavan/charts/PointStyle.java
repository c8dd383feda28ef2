// Stand-in for the chart library's missing PointStyle (no registry serves the library): keeps what it is given.
package com.rentavan.charts;

public class PointStyle {

    boolean pointsShown;
    int color;
    float radius;
    float innerRadius;

    public void setPointsShown(boolean shown) {
        pointsShown = shown;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInnerRadius(float radius) {
        innerRadius = radius;
    }
}
