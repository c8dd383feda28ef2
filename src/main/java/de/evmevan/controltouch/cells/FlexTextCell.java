/*
 * Shows one text value in a cell, scrolled back and forth when the text is wider than its
 * horizontal scroll view. The value comes from the page component and is shown either as is or
 * placed into a description template taken from the component's extra string. A repeating timer
 * posts a tick to the UI thread every second. When the text overflows and no scroll is in
 * progress, each tick starts a CountDownTimer that scrolls one way, then the opposite way on the
 * next run. One second after a scroll ends, a one-shot timer clears the animating flag so another
 * scroll can start.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

import java.util.Timer;
import java.util.TimerTask;

public class FlexTextCell extends BaseCell {
	private TextView nameView;
    private HorizontalScrollView base;
	
	/**
	 * The repeating tick timer, and the flag that holds off new scrolls until the one-second pause
	 * after the last scroll has passed.
	 */
	private Timer aniTimer;
	private boolean animating;
	/**
	 * Chooses the direction of the next scroll and is flipped each time one starts.
	 */
	private boolean ltr = false;
	
	/**
	 * Recomputed on each scroll start: the hidden width in pixels, and the scroll duration at 15
	 * ms per hidden pixel.
	 */
	private int overflowPixels;
	private int totalScrollTime;
	
	private String curval;
	/**
	 * Set from the extra string. When the kind is "knx", desc is the template the value is
	 * inserted into.
	 */
	private boolean knxtext;
	private String desc;
	
	@SuppressLint("InflateParams")
	public FlexTextCell(Context context, CTPageController activity, PageComponent pc, int textColor, int bgcolor) {
		super(context, activity, pc, textColor, bgcolor);

		curval = pc.getCurrentSValue();
        animating = false;
        aniTimer = null;
        desc = "";
        knxtext = false;
        
        
        // The extra string is comma-separated key=value pairs. Pairs without "=" are ignored, and
        // only the text between the first and second "=" is kept as the value.
        String extra = pc.extra;
        if (extra != null) {
            if(extra.length() > 0) {
                String[] params = pc.extra.split(",");
                if (params.length > 0) {
                    for(int i = 0; i < params.length; i++) {
                    	String[] parr = params[i].split("=");
                    	if(parr.length > 1) {
                    		if(parr[0].compareTo("kind") == 0) {
                    			if(parr[1].compareTo("knx") == 0) {
                    				knxtext = true;
                    			}
                    		}
                    		if(parr[0].compareTo("desc") == 0) {
                    			desc = parr[1];
                    		}    
                        }
                    }
                }
            }
        }
		
		Resources r = getResources();
		// Base size unit in dp, from which the text size, margins and heights below are derived.
		float vh = pageAct.iKNX.BJEREM * pageAct.iKNX.appSettings.GSF;
		
		// Adding 0.5 before the int cast rounds to the nearest pixel. For example, 10.6 px becomes
		// 11.
		double dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, vh, r.getDisplayMetrics());
		int gap = (int) (dtmp + 0.5);
		
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f * vh, r.getDisplayMetrics());
		int paddingWidth = (int) (dtmp + 0.5);
		
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		v = vi.inflate(R.layout.cell_flextext, null);
		addView(v);
		
		 
		LinearLayout llm = (LinearLayout) v.findViewById(R.id.flextextcell_llm);
		
		// The outer layout is 4*vh+2 dp high and the inner one 4*vh dp. With vh = 10 that gives 42
		// dp and 40 dp.
		float gapWidth = 4.0f;
		float hiddenPadType = gapWidth * vh;
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType+2, r.getDisplayMetrics());
		int hiddenPadH = (int) (dtmp + 0.5);
		FrameLayout.LayoutParams hiddenLp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, hiddenPadH);
		llm.setLayoutParams(hiddenLp);
		 
		gapWidth = 4.0f;
		hiddenPadType = gapWidth * vh;
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType, r.getDisplayMetrics());
		int iconPadH = (int) (dtmp + 0.5);		
		
		LinearLayout llinner = (LinearLayout) v.findViewById(R.id.flextextcell_ll);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconPadH, 1);
        llinner.setLayoutParams(params);		
		
		nameView = (TextView)v.findViewById(R.id.name);
		if(nameView != null) {
			nameView.setText(makeTotalText(pc.getCurrentSValue()));
			// The text size equals vh in sp, rounded to a whole number.
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (vh * 1.0f + 0.5));
			nameView.setTextColor(textColor);
			nameView.setSingleLine(true);
	        // Single line with horizontal scrolling keeps the text on one wide line, so its
	        // overflow can be measured and scrolled by onAniTimer.
	        nameView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
	        nameView.setHorizontallyScrolling(true);
	          
		} 
		 
		v.setTag(pc);
		v.findViewById(R.id.cellLeftLine).setBackgroundColor(pc.getLLColor());
		
		base = (HorizontalScrollView) v.findViewById(R.id.base);
		dtmp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, hiddenPadType, r.getDisplayMetrics());
		int iconPadWpx = (int) (dtmp + 0.5);
		// The scroll view gets a left margin of 0.8*vh dp and a right margin of vh dp.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, iconPadWpx, 1.0f);
        layoutParams.setMargins(paddingWidth, 0, gap, 0);
        base.setLayoutParams(layoutParams);        
        
        
		aniTimer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				timerMethod(aniTime);
				}
			};
		// The first tick comes after 100 ms, then one every 1000 ms.
		aniTimer.schedule(timerTask, 100, 1000);
	}
	
	/**
	 * In knx mode the value goes into the decoded description at "[x]". For example, desc
	 * "Temp*eqsign*[x]" with value "21" gives "Temp=21". Otherwise "0" shows the no-information
	 * string, and any other value is shown with "*comma*" and "*eqsign*" turned back into "," and
	 * "=". These placeholders are needed because the extra string is split on those characters.
	 */
	private String makeTotalText(String value) {
		String rvalue = "";
		String mdesc = "";

		if(knxtext) {
			mdesc = desc.replace("*comma*", ",");
            mdesc = mdesc.replace("*eqsign*", "=");
            mdesc = mdesc.replace("[x]", value);
			rvalue = mdesc;
		} else {
			
			if(value.compareTo("0") == 0) {
				rvalue = context.getResources().getString(R.string.ls_no_information_available);
			} else {
				mdesc = value.replace("*comma*", ",");
                mdesc = mdesc.replace("*eqsign*", "=");
				rvalue = mdesc;
			}
		}
		return rvalue;
	}
	
    /**
     * Timer tasks run on a background thread, so the view work is handed to the UI thread.
     */
    private void timerMethod(final Runnable myRunnable) {
    	pageAct.runOnUiThread(myRunnable);
	}
    
	private Runnable aniTime = new Runnable() {
		@Override
		public void run() {
			onAniTimer();
		}
	};
	
	
	// Scrolls the text back and forth when it is wider than the visible area.
	protected void onAniTimer() {
		// Cancels the repeating timer once the cell is not on screen, so no further ticks are
		// scheduled.
		if(this.isShown() == false) {
			stopTimer();
		}
		Rect textBounds = new Rect();
		TextPaint tp = nameView.getPaint();
		// The width is measured from the text that is displayed.
		String shown = nameView.getText().toString();
		tp.getTextBounds(shown, 0, shown.length(), textBounds);
		int ttw = textBounds.width();
		int nvw = base.getWidth();

		// The text fits, so there is nothing to scroll.
		if(nvw > ttw) 
			return;
		
		// A scroll or its pause is still running and the width is already set, so this tick is
		// skipped.
		if((animating == true) && (nameView.getWidth() == ttw))
			return;
		
		// Widening the text view to the full text width gives the scroll view content to scroll
		// over.
		if(nameView.getWidth() != ttw) 
			nameView.setWidth(ttw);
		
		animating = true;
		

		// For example, 400 px of text in a 300 px view gives 100 px of overflow and a 1500 ms
		// scroll, with a tick every 20 ms.
		overflowPixels = ttw - nvw;
		totalScrollTime = overflowPixels * 15;

		if(ltr == true) {
			ltr =false;
			new CountDownTimer(totalScrollTime, 20) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The position runs from about 100 px down to 0 as millisUntilFinished falls
					// from 1500 toward 0.
					base.scrollTo((int) (millisUntilFinished/15), 0); 
				} 
				@Override
				public void onFinish() { 
					base.scrollTo(0, 0);
					
					// A one-shot timer posts onDoneTimer after one second and then cancels itself,
					// so each scroll ends with a pause.
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							timerMethod(doneTime);
							timer.cancel();
						}
						
					};
					timer.schedule(timerTask, 1000);
				} 
			}.start();
		} else {
			ltr = true;
			new CountDownTimer(totalScrollTime, 20) {
				@Override
				public void onTick(long millisUntilFinished) {
					// The position runs from 0 up to about 100 px as elapsed time rises from 0 to
					// 1500 ms.
					base.scrollTo((int) ((totalScrollTime - millisUntilFinished)/15), 0); 
				} 
				@Override
				public void onFinish() { 
					base.scrollTo(totalScrollTime, 0);
					
					final Timer timer = new Timer();
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							timerMethod(doneTime);
							timer.cancel();
						}
						
					};
					timer.schedule(timerTask, 1000);
				} 
			}.start();
		}
	}
	
	private Runnable doneTime = new Runnable() {
		@Override
		public void run() {
			onDoneTimer();
		}
	};
	
	/**
	 * Runs on the UI thread and lets the next tick start a scroll in the other direction.
	 */
	protected void onDoneTimer() {
		animating = false;
	}
	
	@Override
	public void setValue(String string, String string2, int kind) {
		try {
			pageComponent.setCurrentSValue(string);
			curval = string;
			string = Html.fromHtml(makeTotalText(string)).toString();
			nameView.setText(string);
		} catch(Exception e) {}
	}
    
	/**
	 * Clears the field after cancelling, so repeated calls do nothing.
	 */
	public void stopTimer() {
		if(this.aniTimer != null) { 
			this.aniTimer.cancel(); 
			this.aniTimer = null;  
		}
	}
	
	@Override
	public void updateValue() {
		pageAct.iKNX.getValueForGroup(pageComponent.statusgroup, this, 0);  
	}
}
