package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import de.evmevan.controltouch.pageActivity;
import java.util.Calendar;

// Builds the schedule setup screen: sizes and styles its rows, drawables and input fields
// and attaches their listeners.
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ScheduleController extends CTViewController {
	// Starts as opaque black. The constructor replaces it before any text colour is applied.
	public int fgColor = Color.argb(255,0,0,0);
	public SetupRow scheduleRow;
	public SetupController parentSC = null;
	public ScheduleCalendar calendar;
	public int curyear;
	// Holds the input view that last gained focus, or null when none is tracked. Listeners compare
	// against it to decide whether changingFocus must run.
	public View focET = null;
	public pageActivity pa;
	public FrameLayout mview;
	public ScrollView sview;
	public LinearLayout linlay;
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
	public Button action1_delete;
	public Button action2_delete;
	public Button action3_delete;
	public Button action4_delete;
	public Button action5_delete;
	public StateListDrawable switchStates;
	public StateListDrawable shutterStates;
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
	public LinearLayout sliderframe;
	public TextView action_dimmer_row_name;
	public SeekBar action_dimmer_row_slider;
	public Button action_dimmer_row_minbutton;
	public EditText action_dimmer_row_valueinput;
	public Button action_dimmer_row_plusbutton;
	public LinearLayout action_rgb_row;
	public LinearLayout action_value_row;
	public TextView action_value_row_name;
	public EditText action_value_row_value;
	public LinearLayout action_change_row;
	public TextView action_change_row_name;
	public RGBCell rgbcell;
	public LinearLayout calendar_container;
	
	public ScheduleController(Context ctx, RelativeLayout ln, SetupRow sr, SetupController _parentSC) {
		super(ctx, ln);
		scheduleRow = sr;
        parentSC = _parentSC;
        Calendar cal = Calendar.getInstance();
        // DateFormat.format returns a CharSequence; with the "yyyy" pattern it is a four-digit
        // year string, which is parsed to an int here.
        curyear = Integer.valueOf((String)DateFormat.format("yyyy", cal));
        focET = null;
		// The context must be a pageActivity, or this cast throws ClassCastException before any
		// view is built.
		pa = (pageActivity)context; 
		pa.iKNX.configMenuDisplayed = true;
		// With attachToRoot true, inflate returns the root passed in, so mview is the inherited
		// view itself, and that view must be a FrameLayout.
		mview = (FrameLayout)pa.getLayoutInflater().inflate(R.layout.schedulesetup, view, true);
		sview = (ScrollView)mview.findViewById(R.id.scrollview);     
		linlay = (LinearLayout)sview.findViewById(R.id.linlayconfig);
		
		// fgColor is set here, before any row is styled, because the setTextColor calls below read
		// it. Moving this after them would leave the rows in the field's initial black.
		barBgColor = pa.layoutController.styler.barBGColor();
		barFgColor = Color.WHITE;
		backgroundColor = Color.WHITE;
		fgColor = 0xFF093C5B;
		
		// The Done button's click goes to doneButtonListener. title and rightBarButton are both
		// set before updateBar runs at the end of the constructor.
		RightBarButton b = new RightBarButton();
		b.name = context.getResources().getString(R.string.ls_done);
		b.backgroundDrawable = R.drawable.bjecheck;
		b.onClickListener = doneButtonListener; 
		rightBarButton = b;
		title = context.getResources().getString(R.string.ls_scheduler);
		
		
		float GSF = pa.iKNX.appSettings.GSF;
		float BJEREM = pa.iKNX.BJEREM;
		Resources r = pa.getResources();
		// Every size on this screen scales from dpi. For example, GSF 1 and BJEREM 10 give dpi 10.
		// On a display with density 2.0, size is 3*10 dp = 60 px and the row height lwca is 4*10+2
		// dp = 42 dp = 84 px.
		float dpi = GSF * BJEREM;
		float mp4dpi = 4*dpi; 
		float mp3dpi = 3*dpi; 
		float pp2dpi = 2*dpi; 
		float pp05dpi = 0.5f*dpi;
		float pp15dpi = 1.5f*dpi;
		float pp1dpi = dpi;
		float presize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mp3dpi, r.getDisplayMetrics());
		// Adding 0.5 before the int cast rounds to the nearest pixel, which holds because these
		// values are positive. For example, 59.6 becomes 60.
		int size = (int) (presize + 0.5);  // dp to px
		float prelineheight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mp4dpi+2, r.getDisplayMetrics());
		int lwca = (int) (prelineheight + 0.5);  // dp to px
		float prellpadd = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp1dpi, r.getDisplayMetrics());
		int llpadd = (int) (prellpadd + 0.5);  // dp to px
		float prellpadd05 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp05dpi, r.getDisplayMetrics());
		int llpadd05 = (int) (prellpadd05 + 0.5);  // dp to px
		float prellpadd2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp2dpi, r.getDisplayMetrics());
		int llpadd2 = (int) (prellpadd2 + 0.5);  // dp to px
		
		// This one LayoutParams object is shared by every row that receives it below. Mutating it
		// later changes the height and width of all those rows at once.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
	            lwca);
		
		active_row = (LinearLayout) mview.findViewById(R.id.sch_active_row);
        active_row.setLayoutParams(lp);
        active_row_name = (TextView) mview.findViewById(R.id.sch_active_row_name);
        active_row_name.setPadding(llpadd,0,llpadd,0);
        // The cast drops the fraction of dpi, so a dpi of 10.7 gives 10 sp text. Every row label
        // uses this same truncation.
        active_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_row_name.setTextColor(fgColor);
        
        active_comp_row = (LinearLayout) mview.findViewById(R.id.sch_active_comp_row);
        active_comp_row.setLayoutParams(lp);
        active_comp_row_name = (TextView) mview.findViewById(R.id.sch_active_comp_row_name);
        active_comp_row_name.setPadding(llpadd,0,llpadd,0);
        active_comp_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        active_comp_row_name.setTextColor(fgColor);
        ImageView iv = (ImageView) mview.findViewById(R.id.sch_active_comp_row_pageicon);
        // ip is also reused for the page icon of the change row, so both icons share one square of
        // size by size.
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
        // The switch is twice as wide as it is tall, for example 120 by 60 px when size is 60.
        // Each later reuse of sp assigns a new object, so this switch keeps its own params.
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
        
        // Action rows take touch events through the activity's gesture listener in addition to the
        // click listener set below.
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
        
        // The drawables are looked up by name. getIdentifier returns 0 when the name is absent,
        // and getDrawable then throws Resources.NotFoundException.
        int du = context.getResources().getIdentifier("im727b", "drawable", context.getPackageName());
        int dc = context.getResources().getIdentifier("im726b", "drawable", context.getPackageName());
        Drawable drawableUnchecked = context.getResources().getDrawable(du);
        Drawable drawableChecked = context.getResources().getDrawable(dc);
        StateListDrawable sld = new StateListDrawable(); 
        sld.addState(new int[] {android.R.attr.state_checked}, drawableChecked);  
        sld.addState(new int[] { }, drawableUnchecked);
        switchStates = sld;
        
        // A StateListDrawable uses the first state set that matches. The empty set matches
        // everything, so it must stay last or the checked image never shows.
        switchStates = new StateListDrawable(); 
        switchStates.addState(new int[] {android.R.attr.state_checked}, drawableChecked);  
        switchStates.addState(new int[] { }, drawableUnchecked);
        
        int ssu = context.getResources().getIdentifier("im532b", "drawable", context.getPackageName());
        int ssc = context.getResources().getIdentifier("im546b", "drawable", context.getPackageName());
        Drawable drawableSSUnchecked = context.getResources().getDrawable(ssu);
        Drawable drawableSSChecked = context.getResources().getDrawable(ssc);
        
        // shutterStates follows the same rule: the checked entry comes first and the empty
        // fallback last.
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
        // With weight 2.0, llpadd2 is only the base width. The field grows into the row's leftover
        // space.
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
        // The slider frame starts at three times size and also takes a weighted share of the
        // leftover space. It is hidden at the end of the constructor.
        sp = new LinearLayout.LayoutParams(size*3,size,1.0f);
        sliderframe = (LinearLayout) mview.findViewById(R.id.sliderframe);
        sliderframe.setLayoutParams(sp);
        action_dimmer_row_name = (TextView) mview.findViewById(R.id.sch_action_dimmer_row_name);
        action_dimmer_row_name.setPadding(llpadd,0,llpadd,0);
        action_dimmer_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int) dpi);
        action_dimmer_row_name.setTextColor(fgColor);
        
        action_dimmer_row_slider = (SeekBar) mview.findViewById(R.id.sch_action_dimmer_row_slider);
        
        // The handle uses the same 3*dpi dp as size, so the thumb is as tall as the other controls
        // in the row.
        float prehandlesize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, mp3dpi, r.getDisplayMetrics());
        int handlesize = (int) (prehandlesize + 0.5);  // dp to px
        
        // The offset is 1.5*dpi dp, half the handle. For example, a 60 px handle gets a 30 px
        // offset. Using the same value as the horizontal padding keeps the thumb's centre
        // reachable at both ends without clipping.
        float preoffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pp15dpi, r.getDisplayMetrics());
        int offset = (int) (preoffset + 0.5);  // dp to px
        
        Bitmap originalBitmap = BitmapFactory.decodeResource(r, R.drawable.dimmer_handle);
        // The dimmer_handle bitmap is scaled to a handlesize square, whatever its source size.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, handlesize, handlesize, true);

        Drawable d = new BitmapDrawable(r,scaledBitmap);
        // The bounds are set to the scaled bitmap's intrinsic size before the drawable is handed
        // to the SeekBar as its thumb.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        action_dimmer_row_slider.setThumb(d);
        action_dimmer_row_slider.setThumbOffset(offset);
        action_dimmer_row_slider.setPadding(offset,0,offset,0);
        
        action_dimmer_row_minbutton = (Button) mview.findViewById(R.id.sch_action_dimmer_row_minbutton);
        sp = new LinearLayout.LayoutParams(size,size);
        sp.setMargins(llpadd05,0,llpadd05,0);
        action_dimmer_row_minbutton.setLayoutParams(sp);
        
        action_dimmer_row_valueinput = (EditText) mview.findViewById(R.id.sch_action_dimmer_row_valueinput);
        // The value text is about 13% larger than the labels and rounded. For example, dpi 10
        // gives 11.3, which rounds to 11 sp.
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
        // The inversion switch draws the on or off image depending on its checked state.
        active_inv_row_switch.setBackgroundDrawable(sld2);
        
        // The action switch uses switchStates. shutterStates is only kept in its field here.
        action_switch_row_switch.setBackgroundDrawable(switchStates);
        
        // Whenever the inversion switch changes, it writes 1 or 0 into enabledComponentOptions.
        active_inv_row_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {
            	// If a text field currently holds focus, changingFocus runs before the row value
            	// is written.
            	if (focET != null)
            		changingFocus();
           	 	scheduleRow.enabledComponentOptions = onoff ? 1 : 0;
            }
        });
        
        
        // These listeners are registered before updateCells runs. Any checked state set there
        // fires them and writes into scheduleRow.
        action_switch_row_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {
            	scheduleRow.actionSR.onoff = onoff;
           	 	// After both checks, ival mirrors the switch: 0 when off and 1 when on. The second
           	 	// check reads the value just stored, so it always agrees with onoff.
           	 	if (!onoff)
           		 	scheduleRow.ival = 0;
            	if (scheduleRow.actionSR.onoff)
            		scheduleRow.ival = 1;
            }
        });
        
        type_row.setClickable(true);
        type_row.setOnClickListener(CellListener);
        
        // The visible-password variation shows plain text. Keyboards generally offer no
        // suggestions or autocorrection for this variation.
        name_row_value.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        
        name_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			 	// IME_NULL covers the Enter key from a hardware keyboard, and IME_ACTION_DONE
			 	// covers the Done key set below. Returning true consumes the action; every other
			 	// action is passed on.
			 	if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
					// focET is pointed at this field only for the duration of the changingFocus
					// call, then cleared, so a later focus gain sees no field being tracked.
					focET = name_row_value;
					changingFocus();
					focET = null;
					return true;
				} else
					return false;
            }
        });
        
        // The Done key requested here is what produces IME_ACTION_DONE in the editor listener
        // above.
        name_row_value.setImeOptions(EditorInfo.IME_ACTION_DONE);
        name_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		    public void onFocusChange(View v, boolean hasFocus) {
		        // Only gaining focus matters here. Losing focus leaves focET unchanged, and
		        // regaining focus on the same view does not call changingFocus again.
		        if(hasFocus) {
		        	if (focET != v)
		        		changingFocus();
		        	// This records the newly focused view so the next focus change, or a switch
		        	// toggle, knows a field was being edited.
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
        
        // The plus and minus buttons and the value field are the dimmer controls left visible. The
        // slider's frame is hidden at the end of the constructor.
        action_dimmer_row_plusbutton.setOnClickListener(DimmerPlusButtonListener);
        action_dimmer_row_minbutton.setOnClickListener(DimmerMinButtonListener);
        // DigitsKeyListener.getInstance() accepts only the digits 0 to 9, with no sign and no
        // decimal point.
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
        
        // The RGB cell is built with this controller as owner, shares scheduleRow, and uses
        // fgColor for both of its colour arguments.
        rgbcell = new RGBCell(context, this, null, scheduleRow, "",fgColor,fgColor);
        rgbcell.ext = true;
        action_rgb_row.addView(rgbcell);
        
        calendar_container = (LinearLayout) mview.findViewById(R.id.sch_calendar);
        calendar = new ScheduleCalendar(context);
        calendar_container.addView(calendar);
        // The calendar's parent is set after it has been added to its container, and before
        // updateCells runs.
        calendar.parent = this;
        
        // The dimmer row starts in button-and-field mode with the slider hidden.
        sliderframe.setVisibility(View.GONE);
        action_dimmer_row_minbutton.setVisibility(View.VISIBLE);
        action_dimmer_row_valueinput.setVisibility(View.VISIBLE);
        action_dimmer_row_plusbutton.setVisibility(View.VISIBLE);
        
        
        // updateCells runs only after every view is looked up, sized and wired, since it may read
        // or change any of them.
        updateCells();
		
		// updateBar comes last so that the bar colours, title and Done button set above are all in
		// place.
		pa.updateBar();
	}
}
