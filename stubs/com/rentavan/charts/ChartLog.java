// Stand-in for the chart library's missing ChartLog (no registry serves the library): writes to the Android log.
package com.rentavan.charts;

import android.util.Log;

class ChartLog {

    static void warning(String message) {
        Log.w("charts", message);
    }
}
