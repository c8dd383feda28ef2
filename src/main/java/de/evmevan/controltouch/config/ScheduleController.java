package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.AbstractWheelTextAdapter;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.pageActivity;

import java.util.Locale;

/**
 * The popups inflate their layouts with no parent, which is the case the InflateParams suppression
 * covers.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ScheduleController extends CTViewController
{
    // Anonymous listeners in this class cast self back to ScheduleController, because inside them
    // "this" refers to the listener.
    public Object self = this;

    // curyear is the first concrete year offered on the date wheel.
    public int curyear;

    public SetupRow scheduleRow;
    public LinearLayout active_row;
    public TextView active_row_name;
    public LinearLayout active_comp_row;
    public TextView active_comp_row_name;
    public LinearLayout active_inv_row;
    public TextView active_inv_row_name;
    public ToggleButton active_inv_row_switch;
    public LinearLayout active_from_row;
    public LinearLayout active_to_row;
    public LinearLayout type_row;
    public LinearLayout action1_row;
    public LinearLayout action2_row;
    public LinearLayout action3_row;
    public LinearLayout action4_row;
    public LinearLayout action5_row;
    public LinearLayout name_row;
    public TextView name_row_name;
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
    public EditText action_dimmer_row_valueinput;
    public LinearLayout action_value_row;
    public TextView action_value_row_name;
    public EditText action_value_row_value;
    public LinearLayout action_change_row;
    public TextView action_change_row_name;
    public RelativeLayout container;

    public int fgColor = Color.argb(255, 0, 0, 0);

    public int currentedit;

    public Button delButton = null;
    public EditText focusET = null;

    private PopupWindow popup = null;
    public SetupController parentSC = null;
    public boolean objDep = false;
    public String savePIN;
    public boolean donePINcheck = false;
    public boolean processinPopup = false;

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

    private String[] wheelValues;
    private int wheelRow;
    private int curWheelValue;
    private PopupWindow popuptime = null;
    public View focET = null;
    private String[] wheelValues1;
    private String[] wheelValues2;
    private String[] wheelValues3;
    WheelView tri3;
    ArrayWheelAdapter<String> tri3Adapter;
    // These selection fields are shared by the date, time and weekday popups. Only one popup is
    // open at a time, so each popup resets the ones it uses.
    private int curWheelValue1;
    private int curWheelValue2;
    private int curWheelValue3;
    private int curWheelValue4;
    private int curWheelValue5;
    private int curWheelValue6;
    private int curWheelValue7;
    private SeekBar.OnSeekBarChangeListener DimmerChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        // The row is only written when the user releases the slider, so dragging does not change
        // the stored value or the text.
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            scheduleRow.ival = seekBar.getProgress();
            // ival keeps the raw progress value. fval is computed from it with int division.
            scheduleRow.fval = seekBar.getProgress() / 100;
            action_dimmer_row_valueinput.setText(scheduleRow.ival + "");
        }
    };

    // One handler serves every row. Each branch tests the clicked view on its own, and the focus
    // handling at the end runs after any branch.
    private View.OnClickListener CellListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pageActivity pageRef = ((pageActivity) context);
            Resources r = pageRef.getResources();
            // cleared when a text field was just given focus, so that it keeps it
            boolean setFocus = true;
            // Padding is 0.5 dp scaled by GSF and BJEREM, rounded to pixels. For example GSF 1,
            // BJEREM 10 and density 2 give 0.5 × 10 = 5 dp, so 10 px.
            int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f
                    * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);

            // A click that arrives while focus is moving to another view is swallowed, and focET
            // is reset. This only applies when the clicked view is not the one being focused.
            if( focET != v && changingFocus() )
            {
                focET = null;
                return;
            }

            if( v == active_row || v == active_row_name )
            {
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The last argument makes the popup focusable, so it receives touches and keys
                // ahead of the page behind it.
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                if( parentSC.newweeknday )
                {
                    wheelValues = new String[4];
                    wheelValues[0] = context.getResources().getString(R.string.ls_yes);
                    wheelValues[1] = context.getResources().getString(R.string.ls_no);
                    wheelValues[2] = context.getResources().getString(R.string.ls_objectdep);
                    wheelValues[3] = context.getResources().getString(R.string.ls_depend_period);
                }
                else
                {
                    wheelValues = new String[3];
                    wheelValues[0] = context.getResources().getString(R.string.ls_yes);
                    wheelValues[1] = context.getResources().getString(R.string.ls_no);
                    wheelValues[2] = context.getResources().getString(R.string.ls_objectdep);
                }
                AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                // Wheel text is 12 sp scaled by GSF, converted to pixels and rounded.
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheelRow = 0;
                int setValue = 0;
                // enabledComponent -1 means a plain yes/no taken from enabled, -2 selects the
                // period entry (index 3), and any other value selects the object-dependent entry
                // (index 2). These indexes must match the order of wheelValues above.
                if( scheduleRow.enabledComponent == -1 )
                    setValue = (scheduleRow.enabled) ? 0 : 1;
                else if( scheduleRow.enabledComponent == -2 )
                    setValue = 3;
                else
                    setValue = 2;
                curWheelValue = setValue;
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(setValue);

                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                // Button width is 130 dp scaled by GSF. At density 2 with GSF 1 that is 260 px.
                float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                cancel.setPadding(padding, padding, padding, padding);
                cancel.setLayoutParams(layoutParams);
                // Text size is GSF × BJEREM rounded to whole sp. For example GSF 1.2 and BJEREM 14
                // give 16.8 + 0.5, so 17 sp.
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                ok.setText(R.string.ls_ok);
                ok.setOnClickListener(popupOKWheelListener);
                newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                ok.setPadding(padding, padding, padding, padding);
                ok.setLayoutParams(layoutParams);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                // Every popup in this handler is anchored to the bottom of panelslayout.
                popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            if( v == active_comp_row || v == active_comp_row_name )
            {
                // The pushed list controller gets objDep and a parentScC reference back to this
                // controller, and this controller stays on the stack under it.
                SetupController newSC = new SetupController(pageRef, 8, container, ((ScheduleController) self).parentSC.listItems3);
                newSC.objDep = true;
                newSC.parentScC = (ScheduleController) self;
                pageRef.layoutController.pushCTViewController(newSC, (ScheduleController) self, true);
            }
            if( v == active_inv_row || v == active_inv_row_name )
            {
                // This toggles between 0 and 1. Any other nonzero value also becomes 0.
                if( scheduleRow.enabledComponentOptions == 0 )
                    scheduleRow.enabledComponentOptions = 1;
                else
                    scheduleRow.enabledComponentOptions = 0;
                // The switch may be absent for this row, so it is only updated when present.
                if( active_inv_row_switch != null )
                    active_inv_row_switch.setChecked((scheduleRow.enabledComponentOptions > 0));
            }
            // The type row only opens its wheel when newweeknday is set on the parent. Otherwise
            // the click does nothing here.
            if( v == type_row && parentSC.newweeknday )
            {
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                // A background drawable together with setOutsideTouchable lets a touch outside
                // this popup dismiss it. The other popups here have no background set and close
                // only through their buttons.
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                wheelValues = new String[3];
                wheelValues[0] = context.getResources().getString(R.string.ls_sched_standard);
                wheelValues[1] = context.getResources().getString(R.string.ls_sched_dayscheduler);
                wheelValues[2] = context.getResources().getString(R.string.ls_sched_weekscheduler);
                AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                // wheelRow records which popup is open, and curWheelValue holds its starting
                // selection.
                wheelRow = 4;
                // type is used directly as a wheel index, so it must be 0 to 2 to match the three
                // entries.
                curWheelValue = scheduleRow.type;
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(scheduleRow.type);

                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                cancel.setPadding(padding, padding, padding, padding);
                cancel.setLayoutParams(layoutParams);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                ok.setText(R.string.ls_ok);
                ok.setOnClickListener(popupOKWheelListener);
                newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                ok.setPadding(padding, padding, padding, padding);
                ok.setLayoutParams(layoutParams);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            if( v == date_row || v == date_row_name || v == active_from_row || v == active_to_row )
            {
                wheelRow = 6;
                int year = scheduleRow.year;
                int month = scheduleRow.month;
                int day = scheduleRow.day;
                // fromdd and todd hold a date packed as yyyymmdd
                if( v == active_from_row )
                {
                    wheelRow = 61;
                    // Packed yyyymmdd is split by integer division. For example 10203 gives year
                    // 1, month (10203 / 100) % 100 = 2 and day 10203 % 100 = 3.
                    year = scheduleRow.fromdd / 10000;
                    month = (scheduleRow.fromdd / 100) % 100;
                    day = scheduleRow.fromdd % 100;
                }
                if( v == active_to_row )
                {
                    wheelRow = 62;
                    year = scheduleRow.todd / 10000;
                    month = (scheduleRow.todd / 100) % 100;
                    day = scheduleRow.todd % 100;
                }
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_triple, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.tri1);
                wheelValues1 = new String[10];
                wheelValues1[0] = context.getResources().getString(R.string.ls_every_year);
                int setValue = 0;
                // Index 0 means every year and index i shows curyear + i - 1, so the wheel covers
                // curyear to curyear + 8. A stored year outside that range leaves the selection on
                // index 0.
                for( int i = 1; i < 10; i++ )
                {
                    wheelValues1[i] = String.format(Locale.ENGLISH, "%d", curyear + i - 1);
                    if( year == curyear + i - 1 )
                        setValue = i;
                }
                AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues1);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                curWheelValue1 = setValue;
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 1;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(setValue);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.tri2);
                setValue = 0;
                wheelValues2 = new String[13];
                wheelValues2[0] = context.getResources().getString(R.string.ls_every_month);
                for( int i = 1; i < 13; i++ )
                {
                    // Index i is month i. A stored month of 0 or above 12 leaves the selection on
                    // the every-month entry.
                    wheelValues2[i] = parentSC.getLocalMonth(i, 10);
                    if( month == i )
                        setValue = i;
                }
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues2);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                curWheelValue2 = setValue;
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 2;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(setValue);

                // The day wheel and its adapter are kept in fields, unlike the other wheels, so
                // they stay reachable after this handler returns.
                tri3 = (WheelView) popup.getContentView().findViewById(R.id.tri3);
                setValue = 0;
                wheelValues3 = new String[32];
                wheelValues3[0] = "**";
                for( int i = 1; i < 32; i++ )
                {
                    wheelValues3[i] = String.format(Locale.ENGLISH, "%d", i);
                    // Index i is day i, from 1 to 31. Day 0 or an out-of-range day leaves the
                    // selection on "**".
                    if( day == i )
                        setValue = i;
                }
                tri3Adapter = new ArrayWheelAdapter<>(context, wheelValues3);
                tri3Adapter.setItemResource(R.layout.wheel_text_item);
                tri3Adapter.setItemTextResource(R.id.text);
                tri3Adapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                // This takes the month index worked out for the month wheel, so it must run after
                // curWheelValue2 is set above.
                tri3Adapter.setMaxCountForMonth(curWheelValue2);
                curWheelValue3 = setValue;
                tri3.setViewAdapter(tri3Adapter);
                tri3.n = 3;
                tri3.addChangingListener(wheelChangeListener);
                tri3.setCurrentItem(setValue);

                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                cancel.setPadding(padding, padding, padding, padding);
                cancel.setLayoutParams(layoutParams);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                ok.setText(R.string.ls_ok);
                ok.setOnClickListener(popupOKWheelListener);
                newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                ok.setPadding(padding, padding, padding, padding);
                ok.setLayoutParams(layoutParams);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            if( v == days_row || v == days_row_name )
            {
                wheelRow = 7;
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_seven, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.se1);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(1, 2);
                wheelValues[1] = "-";
                int setValue = 1;
                curWheelValue1 = setValue;
                // wday is a bit mask with bit 0 for weekday 1 up to bit 6 (value 64) for weekday
                // 7. Item 0 (the day name) means the bit is set and item 1 ("-") means it is
                // clear. For example wday 5 sets bits 1 and 4, so wheels 1 and 3 start on the day
                // name and the other five start on "-".
                if( (scheduleRow.wday & 1) == 1 )
                    curWheelValue1 = 0;
                AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 1;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue1);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.se2);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(2, 2);
                wheelValues[1] = "-";
                setValue = 1;
                curWheelValue2 = setValue;
                if( (scheduleRow.wday & 2) == 2 )
                    curWheelValue2 = 0;
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 2;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue2);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.se3);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(3, 2);
                wheelValues[1] = "-";
                setValue = 1;
                curWheelValue3 = setValue;
                if( (scheduleRow.wday & 4) == 4 )
                    curWheelValue3 = 0;
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 3;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue3);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.se4);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(4, 2);
                wheelValues[1] = "-";
                setValue = 1;
                curWheelValue4 = setValue;
                if( (scheduleRow.wday & 8) == 8 )
                    curWheelValue4 = 0;
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 4;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue4);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.se5);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(5, 2);
                wheelValues[1] = "-";
                setValue = 1;
                curWheelValue5 = setValue;
                if( (scheduleRow.wday & 16) == 16 )
                    curWheelValue5 = 0;
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 5;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue5);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.se6);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(6, 2);
                wheelValues[1] = "-";
                setValue = 1;
                curWheelValue6 = setValue;
                if( (scheduleRow.wday & 32) == 32 )
                    curWheelValue6 = 0;
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 6;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue6);
                wheel = (WheelView) popup.getContentView().findViewById(R.id.se7);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(7, 2);
                wheelValues[1] = "-";
                setValue = 1;
                curWheelValue7 = setValue;
                if( (scheduleRow.wday & 64) == 64 )
                    curWheelValue7 = 0;
                wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 7;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(curWheelValue7);

                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                cancel.setPadding(padding, padding, padding, padding);
                cancel.setLayoutParams(layoutParams);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                ok.setText(R.string.ls_ok);
                ok.setOnClickListener(popupOKWheelListener);
                newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                ok.setPadding(padding, padding, padding, padding);
                ok.setLayoutParams(layoutParams);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            if( v == ontime_row || v == ontime_row_name )
            {
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                wheelValues = new String[3];
                wheelValues[0] = context.getResources().getString(R.string.ls_on_time);
                wheelValues[1] = context.getResources().getString(R.string.ls_on_sunrise);
                wheelValues[2] = context.getResources().getString(R.string.ls_on_sunset);
                AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                wheelAdapter.setItemResource(R.layout.wheel_text_item);
                wheelAdapter.setItemTextResource(R.id.text);
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                wheelRow = 8;
                // hour 253 stands for sunrise, 254 for sunset
                int setValue = 0;
                // Sunrise and sunset are only recognised while sunenabled is set. Otherwise hours
                // 253 and 254 fall back to the "on time" entry.
                if( parentSC.sunenabled && scheduleRow.hour == 253 )
                    setValue = 1;
                else if( parentSC.sunenabled && scheduleRow.hour == 254 )
                    setValue = 2;
                curWheelValue = setValue;
                wheel.setViewAdapter(wheelAdapter);
                wheel.addChangingListener(wheelChangeListener);
                wheel.n = 0;
                wheel.setCurrentItem(setValue);

                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                cancel.setPadding(padding, padding, padding, padding);
                cancel.setLayoutParams(layoutParams);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                ok.setText(R.string.ls_ok);
                ok.setOnClickListener(popupOKWheelListener);
                newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                ok.setPadding(padding, padding, padding, padding);
                ok.setLayoutParams(layoutParams);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            if( v == time_row || v == time_row_name )
            {
                wheelRow = 9;
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // sun based times pick an offset code stored in minute instead of hour and minute
                if( parentSC.sunenabled && (scheduleRow.hour == 253 || scheduleRow.hour == 254) )
                {
                    // The nine offset codes are shown in a single wheel. The current selection is
                    // found from minute, not from hour.
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                    wheelValues = new String[9];
                    wheelValues[0] = parentSC.getLocalOffset(8);
                    wheelValues[1] = parentSC.getLocalOffset(68);
                    wheelValues[2] = parentSC.getLocalOffset(98);
                    wheelValues[3] = parentSC.getLocalOffset(113);
                    wheelValues[4] = parentSC.getLocalOffset(128);
                    wheelValues[5] = parentSC.getLocalOffset(143);
                    wheelValues[6] = parentSC.getLocalOffset(158);
                    wheelValues[7] = parentSC.getLocalOffset(188);
                    wheelValues[8] = parentSC.getLocalOffset(248);
                    AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                    wheelAdapter.setItemResource(R.layout.wheel_text_item);
                    wheelAdapter.setItemTextResource(R.id.text);
                    wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                            r.getDisplayMetrics()) + 0.5));
                    int realSetValue = 0;
                    // Index 4 is the code 128 entry, so 128 has no test of its own below. Any
                    // minute code not in the list also falls back to index 4.
                    int setValue = 4;
                    // These codes must stay in the same order as the getLocalOffset calls that
                    // fill wheelValues above. A code moved in one list and not the other shows the
                    // wrong offset.
                    if( scheduleRow.minute == 8 )
                        setValue = 0;
                    if( scheduleRow.minute == 68 )
                        setValue = 1;
                    if( scheduleRow.minute == 98 )
                        setValue = 2;
                    if( scheduleRow.minute == 113 )
                        setValue = 3;
                    if( scheduleRow.minute == 143 )
                        setValue = 5;
                    if( scheduleRow.minute == 158 )
                        setValue = 6;
                    if( scheduleRow.minute == 188 )
                        setValue = 7;
                    if( scheduleRow.minute == 248 )
                        setValue = 8;
                    realSetValue = setValue;
                    curWheelValue = realSetValue;
                    wheel.setViewAdapter(wheelAdapter);
                    wheel.n = 0;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(setValue);
                }else
                {
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_double, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.tri1);
                    wheelValues1 = new String[25];
                    wheelValues1[0] = "**";
                    int setValue = 0;
                    // Index 0 is "**" and index i is hour i - 1, zero-padded below 10. For example
                    // hour 7 sits at index 8 as "07". An hour outside 0 to 23 leaves the selection
                    // on "**".
                    for( int i = 1; i < 25; i++ )
                    {
                        if( i < 11 )
                            wheelValues1[i] = String.format(Locale.ENGLISH, "0%d", i - 1);
                        else
                            wheelValues1[i] = String.format(Locale.ENGLISH, "%d", i - 1);
                        if( scheduleRow.hour == i - 1 )
                            setValue = i;
                    }
                    AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues1);
                    wheelAdapter.setItemResource(R.layout.wheel_text_item);
                    wheelAdapter.setItemTextResource(R.id.text);
                    wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                            r.getDisplayMetrics()) + 0.5));
                    curWheelValue1 = setValue;
                    wheel.setViewAdapter(wheelAdapter);
                    wheel.n = 1;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(setValue);
                    wheel = (WheelView) popup.getContentView().findViewById(R.id.tri2);
                    wheelValues2 = new String[61];
                    wheelValues2[0] = "**";
                    setValue = 0;
                    // Same layout as the hour wheel: index i is minute i - 1, so minute 45 sits at
                    // index 46. A minute outside 0 to 59 leaves "**" selected.
                    for( int i = 1; i < 61; i++ )
                    {
                        if( i < 11 )
                            wheelValues2[i] = String.format(Locale.ENGLISH, "0%d", i - 1);
                        else
                            wheelValues2[i] = String.format(Locale.ENGLISH, "%d", i - 1);
                        if( scheduleRow.minute == i - 1 )
                            setValue = i;
                    }
                    wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues2);
                    wheelAdapter.setItemResource(R.layout.wheel_text_item);
                    wheelAdapter.setItemTextResource(R.id.text);
                    wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                            r.getDisplayMetrics()) + 0.5));
                    curWheelValue2 = setValue;
                    wheel.setViewAdapter(wheelAdapter);
                    wheel.n = 2;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(setValue);
                }
                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                cancel.setPadding(padding, padding, padding, padding);
                cancel.setLayoutParams(layoutParams);
                cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                ok.setText(R.string.ls_ok);
                ok.setOnClickListener(popupOKWheelListener);
                newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(padding, padding, padding, padding);
                ok.setPadding(padding, padding, padding, padding);
                ok.setLayoutParams(layoutParams);
                ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            if( v == action_change_row || v == action_change_row_name )
            {
                // Same push as the object-dependent list but using listItems2, and without setting
                // objDep.
                SetupController newSC = new SetupController(pageRef, 8, container, ((ScheduleController) self).parentSC.listItems2);
                newSC.parentScC = (ScheduleController) self;
                pageRef.layoutController.pushCTViewController(newSC, (ScheduleController) self, true);
            }

            // Find the action row; a command row takes precedence over the action row
            SetupRow row_action = scheduleRow.actionSR;
            // rowType stays 0 when the row has neither an action nor a command.
            int rowType = 0;
            if( row_action != null )
                rowType = row_action.type;
            if( scheduleRow.commandSR != null )
            {
                rowType = scheduleRow.commandSR.type;
                row_action = scheduleRow.commandSR;
            }

            if( v == action_text_row || v == action_text_row_name )
            {
                if( rowType == 31 )
                {
                    LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                    // The three mode names are joined with commas and split again. A localized
                    // name that itself contains a comma would split into extra wheel entries.
                    String valStr = context.getResources().getString(R.string.ls_hvac_mode_1);
                    valStr += "," + context.getResources().getString(R.string.ls_hvac_mode_2);
                    valStr += "," + context.getResources().getString(R.string.ls_hvac_mode_3);
                    wheelValues = valStr.split(",");
                    if( wheelValues.length > 0 )
                    {
                        AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                        wheelAdapter.setItemResource(R.layout.wheel_text_item);
                        wheelAdapter.setItemTextResource(R.id.text);
                        wheelRow = 1131;
                        // The HVAC value is stored as 1 to 3 and the wheel is 0 to 2, so ival 1
                        // selects item 0 and ival 3 selects item 2. Anything outside that range is
                        // clamped: 0 or less picks the first item, 4 or more picks the last.
                        curWheelValue = scheduleRow.ival - 1;
                        if( curWheelValue < 0 )
                            curWheelValue = 0;
                        if( curWheelValue > 2 )
                            curWheelValue = 2;
                        wheel.n = 0;
                        wheel.setViewAdapter(wheelAdapter);
                        wheel.addChangingListener(wheelChangeListener);
                        wheel.setCurrentItem(curWheelValue);

                        Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                        cancel.setText(R.string.ls_cancel);
                        cancel.setOnClickListener(popupCancelWheelListener);
                        float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding, padding, padding, padding);
                        cancel.setPadding(padding, padding, padding, padding);
                        cancel.setLayoutParams(layoutParams);
                        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                        Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                        ok.setText(R.string.ls_ok);
                        ok.setOnClickListener(popupOKWheelListener);
                        newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                        layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding, padding, padding, padding);
                        ok.setPadding(padding, padding, padding, padding);
                        ok.setLayoutParams(layoutParams);
                        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                        popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                    }
                }
                if( rowType == 1005 )
                {
                    LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                    wheelValues = row_action.svalcsv.split(",");
                    if( wheelValues.length > 0 )
                    {
                        AbstractWheelTextAdapter wheelAdapter = new ArrayWheelAdapter<>(context, wheelValues);
                        wheelAdapter.setItemResource(R.layout.wheel_text_item);
                        wheelAdapter.setItemTextResource(R.id.text);
                        wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                                r.getDisplayMetrics()) + 0.5));
                        wheelRow = 11;
                        int setValue = 0;
                        // The entry is chosen by exact text match against sval. With no match, or
                        // with several matches, the selection ends on index 0 or on the last
                        // match.
                        for( int i = 0; i < wheelValues.length; i++ )
                        {
                            if( wheelValues[i].compareTo(scheduleRow.sval) == 0 )
                                setValue = i;
                        }
                        curWheelValue = setValue;
                        wheel.setViewAdapter(wheelAdapter);
                        wheel.n = 0;
                        wheel.addChangingListener(wheelChangeListener);
                        wheel.setCurrentItem(setValue);

                        Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                        cancel.setText(R.string.ls_cancel);
                        cancel.setOnClickListener(popupCancelWheelListener);
                        float newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding, padding, padding, padding);
                        cancel.setPadding(padding, padding, padding, padding);
                        cancel.setLayoutParams(layoutParams);
                        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                        Button ok = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                        ok.setText(R.string.ls_ok);
                        ok.setOnClickListener(popupOKWheelListener);
                        newWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130.0f * pageRef.iKNX.appSettings.GSF, r.getDisplayMetrics());
                        layoutParams = new LinearLayout.LayoutParams((int) (newWidth + 0.5), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(padding, padding, padding, padding);
                        ok.setPadding(padding, padding, padding, padding);
                        ok.setLayoutParams(layoutParams);
                        ok.setTextSize(TypedValue.COMPLEX_UNIT_SP, ((int) (1 * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM + 0.5)));
                        popup.showAtLocation(pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                    }
                }
            }
            // The switch row only reacts when there is neither an action row nor a command row.
            if( (v == action_switch_row || v == action_switch_row_name) && rowType == 0 )
            {
                // ival mirrors the switch state as 1 for on and 0 for off.
                scheduleRow.onoff = !scheduleRow.onoff;
                action_switch_row_switch.setChecked(scheduleRow.onoff);
                if( !scheduleRow.onoff )
                    scheduleRow.ival = 0;
                if( scheduleRow.onoff )
                    scheduleRow.ival = 1;
            }
            if( v == action_dimmer_row )
            {
            }
            if( v == action_dimmer_row_name )
            {
            }
            if( v == action1_row || v == action2_row || v == action3_row || v == action4_row || v == action5_row )
            {
                // action_nr ends as 1 to 5 for the five action rows. It indexes actions as
                // action_nr - 1.
                int action_nr = (v == action1_row) ? 1 : 0;
                action_nr = (v == action2_row) ? 2 : action_nr;
                action_nr = (v == action3_row) ? 3 : action_nr;
                action_nr = (v == action4_row) ? 4 : action_nr;
                action_nr = (v == action5_row) ? 5 : action_nr;
                SetupRow editAction = new SetupRow();
                // Clicking an action number beyond the current list size starts a new blank action
                // with id -1 and that number. For example, clicking action 3 when only one action
                // exists creates number 3, not 2.
                if( scheduleRow.actions.size() < action_nr )
                {
                    editAction.nr = action_nr;
                    editAction.id = -1;
                    editAction.color = action_nr;
                    editAction.name = "";
                    editAction.sceneID = 0;
                    editAction.componentID = 0;
                    editAction.ival = 0;
                    editAction.rvalue = 0;
                    editAction.gvalue = 0;
                    editAction.bvalue = 0;
                    editAction.fval = 0;
                    editAction.command = "";

                }else
                {
                    // The existing action is copied into a separate SetupRow, so the pushed
                    // controller does not edit the list entry directly.
                    editAction.copy(scheduleRow.actions.get(action_nr - 1));
                }
                ScheduleActionController newSC = new ScheduleActionController(pageRef, container, editAction, parentSC);
                newSC.parentScC = (ScheduleController) self;
                pageRef.layoutController.pushCTViewController(newSC, (ScheduleController) self, true);
            }
            if( v == action_value_row || v == action_value_row_name )
            {
                // Only the first click moves focus into the field. setFocus is then cleared so the
                // focus handling at the end does not take that focus away again.
                if( focusET == null )
                {
                    action_value_row_value.requestFocus();
                    setFocus = false;
                }
            }
            if( v == name_row || v == name_row_name )
            {
                if( focusET == null )
                {
                    name_row_value.requestFocus();
                    setFocus = false;
                }
            }
            // A click on any other row drops the current text focus and hides the soft keyboard.
            // The name and value rows skip this only on the click that gave them focus.
            if( setFocus )
            {
                if( focusET != null )
                {
                    focusET.clearFocus();
                    InputMethodManager imm = (InputMethodManager) pageRef.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    focusET = null;
                }
            }
        }
    };

    private View.OnClickListener popupCancelWheelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Cancel closes the popup without writing anything back to scheduleRow.
            popup.dismiss();
            focET = null;
        }
    };
}
