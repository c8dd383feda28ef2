// Stand-in for the chart library's missing Data (no registry serves the library): one x, y point.
package com.rentavan.charts;

public interface Data<X, Y> {
    X getX();
    Y getY();
}
