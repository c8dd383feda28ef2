/*
 * Lets the user edit one schedule entry, held in scheduleRow, through rows that open wheel
 * pickers, flip switches, take typed text or push sub-screens. Taps on the main rows reach
 * CellListener. It builds a picker popup and records which one is open in wheelRow.
 * wheelChangeListener writes every wheel move straight into scheduleRow, and popupOKWheelListener
 * applies the final positions; both then redraw through updateCells. Time entries of day and week
 * schedules are edited in currentEditTime inside a second popup (editTime, PopupCellListener) and
 * merged into scheduleRow.times by that popup's done button. The bar's done button commits any
 * text being typed, saves through parentSC and pops the screen.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.helperclasses.RightBarButton;
import de.evmevan.controltouch.helperclasses.ScheduleCalendar;
import de.evmevan.controltouch.helperclasses.wheel.OnWheelChangedListener;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.AbstractWheelTextAdapter;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Screen controller for editing one schedule entry. updateCells pushes every field of scheduleRow
 * into the row views, and updateTimePopup fills the popup for one time entry. Each divider view
 * (splitNN) is shown or hidden together with the rows it separates, so a change to a row's
 * visibility needs the matching divider change.
 *
 * Class-level suppression silences the lint checks for locale-less string formatting and for
 * inflating layouts with a null parent, in every method of this controller.
 *
 * The popups inflate their layouts with no parent, which is the case the InflateParams suppression
 * covers.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ScheduleController extends CTViewController
{
    // Holds this controller as an Object so the anonymous listeners can cast it back to
    // ScheduleController. They need it when they hand this screen to a pushed sub-controller as
    // its parentScC and as the controller to return to.
    public Object self = this;
    public pageActivity pa;
    public FrameLayout mview;
    public ScrollView sview;
    public LinearLayout linlay;

    // Four-digit current year, read once in the constructor. Year wheels list it at index 1, with
    // the eight following years after it. The OK and change handlers turn index i back into
    // curyear + i - 1, and index 0 into 0.
    public int curyear;

    // The schedule entry being edited. Wheel handlers, switches and text fields write into it
    // directly as the user works. The done button hands it to parentSC.saveScheduler.
    public SetupRow scheduleRow;

    // Variables for menu Elements
    public LinearLayout active_row;
    public TextView active_row_name;
    public LinearLayout active_comp_row;
    public TextView active_comp_row_name;
    public LinearLayout active_inv_row;
    public TextView active_inv_row_name;
    public ToggleButton active_inv_row_switch;
    public LinearLayout active_from_row;
    public TextView active_from_name;
    public LinearLayout active_to_row;
    public TextView active_to_name;
    public LinearLayout type_row;
    public TextView type_name;

    // Menu dividers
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

    // Variables for Aktionsmenu if elements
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
    public Button action1_delete;
    public Button action2_delete;
    public Button action3_delete;
    public Button action4_delete;
    public Button action5_delete;
    // Checked and unchecked images for the action on/off switch. updateCells puts shutterStates on
    // the switch instead when the action row's options value is 2.
    public StateListDrawable switchStates;
    public StateListDrawable shutterStates;
    
    // Variables for name menu if elements
    public LinearLayout name_row;
    public TextView name_row_name;
    public EditText name_row_value;

    // Variables for date menu if elements
    public LinearLayout date_row;
    public TextView date_row_name;

    // Variables for days menu if elements
    public LinearLayout days_row;
    public TextView days_row_name;

    // Variables for time menu if elements
    public LinearLayout ontime_row;
    public TextView ontime_row_name;
    public LinearLayout time_row;
    public TextView time_row_name;

    // Variables for action menu if elements
    public LinearLayout action_text_row;
    public TextView action_text_row_name;
    public LinearLayout action_switch_row;
    public TextView action_switch_row_name;
    public ToggleButton action_switch_row_switch;
    public LinearLayout action_dimmer_row;
    public LinearLayout sliderframe;
    public TextView action_dimmer_row_name;
    public SeekBar action_dimmer_row_slider;
    public Button action_dimmer_row_minbutton;
    public EditText action_dimmer_row_valueinput;
    public Button action_dimmer_row_plusbutton;
    public LinearLayout action_rgb_row;
    // Variables for value menu if elements
    public LinearLayout action_value_row;
    public TextView action_value_row_name;
    public EditText action_value_row_value;
    // Variables for change menu if elements
    public LinearLayout action_change_row;
    public TextView action_change_row_name;
    public RelativeLayout container;
    // Colour picker cell created in the constructor with scheduleRow as its row and placed in
    // action_rgb_row. updateCells reattaches scheduleRow to it and sets its label when the action
    // is of type 5.
    public RGBCell rgbcell;
    public LinearLayout calendar_container;
    // Calendar view shown only for day and week schedules (type 1 and 2). It gets this controller
    // through its parent field. It is rebuilt on every updateCells for those types and also when
    // the type picker changes the type.
    public ScheduleCalendar calendar;

    // Label text colour. The constructor replaces this default with a fixed dark colour before any
    // row is styled, so the rows and rgbcell get the constructor's value.
    public int fgColor = Color.argb(255, 0, 0, 0);

    public int currentedit;

    // Button that hideDelete hides and forgets. Because updateCells always calls hideDelete, any
    // redraw hides a delete button that was shown.
    public Button delButton = null;
    public EditText focusET = null;

    // The wheel picker now on screen. Each picker-opening branch replaces it. The cancel and OK
    // listeners dismiss whatever it holds, so only the most recently opened picker is closed by
    // them.
    private PopupWindow popup = null;
    // Source of localized labels (months, weekdays, sun offsets, on/off text), of the feature
    // flags newweeknday and sunenabled, of the object lists for the pushed pickers, and of
    // saveScheduler.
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

    // Labels of the single-wheel picker now shown. For wheelRow 11, the handlers read the chosen
    // string back out of this array by index. It must therefore still be the array given to that
    // wheel's adapter when the wheel moves or OK is pressed.
    private String[] wheelValues;
    // Code of the open picker, telling the shared wheel handlers where a selection goes: 0 active
    // state, 4 schedule type, 6 date, 61 and 62 period start and end, 7 weekdays, 8 time source, 9
    // time or sun offset, 11 text choice, 1131 HVAC mode, and 51 to 55 the action, sun source,
    // offset, clock time and weekday of the time entry.
    private int wheelRow;
    // Position of the wheel whose n is 0. curWheelValue1 to curWheelValue7 hold the positions of
    // wheels numbered 1 to 7 in multi-wheel pickers. Each picker seeds them before showing, so OK
    // works even when no wheel was moved.
    private int curWheelValue;
    // Modal popup for one time entry, opened by editTime. Wheel pickers opened from its rows
    // appear above it in popup. It closes only through its done button, which also closes such a
    // picker.
    private PopupWindow popuptime = null;
    // The text field being edited, or null. changingFocus copies the text of this field into
    // scheduleRow. Editor handlers therefore set it just before calling changingFocus and clear it
    // after. The wheel handlers clear it before they redraw.
    public View focET = null;
    // The time entry shown in the popup. It must be non-null before updateTimePopup runs.
    // An id below 0 marks a time not yet in scheduleRow.times; an actionnr below 1 means no
    // action.
    public SetupRow currentEditTime = null; // currently edited time
    // Labels for the first and second wheels of multi-wheel pickers: year and month in the date
    // picker, hour and minute in the time pickers.
    private String[] wheelValues1;
    private String[] wheelValues2;
    private String[] wheelValues3;
    // Day wheel of the date picker, kept with its adapter so that a change on the month wheel can
    // shrink the day list and pull a now-invalid day back into range.
    WheelView tri3;
    ArrayWheelAdapter<String> tri3Adapter;
    private int curWheelValue1;
    private int curWheelValue2;
    private int curWheelValue3;
    private int curWheelValue4;
    private int curWheelValue5;
    private int curWheelValue6;
    private int curWheelValue7;
    // Writes the slider into scheduleRow only when the user lets go. The two empty callbacks mean
    // that moving the thumb changes nothing stored until then. Example: releasing at progress 40
    // stores ival 40 and fval 0.4.
    private SeekBar.OnSeekBarChangeListener DimmerChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
        {
        }

        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        public void onStopTrackingTouch(SeekBar seekBar)
        {
            scheduleRow.ival = seekBar.getProgress();
            // ival keeps the raw progress value. fval is that value divided by 100.
            scheduleRow.fval = seekBar.getProgress() / 100.0f;
            // Mirrors the stored number into the text field, so that the slider and the field show
            // the same value after a drag.
            action_dimmer_row_valueinput.setText(scheduleRow.ival + "");
        }
    };

    // One click handler for all rows of the main screen. It compares v with each row field in turn
    // and runs every block that matches. Afterwards, unless a text field was just given focus, it
    // drops focus and hides the keyboard. Picker blocks build a wheel popup, set wheelRow and seed
    // the curWheelValue fields with the current values, and leave the writing to
    // wheelChangeListener and popupOKWheelListener.
    private View.OnClickListener CellListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            pageActivity pageRef = ((pageActivity) context);
            Resources r = pageRef.getResources();
            // cleared when a text field was just given focus, so that it keeps it
            boolean setFocus = true;
            // Button margin and padding: 0.5 dp scaled by GSF and BJEREM, converted to pixels and
            // rounded by adding 0.5 before truncating.
            int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f
                    * pageRef.iKNX.appSettings.GSF * pageRef.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);

            // changingFocus always returns false, so this branch never returns early. Its effect
            // is to commit any text field being edited into scheduleRow and redraw the cells
            // before the tap is handled. A tap on the field itself skips that.
            if( focET != v && changingFocus() )
            {
                focET = null;
                return;
            }

            // Active-state picker: yes, no, and dependent on an object. When newweeknday is set, a
            // fourth entry makes it dependent on a date period.
            if( v == active_row || v == active_row_name )
            {
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
                wheelAdapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                // Code 0 means the OK and change handlers translate the position into enabled and
                // enabledComponent.
                wheelRow = 0;
                int setValue = 0;
                // The starting position comes from enabledComponent: -1 means plain on or off,
                // taken from enabled; -2 means the date period; any other value (0 or an object
                // id) means object dependence, position 2.
                if( scheduleRow.enabledComponent == -1 )
                    setValue = (scheduleRow.enabled) ? 0 : 1;
                else if( scheduleRow.enabledComponent == -2 )
                    setValue = 3;
                else
                    setValue = 2;
                // Seeded here, so pressing OK without turning the wheel keeps the current state.
                curWheelValue = setValue;
                wheel.setViewAdapter(wheelAdapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(setValue);

                Button cancel = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                cancel.setText(R.string.ls_cancel);
                cancel.setOnClickListener(popupCancelWheelListener);
                // Both popup buttons are 130 dp wide scaled by GSF. Their text size is 1 sp times
                // GSF times BJEREM, rounded to a whole number.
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
                // Shown at the bottom of the panels layout. The popup was created focusable, so it
                // takes touches and keys while open.
                popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            // Object-dependence row: pushes a SetupController in mode 8 over listItems3 with
            // objDep set, giving it this controller as parentScC. In this class, addAction with
            // mTime true is what stores an object into enabledSR and enabledComponent.
            if( v == active_comp_row || v == active_comp_row_name )
            {
                SetupController newSC = new SetupController(pageRef, 8, container, ((ScheduleController) self).parentSC.listItems3);
                newSC.objDep = true;
                newSC.parentScC = (ScheduleController) self;
                pageRef.layoutController.pushCTViewController(newSC, (ScheduleController) self, true);
            }
            // Tapping the row or its label flips enabledComponentOptions between 0 and 1; any
            // value other than 0 becomes 0. setChecked below also fires the switch's own change
            // listener, which writes the same field from the new state.
            if( v == active_inv_row || v == active_inv_row_name )
            {
                if( scheduleRow.enabledComponentOptions == 0 )
                    scheduleRow.enabledComponentOptions = 1;
                else
                    scheduleRow.enabledComponentOptions = 0;
                if( active_inv_row_switch != null )
                    active_inv_row_switch.setChecked((scheduleRow.enabledComponentOptions > 0));
            }
            // Type picker, offered only when newweeknday is set. Positions 0, 1 and 2 equal the
            // type values standard, day and week, so the position is stored unchanged.
            if( v == type_row && parentSC.newweeknday )
            {
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                // With a background drawable and outside touches enabled, a touch outside this
                // picker closes it.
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
                // Code 4 has no branch in the OK handler. The type and its effect on the time list
                // are applied only by wheelChangeListener as the wheel turns.
                wheelRow = 4;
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
                popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            // One three-wheel picker serves the single date (code 6) and the start or end of the
            // active period (61, 62). Only the source of year, month and day and the code differ.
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
                    // Example: 704 unpacks to year 0, month 7, day 4. The wheels then show every
                    // year, the seventh month and day 4.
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
                // Year wheel: index 0 is every year (stored as 0), and index i is curyear + i - 1
                // for i from 1 to 9. A stored year outside that range starts the wheel at index 0.
                wheelValues1 = new String[10];
                wheelValues1[0] = context.getResources().getString(R.string.ls_every_year);
                int setValue = 0;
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
                // Month wheel: index 0 is every month, and indexes 1 to 12 equal the month number,
                // so the index is stored unchanged.
                wheelValues2 = new String[13];
                wheelValues2[0] = context.getResources().getString(R.string.ls_every_month);
                for( int i = 1; i < 13; i++ )
                {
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

                tri3 = (WheelView) popup.getContentView().findViewById(R.id.tri3);
                setValue = 0;
                // Day wheel: index 0, shown as two asterisks, is any day, and indexes 1 to 31
                // equal the day.
                wheelValues3 = new String[32];
                wheelValues3[0] = "**";
                for( int i = 1; i < 32; i++ )
                {
                    wheelValues3[i] = String.format(Locale.ENGLISH, "%d", i);
                    if( day == i )
                        setValue = i;
                }
                tri3Adapter = new ArrayWheelAdapter<>(context, wheelValues3);
                tri3Adapter.setItemResource(R.layout.wheel_text_item);
                tri3Adapter.setItemTextResource(R.id.text);
                tri3Adapter.setTextSize((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * pageRef.iKNX.appSettings.GSF,
                        r.getDisplayMetrics()) + 0.5));
                // Limits the day list to the month already on the month wheel before the wheel is
                // shown. wheelChangeListener calls it again whenever the month or year wheel
                // moves.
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
                popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            // Seven two-item wheels, one per weekday. Position 0 shows the day's short name and
            // means selected; position 1 shows a dash. Bit k-1 of wday (values 1, 2, 4 up to 64)
            // starts wheel k at position 0.
            if( v == days_row || v == days_row_name )
            {
                wheelRow = 7;
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(inflater.inflate(R.layout.wheel_seven, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.se1);
                wheelValues = new String[2];
                wheelValues[0] = parentSC.getLocalWDay(1, 2);
                wheelValues[1] = "-";
                // setValue only gives the default of 1, not selected. Each curWheelValueN switches
                // to 0 when its bit is set, and that field, not setValue, positions the wheel.
                int setValue = 1;
                curWheelValue1 = setValue;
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
                popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            // Time-source picker: fixed time, sunrise or sunset. Without sunenabled the wheel
            // always starts on the fixed time, whatever hour holds.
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
                // Code 8 changes hour only when the source really changes. Picking the current
                // source again leaves hour and minute as they were.
                wheelRow = 8;
                // hour 253 stands for sunrise, 254 for sunset
                int setValue = 0;
                // Example: hour 254 with sun support starts the wheel on sunset, position 2.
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
                popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            // Time picker. It shows a single offset wheel when a sun source is active and hour and
            // minute wheels otherwise. Code 9 is used for both, and the handlers pick the same
            // case again from hour.
            if( v == time_row || v == time_row_name )
            {
                wheelRow = 9;
                LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // sun based times pick an offset code stored in minute instead of hour and minute
                if( parentSC.sunenabled && (scheduleRow.hour == 253 || scheduleRow.hour == 254) )
                {
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                    // The nine offsets are stored in minute as codes centred on 128: code = 128 +
                    // offset in minutes. So 8 is -120, 68 is -60, 98 is -30, 113 is -15, 128 is
                    // none, 143 is +15, 158 is +30, 188 is +60 and 248 is +120.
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
                    // Any code not in the list, including 128 itself, starts on index 4, the zero
                    // offset.
                    int setValue = 4;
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
                    // Hour wheel: index 0, two asterisks, is any hour, and index i is hour i - 1
                    // shown with two digits. Hour 7 starts at index 8. A stored 255 matches
                    // nothing and starts at index 0.
                    wheelValues1 = new String[25];
                    wheelValues1[0] = "**";
                    int setValue = 0;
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
                    // Minute wheel on the same pattern over 60 minutes: index 0 is any minute, and
                    // index i is minute i - 1.
                    wheelValues2 = new String[61];
                    wheelValues2[0] = "**";
                    setValue = 0;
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
                popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }
            // Action row of a standard schedule: pushes a SetupController in mode 8 over
            // listItems2, with this controller as its parentScC. In this class, addAction with
            // mTime false is what turns a chosen object into the schedule's action.
            if( v == action_change_row || v == action_change_row_name )
            {
                SetupController newSC = new SetupController(pageRef, 8, container, ((ScheduleController) self).parentSC.listItems2);
                newSC.parentScC = (ScheduleController) self;
                pageRef.layoutController.pushCTViewController(newSC, (ScheduleController) self, true);
            }

            // Find the action row; a command row takes precedence over the action row
            SetupRow row_action = scheduleRow.actionSR;
            // rowType stays 0 when no action row is set, and 0 is also the type of a switch
            // action. The action blocks below test rowType and assume row_action is set where they
            // read from it.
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
                // rowType 31 offers three HVAC modes. Wheel index i stands for ival i + 1. A
                // stored ival outside 1 to 3 is clamped to the nearest end before the wheel
                // starts.
                if( rowType == 31 )
                {
                    LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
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
                        // Example: ival 3 gives index 2, ival 0 gives -1 and is raised to 0.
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
                        popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                    }
                }
                // rowType 1005 offers the comma-separated choices in svalcsv. The entry equal to
                // sval is preselected, and the first one when none matches; if a choice repeats,
                // its last copy wins.
                if( rowType == 1005 )
                {
                    LayoutInflater inflater = (LayoutInflater) pageRef.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(inflater.inflate(R.layout.wheel_single, null, false), WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                    // Split on every comma; the OK and change handlers store the chosen string
                    // itself in sval.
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
                        popup.showAtLocation((View) pageRef.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                    }
                }
            }
            // Only a switch action (rowType 0) toggles on tap. ival follows as 1 for on and 0 for
            // off. setChecked also fires the switch's change listener, which writes the same state
            // into actionSR.
            if( (v == action_switch_row || v == action_switch_row_name) && rowType == 0 )
            {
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
            // Rows 1 to 5 open the editor for action numbers 1 to 5. A number beyond the list gets
            // a blank row with id -1 and the colour number equal to its position. An existing
            // action is copied, so the list entry changes only when a result is written back by
            // id, as changeAction does.
            if( v == action1_row || v == action2_row || v == action3_row || v == action4_row || v == action5_row )
            {
                int action_nr = (v == action1_row) ? 1 : 0;
                action_nr = (v == action2_row) ? 2 : action_nr;
                action_nr = (v == action3_row) ? 3 : action_nr;
                action_nr = (v == action4_row) ? 4 : action_nr;
                action_nr = (v == action5_row) ? 5 : action_nr;
                SetupRow editAction = new SetupRow();
                // Example: with two actions, tapping row 3 gives 2 < 3, so a new action 3 is
                // prepared; tapping row 2 copies actions.get(1).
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
                    editAction.copy(scheduleRow.actions.get(action_nr - 1));
                }
                ScheduleActionController newSC = new ScheduleActionController(pageRef, container, editAction, parentSC);
                newSC.parentScC = (ScheduleController) self;
                pageRef.layoutController.pushCTViewController(newSC, (ScheduleController) self, true);
            }
            // Tapping the value row or its label moves focus into its text field. Clearing
            // setFocus stops the block at the end from taking that focus away again in the same
            // tap.
            if( v == action_value_row || v == action_value_row_name )
            {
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
            // Any other tap ends text editing: focus is cleared, the keyboard is hidden, and
            // focusET is reset.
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

    // Closes the picker without reading the wheels. Values written by wheelChangeListener while
    // the wheels turned are already in scheduleRow or currentEditTime and stay there. Nothing is
    // redrawn here.
    private View.OnClickListener popupCancelWheelListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            popup.dismiss();
            focET = null;
        }
    };

	// Applies the final wheel positions for the open picker by wheelRow, clears focET, closes the
	// picker and redraws the main screen. Most branches repeat what wheelChangeListener already
	// wrote. Codes 4, 61, 62 and 51 to 55 have no branch here and rely on that listener alone.
	private View.OnClickListener popupOKWheelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (wheelRow == 0) {
				if (curWheelValue == 0) {
					scheduleRow.enabled = true;
					scheduleRow.enabledComponent = -1;
				} else if (curWheelValue == 1) {
					scheduleRow.enabled = false;
					scheduleRow.enabledComponent = -1;
				} else if (curWheelValue == 3) {
					scheduleRow.enabledComponent = -2;
				} else {
					scheduleRow.enabled = false;
					if (scheduleRow.enabledComponent < 0)
						scheduleRow.enabledComponent = 0;
				}

			}
			if (wheelRow == 6) {
				// Example: index 3 stores curyear + 2; index 0 stores 0, meaning any year.
				if (curWheelValue1 == 0)
					scheduleRow.year = 0;
				else
					scheduleRow.year = curWheelValue1 + curyear - 1;
				// Month and day indexes equal the values, with 0 meaning any.
				scheduleRow.month = curWheelValue2;
				scheduleRow.day = curWheelValue3;
			}
			if (wheelRow == 7) {
				// one bit per weekday wheel that is at position 0
				int newVal = 0;
				// Example: wheels 1 and 3 at position 0, the rest at the dash, give 1 + 4 = 5.
				if (curWheelValue1 == 0)
					newVal += 1;
				if (curWheelValue2 == 0)
					newVal += 2;
				if (curWheelValue3 == 0)
					newVal += 4;
				if (curWheelValue4 == 0)
					newVal += 8;
				if (curWheelValue5 == 0)
					newVal += 16;
				if (curWheelValue6 == 0)
					newVal += 32;
				if (curWheelValue7 == 0)
					newVal += 64;
				{
					scheduleRow.wday = newVal;
				}
			}
			// Back to fixed time after a sun time stores 255 in hour and minute, which shows as
			// any. Choosing sunrise or sunset stores 253 or 254 with minute 128, the zero offset.
			// If that source was already set, its offset is kept.
			if (wheelRow == 8) {
				if (parentSC.sunenabled) {
					if (curWheelValue == 0) {
						if (scheduleRow.hour > 23 && scheduleRow.hour != 255) {
							scheduleRow.hour = 255;
							scheduleRow.minute = 255;
						}
					} else if (curWheelValue == 1) {
						// Example: sunset with offset code 188 switched to sunrise becomes hour
						// 253, minute 128, so the old offset is reset.
						if (scheduleRow.hour != 253) {
							scheduleRow.hour = 253;
							scheduleRow.minute = 128;
						}

					} else if (curWheelValue == 2) {
						if (scheduleRow.hour != 254) {
							scheduleRow.hour = 254;
							scheduleRow.minute = 128;
						}

					}
				} else {
					// Without sun support, a stored hour above 23 (a sun marker or 255) falls back
					// to 0 here.
					if (scheduleRow.hour > 23) {
						scheduleRow.hour = 0;
					}

				}
			}
			if (wheelRow == 9) {
				if (parentSC.sunenabled && (scheduleRow.hour == 253 || scheduleRow.hour == 254)) {
					// offset in minutes around 128
					int value = 128;
					// Index 4 and any unlisted index keep 128, no offset. Index 1, for example,
					// gives 60 + 8 = 68, an hour before.
					if (curWheelValue == 0)
						value = 8;
					if (curWheelValue == 1)
						value = 60 + 8;
					if (curWheelValue == 2)
						value = 30 + 60 + 8;
					if (curWheelValue == 3)
						value = 15 + 30 + 60 + 8;
					if (curWheelValue == 5)
						value = 128 + 15;
					if (curWheelValue == 6)
						value = 128 + 30;
					if (curWheelValue == 7)
						value = 128 + 60;
					if (curWheelValue == 8)
						value = 60 + 60 + 128;
					{

						scheduleRow.minute = value;
					}
				} else {
					// Index 0 is the any entry: index - 1 gives -1, stored as 255. Index 8 on the
					// hour wheel stores 7, and index 31 on the minute wheel stores 30.
					scheduleRow.hour = curWheelValue1 - 1;
					if (scheduleRow.hour < 0)
						scheduleRow.hour = 255;
					scheduleRow.minute = curWheelValue2 - 1;
					if (scheduleRow.minute < 0)
						scheduleRow.minute = 255;
				}
			}
			if (wheelRow == 11) {
				// Stores the chosen text itself, not its index.
				scheduleRow.sval = wheelValues[curWheelValue];
			}
			if (wheelRow == 1131) {
				// Wheel index 0 to 2 becomes HVAC mode 1 to 3.
				scheduleRow.ival = curWheelValue + 1;
			}
			// Cleared before the redraw, so updateCells runs without a pending text field.
			focET = null;
			popup.dismiss();
			updateCells();
		}
	};
	// Shortcut buttons for multi-wheel pickers, chosen by the Integer tag of the tapped view. Tag
	// 11 toggles wheels se2 to se6 together. Tag 12 toggles se1 and se7 together. Tag 13 moves the
	// three date wheels to the current year, month and day of month. A view without an Integer tag
	// would fail the cast.
	private View.OnClickListener popupTopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int wd;
			v.getTag();
			if (((Integer) v.getTag()) == 11) {
				WheelView se2 = (WheelView) popup.getContentView().findViewById(
						R.id.se2);
				WheelView se3 = (WheelView) popup.getContentView().findViewById(
						R.id.se3);
				WheelView se4 = (WheelView) popup.getContentView().findViewById(
						R.id.se4);
				WheelView se5 = (WheelView) popup.getContentView().findViewById(
						R.id.se5);
				WheelView se6 = (WheelView) popup.getContentView().findViewById(
						R.id.se6);
				// toggle wheels se2..se6 together
				wd = 0;
				// If any of these wheels shows the dash (position 1), all are set to selected.
				// Only when all are already selected does the tap clear them all.
				if (se2.getCurrentItem() == 1)
					wd = 1;
				if (se3.getCurrentItem() == 1)
					wd = 1;
				if (se4.getCurrentItem() == 1)
					wd = 1;
				if (se5.getCurrentItem() == 1)
					wd = 1;
				if (se6.getCurrentItem() == 1)
					wd = 1;
				// Example: se2 selected and se3 at the dash gives wd 1, so all five move to
				// position 0.
				if (wd != 0) {
					se2.setCurrentItem(0);
					se3.setCurrentItem(0);
					se4.setCurrentItem(0);
					se5.setCurrentItem(0);
					se6.setCurrentItem(0);
				} else {
					se2.setCurrentItem(1);
					se3.setCurrentItem(1);
					se4.setCurrentItem(1);
					se5.setCurrentItem(1);
					se6.setCurrentItem(1);
				}
			} else if (((Integer) v.getTag()) == 12) {
				WheelView se1 = (WheelView) popup.getContentView().findViewById(
						R.id.se1);
				WheelView se7 = (WheelView) popup.getContentView().findViewById(
						R.id.se7);
				// toggle wheels se1 and se7 together
				wd = 0;
				if (se1.getCurrentItem() == 1)
					wd = 1;
				if (se7.getCurrentItem() == 1)
					wd = 1;
				if (wd != 0) {
					se1.setCurrentItem(0);
					se7.setCurrentItem(0);
				} else {
					se1.setCurrentItem(1);
					se7.setCurrentItem(1);
				}
			} else if (((Integer) v.getTag()) == 13) {
				// set the date wheels to today
				GregorianCalendar now = new GregorianCalendar();
				WheelView se1 = (WheelView) popup.getContentView().findViewById(
						R.id.tri1);
				WheelView se2 = (WheelView) popup.getContentView().findViewById(
						R.id.tri2);
				WheelView se3 = (WheelView) popup.getContentView().findViewById(
						R.id.tri3);
				se1.setCurrentItem(1);
				// Calendar.MONTH counts from 0, so adding 1 gives the month wheel index. Year
				// index 1 is curyear, and the day of month equals the day wheel index.
				se2.setCurrentItem(now.get(Calendar.MONTH) + 1);
				se3.setCurrentItem(now.get(Calendar.DAY_OF_MONTH));
			}

		}
	};

	// Runs on every wheel move. It stores the new position in the curWheelValue field picked by
	// the wheel's n, then writes the effect for the open picker straight into scheduleRow. Codes
	// 51 to 55 instead write into currentEditTime, refresh the time popup and return. All other
	// codes end by clearing focET and redrawing the main screen.
	private OnWheelChangedListener wheelChangeListener =  new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

			// n values 0 to 7 are set by each picker on its wheels. A wheel with another n changes
			// no field but still triggers the code handling below.
			if(wheel.n == 0) {
				curWheelValue = newValue;
			} else if(wheel.n == 1) {
				curWheelValue1 = newValue;
			} else if(wheel.n == 2) {
				curWheelValue2 = newValue;
			} else if(wheel.n == 3) {
				curWheelValue3 = newValue;
			} else if(wheel.n == 4) {
				curWheelValue4 = newValue;
			} else if(wheel.n == 5) {
				curWheelValue5 = newValue;
			} else if(wheel.n == 6) {
				curWheelValue6 = newValue;
			} else if(wheel.n == 7) {
				curWheelValue7 = newValue;
			}

			// Same mapping as the OK handler, except that the period choice also sets enabled to
			// false.
			if (wheelRow == 0) {
				if (curWheelValue==0) {
					scheduleRow.enabled=true;
					scheduleRow.enabledComponent = -1;
				} else if (curWheelValue==1) {
					scheduleRow.enabled=false;
					scheduleRow.enabledComponent = -1;
				} else if (curWheelValue==2) {
					scheduleRow.enabled=false;
					if (scheduleRow.enabledComponent <0) scheduleRow.enabledComponent=0;
				} else if (curWheelValue==3) {
					scheduleRow.enabled=false;
					scheduleRow.enabledComponent = -2;
				}
			}

			// A type change reshapes the time list before the new type is stored, because the
			// tests compare against the old type. For example, moving from standard to week gives
			// every time weekday 1. Moving back to standard changes no times.
			if (wheelRow == 4) {
				// Empty lists are created so the loops below, and the action rows drawn later,
				// also work for a schedule that had none.
				if (scheduleRow.actions==null) scheduleRow.actions=new ArrayList<SetupRow>(0);
				if (scheduleRow.times==null) scheduleRow.times=new ArrayList<SetupRow>(0);

				if (curWheelValue == 2 && scheduleRow.type != 2) {
					// Alle Zeiten auf Wochentag 1 setzen
					for (SetupRow row : scheduleRow.times)
						row.wday=1;
				} else
				if (curWheelValue == 1 && scheduleRow.type != 1) {
					// Zeiten mit Wochentag 1 behalten (auf 0 gesetzt), alle anderen löschen
					ArrayList<SetupRow> keept = new ArrayList<SetupRow>(0);
					// Example: times on weekdays 1, 1 and 3 become two times with wday 0, and the
					// weekday-3 time is removed. Removal happens after the loop, so the list is
					// not changed while it is iterated.
					for (SetupRow row : scheduleRow.times)
						if (row.wday==1)
							row.wday=0;
						else
							keept.add(row);
					for (SetupRow row : keept) scheduleRow.times.remove(row);
					keept.clear();
				}

				// The calendar is rebuilt only when the type really changes, and while
				// scheduleRow.type still holds the old value.
				if (scheduleRow.type != curWheelValue) calendar.rebuildViews();
				scheduleRow.type = curWheelValue;
			}
			if (wheelRow == 6) {  // Datum
				if (curWheelValue1 == 0)  {
					scheduleRow.year=0;
				} else {
					scheduleRow.year= curWheelValue1+ curyear -1;
				}
				scheduleRow.month=curWheelValue2;
				
				
				if (tri3Adapter!=null)
				if (tri3Adapter.setMaxCountForMonth(curWheelValue2)) {
					if (tri3.getCurrentItem()>tri3Adapter.max-1)
						tri3.setCurrentItem(tri3Adapter.max-1);
					tri3.invalidateWheel(true);
				}

				scheduleRow.day=curWheelValue3;
			}
			if (wheelRow == 61 || wheelRow == 62) {  // Datum von/bis
				// Same year mapping as code 6: index 0 gives 0, index i gives curyear + i - 1.
				int y = curWheelValue1==0 ? 0 : curWheelValue1+ curyear -1;
				int m = curWheelValue2;
				if (tri3Adapter!=null)
				if (tri3Adapter.setMaxCountForMonth(m)) {
					if (tri3.getCurrentItem()>tri3Adapter.max-1)
						tri3.setCurrentItem(tri3Adapter.max-1);
					tri3.invalidateWheel(true);
				}
				int d = curWheelValue3;
				// Packs the picked date as yyyymmdd. Example: year index 0, month 12 and day 0
				// give 1200, any day of month 12 in any year.
				int datum = y*10000+m*100+d;
				if (wheelRow == 61)
					scheduleRow.fromdd=datum;
				if (wheelRow == 62)
					scheduleRow.todd=datum;
			}
			if (wheelRow == 7) { // Wochentage
				// Same bit building as in the OK handler, redone on every move so the label
				// updates live.
				int wday = 0;
				if (curWheelValue1 == 0) wday+=1;
				if (curWheelValue2 == 0) wday+=2;
				if (curWheelValue3 == 0) wday+=4;
				if (curWheelValue4 == 0) wday+=8;
				if (curWheelValue5 == 0) wday+=16;
				if (curWheelValue6 == 0) wday+=32;
				if (curWheelValue7 == 0) wday+=64;
				scheduleRow.wday= wday;
			}
			if (wheelRow == 8) { // Zeit: Stunden
				// Same rules as in the OK handler. Without sun support, only an out-of-range hour
				// is reset to 0.
				if (!parentSC.sunenabled) {
					if (scheduleRow.hour>23) scheduleRow.hour=0;
				} else if (curWheelValue == 0) {
					if ((scheduleRow.hour>23) && (scheduleRow.hour!=255)) {
						scheduleRow.hour=255;
						scheduleRow.minute=255;
					}
				} else if (curWheelValue == 1) {
					if (scheduleRow.hour!=253) {
						scheduleRow.hour=253;
						scheduleRow.minute=128;
					}
				} else if (curWheelValue == 2) {
					if (scheduleRow.hour!=254) {
						scheduleRow.hour=254;
						scheduleRow.minute=128;
					}
				} 
			}
			if (wheelRow == 9) {  // Zeit
				// The clock-time path also runs when sun support is off, even if hour holds a sun
				// marker, and then replaces it with the wheel's hour.
				if ((!parentSC.sunenabled) || ((scheduleRow.hour != 253) && (scheduleRow.hour != 254))) {
					scheduleRow.hour= curWheelValue1-1;
					if (scheduleRow.hour<0) scheduleRow.hour=255;
					scheduleRow.minute= curWheelValue2-1;
					if (scheduleRow.minute<0) scheduleRow.minute=255;
				} else {
					// Same index-to-code table as the picker labels: m = 128 + offset minutes.
					int m = 128;
					if (curWheelValue == 0) m=8;
					if (curWheelValue == 1) m=68;
					if (curWheelValue == 2) m=98;
					if (curWheelValue == 3) m=113;
					if (curWheelValue == 5) m=143;
					if (curWheelValue == 6) m=158;
					if (curWheelValue == 7) m=188;
					if (curWheelValue == 8) m=248;
					scheduleRow.minute = m;
				}
			}
			if (wheelRow == 11) {
				scheduleRow.sval=wheelValues[curWheelValue];
			}
			if (wheelRow == 1131) {
				scheduleRow.ival=curWheelValue+1;
			}
			// Time-popup action: the wheel index equals the action number, and 0 means no action.
			if (wheelRow == 51) {
				focET=null;
				currentEditTime.actionnr=curWheelValue;
				updateTimePopup();
				return;
			}
			if (wheelRow == 52) { // Sunrise / Sunset
				focET=null;
				// The sun source is kept as two flags: index 1 sets sunrise, 2 sets sunset, and
				// anything else clears both for a fixed time.
				if (curWheelValue == 1) {
					currentEditTime.sunrise = true;
					currentEditTime.sunset = false;
				} else if (curWheelValue == 2) {
					currentEditTime.sunrise = false;
					currentEditTime.sunset = true;
				} else {
					currentEditTime.sunrise = false;
					currentEditTime.sunset = false;
				}
		
				updateTimePopup();
		
				return;
			}
			if (wheelRow == 53) {
				focET=null;
				// Offsets here are plain minutes. updateTimePopup adds 128 to reach the code that
				// getLocalOffset expects, so index 0 (-120) shows the label for code 8.
				if (curWheelValue == 0) {
					currentEditTime.diffmin = -120;
				} else if (curWheelValue == 1) {
					currentEditTime.diffmin = -60;
				} else if (curWheelValue == 2) {
					currentEditTime.diffmin = -30;
				} else if (curWheelValue == 3) {
					currentEditTime.diffmin = -15;
				} else if (curWheelValue == 5) {
					currentEditTime.diffmin = 15;
				} else if (curWheelValue == 6) {
					currentEditTime.diffmin = 30;
				} else if (curWheelValue == 7) {
					currentEditTime.diffmin = 60;
				} else if (curWheelValue == 8) {
					currentEditTime.diffmin = 120;
				} else {
					currentEditTime.diffmin = 0;
				}
		
				updateTimePopup();
				return;
			}
			if (wheelRow == 54) {
				focET=null;
				// The time-popup wheels have no any entry, so the index is the hour or minute
				// itself.
				currentEditTime.hour = curWheelValue1;
				currentEditTime.minute = curWheelValue2;
				updateTimePopup();
				return;
			}
			if (wheelRow == 55) {
				focET=null;
				// Weekday 1 to 7 from wheel index 0 to 6.
				currentEditTime.wday = curWheelValue+1;
				updateTimePopup();
				return;
			}
			// Reached only by codes not handled above, which all refresh the main screen.
			focET=null;
			updateCells();
		}
	};
	
	// Commits a field still being edited, then hands scheduleRow to parentSC.saveScheduler, then
	// pops this screen. Committing first makes sure typed text left in the name or value field is
	// part of what is passed.
	private View.OnClickListener doneButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (focET!=null)	changingFocus();
			
			parentSC.saveScheduler(scheduleRow);
		
			pa.layoutController.popCTViewController(false);
		}
	};
	
	private View.OnClickListener DimmerMinButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Steps down by 5 when the slider max is at least 60 (max / 20 is 3 or more), else by
			// 1. With max 100 the step is 5; with max 50 it is 1.
			int step = (action_dimmer_row_slider.getMax()/20<3) ? 1 : 5;
			int value= action_dimmer_row_slider.getProgress()-step;
			action_dimmer_row_slider.setProgress(value);
		
			// SeekBar clamps the new progress to 0..max, and the stored values are read back from
			// the slider, so ival and fval stay in range.
			scheduleRow.ival=action_dimmer_row_slider.getProgress();
			scheduleRow.fval=action_dimmer_row_slider.getProgress()/100.0f;
			action_dimmer_row_valueinput.setText(""+scheduleRow.ival);

			if (action_dimmer_row_valueinput.hasFocus()) {
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);

				action_dimmer_row_valueinput.clearFocus();
			}
		}
	};

	// Plus button, with the same step rule and the same clamping through the slider as the minus
	// button.
	private View.OnClickListener DimmerPlusButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int step = (action_dimmer_row_slider.getMax()/20<3) ? 1 : 5;
			int value= action_dimmer_row_slider.getProgress()+step;
			action_dimmer_row_slider.setProgress(value);
		
			scheduleRow.ival=action_dimmer_row_slider.getProgress();
			scheduleRow.fval=action_dimmer_row_slider.getProgress()/100.0f;
			action_dimmer_row_valueinput.setText(""+scheduleRow.ival);

			if (action_dimmer_row_valueinput.hasFocus()) {
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);

				action_dimmer_row_valueinput.clearFocus();
			}
		}
	};

	// On Enter or Done, it parses the typed number, using 0 when it cannot be read. It passes that
	// through the slider, which clamps it to 0..max, then stores and shows the clamped value.
	// Example: typing 150 with max 100 stores and shows 100. Other editor actions return false and
	// are left to the system.
	private TextView.OnEditorActionListener DimmerEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
				int value = 0;
				try {
					value = Integer.parseInt(action_dimmer_row_valueinput.getText().toString());
				} catch (Exception e) {
				}
				action_dimmer_row_slider.setProgress(value);
		
				scheduleRow.ival=action_dimmer_row_slider.getProgress();
				scheduleRow.fval=action_dimmer_row_slider.getProgress()/100.0f;
				action_dimmer_row_valueinput.setText(""+scheduleRow.ival);
			
				if (action_dimmer_row_valueinput.hasFocus()) {
					// Hide keyboard
					InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);

					action_dimmer_row_valueinput.clearFocus();
				}
				handled = true;
			}
			return handled;
		}
	};

    // Click handler for the time popup. Each tap first returns the four row labels to normal
    // weight, then bolds the row whose picker it opens. The done button merges currentEditTime
    // into scheduleRow.times and closes the popups. The other rows open wheel pickers that write
    // to currentEditTime through codes 51 to 55.
    private View.OnClickListener PopupCellListener = new View.OnClickListener() {
        public void onClick(View v) {
            pageActivity uthis = (pageActivity)context;
            Resources r = uthis.getResources();

            // reset fonts
            time_ontime_text.setTypeface(null, android.graphics.Typeface.NORMAL);
            time_action_text.setTypeface(null, android.graphics.Typeface.NORMAL);
            time_time_text.setTypeface(null, android.graphics.Typeface.NORMAL);
            time_wday_text.setTypeface(null, android.graphics.Typeface.NORMAL);

            // Closes a picker still open above the time popup before closing the time popup
            // itself.
            if (v == time_done_button) {
                if (popup != null) popup.dismiss();
                popup = null;
                popuptime.dismiss();
                // A new entry (id below 0) is added only when it has an action. A new entry left
                // on no action is dropped.
                if (currentEditTime.id < 0 && currentEditTime.actionnr > 0) {
                    // add new time
                    int nextid = 0;
                    for (SetupRow s : scheduleRow.times) {
                        if (s.id > nextid) nextid = s.id;
                    }

                    // The new id is one more than the largest id in the list, so an empty list
                    // gives 1. Example: ids 1, 4 and 2 give 5.
                    currentEditTime.id = nextid+1;
                    scheduleRow.times.add(currentEditTime);
                } else {
                    // get current time
                    SetupRow curTime = null;
                    // The existing entry is found by id. Choosing no action deletes it; otherwise
                    // the edited values are copied onto it. An id not found changes nothing.
                    for (SetupRow s : scheduleRow.times) {
                        if (s.id == currentEditTime.id) curTime = s;
                    }
                    if (curTime != null) {
                        // delete or apply current time
                        if (currentEditTime.actionnr < 1) {
                            scheduleRow.times.remove(curTime);
                        } else {
                            curTime.copy(currentEditTime);
                        }
                    }
                }
                updateCells();
            }

            // Scale used for the button text: 1 sp times GSF times BJEREM.
            float sf = uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM;
            int pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * sf, r.getDisplayMetrics()) + 0.5);

            if (v == time_action_row) {
                time_action_text.setTypeface(null, android.graphics.Typeface.BOLD);
                LayoutInflater layoutInflater = (LayoutInflater) uthis
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                // Index 0 is no action and index i is the i-th action, matching how actionnr
                // numbers the list from 1.
                wheelValues = new String[scheduleRow.actions.size()+1];
                wheelValues[0] = context.getResources().getString(R.string.ls_no_action);
                for (int i = 0; i < scheduleRow.actions.size(); i++) {
                    wheelValues[i+1] = scheduleRow.actions.get(i).name;
                }
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                        context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fs = 12 * uthis.iKNX.appSettings.GSF;
                int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                adapter.setTextSize(fs2);

                // Code 51: each move stores the index as actionnr and relabels the time popup.
                wheelRow = 51;
                curWheelValue = currentEditTime.actionnr;
                wheel.setViewAdapter(adapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(currentEditTime.actionnr);

                Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                popupButton.setText(R.string.ls_cancel);
                popupButton.setOnClickListener(popupCancelWheelListener);
                // pL is reused: first as the 130 dp button width, then as the 0.5 dp margin and
                // padding.
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                fs = 1 * sf;
                fs2 = (int)(fs + 0.5);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                popupButton.setText(R.string.ls_ok);
                popupButton.setOnClickListener(popupOKWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popup.showAtLocation((View) uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }

            if (v == time_wday_row) {
                time_wday_text.setTypeface(null, android.graphics.Typeface.BOLD);
                LayoutInflater layoutInflater = (LayoutInflater) uthis
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                // Seven long weekday names; the wheel index is wday - 1.
                wheelValues = new String[7];
                wheelValues[0] = parentSC.getLocalWDay2(1);
                wheelValues[1] = parentSC.getLocalWDay2(2);
                wheelValues[2] = parentSC.getLocalWDay2(3);
                wheelValues[3] = parentSC.getLocalWDay2(4);
                wheelValues[4] = parentSC.getLocalWDay2(5);
                wheelValues[5] = parentSC.getLocalWDay2(6);
                wheelValues[6] = parentSC.getLocalWDay2(7);
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                        context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fs = 12 * uthis.iKNX.appSettings.GSF;
                int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                adapter.setTextSize(fs2);

                wheelRow = 55;
                // Expects wday from 1 to 7; a time added by addTime carries the weekday it was
                // given.
                curWheelValue = currentEditTime.wday-1;
                wheel.setViewAdapter(adapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(currentEditTime.wday-1);

                Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                popupButton.setText(R.string.ls_cancel);
                popupButton.setOnClickListener(popupCancelWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                fs = 1 * sf;
                fs2 = (int)(fs + 0.5);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                popupButton.setText(R.string.ls_ok);
                popupButton.setOnClickListener(popupOKWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popup.showAtLocation((View) uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }

            if (v == time_ontime_row) {
                time_ontime_text.setTypeface(null, android.graphics.Typeface.BOLD);
                LayoutInflater layoutInflater = (LayoutInflater) uthis
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                // Same three sources as the main screen's time-source picker, stored here as the
                // sunrise and sunset flags.
                wheelValues = new String[3];
                wheelValues[0] = context.getResources().getString(R.string.ls_on_time);
                wheelValues[1] = context.getResources().getString(R.string.ls_on_sunrise);
                wheelValues[2] = context.getResources().getString(R.string.ls_on_sunset);
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                        context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fs = 12 * uthis.iKNX.appSettings.GSF;
                int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                adapter.setTextSize(fs2);

                wheelRow = 52;
                wheel.setViewAdapter(adapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                // Sunset wins if both flags are set; neither flag gives 0, the fixed time.
                int wp = currentEditTime.sunrise?1:0;
                wp = currentEditTime.sunset?2:wp;
                curWheelValue = wp;
                wheel.setCurrentItem(wp);

                Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                popupButton.setText(R.string.ls_cancel);
                popupButton.setOnClickListener(popupCancelWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                fs = 1 * sf;
                fs2 = (int)(fs + 0.5);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                popupButton.setText(R.string.ls_ok);
                popupButton.setOnClickListener(popupOKWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popup.showAtLocation((View) uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }

            if (v == time_time_row) {
                time_time_text.setTypeface(null, android.graphics.Typeface.BOLD);
                // Sun times pick an offset from the same nine entries as the main picker; fixed
                // times pick hour and minute.
                if (currentEditTime.sunrise || currentEditTime.sunset) {
                    LayoutInflater layoutInflater = (LayoutInflater) uthis
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setOutsideTouchable(true);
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
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                            context, wheelValues);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    float fs = 12 * uthis.iKNX.appSettings.GSF;
                    int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                    adapter.setTextSize(fs2);

                    wheelRow = 53;
                    wheel.setViewAdapter(adapter);
                    wheel.n = 0;
                    wheel.addChangingListener(wheelChangeListener);

                    // Start position from diffmin. A value not in the table, including 0, starts
                    // on index 4, no offset.
                    int wp = currentEditTime.diffmin == -120?0:4;
                    wp = currentEditTime.diffmin == -60?1:wp;
                    wp = currentEditTime.diffmin == -30?2:wp;
                    wp = currentEditTime.diffmin == -15?3:wp;
                    wp = currentEditTime.diffmin == 15?5:wp;
                    wp = currentEditTime.diffmin == 30?6:wp;
                    wp = currentEditTime.diffmin == 60?7:wp;
                    wp = currentEditTime.diffmin == 120?8:wp;
                    wheel.setCurrentItem(wp);
                    curWheelValue = wp;

                    Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                    popupButton.setText(R.string.ls_cancel);
                    popupButton.setOnClickListener(popupCancelWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    fs = 1 * sf;
                    fs2 = (int)(fs + 0.5);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                    popupButton.setText(R.string.ls_ok);
                    popupButton.setOnClickListener(popupOKWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popup.showAtLocation((View) uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                } else {
                    LayoutInflater layoutInflater = (LayoutInflater) uthis
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_double, null, false),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setOutsideTouchable(true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.tri1);

                    // Unlike the main time picker, there is no any entry: 24 hours and 60 minutes,
                    // where the index is the value itself. A stored hour outside 0 to 23 starts at
                    // 0.
                    wheelValues1 = new String[24];
                    int cv = 0;
                    for (int i = 0; i < 24; i++) {
                        if (i < 10) {
                            wheelValues1[i] = String.format(Locale.ENGLISH, "0%d",i);
                        } else {
                            wheelValues1[i] = String.format(Locale.ENGLISH, "%d",i);
                        }
                        if (currentEditTime.hour == i) cv = i;
                    }
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                            context, wheelValues1);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    float fs = 12 * uthis.iKNX.appSettings.GSF;
                    int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                    adapter.setTextSize(fs2);

                    curWheelValue1 = cv;
                    wheel.setViewAdapter(adapter);
                    wheel.n = 1;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(cv);

                    wheel = (WheelView) popup.getContentView().findViewById(R.id.tri2);

                    // Example: minute 5 is labelled 05 and starts the wheel at index 5.
                    wheelValues2 = new String[60];
                    int cv2 = 0;
                    for (int i = 0; i < 60; i++) {
                        if (i < 10) {
                            wheelValues2[i] = String.format(Locale.ENGLISH, "0%d",i);
                        } else {
                            wheelValues2[i] = String.format(Locale.ENGLISH, "%d",i);
                        }
                        if (currentEditTime.minute == i) cv2 = i;
                    }
                    adapter = new ArrayWheelAdapter<>(
                            context, wheelValues2);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                    adapter.setTextSize(fs2);

                    curWheelValue2 = cv2;
                    wheel.setViewAdapter(adapter);
                    wheel.n = 2;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(cv2);

                    wheelRow = 54;

                    Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                    popupButton.setText(R.string.ls_cancel);
                    popupButton.setOnClickListener(popupCancelWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    fs = 1 * sf;
                    fs2 = (int)(fs + 0.5);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                    popupButton.setText(R.string.ls_ok);
                    popupButton.setOnClickListener(popupOKWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popup.showAtLocation((View) uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                }
            }
        }
    };

	// Builds the schedule setup screen: sizes and styles its rows, drawables and input fields
	// and attaches their listeners.
	public ScheduleController(Context ctx, RelativeLayout ln, SetupRow sr, SetupController _parentSC) {
		// The superclass takes the context and the layout this screen lives in. Its view field
		// receives the inflated layout below.
		super(ctx, ln);
		scheduleRow = sr;
        parentSC = _parentSC;
        Calendar cal = Calendar.getInstance();
        // Year for the date wheels. It is read once and stays fixed while this screen is open.
        curyear = Integer.valueOf((String)DateFormat.format("yyyy", cal));
        focET = null;
		pa = (pageActivity)context; 
		pa.iKNX.configMenuDisplayed = true;
		// Inflates the setup layout into the superclass view, attaching it. The returned root is
		// the one all rows are looked up from.
		mview = (FrameLayout)pa.getLayoutInflater().inflate(R.layout.schedulesetup, view, true);
		sview = (ScrollView)mview.findViewById(R.id.scrollview);     
		linlay = (LinearLayout)sview.findViewById(R.id.linlayconfig);
		
		barBgColor = pa.layoutController.styler.barBGColor();
		barFgColor = Color.WHITE;
		backgroundColor = Color.WHITE;
		fgColor = 0xFF093C5B;
		
		// Bar button labelled done; doneButtonListener saves the entry and leaves the screen.
		RightBarButton b = new RightBarButton();
		b.name = context.getResources().getString(R.string.ls_done);
		b.backgroundDrawable = R.drawable.bjecheck;
		b.onClickListener = doneButtonListener; 
		rightBarButton = b;
		title = context.getResources().getString(R.string.ls_scheduler);
		
		
		float GSF = pa.iKNX.appSettings.GSF;
		float BJEREM = pa.iKNX.BJEREM;
		Resources r = pa.getResources();
		// dpi is the base unit, GSF times BJEREM. The sizes below are multiples of it in dp,
		// converted to pixels and rounded. Row height lwca is 4 * dpi + 2 dp, and icons and
		// buttons are 3 * dpi square.
		float dpi = GSF * BJEREM;
		float mp4dpi = 4*dpi; 
		float mp3dpi = 3*dpi; 
		float pp2dpi = 2*dpi; 
		float pp05dpi = 0.5f*dpi;
		float pp15dpi = 1.5f*dpi;
		float pp1dpi = dpi;
		float presize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mp3dpi, r.getDisplayMetrics());
		int size = (int) (presize + 0.5);  // dp to px
		float prelineheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mp4dpi+2, r.getDisplayMetrics());
		int lwca = (int) (prelineheight + 0.5);  // dp to px
		float prellpadd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp1dpi, r.getDisplayMetrics());
		int llpadd = (int) (prellpadd + 0.5);  // dp to px
		float prellpadd05 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp05dpi, r.getDisplayMetrics());
		int llpadd05 = (int) (prellpadd05 + 0.5);  // dp to px
		float prellpadd2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp2dpi, r.getDisplayMetrics());
		int llpadd2 = (int) (prellpadd2 + 0.5);  // dp to px
		
		// This one params object is set on every row. Because the rows share it, changing it later
		// would resize all of them.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	            lwca);
		
		active_row = (LinearLayout) mview.findViewById(R.id.sch_active_row);
        active_row.setLayoutParams(lp);
        active_row_name = (TextView) mview.findViewById(R.id.sch_active_row_name);
        active_row_name.setPadding(llpadd,0,llpadd,0);
        // The text size is dpi truncated to whole sp.
        active_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_row_name.setTextColor(fgColor);
        
        active_comp_row = (LinearLayout) mview.findViewById(R.id.sch_active_comp_row);
        active_comp_row.setLayoutParams(lp);
        active_comp_row_name = (TextView) mview.findViewById(R.id.sch_active_comp_row_name);
        active_comp_row_name.setPadding(llpadd,0,llpadd,0);
        active_comp_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_comp_row_name.setTextColor(fgColor);
        ImageView iv = (ImageView) mview.findViewById(R.id.sch_active_comp_row_pageicon);
        LinearLayout.LayoutParams ip = new LinearLayout.LayoutParams(size,size);
        ip.setMargins(llpadd,llpadd05,llpadd,llpadd05);
        iv.setLayoutParams(ip);
        active_inv_row = (LinearLayout) mview.findViewById(R.id.sch_active_inv_row);
        active_inv_row.setLayoutParams(lp);
        active_inv_row_name = (TextView) mview.findViewById(R.id.sch_active_inv_row_name);
        active_inv_row_name.setPadding(llpadd,0,llpadd,0);
        active_inv_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_inv_row_name.setTextColor(fgColor);
        active_inv_row_switch = (ToggleButton) mview.findViewById(R.id.sch_active_inv_row_switch);
        // The inverse switch is twice as wide as it is high, with a small right margin.
        LinearLayout.LayoutParams sp = new LinearLayout.LayoutParams(size*2,size);
        sp.setMargins(0,0,llpadd05,0);
        active_inv_row_switch.setLayoutParams(sp);
        
        active_from_row = (LinearLayout) mview.findViewById(R.id.sch_active_from_row);
        active_from_row.setLayoutParams(lp);
        active_from_name = (TextView) mview.findViewById(R.id.sch_active_from_row_name);
        active_from_name.setPadding(llpadd,0,llpadd,0);
        active_from_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_from_name.setTextColor(fgColor);
        
        active_to_row = (LinearLayout) mview.findViewById(R.id.sch_active_to_row);
        active_to_row.setLayoutParams(lp);
        active_to_name = (TextView) mview.findViewById(R.id.sch_active_to_row_name);
        active_to_name.setPadding(llpadd,0,llpadd,0);
        active_to_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_to_name.setTextColor(fgColor);
        
        // The period rows get only a click on the row itself, not on their labels.
        active_from_row.setClickable(true);
        active_from_row.setOnClickListener(CellListener);
        active_to_row.setClickable(true);
        active_to_row.setOnClickListener(CellListener);
        
        type_row = (LinearLayout) mview.findViewById(R.id.sch_type_row);
        type_row.setLayoutParams(lp);
        type_name = (TextView) mview.findViewById(R.id.sch_type_name);
        type_name.setPadding(llpadd,0,llpadd,0);
        type_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        type_name.setTextColor(fgColor);
        
        
        
        split1a = mview.findViewById(R.id.sch_split1a);
        split2a = mview.findViewById(R.id.sch_split2a);
        
        split1b = mview.findViewById(R.id.sch_split1b);
        split2b = mview.findViewById(R.id.sch_split2b);
        
        split11a = mview.findViewById(R.id.sch_split11a);
        split11b = mview.findViewById(R.id.sch_split11b);
        
        split21a = mview.findViewById(R.id.sch_split21a);
        split21b = mview.findViewById(R.id.sch_split21b);
        
        split22a = mview.findViewById(R.id.sch_split22a);
        split22b = mview.findViewById(R.id.sch_split22b);
        
        split23a = mview.findViewById(R.id.sch_split23a);
        split23b = mview.findViewById(R.id.sch_split23b);
        
        split26a = mview.findViewById(R.id.sch_split26a);
        split26b = mview.findViewById(R.id.sch_split26b);
        
        split27a = mview.findViewById(R.id.sch_split27a);
        
        split31a = mview.findViewById(R.id.sch_split31a);
        split31b = mview.findViewById(R.id.sch_split31b);
        
        split32a = mview.findViewById(R.id.sch_split32a);
        split32b = mview.findViewById(R.id.sch_split32b);
        
        split33a = mview.findViewById(R.id.sch_split33a);
        split33b = mview.findViewById(R.id.sch_split33b);
        
        split34a = mview.findViewById(R.id.sch_split34a);
        split34b = mview.findViewById(R.id.sch_split34b);
        
        action1_row = (LinearLayout) mview.findViewById(R.id.sch_action1_row);
        action1_row.setLayoutParams(lp);
        action1_name = (TextView) mview.findViewById(R.id.sch_action1_row_name);
        action1_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action1_name.setTextColor(fgColor);
        action1_color = (ImageView) mview.findViewById(R.id.sch_action1_row_color);
        
        action2_row = (LinearLayout) mview.findViewById(R.id.sch_action2_row);
        action2_row.setLayoutParams(lp);
        action2_name = (TextView) mview.findViewById(R.id.sch_action2_row_name);
        action2_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action2_name.setTextColor(fgColor);
        action2_color = (ImageView) mview.findViewById(R.id.sch_action2_row_color);
        
        action3_row = (LinearLayout) mview.findViewById(R.id.sch_action3_row);
        action3_row.setLayoutParams(lp);
        action3_name = (TextView) mview.findViewById(R.id.sch_action3_row_name);
        action3_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action3_name.setTextColor(fgColor);
        action3_color = (ImageView) mview.findViewById(R.id.sch_action3_row_color);
        
        action4_row = (LinearLayout) mview.findViewById(R.id.sch_action4_row);
        action4_row.setLayoutParams(lp);
        action4_name = (TextView) mview.findViewById(R.id.sch_action4_row_name);
        action4_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action4_name.setTextColor(fgColor);
        action4_color = (ImageView) mview.findViewById(R.id.sch_action4_row_color);
        
        action5_row = (LinearLayout) mview.findViewById(R.id.sch_action5_row);
        action5_row.setLayoutParams(lp);
        action5_name = (TextView) mview.findViewById(R.id.sch_action5_row_name);
        action5_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action5_name.setTextColor(fgColor);
        action5_color = (ImageView) mview.findViewById(R.id.sch_action5_row_color);
        
        action1_delete = (Button) mview.findViewById(R.id.buttonDeleteAction1);
        action2_delete = (Button) mview.findViewById(R.id.buttonDeleteAction2);
        action3_delete = (Button) mview.findViewById(R.id.buttonDeleteAction3);
        action4_delete = (Button) mview.findViewById(R.id.buttonDeleteAction4);
        action5_delete = (Button) mview.findViewById(R.id.buttonDeleteAction5);
        
        // Action rows also pass their touches to the activity's gesture listener, in addition to
        // the click handler set below.
        action1_row.setOnTouchListener(pa.mGestureListener);
		action2_row.setOnTouchListener(pa.mGestureListener);
		action3_row.setOnTouchListener(pa.mGestureListener);
		action4_row.setOnTouchListener(pa.mGestureListener);
		action5_row.setOnTouchListener(pa.mGestureListener);
        
        action1_row.setClickable(true);
        action1_row.setOnClickListener(CellListener);
        action2_row.setClickable(true);
        action2_row.setOnClickListener(CellListener);
        action3_row.setClickable(true);
        action3_row.setOnClickListener(CellListener);
        action4_row.setClickable(true);
        action4_row.setOnClickListener(CellListener);
        action5_row.setClickable(true);
        action5_row.setOnClickListener(CellListener);
        
        // Switch images are looked up by resource name at runtime. A missing name would give
        // identifier 0, and getDrawable would then fail.
        int du = context.getResources().getIdentifier("im727b", "drawable", context.getPackageName());
        int dc = context.getResources().getIdentifier("im726b", "drawable", context.getPackageName());
        Drawable drawableUnchecked = context.getResources().getDrawable(du);
        Drawable drawableChecked = context.getResources().getDrawable(dc);
        StateListDrawable sld = new StateListDrawable(); 
        sld.addState(new int[] {android.R.attr.state_checked}, drawableChecked);  
        sld.addState(new int[] { }, drawableUnchecked);
        switchStates = sld;
        
        switchStates = new StateListDrawable(); 
        switchStates.addState(new int[] {android.R.attr.state_checked}, drawableChecked);  
        switchStates.addState(new int[] { }, drawableUnchecked);
        
        int ssu = context.getResources().getIdentifier("im532b", "drawable", context.getPackageName());
        int ssc = context.getResources().getIdentifier("im546b", "drawable", context.getPackageName());
        Drawable drawableSSUnchecked = context.getResources().getDrawable(ssu);
        Drawable drawableSSChecked = context.getResources().getDrawable(ssc);
        
        shutterStates = new StateListDrawable(); 
        shutterStates.addState(new int[] {android.R.attr.state_checked}, drawableSSChecked);  
        shutterStates.addState(new int[] { }, drawableSSUnchecked);
        
        
        name_row = (LinearLayout) mview.findViewById(R.id.sch_name_row);
        name_row.setLayoutParams(lp);
        name_row_name = (TextView) mview.findViewById(R.id.sch_name_row_name);
        name_row_value = (EditText) mview.findViewById(R.id.sch_name_row_value);
        name_row_name.setPadding(llpadd,0,llpadd,0);
        name_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        name_row_name.setTextColor(fgColor);
        // Weight 2 lets the name field take the spare width of its row.
        sp = new LinearLayout.LayoutParams(llpadd2,size,2.0f);
        sp.setMargins(0,0,llpadd,0);
        name_row_value.setLayoutParams(sp);
        name_row_value.setPadding(llpadd,0,llpadd,0);
        name_row_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        
        date_row = (LinearLayout) mview.findViewById(R.id.sch_date_row);
        date_row.setLayoutParams(lp);
        date_row_name = (TextView) mview.findViewById(R.id.sch_date_row_name);
        date_row_name.setPadding(llpadd,0,llpadd,0);
        date_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        date_row_name.setTextColor(fgColor);
        
        days_row = (LinearLayout) mview.findViewById(R.id.sch_days_row);
        days_row.setLayoutParams(lp);
        days_row_name = (TextView) mview.findViewById(R.id.sch_days_row_name);
        days_row_name.setPadding(llpadd,0,llpadd,0);
        days_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        days_row_name.setTextColor(fgColor);
        
        ontime_row = (LinearLayout) mview.findViewById(R.id.sch_ontime_row);
        ontime_row.setLayoutParams(lp);
        ontime_row_name = (TextView) mview.findViewById(R.id.sch_ontime_row_name);
        ontime_row_name.setPadding(llpadd,0,llpadd,0);
        ontime_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        ontime_row_name.setTextColor(fgColor);
        
        time_row = (LinearLayout) mview.findViewById(R.id.sch_time_row);
        time_row.setLayoutParams(lp);
        time_row_name = (TextView) mview.findViewById(R.id.sch_time_row_name);
        time_row_name.setPadding(llpadd,0,llpadd,0);
        time_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        time_row_name.setTextColor(fgColor);
        
        action_text_row = (LinearLayout) mview.findViewById(R.id.sch_action_text_row);
        action_text_row.setLayoutParams(lp);
        action_text_row_name = (TextView) mview.findViewById(R.id.sch_action_text_row_name);
        action_text_row_name.setPadding(llpadd,0,llpadd,0);
        action_text_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action_text_row_name.setTextColor(fgColor);
        
        action_switch_row = (LinearLayout) mview.findViewById(R.id.sch_action_switch_row);
        action_switch_row.setLayoutParams(lp);
        action_switch_row_name = (TextView) mview.findViewById(R.id.sch_action_switch_row_name);
        action_switch_row_name.setPadding(llpadd,0,llpadd,0);
        action_switch_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action_switch_row_name.setTextColor(fgColor);
        action_switch_row_switch = (ToggleButton) mview.findViewById(R.id.sch_action_switch_row_switch);
        sp = new LinearLayout.LayoutParams(size,size);
        sp.setMargins(llpadd,llpadd05,llpadd,llpadd05);
        action_switch_row_switch.setLayoutParams(sp);
        
        action_dimmer_row = (LinearLayout) mview.findViewById(R.id.sch_action_dimmer_row);
        action_dimmer_row.setLayoutParams(lp);
        sp = new LinearLayout.LayoutParams(size*3,size,1.0f);
        sliderframe = (LinearLayout) mview.findViewById(R.id.sliderframe);
        sliderframe.setLayoutParams(sp);
        action_dimmer_row_name = (TextView) mview.findViewById(R.id.sch_action_dimmer_row_name);
        action_dimmer_row_name.setPadding(llpadd,0,llpadd,0);
        action_dimmer_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action_dimmer_row_name.setTextColor(fgColor);
        
        action_dimmer_row_slider = (SeekBar) mview.findViewById(R.id.sch_action_dimmer_row_slider);
        
        // The dimmer handle is a square of 3 * dpi dp. Thumb offset and side padding are 1.5 * dpi
        // dp.
        float prehandlesize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mp3dpi, r.getDisplayMetrics());
        int handlesize = (int) (prehandlesize + 0.5);  // dp to px
        
        float preoffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp15dpi, r.getDisplayMetrics());
        int offset = (int) (preoffset + 0.5);  // dp to px
        
        Bitmap originalBitmap = BitmapFactory.decodeResource(r, R.drawable.dimmer_handle);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, handlesize, handlesize, true);

        Drawable d = new BitmapDrawable(r,scaledBitmap);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        action_dimmer_row_slider.setThumb(d);
        action_dimmer_row_slider.setThumbOffset(offset);
        action_dimmer_row_slider.setPadding(offset,0,offset,0);
        
        action_dimmer_row_minbutton = (Button) mview.findViewById(R.id.sch_action_dimmer_row_minbutton);
        sp = new LinearLayout.LayoutParams(size,size);
        sp.setMargins(llpadd05,0,llpadd05,0);
        action_dimmer_row_minbutton.setLayoutParams(sp);
        
        action_dimmer_row_valueinput = (EditText) mview.findViewById(R.id.sch_action_dimmer_row_valueinput);
        // The number field text is 1.13 times dpi, rounded to whole sp.
        float valuesize = 1.13f*dpi;
        int value = (int) (valuesize + 0.5);
        action_dimmer_row_valueinput.setTextSize(TypedValue.COMPLEX_UNIT_SP,value);
        sp = new LinearLayout.LayoutParams(size*2,size);
        sp.setMargins(llpadd05,llpadd05,llpadd05,llpadd05);
        action_dimmer_row_valueinput.setLayoutParams(sp);
        
        action_dimmer_row_plusbutton = (Button) mview.findViewById(R.id.sch_action_dimmer_row_plusbutton);
        sp = new LinearLayout.LayoutParams(size,size);
        sp.setMargins(llpadd05,0,llpadd05,0);
        action_dimmer_row_plusbutton.setLayoutParams(sp);
        
        action_rgb_row = (LinearLayout) mview.findViewById(R.id.sch_action_rgb_row);
        
        action_value_row = (LinearLayout) mview.findViewById(R.id.sch_action_value_row);
        action_value_row.setLayoutParams(lp);
        action_value_row_name = (TextView) mview.findViewById(R.id.sch_action_value_row_name);
        action_value_row_name.setPadding(llpadd,0,llpadd,0);
        action_value_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action_value_row_name.setTextColor(fgColor);
        action_value_row_value = (EditText) mview.findViewById(R.id.sch_action_value_row_value);
        action_value_row_value.setPadding(llpadd,0,llpadd,0);
        action_value_row_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        
        action_change_row = (LinearLayout) mview.findViewById(R.id.sch_action_change_row);
        action_change_row.setLayoutParams(lp);
        action_change_row_name = (TextView) mview.findViewById(R.id.sch_action_change_row_name);
        action_change_row_name.setPadding(llpadd,0,llpadd,0);
        action_change_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action_change_row_name.setTextColor(fgColor);
        iv = (ImageView) mview.findViewById(R.id.sch_action_change_row_pageicon);
        iv.setLayoutParams(ip);
        
        active_row.setClickable(true);
        active_row.setOnClickListener(CellListener);
        active_row_name.setClickable(true);
        active_row_name.setOnClickListener(CellListener);
        
        active_comp_row.setClickable(true);
        active_comp_row.setOnClickListener(CellListener);
        active_comp_row_name.setClickable(true);
        active_comp_row_name.setOnClickListener(CellListener);
        
        
        active_inv_row.setClickable(true);
        active_inv_row.setOnClickListener(CellListener);
        active_inv_row_name.setClickable(true);
        active_inv_row_name.setOnClickListener(CellListener);
        int du2 = context.getResources().getIdentifier("swoff", "drawable", context.getPackageName());
        int dc2 = context.getResources().getIdentifier("swon", "drawable", context.getPackageName());
        Drawable drawableUnchecked2 = context.getResources().getDrawable(du2);
        Drawable drawableChecked2 = context.getResources().getDrawable(dc2);
        StateListDrawable sld2 = new StateListDrawable(); 
        sld2.addState(new int[] {android.R.attr.state_checked}, drawableChecked2);  
        sld2.addState(new int[] { }, drawableUnchecked2);
        // The inverse switch uses its own on and off images, separate from switchStates and
        // shutterStates.
        active_inv_row_switch.setBackgroundDrawable(sld2);
        
        action_switch_row_switch.setBackgroundDrawable(switchStates);
        
        // Commits a field being edited, then stores the switch state as 1 or 0. Tapping the row
        // reaches the same field through CellListener.
        active_inv_row_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {
            	if (focET != null)
            		changingFocus();
           	 	scheduleRow.enabledComponentOptions = onoff ? 1 : 0;
            }
        });
        
        
        // Writes the new state into actionSR.onoff and sets ival to 1 or 0 to match. updateCells
        // shows this switch only for an action of type 0.
        action_switch_row_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {
            	scheduleRow.actionSR.onoff = onoff;
           	 	if (!onoff)
           		 	scheduleRow.ival = 0;
            	if (scheduleRow.actionSR.onoff)
            		scheduleRow.ival = 1;
            }
        });
        
        type_row.setClickable(true);
        type_row.setOnClickListener(CellListener);
        
        // The visible-password variation gives a plain text keyboard without suggestions or
        // autocorrection.
        name_row_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        
        name_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			 	// Enter or Done commits the name by pointing focET at this field for
			 	// changingFocus, then clears focET.
			 	if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
					focET = name_row_value;
					changingFocus();
					focET = null;
					return true;
				} else
					return false;
            }
        });
        
        name_row_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On gaining focus, text pending in another field is committed first, then this field
        // becomes focET.
        name_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        if(hasFocus) {
		        	if (focET != v)
		        		changingFocus();
		        	focET = v; 
		        }            
		    }
		});
        
        action_switch_row.setClickable(true);
        action_switch_row.setOnClickListener(CellListener);
        
        date_row.setClickable(true);
        date_row_name.setClickable(true);
        date_row.setOnClickListener(CellListener);
        date_row_name.setOnClickListener(CellListener);
        
        days_row.setClickable(true);
        days_row_name.setClickable(true);
        days_row.setOnClickListener(CellListener);
        days_row_name.setOnClickListener(CellListener);
        
        ontime_row.setClickable(true);
        ontime_row_name.setClickable(true);
        ontime_row.setOnClickListener(CellListener);
        ontime_row_name.setOnClickListener(CellListener);
        
        time_row.setClickable(true);
        time_row_name.setClickable(true);
        time_row.setOnClickListener(CellListener);
        time_row_name.setOnClickListener(CellListener);
        
        action_text_row.setClickable(true);
        action_text_row_name.setClickable(true);
        action_text_row.setOnClickListener(CellListener);
        action_text_row_name.setOnClickListener(CellListener);
        
        action_switch_row.setClickable(true);
        action_switch_row_name.setClickable(true);
        action_switch_row.setOnClickListener(CellListener);
        action_switch_row_name.setOnClickListener(CellListener);
        
        action_dimmer_row.setClickable(true);
        action_dimmer_row_name.setClickable(true);
        action_dimmer_row.setOnClickListener(CellListener);
        action_dimmer_row_name.setOnClickListener(CellListener);
        
        action_dimmer_row_plusbutton.setOnClickListener(DimmerPlusButtonListener);
        action_dimmer_row_minbutton.setOnClickListener(DimmerMinButtonListener);
        // Accepts digits only, so no sign or decimal point can be typed.
        action_dimmer_row_valueinput.setKeyListener(DigitsKeyListener.getInstance());
        action_dimmer_row_valueinput.setOnEditorActionListener(DimmerEditorListener);
        
        action_value_row.setClickable(true);
        action_value_row_name.setClickable(true);
        action_value_row.setOnClickListener(CellListener);
        action_value_row_name.setOnClickListener(CellListener);
        
        action_dimmer_row_slider.setOnSeekBarChangeListener(DimmerChangeListener);
        action_change_row.setClickable(true);
        action_change_row_name.setClickable(true);
        action_change_row.setOnClickListener(CellListener);
        action_change_row_name.setOnClickListener(CellListener);
        
        // rgbcell works on scheduleRow and uses fgColor for both of its colour arguments. ext is
        // set before the cell is added to its row.
        rgbcell = new RGBCell(context, this, null, scheduleRow, "",fgColor,fgColor);
        rgbcell.ext = true;
        action_rgb_row.addView(rgbcell);
        
        // The calendar is added into the layout container here; updateCells decides whether that
        // container is visible.
        calendar_container = (LinearLayout) mview.findViewById(R.id.sch_calendar);
        calendar = new ScheduleCalendar(context);
        calendar_container.addView(calendar);
        calendar.parent = this;
        
        // The slider frame is hidden, so the dimmer is edited with the minus and plus buttons and
        // the number field.
        sliderframe.setVisibility(View.GONE);
        action_dimmer_row_minbutton.setVisibility(View.VISIBLE);
        action_dimmer_row_valueinput.setVisibility(View.VISIBLE);
        action_dimmer_row_plusbutton.setVisibility(View.VISIBLE);
        
        
        // Fills every row from scheduleRow before the bar is refreshed.
        updateCells();
		
		pa.updateBar();
	}

    // Returns a colour for numbers 2 to 6. Any other number, including 1 and 0, returns the last
    // colour of the set. Mode 1 picks one set of six colours, and any other mode picks the second
    // set.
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

    // Starts editing a new time entry with the given weekday and whole hour, minute 0, no sun
    // source, no action, and id -1, which marks it as not yet in scheduleRow.times. It is stored
    // only if the time popup's done button is pressed with an action chosen.
    public void addTime(int wday, int time) {
        SetupRow n_setup_row_row = new SetupRow();
        n_setup_row_row.hour = time;
        n_setup_row_row.minute = 0;
        n_setup_row_row.sunrise = false;
        n_setup_row_row.diffmin = 0;
        n_setup_row_row.sunset = false;
        n_setup_row_row.wday = wday;
        n_setup_row_row.actionnr = 0;
        n_setup_row_row.id = -1;
        editTime(n_setup_row_row);
    }

    // Applies an object picked in a sub-screen. With mTime true, it becomes the object the active
    // state depends on. Otherwise it becomes the schedule's action: types 1000 and above are
    // stored as a new command row in commandSR, and other types as actionSR. componentID and
    // sceneID get the marker for the type. The method ends with a redraw.
    public void addAction(SetupRow actSetupRow, boolean mTime) {
        if ( !mTime ) {
            // Command rows copy only name, type, cid, parent and command, plus a value range for
            // types 1002 and 1003.
            if (actSetupRow.type >= 1000) {
                SetupRow n_setup_row_row = new SetupRow();
                n_setup_row_row.type = actSetupRow.type;
                n_setup_row_row.name = actSetupRow.name;
                n_setup_row_row.cid = actSetupRow.cid;
                n_setup_row_row.parent = actSetupRow.parent;
                n_setup_row_row.command = actSetupRow.command;
                n_setup_row_row.canDelete = false;
                // A missing or reversed range, where the minimum is not below the maximum, becomes
                // 0 to 100. Example: ivalmin 10, ivalmax 10 gives 0 to 100.
                if(actSetupRow.type == 1002) {
                    if(actSetupRow.ivalmin < actSetupRow.ivalmax) {
                        n_setup_row_row.ivalmin = actSetupRow.ivalmin;
                        n_setup_row_row.ivalmax = actSetupRow.ivalmax;
                    } else {
                        n_setup_row_row.ivalmin = 0;
                        n_setup_row_row.ivalmax = 100;
                    }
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
                // Clearing actionSR leaves commandSR as the only action. componentID -10 goes with
                // a command.
                scheduleRow.commandSR = n_setup_row_row;
                scheduleRow.actionSR = null;
                scheduleRow.componentID = -10;
            } else {
                // A new object action starts with ival and fval at 0, and drops any command.
                scheduleRow.ival = 0;
                scheduleRow.fval = 0.0f;
                scheduleRow.actionSR = actSetupRow;
                scheduleRow.commandSR = null;
                // Object types 0 and up store the object's id as componentID. Type 31 starts on
                // HVAC mode 1, matching the HVAC picker's lowest value.
                if(actSetupRow.type >= 0) {
                    scheduleRow.componentID = actSetupRow.id;
                    scheduleRow.sceneID = -1;
                    if(actSetupRow.type == 31) scheduleRow.ival = 1;
                }
                if(actSetupRow.type == -2) {
                    scheduleRow.componentID = -2;
                    scheduleRow.sceneID = -1;
                }
                // Type -12 keeps its own type as componentID and copies rvalue from the picked
                // row.
                if(actSetupRow.type == -12) {
                    scheduleRow.componentID = -12;
                    scheduleRow.sceneID = +0;
                    scheduleRow.rvalue = actSetupRow.rvalue;
                }
                // Script types -5 to -8 give rvalue 2 for -7, 3 for -8 and 1 otherwise; sceneID
                // holds the script's id.
                if(actSetupRow.type < -4 && actSetupRow.type > -9) {
                    int act = 1;
                    if(actSetupRow.type == -7) act = 2;
                    if(actSetupRow.type == -8) act = 3;
                    scheduleRow.componentID = actSetupRow.type;
                    scheduleRow.rvalue = act;
                    scheduleRow.sceneID = actSetupRow.id;
                }
                // Type -1 is a scene: its id goes into sceneID and componentID is -1.
                if(actSetupRow.type == -1) {
                    scheduleRow.sceneID = actSetupRow.id;
                    scheduleRow.componentID = -1;
                }
            }
        } else {
            // updateCells shows the object and inverse rows whenever this id is 0 or more.
            scheduleRow.enabledSR = actSetupRow;
            scheduleRow.enabledComponent = actSetupRow.id;
        }
        updateCells();
    }

    // Applies a result from the action editor by id. For an existing id, an action with neither
    // actionSR nor commandSR is deleted with the time entries that use it; otherwise its fields
    // are copied onto the stored one. A new action (id below 0) is appended with the next free id
    // only if it has an action or command.
    public void changeAction(SetupRow action) {
        if (action.id >= 0) {
            for(int ii = 0; ii < scheduleRow.actions.size(); ii++) {
                SetupRow decAct = scheduleRow.actions.get(ii);
                if (decAct.id == action.id) {
                    if (action.actionSR == null && action.commandSR == null) {
                        // delete action
                        ArrayList<SetupRow> del = new ArrayList<>(0);
                        // actionnr is the list position counted from 1. Removing position ii + 1
                        // drops the times on it and shifts later ones down. Example: deleting the
                        // second of three actions removes times with actionnr 2 and turns 3 into
                        // 2.
                        for(SetupRow time : scheduleRow.times) if(time.actionnr == ii + 1) del.add(time);
                        for(SetupRow time : scheduleRow.times) if(time.actionnr > ii + 1) time.actionnr--;
                        for(SetupRow time : del) scheduleRow.times.remove(time);
                        del.clear();
                        scheduleRow.actions.remove(decAct);
                    } else {
                        decAct.copy(action);
                    }
                }
            }
        } else {
            // A new action with nothing chosen is ignored, and the redraw below still runs.
            if(action.actionSR != null || action.commandSR != null) { // add new action
                int nID = 0;
                for(int ii = 0; ii < scheduleRow.actions.size(); ii++) if(scheduleRow.actions.get(ii).id > nID) nID = scheduleRow.actions.get(ii).id;
                action.id = nID + 1;
                scheduleRow.actions.add(action);
            }
        }
        updateCells();
    }

    // Opens the time popup for the given entry, which becomes currentEditTime. All its rows and
    // its done button go to PopupCellListener. The weekday row appears only for week schedules
    // (type 2). The entry is not put into scheduleRow.times here; that happens on done.
    public void editTime(SetupRow editTime) {
        // show edit row modal popup
        currentEditTime = editTime;
        LayoutInflater inflater = (LayoutInflater) pa.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewGroup = inflater.inflate(R.layout.sched_popup_edit_time, null, false);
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
        // Sizes here use GSF only, not BJEREM: rows 30 dp high, 5 dp side margins, text 14 times
        // GSF.
        float mSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) pa.iKNX.appSettings.GSF, r.getDisplayMetrics());
        int margin = (int)(5*mSize+0.5);
        int entry = (int)(30*mSize+0.5);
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
        // Day schedules have no weekday per time, so the row and its divider are hidden for any
        // type other than 2.
        if(scheduleRow.type == 2) {
            time_wday_row.setVisibility(View.VISIBLE);
            time_wday_line.setVisibility(View.VISIBLE);
        } else {
            time_wday_row.setVisibility(View.GONE);
            time_wday_line.setVisibility(View.GONE);
        }
        // Anchors to mainlayout when the activity has one, and to panelslayout otherwise.
        View tv = pa.findViewById(R.id.mainlayout);
        if(tv == null) tv = pa.findViewById(R.id.panelslayout);
        int[] location = new int[2];
        tv.getLocationInWindow(location);
        int absoluteLeft = location[0];
        // Measures with unspecified bounds to learn the popup's natural width. The x offset is
        // then the anchor's left edge minus half that width, with top gravity.
        popuptime.getContentView().measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = popuptime.getContentView().getMeasuredWidth();
        popuptime.showAtLocation(tv, Gravity.TOP, absoluteLeft-(popupWidth/2), 0);
        // Labels are filled after the popup is shown. updateTimePopup reads currentEditTime, which
        // is set at the top of this method.
        updateTimePopup();
    }

    // Refreshes the bar, then hides the delete button if one is shown and forgets it.
    public void hideDelete() {
        pa.updateBar();
        if(delButton != null) {
            delButton.setVisibility(View.GONE);
            delButton = null;
        }
    }

    // Copies the text of focET into scheduleRow. The name field goes into name. The value field
    // goes into fval for type 32, a temperature setting, and into sval otherwise. It hides the
    // keyboard, always redraws through updateCells, and always returns false. With focET null it
    // only redraws.
    public boolean changingFocus() {
        if (focET != null) {
            EditText newFocET = (EditText)focET;
            if(focET == name_row_value) scheduleRow.name = newFocET.getText().toString();
            // The action type comes from commandSR when set, else from actionSR, and is 0 when
            // neither is set.
            if(focET == action_value_row_value) {
                int t = 0;
                if(scheduleRow.actionSR != null) t = scheduleRow.actionSR.type;
                if(scheduleRow.commandSR != null) t = scheduleRow.commandSR.type;
                if(t == 32) {
                    float f = 0.0f;
                    try {
                        // Commas become dots, so a value that String.format wrote with a decimal
                        // comma parses back. Text that is not a number gives 0. Example: 21,5
                        // stores 21.5.
                        f = Float.parseFloat(newFocET.getText().toString().replace(',', '.'));
                    } catch (Exception ignored) {
                    }
                    scheduleRow.fval = f;
                    // Shows the value again with one decimal in the default locale.
                    newFocET.setText(String.format("%.1f", f));
                } else {
                    scheduleRow.sval = newFocET.getText().toString();
                }
            }
            InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(newFocET.getWindowToken(), 0);
        }
        // Redraws even with nothing to commit, so callers can rely on the cells being current
        // afterwards.
        updateCells();
        return false;

    }

    // Redraws the screen from scheduleRow. It shows the active state and its extra rows, the type
    // row, and the name. Then it shows either the standard rows with a single action (type 0) or
    // the action list and calendar (types 1 and 2). A type outside 0 to 2 leaves those parts as
    // they were. A few values are written back: a typed name, actionSR.onoff from ival for
    // switches, and ival from fval for float commands.
    @SuppressLint("DefaultLocale")
    public void updateCells()
    {
        int tp;

        // A non-empty name in the field is taken into scheduleRow before the field is refilled
        // from it further down, so redrawing keeps what was typed.
        String newName = this.name_row_value.getText().toString();

        if (scheduleRow.name != newName && newName.length() > 0)
            scheduleRow.name = newName;

        String activeString = context.getResources().getString(R.string.ls_active) + ": "
                + this.parentSC.getLocalONOFF(scheduleRow.enabledComponent, scheduleRow.enabled);

        this.active_row_name.setText(activeString);

        this.hideDelete();

        // Three layouts by enabledComponent: 0 or more shows the object and inverse rows, -2 shows
        // the period rows, and anything else, such as -1, shows only the active row.
        if (scheduleRow.enabledComponent >= 0) {
            this.active_comp_row.setVisibility(View.VISIBLE);

            if (scheduleRow.enabledSR != null)
                this.active_comp_row_name.setText(this.scheduleRow.enabledSR.name);
            else
                this.active_comp_row_name.setText(context.getResources().getString(R.string.ls_no_action_selected));

            this.active_inv_row.setVisibility(View.VISIBLE);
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

            // Example: 1200 gives year 0, month 12, day 0, shown as four asterisks, the month 12
            // label and two asterisks.
            year = AbsDay / 10000;
            AbsDay = AbsDay % 10000;
            month = AbsDay / 100;
            AbsDay = AbsDay % 100;
            day = AbsDay;

            String yearStr = year == 0 ? "****" : String.valueOf(year);
            String monthStr = month == 0 ? "***" : this.parentSC.getLocalMonth(month, 3);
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

        // The type row and its dividers appear only when newweeknday is set. A type other than 1
        // or 2 is labelled standard.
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

        // Refilled from scheduleRow, which already holds any non-empty typed name.
        this.name_row_value.setText(scheduleRow.name);

        tp = scheduleRow.type;

        // Standard schedule: date, weekdays, time source and time rows plus one action. The
        // numbered action rows and the calendar are hidden.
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

            // A zero year, month or day shows as asterisks.
            int year = scheduleRow.year;
            String yearStr = year == 0 ? "****" : String.valueOf(year);
            int month = scheduleRow.month;
            String monthStr = month == 0 ? "***" : this.parentSC.getLocalMonth(month, 3);
            int day = scheduleRow.day;
            String dayStr = day == 0 ? "**" : (day < 10 && day > 0 ? String.format(Locale.ENGLISH, "0%d", day) : String.valueOf(scheduleRow.day));

            String yearText;
            // All three parts zero means every day and gets its own label.
            if (scheduleRow.year == 0 && scheduleRow.month == 0 && scheduleRow.day == 0)
                yearText = String.format(Locale.ENGLISH, "%s: %s", context.getResources().getString(R.string.ls_date), context.getResources().getString(R.string.ls_every_day));
            else
                yearText = String.format(Locale.ENGLISH, "%s: %s-%s-%s", context.getResources().getString(R.string.ls_date), yearStr, monthStr, dayStr);

            this.date_row_name.setText(yearText);

            String dayText = context.getResources().getString(R.string.ls_weekdays) + ": ";

            // wday is a bit mask, bit 0 is the first day of the week
            if ((scheduleRow.wday & 1) == 1)
                dayText += this.parentSC.getLocalWDay(1, 2) + " ";
            // One short weekday name per set bit, in bit order.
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

            // No bits, or all seven bits (127), both mean every day.
            if (scheduleRow.wday == 0 || scheduleRow.wday == 127)
                dayText = context.getResources().getString(R.string.ls_all_days_of_the_week);

            this.days_row_name.setText(dayText);

            // The time-source row is hidden without sun support.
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

            // A sun time shows the source name plus the label for the offset code in minute.
            if (this.parentSC.sunenabled && scheduleRow.hour == 253) {
                timeText = context.getResources().getString(R.string.ls_sunrise) + " " + this.parentSC.getLocalOffset(scheduleRow.minute);
            } else if (this.parentSC.sunenabled && scheduleRow.hour == 254) {
                timeText = context.getResources().getString(R.string.ls_sunset) + " " + this.parentSC.getLocalOffset(scheduleRow.minute);
            } else {
                String hourStr = "**";
                String minStr = "**";
                int hour = scheduleRow.hour;
                int minute = scheduleRow.minute;

                // Hours 24 and above, such as 255, keep the asterisk label for any. Hour and
                // minute are checked separately, so 255 with minute 30 shows asterisks:30.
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

            // tp2 stays 0 when no action row is set, but then tmp is null and the no-action branch
            // below is taken first.
            int tp2 = 0;
            SetupRow tmp = null;

            // commandSR wins over actionSR when both are set, as in CellListener.
            if (scheduleRow.actionSR != null) {
                tmp = scheduleRow.actionSR;
                tp2 = scheduleRow.actionSR.type;
            }
            if (scheduleRow.commandSR != null) {
                tmp = scheduleRow.commandSR;
                tp2 = scheduleRow.commandSR.type;
            }

            // One branch per action type picks which of the text, switch, dimmer, colour and value
            // rows is visible. Branch order decides overlaps: types 1002 and 1003 take the dimmer
            // row before the general branch for 1000 and above.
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
                // The switch state is derived from ival, so ival is the value that drives the
                // switch.
                scheduleRow.actionSR.onoff = scheduleRow.ival > 0;

                // Options value 2 uses the shutter images, and anything else uses the on/off
                // images.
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
                    // Integer commands use a slider range of ivalmax - ivalmin, and progress is
                    // set to ival.
                    this.action_dimmer_row_slider.setMax(tmp.ivalmax - tmp.ivalmin);
                    this.action_dimmer_row_slider.setProgress(scheduleRow.ival);
                }

                if (tp2 == 1003) {
                    int mi;
                    float ma;

                    // Float commands scale by 100. A range of 0 to 100 gives a slider max of
                    // 10000, and fval 12.5 gives progress 1250; ival then takes the same scaled
                    // number.
                    ma = tmp.fvalmax - tmp.fvalmin;
                    mi = (int) (100 * (ma));
                    this.action_dimmer_row_slider.setMax(mi);
                    this.action_dimmer_row_slider.setProgress((int) (scheduleRow.fval * 100));

                    scheduleRow.ival = (int) (100 * scheduleRow.fval);
                }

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

                // The colour cell is pointed at scheduleRow again, so its edits land in this
                // entry.
                this.rgbcell.setupRow = scheduleRow;
                this.rgbcell.setRGBName(tmp.name);
            } else if (tp2 < -4 && tp2 > -9) {
                String name;
                String tag = context.getResources().getString(R.string.ls_script) + ": ";
                String startStopString = tag;

                // Types -6, -7 and -8 get start, restart and stop labels; -5 keeps the plain
                // script label.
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

                // Choice commands add the chosen value to the label. The parent's name goes in
                // front when there is a parent.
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

                // Free-text commands show the value row, whose field holds sval and commits
                // through changingFocus.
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
                    // The editor and focus listeners are set again on every redraw of this type,
                    // each replacing the one before.
                    this.action_value_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            // IME_ACTION_UNSPECIFIED is 0, the same value as the IME_NULL that the
                            // other fields test.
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

                // The mode label defaults to the first mode when ival is outside 1 to 3.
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
                // One decimal, formatted in the default locale; changingFocus accepts a comma when
                // it parses the field back.
                this.action_value_row_value.setText(String.format("%.1f", scheduleRow.fval));
                // Signed decimal input, and the key listener allows digits, a sign and a decimal
                // point.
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
            // Day schedule: the standard rows and the single action are hidden, and the numbered
            // action rows and calendar are shown.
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

            // The list is created on demand, so a new schedule shows the first add row.
            if (this.scheduleRow.actions == null)
                this.scheduleRow.actions = new ArrayList<>(0);

            int sz = this.scheduleRow.actions.size();

            // Action rows show one past the list: row k+1 appears once k actions exist and offers
            // add action, up to five rows. With two actions, rows 1 and 2 show names and colours,
            // and row 3 offers add.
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

            // The calendar gets type 1 and is rebuilt on every redraw.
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

    // Fills the time popup labels from currentEditTime. The action label comes from actionnr. Week
    // schedules also get the long weekday name. The time label is either the sun source with its
    // offset or a clock time. An actionnr past the end of the list leaves the action label as the
    // bare prefix.
    public void updateTimePopup() {
        SetupRow tmp = null;
        time_action_text.setText(context.getResources().getString(R.string.ls_action) + ": ");
        if (currentEditTime.actionnr == 0) {
            time_action_text.setText(context.getResources().getString(R.string.ls_action) + ": " + context.getResources().getString(R.string.ls_no_action));
        } else if (currentEditTime.actionnr - 1 < scheduleRow.actions.size()) {
            tmp = scheduleRow.actions.get(currentEditTime.actionnr - 1);
            time_action_text.setText(context.getResources().getString(R.string.ls_action) + ": " + tmp.name);
        }
        // Other types keep whatever the weekday label held, since that row is hidden for them.
        if(scheduleRow.type == 2) {
            time_wday_text.setText(parentSC.getLocalWDay2(currentEditTime.wday));
        }
        if (currentEditTime.sunrise) {
            time_ontime_text.setText(R.string.ls_on_sunrise);

            // diffmin + 128 converts minutes to the code getLocalOffset takes; -30 gives 98.
            time_time_text.setText(parentSC.getLocalOffset(currentEditTime.diffmin + 128));
        } else if (currentEditTime.sunset) {
            time_ontime_text.setText(R.string.ls_on_sunset);

            time_time_text.setText(parentSC.getLocalOffset(currentEditTime.diffmin + 128));
        } else {
            String st;
            time_ontime_text.setText(R.string.ls_on_time);

            // Out-of-range values show as 00 here, while updateCells shows asterisks for them.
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

    // Image resource for an action colour number, used for the coloured marks on the action rows.
    // Numbers 2 to 6 map to their own images, and anything else, including 1, maps to the red
    // image.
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
