// Stand-in for the chart library's missing InternalDataPoint (no registry serves the library): an x and named y
// values.
package com.rentavan.charts;

import java.util.Map;

class InternalDataPoint {
    double x;
    Map<String, ? extends Number> yValues;
}
