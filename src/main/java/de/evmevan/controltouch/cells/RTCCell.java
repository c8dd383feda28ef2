/*
 * Renders one room temperature controller as a page cell and lets the user operate it through
 * command strings. Configuration comes once from pageData.extra. Status arrives Base64 encoded in
 * setValue, is parsed by setRTCstatus into the fields and drawn by updateCell. Taps send
 * "rtc<id>,..." commands through setValueForGroup and then schedule two refreshes via updateValue.
 * A repeating timer, stopped in didHide and rebuilt in willShow, closes the fan panel after a few
 * idle seconds.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.AppCompatImageView;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

import java.io.UnsupportedEncodingException;
import java.util.Timer;
import java.util.TimerTask;

public class RTCCell extends BaseCell {
	int rtcid;
	boolean canOperate = true;
	/**
	 * -2 marks an unknown speed; for setFanSpeed, -1 is shown as AUTO and 0..100 as a number,
	 * while anything else, including this start value, is shown as "-".
	 */
	int currentFanSpeed = -2;
	int setFanSpeed = -2;
	/**
	 * -101 lies below the -100 bound that updateCell accepts, so both temperatures show "-" until
	 * a status supplies them.
	 */
	float currentTemp = -101f;
	float setPoint = -101f;
	/**
	 * 0 shows the setpoint or fan controls with the minus and plus buttons; any other value hides
	 * them and shows mainIcon with a drawable picked per value.
	 */
	int iconState = 2;  
	int state = 8;  
	/**
	 * A negative value selects coolfan for the fan indicator, and a heat/cool tap then sends
	 * direction 1; zero or positive selects heatfan and sends -1.
	 */
	int heatCoolState = 0; 
	/**
	 * Set by didHide so that willShow builds a new Timer, because a cancelled java.util.Timer
	 * cannot schedule further tasks.
	 */
	boolean gTimerCanceled;
	TextView rtcName, rtcCurTemp;
	AppCompatImageView rtcFanIcon;
	TextView rtcCurFanSpeed;
	AppCompatImageView minButton, plusButton, mainIcon, heatCoolIcon;
	TextView setpointText, setFanspeedText;
	LinearLayout comfPanel, fanPanel;

	LinearLayout onoffButton, ecoButton, comfButton, fanButton;
	AppCompatImageView onoffButtonIcon, ecoButtonIcon, comfButtonIcon, fanButtonIcon;

	/**
	 * While true in iconState 0, the fan speed panel replaces the setpoint panel; it closes once
	 * more than CLOSETIMEOUT seconds (5000 ms) pass after lastFanChange.
	 */
	boolean showfanPanel = false;
	long lastFanChange = 0;
	final int CLOSETIMEOUT = 5;

	boolean showOnOffIcon,showEcoIcon,showFanIcon,showCurrentTemp;                    
	int fanRangeMin, fanRangeMax;                                          
	boolean fanSupportAuto;                                                
	boolean canManualHeatCoolChange;                     
	float stepSize;                                                        
	boolean showUnit;
	boolean fahrenheit;                  
	boolean manualCF;

	boolean heatfan,coolfan;							   
 
    Timer gTimer;

	@SuppressLint("InflateParams")
	public RTCCell(Context context, CTPageController iKNXAct,PageComponent pageData, int fg, int fg2) {
		super(context,iKNXAct,pageData,fg,fg2);

		Resources r = getResources(); 
		// Every padding, text size and the row height scale with factor; with factor 20 the row is
		// 142 dp (20*7+2), the setpoint text 20 sp and the name text (int)(18.4+0.5) = 18 sp.
		float factor = (pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM);
		// Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating.
		int bjerPX   = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*1f, r.getDisplayMetrics()) + 0.5);
		int bjerPXT  = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*0.2f, r.getDisplayMetrics()) + 0.5);
		int bjerPXHP = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*0.5f, r.getDisplayMetrics()) + 0.5);
		int bjerPXLMARGIN = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*0.8f, r.getDisplayMetrics()) + 0.5);

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent and then added to this cell, so the row size is set explicitly
		// below.
		v = vi.inflate(R.layout.cell_rtc, null);
		addView(v);       
		LinearLayout row_rtc = (LinearLayout)v.findViewById(R.id.rtcrow_llm);
		int rowHeightInPX = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*7f+2f, r.getDisplayMetrics()) + 0.5);
		row_rtc.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, rowHeightInPX)); 

		// Integer.valueOf throws NumberFormatException if the component value is not a plain
		// integer.
		rtcid = Integer.valueOf(pageComponent.value);  

		rtcName = (TextView)v.findViewById(R.id.top_tv_name);
		rtcCurTemp = (TextView)v.findViewById(R.id.top_tv_curtemp);
		rtcFanIcon = (AppCompatImageView)v.findViewById(R.id.top_iv_fan); 
		rtcCurFanSpeed = (TextView)v.findViewById(R.id.top_tv_fanspeed); 

		rtcName.setPadding(bjerPXLMARGIN,0,0,0);
		rtcName.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(factor*0.92+0.5));
		rtcName.setText(pageData.name);
		rtcName.setTextColor(fg);       

		rtcCurTemp.setPadding(bjerPXLMARGIN,0,bjerPXHP,0); 
		rtcCurTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(factor*0.92+0.5));  
		rtcCurTemp.setTextColor(fg2);

		rtcCurFanSpeed.setPadding(bjerPXHP,0,bjerPXHP,0);
		rtcCurFanSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(factor*0.92+0.5));
		rtcCurFanSpeed.setTextColor(fg2);

		// The fan icon is not tinted when fg2 equals the colour that updateCell uses as the
		// disabled tint.
		if (fg2 != -9863786) { 
			rtcFanIcon.setColorFilter(fg2); 
		} 

		minButton = (AppCompatImageView)v.findViewById(R.id.rtc_minbutton);
		plusButton = (AppCompatImageView)v.findViewById(R.id.rtc_plusbutton);
		mainIcon = (AppCompatImageView)v.findViewById(R.id.rtc_mainicon);    
		heatCoolIcon = (AppCompatImageView)v.findViewById(R.id.rtc_comf_icon);
		setpointText = (TextView)v.findViewById(R.id.rtc_comf_text);
		setFanspeedText = (TextView)v.findViewById(R.id.rtc_fan_text);
		comfPanel = (LinearLayout)v.findViewById(R.id.rtc_comf_ll);
		fanPanel = (LinearLayout)v.findViewById(R.id.rtc_fan_ll);  

		minButton.setPadding(bjerPX,bjerPXT,bjerPX,bjerPXT);
		plusButton.setPadding(bjerPX,bjerPXT,bjerPX,bjerPXT);  
		setpointText.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(factor*1f+0.5));
		setpointText.setText("-");
		setpointText.setTextColor(fg); 
		setFanspeedText.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(factor*1f+0.5));
		setFanspeedText.setText("-");
		setFanspeedText.setTextColor(fg);        

		// A single listener serves every tappable view and dispatches by comparing view identity.
		minButton.setOnClickListener(buttonclicklistener); 
		plusButton.setOnClickListener(buttonclicklistener);
		heatCoolIcon.setOnClickListener(buttonclicklistener);
		setpointText.setOnClickListener(buttonclicklistener);

		onoffButton = (LinearLayout)v.findViewById(R.id.rtciconh1);
		ecoButton = (LinearLayout)v.findViewById(R.id.rtciconh2);
		comfButton = (LinearLayout)v.findViewById(R.id.rtciconh3);
		fanButton = (LinearLayout)v.findViewById(R.id.rtciconh4);

		onoffButtonIcon = (AppCompatImageView)v.findViewById(R.id.rtcicon1);
		ecoButtonIcon = (AppCompatImageView)v.findViewById(R.id.rtcicon2);
		comfButtonIcon = (AppCompatImageView)v.findViewById(R.id.rtcicon3);
		fanButtonIcon = (AppCompatImageView)v.findViewById(R.id.rtcicon4); 

		onoffButton.setOnClickListener(buttonclicklistener);
		ecoButton.setOnClickListener(buttonclicklistener);
		comfButton.setOnClickListener(buttonclicklistener);
		fanButton.setOnClickListener(buttonclicklistener);

		v.findViewById(R.id.cellLeftLine).setBackgroundColor(pageData.getLLColor() );

		// Defaults that the extra string can change; each flag key below only moves away from its
		// default, so a later "OFFbutton=0" does not undo an earlier "OFFbutton=1".
		showOnOffIcon = false;
		showEcoIcon = false;
		showFanIcon = false;
		showCurrentTemp = false;
		fanRangeMin = 0;                                          
		fanRangeMax = 5;                                          
		fanSupportAuto = true;                                                 
		canManualHeatCoolChange = false;                      
		stepSize = 0.5f;                                                
		showUnit = true;
		fahrenheit = false;                  
		manualCF = false;

		heatfan = false;
		coolfan = false;	                                                        

		// extra holds the cell configuration as comma separated key=value pairs
		if (pageData.extra!=null) { 
			if (pageData.extra.length() >0) { 			
				String[] extraVar;
				String parseItem;
				// For example, "OFFbutton=1,fanRange=1-3,stepSize=1" shows the on/off button, sets
				// the fan range to 1..3 and the step to 1; entries without "=" and unknown keys
				// are skipped.
				String[] configSplitted = pageData.extra.split(",");
				if (configSplitted.length>0) { 
					for (int i=0; i<configSplitted.length; i++) {
						parseItem = configSplitted[i];
						extraVar = parseItem.split("=");
						if (extraVar.length >1) { 
							if (extraVar[0].equals("OFFbutton")) { if (extraVar[1].equals("1")) { showOnOffIcon = true; }}  
							if (extraVar[0].equals("ECObutton")) { if (extraVar[1].equals("1")) { showEcoIcon = true; }}
							if (extraVar[0].equals("FANbutton")) { if (extraVar[1].equals("1")) { showFanIcon = true; }}   

		                    if (extraVar[0].equals("heatfan")) { if (extraVar[1].equals("1")) { heatfan = true; }}
		                    if (extraVar[0].equals("coolfan")) { if (extraVar[1].equals("1")) { coolfan = true; }}                    

							if (extraVar[0].equals("showCurrentTemp")) { if (extraVar[1].equals("1")) { showCurrentTemp = true; }}
							if (extraVar[0].equals("fanSupportAuto")) { if (extraVar[1].equals("0")) { fanSupportAuto = false; }}
							if (extraVar[0].equals("canManualHeatCoolChange")) { if (extraVar[1].equals("1")) { canManualHeatCoolChange = true; }} 
							if (extraVar[0].equals("showUnit")) { if (extraVar[1].equals("0")) { showUnit = false; }} 
							if (extraVar[0].equals("manualCF")) { if (extraVar[1].equals("1")) { manualCF = true; }} 						                                              
							// Only a "min-max" value changes the range; "fanRange=3" has no dash
							// and leaves both bounds at 0 and 5.
							if (extraVar[0].equals("fanRange")){ 
							    String[] extraVar1 = extraVar[1].split("-");
							    if (extraVar1.length > 1) { 
							    	fanRangeMin = getIValD(extraVar1[0],0);
                                    fanRangeMax = getIValD(extraVar1[1],3);                                              
							    }
							}                                               
							// stepSize also drives the Fahrenheit rounding in getFHvalue.
							if (extraVar[0].equals("stepSize")) { stepSize = getFValD(extraVar[1],0.5f); }                                                
						}
					}
				}
			}
		}

		if (!showOnOffIcon) { onoffButton.setVisibility(View.GONE); }
		if (!showEcoIcon) { ecoButton.setVisibility(View.GONE); }
		// With the fan button hidden, the header fan icon and speed stay hidden, because
		// updateCell only touches them when showFanIcon is set.
		if (!showFanIcon) { fanButton.setVisibility(View.GONE); rtcCurFanSpeed.setVisibility(View.GONE); rtcFanIcon.setVisibility(View.GONE);} else { rtcCurFanSpeed.setText("-"); }
		if (!showCurrentTemp) { rtcCurTemp.setVisibility(View.GONE); } else { rtcCurTemp.setText("-"); }  

		// Overrides the field initialiser, so taps are ignored and the icons are greyed until a
		// status with canOperate=1 arrives.
		canOperate = false;
		currentFanSpeed = -2;
		setFanSpeed = -2;
		currentTemp = -101f;
		setPoint = -101f;
		iconState = 2;  
		state = 8;  
		heatCoolState = 0;                    

		// jsonV1 holds the last status that setRTCstatus stored, so a rebuilt cell shows it at
		// once instead of dashes.
		if ((pageComponent.jsonV1!=null)&&(pageComponent.jsonV1.length()>0)) {                     
			setRTCstatus(pageComponent.jsonV1);
		}
		updateCell();

        // Runs every 350 ms after a 300 ms delay on the timer thread; timerMethod moves the work
        // to the UI thread.
        gTimer = new Timer();
        gTimer.schedule(new TimerTask() {
        	@Override
        	public void run() { timerMethod(globalTimer); }
        }, 300, 350);

	} 

	/**
	 * The context must be an Activity, or the cast throws; the views may only be changed on the UI
	 * thread.
	 */
	private void timerMethod(Runnable trigger) {
		((Activity) context).runOnUiThread(trigger);
	} 

	@Override
	public void didHide() {
		super.didHide();
		// The flag is set before cancel so that willShow knows a new timer is needed.
		gTimerCanceled = true; 
		gTimer.cancel(); 
	} 

	// Sends commands in the form "rtc<id>,<command>,<direction>,<value>"
	OnClickListener buttonclicklistener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String tempMsg;
			// Nothing is sent and no refresh is scheduled while the controller reports it cannot
			// be operated.
			if (!canOperate) { return; } 
			if (v == onoffButton) {  
				// With rtcid 3, this sends "rtc3,1,0," followed by a zero float field; the second
				// number selects the command and the third carries the direction.
				tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,1,0,0.0f); 
				pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);  
			}
			if (v == ecoButton) {
				tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,2,0,0.0f);  
				pageAct.iKNX.setValueForGroup("x", tempMsg, "", this); 
			}
			// Command 3 is sent only outside iconState 0; either way the setpoint panel is
			// selected locally.
			if (v == comfButton) { 
				if (iconState!=0) {
					tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,3,0,0.0f);  
					pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
				}
				showfanPanel = false;
				updateCell();
			}
			// Like the comfort button, but it opens the fan panel and starts its close countdown.
			if (v == fanButton) {
				if (iconState!=0) { 
					tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,3,0,0.0f);  
					pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
				}
				lastFanChange = System.currentTimeMillis();
				showfanPanel = true;
				updateCell();
			}  
			// In the fan panel, minus sends command 7 and restarts the countdown; otherwise it
			// sends command 4, in both cases with direction -1.
			if (v == minButton) {
				if (showfanPanel) { 
					lastFanChange = System.currentTimeMillis();				    
					tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,7,-1,0.0f);
					pageAct.iKNX.setValueForGroup("x", tempMsg, "", this); 
				}else{					
					tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,4,-1,0.0f);
					pageAct.iKNX.setValueForGroup("x", tempMsg, "", this); 
				}
			}
			if (v == plusButton) {

				if (showfanPanel) {
					lastFanChange = System.currentTimeMillis();				    
					tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,7,1,0.0f);
					pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
				}else{					
					tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,4,1,0.0f);
					pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
				} 
			}
			// Ignored unless canManualHeatCoolChange was set in the configuration; the direction
			// follows the sign of heatCoolState.
			if (v == heatCoolIcon) {
				if (canManualHeatCoolChange) {					 
					if (heatCoolState < 0) { 
						tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,6,1,0.0f);
						pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
					}else{							
						tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,6,-1,0.0f);
						pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
					}
				} 
			}  

			// With manualCF, a tap on the setpoint sends command 5 with 0 while Fahrenheit is
			// shown and with 1 otherwise.
			if (v == setpointText) {  
				if (manualCF) {
					if (fahrenheit) {
						tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,5,0,0.0f);
						pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
					}else{
						tempMsg = String.format("rtc%d,%d,%d,%f",rtcid,5,1,0.0f);
						pageAct.iKNX.setValueForGroup("x", tempMsg, "", this);
					}
				}
			}  

			// Two refreshes, at 100 ms and 500 ms, pick up the controller's response to the
			// command.
			updateValueDelayed(0.1); 
			updateValueDelayed(0.5); 
		}
	};    

	private Runnable refreshTimed = new Runnable() {
		public void run() {
			updateValue();
		}
	}; 

	/**
	 * Converts Celsius to Fahrenheit and rounds to a multiple of 2*stepSize: 20.5 C gives 68.9,
	 * and with step 0.5 that becomes floor(68.9/1.0+0.5)*1.0 = 69.0.
	 */
	public float getFHvalue(float value) {
		return (float)Math.floor((value*1.8f + 32f)/(stepSize*2)+0.5f)*(stepSize*2);
	}

	/**
	 * Parses a status string such as "canOperate=1,setPoint=21.5,iconState=0"; keys that are
	 * missing keep their previous values, so partial updates work.
	 */
	public void setRTCstatus(String RTCstawdata) {

		if (pageComponent==null) { return; }
		if (RTCstawdata == null) { return; } 
		// The raw string is stored before parsing so that a rebuilt cell can replay it.
		pageComponent.jsonV1 = RTCstawdata;

		String splitString[], splitString2[];
		String parseItem;  

		splitString = RTCstawdata.split(",");
		if (splitString.length > 0) {
			for (int i=0; i<splitString.length; i++) {
				parseItem = splitString[i];
				splitString2 = parseItem.split("=");
				if (splitString2.length > 1) {
					// Unlike the configuration flags, canOperate and fahrenheit become false for
					// any value other than "1".
					if (splitString2[0].equals("canOperate")) { if (splitString2[1].equals("1")) { canOperate=true; }else{ canOperate = false; }}
					if (splitString2[0].equals("currentFanSpeed")) { currentFanSpeed = getIValD(splitString2[1],-2); }
					if (splitString2[0].equals("setFanSpeed")) { setFanSpeed = getIValD(splitString2[1],-2); }
					if (splitString2[0].equals("currentTemp")) { currentTemp = getFValD(splitString2[1],-101f); }
					if (splitString2[0].equals("setPoint")) { setPoint = getFValD(splitString2[1],-101f);  }
					if (splitString2[0].equals("iconState")) { iconState = getIValD(splitString2[1],2);  }
					if (splitString2[0].equals("state")) { state = getIValD(splitString2[1],8);  }
					if (splitString2[0].equals("heatCoolState")) { heatCoolState = getIValD(splitString2[1],0);  }
					if (splitString2[0].equals("fahrenheit")) { if (splitString2[1].equals("1")) { fahrenheit=true; }else{ fahrenheit = false; }}  
				}
			}
		}

		updateCell();
	}

	@Override
	public void setValue(String value, String affectedGroupID, int targetObject) {

		// The value is Base64 of a UTF-8 status string; malformed Base64 makes Base64.decode throw
		// IllegalArgumentException, which is not caught here.
		byte[] data = Base64.decode(value, Base64.DEFAULT);
		try {
			setRTCstatus(new String(data, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * This cell reads no group strings; its state arrives only through setValue.
	 */
	@Override
	public void processGroupString(String groupString, String affectedGroupID, String serverential) {
	}

	@Override
	public void processStatusString(String statusString, String affectedGroupID, String serverential) { 
	}   

	/**
	 * Redraws everything from the fields; it is called from the constructor, setRTCstatus, taps
	 * and the timer, and always on the UI thread.
	 */
	public void updateCell() {				

		if (canOperate) {   

			onoffButtonIcon.clearColorFilter();
			ecoButtonIcon.clearColorFilter();
			comfButtonIcon.clearColorFilter();
			fanButtonIcon.clearColorFilter();

			// Icons keep their own colours when fgColor equals this value.
			if (fgColor != -657931) { 
				onoffButtonIcon.setColorFilter(fgColor);
				ecoButtonIcon.setColorFilter(fgColor);
				comfButtonIcon.setColorFilter(fgColor);
				fanButtonIcon.setColorFilter(fgColor);
			} 

		}else{

			// When the controller cannot be operated, all four icons get the same fixed tint.
			onoffButtonIcon.setColorFilter(-9863786); 
			ecoButtonIcon.setColorFilter(-9863786);
			comfButtonIcon.setColorFilter(-9863786);
			fanButtonIcon.setColorFilter(-9863786);
		} 
  
		// Stays false when showFanIcon is off, which later forces the fan panel closed.
		boolean showfanicon = false;
		if (showFanIcon) {
			if (heatCoolState<0) { showfanicon = coolfan; }else{ showfanicon = heatfan; }
			if (showfanicon) { 
				// A speed of 0 is shown as "0"; only values below 0, such as the -2 start value,
				// show "-".
				if (currentFanSpeed>-1) { rtcCurFanSpeed.setText(""+(currentFanSpeed)); }else{ rtcCurFanSpeed.setText("-"); }  
				rtcFanIcon.setVisibility(View.VISIBLE);
				rtcCurFanSpeed.setVisibility(View.VISIBLE);
			}else{
				rtcFanIcon.setVisibility(View.GONE);
				rtcCurFanSpeed.setVisibility(View.GONE);
			}
		}

		if (showCurrentTemp) {
			// Accepted temperatures range from -100 to 200 inclusive; anything else shows "-".
			if ((currentTemp < -100f)||(currentTemp > 200f)) { rtcCurTemp.setText("-"); }else{             
				if (fahrenheit) { 
					float fahrenheitVal = getFHvalue(currentTemp); 
					if (showUnit) {
						rtcCurTemp.setText(String.format("%.1f \u00baF",fahrenheitVal));
					}else{
						rtcCurTemp.setText(String.format("%.1f",fahrenheitVal));
					}
				}else{ 
					if (showUnit) {
						rtcCurTemp.setText(String.format("%.1f \u00baC",((float)currentTemp)));
					}else{
						rtcCurTemp.setText(String.format("%.1f",((float)currentTemp)));
					}
				}           
			}
		}

		if (iconState==0) {  

			minButton.setVisibility(View.VISIBLE);
			plusButton.setVisibility(View.VISIBLE);
			mainIcon.setVisibility(View.GONE);

			if (showfanicon) {
				fanButtonIcon.setImageResource(R.drawable.im496);
                if(canOperate) {
                	fanButtonIcon.clearColorFilter();
                    if (fgColor != -657931) { fanButtonIcon.setColorFilter(fgColor); }
                } 
			}else{ 
	            // Without a fan indicator for the current mode, the fan panel cannot stay open.
	            showfanPanel = false;
	            if(canOperate) {
		            fanButtonIcon.setImageResource(R.drawable.im581); 
	                fanButtonIcon.clearColorFilter();
                    fanButtonIcon.setColorFilter(fgColor2);  
	            } 
			}

            // For example, the panel stays open at exactly 5000 ms after lastFanChange and closes
            // at 5001 ms.
            if (showfanPanel) { 
	            if ((System.currentTimeMillis() - lastFanChange)>(CLOSETIMEOUT*1000)) { showfanPanel = false; } 
            } 

            if (showfanPanel)  {
            	comfPanel.setVisibility(View.GONE);
    			fanPanel.setVisibility(View.VISIBLE);
            }else{
            	comfPanel.setVisibility(View.VISIBLE);
    			fanPanel.setVisibility(View.GONE);
            }  

			if (setFanSpeed==-1) {
        setFanspeedText.setText("AUTO");                        
			}else if ((setFanSpeed>-1)&&(setFanSpeed<101)){
				setFanspeedText.setText(""+setFanSpeed);            
			}else{
				setFanspeedText.setText("-");            
			}

			// An out-of-range setpoint still shows the unit after the dash when showUnit is set.
			if ((setPoint < -100f)||(setPoint > 200f)) { 
				if (showUnit) { 
					if (fahrenheit) { setpointText.setText("- \u00baF"); }else{ setpointText.setText("- \u00baC"); } 
				}else{
					setpointText.setText("-");
				} 
			}else{ 
				float setP;
				if (fahrenheit) { setP = getFHvalue(setPoint);  }else{ setP = setPoint; }
				if (showUnit) { 
					if (fahrenheit) { 
						setpointText.setText(String.format("%.1f \u00baF",setP));
					}else{
						setpointText.setText(String.format("%.1f \u00baC",setP));
					} 
				}else{
					setpointText.setText(String.format("%.1f",setP)); 
				} 
			} 

			// Values of heatCoolState other than -2, -1, 1 and 2 get the fallback image.
			if (heatCoolState==-1) {
				heatCoolIcon.setImageResource(R.drawable.im725);  
			}else if (heatCoolState==-2) {
				heatCoolIcon.setImageResource(R.drawable.im724); 
			}else if (heatCoolState==2) {
				heatCoolIcon.setImageResource(R.drawable.im722);
			}else if (heatCoolState==1) {
				heatCoolIcon.setImageResource(R.drawable.im723);
			}else{
				heatCoolIcon.setImageResource(R.drawable.im000);
			}   

		}else{

			// Outside iconState 0 both panels are hidden, whatever the value of showfanPanel.
			minButton.setVisibility(View.GONE);
			plusButton.setVisibility(View.GONE);
			mainIcon.setVisibility(View.VISIBLE);
			comfPanel.setVisibility(View.GONE);
			fanPanel.setVisibility(View.GONE);

			// Covers 1 and values above 9; 0 never reaches this branch.
			if ((iconState<2)||(iconState>9)) { mainIcon.setImageResource(R.drawable.im103);   }
			if (iconState==2) { mainIcon.setImageResource(R.drawable.im732);  }
			if (iconState==3) { mainIcon.setImageResource(R.drawable.im733); }
			if (iconState==4) { mainIcon.setImageResource(R.drawable.im386); }
			if (iconState==5) { mainIcon.setImageResource(R.drawable.im731); }
			if (iconState==6) { mainIcon.setImageResource(R.drawable.im360); }
			if (iconState==7) { mainIcon.setImageResource(R.drawable.im492); }
			if (iconState==8) { mainIcon.setImageResource(R.drawable.im490); }
			if (iconState==9) { mainIcon.setImageResource(R.drawable.im577); }
		} 

	}

	@Override
	public void updateValue() {
		// Asks for the "rtc<id>" value and passes this cell as the receiver.
		pageAct.iKNX.getValueForGroup("rtc"+rtcid, this,0);
	}

	/**
	 * Each call makes a one-shot Timer that cancels itself after posting; 0.1 s becomes (int)100.0
	 * = 100 ms.
	 */
	public void updateValueDelayed(double sec) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() { 
			@Override
			public void run() { 
				timerMethod(refreshTimed); 
				timer.cancel();
			} 
		}, (int)(1000*sec));
	}

	// Closes the fan panel once it has been idle longer than CLOSETIMEOUT seconds
	private Runnable globalTimer = new Runnable() {
		// Redraws only when the open fan panel has passed its timeout, and updateCell then closes
		// it in iconState 0.
		public void run() { 
			if (showfanPanel) {  
				if ((System.currentTimeMillis() - lastFanChange)>(CLOSETIMEOUT*1000)) { updateCell();  }
			}
		}
	};

	@Override
	public void willShow() {
		super.willShow();
        // A timer is built only after didHide, so repeated willShow calls never run two timers.
        if (gTimerCanceled) {
            gTimer = new Timer();
            gTimer.schedule(new TimerTask() {
                @Override
                public void run() { timerMethod(globalTimer); }
            }, 300, 350); 
            gTimerCanceled = false;
        }
	}  

}
