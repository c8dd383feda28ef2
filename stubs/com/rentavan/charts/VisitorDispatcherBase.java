// Stand-in for the chart library's missing VisitorDispatcherBase (no registry serves the library): only the type.
package com.rentavan.charts;

class VisitorDispatcherBase {
}
