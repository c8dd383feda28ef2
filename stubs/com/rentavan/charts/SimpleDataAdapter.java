// Stand-in for the chart library's missing SimpleDataAdapter (no registry serves the library): a list of points.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

public class SimpleDataAdapter<X, Y> extends DataAdapter<X, Y> {

    private final List<Data<X, Y>> points = new ArrayList<>();

    public void add(Data<X, Y> point) {
        points.add(point);
    }

    @Override
    public int size() {
        return points.size();
    }

    @Override
    public Data<X, Y> get(int index) {
        return points.get(index);
    }
}
