package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class ScheduleController extends CTViewController {
    public LinearLayout time_action_row;
    public TextView time_action_text;
    public Button time_done_button;
    public LinearLayout time_ontime_row;
    public TextView time_ontime_text;
    public LinearLayout time_time_row;
    public TextView time_time_text;
    public View time_wday_line;
    public LinearLayout time_wday_row;
    public TextView time_wday_text;
    public pageActivity pa; // reference for activity
    public SetupRow scheduleRow;
    public Button delButton = null; // button for delete
    private PopupWindow popuptime = null;
    public View focET = null; // focussed edit field
    public SetupRow currentEditTime = null; // row that is currently edited
    public EditText name_row_value;
    public EditText action_value_row_value;

    // Mode 1 selects the first palette, any other mode the second; numbers outside 2 to 6 get the
    // last colour of the palette.
    public int getColorNr(int number, int mode) {
        if(mode == 1) {
            if(number == 2) return Color.parseColor("#36adf5");
            if(number == 3) return Color.parseColor("#fcca43");
            if(number == 4) return Color.parseColor("#6cda4b");
            if(number == 5) return Color.parseColor("#fa9339");
            if(number == 6) return Color.parseColor("#c676dc");
            return Color.parseColor("#fc0d1b");
        } else {
            if(number == 2) return Color.parseColor("#7bc7f5");
            if(number == 3) return Color.parseColor("#f9da83");
            if(number == 4) return Color.parseColor("#9de488");
            if(number == 5) return Color.parseColor("#f8b67d");
            if(number == 6) return Color.parseColor("#d6a6e4");
            return Color.parseColor("#f9616a");
        }
    }

    public void addTime(int wday, int time) {
        SetupRow n_setup_row_row = new SetupRow();
        n_setup_row_row.hour = time;
        n_setup_row_row.minute = 0;
        n_setup_row_row.sunrise = false;
        n_setup_row_row.diffmin = 0;
        n_setup_row_row.sunset = false;
        n_setup_row_row.wday = wday;
        n_setup_row_row.actionnr = 0;
        // Id -1 marks a time that is not stored yet; it starts at the given hour, minute 0, with
        // no action (actionnr 0).
        n_setup_row_row.id = -1;
        editTime(n_setup_row_row);
    }

    // Types of 1000 and above are commands: a fresh row copied from the definition becomes
    // commandSR, and componentID -10 marks that case. Other types set actionSR instead, and the
    // other reference is always nulled. With mTime set, only the enabling component changes and
    // the action stays as it was.
    public void addAction(SetupRow actSetupRow, boolean mTime) {
        if ( !mTime ) {
            if (actSetupRow.type >= 1000) {
                SetupRow n_setup_row_row = new SetupRow();
                n_setup_row_row.type = actSetupRow.type;
                n_setup_row_row.name = actSetupRow.name;
                n_setup_row_row.cid = actSetupRow.cid;
                n_setup_row_row.parent = actSetupRow.parent;
                n_setup_row_row.command = actSetupRow.command;
                n_setup_row_row.canDelete = false;
                if(actSetupRow.type == 1002) {
                    // An empty or inverted range (min >= max) falls back to 0..100, so the value
                    // editor always gets a usable span.
                    if(actSetupRow.ivalmin < actSetupRow.ivalmax) {
                        n_setup_row_row.ivalmin = actSetupRow.ivalmin;
                        n_setup_row_row.ivalmax = actSetupRow.ivalmax;
                    } else {
                        n_setup_row_row.ivalmin = 0;
                        n_setup_row_row.ivalmax = 100;
                    }
                    // The stored value is reset so a value from the previous action does not carry
                    // over to the new one.
                    scheduleRow.ival = 0;
                }
                if(actSetupRow.type == 1003) {
                    if(actSetupRow.fvalmin < actSetupRow.fvalmax) {
                        n_setup_row_row.fvalmin = actSetupRow.fvalmin;
                        n_setup_row_row.fvalmax = actSetupRow.fvalmax;
                    } else {
                        n_setup_row_row.fvalmin = 0.0f;
                        n_setup_row_row.fvalmax =100.0f;
                    }
                    scheduleRow.fval = 0.0f;
                }
                if(actSetupRow.type == 1004) {
                    scheduleRow.sval = "";
                }
                if(actSetupRow.type == 1005) {
                    scheduleRow.sval = "";
                    n_setup_row_row.svalcsv = actSetupRow.svalcsv;
                }
                scheduleRow.commandSR = n_setup_row_row;
                scheduleRow.actionSR = null;
                scheduleRow.componentID = -10;
            } else {
                scheduleRow.ival = 0;
                scheduleRow.fval = 0.0f;
                scheduleRow.actionSR = actSetupRow;
                scheduleRow.commandSR = null;
                if(actSetupRow.type >= 0) {
                    scheduleRow.componentID = actSetupRow.id;
                    scheduleRow.sceneID = -1;
                    if(actSetupRow.type == 31) scheduleRow.ival = 1;
                }
                if(actSetupRow.type == -2) {
                    scheduleRow.componentID = -2;
                    scheduleRow.sceneID = -1;
                }
                if(actSetupRow.type == -12) {
                    scheduleRow.componentID = -12;
                    scheduleRow.sceneID = +0;
                    scheduleRow.rvalue = actSetupRow.rvalue;
                }
                // Types -5 to -8 map to rvalue 1, 1, 2 and 3; the type itself is kept as
                // componentID and the row id goes into sceneID.
                if(actSetupRow.type < -4 && actSetupRow.type > -9) {
                    int act = 1;
                    if(actSetupRow.type == -7) act = 2;
                    if(actSetupRow.type == -8) act = 3;
                    scheduleRow.componentID = actSetupRow.type;
                    scheduleRow.rvalue = act;
                    scheduleRow.sceneID = actSetupRow.id;
                }
                if(actSetupRow.type == -1) {
                    scheduleRow.sceneID = actSetupRow.id;
                    scheduleRow.componentID = -1;
                }
            }
        } else {
            scheduleRow.enabledSR = actSetupRow;
            scheduleRow.enabledComponent = actSetupRow.id;
        }
        updateCells();
    }

    public void changeAction(SetupRow action) {
        // A non-negative id marks an existing action; clearing both actionSR and commandSR means
        // delete, anything else overwrites it in place.
        if (action.id >= 0) {
            for(int ii = 0; ii < scheduleRow.actions.size(); ii++) {
                SetupRow decAct = scheduleRow.actions.get(ii);
                if (decAct.id == action.id) {
                    if (action.actionSR == null && action.commandSR == null) {
                        // delete action
                        ArrayList<SetupRow> del = new ArrayList<>(0);
                        // Times point to actions by 1-based list position (actionnr = index + 1).
                        // Times for the removed action are dropped, and later ones shift down by
                        // one so they still match after the list shrinks.
                        for(SetupRow time : scheduleRow.times) if(time.actionnr == ii + 1) del.add(time);
                        for(SetupRow time : scheduleRow.times) if(time.actionnr > ii + 1) time.actionnr--;
                        // Removals are collected first because times cannot be removed while the
                        // same list is being iterated.
                        for(SetupRow time : del) scheduleRow.times.remove(time);
                        del.clear();
                        scheduleRow.actions.remove(decAct);
                    } else {
                        decAct.copy(action);
                    }
                }
            }
        } else {
            if(action.actionSR != null || action.commandSR != null) { // add new action
                int nID = 0;
                // The new id is the highest existing id plus one, so an empty list gives 1 and ids
                // stay unique and non-negative.
                for(int ii = 0; ii < scheduleRow.actions.size(); ii++) if(scheduleRow.actions.get(ii).id > nID) nID = scheduleRow.actions.get(ii).id;
                action.id = nID + 1;
                scheduleRow.actions.add(action);
            }
        }
        updateCells();
    }

    public void editTime(SetupRow editTime) {
        // show edit row modal popup
        currentEditTime = editTime;
        LayoutInflater inflater = (LayoutInflater) pa.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewGroup = inflater.inflate(R.layout.sched_popup_edit_time, null, false);
        // A focusable popup takes key and touch input, so outside taps and back dismiss it.
        popuptime = new PopupWindow(viewGroup, ViewGroup.LayoutParams.MATCH_PARENT ,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        time_done_button = popuptime.getContentView().findViewById(R.id.st_popupButton);
        time_action_row = popuptime.getContentView().findViewById(R.id.st_action_row);
        time_ontime_row = popuptime.getContentView().findViewById(R.id.st_ontime_row);
        time_time_row = popuptime.getContentView().findViewById(R.id.st_time_row);
        time_action_text = popuptime.getContentView().findViewById(R.id.st_action_row_name);
        time_ontime_text = popuptime.getContentView().findViewById(R.id.st_ontime_row_name);
        time_time_text = popuptime.getContentView().findViewById(R.id.st_time_row_name);
        time_wday_row = popuptime.getContentView().findViewById(R.id.st_wday_row);
        time_wday_text = popuptime.getContentView().findViewById(R.id.st_wday_row_name);
        time_wday_line = popuptime.getContentView().findViewById(R.id.st_wday_line);
        Resources r = pa.getResources();
        // mSize is GSF dips in pixels. For example, GSF 1.5 at density 2 gives 3, so the margin is
        // 15 px and the row height is 90 px; the +0.5 rounds to the nearest pixel.
        float mSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) pa.iKNX.appSettings.GSF, r.getDisplayMetrics());
        int margin = (int)(5*mSize+0.5);
        int entry = (int)(30*mSize+0.5);
        // setTextSize uses sp, so the font is scaled by GSF only, not by density.
        int font = (int)(14*pa.iKNX.appSettings.GSF+0.5);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, entry , 1.0f);
        llp.setMargins(margin, 0, margin, 0);
        time_action_text.setLayoutParams(llp);
        time_ontime_text.setLayoutParams(llp);
        time_time_text.setLayoutParams(llp);
        time_wday_text.setLayoutParams(llp);
        time_action_row.setOnClickListener(PopupCellListener);
        time_action_row.setClickable(true);
        time_ontime_row.setOnClickListener(PopupCellListener);
        time_ontime_row.setClickable(true);
        time_time_row.setOnClickListener(PopupCellListener);
        time_time_row.setClickable(true);
        time_wday_row.setOnClickListener(PopupCellListener);
        time_wday_row.setClickable(true);
        time_done_button.setOnClickListener(PopupCellListener);
        time_action_text.setTextSize(font);
        time_ontime_text.setTextSize(font);
        time_time_text.setTextSize(font);
        time_wday_text.setTextSize(font);
        time_action_text.setTypeface(null, Typeface.NORMAL);
        time_ontime_text.setTypeface(null, Typeface.NORMAL);
        time_time_text.setTypeface(null, Typeface.NORMAL);
        time_wday_text.setTypeface(null, Typeface.NORMAL);
        // The weekday row is shown only for schedule type 2.
        if(scheduleRow.type == 2) {
            time_wday_row.setVisibility(View.VISIBLE);
            time_wday_line.setVisibility(View.VISIBLE);
        } else {
            time_wday_row.setVisibility(View.GONE);
            time_wday_line.setVisibility(View.GONE);
        }
        View tv = pa.findViewById(R.id.mainlayout);
        // Only one of the two layouts is present, depending on the page shown; without either, tv
        // is null and the next call fails.
        if(tv == null) tv = pa.findViewById(R.id.panelslayout);
        int[] location = new int[2];
        tv.getLocationInWindow(location);
        int absoluteLeft = location[0];
        // The content is measured with no limits so its width is known before it is shown.
        popuptime.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = popuptime.getContentView().getMeasuredWidth();
        popuptime.showAtLocation(tv, Gravity.TOP, absoluteLeft-(popupWidth/2), 0);
        updateTimePopup();
    }

    public void hideDelete() {
        pa.updateBar();
        if(delButton != null) {
            delButton.setVisibility(View.GONE);
            // Clearing the reference makes repeated calls only refresh the bar.
            delButton = null;
        }
    }

    public boolean changingFocus() {
        // focET must be an EditText, because the cast below would fail for any other view.
        if (focET != null) {
            EditText newFocET = (EditText)focET;
            if(focET == name_row_value) scheduleRow.name = newFocET.getText().toString();
            if(focET == action_value_row_value) {
                int t = 0;
                if(scheduleRow.actionSR != null) t = scheduleRow.actionSR.type;
                if(scheduleRow.commandSR != null) t = scheduleRow.commandSR.type;
                if(t == 32) {
                    float f = 0.0f;
                    try {
                        // A comma is accepted as decimal separator; text that does not parse is
                        // stored as 0.0.
                        f = Float.parseFloat(newFocET.getText().toString().replace(',', '.'));
                    } catch (Exception ignored) {
                    }
                    scheduleRow.fval = f;
                    // The format uses the default locale, so the shown separator may be a comma,
                    // which the parse above accepts again.
                    newFocET.setText(String.format("%.1f", f));
                } else {
                    scheduleRow.sval = newFocET.getText().toString();
                }
            }
            InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newFocET.getWindowToken(), 0);
        }
        updateCells();
        // Always returns false.
        return false;

    }
}
