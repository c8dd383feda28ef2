// Stand-in for the chart library's missing StackingToken (no registry serves the library): tokens with the same id
// are equal.
package com.rentavan.charts;

public class StackingToken {

    final int id;

    StackingToken(int id) {
        this.id = id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StackingToken && ((StackingToken) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
