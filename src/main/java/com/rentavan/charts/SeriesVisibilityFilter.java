/*
 * Removes hidden series from the given list in place through its iterator, so the list must
 * support removal.
 */
package com.rentavan.charts;

import java.util.List;
import java.util.ListIterator;

class SeriesVisibilityFilter {
    static void removeHiddenSeries(List<Series<?>> seriesList) {
        ListIterator<Series<?>> i = seriesList.listIterator();

        while (i.hasNext()) {
            Series<?> s = i.next();
            if (Series.isHidden(s.getVisibility())) {
                i.remove();
            }
        }
    }
}
