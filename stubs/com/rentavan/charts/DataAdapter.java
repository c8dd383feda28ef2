// Stand-in for the chart library's missing DataAdapter (no registry serves the library): the points of a series.
package com.rentavan.charts;

public abstract class DataAdapter<X, Y> {

    public abstract int size();
    public abstract Data<X, Y> get(int index);

    public boolean isEmpty() {
        return size() == 0;
    }
}
