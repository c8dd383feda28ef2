// Stand-in for the chart library's missing SeriesInteraction (no registry serves the library): only named by SeriesContext.
package com.rentavan.charts;

interface SeriesInteraction {
}
