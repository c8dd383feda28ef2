// Stand-in for the chart library's missing MultiValueData (no registry serves the library): a point with a low and
// a high value.
package com.rentavan.charts;

interface MultiValueData<X> {
    Object getLow();
    Object getHigh();
}
