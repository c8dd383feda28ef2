/*
 * Shows a schedule as a grid of hour cells, either one column or seven weekday columns, built from
 * an inflated layout. initData collects the hour cells of each day into cols and sends their
 * clicks, and clicks on placed entries, to the ScheduleController in parent as add or edit
 * requests. rebuildViews reads parent's actions and times, turns sunrise and sunset offsets into
 * clock times, sorts the times, places one CalendarItem per time in its cell and shades the spans
 * between the times of one marked action group. parent must be set before setType, rebuildViews or
 * any click, and setType must run before rebuildViews, which reads the mode.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.config.ScheduleController;
import de.evmevan.controltouch.config.SetupRow;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Inflates its own content with itself as the root, so the calendar grid becomes its child view
 * tree.
 */
public class ScheduleCalendar extends FrameLayout {
    public View row_time_h;
    public View row_time_l0;
    public View row_day1_lh;
    public TextView row_day1_h;
    public TextView row_day2_h;
    public TextView row_day3_h;
    public TextView row_day4_h;
    public TextView row_day5_h;
    public TextView row_day6_h;
    public TextView row_day7_h;
    public View row_day1_cl;
    public View row_day2_cl;
    public View row_day3_cl;
    public View row_day4_cl;
    public View row_day5_cl;
    public View row_day6_cl;
    public View row_day7_cl;
    public LinearLayout col_day1;
    public LinearLayout col_day2;
    public LinearLayout col_day3;
    public LinearLayout col_day4;
    public LinearLayout col_day5;
    public LinearLayout col_day6;
    public LinearLayout col_day7;
    /**
     * Supplies the schedule rows, colors and weekday names and receives add and edit requests; it
     * must be assigned by the owner, since clicks, setType and rebuildViews all read it.
     */
    public ScheduleController parent;
    /**
     * Taken from the constructor Context; the cast in initData throws ClassCastException for any
     * other kind of Context.
     */
    public pageActivity pa;
    /**
     * Set by setType: 1 shows a single column and 2 shows seven; in rebuildViews any value other
     * than 2 puts every entry into column 1.
     */
    private int caltype;
    /**
     * One list of hour cells per day, day 1 at index 0, filled by initData and read through
     * getCell.
     */
    private ArrayList<ArrayList<LinearLayout>> cols;
    public HorizontalScrollView sview;
    public FrameLayout mview;
    /**
     * CalendarItems added by the last rebuildViews, kept so the next rebuild can detach them from
     * their cells.
     */
    private ArrayList<View> views;

    public ScheduleCalendar(Context context) {
        super(context);
        initData(context);
    }

    public ScheduleCalendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(context);
    }

    public ScheduleCalendar(Context context, AttributeSet attrs, int defStyleAttr)  {
        super(context, attrs,defStyleAttr);
        initData(context);
    }

    private void initData(Context context) {
        pa = (pageActivity) context;
        // With attachToRoot true, inflate returns this view itself, so mview is the calendar and
        // the cells are looked up below the scroll view.
        mview = (FrameLayout) pa.getLayoutInflater().inflate(R.layout.schedulesetup_calendar,this, true);
        sview = mview.findViewById(R.id.scrollview);
        row_time_h = sview.findViewById(R.id.row_time_h);
        row_time_l0 =  sview.findViewById(R.id.row_time_l0);
        row_day1_lh =  sview.findViewById(R.id.row_day1_lh);
        col_day1 = sview.findViewById(R.id.col_day1);
        row_day1_h = sview.findViewById(R.id.row_day1_h); // Wochentag
        row_day2_h = sview.findViewById(R.id.row_day2_h); // Wochentag
        row_day3_h = sview.findViewById(R.id.row_day3_h); // Wochentag
        row_day4_h = sview.findViewById(R.id.row_day4_h); // Wochentag
        row_day5_h = sview.findViewById(R.id.row_day5_h); // Wochentag
        row_day6_h = sview.findViewById(R.id.row_day6_h); // Wochentag
        row_day7_h = sview.findViewById(R.id.row_day7_h); // Wochentag
        col_day2 = sview.findViewById(R.id.col_day2);
        col_day3 = sview.findViewById(R.id.col_day3);
        col_day4 = sview.findViewById(R.id.col_day4);
        col_day5 = sview.findViewById(R.id.col_day5);
        col_day6 = sview.findViewById(R.id.col_day6);
        col_day7 = sview.findViewById(R.id.col_day7);
        row_day1_cl = sview.findViewById(R.id.row_day1_cl);
        row_day2_cl = sview.findViewById(R.id.row_day2_cl);
        row_day3_cl = sview.findViewById(R.id.row_day3_cl);
        row_day4_cl = sview.findViewById(R.id.row_day4_cl);
        row_day5_cl = sview.findViewById(R.id.row_day5_cl);
        row_day6_cl = sview.findViewById(R.id.row_day6_cl);
        row_day7_cl = sview.findViewById(R.id.row_day7_cl);

        Resources resources = getResources();

        cols = new ArrayList<>();
        // Hour cells are looked up by resource name, so day 3 hour 14 is row_day3_14; a name with
        // no id gives 0 and is skipped, so each list holds only the cells that exist in the
        // layout, in hour order.
        for (int day=1;day<8;day++) {
            ArrayList<LinearLayout> rows = new ArrayList<>();
            for (int t=0;t<24;t++) {
                int id = resources.getIdentifier("row_day"+day+"_"+t, "id", getContext().getPackageName());
                if (id>0) {
                    LinearLayout cell = sview.findViewById(id);
                    rows.add(cell);
                    // Each cell gets the shared listener, so a tap on an empty hour can become a
                    // new time.
                    cell.setClickable(true);
                    cell.setOnClickListener(CellListener);
                }
            }
            cols.add(rows);
        }
        views = new ArrayList<>();
    }

    /**
     * The CalendarItem test comes first and opens that entry for editing; parent receives a new
     * SetupRow filled by copy from the item's time, not the item's own row object.
     */
    private final View.OnClickListener CellListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view instanceof CalendarItem) {
                CalendarItem ci = (CalendarItem) view;
                SetupRow row = new SetupRow();
                row.copy(ci.time);
                parent.editTime(row);
            } else if (view instanceof LinearLayout) {
                // Any other LinearLayout is found by identity in cols; a view that is not found
                // gives -1 and the click is ignored, otherwise addTime gets a day from 1 to 7 and
                // an hour from 0 to 23.
                int day = getDayOf(view);
                int hour = getHourOf(view);
                if ((day>0)&&(hour>=0)) {
                    parent.addTime(day, hour);
                }
            }
        }
    };

    /**
     * day is 1-based and t is the position in that day's list, which equals the hour when all 24
     * cells exist; values out of range make ArrayList.get throw IndexOutOfBoundsException.
     */
    public LinearLayout getCell(int day, int t) {
        ArrayList<LinearLayout> col = cols.get(day - 1);
        return col.get(t);
    }

  /**
   * Scans all 7×24 cells by reference and returns the day of the first match, or -1; getHourOf
   * runs the same scan and returns the hour instead.
   */
  public int getDayOf(View cell) {
      for (int day=1;day<8;day++) {
          for (int t=0;t<24;t++) {
              LinearLayout l = getCell(day, t);
              if (l==cell) {
                  return day;
              }
          }
      }
      return -1;
  }

    public int getHourOf(View cell) {
        for (int day=1;day<8;day++) {
            for (int t=0;t<24;t++) {
                LinearLayout l = getCell(day, t);
                if (l==cell) {
                    return t;
                }
            }
        }
        return -1;
    }

    public void rebuildViews() {
        // Entries from the last build are detached first so that a rebuild does not double them;
        // each one was added straight to a cell, so its parent is that LinearLayout.
        while (views.size()>0) {
            View v = views.get(0);
            LinearLayout cell = (LinearLayout) v.getParent();
            cell.removeView(v);
            views.remove(v);
        }
        // options is reset to 0 on every action and then set to 1 only for the marked group; later
        // it is copied to the times and decides which times draw shaded spans.
        ArrayList<SetupRow> actions = parent.scheduleRow.actions;
        for (SetupRow row : actions) {
            row.options = 0;
        }
        // mark all actions that share the same actionSR with another action
        SetupRow srs = null;
        boolean hasNext = false;
        // Finds the first pair of distinct actions that share a non-null actionSR; once found,
        // hasNext blocks further matches, so at most one group is marked. If actions 2 and 4 share
        // one actionSR and 5 and 6 share another, only 2 and 4 get options 1.
        for (SetupRow row1 : actions)
            for (SetupRow row2 : actions)
                if (!hasNext)
                    if (row1!=row2)
                        if (row1.actionSR!=null) {
                            if (row1.actionSR==row2.actionSR) {
                                srs = row1.actionSR;
                                hasNext = true;
                            }
                        }
        if (hasNext) {
            for (SetupRow row: actions) {
                if (row.actionSR==srs) row.options = 1;
            }
        }

        // All cells lose their shading first, so spans from a previous build do not remain.
        for (int day=1;day<8;day++) {
            for (int t=0;t<24;t++) {
                LinearLayout cell = getCell(day, t);
                cell.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        ArrayList<SetupRow> timesr = parent.scheduleRow.times;
        if (timesr!=null) {
            // Sunset and sunrise are packed as HHMM. For example, 1930 becomes 19*60+30 = 1170
            // minutes. With diffmin -45 that gives 1125 minutes, i.e. 18:45. A sunset sum past
            // midnight is wrapped into 0–1439.
            int suo = parent.parentSC.sunsettime;
            int suh = suo / 100;
            int sun = parent.parentSC.sunrisetime;
            int suaufh = sun / 100;
            int suhmin = suh * 60 + suo % 100;
            int suaufmin = suaufh * 60 + sun % 100;
            // The hour and minute of sunset and sunrise rows are overwritten on the rows of
            // parent's own list; fixed times keep their values.
            for (SetupRow sr : timesr) {
                if (sr.sunset) {
                    int timemin = (suhmin + sr.diffmin) % 1440;
                    sr.hour = timemin / 60;
                    sr.minute = timemin % 60;
                } else if (sr.sunrise) {
                    int timemin = suaufmin + sr.diffmin;
                    sr.hour = timemin / 60;
                    sr.minute = timemin % 60;
                }
            }
            // Sorts in place, so parent's times list itself is reordered by weekday with 0 counted
            // as 7, then by hour and minute; the span shading below depends on this order.
            Collections.sort(timesr, new SetupRowTimesComparator());
            SetupRow first = null;
            SetupRow isr = null;
            for (SetupRow row2 : timesr) {
                // Action numbers are 1-based, so action 1 is actions.get(0); a time whose number
                // goes past the action list is skipped.
                if ((row2.actionnr - 1) < actions.size()) {
                    SetupRow row1 = actions.get(row2.actionnr - 1);

                    row2.options = row1.options;
                    row2.color = row1.color;
                    // Outside mode 2 every time goes into column 1 whatever its weekday; in mode 2
                    // weekday 0 goes to column 7.
                    int wday = 1;
                    if (caltype == 2) {
                        wday = row2.wday;
                        if (wday == 0) wday = 7;
                    }
                    int hour = row2.hour;
                    CalendarItem ci = new CalendarItem(pa);
                    // Width 0 with weight 1 makes several entries in one hour cell share its width
                    // equally.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,LayoutParams.MATCH_PARENT,1);
                    ci.setLayoutParams(lp);
                    ci.setColor(parent.getColorNr(row1.color,1));
                    ci.setSetupRow(row2,row1);
                    ci.setOnClickListener(CellListener);
                    LinearLayout cell = getCell(wday, hour);
                    cell.addView(ci);
                    views.add(ci);
                    // For a marked time, the hours from the previous marked time isr up to, but
                    // not including, this time's hour are shaded in isr's color; in one-column
                    // mode, marked times at 08:10 and 18:30 shade hours 8 to 17 in the 08:10 row's
                    // color.
                    if (row2.options==1) {
                        if (isr!=null) {
                            int hour1 = isr.hour;
                            int wday1 = 1;
                            int hour2 = row2.hour;
                            int wday2 = 1;
                            if (caltype==2) {
                                wday1 = isr.wday;
                                wday2 = row2.wday;
                                if (wday1==0) wday1 = 7;
                                if (wday2==0) wday2 = 7;
                            }
                            // Across columns the span covers the rest of isr's column from its
                            // hour, every whole column between, and this column's hours before
                            // hour2; column 1 at 20:00 to column 3 at 06:00 shades column 1 hours
                            // 20–23, all of column 2 and column 3 hours 0–5.
                            if (wday1<wday2) {
                                for (int hr=hour1;hr<24;hr++) {
                                    cell = getCell(wday1, hr);
                                    cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                                }
                                for (int wd=wday1+1;wd<wday2;wd++) {
                                    for (int hr=0;hr<24;hr++) {
                                        cell = getCell(wd, hr);
                                        cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                                    }
                                }
                                for (int hr=0;hr<hour2;hr++) {
                                    cell = getCell(wday2, hr);
                                    cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                                }
                            } else {
                                // Within one column only hours hour1 to hour2 − 1 are shaded; two
                                // marked times in the same hour shade nothing.
                                for (int hr=hour1;hr<hour2;hr++) {
                                    cell = getCell(wday1, hr);
                                    cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                                }
                            }
                        }
                        // first keeps the earliest marked time for the wrap-around, while isr
                        // moves on to each later marked time.
                        if (first==null) {
                            first = row2;
                            isr = first;
                        } else {
                            isr = row2;
                        }
                    }
                }
            }
            // wrap around from the last marked time to the first one
            if (first!=null) {
                // isr is now the last marked time, and the span from it to the end of the grid and
                // on from the start up to first gets isr's color. With 08:10 and 18:30 in
                // one-column mode this shades hours 18–23 and 0–7 in the 18:30 row's color; a
                // single marked time is both first and isr, so the whole grid is shaded.
                int wday1 = 1;
                int hour1 = isr.hour;
                int wday2 = 1;
                int hour2 = first.hour;
                if (caltype==2) {
                    wday1 = isr.wday;
                    hour1 = isr.hour;
                    wday2 = first.wday;
                    hour2 = first.hour;
                    if (wday1==0) wday1 = 7;
                    if (wday2==0) wday2 = 7;
                    for (int hour=hour1;hour<24;hour++) {
                        LinearLayout cell = getCell(wday1,hour);
                        cell.setBackgroundColor(parent.getColorNr(isr.color,2));

                    }
                    for (int day=wday1+1;day<8;day++) {
                        for (int t=0;t<24;t++) {
                            LinearLayout cell = getCell(day, t);
                            cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                        }
                    }
                    for (int day=1;day<wday2;day++) {
                        for (int t=0;t<24;t++) {
                            LinearLayout cell = getCell(day, t);
                            cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                        }
                    }
                    for (int hour=0;hour<hour2;hour++) {
                        LinearLayout cell = getCell(wday2,hour);
                        cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                    }
                } else {
                    for (int hour=hour1;hour<24;hour++) {
                        LinearLayout cell = getCell(wday1,hour);
                        cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                    }
                    for (int hour=0;hour<hour2;hour++) {
                        LinearLayout cell = getCell(wday2,hour);
                        cell.setBackgroundColor(parent.getColorNr(isr.color,2));
                    }
                }
            }
        }
    }


    /**
     * Fills the weekday headers from the controller's names for days 1 to 7 on every call.
     */
    public void setType(int ct) {
        caltype = ct;
        Resources resources = pa.getResources();

        TypedValue.applyDimension
                (TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF,
                        resources.getDisplayMetrics());
        row_day1_h.setText(parent.parentSC.getLocalWDay2(1));
        row_day2_h.setText(parent.parentSC.getLocalWDay2(2));
        row_day3_h.setText(parent.parentSC.getLocalWDay2(3));
        row_day4_h.setText(parent.parentSC.getLocalWDay2(4));
        row_day5_h.setText(parent.parentSC.getLocalWDay2(5));
        row_day6_h.setText(parent.parentSC.getLocalWDay2(6));
        row_day7_h.setText(parent.parentSC.getLocalWDay2(7));

        // Mode 1 hides the time header, the first day header and columns 2–7 with their header
        // cells, leaving one column; mode 2 makes them visible again; any other value leaves
        // visibility as it was.
        if (caltype==1) {
            row_time_h.setVisibility(View.GONE);
            row_time_l0.setVisibility(View.GONE);
            row_day1_lh.setVisibility(View.GONE);
            row_day1_h.setVisibility(View.GONE);
            col_day2.setVisibility(View.GONE);
            col_day3.setVisibility(View.GONE);
            col_day4.setVisibility(View.GONE);
            col_day5.setVisibility(View.GONE);
            col_day6.setVisibility(View.GONE);
            col_day7.setVisibility(View.GONE);
            row_day2_cl.setVisibility(View.GONE);
            row_day3_cl.setVisibility(View.GONE);
            row_day4_cl.setVisibility(View.GONE);
            row_day5_cl.setVisibility(View.GONE);
            row_day6_cl.setVisibility(View.GONE);
            row_day7_cl.setVisibility(View.GONE);

        } else if (caltype==2) {
            row_time_h.setVisibility(View.VISIBLE);
            row_time_l0.setVisibility(View.VISIBLE);
            row_day1_lh.setVisibility(View.VISIBLE);
            row_day1_h.setVisibility(View.VISIBLE);
            col_day2.setVisibility(View.VISIBLE);
            col_day3.setVisibility(View.VISIBLE);
            col_day4.setVisibility(View.VISIBLE);
            col_day5.setVisibility(View.VISIBLE);
            col_day6.setVisibility(View.VISIBLE);
            col_day7.setVisibility(View.VISIBLE);
            row_day2_cl.setVisibility(View.VISIBLE);
            row_day3_cl.setVisibility(View.VISIBLE);
            row_day4_cl.setVisibility(View.VISIBLE);
            row_day5_cl.setVisibility(View.VISIBLE);
            row_day6_cl.setVisibility(View.VISIBLE);
            row_day7_cl.setVisibility(View.VISIBLE);

        }
    }
}
