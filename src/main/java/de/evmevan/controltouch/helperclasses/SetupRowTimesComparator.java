/*
 * Orders schedule times by weekday, with weekday 0 counted as 7 so it sorts after 6, then by hour,
 * then by minute; equal weekday, hour and minute compare as 0. ScheduleCalendar.rebuildViews
 * depends on this order when it draws spans between consecutive times.
 */
package de.evmevan.controltouch.helperclasses;

import de.evmevan.controltouch.config.SetupRow;

import java.util.Comparator;

class SetupRowTimesComparator implements Comparator<SetupRow> {
    public int compare(SetupRow sr1, SetupRow sr2) {
        if (sr1.wday==sr2.wday) {
            if (sr1.hour==sr2.hour) {
                if (sr1.minute==sr2.minute) {
                    return 0;
                } else if (sr1.minute<sr2.minute) {
                    return -1;
                } else {
                    return 1;
                }
            } else if (sr1.hour<sr2.hour) {
                return -1;
            } else {
                return 1;
            }
        } else {
            int w1 = sr1.wday;
            if (w1==0)  w1=7;
            int w2 = sr2.wday;
            if (w2==0)  w2=7;
            if (w1<w2) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
