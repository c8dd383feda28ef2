package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.helperclasses.ScheduleCalendar;
import de.evmevan.controltouch.pageActivity;

/**
 * Class-level suppression silences the lint checks for locale-less string formatting and for
 * inflating layouts with a null parent, in every method of this controller.
 */
@SuppressLint({"DefaultLocale", "InflateParams"})
public class ScheduleController extends CTViewController {

    // Typed as Object, so using it as a controller needs a cast; inside an anonymous inner class
    // it still names this controller, where this would name the inner instance.
    public Object self = this;
    public pageActivity pa;
    // All view fields are public and start out null, so any code that reads one before it is
    // assigned gets a NullPointerException.
    public FrameLayout mview;
    // A ScrollView accepts at most one direct child, so further content has to be nested inside a
    // single layout.
    public ScrollView sview;
    public LinearLayout linlay;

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
    public View split1a, split2a, split1b, split2b;
    public View split11a, split11b;
    public View split21a, split21b;
    public View split22a, split22b;
    public View split23a, split23b;
    public View split26a, split26b;
    public View split27a;
    public View split31a, split31b;
    public View split32a, split32b;
    public View split33a, split33b;
    public View split34a, split34b;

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
    // Action slots are fixed at five, each with its own row, name, color and delete field;
    // changing the count means adding or removing a whole set.
    public Button action1_delete;
    public Button action2_delete;
    public Button action3_delete;
    public Button action4_delete;
    public Button action5_delete;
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

    public RGBCell rgbcell;
    public LinearLayout calendar_container;
    public ScheduleCalendar calendar;
    // Holds 0 until it is assigned, because int fields default to zero.
    public int curyear;

}
