// Stand-in for the chart library's missing PointRenderContext (no registry serves the library): the ranges the
// points are collected into.
package com.rentavan.charts;

class PointRenderContext {
    final NumberRange xRange = new NumberRange();
    final NumberRange yRange = new NumberRange();
}
