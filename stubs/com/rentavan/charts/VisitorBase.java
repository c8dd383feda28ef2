// Stand-in for the chart library's missing VisitorBase (no registry serves the library): what HandlerDispatcher
// implements.
package com.rentavan.charts;

abstract class VisitorBase {
    abstract void dispatch(VisitorTarget target);
    abstract VisitorDispatcherBase getDefaultHelper();
}
