/*
 * Shows and edits the action part of one scheduler entry, the SetupRow scheduleRow that the
 * constructor receives together with the SetupController that opened it. The constructor inflates
 * the layout, sizes every row from the scaling values held by pageActivity, wires the listeners
 * and calls updateCells, which rebuilds the visible rows from scheduleRow; each editor writes into
 * scheduleRow and then calls updateCells again. The chosen action is read from commandSR when that
 * is set, otherwise from actionSR, and its type decides which of the text, switch, dimmer, RGB or
 * value rows appears. Typed text is committed through changingFocus using focET, wheel popups
 * share wheelRow and the curWheelValue fields, and the Done button hands scheduleRow to
 * parentScC.changeAction before popping this screen.
 */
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
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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
import de.evmevan.controltouch.helperclasses.wheel.OnWheelChangedListener;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.AbstractWheelTextAdapter;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * DefaultLocale covers the String.format calls that print temperatures without a locale, and
 * InflateParams covers inflating popup content with a null parent.
 */
@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ScheduleActionController extends CTViewController {
	// The constructor replaces this black default with 0xff093C5B before any label or the RGB cell
	// reads it.
	public int fgColor = Color.argb( 255, 0, 0, 0);

	// CellListener only moves focus into a row's editor while this is null; otherwise it clears
	// this editor's focus, hides the keyboard and resets it.
	public EditText focusET = null;							// EditText views referenzieren
	// Editor whose text is still pending; changingFocus casts it to EditText and copies its text
	// into scheduleRow, so it must hold name_row_value or action_value_row_value. Focus listeners
	// set it when an editor gains focus, and popups and editor actions reset it to null.
	public View focET = null;
	
	// Opening controller: its listItems2 feeds the action picker and its sunenabled flag changes
	// how the hour and minute wheel codes are applied.
	public SetupController parentSC = null;
	// Receives the edited row through changeAction when Done is tapped; the constructor does not
	// set it, so whoever creates this screen must assign it before Done can be used.
	public ScheduleController parentScC = null;
	
	// Passed on as the container of the action picker SetupController.
	public RelativeLayout container;
	
	// Same object as context, cast once in the constructor; used for system services, the layout
	// controller and updateBar.
	public pageActivity pa;
	public FrameLayout mview;
	public ScrollView sview;
	public LinearLayout linlay;

	// Four-digit year read once at construction; year wheels store their index as an offset from
	// it.
	public int curyear;
	// The entry being edited. Listeners write into it directly, so edits land on this object as
	// they happen, before Done hands it on.
	public SetupRow scheduleRow;
	
	public View split1a, split1b, split2a, split2b;

	public LinearLayout name_row;
	public TextView name_row_name;
	public EditText name_row_value;
	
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
	// Hosts the RGBCell created in the constructor.
	public LinearLayout action_rgb_row;

	public LinearLayout action_value_row;
	public TextView action_value_row_name;
	public EditText action_value_row_value;
	
	public LinearLayout action_change_row;
	public TextView action_change_row_name;

	public LinearLayout color1_row;
	public ImageView color1_row_check;

	public LinearLayout color2_row;
	public ImageView color2_row_check;

	public LinearLayout color3_row;
	public ImageView color3_row_check;

	public LinearLayout color4_row;
	public ImageView color4_row_check;

	public LinearLayout color5_row;
	public ImageView color5_row_check;

	public LinearLayout color6_row;
	public ImageView color6_row_check;
	// The one open wheel popup; the OK and Cancel listeners dismiss it through this field, so
	// opening a new popup replaces the reference.
	private PopupWindow popup = null;
	// Selected index per wheel: wheelChangeListener writes curWheelValue for a wheel whose n is 0
	// and curWheelValueK for n equal to K from 1 to 7.
	private int curWheelValue, curWheelValue1, curWheelValue2, curWheelValue3, curWheelValue4, curWheelValue5, curWheelValue6, curWheelValue7;
	// Labels of the single wheel; for combo boxes the selected label, wheelValues[curWheelValue],
	// is what gets stored.
	private String[] wheelValues, wheelValues1, wheelValues2, wheelValues3;
	// Code telling the wheel listeners which field the open popup edits: 11 stores a combo text
	// and 1131 an HVAC mode; the listeners also decode 0, 4, 6, 61, 62, 7, 8 and 9.
	private int wheelRow;
	// Checked and unchecked backgrounds for the toggle; updateCells uses shutterStates when the
	// action row's options is 2 and switchStates otherwise.
	public StateListDrawable switchStates, shutterStates;
	// Writes only when the finger lifts, so dragging the slider leaves scheduleRow untouched until
	// then.
	private SeekBar.OnSeekBarChangeListener DimmerChangeListener = new SeekBar.OnSeekBarChangeListener () {
		public void onStopTrackingTouch(SeekBar arg0) {
			// ival takes the raw slider position and the number field is refreshed to match it.
			scheduleRow.ival = arg0.getProgress();
			scheduleRow.fval = arg0.getProgress()/100;
			action_dimmer_row_valueinput.setText("" + scheduleRow.ival);
		}
		public void onStartTrackingTouch(SeekBar arg0) { }
		public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) { }
	};

	// One tap handler for every clickable row: it compares v against each row field, so several
	// branches can run for one tap, and it finishes by deciding about the keyboard.
	private OnClickListener CellListener = new OnClickListener() {
		public void onClick(View v) {
			pageActivity pca = (pageActivity) context;
			Resources resources = pca.getResources();
			float GSF = pca.iKNX.appSettings.GSF;
			float px5 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*GSF, resources.getDisplayMetrics());
			float px10 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10*GSF, resources.getDisplayMetrics());
			float px20 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20*GSF, resources.getDisplayMetrics());

			// A tap on anything other than the focused editor first commits that editor's text;
			// changingFocus returns false, so the tap is then handled as usual.
			if (focET != (View)v) {
				if (changingFocus()) {
					focET = null;
					return;
				}
			}

			if (v == action_change_row || v == action_change_row_name) {
				// The picker gets a fresh list with a no-action row of type -3 placed first,
				// followed by the same row objects as parentSC.listItems2, so the parent's list
				// itself is not changed.
				ArrayList <SetupRow> listItems2 = ((ScheduleActionController) self).parentSC.listItems2;
				ArrayList <SetupRow> copylistItems2 = new ArrayList <SetupRow> ();
				SetupRow srnew = new SetupRow(); srnew.type = -3; srnew.name = context.getResources().getString(R.string.ls_no_action); copylistItems2.add(srnew);
				for (int acc = 0; acc < listItems2.size(); acc++) copylistItems2.add(listItems2.get(acc));
				// Mode 8 and parentScCA tie the picker back to this controller; it is pushed on
				// the layout controller above this screen.
				SetupController sc = new SetupController(pca, 8, ((ScheduleActionController) self).container, copylistItems2);
				sc.parentScCA = (ScheduleActionController) self;
				pca.layoutController.pushCTViewController(sc, (ScheduleActionController) self, true);
			}

			// commandSR overrides actionSR when both are set; changingFocus and updateCells make
			// the same choice, so all three must stay in step.
			SetupRow curactionSetupRow = scheduleRow.actionSR, commandSR;
			int actiontype = 0; if (curactionSetupRow != null) { actiontype = curactionSetupRow.type; } 
			if ((commandSR = scheduleRow.commandSR) != null) { actiontype = commandSR.type; curactionSetupRow = commandSR; }
			if (v == action_text_row || v == action_text_row_name) {
				float fsize = pca.iKNX.BJEREM*pca.iKNX.appSettings.GSF;
				// Half of fsize in dp converted to pixels and rounded by adding 0.5 before the int
				// cast, e.g. 7.6 px becomes 8.
				int rsiz = (int) (0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.5f*fsize), resources.getDisplayMetrics())));

				if (actiontype == 31) {						// hvac mode - get hvac mode from list
					LayoutInflater inflater = (LayoutInflater) pca.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View inflatedView = inflater.inflate(R.layout.wheel_single, null, false);
					popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

					WheelView wv = (WheelView) popup.getContentView().findViewById(R.id.single);

					String tempString = context.getResources().getString(R.string.ls_hvac_mode_1) + "," + context.getResources().getString(R.string.ls_hvac_mode_2) + "," + context.getResources().getString(R.string.ls_hvac_mode_3);
					// The three labels are joined with commas and split again, so a comma inside a
					// label would turn it into extra wheel entries.
					wheelValues = tempString.split(",");

					if (wheelValues.length > 0) {
						AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues); adapter.setItemResource(R.layout.wheel_text_item); adapter.setItemTextResource(R.id.text);
						// 1131 tells both wheel listeners to store the index as an HVAC mode
						// number.
						wheelRow = 1131;
						// Modes 1 to 3 map to indexes 0 to 2 and other values are clamped, e.g.
						// ival 0 opens at index 0 and ival 4 at index 2.
						curWheelValue = scheduleRow.ival - 1;
						if (curWheelValue < 0) curWheelValue = 0; if (curWheelValue > 2) curWheelValue = 2;
						// n 0 makes wheelChangeListener route this wheel's changes into
						// curWheelValue.
						wv.n = 0;
						wv.setViewAdapter(adapter); wv.addChangingListener(wheelChangeListener); wv.setCurrentItem(curWheelValue);
					
						Button btn1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
						btn1.setText(R.string.ls_cancel);
						btn1.setOnClickListener(popupCancelWheelListener);
						// Both buttons get a fixed width of 130 scaled dp, rsiz margins and
						// padding, and fsize rounded to whole sp as text size.
						int w1 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*pca.iKNX.appSettings.GSF, resources.getDisplayMetrics()))); 
						int h1 = LayoutParams.WRAP_CONTENT; 
						int ssiz = (int) (0.5 + (fsize*1.0f));
						LayoutParams params = new LayoutParams (w1, h1); params.setMargins (rsiz, rsiz, rsiz, rsiz); btn1.setPadding(rsiz, rsiz, rsiz, rsiz); btn1.setLayoutParams(params); btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);

						Button btn2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
						btn2.setText(R.string.ls_ok);
						btn2.setOnClickListener(popupOKWheelListener);
						w1 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*pca.iKNX.appSettings.GSF, resources.getDisplayMetrics()))); 
						h1 = LayoutParams.WRAP_CONTENT; 
						params = new LayoutParams (w1, h1); params.setMargins (rsiz, rsiz, rsiz, rsiz); btn2.setPadding(rsiz, rsiz, rsiz, rsiz); btn2.setLayoutParams(params); btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
						// Shown at the bottom of the activity's panels layout, not anchored to the
						// tapped row.
						popup.showAtLocation((View) pca.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
					}
				}
				if (actiontype == 1005) {						// combo box - get value from list
					LayoutInflater inflater = (LayoutInflater) pca.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View inflatedView = inflater.inflate(R.layout.wheel_single, null, false);
					popup = new PopupWindow(inflatedView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

					WheelView wv = (WheelView) popup.getContentView().findViewById(R.id.single);

					// The options come from the comma-separated list that addAction copies into
					// the command row.
					wheelValues = curactionSetupRow.svalcsv.split(",");
					
					if (wheelValues.length > 0) {
						AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues); adapter.setItemResource(R.layout.wheel_text_item); adapter.setItemTextResource(R.id.text);
						// Wheel text is 12 scaled sp converted to pixels, since the adapter takes
						// a pixel size.
						int px12 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*pca.iKNX.appSettings.GSF, resources.getDisplayMetrics()))); adapter.setTextSize(px12);
						wheelRow = 11;
						int ccc = 0;
						// Opens on the entry equal to sval; if several match the last one wins,
						// and with no match, such as the empty sval set by addAction, index 0 is
						// used.
						for (int acc = 0; acc < wheelValues.length; acc++) if (wheelValues[acc].compareTo(scheduleRow.sval) == 0) ccc = acc;
						curWheelValue = ccc;
						wv.setViewAdapter(adapter); wv.n = 0;wv.addChangingListener(wheelChangeListener); wv.setCurrentItem(ccc);
					
						Button btn1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
						btn1.setText(R.string.ls_cancel);
						btn1.setOnClickListener(popupCancelWheelListener);
						int w1 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*pca.iKNX.appSettings.GSF, resources.getDisplayMetrics()))); 
						int h1 = LayoutParams.WRAP_CONTENT; 
						int ssiz = (int) (0.5 + (fsize*1.0f));
						LayoutParams params = new LayoutParams (w1, h1); params.setMargins (rsiz, rsiz, rsiz, rsiz); btn1.setPadding(rsiz, rsiz, rsiz, rsiz); btn1.setLayoutParams(params); btn1.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);

						Button btn2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
						btn2.setText(R.string.ls_ok);
						btn2.setOnClickListener(popupOKWheelListener);
						w1 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*pca.iKNX.appSettings.GSF, resources.getDisplayMetrics()))); 
						h1 = LayoutParams.WRAP_CONTENT; 
						params = new LayoutParams (w1, h1); params.setMargins (rsiz, rsiz, rsiz, rsiz); btn2.setPadding(rsiz, rsiz, rsiz, rsiz); btn2.setLayoutParams(params); btn2.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
						popup.showAtLocation((View) pca.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
					}
				}
			}
			if (v == action_switch_row || v == action_switch_row_name) {
				// Tapping the row flips the state: ival 0 or less turns it on and anything above
				// turns it off, then ival is set to 1 or 0 to match. setChecked can also fire the
				// toggle's own listener, which writes actionSR.onoff and ival the same way.
				if (actiontype == 0) { scheduleRow.onoff = (scheduleRow.ival <= 0); action_switch_row_switch.setChecked(scheduleRow.onoff);
					if (!scheduleRow.onoff) scheduleRow.ival = 0;
					if ( scheduleRow.onoff) scheduleRow.ival = 1;
				}
			}
			if (v == action_dimmer_row) { }
			if (v == action_dimmer_row_name) { }

			// Each color row stores its number 1 to 6, and updateCells then moves the check mark.
			if (v == color1_row) { scheduleRow.color = 1; updateCells(); }
			if (v == color2_row) { scheduleRow.color = 2; updateCells(); }
			if (v == color3_row) { scheduleRow.color = 3; updateCells(); }
			if (v == color4_row) { scheduleRow.color = 4; updateCells(); }
			if (v == color5_row) { scheduleRow.color = 5; updateCells(); }
			if (v == color6_row) { scheduleRow.color = 6; updateCells(); }

			// A tap on the value or name row moves focus into that row's editor and keeps the
			// keyboard; any other tap clears focusET's focus and hides the keyboard.
			boolean hideKeyboard = true;
			if ((v == action_value_row || v == action_value_row_name) && focusET == null) { action_value_row_value.requestFocus(); hideKeyboard = false; }
			if ((v == name_row || v == name_row_name) && focusET == null) { name_row_value.requestFocus(); hideKeyboard = false; }

			if (hideKeyboard && focusET != null) {
				focusET.clearFocus();
				InputMethodManager imm = (InputMethodManager) pca.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				focusET = null;
			}
		}
	};
	
	// Cancel only closes the popup; values wheelChangeListener already wrote into scheduleRow
	// while the wheel turned stay there.
	private OnClickListener popupCancelWheelListener = new OnClickListener() { public void onClick(View v) { popup.dismiss(); focET = null; } };
	// Applies the selection for the code in wheelRow, then resets focET, dismisses the popup and
	// redraws. wheelChangeListener does the same decoding on each change, so both must map indexes
	// alike.
	private OnClickListener popupOKWheelListener = new OnClickListener() { public void onClick(View v) { 
		if (wheelRow == 0) {
			// Indexes 0 and 1 reset enabledComponent to -1; any other index disables the entry,
			// keeps a component number already set and raises a negative one to 0.
			if (curWheelValue == 0) { scheduleRow.enabled = true; scheduleRow.enabledComponent = -1; }		// Always
			else
			if (curWheelValue == 1) { scheduleRow.enabled = false; scheduleRow.enabledComponent = -1; }		// Never
			else { scheduleRow.enabled = false; if (scheduleRow.enabledComponent < 0) scheduleRow.enabledComponent = 0; }
		}
		if (wheelRow == 6) { 
			// Index 0 stores year 0; index k stores curyear + k - 1, so index 1 is the current
			// year and index 2 the next one.
			if (curWheelValue1 == 0) scheduleRow.year = 0; else scheduleRow.year = curyear + curWheelValue1-1;
			// Month and day are stored as the raw wheel indexes.
			scheduleRow.month = curWheelValue2;
			scheduleRow.day = curWheelValue3;
		}
		if (wheelRow == 7) { 
			// Seven wheels build a bitmask where each wheel at index 0 sets its bit: wheels 1 and
			// 3 at index 0 and the rest elsewhere give 1 + 4 = 5.
			int daysOfWeek = 0;
			if (curWheelValue1 == 0) daysOfWeek += 1;
			if (curWheelValue2 == 0) daysOfWeek += 2;
			if (curWheelValue3 == 0) daysOfWeek += 4;
			if (curWheelValue4 == 0) daysOfWeek += 8;
			if (curWheelValue5 == 0) daysOfWeek += 16;
			if (curWheelValue6 == 0) daysOfWeek += 32;
			if (curWheelValue7 == 0) daysOfWeek += 64;
			scheduleRow.wday = daysOfWeek;
		}
		// With sunenabled, index 0 turns an hour above 23 other than 255 into hour 255 and minute
		// 255, and indexes 1 and 2 switch to hour 253 or 254 with minute 128 unless that hour is
		// already set, which keeps its chosen minute.
		if (wheelRow == 8 && parentSC.sunenabled) {
			if (curWheelValue == 0) { if (scheduleRow.hour > 23 && scheduleRow.hour != 255) { scheduleRow.hour = 255;scheduleRow.minute = 255; } }
			else if (curWheelValue == 1) { if (scheduleRow.hour != 253) { scheduleRow.hour = 253;scheduleRow.minute = 128; } }
			else if (curWheelValue == 2) { if (scheduleRow.hour != 254) { scheduleRow.hour = 254;scheduleRow.minute = 128; } }
		} else
		if (wheelRow == 8 && !parentSC.sunenabled) {
			// Without sunenabled, any hour above 23 falls back to 0.
			if (scheduleRow.hour > 23) { scheduleRow.hour = 0; }
		}

		// For hours 253 and 254 each minute wheel index picks a fixed code, e.g. index 2 gives 98,
		// while index 4 or any index past 8 keeps the default 128.
		if (wheelRow == 9 && parentSC.sunenabled && (scheduleRow.hour == 253 || scheduleRow.hour == 254)) {
			int minute = 128;
			if (curWheelValue == 0) minute = 8;
			if (curWheelValue == 1) minute = 68;
			if (curWheelValue == 2) minute = 98;
			if (curWheelValue == 3) minute = 113;
			if (curWheelValue == 5) minute = 143;
			if (curWheelValue == 6) minute = 158;
			if (curWheelValue == 7) minute = 188;
			if (curWheelValue == 8) minute = 248;
			scheduleRow.minute = minute;
		} else
		if (wheelRow == 9) {
			// Index 0 stores 255 for the hour or minute; index k stores k - 1, so hour index 8
			// gives 7.
			scheduleRow.hour = curWheelValue1 - 1; if (scheduleRow.hour < 0) scheduleRow.hour = 255;
			scheduleRow.minute = curWheelValue2 - 1; if (scheduleRow.minute < 0) scheduleRow.minute = 255;
		}

		if (wheelRow == 11) {
			// Stores the label text itself, not its index.
			scheduleRow.sval = wheelValues[curWheelValue];
		}
		if (wheelRow == 1131) {
			// Indexes 0 to 2 become modes 1 to 3.
			scheduleRow.ival = curWheelValue + 1;
		}

		// Redraws from the updated scheduleRow after the popup closes.
		focET = null; popup.dismiss(); updateCells();
	} };
	// Runs on every wheel movement: stores the new index in the slot picked by wheel.n and at once
	// writes the decoded value into scheduleRow, so a change takes effect before OK is pressed.
	private OnWheelChangedListener wheelChangeListener = new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {
			if (wheel.n == 0) { curWheelValue = newValue; } else
			if (wheel.n == 1) { curWheelValue1 = newValue; } else
			if (wheel.n == 2) { curWheelValue2 = newValue; } else
			if (wheel.n == 3) { curWheelValue3 = newValue; } else 
			if (wheel.n == 4) { curWheelValue4 = newValue; } else
			if (wheel.n == 5) { curWheelValue5 = newValue; } else
			if (wheel.n == 6) { curWheelValue6 = newValue; } else
			if (wheel.n == 7) { curWheelValue7 = newValue; }

			// Same mapping as the OK path, plus index 3, which disables the entry and sets
			// enabledComponent to -2.
			if (wheelRow == 0) {
				if (curWheelValue == 0) { scheduleRow.enabled = true; scheduleRow.enabledComponent = -1; }		// Always
				else
				if (curWheelValue == 1) { scheduleRow.enabled = false; scheduleRow.enabledComponent = -1; }		// Never
				else
				if (curWheelValue == 2) { scheduleRow.enabled = false; if (scheduleRow.enabledComponent < 0) scheduleRow.enabledComponent = 0; }
				else
				if (curWheelValue == 3) { scheduleRow.enabled = false; scheduleRow.enabledComponent = -2; }
			}
			// Code 4 stores the index directly as the entry type.
			if (wheelRow == 4) { scheduleRow.type = curWheelValue; }
			if (wheelRow == 6) { 
				if (curWheelValue1 == 0) scheduleRow.year = 0; else scheduleRow.year = curyear + curWheelValue1-1;
				scheduleRow.month = curWheelValue2;
				scheduleRow.day = curWheelValue3;
			}

			// Codes 61 and 62 pack a date as year*10000 + month*100 + day into fromdd or todd;
			// year index 0 means year 0, so month index 3 and day index 15 give 315.
			if (wheelRow == 61 || wheelRow ==62) { 
				int year = curWheelValue1; if (year != 0) { year = curWheelValue1 + curyear - 1; }
				int dd = year*10000+curWheelValue2*100+curWheelValue3;
				if (wheelRow == 61) scheduleRow.fromdd = dd;
				if (wheelRow == 62) scheduleRow.todd = dd;
			}

			if (wheelRow == 7) { 
				int daysOfWeek = 0;
				if (curWheelValue1 == 0) daysOfWeek += 1;
				if (curWheelValue2 == 0) daysOfWeek += 2;
				if (curWheelValue3 == 0) daysOfWeek += 4;
				if (curWheelValue4 == 0) daysOfWeek += 8;
				if (curWheelValue5 == 0) daysOfWeek += 16;
				if (curWheelValue6 == 0) daysOfWeek += 32;
				if (curWheelValue7 == 0) daysOfWeek += 64;
				scheduleRow.wday = daysOfWeek;
			}
			if (wheelRow == 8 && parentSC.sunenabled) {
				if (curWheelValue == 0) { if (scheduleRow.hour > 23 && scheduleRow.hour != 255) { scheduleRow.hour = 255;scheduleRow.minute = 255; } }
				else if (curWheelValue == 1) { if (scheduleRow.hour != 253) { scheduleRow.hour = 253;scheduleRow.minute = 128; } }
				else if (curWheelValue == 2) { if (scheduleRow.hour != 254) { scheduleRow.hour = 254;scheduleRow.minute = 128; } }
			} else
			if (wheelRow == 8 && !parentSC.sunenabled) {
				if (scheduleRow.hour > 23) { scheduleRow.hour = 0; }
			}

			if (wheelRow == 9 && parentSC.sunenabled && (scheduleRow.hour == 253 || scheduleRow.hour == 254)) {
				int minute = 128;
				if (curWheelValue == 0) minute = 8;
				if (curWheelValue == 1) minute = 68;
				if (curWheelValue == 2) minute = 98;
				if (curWheelValue == 3) minute = 113;
				if (curWheelValue == 5) minute = 143;
				if (curWheelValue == 6) minute = 158;
				if (curWheelValue == 7) minute = 188;
				if (curWheelValue == 8) minute = 248;
				scheduleRow.minute = minute;
			} else
			if (wheelRow == 9) {
				scheduleRow.hour = curWheelValue1 - 1; if (scheduleRow.hour < 0) scheduleRow.hour = 255;
				scheduleRow.minute = curWheelValue2 - 1; if (scheduleRow.minute < 0) scheduleRow.minute = 255;
			}

			if (wheelRow == 11) { scheduleRow.sval = wheelValues[curWheelValue]; }
			if (wheelRow == 1131) { scheduleRow.ival = curWheelValue + 1; }

			// Redraws after each step so the labels follow the wheel.
			focET = null;
			updateCells();
		}
	};
	// Commits any pending editor text first so the last typed value reaches scheduleRow, then
	// hands the row to parentScC.changeAction and pops this screen.
	private OnClickListener doneButtonListener = new OnClickListener() {
		public void onClick(View v) {
			changingFocus();
			parentScC.changeAction(scheduleRow);
			pa.layoutController.popCTViewController(false);
		}
	};

	// The step is 5 when the slider maximum is 60 or more (60 / 20 = 3) and 1 otherwise, e.g.
	// maximum 100 steps by 5 and maximum 40 by 1. SeekBar.setProgress clamps to 0..max, so reading
	// progress back keeps ival in range.
	private OnClickListener DimmerMinButtonListener = new OnClickListener() {
		public void onClick(View v) {
			int step = action_dimmer_row_slider.getMax() / 20;
			if (step < 3) step = 1; else step = 5;
			int val = action_dimmer_row_slider.getProgress()-step;
			action_dimmer_row_slider.setProgress(val);
			// fval holds the position in hundredths, e.g. progress 45 gives 0.45.
			scheduleRow.ival = action_dimmer_row_slider.getProgress();
			scheduleRow.fval = action_dimmer_row_slider.getProgress()/100.0f;
			action_dimmer_row_valueinput.setText("" + scheduleRow.ival);
			// A button press ends typing in the number field and hides the keyboard.
			if (action_dimmer_row_valueinput.hasFocus()) {
				InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);
				action_dimmer_row_valueinput.clearFocus();
			}
		}
	};

	// Mirrors DimmerMinButtonListener with the step added instead of subtracted.
	private OnClickListener DimmerPlusButtonListener = new OnClickListener() {
		public void onClick(View v) {
			int step = action_dimmer_row_slider.getMax() / 20;
			if (step < 3) step = 1; else step = 5;
			int val = action_dimmer_row_slider.getProgress()+step;
			action_dimmer_row_slider.setProgress(val);
			scheduleRow.ival = action_dimmer_row_slider.getProgress();
			scheduleRow.fval = action_dimmer_row_slider.getProgress()/100.0f;
			action_dimmer_row_valueinput.setText("" + scheduleRow.ival);
			if (action_dimmer_row_valueinput.hasFocus()) {
				InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);
				action_dimmer_row_valueinput.clearFocus();
			}
		}
	};

	// Enter or Done parses the typed number, and text that does not parse counts as 0. The slider
	// clamps it, so typing 250 with maximum 100 stores 100 and rewrites the field to show 100.
	private TextView.OnEditorActionListener DimmerEditorListener = new TextView.OnEditorActionListener() {
		public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
			if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
				int val = 0;
				try {
					String sval = action_dimmer_row_valueinput.getText().toString();
					val = Integer.parseInt(sval);
				} catch(Exception e) { }
				action_dimmer_row_slider.setProgress(val);
				scheduleRow.ival = action_dimmer_row_slider.getProgress();
				scheduleRow.fval = action_dimmer_row_slider.getProgress()/100.0f;
				action_dimmer_row_valueinput.setText("" + scheduleRow.ival);

				if (action_dimmer_row_valueinput.hasFocus()) {
					InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);
					action_dimmer_row_valueinput.clearFocus();
				}
				// Returning true marks the editor action as handled; other actions fall through
				// with false.
				return true;
			}
			return false;
		}
	};

	// Reference to this controller for the inner listeners, which cast it back to
	// ScheduleActionController.
	public Object self = this;
	
	// RGB editor bound to scheduleRow, shown only for type 5 actions.
	public RGBCell rgbcell;

	// Stores the entry and opening controller, builds every row and draws the initial state;
	// parentScC is left for the caller to set.
	public ScheduleActionController (Context context, RelativeLayout container, SetupRow srow, SetupController sc) {
		super(context, container);

		scheduleRow = srow;
		parentSC = sc;
		// DateFormat with the pattern yyyy yields the four-digit year as text, which is parsed to
		// an int.
		curyear = Integer.valueOf((String) DateFormat.format("yyyy", Calendar.getInstance() ) );
		
		focET = null;

		pageActivity pca = (pageActivity) context; pa = pca;
		pca.iKNX.configMenuDisplayed = true;

		// Inflates into view, the root from CTViewController, attaching the layout at once.
		mview = (FrameLayout)pca.getLayoutInflater ().inflate(R.layout.schedulesetup_action, view, true);
		sview = (ScrollView) mview.findViewById(R.id.scrollview);
		linlay = (LinearLayout) sview.findViewById(R.id.linlayconfig);

		// Bar colors come from the shared styler; the content uses a white background with fgColor
		// for labels.
		barBgColor = pa.layoutController.styler.barBGColor();
		barFgColor = Color.WHITE;
		backgroundColor = 0xffffffff;
		fgColor = 0xff093C5B;
	
		// The Done button is handed to the base class as rightBarButton; pa.updateBar at the end
		// shows it together with the title.
		RightBarButton rightbarbutton = new RightBarButton();
		rightbarbutton.name = context.getResources().getString(R.string.ls_done);
		rightbarbutton.backgroundDrawable = R.drawable.bjecheck;
		
		rightbarbutton.onClickListener = doneButtonListener; 
		rightBarButton = rightbarbutton;				// provide right bar button 
		
		title = context.getResources().getString(R.string.ls_scheduler);		// Titel

		//
		// Cells
		//

		Resources resources = pca.getResources();
		float GSF = pca.iKNX.appSettings.GSF;
		float BJEREM = pca.iKNX.BJEREM;
		
		// fsize is BJEREM scaled by GSF and px1 is one GSF-scaled dp in pixels; each pxN
		// multiplies px1 and adds 0.5 before the int cast, e.g. px1 of 2.25 gives px5 = (int)
		// 11.75 = 11.
		float fsize = BJEREM*GSF;
		float px1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, GSF, resources.getDisplayMetrics());
		int px3 = (int)(0.5 + (px1*3));
		int px4 = (int)(0.5 + (px1*4));
		int px5 = (int)(0.5 + (5*px1) );
		int px10 = (int)(0.5 + (10*px1) );
		int px20 = (int)(0.5 + (20*px1) );
		int px30 = (int)(0.5 + (30*px1) );
		int px33 = (int)(0.5 + (33*px1) );
		int px60 = (int)(0.5 + (px1*60) );
		// Label text size is 14 times GSF, rounded, used as sp; GSF 1.2 gives (int) 17.3 = 17.
		int ssiz = (int)(0.5 + (pca.iKNX.appSettings.GSF*14));
		int rsiz = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (0.5f*fsize), resources.getDisplayMetrics())));
		int rsiz2 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (1.0f*fsize), resources.getDisplayMetrics())));
		int isiz = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (3.0f*fsize), resources.getDisplayMetrics())));

		// Row height is 4*fsize + 2 dp in pixels, shared by every row through rowY.
		int risizm2fpx1 = (int)(0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (4*fsize+2), resources.getDisplayMetrics())));

		int rowX = LayoutParams.FILL_PARENT;
		int rowY = risizm2fpx1;

		new LayoutParams(LayoutParams.FILL_PARENT, px30, 1.0f).setMargins(px5, 0, px5, 0);
		LayoutParams iconParams = new LayoutParams(px30, px30); iconParams.setMargins(0, 0, px5, 0);
		new LayoutParams(px60, px30).setMargins(0, 0, px5, 0);

		// splits
		{
			split1a = mview.findViewById(R.id.sch_split1a);
			split1b = mview.findViewById(R.id.sch_split1b);
			split2a = mview.findViewById(R.id.sch_split2a);
			split2b = mview.findViewById(R.id.sch_split2b);
		}

		// name row
		{
			name_row = (LinearLayout) mview.findViewById(R.id.sch_name_row);
			// Each row spans the full width at height rowY.
			name_row.setLayoutParams(new LayoutParams(rowX, rowY));
			name_row_name = (TextView) mview.findViewById(R.id.sch_name_row_name);
			name_row_value = (EditText) mview.findViewById(R.id.sch_name_row_value);
		
			// Label and editor split the row by weights 3 and 2 on top of their base widths.
			LayoutParams params = new LayoutParams(px30, px30, 3.0f); params.setMargins (px10, 0, px5, 0); name_row_name.setLayoutParams(params); 
			name_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
		
			params = new LayoutParams(px20, px33, 2.0f); params.setMargins (px3, px5, px5, px4);
			name_row_value.setLayoutParams(params); 
			name_row_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
		}
		
		// action_text row
		{
			action_text_row = (LinearLayout) mview.findViewById(R.id.sch_action_text_row);
			action_text_row.setLayoutParams(new LayoutParams(rowX, rowY));
			action_text_row_name = (TextView) mview.findViewById(R.id.sch_action_text_row_name);
			action_text_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
		}
		
		// action_switch row
		{
			action_switch_row = (LinearLayout) mview.findViewById(R.id.sch_action_switch_row);
			action_switch_row.setLayoutParams(new LayoutParams(rowX, rowY));
			action_switch_row_name = (TextView) mview.findViewById(R.id.sch_action_switch_row_name);
			action_switch_row_name.setPadding(rsiz2, 0, rsiz2, 0);
			action_switch_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
			action_switch_row_name.setTextColor(fgColor);
			action_switch_row_switch = (ToggleButton) mview.findViewById(R.id.sch_action_switch_row_switch);
			// The toggle is a square of isiz, three fsize dp, with rsiz2 side and rsiz vertical
			// margins.
			LayoutParams params = new LayoutParams (isiz, isiz); params.setMargins (rsiz2, rsiz, rsiz2, rsiz);	action_switch_row_switch.setLayoutParams(params);
		}

		// action_dimmer row
		{
			action_dimmer_row = (LinearLayout) mview.findViewById(R.id.sch_action_dimmer_row);
			action_dimmer_row.setLayoutParams(new LayoutParams(rowX, rowY));
			// The slider frame is three toggles wide with weight 1, so it takes the space left
			// beside the buttons.
			LayoutParams params = new LayoutParams (isiz*3, isiz, 1); sliderframe = (LinearLayout) mview.findViewById(R.id.sliderframe); sliderframe.setLayoutParams(params);
			action_dimmer_row_name = (TextView) mview.findViewById(R.id.sch_action_dimmer_row_name);
			action_dimmer_row_name.setPadding(rsiz2, 0, rsiz2, 0);
			action_dimmer_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
			action_dimmer_row_name.setTextColor(fgColor);
			action_dimmer_row_slider = (SeekBar) mview.findViewById(R.id.sch_action_dimmer_row_slider);
			// The thumb bitmap is scaled to a sih square and xoff is half of sih; using xoff as
			// thumb offset and side padding lets the thumb centre reach both ends of the track.
			int sih = (int) (0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (3*fsize), resources.getDisplayMetrics())));				// handle size
			int xoff = (int) (0.5 + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (1.5f*fsize), resources.getDisplayMetrics())));			// x-offset for handle
			Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.dimmer_handle); Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, sih, sih, true); Drawable d = new BitmapDrawable(resources, scaledBitmap); d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			action_dimmer_row_slider.setThumb(d); action_dimmer_row_slider.setThumbOffset(xoff); action_dimmer_row_slider.setPadding(xoff, 0, xoff, 0);
			
			action_dimmer_row_minbutton = (Button) mview.findViewById(R.id.sch_action_dimmer_row_minbutton);
			params = new LayoutParams (isiz, isiz); params.setMargins (rsiz, 0, rsiz, 0); action_dimmer_row_minbutton.setLayoutParams(params);

			// The number field text is 1.13 times fsize, rounded to whole sp.
			action_dimmer_row_valueinput = (EditText) mview.findViewById(R.id.sch_action_dimmer_row_valueinput); action_dimmer_row_valueinput.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(0.5 + (1.13f*fsize)));
			params = new LayoutParams (isiz*2, isiz); params.setMargins (rsiz, rsiz, rsiz, rsiz); action_dimmer_row_valueinput.setLayoutParams(params);

			action_dimmer_row_plusbutton = (Button) mview.findViewById(R.id.sch_action_dimmer_row_plusbutton);
			params = new LayoutParams (isiz, isiz); params.setMargins (rsiz, 0, rsiz, 0); action_dimmer_row_plusbutton.setLayoutParams(params);
		}

		// action_rgb row

		action_rgb_row = (LinearLayout) mview.findViewById(R.id.sch_action_rgb_row);

		// action_value row
		{
			action_value_row = (LinearLayout) mview.findViewById(R.id.sch_action_value_row);
			action_value_row.setLayoutParams(new LayoutParams(rowX, rowY));
			action_value_row_name = (TextView) mview.findViewById(R.id.sch_action_value_row_name);
			LayoutParams params = new LayoutParams(px30, px30, 3.0f); params.setMargins (px10, 0, px5, 0); action_value_row_name.setLayoutParams(params); 
			action_value_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);			action_value_row_name.setTextColor(fgColor);
			action_value_row_value = (EditText) mview.findViewById(R.id.sch_action_value_row_value);

			params = new LayoutParams(px20, px33, 2.0f); params.setMargins (px3, px5, px5, px4);
			action_value_row_value.setLayoutParams(params); 
			action_value_row_value.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
		}

		// action_change row
		{
			action_change_row = (LinearLayout) mview.findViewById(R.id.sch_action_change_row);
			action_change_row.setLayoutParams(new LayoutParams(rowX, rowY));
			action_change_row_name = (TextView) mview.findViewById(R.id.sch_action_change_row_name);
			LayoutParams params = new LayoutParams(px30, px30, 1.0f); params.setMargins (px5, 0, px5, 0); action_change_row_name.setLayoutParams(params); 
			action_change_row_name.setTextSize(TypedValue.COMPLEX_UNIT_SP,ssiz);
			ImageView tempIV = (ImageView) mview.findViewById(R.id.sch_action_change_row_pageicon); tempIV.setLayoutParams(iconParams);
		}
		
		// color1 row
		{
			color1_row = (LinearLayout) mview.findViewById(R.id.sch_color1_row);
			color1_row.setLayoutParams(new LayoutParams(rowX, rowY));
			color1_row_check = (ImageView) mview.findViewById(R.id.sch_color1_row_check);
		}

		// color2 row
		{
			color2_row = (LinearLayout) mview.findViewById(R.id.sch_color2_row);
			color2_row.setLayoutParams(new LayoutParams(rowX, rowY));
			color2_row_check = (ImageView) mview.findViewById(R.id.sch_color2_row_check);
		}

		// color3 row
		{
			color3_row = (LinearLayout) mview.findViewById(R.id.sch_color3_row);
			color3_row.setLayoutParams(new LayoutParams(rowX, rowY));
			color3_row_check = (ImageView) mview.findViewById(R.id.sch_color3_row_check);
		}

		// color4 row
		{
			color4_row = (LinearLayout) mview.findViewById(R.id.sch_color4_row);
			color4_row.setLayoutParams(new LayoutParams(rowX, rowY));
			color4_row_check = (ImageView) mview.findViewById(R.id.sch_color4_row_check);
		}

		// color5 row
		{
			color5_row = (LinearLayout) mview.findViewById(R.id.sch_color5_row);
			color5_row.setLayoutParams(new LayoutParams(rowX, rowY));
			color5_row_check = (ImageView) mview.findViewById(R.id.sch_color5_row_check);
		}

		// color6 row
		{
			color6_row = (LinearLayout) mview.findViewById(R.id.sch_color6_row);
			color6_row.setLayoutParams(new LayoutParams(rowX, rowY));
			color6_row_check = (ImageView) mview.findViewById(R.id.sch_color6_row_check);
		}

		//
		// switch view
		//

		Resources res = context.getResources();

		// Drawables are looked up by name at run time, so they must exist in the package;
		// getIdentifier returns 0 otherwise and getDrawable then throws.
		int ResID0 = res.getIdentifier ("im727b", "drawable", context.getPackageName());
		int ResID1 = res.getIdentifier ("im726b", "drawable", context.getPackageName());
		
		Drawable drawable0 = res.getDrawable (ResID0);
		Drawable drawable1 = res.getDrawable (ResID1);

        StateListDrawable states = new StateListDrawable();
		
        states.addState(new int[] {android.R.attr.state_checked}, drawable1);
        states.addState(new int[] {}, drawable0);
        // The checked entry is added before the empty state set because StateListDrawable uses the
        // first matching entry and an empty set matches every state.
        switchStates = new StateListDrawable();
        switchStates.addState(new int[] {android.R.attr.state_checked}, drawable1);
        switchStates.addState(new int[] {}, drawable0);
        action_switch_row_switch.setBackgroundDrawable(switchStates);

		int ResID0a = res.getIdentifier ("im532b", "drawable", context.getPackageName());
		int ResID1a = res.getIdentifier ("im546b", "drawable", context.getPackageName());
		Drawable drawable0a = res.getDrawable (ResID0a);
		Drawable drawable1a = res.getDrawable (ResID1a);

        // Same order as switchStates, so the checked image wins when checked.
        shutterStates = new StateListDrawable();
        shutterStates.addState(new int[] {android.R.attr.state_checked}, drawable1a);
        shutterStates.addState(new int[] {}, drawable0a);

        // Keeps the action row's onoff and ival in step with the toggle: checked sets ival 1,
        // unchecked 0. It needs scheduleRow.actionSR to be non-null.
        action_switch_row_switch.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener() {
        	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        		scheduleRow.actionSR.onoff = isChecked;
        		if (!scheduleRow.actionSR.onoff) scheduleRow.ival = 0;
        		if ( scheduleRow.actionSR.onoff) scheduleRow.ival = 1;
        	} });

		//
		// set listeners
		//
		
		name_row_value.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
		// Enter or Done commits the name through changingFocus and then clears focET.
		name_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
					focET = name_row_value;
					changingFocus(); focET = null; return true;
				} return false;
			}
		});
		name_row_value.setImeOptions (EditorInfo.IME_ACTION_DONE);
		// On gaining focus, a different editor that was focused is committed first, then this
		// field becomes focET.
		name_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (hasFocus) { if (focET != view) changingFocus(); focET = view; } }
		});
		
		// Every row routes taps to CellListener, which tells them apart by the view passed in.
		action_switch_row.setClickable(true); 		action_switch_row.setOnClickListener(CellListener);

		action_text_row.setClickable(true); 		action_text_row.setOnClickListener(CellListener);
		action_text_row_name.setClickable(true); 	action_text_row_name.setOnClickListener(CellListener);

		action_switch_row.setClickable(true); 		action_switch_row.setOnClickListener(CellListener);
		action_switch_row_name.setClickable(true); 	action_switch_row_name.setOnClickListener(CellListener);

		action_dimmer_row.setClickable(true); 	action_dimmer_row.setOnClickListener(CellListener);
		action_dimmer_row_name.setClickable(true); 	action_dimmer_row_name.setOnClickListener(CellListener);
		action_dimmer_row_plusbutton.setOnClickListener(DimmerPlusButtonListener);
		action_dimmer_row_minbutton.setOnClickListener(DimmerMinButtonListener);
		// The number field accepts digits only, so DimmerEditorListener only sees unsigned
		// integers or empty text.
		action_dimmer_row_valueinput.setKeyListener(DigitsKeyListener.getInstance());
		action_dimmer_row_valueinput.setOnEditorActionListener(DimmerEditorListener);

		action_value_row.setClickable(true); 		action_value_row.setOnClickListener(CellListener);
		action_value_row_name.setClickable(true);	action_value_row_name.setOnClickListener(CellListener);

		action_dimmer_row_slider.setOnSeekBarChangeListener(DimmerChangeListener);

		action_change_row.setClickable(true);					action_change_row.setOnClickListener(CellListener);
		action_change_row_name.setClickable(true);				action_change_row_name.setOnClickListener(CellListener);

		color1_row.setClickable(true);					color1_row.setOnClickListener(CellListener);

		color2_row.setClickable(true);					color2_row.setOnClickListener(CellListener);

		color3_row.setClickable(true);					color3_row.setOnClickListener(CellListener);

		color4_row.setClickable(true);					color4_row.setOnClickListener(CellListener);

		color5_row.setClickable(true);					color5_row.setOnClickListener(CellListener);

		color6_row.setClickable(true);					color6_row.setOnClickListener(CellListener);

		// The RGB cell edits scheduleRow directly and uses fgColor for both of its colors.
		rgbcell = new RGBCell (context, this, null, scheduleRow, "", fgColor, fgColor); rgbcell.ext = true; action_rgb_row.addView(rgbcell);

		// The slider starts hidden; only the minus button, number field and plus button show.
		action_dimmer_row_slider.setVisibility(SeekBar.GONE);
		action_dimmer_row_minbutton.setVisibility(SeekBar.VISIBLE); 
		action_dimmer_row_valueinput.setVisibility(SeekBar.VISIBLE);
		action_dimmer_row_plusbutton.setVisibility(SeekBar.VISIBLE);

		// Draws the initial state before updateBar shows the title and Done button.
		updateCells();

		pa.updateBar();
	}

	
	// Installs a picked row as the entry's action. Rows of type 1000 and above are copied into a
	// new commandSR with a type-specific range and a reset value, type -3 clears the action, and
	// any other type is kept as actionSR with componentID, sceneID and rvalue derived from the
	// type. The picked name is copied only while the entry name is empty.
	public void addAction (SetupRow varSetupRow, boolean TAKEIKNX) {
		Log.d("xwl", "******** ScheduleActionController::addAction");

		if (varSetupRow.type >= 1000) {
			SetupRow csr = new SetupRow();
			csr.type = varSetupRow.type;
			csr.name = varSetupRow.name;
			csr.cid = varSetupRow.cid;
			csr.parent = varSetupRow.parent;
			csr.command = varSetupRow.command;
			// The copy keeps name, cid, parent and command and is marked as not deletable.
			csr.canDelete = false;
			if (varSetupRow.type == 1002) {
				// An empty or reversed integer range, where min is not below max, falls back to
				// 0..100; updateCells uses max - min as the slider maximum.
				if (varSetupRow.ivalmin < varSetupRow.ivalmax) { csr.ivalmin = varSetupRow.ivalmin; csr.ivalmax = varSetupRow.ivalmax; }
				else { csr.ivalmin = 0; csr.ivalmax = 100; }
				scheduleRow.ival = 0;
			}					// Wert von einem Integer-Wert
			if (varSetupRow.type == 1003) {
				// The same fallback to 0..100 applies to float ranges.
				if (varSetupRow.fvalmin < varSetupRow.fvalmax) { csr.fvalmin = varSetupRow.fvalmin; csr.fvalmax = varSetupRow.fvalmax; }
				else { csr.fvalmin = 0.0f; csr.fvalmax = 100.0f; }
				scheduleRow.fval = 0.0f;
			}					// Wert von einem Float-Wert
			if (varSetupRow.type == 1004) {scheduleRow.sval = "";}			// Text
			if (varSetupRow.type == 1005) { scheduleRow.sval = "";								// Platz für Text freilassen
											csr.svalcsv = varSetupRow.svalcsv;  }	// CSV-Liste der Texte übernehmen

			// componentID -10 marks a command, and actionSR is cleared so the command alone drives
			// the editors.
			scheduleRow.commandSR = csr; scheduleRow.actionSR = null; scheduleRow.componentID = -10;
			if (scheduleRow.name.length() < 1) scheduleRow.name = varSetupRow.name;
		} else
		if (varSetupRow.type == -3) {		// no action
			scheduleRow.ival = 0;
			scheduleRow.fval = 0.0f;
			scheduleRow.actionSR = null; scheduleRow.commandSR = null;
		} else {
			scheduleRow.ival = 0;
			scheduleRow.fval = 0.0f;
			scheduleRow.actionSR = varSetupRow; scheduleRow.commandSR = null;
			// Types 0 and above are components keyed by their id with no scene; -2 and -12 use the
			// type itself as componentID.
			if (varSetupRow.type >= 0) { scheduleRow.componentID = varSetupRow.id; scheduleRow.sceneID = -1; }
			if (varSetupRow.type == -2) { scheduleRow.componentID = -2; scheduleRow.sceneID = -1; }
			if (varSetupRow.type == -12) { scheduleRow.componentID = -12; scheduleRow.sceneID = 0; scheduleRow.rvalue = varSetupRow.rvalue; }
			if (varSetupRow.type < -4 && varSetupRow.type > -9) {
				// Types -5 to -8 store the type as componentID, the picked id as sceneID and
				// rvalue 1, except -7, which gives 2, and -8, which gives 3.
				int rv = 1; if (varSetupRow.type == -7) rv = 2; if (varSetupRow.type == -8) rv = 3;
				scheduleRow.componentID = varSetupRow.type; scheduleRow.rvalue = rv; scheduleRow.sceneID = varSetupRow.id; }
			// Type -1 stores the picked id as the scene with componentID -1.
			if (varSetupRow.type == -1) { scheduleRow.sceneID = varSetupRow.id; scheduleRow.componentID = -1; }
			if (scheduleRow.name.length() < 1) scheduleRow.name = varSetupRow.name;
		}

		updateCells();
	}

	// Copies focET's text into scheduleRow and hides the keyboard, then always redraws with
	// updateCells and returns false; with focET null it only redraws. It does not clear focET, so
	// callers reset it.
	public boolean changingFocus() { if (focET != null) {
		EditText ttv = (EditText) focET;
		
		if (focET == name_row_value) scheduleRow.name = ttv.getText().toString();

		if (focET == action_value_row_value) {
			SetupRow curactionSetupRow = scheduleRow.actionSR, commandSR;
			int actiontype = 0; if (curactionSetupRow != null) { actiontype = curactionSetupRow.type; } 
			if ((commandSR = scheduleRow.commandSR) != null) { actiontype = commandSR.type; curactionSetupRow = commandSR; }
			// For temperature actions the text is read as a float with a comma accepted as decimal
			// point: 21,5 becomes 21.5 and is written back with one decimal, while text that does
			// not parse stores 0.0. Other action types keep the raw text in sval.
			if (actiontype == 32) {
				String strVal = ttv.getText().toString();
				float val = (float) 0.0; try { val = Float.parseFloat(strVal.replace(',', '.'));
					} catch(Exception e) {  } 
				scheduleRow.fval = val; ttv.setText(String.format("%.1f", scheduleRow.fval));
			}
			else {
				scheduleRow.sval = ttv.getText().toString();
			}
		}
		
		InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(ttv.getWindowToken(), 0);
	} updateCells(); return false; }

	// Redraws every row from scheduleRow after each edit. It sets the name field from
	// scheduleRow.name, so text typed but not yet committed by changingFocus is replaced.
	@SuppressLint("DefaultLocale") public void updateCells () {
		name_row_value.setText(scheduleRow.name);

//color
		color1_row_check.setVisibility(View.GONE);
		color2_row_check.setVisibility(View.GONE);
		color3_row_check.setVisibility(View.GONE);
		color4_row_check.setVisibility(View.GONE);
		color5_row_check.setVisibility(View.GONE);
		color6_row_check.setVisibility(View.GONE);
		// One check mark ends up visible; any color outside 2 to 6, including 0, marks the first
		// row.
		if (scheduleRow.color == 2) { color2_row_check.setVisibility(View.VISIBLE);
		} else if (scheduleRow.color == 3) { color3_row_check.setVisibility(View.VISIBLE);
		} else if (scheduleRow.color == 4) { color4_row_check.setVisibility(View.VISIBLE);
		} else if (scheduleRow.color == 5) { color5_row_check.setVisibility(View.VISIBLE);
		} else if (scheduleRow.color == 6) { color6_row_check.setVisibility(View.VISIBLE);
		} else { color1_row_check.setVisibility(View.VISIBLE);
		}

		// The action picker row stays visible; each branch below shows one of the other five
		// action rows, and a type no branch matches leaves them as they were.
		action_change_row.setVisibility(View.VISIBLE);
		SetupRow curactionSetupRow = scheduleRow.actionSR, commandSR;
		int actiontype = 0; if (curactionSetupRow != null) { actiontype = curactionSetupRow.type; } 
		if ((commandSR = scheduleRow.commandSR) != null) { actiontype = commandSR.type; curactionSetupRow = commandSR; }

		// No action, including one cleared by a type -3 pick, shows the plain text row.
		if (curactionSetupRow == null) {
			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);
			action_text_row_name.setText(context.getResources().getString(R.string.ls_no_action_selected));
		} else if (actiontype == -2) {
			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);
			action_text_row_name.setText(R.string.ls_send_time_date);
		} else if (actiontype == -12) {
			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);
			action_text_row_name.setText(curactionSetupRow.name);
		} else if (actiontype == 0) {
			action_text_row.setVisibility(View.GONE);
			action_switch_row.setVisibility(View.VISIBLE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);

			action_switch_row_name.setText(curactionSetupRow.name);
			// onoff follows ival > 0; the following setChecked can fire the toggle listener, which
			// rewrites ival to 0 or 1, so ival 5 ends as 1 once the toggle turns checked.
			scheduleRow.actionSR.onoff = (scheduleRow.ival > 0) ? (true) : (false);
			// Options 2 swaps in the shutter images; every other value uses the switch images.
			if (curactionSetupRow.options == 2) { action_switch_row_switch.setBackgroundDrawable(shutterStates); }
			else  action_switch_row_switch.setBackgroundDrawable(switchStates);

			action_switch_row_switch.setChecked(scheduleRow.actionSR.onoff);
		} else if ((actiontype == 1) || (actiontype == 1002) || (actiontype == 1003)) {
			action_text_row.setVisibility(View.GONE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.VISIBLE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);

			action_dimmer_row_name.setText(curactionSetupRow.name);

			// Type 1 uses 0..100 directly; type 1002 uses the span max - min as the slider
			// maximum, e.g. 10..50 gives 40.
			if (actiontype == 1) { action_dimmer_row_slider.setMax(100); action_dimmer_row_slider.setProgress(scheduleRow.ival); }
			if (actiontype == 1002) { action_dimmer_row_slider.setMax(curactionSetupRow.ivalmax-curactionSetupRow.ivalmin); action_dimmer_row_slider.setProgress(scheduleRow.ival); }
			// Floats are shown in hundredths: range 0..30 gives maximum 3000, and fval 21.5 gives
			// progress 2150 and ival 2150, which the number field then shows.
			if (actiontype == 1003) { int sval = (int) ( 100.0f*(curactionSetupRow.fvalmax-curactionSetupRow.fvalmin) ); action_dimmer_row_slider.setMax( sval ); action_dimmer_row_slider.setProgress((int) (scheduleRow.fval*100)); scheduleRow.ival = (int) (100.0f*scheduleRow.fval); }
			action_dimmer_row_valueinput.setText("" + scheduleRow.ival);

		} else if ((actiontype == 2) || (actiontype == 3) || (actiontype == 4)) {
			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);

			action_text_row_name.setText(context.getResources().getString(R.string.ls_send_value) + ": " + curactionSetupRow.name);
		} else if ((actiontype == -1)) {
			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);

			action_text_row_name.setText(context.getResources().getString(R.string.ls_scenario) + ": " + curactionSetupRow.name);
		} else if (actiontype == 5) {
			action_text_row.setVisibility(View.GONE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.VISIBLE);
			action_value_row.setVisibility(View.GONE);

			rgbcell.setupRow = scheduleRow;
			rgbcell.setRGBName(curactionSetupRow.name);
		} else if ((actiontype < -4 && actiontype > -9)) {
			// Type -5 shows the plain script label, while -6, -7 and -8 show start, restart and
			// stop labels before the name.
			String scriptname = context.getResources().getString(R.string.ls_script) + ": ";
			if (curactionSetupRow.type == -6) scriptname = context.getResources().getString(R.string.ls_start_script) + ": ";
			if (curactionSetupRow.type == -7) scriptname = context.getResources().getString(R.string.ls_restart_script) + ": ";
			if (curactionSetupRow.type == -8) scriptname = context.getResources().getString(R.string.ls_stop_script) + ": ";

			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);

			action_text_row_name.setText(scriptname + curactionSetupRow.name);
		} else if (actiontype >= 1000) {
			// combo - type 1005
			String comboname = null;
			// Combo boxes show parent, name and chosen text joined with dashes, e.g. Parent - Name
			// - value; other commands leave out the text, and rows without a parent start with
			// their own name.
			if  (actiontype == 1005) {
				if (curactionSetupRow.parent != null) comboname = curactionSetupRow.parent.name + " - " + curactionSetupRow.name + " - " + scheduleRow.sval;
				else comboname = curactionSetupRow.name + " - " + scheduleRow.sval;
			} else {
				if (curactionSetupRow.parent != null) comboname = curactionSetupRow.parent.name + " - " + curactionSetupRow.name;
				else comboname = curactionSetupRow.name;
			}
			
			// Text commands edit sval in the value row, and its listeners are installed again on
			// each redraw.
			if (curactionSetupRow.type == 1004) {			// Text
				action_text_row.setVisibility(View.GONE);
				action_switch_row.setVisibility(View.GONE);
				action_dimmer_row.setVisibility(View.GONE);
				action_rgb_row.setVisibility(View.GONE);
				action_value_row.setVisibility(View.VISIBLE);
				action_value_row_name.setText(comboname);
				action_value_row_value.setText(scheduleRow.sval);
				action_value_row_value.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				// Enter or Done commits the text through changingFocus and clears focET.
				action_value_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
						if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
							focET = action_value_row_value;
							changingFocus(); focET = null; return true;
					} return false; }
				});
				action_value_row_value.setImeOptions (EditorInfo.IME_ACTION_DONE);
				action_value_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean hasFocus) {
						if (hasFocus) { if (focET != view) changingFocus(); focET = view; } }
				});
			} else {

				action_text_row.setVisibility(View.VISIBLE);
				action_switch_row.setVisibility(View.GONE);
				action_dimmer_row.setVisibility(View.GONE);
				action_rgb_row.setVisibility(View.GONE);
				action_value_row.setVisibility(View.GONE);

				action_text_row_name.setText(comboname);
			}
		
		} else if (actiontype == 31) {			// hvac mode
			action_text_row.setVisibility(View.VISIBLE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.GONE);

			// ival 1 to 4 picks its own label and anything else shows the mode 0 label; the wheel
			// popup offers only modes 1 to 3.
			String mode_no = context.getResources().getString(R.string.ls_hvac_mode_0);
			if (scheduleRow.ival == 1) mode_no = context.getResources().getString(R.string.ls_hvac_mode_1);
			if (scheduleRow.ival == 2) mode_no = context.getResources().getString(R.string.ls_hvac_mode_2); 
			if (scheduleRow.ival == 3) mode_no = context.getResources().getString(R.string.ls_hvac_mode_3); if (scheduleRow.ival == 4) mode_no = context.getResources().getString(R.string.ls_hvac_mode_4); 

			action_text_row_name.setText(context.getResources().getString(R.string.ls_set_hvac_mode) + " " + curactionSetupRow.name + " " + context.getResources().getString(R.string.ls_to ) + " " + mode_no);
		} else if (actiontype == 32) {			// temperature
			action_text_row.setVisibility(View.GONE);
			action_switch_row.setVisibility(View.GONE);
			action_dimmer_row.setVisibility(View.GONE);
			action_rgb_row.setVisibility(View.GONE);
			action_value_row.setVisibility(View.VISIBLE);

			action_value_row_name.setText(context.getResources().getString(R.string.ls_set_temperature) + " " + curactionSetupRow.name + " " + context.getResources().getString(R.string.ls_to));
			action_value_row_value.setText(String.format("%.1f", scheduleRow.fval));
			// Signed decimal input; the DigitsKeyListener with sign and decimal allowed limits
			// keys to digits, minus and a decimal point.
			action_value_row_value.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
			action_value_row_value.setKeyListener(DigitsKeyListener.getInstance(true, true));
			// Enter or Done commits the number through changingFocus, which parses it into fval
			// and rewrites it with one decimal.
			action_value_row_value.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
						focET = action_value_row_value;
						changingFocus(); focET = null; return true;
				} return false; }
			});
			action_value_row_value.setImeOptions (EditorInfo.IME_ACTION_DONE);
			action_value_row_value.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) { if (focET != view) changingFocus(); focET = view; } }
			});
		}
	}
}
