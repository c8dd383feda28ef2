/*
 * Shows a time value, held as whole seconds since the Unix epoch, as a formatted date and/or time
 * string in a page cell. The constructor reads display options from the component's
 * comma-separated extra string, sizes the inflated layout from the app's scale settings, builds
 * the date pattern and shows the component's stored value. A java.util.Timer then fires once per
 * second on its own thread and posts tickTimer to the UI thread, which adds one second and redraws
 * while ticking is enabled. Incoming status strings for the status group replace the value.
 * willHide stops the timer.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class TimeCell extends BaseCell {
    private TextView tv;
    private Timer myTimer;
    /**
     * Value currently shown, in seconds since the epoch; tickTimer reads it to compute the next
     * second.
     */
    private int curval;

    /**
     * Posted to the UI thread by timerMethod once a second. It checks tick on every run, so with
     * tick=0 the timer keeps firing but the display only changes when a status value arrives.
     */
    private Runnable tickTimer = new Runnable() {
        @Override
        public void run() {
            if (tick) {
                int newval = curval + 1;
                setToValue(newval);
            }
        }
    };

    private boolean DispSecs = true;
    private boolean Disp24h = true;
    private boolean DispDate = true;
    private boolean DispTime = true;
    private boolean DispDateUS = false;
    private boolean tick = true;
    private boolean halfheight = false;

    /**
     * Starts with a locale default pattern, which updateDateFormatter replaces before anything is
     * shown.
     */
    private SimpleDateFormat formatter = (SimpleDateFormat) DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, Locale.US);

    public TimeCell(final Context ctx, CTPageController pa, PageComponent pc,
            int grColor, int bjereim) {
        super(ctx, pa, pc, grColor, bjereim);

        // Options look like "secs=0,US=1". Only the value "1" means true and anything else means
        // false. Keys are case-sensitive, and entries without "=" are skipped. With the example,
        // seconds are hidden and the date is shown month first.
        if ( pageComponent.extra != null && pageComponent.extra.length() > 0 ) {
            String[] args = pageComponent.extra.split(",");
            for (String arg : args) {
                String[] argl = arg.split("=");
                if ( argl.length > 1 ) {
                    boolean s = (argl[1].equals("1")) ? true : false;
                    if ( argl[0].equals("secs") ) DispSecs = s;
                    if ( argl[0].equals("24h") ) Disp24h = s;
                    if ( argl[0].equals("date") ) DispDate = s;
                    if ( argl[0].equals("time") ) DispTime = s;
                    if ( argl[0].equals("US") ) DispDateUS = s;
                    if ( argl[0].equals("tick") ) tick = s;
                    if ( argl[0].equals("halfheight") ) halfheight = s;
                }
            }
        }

        Resources res = this.getResources();

        float gsf = pageAct.iKNX.appSettings.GSF;
        // Base unit in dp for padding, text size and height, scaled by the global scale factor
        // GSF.
        float padding = pageAct.iKNX.BJEREM*gsf;

        // Adding 0.5 before the int cast rounds the pixel value to the nearest integer instead of
        // truncating it.
        int padpx = (int) (0.5 + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, padding, res.getDisplayMetrics()));
        int ppadpx = (int) (0.5 + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 0.8f*padding, res.getDisplayMetrics()));

        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v =  layoutInflater.inflate(R.layout.cell_time, null);

        addView(v);

        // A half-height cell is 2 padding units tall and a full cell is 4. For example, with
        // padding 10 dp and halfheight=1, the outer layout is 22 dp and the inner one is 20 dp.
        int lines = (halfheight) ? 2 : 4;

        LinearLayout llm = (LinearLayout) v.findViewById(R.id.timecell_llm);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            (int) (0.5 + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, lines*padding+2.0f, res.getDisplayMetrics())));
        llm.setLayoutParams(fl);

        LinearLayout ll = (LinearLayout) v.findViewById(R.id.timecell_ll);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, 
        (int) (0.5 + TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, lines*padding, res.getDisplayMetrics())), 1.0f);
        ll.setLayoutParams(lp);

        TextView tx = (TextView) v.findViewById(R.id.name);
        tx.setText(pageComponent.name);
        tx.setTextColor(grColor);

        tv = (TextView) v.findViewById(R.id.value);
        tv.setTextColor(pa.fgColor2);

        float gsfl = pageAct.iKNX.appSettings.GSF;
        boolean halfline = halfheight;

        v.findViewById(R.id.cellLeftLine).setBackgroundColor(pc.getLLColor());

        tx.setPadding(ppadpx, 0, padpx, 0);
        // The label and the value share one text size: padding rounded to an int and used as sp,
        // so 10.4 gives 10 sp.
        int txsize = (int) (0.5 + 1.0f*padding);
        tx.setTextSize(TypedValue.COMPLEX_UNIT_SP, txsize);

        tv.setPadding(0, 0, padpx, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, txsize);

        // Must run before setToValue, because formatting uses the pattern set here.
        updateDateFormatter();

        setToValue(pageComponent.getCurrentIValue());

        myTimer = new Timer();
        // The first run comes after 1000 ms and later runs every 1000 ms on the timer's background
        // thread, so the work is posted to the UI thread.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timerMethod(tickTimer);
            }
        }, 1000, 1000);
    }

    /**
     * The TextView can only be changed on the UI thread, so the tick is posted through the
     * activity instead of being run on the timer thread.
     */
    private void timerMethod(Runnable fun) {
        pageAct.runOnUiThread(fun);
    }

    public void processGroupString(String group, String value, String proxy) {
    }

    /**
     * Only status strings for this component's status group are used. The value is parsed in
     * setValue.
     */
    public void processStatusString(String group, String value, String proxy) {
        if ( pageComponent.statusgroup.equals(group) ) {
            setValue(value, "", 0);
        }
    }
 
    /**
     * value*1000L is computed in long, which avoids int overflow when converting seconds to
     * milliseconds. The value is stored in curval and in the page component, so ticks and a
     * rebuilt cell both continue from it.
     */
    public void setToValue(int value) {
        Date dt = new Date();
        dt.setTime(value*1000L);
        tv.setText(formatter.format(dt));
        curval = value;
        pageComponent.setCurrentIValue(value);
    }

    /**
     * Input that is not an integer is swallowed silently and the display keeps its previous value.
     */
    public void setValue(String value, String proxy, int max) {
        try {
            int iv = 0;
            iv = Integer.valueOf(value);
            pageComponent.setCurrentIValue(iv);
            setToValue(iv);
        } catch (Exception e) {}
    }

    /**
     * With the defaults the pattern is "dd-MM-yyyy HH:mm:ss". With both date=0 and time=0 it is
     * empty and every value formats as "". The zone is fixed to GMT, so the seconds are shown
     * without a local offset: 3600 becomes "01-01-1970 01:00:00".
     */
    public void updateDateFormatter() {
        String format = "";

        if ( DispDate ) {
            format += (DispDateUS) ? "MM-dd-yyyy " : "dd-MM-yyyy ";
        }

        if ( DispTime ) {
            format += (Disp24h) ? "HH:" : "hh:";
            format += "mm";
            if ( DispSecs ) format += ":ss";
        }

        formatter.applyPattern(format);
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public void updateValue() {
        // Asks the app for the current value of the status group, passing this cell.
        pageAct.iKNX.getValueForGroup(pageComponent.statusgroup, this, 0);
    }

    public void willHide() {
        // After cancel no further ticks run, and this Timer cannot schedule new tasks.
        myTimer.cancel();
    }
    
}
