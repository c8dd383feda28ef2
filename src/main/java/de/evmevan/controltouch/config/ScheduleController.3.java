package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.helperclasses.ScheduleCalendar;
import de.evmevan.controltouch.helperclasses.wheel.OnWheelChangedListener;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;

@SuppressLint({ "DefaultLocale", "InflateParams" })
public class ScheduleController extends CTViewController {

	public SetupRow scheduleRow;
	public pageActivity pa;
	public SetupController parentSC = null;
	
	public View focET = null;
	
	public ScheduleCalendar calendar;
	
	public int curyear;

	private int curWheelValue;
	private int curWheelValue1;
	private int curWheelValue2;
	private int curWheelValue3;
	private int curWheelValue4;
	private int curWheelValue5;
	private int curWheelValue6;
	private int curWheelValue7;
	private int wheelRow;
	private String[] wheelValues;
	ArrayWheelAdapter<String> tri3Adapter;
	WheelView tri3;

	// Each wheel's n picks which curWheelValue field it feeds, and wheelRow picks which fields of
	// scheduleRow are rebuilt from them, so a wheel's n must match the row it is shown in.
	private OnWheelChangedListener wheelChangeListener =  new OnWheelChangedListener() {
		public void onChanged(WheelView wheel, int oldValue, int newValue) {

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

			if (wheelRow == 4) {
				if (scheduleRow.actions==null) scheduleRow.actions=new ArrayList<SetupRow>(0);
				if (scheduleRow.times==null) scheduleRow.times=new ArrayList<SetupRow>(0);

				// A switch to type 2 moves every time to weekday 1. A switch to type 1 keeps only
				// the times on weekday 1, resets them to 0 and drops the rest.
				if (curWheelValue == 2 && scheduleRow.type != 2) {
					// Alle Zeiten auf Wochentag 1 setzen
					for (SetupRow row : scheduleRow.times)
						row.wday=1;
				} else
				if (curWheelValue == 1 && scheduleRow.type != 1) {
					// Zeiten mit Wochentag 1 behalten (auf 0 gesetzt), alle anderen löschen
					ArrayList<SetupRow> keept = new ArrayList<SetupRow>(0);
					for (SetupRow row : scheduleRow.times)
						if (row.wday==1)
							row.wday=0;
						else
							keept.add(row);
					// Removal runs after the loop because removing from times while iterating it
					// would throw ConcurrentModificationException.
					for (SetupRow row : keept) scheduleRow.times.remove(row);
					keept.clear();
				}

				// This compares against the old type, so it must stay before the assignment or the
				// views are never rebuilt.
				if (scheduleRow.type != curWheelValue) calendar.rebuildViews();
				scheduleRow.type = curWheelValue;
			}
			if (wheelRow == 6) {  // Datum
				if (curWheelValue1 == 0)  {
					scheduleRow.year=0;
				} else {
					// Wheel item 0 means year 0 and item 1 means curyear, so item 3 gives
					// curyear+2.
					scheduleRow.year= curWheelValue1+ curyear -1;
				}
				scheduleRow.month=curWheelValue2;
				
				
				// When setMaxCountForMonth returns true, a day past the new month's length is
				// pulled back to its last item before redrawing.
				if (tri3Adapter!=null)
				if (tri3Adapter.setMaxCountForMonth(curWheelValue2)) {
					if (tri3.getCurrentItem()>tri3Adapter.max-1)
						tri3.setCurrentItem(tri3Adapter.max-1);
					tri3.invalidateWheel(true);
				}

				scheduleRow.day=curWheelValue3;
			}
			if (wheelRow == 61 || wheelRow == 62) {  // Datum von/bis
				int y = curWheelValue1==0 ? 0 : curWheelValue1+ curyear -1;
				int m = curWheelValue2;
				if (tri3Adapter!=null)
				if (tri3Adapter.setMaxCountForMonth(m)) {
					if (tri3.getCurrentItem()>tri3Adapter.max-1)
						tri3.setCurrentItem(tri3Adapter.max-1);
					tri3.invalidateWheel(true);
				}
				int d = curWheelValue3;
				// This packs the date as y*10000+m*100+d, so year 0, month 3, day 15 gives 315.
				int datum = y*10000+m*100+d;
				if (wheelRow == 61)
					scheduleRow.fromdd=datum;
				if (wheelRow == 62)
					scheduleRow.todd=datum;
			}
			if (wheelRow == 7) { // Wochentage
				// Item 0 on a weekday wheel sets that day's bit, from 1 for the first wheel up to
				// 64 for the seventh. All seven set gives 127.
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
				// Without sun support, hours above 23 fall back to 0. With it, wheel items 1 and 2
				// select hour 253 or 254, each with minute 128.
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
				if ((!parentSC.sunenabled) || ((scheduleRow.hour != 253) && (scheduleRow.hour != 254))) {
					// Wheel item 0 stores 255 for hour or minute, and any other item stores the
					// item minus one, so item 8 gives hour 7.
					scheduleRow.hour= curWheelValue1-1;
					if (scheduleRow.hour<0) scheduleRow.hour=255;
					scheduleRow.minute= curWheelValue2-1;
					if (scheduleRow.minute<0) scheduleRow.minute=255;
				} else {
					// Minute holds 128 plus an offset in minutes: item 0 gives 8 (-120) and item 8
					// gives 248 (+120). Item 4 and unlisted items keep 128. This matches the
					// diffmin table for wheelRow 53.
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
				scheduleRow.ival=curWheelValue;
			}
			// Rows 51 to 55 edit currentEditTime, which must be non-null here. They return early
			// so updateCells is skipped.
			if (wheelRow == 51) {
				focET=null;
				currentEditTime.actionnr=curWheelValue;
				updateTimePopup();
				return;
			}
			if (wheelRow == 52) { // Sunrise / Sunset
				focET=null;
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
				currentEditTime.hour = curWheelValue1;
				currentEditTime.minute = curWheelValue2;
				updateTimePopup();
				return;
			}
			if (wheelRow == 55) {
				focET=null;
				currentEditTime.wday = curWheelValue+1;
				updateTimePopup();
				return;
			}
			focET=null;
			updateCells();
		}
	};
	
	private View.OnClickListener doneButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// A pending text edit is committed before the row is saved and the view is popped.
			if (focET!=null)	changingFocus();
			
			parentSC.saveScheduler(scheduleRow);
		
			pa.layoutController.popCTViewController(false);
		}
	};
	
	private View.OnClickListener DimmerMinButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Integer division makes the step 1 when max is below 60 and 5 otherwise, e.g. max 100
			// gives 5.
			int step = (action_dimmer_row_slider.getMax()/20<3) ? 1 : 5;
			int value= action_dimmer_row_slider.getProgress()-step;
			action_dimmer_row_slider.setProgress(value);
		
			// ival is read back from the slider because setProgress clamps to 0..max.
			scheduleRow.ival=action_dimmer_row_slider.getProgress();
			scheduleRow.fval=action_dimmer_row_slider.getProgress()/100;
			action_dimmer_row_valueinput.setText(""+scheduleRow.ival);

			if (action_dimmer_row_valueinput.hasFocus()) {
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);

				action_dimmer_row_valueinput.clearFocus();
			}
		}
	};

	private View.OnClickListener DimmerPlusButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			int step = (action_dimmer_row_slider.getMax()/20<3) ? 1 : 5;
			int value= action_dimmer_row_slider.getProgress()+step;
			action_dimmer_row_slider.setProgress(value);
		
			scheduleRow.ival=action_dimmer_row_slider.getProgress();
			scheduleRow.fval=action_dimmer_row_slider.getProgress()/100;
			action_dimmer_row_valueinput.setText(""+scheduleRow.ival);

			if (action_dimmer_row_valueinput.hasFocus()) {
				// Hide keyboard
				InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(action_dimmer_row_valueinput.getWindowToken(), 0);

				action_dimmer_row_valueinput.clearFocus();
			}
		}
	};
	
	public EditText action_dimmer_row_valueinput;
	public SeekBar action_dimmer_row_slider;
	
	private TextView.OnEditorActionListener DimmerEditorListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE)) {
				int value = 0;
				try {
					// Unparseable input falls back to 0, and the slider then clamps it into range.
					value = Integer.parseInt(action_dimmer_row_valueinput.getText().toString());
				} catch (Exception e) {
				}
				action_dimmer_row_slider.setProgress(value);
		
				scheduleRow.ival=action_dimmer_row_slider.getProgress();
				scheduleRow.fval=action_dimmer_row_slider.getProgress()/100;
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
	
	public SetupRow currentEditTime = null;
}
