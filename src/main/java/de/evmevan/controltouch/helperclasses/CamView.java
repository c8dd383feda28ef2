/*
 * Shows a camera image stream in an MJpegView and overlays pan, tilt and zoom sliders, zoom
 * buttons and a select button that turn user input into command URLs sent through CamCommand. Each
 * command URL is the base address picked by getInExURL plus a configured path, and the slider
 * value is offset by the matching minimum. A single tap shows the controls or, once they are
 * shown, sends a centre-on-point command, while a repeating timer fades the controls out after
 * seven seconds without input. connect, disConnect and reconnectIn share the goConnect flag, so a
 * stream that fails or is skipped is retried on a delay only while a connection is still wanted.
 */
package de.evmevan.controltouch.helperclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.CameraCell;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds all child views in code and handles raw touch events itself, which is why the API level
 * and click accessibility lint checks are suppressed.
 */
@SuppressLint({ "NewApi", "ClickableViewAccessibility" })
public class CamView extends ViewGroup  {

	// Child view that draws the stream and reports back through MJpegViewDone, since it is given
	// this instance via setCamView.
	private MJpegView camView;
	private String URL;
	// Second base address, chosen over URL by getInExURL depending on the localHost and useXCS
	// settings.
	private String URLEx;
	private String imagePath;
	// Set once a camera error dialog has been shown, so repeated failures do not raise more
	// dialogs.
	private boolean warning;
	private boolean onlyOnWifi;
	private boolean oneImageOn3G;
	private boolean allowSelect;
	private String username;
	private String password;
	private String rtspURL;
	private String rtspURLEx;	
	private String infoPath;
	private String panPath;
	private String tiltPath;
	private String zoomPath;
	private String centerPath;
	// Camera-side ranges; each slider's max is kept at max minus min, so slider progress 0 maps to
	// the minimum value.
	public float tiltMin;
	public float tiltMax;
	public float panMin;
	public float panMax;
	public float zoomMin;
	public float zoomMax;	
	// Pixel size of 0.25 * hemfactor dip, used in onLayout to push sliders partly past the view
	// edges.
	int rem025;
	
	SeekBar panSlider;
	VerticalSeekBar zoomSlider;
	VerticalSeekBar tiltSlider;
	ImageButton zoomplusbutton;
	ImageButton zoomminbutton;
	Button selectCamButton;
	
	// Time of the last control interaction in milliseconds; the hide timer compares it against a
	// 7000 ms limit.
	public long lastSliderActive;
	boolean hiding;
	
	// Camera image resolution in pixels, used to convert tap positions into camera coordinates for
	// the centre command.
	public int cwidth;
	public int cheight;	

	private pageActivity context;
	
	private CameraCell parentCell = null;
	public PagePhotoButton parentIcon = null;

	public int demonr;
	
	public boolean warningT = true;
	public boolean rtsp = false;
	public boolean noCamera = false;	
	
	public long lastImageSucces;	
	public boolean optionsVisible;
	public boolean camSelected;
	public boolean useXCSE10 = false;	

	private float refreshTime;
	private Timer myTimer;	
	
	protected float scalefactor;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleGestureDetector;
	
	
	
	@SuppressWarnings("deprecation")
	public CamView(Context context) {
		super(context);
		
		// The context must be a pageActivity, since its iKNX controller, wifi flag, warnings and
		// UI thread are used throughout.
		this.context = (pageActivity) context;
		iKNXController iKNXC = this.context.iKNX;
		// Scale for every control size; dip values below are multiples of it.
		float hemfactor = iKNXC.BJEREM * iKNXC.appSettings.GSF;
		Resources r = getResources();
		
		// Rounds to the nearest pixel: with hemfactor 16 and density 2.0, 0.25 * 16 = 4 dip gives
		// 8.0 + 0.5, cast to 8 px.
		int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.25f * hemfactor, r.getDisplayMetrics()) + 0.5);
	    rem025 = px;		
		
		
		lastSliderActive = System.currentTimeMillis(); 
		camView = new MJpegView(this.context);
    	camView.setCamView(this);
    	demonr = 1;
    	hiding = false;
    	
    	this.context.getWindow().setFormat(PixelFormat.TRANSLUCENT);
    	
    	warning = false;
    	onlyOnWifi = false;
    	oneImageOn3G = false;
    	allowSelect = false;
    	noCamera = false;
    	username = "";
    	password = "";
    	rtspURL = "";
    	rtspURLEx = "";
    	lastImageSucces = 0; 
    	optionsVisible = false;
    	scalefactor = 1.0f;
    	
		LayoutParams cvParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		gestureDetector = new GestureDetector(context, new CamGestureDetector());
		scaleGestureDetector = new ScaleGestureDetector(context, new CamScaleGestureListener());		
		
		// Pinch detection runs first and taps are only fed to the gesture detector while no pinch
		// is in progress, so a two-finger zoom does not also count as a tap or double tap.
		camView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean dispatch = scaleGestureDetector.onTouchEvent(event);
				if(scaleGestureDetector.isInProgress() == false) dispatch = gestureDetector.onTouchEvent(event);
				return dispatch;
			}
		});			
		
        addView(camView, cvParams);
        // Retry delay in seconds; reconnects wait refreshTime * 1000 ms, 3000 ms by default.
        refreshTime = 3;        
        
        
        // Slider thumb edge length of 2 * hemfactor dip rounded to whole pixels, the same
        // thickness onLayout uses for the control strips.
        double h025 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * hemfactor, r.getDisplayMetrics());
        h025 += 0.5;
        int h0 = (int) h025;
        
		Bitmap bmHandle = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(r,R.drawable.dimmer_handle), h0, h0, true);
		
		// Each slider gets its own BitmapDrawable over the shared bitmap, because one drawable
		// cannot serve as thumb for several seek bars at once.
		BitmapDrawable ZSeeker = new BitmapDrawable(r,bmHandle);
		
		
		zoomSlider = new VerticalSeekBar(this.context);
		zoomSlider.setMax(100);
		zoomSlider.setProgress(0);
		zoomSlider.setProgressDrawable(new ColorDrawable(0xbf131c2c));
		zoomSlider.setThumb(ZSeeker);
		zoomSlider.setThumbOffset(0);
		zoomSlider.setOnSeekBarChangeListener(sliderChangeListener);
		
		
		// All PTZ controls start hidden and only appear on a single tap when a matching path is
		// configured.
		zoomSlider.setVisibility(View.GONE);
		zoomSlider.cv = this;
		zoomSlider.setPadding(0, 0, 0, 0);
		this.addView(zoomSlider);
		
		
		zoomplusbutton = new ImageButton(this.context);
		zoomplusbutton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bje_camera_zoom_plus));
		zoomplusbutton.setVisibility(View.GONE);
		zoomplusbutton.setOnClickListener(zoomclick);
		this.addView(zoomplusbutton);		
		
		
		zoomminbutton = new ImageButton(this.context);
		zoomminbutton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.bje_camera_zoom_min));
		zoomminbutton.setVisibility(View.GONE);
		zoomminbutton.setOnClickListener(zoomclick);
		this.addView(zoomminbutton);
        
		zoomminbutton.bringToFront();
        zoomplusbutton.bringToFront(); 		
		
        BitmapDrawable PSeeker = new BitmapDrawable(r,bmHandle);
		
		
        panSlider = new SeekBar(this.context);
		panSlider.setMax(100);
		panSlider.setProgress(0);
		panSlider.setProgressDrawable(new ColorDrawable(0xbf131c2c));
		panSlider.setThumb(PSeeker);
		panSlider.setThumbOffset(0);
		panSlider.setOnSeekBarChangeListener(sliderChangeListener);
		panSlider.setVisibility(View.GONE);
		panSlider.setPadding(0, 0, 0, 0);
		this.addView(panSlider);		
		
		BitmapDrawable TSeeker = new BitmapDrawable(r,bmHandle);
		
		tiltSlider = new VerticalSeekBar(this.context);
		tiltSlider.setMax(100);
		tiltSlider.setProgress(0);
		tiltSlider.setProgressDrawable(new ColorDrawable(0xbf131c2c));
		tiltSlider.setThumb(TSeeker);
		tiltSlider.setThumbOffset(0);
		tiltSlider.setOnSeekBarChangeListener(sliderChangeListener);
		tiltSlider.cv = this;
		tiltSlider.setVisibility(View.GONE);
		tiltSlider.setPadding(0, 0, 0, 0);
		this.addView(tiltSlider);
		
		selectCamButton =  new Button(this.context);
		
		// setBackground only exists from API 16, so older devices fall back to the deprecated
		// call.
		if(Build.VERSION.SDK_INT < 16)
		{
			selectCamButton.setBackgroundDrawable(this.context.getResources().getDrawable(R.drawable.camfs1));
		}
		else
		{
			selectCamButton.setBackground(this.context.getResources().getDrawable(R.drawable.camfs1));
		}
		
		selectCamButton.setOnClickListener(selectListener);
		selectCamButton.setVisibility(View.VISIBLE);
		this.addView(selectCamButton);	
		
		camSelected = false;
		
		// When demo equals 2 a bundled still image replaces the stream, and the image size is
		// fixed so tap coordinates still scale.
		if(this.context.iKNX.demo == 2)
    	{
    		camView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.demo2_camera));
    		cwidth = 3072;
			cheight = 1728;
    	}	    	
		
		// Checks every second, after a 500 ms start delay, whether the controls should hide; the
		// check runs on the UI thread because it touches views. willHide cancels this timer for
		// good.
		myTimer = new Timer();
        myTimer.schedule(new TimerTask() {          
            @Override
            public void run() {
                timerMethod(hideOptionsR);
            }
        }, 500, 1000);
        
	}	
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The stream fills the whole view; the controls below are laid over its edges.
		camView.layout(0,0,getWidth(),getHeight());
		iKNXController iKNXC = context.iKNX;
		float hemfactor = iKNXC.BJEREM * iKNXC.appSettings.GSF;
		Resources res = getResources();
		double thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * hemfactor, res.getDisplayMetrics());
        thickness += 0.5;
        int thicknessi = (int) thickness;
        
        double shift = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * hemfactor, res.getDisplayMetrics());
        shift += 0.5;
        int shifti = (int) shift;        
        
        double csize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.5f * hemfactor, res.getDisplayMetrics());
        csize += 0.5;
        int csizei = (int) csize;
		
        // Tilt slider runs down the left edge, shifted left by rem025 so part of its strip sits
        // outside the view.
        tiltSlider.layout(-rem025-2, -1, thicknessi - rem025, getHeight() - thicknessi + shifti + 3);
		
        // Zoom slider runs down the right edge between the plus button at the top and the minus
        // button at the bottom.
        zoomSlider.layout(getWidth() - thicknessi + rem025, thicknessi - shifti, getWidth() + rem025 + 2, getHeight() - thicknessi - thicknessi + shifti + 3);
        
        zoomplusbutton.layout(getWidth() - thicknessi - shifti + 5, -1, getWidth(), thicknessi - shifti);
        zoomminbutton.layout(getWidth() - thicknessi - shifti + 5, getHeight() - thicknessi - thicknessi + shifti + 3, getWidth(), getHeight() - thicknessi + shifti + 3);        
        
        // Pan slider runs along the bottom edge, pushed down by rem025 + 2 px.
        panSlider.layout(-1, getHeight() - thicknessi + rem025 + 2, getWidth() + 3, getHeight() + rem025 +2);
        
        // With the controls shown the select button moves left by one strip thickness so it does
        // not cover the zoom plus button.
        if (optionsVisible) {
        	selectCamButton.layout(getWidth() - thicknessi - csizei, 0,getWidth() - thicknessi, thicknessi);
        	 
        } else {
          selectCamButton.layout(getWidth() - csizei, 0,getWidth(), thicknessi);       	
        }
	}	
	
	private void timerMethod(Runnable runnable) {
		context.runOnUiThread(runnable);
	}
	
	private Runnable hideOptionsR = new Runnable() {
		
		@Override
		public void run() {
				
			// Seven seconds without a tap, slider or pinch hides the controls.
			if (System.currentTimeMillis() - lastSliderActive > 7000) {
				hideOptions();
			}
			
		}
	};	
	
	// Called by the stream view when it finishes; errors show a dialog at most once and some codes
	// schedule a retry. Example: 401 shows the credentials message and does not retry, while 101
	// shows the invalid response message and reconnects after refreshTime seconds if goConnect is
	// still set.
	public void MJpegViewDone(int errorCode) {
	
		if (context.iKNX.demo == 2) return;
			
		// 102 is excluded from the dialog but still retried below.
		if(errorCode > 100 && errorCode != 102) 
		{
			Log.d("errorCode: ", "EC: " + errorCode);

			if(warning == false && warningT == true)
			{

				if (errorCode == 401 ) {
					context.showWarning(context.getResources().getString(R.string.ls_error), context.getResources().getString(R.string.ls_username_or_password_of_the_camera_are_not_valid), false);
				} else {
					context.showWarning(context.getResources().getString(R.string.ls_error), context.getResources().getString(R.string.ls_the_response_of_the_camera_is_not_valid_check_the_settings), false);
				}
				warning = true;
			} 	
		}		
		
		// The goConnect check stops retries after disConnect.
		if((errorCode == 98 || errorCode == 99 || errorCode == 101 || errorCode ==102) && goConnect) reconnectIn((int)(refreshTime*1000));
	}
	
	// Sends a raw command path appended to the current base address.
	public void callURL(String ustring)
	{
		
		String ustringt;
		ustringt = getInExURL() + ustring;
		CamCommand CC = new CamCommand(context);
		CC.command(this,ustringt, username, password);
		
	}
	
	protected void singleTap(MotionEvent e) {
		
		if(noCamera) return;
		if (context.iKNX.demo == 2) return;
		
		lastSliderActive = System.currentTimeMillis();
		
		if (optionsVisible) {
			
			// With controls shown a tap recentres the camera on the tapped point, if a centre path
			// is set.
			if (centerPath != null && centerPath.length() > 0) {
		
				lastSliderActive = System.currentTimeMillis();
				// calculate x and y in camera image coordinates
				
				
				String ustringt;
				String ustring;
				
				ustringt =  getInExURL() + centerPath;
		
				int[] o = new int[2];
				this.getLocationOnScreen(o);
				
				double x;
				double y;
				
				// Raw coordinates are screen-based, so the view's screen position is subtracted to
				// get view-local pixels.
				x = e.getRawX() - o[0];
				y = e.getRawY() - o[1];							
				
				// Scales to camera pixels: a tap at x = 400 in an 800 px wide view with cwidth
				// 1920 gives 400 * 1920 / 800 = 960.
				x = x*cwidth/this.getWidth();
				y = y*cheight/this.getHeight();
				
				String xx = Integer.toString((int) x);
				String yy = Integer.toString((int) y);
				
				// Replaces the literal [x] and [y] placeholders in the path; the brackets are
				// escaped because replaceAll takes a regular expression.
				ustring = ustringt.replaceAll("\\[x\\]", xx).replaceAll("\\[y\\]", yy);
										
				CamCommand CC = new CamCommand(context);
				CC.command(this,ustring, username, password);
			}
			
		} else {
			//animate in
			if(allowSelect || (zoomPath != null && zoomPath.length() > 0) || (tiltPath != null && tiltPath.length() > 0) || (panPath != null && panPath.length() > 0) )
			{
				if (parentCell != null) {
					// List scrolling is turned off while the controls are shown so slider drags
					// are not taken by the list; hideOptions2 turns it back on.
					parentCell.setListViewScrollEnabled(false);
				}
				
				AlphaAnimation inAnimation = new AlphaAnimation(0.0f, 1.0f);
				inAnimation.setDuration(500);  
				// Fill-after keeps the controls at full opacity once the fade-in ends.
				inAnimation.setFillEnabled(true);
				inAnimation.setFillAfter(true);
				
				
				if (zoomPath != null && zoomPath.length() > 0) {
					
					zoomSlider.setVisibility(View.VISIBLE);
					zoomSlider.startAnimation(inAnimation);
					
					zoomplusbutton.setVisibility(View.VISIBLE);
					zoomplusbutton.startAnimation(inAnimation);
					
					zoomminbutton.setVisibility(View.VISIBLE);
					zoomminbutton.startAnimation(inAnimation); 
				}
				
				if (panPath != null && panPath.length() > 0) {
					
					panSlider.setVisibility(View.VISIBLE);
					panSlider.startAnimation(inAnimation);
				}	
				
				if (tiltPath != null && tiltPath.length() > 0) {
					
					tiltSlider.setVisibility(View.VISIBLE);
					tiltSlider.startAnimation(inAnimation);
				}						
				optionsVisible = true;
			}
		}		
		return;
	}
	
	// Tells the parent cell or icon, then toggles this camera's selection through the cell's
	// CamViewHolder and swaps the button icon to camfs2 when the camera is selected or the parent
	// is already full screen.
	public void camSelect() {
		
		if(noCamera) return;
		
		if (parentCell != null) parentCell.camDoubleTap();
		if (parentIcon != null) parentIcon.camDoubleTap();
		
		Drawable img;
		boolean fullScreen = false;
		if (allowSelect) {
			
			// Selection only toggles when allowSelect is set; otherwise only the parent
			// notification and icon update happen.
			if (camSelected) {
				camSelected = false;
				if (parentCell != null) {
					CamViewHolder myCV;
					myCV = parentCell.camView;
					if (myCV != null) {			
						myCV.unselectCam(this);
					}							
				}				
			} else {
				camSelected = true;
				
				if (parentCell != null) {
					CamViewHolder myCV;
					myCV = parentCell.camView;
					if (myCV != null) {			
						myCV.selectCam(this);
						fullScreen = true;
					}						
				}
			}
		}
		
		if (parentCell != null) {
			if (parentCell.fullScreen) fullScreen = true;
			
		}

		if (parentIcon != null) {
			if (parentIcon.fullScreen) fullScreen = true;
			
		}
		
		if (fullScreen) {
			img = context.getResources().getDrawable(R.drawable.camfs2);
		} else {
			img = context.getResources().getDrawable(R.drawable.camfs1);
		}
		
		if(Build.VERSION.SDK_INT < 16)
		{
			selectCamButton.setBackgroundDrawable(img);
		}
		else
		{
			selectCamButton.setBackground(img);
		}		
	}	
	
	public void setCell(CameraCell pc) {
		
		parentCell = pc;
	}
	
	private OnClickListener selectListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			camSelect();
		}
	};		
	
	// Each zoom button click moves the zoom slider by a tenth of the range and sends the zoom
	// right away.
	private OnClickListener zoomclick = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			if (v == zoomplusbutton) {
				
				// Example: zoomMin 0 and zoomMax 100 give a step of 10; from progress 95 the sum
				// 105 is clamped to 100.
				int dif = (int) ((int) (zoomMax - zoomMin) * 0.1f);
				int f = zoomSlider.getProgress() + dif;
				int p = (int) (zoomMax - zoomMin);
				if (f > p) f = p;
				zoomSlider.setProgress(f);
				zoomSlider.updateThumb();
				changeZoom(f);
				
			} else if (v == zoomminbutton) {
				
				int dif = (int) ((int) (zoomMax - zoomMin) * 0.1f);
				int f = zoomSlider.getProgress() - dif;					
				if (f < 0) f = 0;
				zoomSlider.setProgress(f);
				zoomSlider.updateThumb();
				changeZoom(f);
			}
		}
	};
	
	// Same mapping as the listener below, with an extra noCamera guard, so callers outside the
	// seek bar can trigger it.
	public void onStopTrackingTouch(SeekBar seek) {
		
		if(noCamera) return;
		
		if (seek == tiltSlider) {
		
			changeTilt(seek.getProgress());
		} else if (seek == zoomSlider) {
			
			changeZoom(seek.getProgress());
		} else if (seek == panSlider) {
			
			changePan(seek.getProgress());
		}
		

		
	}

  
    // Commands go out only when a drag ends, not on every progress change, so the camera gets one
    // request per gesture.
    private SeekBar.OnSeekBarChangeListener sliderChangeListener = new SeekBar.OnSeekBarChangeListener()
    {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
            	
            	if (seek == tiltSlider) {
            		
            		changeTilt(seek.getProgress());
            	} else if (seek == zoomSlider) {
            		
            		changeZoom(seek.getProgress());
            	} else if (seek == panSlider) {
            		
            		changePan(seek.getProgress());
            	}        	
            }
    };
	
	// Sends the zoom value as slider progress plus zoomMin; with progress 30 and zoomMin 10 the
	// value is 40.0.
	public void changeZoom(int dif)
	{
		if(noCamera) return;
		
		if (context.iKNX.demo == 2) return;
		
		// Counts as activity, which keeps the controls from hiding.
		lastSliderActive = System.currentTimeMillis();		
		
		if (zoomPath == null) return;
		String urls;
		String urlt;
		urlt = getInExURL() + zoomPath;
		double value;
		value = dif + zoomMin;					
		// The path acts as a format string for the double value; a null locale applies no
		// localization, so decimals always use a point.
		urls = String.format((java.util.Locale) null, urlt, value); 

		
		CamCommand CC = new CamCommand(context);
		CC.command(this,urls, username, password);
	}
	
	// Same scheme as changeZoom: value = progress + panMin, formatted into panPath.
	public void changePan(int dif)
	{
		if(noCamera) return;		
		
		if (context.iKNX.demo == 2) return;
		
		lastSliderActive = System.currentTimeMillis();	
		
		if (panPath == null) return;
		String urls;
		String urlt;
		urlt = getInExURL() + panPath;
		double value;
		value = dif + panMin;				
		urls = String.format((java.util.Locale) null, urlt, value);

		
		CamCommand CC = new CamCommand(context);
		CC.command(this,urls, username, password);
	}	
	
	// Same scheme as changeZoom: value = progress + tiltMin, formatted into tiltPath.
	public void changeTilt(int dif)
	{
		if(noCamera) return;		
		
		if (context.iKNX.demo == 2) return;
			
		lastSliderActive = System.currentTimeMillis();	
		
		if (tiltPath == null) return;
		String urls;
		String urlt;
		urlt = getInExURL() + tiltPath;
		double value;
		value = dif + tiltMin;				
		urls = String.format((java.util.Locale) null, urlt, value);

		
		CamCommand CC = new CamCommand(context);
		CC.command(this,urls, username, password);
	}	
	
	// scale with pinch and zoom instead scroll
	private class CamScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		
		/**
		 * Zoom progress at the start of the current pinch; each step offsets from it, not from the
		 * last step.
		 */
		private int startzoom;
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			
			// Accumulates the pinch scale from onScaleBegin, before the guards below, so the total
			// is tracked even when no zoom is sent.
			scalefactor *= detector.getScaleFactor();		
			
			if(noCamera) return false;
			
			if (context.iKNX.demo == 2) return false;
			
			if (zoomPath == null) return false;
			
			lastSliderActive = System.currentTimeMillis();					
			
			// The log makes spreading and pinching symmetric: a scale of 2 gives ln 2 ≈ 0.693, so
			// a max of 100 moves 100 * 0.693 / 2 ≈ 34.66, rounded to 35, and a scale of 0.5 moves
			// -35.
			float log = (float) Math.log(scalefactor);
			
			float fdif = (float) (zoomSlider.getMax() * log / 2);
			int dif = Math.round(fdif);
			int zs = startzoom + dif; 
			
			if (zs < 0) zs = 0;
			
			if(zs > zoomSlider.getMax()) zs = zoomSlider.getMax();
			
			// During the pinch only the slider moves; the command is sent once in onScaleEnd.
			zoomSlider.setProgress(zs);
			
			return true;
		}
		
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			
			// Resets the running scale so each pinch starts from the current zoom.
			scalefactor = 1;
			startzoom = zoomSlider.getProgress();
			
			return true;
		}
		
		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
			if(noCamera) return;
			
			if (context.iKNX.demo == 2) return;
			
			if (zoomPath == null) return;
			
			lastSliderActive = System.currentTimeMillis();				
			
			float log = (float) Math.log(scalefactor);
			
			float fdif = (float) (zoomSlider.getMax() * log / 2);
			int dif = Math.round(fdif);
			int zs = startzoom + dif; 
			
			if (zs < 0) zs = 0;
			
			if(zs > zoomSlider.getMax()) zs = zoomSlider.getMax();
			
			// Repeats the onScale calculation with the final scale and then sends one zoom
			// command.
			zoomSlider.setProgress(zs);
			changeZoom(zs);
		}
	}	
	
	// Stops the hide timer; a cancelled java.util.Timer takes no new tasks, so the periodic hide
	// check does not return for this view.
	protected void willHide() {
		
		hiding = true;
		myTimer.cancel();
	}	
	
	protected void hideOptions() {
		
		hideOptions2(true);
		
	}	
	
	// With ani set the controls fade out and goneAnimator hides them at the end; without it the
	// zoom controls are hidden at once. Does nothing when demo equals 2 or the controls are
	// already hidden.
	public void hideOptions2(boolean ani) {
		
		if (context.iKNX.demo == 2) return;
		
		if (optionsVisible) {
			
			
			if (parentCell != null) {
				parentCell.setListViewScrollEnabled(true);
			}			
			
			if (ani) {
				AlphaAnimation byeAnimation = new AlphaAnimation(1.0f, 0.0f);
				byeAnimation.setDuration(500);
				byeAnimation.setFillEnabled(true);
				byeAnimation.setFillAfter(true);
				byeAnimation.setAnimationListener(new goneAnimator());
				// Zoom buttons share the zoom slider's visibility, so checking the slider covers
				// all three.
				if (zoomSlider.getVisibility() == VISIBLE) {
					zoomplusbutton.startAnimation(byeAnimation);
					zoomminbutton.startAnimation(byeAnimation);
					zoomSlider.startAnimation(byeAnimation);
					
				}
				
				if (tiltSlider.getVisibility() == VISIBLE) tiltSlider.startAnimation(byeAnimation);
				if (panSlider.getVisibility() == VISIBLE) panSlider.startAnimation(byeAnimation);
				if (selectCamButton.getVisibility() == VISIBLE) {
				}
			} else {
				zoomSlider.setVisibility(View.GONE);
				zoomplusbutton.setVisibility(View.GONE);
				zoomminbutton.setVisibility(View.GONE);
			}
			
			// Pan and tilt sliders are set to GONE here in both modes when their paths are set.
			if (panPath != null && panPath.length() > 0) panSlider.setVisibility(View.GONE);
			if (tiltPath != null && tiltPath.length() > 0) tiltSlider.setVisibility(View.GONE);
							
			optionsVisible = false;
		}
	}

	// Hides every control once the fade-out ends, since fill-after alone would leave them
	// invisible but still laid out.
	class goneAnimator implements Animation.AnimationListener {

		@Override
		public void onAnimationEnd(Animation anim) {
			
			zoomSlider.setVisibility(View.GONE);
			panSlider.setVisibility(View.GONE);
			tiltSlider.setVisibility(View.GONE);
			zoomplusbutton.setVisibility(View.GONE);
			zoomminbutton.setVisibility(View.GONE);
			
		}

		@Override
		public void onAnimationRepeat(Animation anim) {
			
		}

		@Override
		public void onAnimationStart(Animation anim) {
			
		}
		
	}	
	
	public void setImagePath(String p) {
		
		imagePath = p;
	}

	// Starts the stream unless demo equals 2 or there is no camera, first stopping any playback
	// and setting goConnect so failures are retried.
	public void connect() {
		
		if(noCamera) return;
		
		if (context.iKNX.demo == 2) return;
		
		boolean noncon = false;
		camView.stopPlayback();
		goConnect = true;
	
		// Off Wi-Fi with onlyOnWifi set: without oneImageOn3G it only schedules another try. With
		// it, a connection goes ahead only if the last good image is over 5 minutes (300000 ms)
		// old; lastImageSucces starts at 0, so the first try proceeds.
		if (onlyOnWifi && !context.wifi) {
			
			noncon = true;
			if (!oneImageOn3G ) {

				reconnectIn((int)(refreshTime*1000));
				return;
			}else{
				long t;
				t = System.currentTimeMillis() - lastImageSucces;
				if (t <= 5 * 60 * 1000) {
					
					reconnectIn((int)(refreshTime*1000));
					return;
				}
				
			}
		}
		
		String urlt = null;
		
		// In any demo mode other than 0 a default video path is used when none was set.
		if(imagePath == null && context.iKNX.demo != 0) imagePath = "axis-cgi/mjpg/video.cgi?resolution=480x270";
		
		if (imagePath == null) {
			urlt = getInExURL(); 			
		} else {
			urlt = getInExURL() + imagePath;
		}
	       camView.useXCSE10 = useXCSE10;
		
           // The last argument is true only when the connection proceeds off Wi-Fi under the
           // one-image rule.
           if (noncon) {
        	   camView.connect(urlt,username,password,true);
           } else {
        	   camView.connect(urlt,username,password,false);	
           }
	}
	
	// Clearing goConnect makes pending reconnect timers and error retries do nothing.
	public void disConnect() {
		
		if(noCamera) return;
		goConnect = false;
		camView.stopPlayback();
	}
	
	// Setting useXCSE10 makes getInExURL pick URLEx instead of URL when localHost is off, and then
	// restarts the stream with that address.
	public void reConnectNoXCS() {
		
		useXCSE10 = true;
		disConnect();
		connect();
	}
	
	private boolean goConnect = false;
	// Checks goConnect again when it runs, so a disConnect between scheduling and firing cancels
	// the reconnect.
	private Runnable connectR = new Runnable() {
		
		@Override
		public void run() {
			if (goConnect) connect();
		}
	};
	
	public void reconnectIn(int millis) {
		
		if (context.iKNX.demo == 2) return;
		
        // Each call creates a one-shot Timer thread, which ends once it has fired. The connect
        // itself is posted to the UI thread.
        final Timer reconnectTimer = new Timer();
        reconnectTimer.schedule(new TimerTask() {          
            @Override
            public void run() {
                reconnectTimer.cancel();
                timerMethod(connectR);
            }
        }, millis);		
	}	
	// Chooses the RTSP address: with only one set, that one; with both, rtspURL when localHost is
	// set, otherwise rtspURLEx. Returns an empty string when neither is set and rtspURL is null.
	String getInExRTSPURL() {
		String ExtURL;
		
		if (rtspURLEx != null && rtspURLEx.length() >= 1) {
			if (rtspURL == null || rtspURL.length() < 1) {
				ExtURL = rtspURLEx;
			} else {	
				if(context.iKNX.appSettings.localHost){
					ExtURL = rtspURL;
				}else{
					ExtURL = rtspURLEx;
				}
			}				
		} else {
			if (rtspURL == null) return "";
			ExtURL = rtspURL;
		}	
		return ExtURL;
	}
	
	// With both URLs set: localHost picks URL; otherwise useXCS without useXCSE10 picks URL and
	// any other case picks URLEx. With only one set that one is used, and a null URL with an empty
	// URLEx gives an empty base.
	String getInExURL() {
		
		String ExtURL;
		
		if (URLEx != null && URLEx.length() >= 1) {
			if (URL == null || URL.length() < 1) {
				ExtURL = URLEx;
			} else {	
				if(context.iKNX.appSettings.localHost){
					ExtURL = URL;
				}else{
					if(context.iKNX.appSettings.useXCS && !useXCSE10){
						ExtURL = URL;
					}else{
						ExtURL = URLEx;
					}
				}
			}				
		} else {
			if (URL == null) return "";
			ExtURL = URL;
		}	
		return ExtURL;
	}
	
	// Requests PTZ information from infoPath; skipped when the path is null or empty.
	public void getPTZInfo() {
		
		if(noCamera) return;
		
		if (context.iKNX.demo == 2) return;
			
		if (infoPath == null) return;
		if (infoPath.length() < 1) return;
		
		String ustring = getInExURL() + infoPath;
		
		CamCommand CC = new CamCommand(context);
		CC.command(this,ustring, username, password);
	}
	
	class CamGestureDetector extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			
			singleTap(e);
			return true;
		}
		
		@Override
        public boolean onDoubleTap(MotionEvent e) {
                doubleTap(e);
                return true;
        }
		
		/**
		 * Returning true on down keeps the detector receiving the rest of the gesture, which tap
		 * and double-tap detection need.
		 */
		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

	}	
	
	protected void doubleTap(MotionEvent e) {
		
		if(noCamera) return;
		
		if (parentCell != null) parentCell.camDoubleTap();	
		if (parentIcon != null) parentIcon.camDoubleTap();
	}
	
	// Parses a size such as 1920x1080 into cwidth 1920 and cheight 1080; input without an x leaves
	// the size unchanged, and non-numeric parts throw NumberFormatException. When demo equals 2
	// the fixed demo size always wins.
	public void setCsize(String size) {
		
		String[] wxh = size.split("x");
		
		if (wxh.length > 1) {
			
			cwidth = Integer.valueOf(wxh[0]);
			cheight = Integer.valueOf(wxh[1]);
			
		}
		
		if(this.context.iKNX.demo == 2)
    	{
    		cwidth = 3072;
			cheight = 1728;
    	}
	}
	
	public void setOnlyOnWifi(boolean owifi) {
		
		onlyOnWifi = owifi;
	}

	public void setOneImageOn3G(boolean oim3G) {
		
		oneImageOn3G = oim3G;
	}

	public void setUsername(String un)
	{
		username = un;
	}
	
	public void setPassword(String pwd)
	{
		password = pwd;
	}
	
	// rtsp is true when either RTSP address is non-empty; both setters read the other field, which
	// starts as an empty string.
	public void setRTSPURL(String url)
	{
		rtspURL = url;
		if (rtspURLEx.length() < 1 && rtspURL.length() < 1) {
			rtsp = false;
		} else {
			rtsp = true;
		}
	}	
	
	public void setURL(String url)
	{
		URL = url;
	}

	public void setRTSPURLEx(String url)
	{
		rtspURLEx = url;
		if (rtspURLEx.length() < 1 && rtspURL.length() < 1) {
			rtsp = false;
		} else {
			rtsp = true;
		}
	}	
	
	public void setAllowSelect(boolean sl) {
		allowSelect = sl;
	}
	
	public void setURLEx(String url)
	{
		URLEx = url;
	}	
	
	public void setRefreshTime(float rt)
	{
		refreshTime = rt;
	}	
	
	public void setInfoPath(String path)
	{
		infoPath = path;
	}	
	
	public void setPanPath(String path) 
	{
		panPath = path;
	}
	
	public void setTiltPath(String path)
	{
		tiltPath = path;
	}	
	
	public void setZoomPath(String path)
	{
		zoomPath = path;
	}	
	
	// Each range setter recomputes the slider max from both current fields, so min and max may be
	// set in either order. Example: tiltMin -30 and tiltMax 90 give a max of 120, and progress 0
	// maps to -30.
	public void setTiltMin(float m) 
	{
		tiltMin = m;
		tiltSlider.setMax((int) (tiltMax - tiltMin));
	}
	
	public void setTiltMax(float m)
	{
		tiltMax = m;
		tiltSlider.setMax((int) (tiltMax - tiltMin));
	}	
	
	public void setPanMin(float m) 
	{
		panMin = m;
		panSlider.setMax((int) (panMax - panMin));
	}
	
	public void setPanMax(float m)
	{
		panMax = m;
		panSlider.setMax((int) (panMax - panMin));
	}		
	
	public void setZoomMin(float m) 
	{
		zoomMin = m;
		zoomSlider.setMax((int) (zoomMax - zoomMin));
	}
	
	public void setZoomMax(float m)
	{
		zoomMax = m;
		zoomSlider.setMax((int) (zoomMax - zoomMin));
	}	
	
	public void setCenterPath(String path) 
	{
		centerPath = path;
	}
}
