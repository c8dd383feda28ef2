// Stand-in for the chart library's missing BarGeometry (no registry serves the library).
package com.rentavan.charts;

class BarGeometry {

    float trunkWidth;

    float getTrunkWidth() {
        return trunkWidth;
    }
}
