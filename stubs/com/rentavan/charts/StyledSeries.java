// Stand-in for the chart library's missing StyledSeries (no registry serves the library): a series with a style.
package com.rentavan.charts;

interface StyledSeries<T> {
    T getStyle();
}
