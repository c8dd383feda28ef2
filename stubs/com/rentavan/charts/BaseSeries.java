// Stand-in for the chart library's missing BaseSeries (no registry serves the library): root of the series types.
package com.rentavan.charts;

public abstract class BaseSeries {
}
