/*
 * Keeps one XMLStatistics per statistics id, shared by all chart views that show it.
 * getStatisticsData creates the entry on first use, lets it load if due and registers the view for
 * updates. removeSender unregisters a view, and resetLoad makes every entry load on its next
 * check. Entries stay in the table once created.
 */
package de.evmevan.controltouch.helperclasses;

import de.evmevan.controltouch.pageActivity;

import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class XMLStatisticsController {
    public int toffset=0;
    private pageActivity pa=null;
    private Hashtable<Integer,XMLStatistics> stats = null;

    public XMLStatisticsController(pageActivity parent)
    {
        pa=parent;
        GregorianCalendar calendar = new GregorianCalendar();
        TimeZone timeZone = calendar.getTimeZone();
        // Negated raw UTC offset in milliseconds, without daylight saving; for example, UTC+1
        // gives -3600000.
        toffset = timeZone.getRawOffset()*-1;
        stats = new Hashtable<>();
    }

    /**
     * Every call checks whether a load is due, so reopening a chart can refresh its data.
     */
    public XMLStatistics getStatisticsData(int sid, MyChartView v)
    {
        XMLStatistics result = null;
        if (stats.containsKey(sid)) result = stats.get(sid);
        if (result==null)
        {
            result = new XMLStatistics(pa, sid);
            stats.put(sid, result);
        }
        result.updateIfRequired();
        result.addSender(v);
        return result;
    }

    /**
     * An unknown sid is ignored.
     */
    public void removeSender(MyChartView v, int sid)
    {
        XMLStatistics result = null;
        if (stats.containsKey(sid)) result = stats.get(sid);
        if (result!=null)
        {
            result.removeSender(v);
        }
    }

    public void resetLoad()
    {
        Enumeration k = stats.keys();
        for (;;)
        {
            if (!k.hasMoreElements()) break;
            Object o=k.nextElement();
            stats.get(o).resetLoad();
        }
    }
}
