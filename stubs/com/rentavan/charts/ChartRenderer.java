// Stand-in for the chart library's missing ChartRenderer (no registry serves the library); nothing renders.
package com.rentavan.charts;

interface ChartRenderer {
}
