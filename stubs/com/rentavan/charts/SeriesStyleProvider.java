// Stand-in for the chart library's missing SeriesStyleProvider (no registry serves the library): picks the style of
// a point of a series.
package com.rentavan.charts;

public interface SeriesStyleProvider<T extends SeriesStyle> {
    <S extends Series<T>> T provide(Data<?, ?> data, int index, S series);
}
