// Stand-in for the chart library's missing SeriesType (no registry serves the library): only the type used.
package com.rentavan.charts;

enum SeriesType { BAND }
