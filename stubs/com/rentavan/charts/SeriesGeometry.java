// Stand-in for the chart library's missing SeriesGeometry (no registry serves the library): only named by SeriesContext.
package com.rentavan.charts;

interface SeriesGeometry {
}
