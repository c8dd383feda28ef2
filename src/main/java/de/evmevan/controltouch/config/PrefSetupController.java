/*
 * Builds and runs a preferences screen with rows for rotation lock, layout scale, status bar,
 * remember preview and background wake. The constructor inflates the layout, sizes every row from
 * one base size derived from the global scale factor, loads the current settings into the widgets
 * and only then attaches listeners. Each listener writes straight into pa.iKNX.appSettings and
 * calls saveChanges, which writes the settings to file and refreshes setup menu entries 0 and 1.
 * The rotation lock is applied to the activity only when the screen slides out to the right.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import de.evmevan.controltouch.pageActivity;

@SuppressLint("InflateParams")
public class PrefSetupController extends CTViewController {
	
	public pageActivity pa;
	public FrameLayout mview;
	public ScrollView sview;
	public int currentedit, fgColor = 0;
	public LinearLayout linlay;
	/**
	 * The listeners here only read and clear this field; when it is set they first drop its focus
	 * and hide the soft keyboard.
	 */
	public EditText focusET = null;
	public boolean objDep = false;
	public boolean donePINcheck = false;
	/**
	 * While true, ETOEAL consumes every editor action without hiding the keyboard or saving.
	 */
	public boolean processinPopup = false;
	public String savePIN;
	public RelativeLayout container;
	public Object self = this;

	
	public LinearLayout rotationcell;
	public ImageView rotationimage;
	public TextView rotationtext;
	public LinearLayout scalelayoutcell;
	public TextView scaletext;
	public SeekBar scaleslider;
	public LinearLayout statusbarcell;
	public ToggleButton statusbarswitch;
	public LinearLayout rememberpreviewcell;
	public ToggleButton rememberpreviewswitch;
	public LinearLayout wakebackgroundcell;
	public ToggleButton wakebackgroundswitch;



	  @SuppressLint("NewApi")
	public PrefSetupController(Context context, RelativeLayout container) {
		  super(context, container);
		  pa = (pageActivity) this.context;
		  // Marks the config menu as shown on the shared iKNX object before any view is built.
		  pa.iKNX.configMenuDisplayed = true;
		  Resources r=pa.getResources();
		  // Inflates the layout into the inherited view (attachToRoot true), keeps the root frame
		  // in mview, and takes the scroll view from it.
		  sview = (ScrollView) (mview = (FrameLayout)pa.getLayoutInflater().inflate(R.layout.prefssetup, view, true)).findViewById(R.id.scrollview);
		  linlay = (LinearLayout)sview.findViewById(R.id.linlayconfig);
		  barBgColor = pa.layoutController.styler.barBGColor();
		  barFgColor = pa.layoutController.styler.barFGColor();
		  backgroundColor = Color.rgb(0xff,0xff,0xff);
		  title = r.getString(R.string.ls_setup);

		  TextView ltv = null;

		  // BSZ is the base unit for every size below, so changing GSF scales text, images and row
		  // heights together.
		  float GSF = pageAct.iKNX.appSettings.GSF;
		  float BSZ = GSF * pageAct.iKNX.BJEREM;

		  // Worked example with BSZ = 10 on a density of 2.0: TSIZEN = 10 sp, TSIZEL = (int)(8.7 +
		  // 0.5) = 9 sp, IMSIZE = 30 dp = 60 px, HHEADER = 22 dp = 44 px, HITEM = 42 dp = 84 px.
		  int TSIZEN = (int)(1.00f * BSZ + 0.5);
		  int TSIZEL = (int)(0.87f * BSZ + 0.5);
		  int IMSIZE = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.00f * BSZ, r.getDisplayMetrics()) + 0.5);
		  int BOFFS = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.00f * BSZ, r.getDisplayMetrics()) + 0.5);
		  int LPART = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * BSZ, r.getDisplayMetrics()) + 0.5);
		  int HHEADER = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F * BSZ + 2.0f, r.getDisplayMetrics()) + 0.5);
		  int HITEM = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0F * BSZ + 2.0f, r.getDisplayMetrics()) + 0.5);

		  // Label params: height IMSIZE, weight 3 to share row width with the control, BOFFS on
		  // the left and LPART on the right.
		  LinearLayout.LayoutParams hllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, IMSIZE, 3);
		  hllp.setMargins(BOFFS, 0, LPART, 0);

		  // Header params fill the width at HHEADER height. hly gives every setting row the same
		  // HITEM height.
		  LinearLayout.LayoutParams hlny = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HHEADER, 1);
		  hlny.setMargins(LPART, 0, LPART, 0);

		  LinearLayout.LayoutParams hly = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, HITEM);


// layout elements
// =======================================================================

		  ltv = (TextView)linlay.findViewById(R.id.pref_header_view);
		  ltv.setLayoutParams(hlny);
		  ltv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEL);

		  rotationcell = (LinearLayout)linlay.findViewById(R.id.rotationcell);
		  rotationcell.setLayoutParams(hly);
		  rotationcell.setClickable(true);
		  rotationcell.setOnClickListener(CellListener);

		  rotationtext = (TextView) linlay.findViewById(R.id.rotationtext);
		  rotationtext.setLayoutParams(hllp);
		  rotationtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEN);

		  rotationimage = (ImageView)linlay.findViewById(R.id.rotationimage);
		  LinearLayout.LayoutParams rllp = new LinearLayout.LayoutParams(IMSIZE, IMSIZE);
		  rllp.setMargins(LPART, BOFFS, LPART, BOFFS);

		  rotationimage.setLayoutParams(rllp);
		  Bitmap src = null;
		  // Values 1 and 2 pick their own images. Any other value, including 0, falls to
		  // rotation3. CellListener and slideOutRight use the same 1/2/default split.
		  switch(pa.iKNX.appSettings.rotationLock)
		  {
		  	case 1: src = BitmapFactory.decodeResource(r, R.drawable.rotation1); break;
		  	case 2: src = BitmapFactory.decodeResource(r, R.drawable.rotation2); break;
		  	default: src = BitmapFactory.decodeResource(r, R.drawable.rotation3); break;
		  }

		  // The bitmap is scaled to the IMSIZE square that rllp gives the image view.
		  src = Bitmap.createScaledBitmap(src, IMSIZE, IMSIZE, true);
		  Drawable dr = new BitmapDrawable(r, src);
		  dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		  rotationimage.setImageDrawable(dr);
		  
		  
		  scalelayoutcell = (LinearLayout)linlay.findViewById(R.id.scalelayoutcell);
		  scalelayoutcell.setLayoutParams(hly);

		  scaletext = (TextView) linlay.findViewById(R.id.scalelayouttext);
		  scaletext.setLayoutParams(hllp);
		  scaletext.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEN);

		  LinearLayout sliderframe = (LinearLayout) linlay.findViewById(R.id.sliderframe);
		  // The slider frame is four images wide and takes weight 2 against the label's weight 3.
		  LinearLayout.LayoutParams lp4 = new LinearLayout.LayoutParams(IMSIZE * 4, IMSIZE, 2);
		  sliderframe.setLayoutParams(lp4);

		  scaleslider = (SeekBar) linlay.findViewById(R.id.scalelayoutslider);
		  // The thumb is 3*BSZ dp square. ts is half of that and is used as thumb offset and side
		  // padding, so the thumb stays inside the bar at both ends.
		  int sliderSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0F * BSZ, r.getDisplayMetrics()) + 0.5);
		  int ts = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5F * BSZ, r.getDisplayMetrics()) + 0.5);
		  src = BitmapFactory.decodeResource(r, R.drawable.dimmer_handle);
		  src = Bitmap.createScaledBitmap(src, sliderSize, sliderSize, true);
		  dr = new BitmapDrawable(r, src);
		  dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
		  scaleslider.setThumb(dr);
		  scaleslider.setThumbOffset(ts);
		  scaleslider.setPadding(ts, 0, ts, 0);
		
		  // Runs before the listener is attached, so the initial setProgress cannot trigger
		  // onProgressChanged. That call would round GSF to a slider step; for example 1.05 would
		  // become 1.0.
		  updateScaleSlider();

		  scaleslider.setOnSeekBarChangeListener(ScaleSliderChangeListener);


	      statusbarcell = (LinearLayout)linlay.findViewById(R.id.statusbarcell);
		  statusbarcell.setLayoutParams(hly);
		  statusbarcell.setVisibility(View.VISIBLE);

		  TextView statusbartext = (TextView) linlay.findViewById(R.id.statusbartext);
		  statusbartext.setLayoutParams(hllp);
		  statusbartext.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEN);
		        
		  // Switch images are looked up by name at run time: I2 for the checked look, I1 for the
		  // unchecked look.
		  int I1 = r.getIdentifier("swoff", "drawable", this.context.getPackageName());
		  int I2 = r.getIdentifier("swon", "drawable", this.context.getPackageName());

		  statusbarswitch = (ToggleButton) statusbarcell.findViewById(R.id.statusbarswitch);
		  LinearLayout.LayoutParams swlp = new LinearLayout.LayoutParams(IMSIZE * 2, IMSIZE);
		  swlp.setMargins(0, 0, LPART, 0);
		  statusbarswitch.setLayoutParams(swlp);
		        
		  // Order matters: the state list uses the first matching entry, and the empty state set
		  // matches everything, so the checked entry must come first.
		  StateListDrawable sld = new StateListDrawable();
		  sld.addState(new int[] { android.R.attr.state_checked }, r.getDrawable(I2));
		  sld.addState(new int[] { }, r.getDrawable(I1));
		  statusbarswitch.setBackgroundDrawable(sld);
		  // Checked state is set before OCCL is attached, so loading the current value does not
		  // trigger a save.
		  statusbarswitch.setChecked(pa.iKNX.appSettings.showStatusBar);
		  statusbarswitch.setOnCheckedChangeListener(OCCL);
		  statusbarswitch.setClickable(true);
		  // A click on the switch reaches CellListener, which matches no cell branch and so only
		  // clears focus and saves. The value itself changes through OCCL.
		  statusbarswitch.setOnClickListener(CellListener);

		  
		  ltv = (TextView)linlay.findViewById(R.id.pref_header_other);
		  ltv.setLayoutParams(hlny);
		  ltv.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEL);


		  rememberpreviewcell = (LinearLayout)linlay.findViewById(R.id.rememberpreviewcell);
		  rememberpreviewcell.setLayoutParams(hly);
		  rememberpreviewcell.setVisibility(View.VISIBLE);

		  TextView rememberpreviewtext = (TextView) linlay.findViewById(R.id.rememberpreviewtext);
		  rememberpreviewtext.setLayoutParams(hllp);
		  rememberpreviewtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEN);
		        
		  rememberpreviewswitch = (ToggleButton) rememberpreviewcell.findViewById(R.id.rememberpreviewswitch);
		  rememberpreviewswitch.setLayoutParams(swlp);
		        
		  // Each switch gets its own StateListDrawable, because a drawable keeps per-view state
		  // and should not be shared between views.
		  StateListDrawable sld1 = new StateListDrawable();
		  sld1.addState(new int[] { android.R.attr.state_checked }, r.getDrawable(I2));
		  sld1.addState(new int[] { }, r.getDrawable(I1));
		  rememberpreviewswitch.setBackgroundDrawable(sld1);
		  rememberpreviewswitch.setChecked(pa.iKNX.appSettings.rememberPreview);
		  rememberpreviewswitch.setOnCheckedChangeListener(OCCL);
		  rememberpreviewswitch.setClickable(true);
		  rememberpreviewswitch.setOnClickListener(CellListener);


		  wakebackgroundcell = (LinearLayout)linlay.findViewById(R.id.wakebackgroundcell);
		  wakebackgroundcell.setLayoutParams(hly);

		  TextView wakebackgroundtext = (TextView) linlay.findViewById(R.id.wakebackgroundtext);
		  wakebackgroundtext.setLayoutParams(hllp);
		  wakebackgroundtext.setTextSize(TypedValue.COMPLEX_UNIT_SP, TSIZEN);
		        
		  wakebackgroundswitch = (ToggleButton) wakebackgroundcell.findViewById(R.id.wakebackgroundswitch);
		  wakebackgroundswitch.setLayoutParams(swlp);
		        
		  sld1 = new StateListDrawable();
		  sld1.addState(new int[] { android.R.attr.state_checked }, r.getDrawable(I2));
		  sld1.addState(new int[] { }, r.getDrawable(I1));
		  wakebackgroundswitch.setBackgroundDrawable(sld1);
		  wakebackgroundswitch.setChecked(pa.iKNX.appSettings.wakeBackground);
		  wakebackgroundswitch.setOnCheckedChangeListener(OCCL);
		  wakebackgroundswitch.setClickable(true);
		  wakebackgroundswitch.setOnClickListener(CellListener);
		  
		  // Called last, after the title and bar colours have been assigned.
		  pa.updateBar();
	  }


	/**
	 * These hooks do nothing because the screen is a fixed layout, so the slider's updateTable
	 * call has no effect here.
	 */
	@Override public void refreshTable() {}
	public void refreshValues() {}
	public void refreshValuesEx(boolean forceupdate) {
	}
	@Override public void updateTable() {
	}

	@Override public void minIndicatorCount() {}
	@Override public void plusIndicatorCount() {}
	
	public void saveChanges()
	{
		saveChangesEx(true);
	}
	
	@SuppressLint("InflateParams")
	public void saveChangesEx(boolean redraw) {
		// Writes the settings to file first, then refreshes setup menu entries 0 and 1.
		pa.saveSettingsToFile();
		pa.layoutController.setupMenuUpdate(0);
		pa.layoutController.setupMenuUpdate(1);
	}
	
	/**
	 * Identifies the tapped view by reference against the cell fields. At most one branch matches,
	 * and every path ends in saveChanges.
	 */
	private View.OnClickListener CellListener = new View.OnClickListener() {
		  public void onClick(View v) {
				 pageActivity pa = (pageActivity)context;	
				if(v == rotationcell) {
					Resources r = pa.getResources();
	

				      // Cycles 0 → 1 → 2 → 0. For example, 2 becomes 3, which is above 2 and is
				      // reset to 0.
				      pa.iKNX.appSettings.rotationLock++;
					  if(pa.iKNX.appSettings.rotationLock > 2)
				      {
				      	pa.iKNX.appSettings.rotationLock = 0;
				      }
					  
					  // Recomputes IMSIZE with the constructor's formula, because that local no
					  // longer exists here.
					  int IMSIZE = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM * 3.0f, r.getDisplayMetrics()) + 0.5);
					  Bitmap src = null;
					  
					  switch(pa.iKNX.appSettings.rotationLock)
					  {
					  	case 1: src = BitmapFactory.decodeResource(r, R.drawable.rotation1); break;
					  	case 2: src = BitmapFactory.decodeResource(r, R.drawable.rotation2); break;
					  	default: src = BitmapFactory.decodeResource(r, R.drawable.rotation3); break;
					  }
					  
					  src = Bitmap.createScaledBitmap(src, IMSIZE, IMSIZE, true);
					  Drawable dr = new BitmapDrawable(r, src);
					  dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
					  rotationimage.setImageDrawable(dr);
							
					saveChanges();
				}
				if(v == statusbarcell) {
					// Flips the setting, then updates the switch. setChecked fires OCCL when the
					// state changes, and OCCL writes the same value and saves.
					pa.iKNX.appSettings.showStatusBar = !pa.iKNX.appSettings.showStatusBar;
					statusbarswitch.setChecked(pa.iKNX.appSettings.showStatusBar);
				}
				if(v == rememberpreviewcell) {
					pa.iKNX.appSettings.rememberPreview = !pa.iKNX.appSettings.rememberPreview;
					rememberpreviewswitch.setChecked(pa.iKNX.appSettings.rememberPreview);
				}
				if(v == wakebackgroundcell) {
					pa.iKNX.appSettings.wakeBackground = !pa.iKNX.appSettings.wakeBackground;
					wakebackgroundswitch.setChecked(pa.iKNX.appSettings.wakeBackground);
				}

				if( focusET != null )
				{
					focusET.clearFocus();
			          InputMethodManager imm = (InputMethodManager)pa.getSystemService( Context.INPUT_METHOD_SERVICE );
			          imm.hideSoftInputFromWindow( v.getWindowToken(), 0 );
				      focusET = null;
				}

				saveChanges();
		  }
	};	
    
	/**
	 * Handles IME_NULL and Done by hiding the keyboard and returning true to consume the action.
	 * It saves only when an edit field still held focus.
	 */
	TextView.OnEditorActionListener ETOEAL = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView EditTXT, int action, KeyEvent event) {
  	      if( processinPopup == true ) return true;
       	    if ((action == EditorInfo.IME_NULL)||(action == EditorInfo.IME_ACTION_DONE)) {
              InputMethodManager imm = (InputMethodManager)pa.getSystemService( Context.INPUT_METHOD_SERVICE );
              imm.hideSoftInputFromWindow( EditTXT.getWindowToken(), 0 );
  				if( focusET != null ) {
  					focusET.clearFocus();
  					focusET = null;
  					
  						saveChanges();
  				}
              return true;
           }
           return false;
        }    	
    };
    
    /**
     * Copies isChecked into the setting that belongs to the toggled switch, then saves.
     */
    CompoundButton.OnCheckedChangeListener OCCL = new CompoundButton.OnCheckedChangeListener() { 
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if( focusET != null )
			{
				focusET.clearFocus();
		          InputMethodManager imm = (InputMethodManager)pa.getSystemService( Context.INPUT_METHOD_SERVICE );
		          imm.hideSoftInputFromWindow( buttonView.getWindowToken(), 0 );
			      focusET = null;
			}
			if( buttonView == statusbarswitch ) 	{ pa.iKNX.appSettings.showStatusBar = isChecked; }
			if( buttonView == rememberpreviewswitch ) 	    
				{ pa.iKNX.appSettings.rememberPreview = isChecked; }
			if( buttonView == wakebackgroundswitch ) 	    
				{ pa.iKNX.appSettings.wakeBackground = isChecked; }
			saveChanges();
        }
    };

	/**
	 * Holds the GSF last shown by updateScaleSlider. onProgressChanged compares against it to
	 * detect a real change.
	 */
	private float pgsf = 1.0f;

    /**
     * Maps GSF to a step 0..6 using thresholds that lie between the slider factors, so each factor
     * maps back to its own step. Example: 1.1f is slightly above 1.10, fails < 1.10 and passes <
     * 1.18, giving 3. GSF 1.15 also gives 3.
     */
    private void updateScaleSlider() {
		int p = 1;
		float f = pa.iKNX.appSettings.GSF;

		if( f < 0.88 ) p = 0; else
		if( f < 1.00 ) p = 1; else
		if( f < 1.10 ) p = 2; else
		if( f < 1.18 ) p = 3; else
		if( f < 1.38 ) p = 4; else
		if( f < 1.58 ) p = 5; else p = 6;
		
		// Setting progress here from inside onProgressChanged would re-enter the listener. The
		// check skips the call when the step already matches.
		if( scaleslider.getProgress() != p )
		{
			scaleslider.setProgress( p );
		}
		
        Resources r = context.getResources();
		scaletext.setText(r.getString(R.string.ls_scaling_factor) + ": " + pa.iKNX.appSettings.GSF);
		
		pgsf = pa.iKNX.appSettings.GSF;
	}
	
    /**
     * The scale is saved only when the drag ends, while GSF and the label follow every step.
     */
    private SeekBar.OnSeekBarChangeListener ScaleSliderChangeListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			saveChanges();
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Steps map to 0.8, 0.9, 1.0, 1.1, 1.2, 1.4, 1.6. Step 0 or any other value keeps 0.8.
			// Example: p = 5 gives 1.4.
			int p = scaleslider.getProgress();
			float f = 0.8f;
			
			if( p == 1 ) f = 0.9f;
			if( p == 2 ) f = 1.0f;
			if( p == 3 ) f = 1.1f;
			if( p == 4 ) f = 1.2f;
			if( p == 5 ) f = 1.4f;
			if( p == 6 ) f = 1.6f;
			
			pa.iKNX.appSettings.GSF = f;
			if( pgsf != f ) updateTable();
			// The progress already equals the step here, so this updates only the label text and
			// pgsf.
			updateScaleSlider();
		}
	};

	@Override public void swipeRight(View v) {}
	@Override public void swipeLeft(View v) {}
	/**
	 * Applies the stored rotation lock when leaving: 1 gives portrait, 2 gives landscape, anything
	 * else follows the sensor.
	 */
	@Override public void slideOutRight() {
		super.slideOutRight();
	
		switch(pa.iKNX.appSettings.rotationLock)
		{
	      	case 1: pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); break;
	      	case 2: pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); break;
	      	default: pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); break;
	    }
	}

}
