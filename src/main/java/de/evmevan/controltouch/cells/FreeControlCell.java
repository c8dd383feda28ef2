/*
 * Shows a numeric value with plus and minus buttons, read from a status group and optionally
 * paired with a second value from a "ct" group. Values are held raw and displayed as
 * raw*factor+shift with the configured decimals and units. A button press converts to display
 * units, adds or subtracts the step, clamps to the range, converts back and sends the result to
 * the send group. When a shift-send group is set, a press instead sends an integer counter that
 * goes up or down by one. Incoming status strings reach setValue as kind 0 (main value), 1 (second
 * value) or 2 (shift counter), and each display update goes through updateTextField.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

import java.util.Locale;
import java.util.regex.Pattern;

@SuppressLint({"ViewConstructor", "RtlHardcoded"})
public class FreeControlCell extends BaseCell {
	// The counter sent on button presses when shiftGroup is set; kind 2 status updates overwrite
	// it.
	public int shiftValue;
	public String shiftGroup;
	public String shiftReadGroup;
	private String CTGroup;
	private TextView valueView;
    private TextView secondValueView;  // When CTGroup exists
	// Raw values: val1 is the main value and val2 the second value. Display units come from factor
	// and shift.
	public float val1, val2;
	public String units;
	public int decimals;
	// Defaults are factor 1, shift 0 and a range of -100 to 100, checked in display units. Entries
	// in the extra string can override them.
	public float factor, shift, minval, maxval;

	private float step;
	private FreeControlCell self = this;
	private String sendEIS;
	
	@SuppressLint("InflateParams")
	public FreeControlCell(Context context, CTPageController activity, PageComponent pc, int textColor, int bgcolor, int decimals, String units, float buttonStep, String sendEIS) {
		super(context, activity, pc, textColor, bgcolor);
		
		this.units = units;
		this.decimals = decimals;
		this.factor = 1;
		this.shift = 0;
		this.minval = -100;
		this.maxval = 100;
		this.step = buttonStep;
		this.sendEIS = sendEIS;
		this.shiftValue = 0;
		this.shiftGroup = "";
		this.shiftReadGroup = "";
		
		String extra = pc.extra;
		if(extra != null) {
			if(extra.length() > 0) {
				// Comma-separated key=value pairs. A number that fails to parse is ignored, so the
				// default or constructor value stays in place.
				String[] params = pc.extra.split(",");
				for(int i = 0; i < params.length; i++) {
					String[] parr = params[i].split("=");
					if(parr.length > 1) {
						if(parr[0].equals("units")) {
							this.units = parr[1];
							// Placeholders stand for characters the pair syntax or a format string
							// cannot carry. "*p;" becomes "%%" because units are built into a
							// format pattern, where "%%" prints as "%".
							this.units = this.units.replaceAll(Pattern.quote("*s;"), " ");
							this.units = this.units.replaceAll(Pattern.quote("*p;"), "%%");
							this.units = this.units.replaceAll(Pattern.quote("*k;"), ",");
							this.units = this.units.replaceAll(Pattern.quote("*i;"), "=");
							this.units = this.units.replaceAll(Pattern.quote("*n;"), "&");
							this.units = this.units.replaceAll(Pattern.quote("*g;"), "\u00B0");
							this.units = this.units.replaceAll(Pattern.quote("*2;"), "\u00B2");
							this.units = this.units.replaceAll(Pattern.quote("*3;"), "\u00B3");
						}

						if(parr[0].equals("factor")) {
							try {
								factor = Float.valueOf(parr[1]);
							} catch(Exception e) {}
						}
						
						if(parr[0].equals("decimals")) {
							try {
								this.decimals = Integer.valueOf(parr[1]);
							} catch(Exception e) {}
						}
						
						if(parr[0].equals("shift")) {
							try {
								shift = Float.valueOf(parr[1]);
							} catch(Exception e) {}
						}
						
						if(parr[0].equals("ct")) {
							CTGroup = parr[1];
						}

						if(parr[0].equals("st")) {
							try {
								this.step = Float.valueOf(parr[1]);
							} catch(Exception e) {}
						}
						
						if(parr[0].equals("maxval")) {
							try {
								this.maxval = Float.valueOf(parr[1]);
							} catch(Exception e) {}
						}
						
						if(parr[0].equals("minval")) {
							try {
								this.minval = Float.valueOf(parr[1]);
							} catch(Exception e) {}
						}
						
						if(parr[0].equals("sendEIS")) {
							this.sendEIS = parr[1];
						}

						if(parr[0].equals("shiftsend")) {
							this.shiftGroup = parr[1];
						}
						
						if(parr[0].equals("shiftread")) {
							this.shiftReadGroup = parr[1];
						}
					}
				}
			}
		}
		
		Resources r = getResources();
		float vh = pageAct.iKNX.BJEREM * pageAct.iKNX.appSettings.GSF;
		
		double dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vh, r.getDisplayMetrics());
		int paddingWidth = (int) (dtmp + 0.5);
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f * vh, r.getDisplayMetrics());
		int paddingWidthLeft = (int) (dtmp + 0.5);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A small screen with the label on top uses the other layout and 6.7*vh dp heights instead
		// of 4.0*vh.
		if((activity.tosmall == true) && (pc.labelToTop == true)) {
			v = vi.inflate(R.layout.cell_valuecontroltt, null);
		} else {
			v = vi.inflate(R.layout.cell_valuecontrol, null);
		}
		addView(v);
		TextView nameView = (TextView) v.findViewById(R.id.name);

		if((activity.tosmall == true) && (pc.labelToTop == true)) {
		    float gapWidth = 6.7f;
			LinearLayout llm = (LinearLayout) v.findViewById(R.id.valuecontrolcell_llm);
			float hiddenPadType = gapWidth * vh;
			// The outer layout gets 2 dp more height than the inner one.
			dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType+2, r.getDisplayMetrics());
			int hiddenPadH = (int) (dtmp + 0.5);
			FrameLayout.LayoutParams hiddenLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, hiddenPadH);
			llm.setLayoutParams(hiddenLp);
			 
			gapWidth = 6.7f;
			hiddenPadType = gapWidth * vh;
			dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType, r.getDisplayMetrics());
			int iconPadH = (int) (dtmp + 0.5);	
			
			LinearLayout llinner = (LinearLayout) v.findViewById(R.id.valuecontrolcell_ll);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconPadH, 1);
	        llinner.setLayoutParams(params);	
			
		} else {
			float gapWidth = 4.0f;
			LinearLayout llm = (LinearLayout) v.findViewById(R.id.valuecontrolcell_llm);
			float hiddenPadType = gapWidth * vh;
			dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType+2, r.getDisplayMetrics());
			int hiddenPadH = (int) (dtmp + 0.5);
			FrameLayout.LayoutParams hiddenLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, hiddenPadH);
			llm.setLayoutParams(hiddenLp);
			 
			
			
			dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType, r.getDisplayMetrics());
			int iconPadH = (int) (dtmp + 0.5);
		
			LinearLayout llinner = (LinearLayout) v.findViewById(R.id.valuecontrolcell_ll);
	        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconPadH, 1);
	        llinner.setLayoutParams(params);
        }
		
		View lv = v.findViewById(R.id.cellLeftLine);
		lv.setBackgroundColor(pc.getLLColor());
		

		// Buttons are square at 3*vh dp, with vh dp side margins and vh/2 dp top and bottom
		// margins. With vh = 10 that is 30 dp buttons with 10 dp and 5 dp margins.
		final float buttonWidth = vh * 3;
		
		if (nameView != null) {
			nameView.setText(pc.name);
			nameView.setTextColor(textColor);
			nameView.setPadding(paddingWidthLeft, 0, paddingWidth, 0);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (vh * 1.0f + 0.5));
		} 

		valueView = (TextView) v.findViewById(R.id.value);
		secondValueView = (TextView) v.findViewById(R.id.value2);
		if (valueView != null) {
			valueView.setTextColor(textColor);
			valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (vh * 1.0f + 0.5));
		}
		
		if (secondValueView != null) {
			secondValueView.setTextColor(activity.fgColor2); 
			secondValueView.setPadding(paddingWidth/2, 0, 0, 0);
			secondValueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (vh * 1.0f + 0.5));
		}
		
		Button plusButton = (Button) v.findViewById(R.id.plusbutton);
		Button minButton = (Button) v.findViewById(R.id.minbutton);
		plusButton.setOnClickListener(plusButtonListener);
		minButton.setOnClickListener(minButtonListener);
		
		
		// A non-zero background color tints both button drawables. SRC_IN keeps each drawable's
		// shape and fills it with that color.
		if (bgcolor != 0) {
			Drawable plus = context.getResources().getDrawable(R.drawable.plusbutton);
			plus.setColorFilter(new PorterDuffColorFilter(bgcolor, PorterDuff.Mode.SRC_IN));
			plusButton.setBackgroundDrawable(plus);
			Drawable min = context.getResources().getDrawable(R.drawable.minbutton);
			min.setColorFilter(new PorterDuffColorFilter(bgcolor, PorterDuff.Mode.SRC_IN));
			minButton.setBackgroundDrawable(min);  
		}
		
		
		
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vh * 1.0f, r.getDisplayMetrics());
		paddingWidth = (int) (dtmp + 0.5);
		
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonWidth, r.getDisplayMetrics());
		int iconPadW = (int) (dtmp + 0.5);
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonWidth, r.getDisplayMetrics());
		int iconPadH = (int) (dtmp + 0.5);
		
		// Both buttons share one params object, so they get the same size and margins.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconPadW, iconPadH);
		params.setMargins(paddingWidth, paddingWidth/2, paddingWidth, paddingWidth/2);
		plusButton.setLayoutParams(params);
		minButton.setLayoutParams(params);
		
		val1 = pc.getCurrentFValue();
		val2 = pc.getCurrentFValue2();
		
		updateTextField();
	}
	

	@Override
	public void processGroupString(String group, String valString, String srcAdd) {
		
	}

	@Override
	public void processStatusString(String group, String valString, String srcAdd) {
		// One group may match more than one of these checks, and each matching kind is then
		// applied.
		if(pageComponent.statusgroup.equals(group))
			setValue(valString, "", 0);
		if((this.CTGroup != null) && this.CTGroup.equals(group))
			setValue(valString, "", 1);
		if((this.shiftReadGroup != null) && this.shiftReadGroup.equals(group))
			setValue(valString, "", 2);	
	}
	
	public void setToValue(float val) {
		val1 = val;
		updateTextField();
	}
	
	public void setCtToValue(float val) {
		val2 = val;
		updateTextField();
	}
	
	@Override
	public void updateValue() {
		pageAct.iKNX.getValueForGroup(pageComponent.statusgroup, this, 0);	
		// The CT and shift-read groups are requested only when they are set and not empty.
		if((this.CTGroup != null) && (CTGroup.length() > 0)) {
			pageAct.iKNX.getValueForGroup(CTGroup, this, 1);
		}
		if((this.shiftReadGroup != null) && (shiftReadGroup.length() > 0)) {
			pageAct.iKNX.getValueForGroup(shiftReadGroup, this, 2);
		}
	}

	@Override
	public void setValue(String string, String string2, int kind) {
		try {
			if(kind == 0) {
				float val = Float.valueOf(string);
				pageComponent.setCurrentFValue(val);
				setToValue(val);
			} else if(kind == 1) {
				float val = Float.valueOf(string);
				pageComponent.setCurrentFValue2(val);
				setCtToValue(val);
			} else if(kind == 2) {
				int val = Integer.valueOf(string);
				pageComponent.setCurrentIValue3(val);
				this.shiftValue = val;
			}
		} catch(Exception e) {}
	}

	private View.OnClickListener plusButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Example: factor 0.5, shift 10 and val1 20 show 20. A step of 1 gives 21, which is
			// within range, so the new raw value is (21-10)/0.5 = 22.
			val1 = val1 * factor + shift + step;
			if(val1 < minval) val1 = minval;
			if(val1 > maxval) val1 = maxval;
			val1 = (val1-shift)/factor; 
			pageComponent.setCurrentFValue(val1);
			
			pageAct.iKNX.setFiredByChange();
			plusIndicatorCount();

			if((shiftGroup != null) && (shiftGroup.length() > 0)) {
				shiftValue++;
				// Shift mode sends the counter with the fixed type string "6.010" rather than the
				// value.
				pageAct.iKNX.setValueForGroup(String.format("%d", shiftValue), shiftGroup, "6.010", self);
			} else {
				// "%f" uses the default locale and may print a comma decimal separator, such as
				// "22,000000", so it is turned into a point before sending.
				String val = String.format("%f", val1);
				pageAct.iKNX.setValueForGroup(val.replace(",", "."), pageComponent.sendgroup, sendEIS, self);
		
			}

			updateTextField();
		}
	};
	
	private View.OnClickListener minButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// Same conversion as the plus button, with the step subtracted.
			val1 = val1 * factor + shift - step;
			if(val1 < minval) val1 = minval;
			if(val1 > maxval) val1 = maxval;
			val1 = (val1-shift)/factor; 
			pageComponent.setCurrentFValue(val1);
			pageAct.iKNX.setFiredByChange();
			plusIndicatorCount();
			
			if((shiftGroup != null) && (shiftGroup.length() > 0)) {
				shiftValue--;
				pageAct.iKNX.setValueForGroup(String.format("%d", shiftValue), shiftGroup, "6.010", self);
			} else {
				String val = String.format("%f", val1);
				pageAct.iKNX.setValueForGroup(val.replace(",", "."), pageComponent.sendgroup, sendEIS, self);
			}
			
			updateTextField();
		}
	};
	
	public void updateTextField() {
		String sval = "";
		boolean second = false;
		if(units.equals("")) {
			// Builds a format pattern from the decimals and units. For example, 1 decimal with
			// units "°C" gives "%.1f°C", which prints 21.5 as "21.5°C".
			sval = String.format(Locale.ENGLISH, "%%.%df", decimals);
		} else {
			sval = String.format(Locale.ENGLISH, "%%.%df%s", decimals, units);	
		}

		// Both texts use the same pattern, applied to the values converted to display units.
		String text = String.format(sval, val1 * factor + shift);
		String text2 = String.format(sval, val2 * factor + shift);
		
		// The second value is only shown for a positive numeric CT group
		if(this.CTGroup != null) {
			if(CTGroup.length() > 0) {
				second = true;
				try {
					// A CT group that does not parse as an int, such as "1/2/3", throws and hides
					// the second value.
					if(Integer.valueOf(CTGroup) > 0) {
						try {
							text = text + " /";
						} catch(Exception e) {}
					} else {
						second = false;
					}
				} catch(Exception e) {
					second = false;
				}
			}
		}
		
		valueView.setText(text);
		if(second == true) {
			secondValueView.setText(text2);
			secondValueView.setVisibility(VISIBLE);
			// With the second value visible, the first is right-aligned next to it. Otherwise it
			// is centered alone.
			valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		} else {
			secondValueView.setVisibility(GONE);
			valueView.setGravity(Gravity.CENTER);
		}
	}
}
