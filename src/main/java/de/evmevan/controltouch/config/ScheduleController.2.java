package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.PopupWindow;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.ScheduleCalendar;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class ScheduleController extends CTViewController {

	public int curyear;
	public SetupRow scheduleRow;
	public SetupController parentSC = null;
	WheelView tri3;
	private String wheelValues[] = null;
	public ScheduleCalendar calendar;

	private PopupWindow popup = null;

	public View focET = null;

	private int curWheelValue = 0;
	private int curWheelValue1 = 0;
	private int curWheelValue2 = 0;
	private int curWheelValue3 = 0;
	private int curWheelValue4 = 0;
	private int curWheelValue5 = 0;
	private int curWheelValue6 = 0;
	private int curWheelValue7 = 0;
	private int wheelRow;

	private View.OnClickListener popupCancelWheelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			popup.dismiss();
			focET = null;
		}
	};

	// Applies the wheel positions to scheduleRow for the row in wheelRow; rows 8 and 9 also need
	// parentSC to be non-null.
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
				} else {
					scheduleRow.enabled = false;
					if (scheduleRow.enabledComponent < 0)
						scheduleRow.enabledComponent = 0;
				}

			}
			if (wheelRow == 6) {
				if (curWheelValue1 == 0)
					scheduleRow.year = 0;
				else
					scheduleRow.year = curWheelValue1 + curyear - 1;
				scheduleRow.month = curWheelValue2;
				scheduleRow.day = curWheelValue3;
			}
			// Example: only wheels 1 and 3 at position 0 gives 1 + 4 = 5.
			if (wheelRow == 7) {
				// one bit per weekday wheel that is at position 0
				int newVal = 0;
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
			if (wheelRow == 8) {
				if (parentSC.sunenabled) {
					if (curWheelValue == 0) {
						// Hours above 23 are special codes; 255 is kept, other codes are reset to
						// 255.
						if (scheduleRow.hour > 23 && scheduleRow.hour != 255) {
							scheduleRow.hour = 255;
							scheduleRow.minute = 255;
						}
					} else if (curWheelValue == 1) {
						// The minute is reset to 128 only when switching to this code, so an
						// existing offset survives re-selecting it.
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
					// Without sunenabled, special codes are not allowed and fall back to hour 0.
					if (scheduleRow.hour > 23) {
						scheduleRow.hour = 0;
					}

				}
			}
			if (wheelRow == 9) {
				if (parentSC.sunenabled && (scheduleRow.hour == 253 || scheduleRow.hour == 254)) {
					// offset in minutes around 128
					int value = 128;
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
					// Position 0 stores 255; position n stores n - 1, so position 1 is hour 0.
					scheduleRow.hour = curWheelValue1 - 1;
					if (scheduleRow.hour < 0)
						scheduleRow.hour = 255;
					scheduleRow.minute = curWheelValue2 - 1;
					if (scheduleRow.minute < 0)
						scheduleRow.minute = 255;
				}
			}
			if (wheelRow == 11) {
				// wheelValues must be set and curWheelValue must be within it.
				scheduleRow.sval = wheelValues[curWheelValue];
			}
			if (wheelRow == 1131) {
				// ival is one-based: position 0 stores 1.
				scheduleRow.ival = curWheelValue + 1;
			}
			focET = null;
			popup.dismiss();
			// Runs after the fields are written so the cells show the new values.
			updateCells();
		}
	};
	private View.OnClickListener popupTopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int wd;
			v.getTag();
			// The tag must be a non-null Integer, or the cast or unboxing throws.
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
				// If any wheel is at 1, all go to 0; otherwise all go to 1.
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
				// Calendar.MONTH is zero-based and the month wheel value is stored as is, so
				// January is position 1. Position 1 on the year wheel maps to curyear.
				se2.setCurrentItem(now.get(Calendar.MONTH) + 1);
				se3.setCurrentItem(now.get(Calendar.DAY_OF_MONTH));
			}

		}
	};

}
