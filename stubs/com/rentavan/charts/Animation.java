// Stand-in for the chart library's missing Animation (no registry serves the library): only the type; the
// stand-in animates nothing.
package com.rentavan.charts;

interface Animation<T> {
}
