// Stand-in for the chart library's missing DateRange (no registry serves the library): a range of Dates.
package com.rentavan.charts;

import java.util.Date;

public class DateRange extends Range<Date> {

    public DateRange(Date minimum, Date maximum) {
        super(minimum, maximum);
    }
}
