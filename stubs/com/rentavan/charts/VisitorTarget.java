// Stand-in for the chart library's missing VisitorTarget (no registry serves the library): only the type.
package com.rentavan.charts;

interface VisitorTarget {
}
