/*
 * Caches one statistics series, keyed by sid, for chart views and decides when to request it
 * again. updateIfRequired starts a request through pa.iKNX.getStats, and the reply returns through
 * statsLoaded or failedCon. statsLoaded stores the series and totals, then asks every registered
 * MyChartView to update. Requests are at least requestmaxtime apart. Loaded data counts as fresh
 * for the smaller of its sample interval and statmaxtime.
 */
package de.evmevan.controltouch.helperclasses;

import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Date;

public class XMLStatistics {
    public ArrayList<StatisticsElement> data =null;
    public int valuetype = 0;
    public int valueid = 0;
    public int stattype = 0;
    public int statid = 0;

    public float totmax1 = 0;
    public float totmin1 = 0;
    public float totmax2 = 0;
    public float totmin2 = 0;

    public int sid = 0;
    public boolean showMinMax = true;
    public boolean showDots = false;
    public boolean loading = false;

    /**
     * Minimum gap between two requests: 30 seconds.
     */
    private long requestmaxtime = 30000;
    /**
     * Longest time loaded data counts as fresh: 15 minutes.
     */
    private long statmaxtime = 900000;
    private pageActivity pa=null;
    private Date lastRequestDone = null;
    private Date lastSuccessRequest = null;
    /**
     * Seconds between samples 2 and 3; 0 with fewer than four samples.
     */
    private int timedelta = 0;
    private ArrayList<MyChartView> senders = null;

    public XMLStatistics(pageActivity parent, int sid)
    {
        this.sid=sid;
        pa=parent;
        senders = new ArrayList<>();
        lastRequestDone=null;
        lastSuccessRequest=null;
        showMinMax=true;
        showDots=false;
        loading=false;
        data = new ArrayList<>();
    }

    /**
     * Registers a view at most once.
     */
    public void addSender(MyChartView v)
    {
        if (!senders.contains(v))
            senders.add(v);
    }

    public void failedCon()
    {
        loading=false;
        lastRequestDone = new Date();
        // Backdating by requestmaxtime uses up the retry gap, so a failure does not hold back the
        // next attempt for 30 seconds.
        lastRequestDone = new Date(lastRequestDone.getTime() - requestmaxtime);
        updateIfRequired();
    }

    public void removeSender(MyChartView v)
    {
        if (senders.contains(v))
            senders.remove(v);
    }

    public void resetLoad()
    {
        // With no request recorded, the next updateIfRequired loads unconditionally.
        lastRequestDone=null;
    }

    public void statsLoaded(ArrayList<StatisticsElement> stats, int valtype, int valid,int sttype, int stid, float tot1min, float tot1max, float tot2min, float tot2max)
    {
        data = stats;
        loading = false;
        valuetype=valtype;
        valueid=valid;
        stattype=sttype;
        statid=stid;
        totmax1 = tot1max;
        totmin1 = tot1min;
        totmax2 = tot2max;
        totmin2 = tot2min;
        lastSuccessRequest = new Date();
        timedelta = 0;
        // For example, samples at 12:00 and 12:05 give 300, so the data goes stale after 5 minutes
        // instead of 15.
        if (data.size()>3)
        {
            StatisticsElement t1 = data.get(3);
            StatisticsElement t2 = data.get(2);
            timedelta = (int)((t1.time.getTime() - t2.time.getTime())/1000);
        }
        for (MyChartView v: senders)
        {
            v.updateData(true);
        }
    }

    public void updateIfRequired()
    {
        boolean load=false;
        Date now = new Date();
        if (lastRequestDone!=null)
        {
            if (lastSuccessRequest!=null)
            {
                // test for time since last success
                long maxtime = statmaxtime;
                // The sample interval only shortens the limit; it never lengthens it beyond
                // statmaxtime.
                if (timedelta>0 && timedelta*1000L<statmaxtime)
                    maxtime=timedelta*1000L;
                if (now.getTime() - lastSuccessRequest.getTime() > maxtime)
                {
                    // only load if last request is not to early
                    if (now.getTime() - lastRequestDone.getTime() > requestmaxtime)
                        load=true;
                }
            }
            else
            {
                // no successful load yet
                if (now.getTime() - lastRequestDone.getTime() > requestmaxtime)
                    load=true;
            }
        }
        else load=true;

        // Recording the attempt time keeps further calls within 30 seconds from repeating the
        // request.
        if (load)
        {
            loading=true;
            pa.iKNX.getStats(sid, this);
            lastRequestDone=now;
        }
    }
}
