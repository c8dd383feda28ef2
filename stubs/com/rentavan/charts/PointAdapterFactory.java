// Stand-in for the chart library's missing PointAdapterFactory (no registry serves the library): only the type.
package com.rentavan.charts;

interface PointAdapterFactory {
}
