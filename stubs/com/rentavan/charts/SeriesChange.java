// Stand-in for the chart library's missing SeriesChange (no registry serves the library): only the actions used.
package com.rentavan.charts;

class SeriesChange {

    enum Action { ADD, REMOVE, SHOW, HIDE }
}
