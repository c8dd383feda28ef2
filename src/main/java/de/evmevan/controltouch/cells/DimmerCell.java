/*
 * Shows one dimmer cell: a 0–100 slider, plus/minus step buttons, a percent text field and an
 * optional on/off toggle, all kept in step through currentValue. User changes are sent with
 * pageAct.iKNX.setValueForGroup as "5.001" values to pageComponent.sendgroup, while the toggle in
 * bit mode sends "0"/"1" as "1.001" to bitGroup. Plus/minus presses only build up a pending
 * changeValue; a one-shot Timer later posts changeValueDelayed to the UI thread, which sends it
 * once presses have paused. Incoming group and status strings come back through setValue, which
 * ignores them while a change is still pending.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.iKNXController;

import java.util.Timer;
import java.util.TimerTask;

public class DimmerCell extends BaseCell {
	/**
	 * Alpha last used to build the toggle background; -1 makes the first updateGlow call always
	 * build it.
	 */
	int prevGlowLVL = -1;
	/**
	 * Value last shown or sent, kept in the range 0..100.
	 */
	int currentValue;
	/**
	 * Time in ms of the latest plus/minus press; changeValueDelayed measures the pause from here.
	 */
	long changeTime=0;
	int changeValueDivTime=0;
	/**
	 * Pending value from the step buttons, or -1 when none. While it is not -1, setValue drops
	 * incoming values.
	 */
	int changeValue=-1;
	/**
	 * Set from the extraparams entry "bitgroup"; a length above 1 shows the toggle and switches it
	 * into bit mode.
	 */
	String bitGroup = "";
	String bitid="";
	/**
	 * Set by "Extended" in extra; together with onlyExt and dimmerType 1 it shows only the button
	 * row.
	 */
	boolean extVersion;
	boolean onlyExt;
	
	boolean readonly;
	int textAlign;
	/**
	 * 1 by default, 2 for "TextTop", 3 for "TextBottom"; only the value 1 is tested in this class.
	 */
	int dimmerType;
	/**
	 * With "onlyoff=1" the toggle can switch off but never on.
	 */
	boolean onlyoff;

	/**
	 * Percent added or removed per plus/minus press; 5 unless "Step:" in extra gives a value.
	 */
	int buttonstep;
	View fvi = null;
	/**
	 * Row number handed to pageController.setDimmerFocus and compared with controller.focusr, so
	 * the controller can tell which dimmer row holds keyboard focus.
	 */
	public int frownr = -1;
	private LinearLayout sliderframe = null;
	private LinearLayout sliderframe2 = null;
	private LinearLayout buttonframe = null;
	/**
	 * When the value field last gained focus; used to ignore a focus loss that follows within 1500
	 * ms.
	 */
	long lastFocusTime;
	/**
	 * Volume mode: the glow alpha is forced to 0, and the toggle does nothing unless bit mode is
	 * active.
	 */
	boolean volume=false;
	/**
	 * True until the first setValue call; updateValue only asks for the status value while it is
	 * still true.
	 */
	boolean firstStatus=true;
	
	ToggleButton toggleButton;
	SeekBar sb;
	EditText valin;
	
	/**
	 * Handles the toggle, and the whole cell through selectCell. In bit mode it flips between 0
	 * and 100 and sends "0" or "1" to bitGroup. Otherwise it flips sendgroup between 0 and 100.
	 * Returns at once when readonly.
	 */
	private View.OnClickListener DimmerToggleButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			
			if(readonly)
				return;
			
			if(bitGroup.length()>1){
				
				String val="0";
				// Any value above 0 counts as on, so a dimmer at 30 % is switched off, not up to
				// 100.
				if(currentValue>0){
					val = "0";
					currentValue = 0;
					sb.setProgress(0);
					updateGlow();
					valin.setText("0 %");
					pageComponent.setCurrentFValue(0);
				} else {
					val = "1";
					// With onlyoff an off cell stays off: the toggle's own checked change is
					// undone and nothing is sent.
					if(onlyoff){
						toggleButton.setChecked(false);
						return;
					}
					
					sb.setProgress(100);
					currentValue = 100;
					updateGlow();
					valin.setText("100 %");
					pageComponent.setCurrentFValue(100);
				}
				plusIndicatorCount();
				pageAct.iKNX.setValueForGroup(val, bitGroup, "1.001", self);
				
				return;
			}
			updateGlow();
			if(!volume){
				// onlyoff forces 0 every time, so this path can only switch the light off.
				if((currentValue>0)||(onlyoff))
					currentValue = 0;
				else
					currentValue = 100;
	
				valin.setText(""+currentValue+" %");
					pageComponent.setCurrentFValue(currentValue);

				sb.setProgress(currentValue);
				// Each user-started send to sendgroup in this class goes through setFiredByChange
				// and plusIndicatorCount first, as in the slider and delayed-step paths.
				pageAct.iKNX.setFiredByChange();
				plusIndicatorCount();
				pageAct.iKNX.setValueForGroup(""+currentValue, pageComponent.sendgroup,"5.001",self);
				updateGlow();
			}
		}
	};
	
	
	
	
	/**
	 * A click on the cell row goes to selectCell, which runs the toggle logic as if the toggle
	 * were pressed.
	 */
	private View.OnClickListener DimmerSelectListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			selectCell();
		}



	};
	
	/**
	 * Posted by each step-button timer. It sends only when a change is pending and more than
	 * changeValueDivTime ms have passed since the latest press. Example: presses at 0 and 300 ms
	 * give timers at 600 and 900 ms. At 600 only 300 ms have passed, so it does nothing. At 900,
	 * 600 ms have passed, so the summed value is sent once.
	 */
	private Runnable changeValueDelayed=new Runnable() {
		public void run() {
			if(changeValue>-1){
				long dt = System.currentTimeMillis();
				if((dt-changeTime)>changeValueDivTime){
					SeekBar sb = (SeekBar) v.findViewById(R.id.slider);
					EditText valin = (EditText) v.findViewById(R.id.valueinput);
					sb.setProgress(changeValue);
					// Closes any open soft keyboard so the field shows the sent value, not
					// half-typed input.
					if(valin.hasFocus()){
						InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE); 
						imm.hideSoftInputFromWindow(valin.getWindowToken(), 0);
						valin.clearFocus();
					}
				
					currentValue = changeValue;
					pageComponent.setCurrentFValue(changeValue);
					pageAct.iKNX.setFiredByChange();
					plusIndicatorCount();
					pageAct.iKNX.setValueForGroup(""+changeValue, pageComponent.sendgroup,"5.001",self);
					// Cleared after the send so setValue takes incoming values again.
					changeValue = -1;
					updateGlow();
				}
			}
		}
	};
	/**
	 * TimerTask runs on a background thread; views may only be touched on the UI thread, so the
	 * runnable is posted through the Activity. The context must therefore be an Activity.
	 */
	private void timerMethod(Runnable myr)
	{
		   ((Activity) context).runOnUiThread(myr);
	}
	
	/**
	 * Sends only when the finger is lifted, so one drag gives one send, not one per progress step.
	 */
	private SeekBar.OnSeekBarChangeListener DimmerChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			currentValue = seekBar.getProgress();
			pageComponent.setCurrentFValue(currentValue);
			EditText valin = (EditText) v.findViewById(R.id.valueinput);
			valin.setText(""+currentValue+" %");
			pageAct.iKNX.setFiredByChange();
			plusIndicatorCount();
			pageAct.iKNX.setValueForGroup(""+currentValue, pageComponent.sendgroup,"5.001",self);
			updateGlow();
		}
	};
	/**
	 * Lowers the value by buttonstep, counting from the pending value when one exists so quick
	 * presses add up. Example: currentValue 42, step 5: first press 37, a second before the send
	 * 32. The result is clamped to 0..100.
	 */
	private View.OnClickListener DimmerMinButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SeekBar sb = (SeekBar) v.findViewById(R.id.slider);
			EditText valin = (EditText) v.findViewById(R.id.valueinput);
			if(changeValue<0)
				changeValue = currentValue - buttonstep;
			else
				changeValue = changeValue - buttonstep;
			
			if(changeValue>100) changeValue=100;
			if(changeValue<0) changeValue=0;
			
			// Nothing to send when clamping leaves the slider where it is, such as a press at 0;
			// the pending state is cleared and no timer is started.
			if(changeValue==sb.getProgress()){
				changeValue = -1;
				return;
			}
			changeValueDivTime=500;
			changeTime = System.currentTimeMillis();
			
			// One Timer per press; it cancels itself after its single 600 ms run. Only the run
			// that finds the pause long enough sends.
			final Timer changeTimer = new Timer();
			changeTimer.schedule( 
			        new TimerTask() 
			        {
			            public void run() {
			            		changeTimer.cancel();
			            		DimmerCell.this.timerMethod(changeValueDelayed);
			            }
			        }, 600);

			
			// The slider and text show the pending value at once, but currentValue only changes
			// when changeValueDelayed sends.
			sb.setProgress(changeValue);
			
			valin.setText(""+changeValue+" %");
			pageComponent.setCurrentFValue(changeValue);
			
			
			if(valin.hasFocus()){
				InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(valin.getWindowToken(), 0);
				valin.clearFocus();
			}
			updateGlow();
		}
	};
	/**
	 * Mirror of the minus listener: raises by buttonstep from the pending or current value.
	 * Example: at 98 with step 5, 103 is clamped to 100, and if the slider is already at 100
	 * nothing is scheduled.
	 */
	private View.OnClickListener DimmerPlusButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			SeekBar sb = (SeekBar) v.findViewById(R.id.slider);
			EditText valin = (EditText) v.findViewById(R.id.valueinput);

			if(changeValue<0)
				changeValue = currentValue + buttonstep;
			else
				changeValue = changeValue + buttonstep;
			if(changeValue>100) changeValue=100;
			if(changeValue<0) changeValue=0;
			
			
			if(changeValue==sb.getProgress()){
				changeValue = -1;
				return;
			}
			changeValueDivTime=500;
			changeTime = System.currentTimeMillis();
			
			final Timer changeTimer = new Timer();
			changeTimer.schedule( 
			        new TimerTask() 
			        {
			            public void run() {
			            		changeTimer.cancel();
			            		DimmerCell.this.timerMethod(changeValueDelayed);
			            }
			        }, 600);
			
			sb.setProgress(changeValue);
			
			valin.setText(""+changeValue+" %");
			pageComponent.setCurrentFValue(changeValue);
			if(valin.hasFocus()){
				InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(valin.getWindowToken(), 0);
				valin.clearFocus();
			}
			updateGlow();
		}
	};
	private TextView.OnEditorActionListener DimmerEditorListener = new TextView.OnEditorActionListener() {          
	
		// Enter (IME_NULL) or Done takes the typed number and sends it at once, with no delay and
		// no pending state.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_NULL  
					|| actionId == EditorInfo.IME_ACTION_DONE
					) { 
				// Climbs three parents up from the text field to find the slider and field, so it
				// relies on that exact nesting in both dimmer layouts.
				ViewGroup x1 = (ViewGroup)v.getParent();
				ViewGroup x2 = (ViewGroup)x1.getParent();
				ViewGroup x3 = (ViewGroup)x2.getParent();
				SeekBar sb = (SeekBar)x3.findViewById(R.id.slider);
				EditText valin = (EditText)x3.findViewById(R.id.valueinput);
				
				try{
					// Parsing works because the focus listener swaps "NN %" for the bare number.
					// Text that is not a number falls back to currentValue, which resends the
					// current level.
					changeValue = Integer.parseInt( valin.getText().toString());
				} catch(NumberFormatException ex){
					changeValue = currentValue;
				}
				if(changeValue>100) changeValue=100;
				if(changeValue<0) changeValue=0;
				pageAct.iKNX.setValueForGroup(""+changeValue, pageComponent.sendgroup,"5.001",self);
				sb.setProgress(changeValue);
				pageComponent.setCurrentFValue(changeValue);
				valin.setText(""+changeValue+" %");
				currentValue = changeValue; changeValue = -1;
				valin.clearFocus();
				
				InputMethodManager imm = (InputMethodManager) pageAct.getSystemService(Context.INPUT_METHOD_SERVICE); 
				imm.hideSoftInputFromWindow(valin.getWindowToken(), 0);
				updateGlow();
				return true;
			}
			return false;
		}
	};
	/**
	 * Lets the anonymous listeners pass this cell as the callback argument for iKNX calls.
	 */
	private DimmerCell self=this;
	
    @SuppressLint({ "InflateParams", "RtlHardcoded" })
	public DimmerCell(Context context, CTPageController controller,PageComponent component,  int textColor, int cellBackColor, int writetoframe ){
    	
    	
    	super(context,controller,component,textColor,cellBackColor);
    	
    	
    	this.frownr = writetoframe;
    	buttonstep=5;
    	// Starting value taken from the component's stored float and truncated to int.
    	currentValue = (int) component.getCurrentFValue();
    	extVersion=false;
    	onlyExt=false;
    	readonly=false;
    	textAlign=1; // LEFT
    	dimmerType=1;
    	onlyoff=false;
    	lastFocusTime = 0;
    	volume=false;
    	
    	// Base size unit: each width, height, margin and text size below is a multiple of this,
    	// turned from dp to pixels and rounded with +0.5.
    	float scale = pageAct.iKNX.BJEREM *pageAct.iKNX.appSettings.GSF;
    	
    	if(component.extra!=null){
    		if(component.extra.length()>0){
    			
        		// Flags are found by case-sensitive substring search anywhere in extra, so a flag
        		// may also match inside a longer word.
        		if(component.extra.contains("RO"))
        			readonly=true;
        		if(component.extra.contains("Extended")){
        			extVersion=true;
        			// "Step:" at index 0 is skipped by the spos>0 test. Exactly three characters
        			// after it are parsed: "Step:010" gives 10. "Step:5" at the end of the string,
        			// or "Step: 5,", throws, and the exception is swallowed, so the step stays 5.
        			int spos = component.extra.indexOf("Step:");
        			if(spos>0){
        				spos+=5;
        				try{
        					buttonstep = Integer.valueOf(component.extra.substring(spos,spos+3));
        				} catch(Exception ex){}
        			}
        		}
   		
        		if(component.extra.contains("OE"))
        			onlyExt=true;
        		
        		if(component.extra.contains("TextCenter"))
        			textAlign=2;
        		// Checked after TextCenter, so TextRight wins when both appear; likewise
        		// TextBottom wins over TextTop.
        		if(component.extra.contains("TextRight"))
        			textAlign=3;
        		if(component.extra.contains("TextTop"))
        			dimmerType=2;
        		if(component.extra.contains("TextBottom"))
        			dimmerType=3;
        		
        		if(component.extra.contains("onlyoff=1"))
        			onlyoff=true;
        		
        		if(component.extra.contains("volumecontrol")){
        			volume=true;
        		}
        		
        		// Everything after the word "extraparams" is split on commas and each part on "=";
        		// only the keys "bitgroup" and "switval" are kept. Example:
        		// "extraparams,bitgroup=1/2/3" gives bitGroup "1/2/3". Parts without "=" are
        		// skipped.
        		int spos =component.extra.indexOf("extraparams");
    			if(spos>=0){
    				String sss = component.extra.substring(spos+11);
    						String[] parts =sss.split(",");
            				for(int xxx=0;xxx<parts.length;xxx++){
            					
            					String[] values =parts[xxx].split("=");
            					if(values.length>1){
            						if(values[0].equals("bitgroup"))
            							bitGroup = values[1];
            						if(values[0].equals("switval"))
            							bitid = values[1];
            					}
            				}
    			}
    		}
    	}
		
		LayoutInflater factory = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// tosmall selects the compact layout, whose row blocks below are 6.7*scale tall instead of
		// 4*scale.
		if(controller.tosmall)
			v = factory.inflate(R.layout.cell_dimmertt, null);
		else
			v = factory.inflate(R.layout.cell_dimmer, null);
		
		addView(v);
		
		LinearLayout ll =(LinearLayout) v.findViewById(R.id.dimmer_ll);
		
		LinearLayout llcontainer =(LinearLayout) v.findViewById(R.id.dimmer_llm);
		sliderframe = (LinearLayout) v.findViewById(R.id.sliderframe);
		sliderframe2 = (LinearLayout) v.findViewById(R.id.sliderframe2);
		buttonframe = (LinearLayout) v.findViewById(R.id.buttonframe);

		toggleButton = (ToggleButton)  v.findViewById(R.id.togglebutton);
		sb = (SeekBar)  v.findViewById(R.id.slider);
		Button buttonP=(Button) v.findViewById(R.id.plusbutton);
		Button buttonM=(Button) v.findViewById(R.id.minbutton);

		// SRC_IN keeps the shape of the button images but paints them fully in the cell back
		// colour; with 0 the default images stay.
		if(cellBackColor!=0){
			Drawable  d = context.getResources().getDrawable(R.drawable.plusbutton);
			d.setColorFilter(new PorterDuffColorFilter(cellBackColor, PorterDuff.Mode.SRC_IN));
			buttonP.setBackgroundDrawable(d);
			d = context.getResources().getDrawable(R.drawable.minbutton);
			d.setColorFilter(new PorterDuffColorFilter(cellBackColor, PorterDuff.Mode.SRC_IN));
			buttonM.setBackgroundDrawable(d);
			
			
		}
		
		
		
		
		ImageButton btn =(ImageButton) v.findViewById(R.id.buttonDelete);
		valin =(EditText) v.findViewById(R.id.valueinput);
		TextView tv= (TextView) v.findViewById(R.id.name);
		Resources r = this.getResources();
		// Right and left text padding: scale dp and 0.8*scale dp, rounded to whole pixels.
		int pheight2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale, r.getDisplayMetrics()) + 0.5);
		int pheight3 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*0.8f, r.getDisplayMetrics()) + 0.5);
		if(controller.tosmall){
			llcontainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2+scale*6.7f, r.getDisplayMetrics()) + 0.5)));
			ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*6.7f, r.getDisplayMetrics()) + 0.5)));
			sliderframe.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4.0f, r.getDisplayMetrics()) + 0.5)));
			sliderframe2.setLayoutParams(new LinearLayout.LayoutParams((int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*8, r.getDisplayMetrics())+0.5), (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*3, r.getDisplayMetrics()) + 0.5),1f));
			buttonframe.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4.0f, r.getDisplayMetrics()) + 0.5)));
			// The toggle is shown and wired only in bit mode; otherwise it is GONE and the cell
			// has no on/off button.
			if(bitGroup.length()>1){
				toggleButton.setLayoutParams(new LinearLayout.LayoutParams((int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*5, r.getDisplayMetrics())+0.5), (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*scale, r.getDisplayMetrics()) + 0.5)));
				toggleButton.setOnClickListener(DimmerToggleButtonListener);
				toggleButton.setVisibility(View.VISIBLE);
				if(readonly){
					toggleButton.setEnabled(false);
				}
			} else {
				toggleButton.setVisibility(View.GONE);	
				
			}
		} else {
			llcontainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2+scale*4.0f, r.getDisplayMetrics()) + 0.5)));
			ll.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4.0f, r.getDisplayMetrics()) + 0.5)));
			sliderframe.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4.0f, r.getDisplayMetrics()) + 0.5)));
			sliderframe2.setLayoutParams(new LinearLayout.LayoutParams((int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*8, r.getDisplayMetrics())+0.5), (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*3, r.getDisplayMetrics()) + 0.5),1f));
			buttonframe.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4.0f, r.getDisplayMetrics()) + 0.5)));
			if(bitGroup.length()>1){
				toggleButton.setLayoutParams(new LinearLayout.LayoutParams((int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*5, r.getDisplayMetrics())+0.5), (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4.0f, r.getDisplayMetrics()) + 0.5)));
				toggleButton.setOnClickListener(DimmerToggleButtonListener);
				toggleButton.setVisibility(View.VISIBLE);	
				if(readonly){
					toggleButton.setEnabled(false);
				}
			} else {
				toggleButton.setVisibility(View.GONE);	
				
			}

		}
		
		
		
		tv.setPadding(pheight3,0,pheight2,0);
		// Text size of the name is scale sp, rounded to a whole number.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (scale*1.0f+0.5));
		
		View th = v.findViewById(R.id.cellLeftLine);
		th.setBackgroundColor(component.getLLColor());
		
		// Thumb bilden
		int thumbd = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*scale, r.getDisplayMetrics())+0.5);
		// The thumb is the handle image scaled to a 3*scale dp square. Offset and side padding are
		// half of that, so the thumb stays fully visible at 0 and 100.
		int thumboff = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f*scale, r.getDisplayMetrics())+0.5);
		
		Bitmap b = BitmapFactory.decodeResource(r, R.drawable.dimmer_handle);
		Bitmap bother =  Bitmap.createScaledBitmap(b,(int) thumbd,(int)  thumbd, true);
		BitmapDrawable btd = new BitmapDrawable(r,bother);
		btd.setBounds(0, 0, btd.getIntrinsicWidth(),btd.getIntrinsicHeight());
		sb.setThumb(btd);
		sb.setThumbOffset(thumboff);
		sb.setPadding(thumboff, 0, thumboff, 0);
		
		
		
		if(valin!=null){
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6*scale, r.getDisplayMetrics())+0.5), (int)( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.25f*scale, r.getDisplayMetrics()) + 0.5),1);
			llp.leftMargin=llp.rightMargin = (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f*scale, r.getDisplayMetrics()) + 0.5);
			valin.setLayoutParams(llp);
		}
			if(buttonM!=null){
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f*scale, r.getDisplayMetrics()) + 0.5), (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f*scale, r.getDisplayMetrics()) + 0.5));
			llp.leftMargin=(int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f*scale, r.getDisplayMetrics()) + 0.5);
			llp.rightMargin=(int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f*scale, r.getDisplayMetrics()) + 0.5);
			buttonM.setLayoutParams(llp);
		}
		if(buttonP!=null){
			
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams( (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f*scale, r.getDisplayMetrics()) + 0.5), (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f*scale, r.getDisplayMetrics()) + 0.5));
			llp.leftMargin=(int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f*scale, r.getDisplayMetrics()) + 0.5);
			llp.rightMargin=(int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f*scale, r.getDisplayMetrics()) + 0.5);
			buttonP.setLayoutParams(llp);
		}
		if(btn!=null){
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4, r.getDisplayMetrics()) + 0.5), (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*4, r.getDisplayMetrics()) + 0.5));
			llp.setMargins(0, 0, (int) ( TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, scale*0.5f, r.getDisplayMetrics()) + 0.5), 0);
			btn.setLayoutParams(llp);
		}
		
		// Looked up again before the name text and alignment are applied.
		tv = (TextView) v.findViewById(R.id.name);
		if(tv!=null){
		tv.setText(component.name);
		tv.setTextColor(textColor);
		
		if(textAlign==2){
			tv.setGravity(Gravity.CENTER);
		} else if(textAlign==3){
			tv.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		} else {
			tv.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		}
		}
		
		// On focus the field shows the bare number for editing, and the controller is told this
		// row holds focus. A focus loss within 1500 ms of gaining it leaves the controller's focus
		// row unchanged.
		valin.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		
			public void onFocusChange(View v, boolean hasFocus) {
			      if (hasFocus) {
			    	  if(v instanceof EditText)
			    		  ((EditText)v).setText(""+currentValue);
			    	  
			    	  
			    	 lastFocusTime =  System.currentTimeMillis();
			    	 if(self.pageController!=null)
			    		 self.pageController.setDimmerFocus(self.frownr);
			      } else {
			    	  long ct = System.currentTimeMillis();
			    	  if((ct-lastFocusTime)>1500){
			    		  if(self.pageController!=null)
				    		 self.pageController.setDimmerFocus(-1);
			    	  }
			      }
			}
		});
		
		
		sb.setProgress(currentValue);
		valin.setPadding((int)scale, 0, (int)scale, 0);
		valin.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (scale*1.13f+0.5));
		valin.setTextColor(textColor);
		valin.setText(""+currentValue + " %");
		
		if(currentValue>0)
		toggleButton.setChecked(true);
		else
			toggleButton.setChecked(false);
		
		// Read-only cells get no listeners, and the slider and field are disabled; the plus/minus
		// buttons stay visible but are not wired.
		if(!readonly){
			v.setOnClickListener(DimmerSelectListener);
			sb.setOnSeekBarChangeListener(DimmerChangeListener);
			valin.setKeyListener(DigitsKeyListener.getInstance());
			valin.setOnEditorActionListener(DimmerEditorListener);
			buttonP.setOnClickListener(DimmerPlusButtonListener);
			buttonM.setOnClickListener(DimmerMinButtonListener);
		} else {
			sb.setEnabled(false);
			valin.setEnabled(false);
		}
		
		// Button-only mode needs all three: no TextTop/TextBottom, "OE" and "Extended".
		if((dimmerType==1)&&(onlyExt&&extVersion)){
			sliderframe.setVisibility(View.GONE);	
			buttonframe.setVisibility(View.VISIBLE);	
		}
		
		// Gives the field focus again when the controller remembers this row as focused, so focus
		// is kept after the cell is built anew.
		if(valin.getVisibility()==View.VISIBLE){
			if(controller.focusr==frownr)
				valin.requestFocus();
		}
				
		updateGlow();
	}
    
    @Override
	public void processGroupString(String ziel, String grpws,String buchinfo) {
    	
    	
		if(pageComponent.sendgroup!= null)
			if(pageComponent.sendgroup.compareTo(ziel)==0){
				setValue(grpws,"",0);	
			}
		
		if(bitGroup!= null)
			if(bitGroup.compareTo(ziel)==0){
				if(grpws!=null){
					int v = 0;
					try{
						v = Integer.valueOf(grpws);
					} catch(Exception exc){}
					if(v==1){
						// Progress is an int, so this test is true only at 0.
						if(sb.getProgress()<0.1){
							sb.setProgress(100);
							updateGlow();
						}
					} else {
						if(sb.getProgress()>0){
							sb.setProgress(0);
							updateGlow();
						}
					}
				}
			}
		
		
		
	}
    
    @Override
   	public void processStatusString(String ziel, String grpws,String buchinfo) {
       	
       	
   		if(pageComponent.statusgroup.equals(ziel)){
   			setValue(grpws,"",0);	
   		}
   		
   		if(bitid.length()>0){
			if(bitid.equals(ziel)){
					// Ändert bit Status
					
					final SeekBar sb = (SeekBar) v.findViewById(R.id.slider);
					final EditText valin = (EditText) v.findViewById(R.id.valueinput);
					
					// Umschalten
					if(grpws.equals("1")){
						updateValue();
						currentValue = 1;
						updateGlow();
					} else {
						updateValue();
						currentValue=0;
						updateGlow();
					}
			}
		}
   	}
    
    @Override
    public void selectCell(){
    	super.selectCell();
    	DimmerToggleButtonListener.onClick(null);

    }
	@Override
	public void setValue(String wert,String strm, int focact) {
		
		if(changeValue > -1){
			return;
		}
		
		if(firstStatus){
			firstStatus=false;
		}
		
		try{
			int value = Integer.valueOf(wert);
			// Clamped before storing: "150" is shown as 100 and "-3" as 0.
			if(value>100) value = 100;
			if(value<0) value=0;
			pageComponent.setCurrentIValue(value);
			
			currentValue = value;
			
			final SeekBar sb = (SeekBar) v.findViewById(R.id.slider);
			final EditText valin = (EditText) v.findViewById(R.id.valueinput);
			sb.setProgress(value);
			
			if(value>0)
			toggleButton.setChecked(true);
			else
				toggleButton.setChecked(false);
			
			updateGlow();
			
			// The text is left alone while the user is editing an enabled field, so typing is not
			// overwritten.
			if(!(valin.hasFocus()&&(!readonly)))
				valin.setText(""+value+" %");
			
		} catch(Exception ex){}
	}
	public void updateGlow(){

		// Glow alpha scales 0..100 to 0..255 and truncates: 100 gives 255, 50 gives 127, 1 gives
		// 2.
		int fact = (int) (((float)currentValue)*2.55f);
		// The state drawable is built again only when the alpha changes, which avoids new
		// drawables on each call.
		if (fact != prevGlowLVL){
			Drawable val1 = getResources().getDrawable(R.drawable.light_glow);
			val1.setAlpha(fact);
			
			if(volume)
				val1.setAlpha(0);
			Drawable val2 = getResources().getDrawable(R.drawable.light_on_d);
			Drawable[] layers = {val1, val2};
			LayerDrawable layerDrawable = new LayerDrawable(layers);
			
			// The checked state must be added before the empty catch-all state, because
			// StateListDrawable uses the first match.
			StateListDrawable states = new StateListDrawable();
			states.addState(new int[]{android.R.attr.state_checked}, layerDrawable);
			states.addState(new int[]{android.R.attr.state_focused}, getResources().getDrawable(R.drawable.light_off_d));
			states.addState(new int[]{}, getResources().getDrawable(R.drawable.light_off_d));
			toggleButton.setBackgroundDrawable(states);

			prevGlowLVL = fact;
		}
	}
	@Override
	public void updateValue() {
		if(!firstStatus)
			return;
		
		pageAct.iKNX.getValueForGroup(pageComponent.statusgroup, self, 0);
	}
}
