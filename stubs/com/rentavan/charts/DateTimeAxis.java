// Stand-in for the chart library's missing DateTimeAxis (no registry serves the library): an axis of Dates, as
// milliseconds.
package com.rentavan.charts;

import java.util.Date;

public class DateTimeAxis extends Axis<Date, Date> {

    @Override
    double convertPoint(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    boolean isDataValid(Object value) {
        return value instanceof Date;
    }
}
