// Stand-in for the chart library's missing ChartLock (no registry serves the library): the lock for chart changes.
package com.rentavan.charts;

class ChartLock {
    static final Object lock = new Object();
}
