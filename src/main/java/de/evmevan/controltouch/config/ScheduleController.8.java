package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.helperclasses.ScheduleCalendar;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen controller for editing one schedule entry. updateCells pushes every field of scheduleRow
 * into the row views, and updateTimePopup fills the popup for one time entry. Each divider view
 * (splitNN) is shown or hidden together with the rows it separates, so a change to a row's
 * visibility needs the matching divider change.
 */
@SuppressLint({"DefaultLocale", "InflateParams"})
public class ScheduleController extends CTViewController
{
    // Supplies the localized month, weekday and offset strings and the newweeknday and sunenabled
    // flags. It must be set before updateCells or updateTimePopup runs.
    public SetupController parentSC = null;
    
    // The value field that last received focus. The focus listeners call changingFocus only when
    // focus arrives from a different view. The editor-action handlers set this field around their
    // own changingFocus call and then clear it, so the next focus on the field counts as a change
    // again.
    public View focET = null;
    
    // The time entry shown in the popup. It must be non-null before updateTimePopup runs.
    public SetupRow currentEditTime = null;
    
    public TextView active_row_name;
    public LinearLayout active_comp_row;
    public TextView active_comp_row_name;
    public LinearLayout active_inv_row;
    public ToggleButton active_inv_row_switch;
    public LinearLayout active_from_row;
    public TextView active_from_name;
    public LinearLayout active_to_row;
    public TextView active_to_name;
    public LinearLayout type_row;
    public TextView type_name;
    
    public View split1a;
    public View split2a;
    public View split1b;
    public View split2b;
    public View split11a;
    public View split11b;
    public View split21a;
    public View split21b;
    public View split22a;
    public View split22b;
    public View split23a;
    public View split23b;
    public View split26a;
    public View split26b;
    public View split27a;
    public View split31a;
    public View split31b;
    public View split32a;
    public View split32b;
    public View split33a;
    public View split33b;
    public View split34a;
    public View split34b;
    
    public LinearLayout action1_row;
    public TextView action1_name;
    public ImageView action1_color;
    public LinearLayout action2_row;
    public TextView action2_name;
    public ImageView action2_color;
    public LinearLayout action3_row;
    public TextView action3_name;
    public ImageView action3_color;
    public LinearLayout action4_row;
    public TextView action4_name;
    public ImageView action4_color;
    public LinearLayout action5_row;
    public TextView action5_name;
    public ImageView action5_color;
    
    public SetupRow scheduleRow;
    
    public StateListDrawable switchStates;
    public StateListDrawable shutterStates;
    
    public EditText name_row_value;
    
    public LinearLayout date_row;
    public TextView date_row_name;
    public LinearLayout days_row;
    public TextView days_row_name;
    public LinearLayout ontime_row;
    public TextView ontime_row_name;
    public LinearLayout time_row;
    public TextView time_row_name;
    
    public LinearLayout action_text_row;
    public TextView action_text_row_name;
    public LinearLayout action_switch_row;
    public TextView action_switch_row_name;
    public ToggleButton action_switch_row_switch;
    public LinearLayout action_dimmer_row;
    public TextView action_dimmer_row_name;
    public SeekBar action_dimmer_row_slider;
    public EditText action_dimmer_row_valueinput;
    public LinearLayout action_rgb_row;
    public LinearLayout action_value_row;
    public TextView action_value_row_name;
    public EditText action_value_row_value;
    public LinearLayout action_change_row;
    
    public RGBCell rgbcell;
    
    public LinearLayout calendar_container;
    public ScheduleCalendar calendar;

    public TextView time_action_text;

    // Rebuilds every row from scheduleRow. The typed name is read back first, because later in
    // this method the name field is overwritten from scheduleRow.name. Reading it afterwards would
    // discard the user's edit. Rows for scheduleRow.type values other than 0, 1 and 2 keep
    // whatever visibility they had before.
    @SuppressLint("DefaultLocale")
    public void updateCells()
    {
        int tp;

        String newName = this.name_row_value.getText().toString();

        // An empty name field leaves the stored name in place, so clearing the field never blanks
        // the name.
        if (scheduleRow.name != newName && newName.length() > 0)
            scheduleRow.name = newName;

        String activeString = context.getResources().getString(R.string.ls_active) + ": "
                + this.parentSC.getLocalONOFF(scheduleRow.enabledComponent, scheduleRow.enabled);

        this.active_row_name.setText(activeString);

        this.hideDelete();

        // A non-negative enabledComponent means activity follows another component (enabledSR).
        // The component row and the invert switch are shown, and the date-range rows are hidden.
        if (scheduleRow.enabledComponent >= 0) {
            this.active_comp_row.setVisibility(View.VISIBLE);

            if (scheduleRow.enabledSR != null)
                this.active_comp_row_name.setText(this.scheduleRow.enabledSR.name);
            else
                this.active_comp_row_name.setText(context.getResources().getString(R.string.ls_no_action_selected));

            this.active_inv_row.setVisibility(View.VISIBLE);
            // Any positive enabledComponentOptions counts as inverted.
            if (scheduleRow.enabledComponentOptions > 0)
                this.active_inv_row_switch.setChecked(true);
            else
                this.active_inv_row_switch.setChecked(false);

            this.split1a.setVisibility(View.VISIBLE);
            this.split2a.setVisibility(View.VISIBLE);
            this.split1b.setVisibility(View.VISIBLE);
            this.split2b.setVisibility(View.VISIBLE);

            this.active_from_row.setVisibility(View.GONE);
            this.active_to_row.setVisibility(View.GONE);
        } else if (scheduleRow.enabledComponent == -2) {
            this.active_from_row.setVisibility(View.VISIBLE);
            this.active_to_row.setVisibility(View.VISIBLE);
            int year, month, day;

            // dates are encoded as yyyymmdd, a zero part means "any"
            int AbsDay = scheduleRow.fromdd;

            // Example: 1207 gives year 0, month 12, day 7, shown as "****-" followed by the
            // three-letter month and "-07". A zero part is shown as asterisks.
            year = AbsDay / 10000;
            AbsDay = AbsDay % 10000;
            month = AbsDay / 100;
            AbsDay = AbsDay % 100;
            day = AbsDay;

            String yearStr = year == 0 ? "****" : String.valueOf(year);
            String monthStr = month == 0 ? "***" : this.parentSC.getLocalMonth(month, 3);
            // Days 1 to 9 get a leading zero so the day part is always two characters wide.
            String dayStr = day == 0 ? "**" : (day < 10 && day > 0 ? String.format(Locale.ENGLISH, "0%d", day) : String.valueOf(day));

            String yearText = String.format(Locale.ENGLISH, "%s: %s-%s-%s", context.getResources().getString(R.string.ls_sched_from), yearStr, monthStr, dayStr);

            this.active_from_name.setText(yearText);

            AbsDay = scheduleRow.todd;

            year = AbsDay / 10000;
            AbsDay = AbsDay % 10000;
            month = AbsDay / 100;
            AbsDay = AbsDay % 100;
            day = AbsDay;

            yearStr = year == 0 ? "****" : String.valueOf(year);
            monthStr = month == 0 ? "***" : this.parentSC.getLocalMonth(month, 3);
            dayStr = day == 0 ? "**" : (day < 10 && day > 0 ? String.format(Locale.ENGLISH, "0%d", day) : String.valueOf(day));

            yearText = String.format(Locale.ENGLISH, "%s: %s-%s-%s", context.getResources().getString(R.string.ls_sched_to), yearStr, monthStr, dayStr);

            this.active_to_name.setText(yearText);

            this.active_comp_row.setVisibility(View.GONE);
            this.active_inv_row.setVisibility(View.GONE);

            this.split1a.setVisibility(View.VISIBLE);
            this.split1b.setVisibility(View.VISIBLE);
            this.split2a.setVisibility(View.VISIBLE);
            this.split2b.setVisibility(View.VISIBLE);
        } else {
            this.active_comp_row.setVisibility(View.GONE);
            this.active_inv_row.setVisibility(View.GONE);

            this.split1a.setVisibility(View.GONE);
            this.split2a.setVisibility(View.GONE);
            this.split1b.setVisibility(View.GONE);
            this.split2b.setVisibility(View.GONE);

            this.active_from_row.setVisibility(View.GONE);
            this.active_to_row.setVisibility(View.GONE);
        }

        // The type selector is shown only when the parent supports day and week schedulers. Type 1
        // shows the day label, type 2 the week label, and any other value the standard label.
        if (this.parentSC.newweeknday) {
            this.type_row.setVisibility(View.VISIBLE);

            this.split11a.setVisibility(View.VISIBLE);
            this.split11b.setVisibility(View.VISIBLE);

            tp = scheduleRow.type;

            if (tp == 1)
                this.type_name.setText(context.getResources().getString(R.string.ls_sched_dayscheduler));
            else if (tp == 2)
                this.type_name.setText(context.getResources().getString(R.string.ls_sched_weekscheduler));
            else
                this.type_name.setText(context.getResources().getString(R.string.ls_sched_standard));
        } else {
            this.type_row.setVisibility(View.GONE);

            this.split11a.setVisibility(View.GONE);
            this.split11b.setVisibility(View.GONE);
        }

        // This runs after the read-back above, so the field keeps the user's text unless that text
        // was empty.
        this.name_row_value.setText(scheduleRow.name);

        // The type is read again because the earlier read happens only when newweeknday is set.
        // The layout below depends on the type in both cases.
        tp = scheduleRow.type;

        // Type 0 is a single timer with date, weekday, time and one action. The five-row action
        // list and the calendar are hidden.
        if (tp == 0) {
            this.date_row.setVisibility(View.VISIBLE);
            this.days_row.setVisibility(View.VISIBLE);
            this.ontime_row.setVisibility(View.VISIBLE);
            this.time_row.setVisibility(View.VISIBLE);

            this.split21a.setVisibility(View.VISIBLE);
            this.split21b.setVisibility(View.VISIBLE);
            this.split22a.setVisibility(View.VISIBLE);
            this.split22b.setVisibility(View.VISIBLE);
            this.split23a.setVisibility(View.VISIBLE);
            this.split23b.setVisibility(View.VISIBLE);

            this.split26a.setVisibility(View.VISIBLE);
            this.split26b.setVisibility(View.VISIBLE);

            this.split27a.setVisibility(View.VISIBLE);

            this.action_change_row.setVisibility(View.VISIBLE);
            this.action1_row.setVisibility(View.GONE);
            this.action2_row.setVisibility(View.GONE);
            this.split31a.setVisibility(View.GONE);
            this.split31b.setVisibility(View.GONE);
            this.action3_row.setVisibility(View.GONE);
            this.split32a.setVisibility(View.GONE);
            this.split32b.setVisibility(View.GONE);
            this.action4_row.setVisibility(View.GONE);
            this.split33a.setVisibility(View.GONE);
            this.split33b.setVisibility(View.GONE);
            this.action5_row.setVisibility(View.GONE);
            this.split34a.setVisibility(View.GONE);
            this.split34b.setVisibility(View.GONE);
            this.calendar_container.setVisibility(View.GONE);

            int year = scheduleRow.year;
            String yearStr = year == 0 ? "****" : String.valueOf(year);
            int month = scheduleRow.month;
            String monthStr = month == 0 ? "***" : this.parentSC.getLocalMonth(month, 3);
            int day = scheduleRow.day;
            String dayStr = day == 0 ? "**" : (day < 10 && day > 0 ? String.format(Locale.ENGLISH, "0%d", day) : String.valueOf(scheduleRow.day));

            String yearText;
            // When year, month and day are all zero, the row shows "every day" instead of
            // "****-***-**".
            if (scheduleRow.year == 0 && scheduleRow.month == 0 && scheduleRow.day == 0)
                yearText = String.format(Locale.ENGLISH, "%s: %s", context.getResources().getString(R.string.ls_date), context.getResources().getString(R.string.ls_every_day));
            else
                yearText = String.format(Locale.ENGLISH, "%s: %s-%s-%s", context.getResources().getString(R.string.ls_date), yearStr, monthStr, dayStr);

            this.date_row_name.setText(yearText);

            String dayText = context.getResources().getString(R.string.ls_weekdays) + ": ";

            // wday is a bit mask, bit 0 is the first day of the week
            if ((scheduleRow.wday & 1) == 1)
                dayText += this.parentSC.getLocalWDay(1, 2) + " ";
            if ((scheduleRow.wday & 2) == 2)
                dayText += this.parentSC.getLocalWDay(2, 2) + " ";
            if ((scheduleRow.wday & 4) == 4)
                dayText += this.parentSC.getLocalWDay(3, 2) + " ";
            if ((scheduleRow.wday & 8) == 8)
                dayText += this.parentSC.getLocalWDay(4, 2) + " ";
            if ((scheduleRow.wday & 16) == 16)
                dayText += this.parentSC.getLocalWDay(5, 2) + " ";
            if ((scheduleRow.wday & 32) == 32)
                dayText += this.parentSC.getLocalWDay(6, 2) + " ";
            if ((scheduleRow.wday & 64) == 64)
                dayText += this.parentSC.getLocalWDay(7, 2) + " ";

            // An empty mask and a mask with all seven bits set (127) both show as every day.
            // Example: wday 5 has bits 0 and 2 set, which lists days 1 and 3.
            if (scheduleRow.wday == 0 || scheduleRow.wday == 127)
                dayText = context.getResources().getString(R.string.ls_all_days_of_the_week);

            this.days_row_name.setText(dayText);

            // This overrides the VISIBLE set above: the on-time row appears only when sun times
            // are enabled.
            if (this.parentSC.sunenabled)
                this.ontime_row.setVisibility(View.VISIBLE);
            else
                this.ontime_row.setVisibility(View.GONE);

            String ontimeStr = context.getResources().getString(R.string.ls_on_time);

            // hour 253 stands for sunrise, 254 for sunset; minute then holds the offset
            if (this.parentSC.sunenabled && scheduleRow.hour == 253)
                ontimeStr = context.getResources().getString(R.string.ls_on_sunrise);
            else if (this.parentSC.sunenabled && scheduleRow.hour == 254)
                ontimeStr = context.getResources().getString(R.string.ls_on_sunset);

            this.ontime_row_name.setText(ontimeStr);

            String timeText;

            // Sunrise and sunset labels need sunenabled. Without it, hours 253 and 254 reach the
            // clock branch, and hour 253 or 254 is 24 or more, so the hour shows as "**".
            if (this.parentSC.sunenabled && scheduleRow.hour == 253) {
                timeText = context.getResources().getString(R.string.ls_sunrise) + " " + this.parentSC.getLocalOffset(scheduleRow.minute);
            } else if (this.parentSC.sunenabled && scheduleRow.hour == 254) {
                timeText = context.getResources().getString(R.string.ls_sunset) + " " + this.parentSC.getLocalOffset(scheduleRow.minute);
            } else {
                String hourStr = "**";
                String minStr = "**";
                int hour = scheduleRow.hour;
                int minute = scheduleRow.minute;

                // Hours 0 to 9 are zero-padded and 10 to 23 are shown as they are. Values of 24
                // and above keep "**". Minutes follow the same rule with an upper limit of 60.
                // Example: hour 7, minute 5 gives "07:05".
                if (hour < 10) {
                    hourStr = String.format(Locale.ENGLISH, "0%d", hour);
                } else if (hour < 24) {
                    hourStr = String.format("%d", hour);
                }

                if (minute < 10) {
                    minStr = String.format(Locale.ENGLISH, "0%d", minute);
                } else if (minute < 60) {
                    minStr = String.format("%d", minute);
                }

                timeText = context.getResources().getString(R.string.ls_time) + ": " + hourStr + ":" + minStr;
            }

            this.time_row_name.setText(timeText);

            // commandSR is checked after actionSR, so when both are set, commandSR decides the
            // type and the name. tp2 stays 0 when neither is set, which is why the null check on
            // tmp comes first.
            int tp2 = 0;
            SetupRow tmp = null;

            if (scheduleRow.actionSR != null) {
                tmp = scheduleRow.actionSR;
                tp2 = scheduleRow.actionSR.type;
            }
            if (scheduleRow.commandSR != null) {
                tmp = scheduleRow.commandSR;
                tp2 = scheduleRow.commandSR.type;
            }

            if (tmp == null) {
                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_text_row_name.setText(context.getResources().getString(R.string.ls_no_action_selected));
            } else if (tp2 == -2) {
                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_text_row_name.setText(R.string.ls_send_time_date);
            } else if (tp2 == -12) {
                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_text_row_name.setText(tmp.name);
            } else if (tp2 == 0) {
                this.action_text_row.setVisibility(View.GONE);
                this.action_switch_row.setVisibility(View.VISIBLE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_switch_row_name.setText(tmp.name);
                scheduleRow.actionSR.onoff = scheduleRow.ival > 0;

                // options 2 selects the shutter graphics; any other value selects the plain switch
                // graphics.
                if (tmp.options == 2)
                    this.action_switch_row_switch.setBackgroundDrawable(this.shutterStates);
                else
                    this.action_switch_row_switch.setBackgroundDrawable(this.switchStates);

                this.action_switch_row_switch.setChecked(scheduleRow.actionSR.onoff);
            } else if (tp2 == 1 || tp2 == 1002 || tp2 == 1003) {
                this.action_text_row.setVisibility(View.GONE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.VISIBLE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_dimmer_row_name.setText(tmp.name);

                if (tp2 == 1) {
                    this.action_dimmer_row_slider.setMax(100);
                    this.action_dimmer_row_slider.setProgress(scheduleRow.ival);
                }

                if (tp2 == 1002) {
                    this.action_dimmer_row_slider.setMax(tmp.ivalmax - tmp.ivalmin);
                    this.action_dimmer_row_slider.setProgress(scheduleRow.ival);
                }

                // Type 1003 works in hundredths. Example: fvalmin 5.0, fvalmax 30.0 and fval 21.5
                // give a slider maximum of 2500 and a progress of 2150. ival is overwritten with
                // 2150.
                if (tp2 == 1003) {
                    int mi;
                    float ma;

                    ma = tmp.fvalmax - tmp.fvalmin;
                    mi = (int) (100 * (ma));
                    this.action_dimmer_row_slider.setMax(mi);
                    this.action_dimmer_row_slider.setProgress((int) (scheduleRow.fval * 100));

                    scheduleRow.ival = (int) (100 * scheduleRow.fval);
                }

                // For type 1003 the text field therefore shows hundredths, not fval.
                this.action_dimmer_row_valueinput.setText("" + scheduleRow.ival);
            } else if (tp2 == 2 || tp2 == 3 || tp2 == 4) {
                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_text_row_name.setText(context.getResources().getString(R.string.ls_send_value) + ": " + tmp.name);
            } else if (tp2 == -1) {
                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_text_row_name.setText(context.getResources().getString(R.string.ls_scenario) + ": " + tmp.name);
            } else if (tp2 == 5) {
                this.action_text_row.setVisibility(View.GONE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.VISIBLE);

                this.split26a.setVisibility(View.GONE);
                this.split26b.setVisibility(View.GONE);
                this.action_value_row.setVisibility(View.GONE);

                this.rgbcell.setupRow = scheduleRow;
                this.rgbcell.setRGBName(tmp.name);
            } else if (tp2 < -4 && tp2 > -9) {
                String name;
                String tag = context.getResources().getString(R.string.ls_script) + ": ";
                String startStopString = tag;

                if (tmp.type == -6)
                    startStopString = context.getResources().getString(R.string.ls_start_script) + ": ";
                else if (tmp.type == -7)
                    startStopString = context.getResources().getString(R.string.ls_restart_script) + ": ";
                else if (tmp.type == -8)
                    startStopString = context.getResources().getString(R.string.ls_stop_script) + ": ";

                name = startStopString + tmp.name;

                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                this.action_text_row_name.setText(name);
            } else if (tmp.type >= 1000) {
                String name;

                if (tmp.type == 1005) {
                    if (tmp.parent != null)
                        name = tmp.parent.name + " - " + tmp.name + " - " + scheduleRow.sval;
                    else
                        name = tmp.name + " - " + scheduleRow.sval;
                } else {
                    if (tmp.parent != null)
                        name = tmp.parent.name + " - " + tmp.name;
                    else
                        name = tmp.name;
                }

                // Type 1004 edits sval as free text. The listeners are installed again on every
                // update, and each setter replaces the previous listener, so they do not
                // accumulate.
                if (tmp.type == 1004) {
                    this.action_text_row.setVisibility(View.GONE);
                    this.action_switch_row.setVisibility(View.GONE);
                    this.action_dimmer_row.setVisibility(View.GONE);
                    this.action_rgb_row.setVisibility(View.GONE);

                    this.split26a.setVisibility(View.VISIBLE);
                    this.split26b.setVisibility(View.VISIBLE);
                    this.action_value_row.setVisibility(View.VISIBLE);

                    this.action_value_row_name.setText(name);
                    this.action_value_row_value.setText(scheduleRow.sval);
                    this.action_value_row_value.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    this.action_value_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // Done, or an unspecified action such as the hardware Enter key,
                            // commits the field through changingFocus and consumes the event.
                            // Other actions fall through to default handling.
                            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                                    actionId == EditorInfo.IME_ACTION_DONE) {
                                ScheduleController.this.focET = ScheduleController.this.action_value_row_value;
                                ScheduleController.this.changingFocus();
                                ScheduleController.this.focET = null;

                                return true;
                            }
                            return false;
                        }
                    });
                    this.action_value_row_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    this.action_value_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if(ScheduleController.this.focET != v)
                                    ScheduleController.this.changingFocus();

                                ScheduleController.this.focET = v;
                            }
                        }
                    });
                } else {
                    // Other types from 1000 up are shown as read-only text.
                    this.action_text_row.setVisibility(View.VISIBLE);
                    this.action_switch_row.setVisibility(View.GONE);
                    this.action_dimmer_row.setVisibility(View.GONE);
                    this.action_rgb_row.setVisibility(View.GONE);

                    this.action_value_row.setVisibility(View.GONE);

                    this.action_text_row_name.setText(name);
                }
            } else if (tp2 == 31) {
                this.action_text_row.setVisibility(View.VISIBLE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.GONE);

                // ival 1 to 3 selects the matching mode label. Any other value falls back to the
                // mode 1 label.
                String name = context.getResources().getString(R.string.ls_hvac_mode_1);

                if (scheduleRow.ival == 1)
                    name = context.getResources().getString(R.string.ls_hvac_mode_1);

                if (scheduleRow.ival == 2)
                    name = context.getResources().getString(R.string.ls_hvac_mode_2);

                if (scheduleRow.ival == 3)
                    name = context.getResources().getString(R.string.ls_hvac_mode_3);

                this.action_text_row_name.setText(context.getResources().getString(R.string.ls_set_hvac_mode) + " "
                        + tmp.name + " " + context.getResources().getString(R.string.ls_to) + " " + name);
            } else if (tp2 == 32) {
                this.action_text_row.setVisibility(View.GONE);
                this.action_switch_row.setVisibility(View.GONE);
                this.action_dimmer_row.setVisibility(View.GONE);
                this.action_rgb_row.setVisibility(View.GONE);

                this.split26a.setVisibility(View.VISIBLE);
                this.split26b.setVisibility(View.VISIBLE);
                this.action_value_row.setVisibility(View.VISIBLE);

                this.action_value_row_name.setText(context.getResources().getString(R.string.ls_set_temperature) + " "
                        + tmp.name + " " + context.getResources().getString(R.string.ls_to));
                this.action_value_row_value.setText(String.format("%.1f", scheduleRow.fval));
                this.action_value_row_value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL
                        | InputType.TYPE_NUMBER_FLAG_SIGNED);
                this.action_value_row_value.setKeyListener(DigitsKeyListener.getInstance(true, true));
                this.action_value_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED ||
                                actionId == EditorInfo.IME_ACTION_DONE) {
                            ScheduleController.this.focET = ScheduleController.this.action_value_row_value;
                            ScheduleController.this.changingFocus();
                            ScheduleController.this.focET = null;

                            return true;
                        }
                        return false;
                    }
                });
                this.action_value_row_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
                this.action_value_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if(ScheduleController.this.focET != v)
                                ScheduleController.this.changingFocus();

                            ScheduleController.this.focET = v;
                        }
                    }
                });
            }
        } else if (tp == 1) {
            this.date_row.setVisibility(View.GONE);
            this.days_row.setVisibility(View.GONE);
            this.ontime_row.setVisibility(View.GONE);
            this.time_row.setVisibility(View.GONE);

            this.split21a.setVisibility(View.GONE);
            this.split21b.setVisibility(View.GONE);
            this.split22a.setVisibility(View.GONE);
            this.split22b.setVisibility(View.GONE);
            this.split23a.setVisibility(View.GONE);
            this.split23b.setVisibility(View.GONE);

            this.split26a.setVisibility(View.GONE);
            this.split26b.setVisibility(View.GONE);

            this.split27a.setVisibility(View.GONE);

            this.action_text_row.setVisibility(View.GONE);
            this.action_switch_row.setVisibility(View.GONE);
            this.action_dimmer_row.setVisibility(View.GONE);
            this.action_rgb_row.setVisibility(View.GONE);
            this.action_value_row.setVisibility(View.GONE);
            this.action_change_row.setVisibility(View.GONE);

            // A null action list becomes an empty one. size() below needs it, and so does
            // updateTimePopup, which calls scheduleRow.actions.size().
            if (this.scheduleRow.actions == null)
                this.scheduleRow.actions = new ArrayList<>(0);

            int sz = this.scheduleRow.actions.size();

            // Row N+1 appears once N actions exist, so one "add action" row always follows the
            // last filled row, with five rows at most. Example: two actions show rows 1 and 2
            // filled, row 3 as "add action", and rows 4 and 5 hidden. Actions beyond the fifth get
            // no row.
            this.action1_row.setVisibility(View.VISIBLE);
            if (sz > 0) {
                this.action1_name.setText(scheduleRow.actions.get(0).name);
                this.action1_color.setVisibility(View.VISIBLE);
                this.action1_color.setImageResource(getColorResID(scheduleRow.actions.get(0).color));
            } else {
                this.action1_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action1_color.setVisibility(View.GONE);
            }

            if (sz > 0) {
                this.action2_row.setVisibility(View.VISIBLE);
                this.split31a.setVisibility(View.VISIBLE);
                this.split31b.setVisibility(View.VISIBLE);
            } else {
                this.action2_row.setVisibility(View.GONE);
                this.split31a.setVisibility(View.GONE);
                this.split31b.setVisibility(View.GONE);
            }
            if (sz > 1) {
                this.action2_name.setText(scheduleRow.actions.get(1).name);
                this.action2_color.setVisibility(View.VISIBLE);
                this.action2_color.setImageResource(getColorResID(scheduleRow.actions.get(1).color));
            } else {
                this.action2_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action2_color.setVisibility(View.GONE);
            }

            if (sz > 1) {
                this.action3_row.setVisibility(View.VISIBLE);
                this.split32a.setVisibility(View.VISIBLE);
                this.split32b.setVisibility(View.VISIBLE);
            } else {
                this.action3_row.setVisibility(View.GONE);
                this.split32a.setVisibility(View.GONE);
                this.split32b.setVisibility(View.GONE);
            }
            if (sz > 2) {
                this.action3_name.setText(scheduleRow.actions.get(2).name);
                this.action3_color.setVisibility(View.VISIBLE);
                this.action3_color.setImageResource(getColorResID(scheduleRow.actions.get(2).color));
            } else {
                this.action3_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action3_color.setVisibility(View.GONE);
            }

            if (sz > 2) {
                this.action4_row.setVisibility(View.VISIBLE);
                this.split33a.setVisibility(View.VISIBLE);
                this.split33b.setVisibility(View.VISIBLE);
            } else {
                this.action4_row.setVisibility(View.GONE);
                this.split33a.setVisibility(View.GONE);
                this.split33b.setVisibility(View.GONE);
            }
            if (sz > 3) {
                this.action4_name.setText(scheduleRow.actions.get(3).name);
                this.action4_color.setVisibility(View.VISIBLE);
                this.action4_color.setImageResource(getColorResID(scheduleRow.actions.get(3).color));
            } else {
                this.action4_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action4_color.setVisibility(View.GONE);
            }

            if (sz > 3) {
                this.action5_row.setVisibility(View.VISIBLE);
                this.split34a.setVisibility(View.VISIBLE);
                this.split34b.setVisibility(View.VISIBLE);
            } else {
                this.action5_row.setVisibility(View.GONE);
                this.split34a.setVisibility(View.GONE);
                this.split34b.setVisibility(View.GONE);
            }
            if (sz > 4) {
                this.action5_name.setText(scheduleRow.actions.get(4).name);
                this.action5_color.setVisibility(View.VISIBLE);
                this.action5_color.setImageResource(getColorResID(scheduleRow.actions.get(4).color));
            } else {
                this.action5_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action5_color.setVisibility(View.GONE);
            }

            // The calendar is rebuilt after its mode is set, so it redraws for the day scheduler.
            this.calendar_container.setVisibility(View.VISIBLE);
            this.calendar.setType(1);
            this.calendar.rebuildViews();
        } else if (tp == 2) {
            this.date_row.setVisibility(View.GONE);
            this.days_row.setVisibility(View.GONE);
            this.ontime_row.setVisibility(View.GONE);
            this.time_row.setVisibility(View.GONE);

            this.split21a.setVisibility(View.GONE);
            this.split21b.setVisibility(View.GONE);
            this.split22a.setVisibility(View.GONE);
            this.split22b.setVisibility(View.GONE);
            this.split23a.setVisibility(View.GONE);
            this.split23b.setVisibility(View.GONE);

            this.split26a.setVisibility(View.GONE);
            this.split26b.setVisibility(View.GONE);

            this.split27a.setVisibility(View.GONE);

            this.action_text_row.setVisibility(View.GONE);
            this.action_switch_row.setVisibility(View.GONE);
            this.action_dimmer_row.setVisibility(View.GONE);
            this.action_rgb_row.setVisibility(View.GONE);
            this.action_value_row.setVisibility(View.GONE);
            this.action_change_row.setVisibility(View.GONE);

            if (this.scheduleRow.actions == null)
                this.scheduleRow.actions = new ArrayList<>(0);

            int sz = this.scheduleRow.actions.size();

            this.action1_row.setVisibility(View.VISIBLE);
            if (sz > 0) {
                this.action1_name.setText(scheduleRow.actions.get(0).name);
                this.action1_color.setVisibility(View.VISIBLE);
                this.action1_color.setImageResource(getColorResID(scheduleRow.actions.get(0).color));
            } else {
                this.action1_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action1_color.setVisibility(View.GONE);
            }

            if (sz > 0) {
                this.action2_row.setVisibility(View.VISIBLE);
                this.split31a.setVisibility(View.VISIBLE);
                this.split31b.setVisibility(View.VISIBLE);
            } else {
                this.action2_row.setVisibility(View.GONE);
                this.split31a.setVisibility(View.GONE);
                this.split31b.setVisibility(View.GONE);
            }
            if (sz > 1) {
                this.action2_name.setText(scheduleRow.actions.get(1).name);
                this.action2_color.setVisibility(View.VISIBLE);
                this.action2_color.setImageResource(getColorResID(scheduleRow.actions.get(1).color));
            } else {
                this.action2_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action2_color.setVisibility(View.GONE);
            }

            if (sz > 1) {
                this.action3_row.setVisibility(View.VISIBLE);
                this.split32a.setVisibility(View.VISIBLE);
                this.split32b.setVisibility(View.VISIBLE);
            } else {
                this.action3_row.setVisibility(View.GONE);
                this.split32a.setVisibility(View.GONE);
                this.split32b.setVisibility(View.GONE);
            }
            if (sz > 2) {
                this.action3_name.setText(scheduleRow.actions.get(2).name);
                this.action3_color.setVisibility(View.VISIBLE);
                this.action3_color.setImageResource(getColorResID(scheduleRow.actions.get(2).color));
            } else {
                this.action3_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action3_color.setVisibility(View.GONE);
            }

            if (sz > 2) {
                this.action4_row.setVisibility(View.VISIBLE);
                this.split33a.setVisibility(View.VISIBLE);
                this.split33b.setVisibility(View.VISIBLE);
            } else {
                this.action4_row.setVisibility(View.GONE);
                this.split33a.setVisibility(View.GONE);
                this.split33b.setVisibility(View.GONE);
            }
            if (sz > 3) {
                this.action4_name.setText(scheduleRow.actions.get(3).name);
                this.action4_color.setVisibility(View.VISIBLE);
                this.action4_color.setImageResource(getColorResID(scheduleRow.actions.get(3).color));
            } else {
                this.action4_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action4_color.setVisibility(View.GONE);
            }

            if (sz > 3) {
                this.action5_row.setVisibility(View.VISIBLE);
                this.split34a.setVisibility(View.VISIBLE);
                this.split34b.setVisibility(View.VISIBLE);
            } else {
                this.action5_row.setVisibility(View.GONE);
                this.split34a.setVisibility(View.GONE);
                this.split34b.setVisibility(View.GONE);
            }
            if (sz > 4) {
                this.action5_name.setText(scheduleRow.actions.get(4).name);
                this.action5_color.setVisibility(View.VISIBLE);
                this.action5_color.setImageResource(getColorResID(scheduleRow.actions.get(4).color));
            } else {
                this.action5_name.setText(context.getResources().getString(R.string.ls_add_action));
                this.action5_color.setVisibility(View.GONE);
            }

            this.calendar_container.setVisibility(View.VISIBLE);
            this.calendar.setType(2);
            this.calendar.rebuildViews();
        }
    }

    public TextView time_ontime_text;
    public TextView time_time_text;
    public TextView time_wday_text;

    // Fills the time-entry popup from currentEditTime. actionnr is 1-based, and 0 means no action.
    // A number past the end of the action list leaves only the bare "Action: " label. The weekday
    // line is updated only for week schedulers (type 2).
    public void updateTimePopup() {
        SetupRow tmp = null;
        time_action_text.setText(context.getResources().getString(R.string.ls_action) + ": ");
        if (currentEditTime.actionnr == 0) {
            time_action_text.setText(context.getResources().getString(R.string.ls_action) + ": " + context.getResources().getString(R.string.ls_no_action));
        } else if (currentEditTime.actionnr - 1 < scheduleRow.actions.size()) {
            tmp = scheduleRow.actions.get(currentEditTime.actionnr - 1);
            time_action_text.setText(context.getResources().getString(R.string.ls_action) + ": " + tmp.name);
        }
        if(scheduleRow.type == 2) {
            time_wday_text.setText(parentSC.getLocalWDay2(currentEditTime.wday));
        }
        if (currentEditTime.sunrise) {
            time_ontime_text.setText(R.string.ls_on_sunrise);

            // diffmin is shifted by 128 before it is formatted. Example: a diffmin of -15 passes
            // 113 to getLocalOffset.
            time_time_text.setText(parentSC.getLocalOffset(currentEditTime.diffmin + 128));
        } else if (currentEditTime.sunset) {
            time_ontime_text.setText(R.string.ls_on_sunset);

            time_time_text.setText(parentSC.getLocalOffset(currentEditTime.diffmin + 128));
        } else {
            String st;
            time_ontime_text.setText(R.string.ls_on_time);

            // Here out-of-range hours or minutes show "00", unlike the "**" used in updateCells.
            String minStr = "00";
            String hourStr = "00";
            int hour = currentEditTime.hour;
            int minute = currentEditTime.minute;

            if (hour < 10) {
                hourStr = String.format(Locale.ENGLISH, "0%d", hour);
            } else if (hour < 24) {
                hourStr = String.format("%d", hour);
            }

            if (minute < 10) {
                minStr = String.format(Locale.ENGLISH, "0%d", minute);
            } else if (minute < 60) {
                minStr = String.format("%d", minute);
            }

            st = context.getResources().getString(R.string.ls_time) + ": " + hourStr + ":" + minStr;

            time_time_text.setText(st);
        }
    }

    // Maps a stored action color code to its drawable. Codes 2 to 6 select blue, yellow, green,
    // orange and purple. Every other value, including 0 and 1, gives red.
    public int getColorResID(int c) {
        if (c == 2)
            return R.drawable.colorblue2;
        else if (c == 3)
            return R.drawable.coloryellow2;
        else if (c == 4)
            return R.drawable.colorgreen2;
        else if (c == 5)
            return R.drawable.colororange2;
        else if (c == 6)
            return R.drawable.colorpurple2;
        else
            return R.drawable.colorred2;
    }
}
