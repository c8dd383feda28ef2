/*
 * Displays and controls one networked audio player as a list cell, covering play/pause, mute,
 * volume, previous/next, shuffle, repeat, a favorites list and a list of devices that can join
 * this player's group. Status arrives as base64-encoded JSON through setValue, which updates the
 * shared state fields (playing, muted, shuffle, repeat, the can_ flags) and both list adapters.
 * User actions change that state at once and send "execcommand" strings keyed by udn through
 * pageAct.iKNX.setValueForGroup. lastUpdateTime, stamped by each local action, stops incoming
 * status from overwriting play and mute for about a second. Unless the cell runs full-size inside
 * a PagePhotoController, the bottom panel expands and collapses by animation.
 */
package de.evmevan.controltouch.cells;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listener fields are initialized before the constructor body runs, so the constructor can attach
 * them directly. The whole view tree is built once in the constructor.
 */
@SuppressLint("ViewConstructor")
public class SonosCell extends BaseCell
{
	/**
	 * True when the host is a PagePhotoController. The bottom frame is then always shown, and the
	 * open/close button closes the host instead of collapsing the frame.
	 */
	boolean fullopen = false;
	/**
	 * Whether the bottom frame is expanded. Only openCloseClick flips it, and it starts as true in
	 * full-open mode.
	 */
	boolean open;
	/**
	 * Comes from the optional base.online flag of each status. A status with a base object but no
	 * such flag counts as online.
	 */
	boolean online;
	/**
	 * Last status that carried an ext section. Once it is non-null, updateValue switches from the
	 * sonosext- key to the sonosbas- key.
	 */
	JSONObject extStatusJson;
	/**
	 * Most recent decoded status of either kind, re-applied by updateLastStatus.
	 */
	JSONObject lastStatusJson;

	TextView nameText;
	
	public LinearLayout bottomframe;
	LinearLayout sonospanel1,sonospanel2,sonospanel3, sonosControls;
	ImageButton controlsPlayButton, controlsNextButton, controlsPrevButton, controlsShuffleButton, controlsRepeatButton;
	View offlineView;
	
	TextView metatxt1, metatxt2, metatxt3;

	public ImageButton button1, button2, button3, openCloseButton, playPauseButton, muteButton;
	LinearLayout volumeframe;
	
	private FrameLayout slf1, slf2, slf3, slf4;
	private SeekBar volumeSB; 
	
	/**
	 * Reference to the cell for use inside anonymous listeners, where this means the listener.
	 */
	private SonosCell self;

	/**
	 * Taken from the component's udn extra. Every command and request key this cell sends embeds
	 * it, and setValue uses it to put the matching device first in groups.
	 */
	String udn;
	long lastManualTime=0;
	/**
	 * Time of the last local action, in whole seconds. setValue applies play and mute status only
	 * when more than one second has passed since then.
	 */
	long lastUpdateTime;
	long lastManualUpdate;
	boolean playing;
	boolean shuffle;
	/**
	 * 0 = no repeat, 1 = repeat all, 2 = repeat one. These match the values sent by
	 * repeatButtonListener and the codes read in updateStatus7String.
	 */
	int repeat;
	/**
	 * Capabilities parsed from the status string. The previous, next, shuffle and repeat listeners
	 * return at once while their flag is false.
	 */
	boolean can_next, can_prev, can_seek, can_shuffle, can_repeat;
	/**
	 * The mute button is selected when the device is not muted. Every place that sets muted sets
	 * the button to the opposite value.
	 */
	boolean muted;
	public LinearLayout buttonframe;
	
	/**
	 * Target pixel height of the bottom frame when openCloseClick expands it.
	 */
	int expsize;

	ListView queueView;
	FavoritesArrayAdapter favAdapter;
	/**
	 * Shared by reference with favAdapter, so changes here appear after updateFavorites is called.
	 */
	ArrayList<sonos_favitem> favorites = new ArrayList<sonos_favitem>();
	
	ListView groupView;
	GroupsArrayAdapter groupAdapter;
	/**
	 * Shared by reference with groupAdapter. Index 0 holds this cell's own device whenever the
	 * status lists it.
	 */
	ArrayList<sonos_groupitem> groups = new ArrayList<sonos_groupitem>();

	/**
	 * Inflates R.layout.cell_sonos, sizes every part from the scale factor and wires the
	 * listeners. It then replays the component's cached status strings, so the cell shows the last
	 * known state before any new status arrives.
	 */
	@SuppressLint({ "InflateParams", "RtlHardcoded" })
	public SonosCell(Context context, CTViewController controller, PageComponent comp, 
										int fg, int fg2)
	{
		super(context, controller, comp, fg, fg2);
		if (controller instanceof PagePhotoController) {
            fullopen = true;
        }

		self=this;
		
		online = false;

		favorites = new ArrayList<sonos_favitem>();
		groups = new ArrayList<sonos_groupitem>();

		Resources res = getResources();
		// Scale factor for all dp sizes below. For example, with GSF 1.5 and BJEREM 1,
		// small_padding is 1.5 dp, which at density 2 gives (int)(3 + 0.5) = 3 px.
		float ratio = 1.0f * pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;

		// Adding 0.5 before the int cast rounds to the nearest pixel, so 2.6 px becomes 3 rather
		// than 2.
		int superthin_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * ratio, res.getDisplayMetrics()) + 0.5);
		int thin_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f * ratio, res.getDisplayMetrics()) + 0.5);
		int small_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f * ratio, res.getDisplayMetrics()) + 0.5);
		int medium_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f * ratio, res.getDisplayMetrics()) + 0.5);
		int medium_padding1 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f * ratio, res.getDisplayMetrics()) + 0.5);
		// The top frame gets a fixed 2 dp on top of the scaled 4 dp, so it keeps at least 2 dp
		// even when the ratio is small.
		int topframe_height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f * ratio + 2.0f, res.getDisplayMetrics()) + 0.5);
					
		int apadding_mini0 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 11.5f * ratio, res.getDisplayMetrics()) + 0.5);
		int apadding_mini1 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f * ratio, res.getDisplayMetrics()) + 0.5);
      
		lastUpdateTime = 0;

		udn = "";
		// Commands and keys built later embed udn, so without a component they carry an empty
		// identifier.
		if (comp!=null) udn = comp.getExtraValue("udn", true);
      
		lastManualUpdate = System.currentTimeMillis() - 120000;
      
		if ( (comp != null) && (comp.extra != null) && (comp.extra.length()>0) )
		{
			String[] extras = comp.extra.split(",");
			for (int i=0;i<extras.length;i++)
			{
				String[] param = extras[i].split("=");
			}
		}
      
		// The inflated root is kept in the inherited field v, and every later findViewById goes
		// through it.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.cell_sonos, null);
		addView(v);

		nameText = (TextView) v.findViewById(R.id.name);

		if (nameText != null)
		{
			nameText.setPadding(thin_padding, 0, small_padding, 0);
			if (comp != null) nameText.setText(comp.name);
			nameText.setTextColor(fg);
		}
        
		View cellLeftLine = v.findViewById(R.id.cellLeftLine);
		// Colors the left edge line with the component's color. This is skipped when comp is null.
		if (comp != null) cellLeftLine.setBackgroundColor(comp.getLLColor());
      
		extStatusJson = null;
		lastStatusJson = null;
      
		open=false;
		if (fullopen) open=true;
		
		openCloseButton = (ImageButton)v.findViewById(R.id.buttonOpenClose);
		// The open/close button is medium_padding wide and fills the row height.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(medium_padding, LinearLayout.LayoutParams.MATCH_PARENT);
		openCloseButton.setLayoutParams(param);
		
		openCloseButton.setOnClickListener(opencloselistener);
		// When a second foreground color is given, the icon is tinted with it. SRC_IN keeps the
		// icon's shape and replaces its color.
		if (fg2 != 0)
		{
			Drawable d = context.getResources().getDrawable(R.drawable.openbutton);
			d.setColorFilter(new PorterDuffColorFilter(fg2, PorterDuff.Mode.SRC_IN));
			openCloseButton.setImageDrawable(d);
		}
		
		bottomframe  = (LinearLayout)v.findViewById(R.id.sonosbottomframe_ll);
		
		sonospanel1  = (LinearLayout)v.findViewById(R.id.sonospanel1frame_ll);
		sonospanel2  = (LinearLayout)v.findViewById(R.id.sonospanel2frame_ll);
		sonospanel3  = (LinearLayout)v.findViewById(R.id.sonospanel3frame_ll);
		sonosControls  = (LinearLayout)v.findViewById(R.id.sonoscontrolsframe_ll);
		
		controlsShuffleButton = (ImageButton)v.findViewById(R.id.sonosshuffelbutton);
		controlsPrevButton = (ImageButton)v.findViewById(R.id.sonosprevbutton);
		controlsPlayButton = (ImageButton)v.findViewById(R.id.sonosplaybutton);
		controlsNextButton = (ImageButton)v.findViewById(R.id.sonosnextbutton);
		controlsRepeatButton = (ImageButton)v.findViewById(R.id.sonosrepeatbutton);
		
		controlsShuffleButton.setOnClickListener(shuffleButtonListener);
		controlsShuffleButton.setPadding(superthin_padding, superthin_padding, superthin_padding, superthin_padding);		
	
		controlsPrevButton.setOnClickListener(prevButtonListener);
		controlsPrevButton.setPadding(superthin_padding, superthin_padding, superthin_padding, superthin_padding);		

		controlsNextButton.setOnClickListener(nextButtonListener);
		controlsNextButton.setPadding(superthin_padding, superthin_padding, superthin_padding, superthin_padding);		
	
		controlsRepeatButton.setOnClickListener(repeatButtonListener);
		controlsRepeatButton.setPadding(superthin_padding, superthin_padding, superthin_padding, superthin_padding);		
		
		// Panels 1 and 3 share one height and panel 2 is taller. Full-open mode replaces all three
		// with equal weights further down.
		sonospanel1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, apadding_mini0));
		sonospanel2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, apadding_mini1));
		sonospanel3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, apadding_mini0));
		sonosControls.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, medium_padding));
		
		LinearLayout mllb  = (LinearLayout)v.findViewById(R.id.sonostopframe_llm);
		mllb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, topframe_height));		 
		// The top strip takes the inherited cell touch and click handlers, so taps there act like
		// taps on the cell itself.
		mllb.setOnTouchListener(cellTouchListener);
		mllb.setOnClickListener(cellClickListener);
		
		LinearLayout llb  = (LinearLayout)v.findViewById(R.id.sonostopframe_ll);
		llb.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, medium_padding1));

		// Expanded bottom-frame height is 20 dp scaled plus a fixed 2 dp. openCloseClick passes it
		// to expand.
		expsize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20.0f * ratio + 2.0f, res.getDisplayMetrics()) + 0.5);
		
		buttonframe  = (LinearLayout)v.findViewById(R.id.sonosbuttonframe_ll);
		buttonframe.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, medium_padding1));

		button1 = (ImageButton)v.findViewById(R.id.sonosbutton1);
		button2 = (ImageButton)v.findViewById(R.id.sonosbutton2);
		button3 = (ImageButton)v.findViewById(R.id.sonosbutton3);
		button1.setOnClickListener(buttonlistener);
		button2.setOnClickListener(buttonlistener);
		button3.setOnClickListener(buttonlistener);
		button1.setSelected(true);
      
		playPauseButton = (ImageButton)v.findViewById(R.id.buttonPlayPause);
		LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(medium_padding, medium_padding1);
		param2.rightMargin = superthin_padding;
		playPauseButton.setLayoutParams(param2);
      
		playPauseButton.setOnClickListener(pauseplaylistener);
		
		// Both play buttons share one listener, and updateStatus7String sets both, so they always
		// show the same selected state.
		controlsPlayButton.setOnClickListener(pauseplaylistener);

		muteButton = (ImageButton)v.findViewById(R.id.buttonMute);
		LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(medium_padding, medium_padding);
		param3.leftMargin = superthin_padding;
		param3.topMargin = small_padding;
		muteButton.setLayoutParams(param3);	            	
		muteButton.setOnClickListener(mutelistener);
        
		offlineView = v.findViewById(R.id.offline_view);

		metatxt1 = (TextView)v.findViewById(R.id.metatxt1);
		metatxt2 = (TextView)v.findViewById(R.id.metatxt2);
		metatxt3 = (TextView)v.findViewById(R.id.metatxt3);
		// Text size in sp is 14 scaled by GSF and rounded. For example, GSF 1.2 gives (int)(16.8 +
		// 0.5) = 17.
		metatxt1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14.0f * pageAct.iKNX.appSettings.GSF  + 0.5f));
		metatxt2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14.0f * pageAct.iKNX.appSettings.GSF  + 0.5f));
		metatxt3.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14.0f * pageAct.iKNX.appSettings.GSF  + 0.5f));
		metatxt1.setTextColor(fg2);
		metatxt2.setTextColor(fg2);
		metatxt3.setTextColor(fg2);  
		
		nameText.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14.0f * pageAct.iKNX.appSettings.GSF  + 0.5f));
              
		ImageButton deleteButton = (ImageButton)v.findViewById(R.id.buttonDelete);		
		if (deleteButton!=null) { 
			LinearLayout.LayoutParams dparam = new LinearLayout.LayoutParams(medium_padding1, medium_padding1);
			dparam.setMargins(0, 0, superthin_padding, 0);		
			deleteButton.setLayoutParams(dparam);	
		}
      
		// Used as the corner radius of the slider shapes and subtracted from half the slider
		// height below.
		int inset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.4375f * ratio, res.getDisplayMetrics()) + 0.5);
		
		// tempHeight is the inset at top and bottom that narrows the fill to a strip across the
		// middle. For example, medium_padding 12 px and inset 2 px give 6 - 2 = 4 px on each side.
		int halfHeightCell = medium_padding / 2;
		int tempHeight = halfHeightCell - inset;
		
		slf1  = (FrameLayout)v.findViewById(R.id.volumeslider1f);
		LinearLayout.LayoutParams sl1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, medium_padding);
		sl1.setMargins(small_padding, small_padding, 0, superthin_padding);
		slf1.setLayoutParams(sl1);

		volumeSB = (SeekBar)v.findViewById(R.id.volumeslider1);
		
		int sbthumb = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f * ratio, res.getDisplayMetrics()) + 0.5);
		int thumbOffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f * ratio, res.getDisplayMetrics()) + 0.5);

		// The thumb bitmap is scaled to a square of sbthumb pixels. The thumb offset and right
		// padding are half that size.
		Bitmap thumb_image1 =  BitmapFactory.decodeResource(res, R.drawable.dimmer_handle);
		thumb_image1 = Bitmap.createScaledBitmap(thumb_image1, sbthumb, sbthumb, true);
		Drawable dres1 = new BitmapDrawable(res, thumb_image1);
		dres1.setBounds(0, 0, dres1.getIntrinsicWidth(), dres1.getIntrinsicHeight());
		volumeSB.setThumb(dres1);
		volumeSB.setThumbOffset(thumbOffset);
		volumeSB.setPadding(small_padding, 0, thumbOffset, 0);
		
		// One unscaled dp, trimmed from the bottom of the fill and background layers.
		int speedUpProgress = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, res.getDisplayMetrics()) + 0.5);
		
		// Colors for the flat fill, the two ends of the progress gradient and the background.
		int colorFill = Color.parseColor("#3D5066");
		int color1 = Color.parseColor("#2F4863");
		int color2 = Color.parseColor("#243042");
		int colorBackground = Color.parseColor("#000000");
		
		GradientDrawable drawableObject1 = new GradientDrawable();
		drawableObject1.setCornerRadius(inset);
	    drawableObject1.setColor(colorFill);
	    InsetDrawable progressFill = new InsetDrawable(drawableObject1, 0, tempHeight, 0, tempHeight-speedUpProgress);

	    GradientDrawable drawableObject2 = new GradientDrawable();
	    drawableObject2.setCornerRadius(inset);
	    drawableObject2.setColor(colorBackground);
		InsetDrawable progressBackground = new InsetDrawable(drawableObject2, 0, 0, 0, speedUpProgress);
		GradientDrawable drawableObject3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1,color2});
		drawableObject3.setCornerRadius(inset);
		// Only this layer is a ClipDrawable, so only the gradient is cut horizontally by the level
		// the seek bar sets. It reveals from the left as the volume rises.
		ClipDrawable progressMask = new ClipDrawable(drawableObject3,Gravity.LEFT, ClipDrawable.HORIZONTAL );

	    // Layers are drawn in array order, with the last on top.
	    Drawable[] progresslayers = {progressFill, progressBackground, progressMask};
	    LayerDrawable progressLayerDrawable = new LayerDrawable(progresslayers);
	    
		// The drawable is assigned before any progress change so that the steps below update its
		// level. ProgressBar ignores setProgress to the value it already holds, hence the detour
		// through 1.
		volumeSB.setProgressDrawable(progressLayerDrawable);
		
		// set a non-zero progress once, then reset to 0
		volumeSB.setProgress(1);
		volumeSB.setProgress(0);
		
		// sbcl sends volume only when the finger is lifted, so status-driven setProgress calls
		// never send commands.
		volumeSB.setOnSeekBarChangeListener(sbcl);
		      
		volumeframe  = (LinearLayout)v.findViewById(R.id.sonosvolframe_ll);
		
		// Runs the tab handler once so the panels start in the button1 state: volume visible,
		// panel 1 shown, panels 2 and 3 hidden.
		buttonlistener.onClick(button1); 

		queueView = (ListView)v.findViewById(R.id.queueView);
		// Touches on the list stop the parent from taking over the gesture and turn off the page
		// controller's refresh. Returning false lets the ListView still scroll and handle clicks.
		queueView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onUserActivity();
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                CTPageController pc = pageController;
                if (pc != null) pc.setRefreshEnabled(false);
                return false;
            }
        });

		// favorites is still empty here. It is filled from the first status that has an ext
		// section.
		favAdapter = new FavoritesArrayAdapter(context, android.R.layout.simple_list_item_1, favorites);
		queueView.setAdapter(favAdapter);
      
		queueView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view,	int position, long id) 
			{
				// Joins udn, the favorite's com and fid, and a trailing X. For example, udn U1,
				// com C and fid 7 give execcommandSONOSU1§C7X.
				sonos_favitem f = favorites.get(position);
			
                String ids = "x";
				String cindex = String.format("execcommandSONOS%s§%s%sX",udn,f.com,f.fid);

                pageAct.iKNX.setValueForGroup(ids, cindex, "", this);
			}
		});
			
		groupView = (ListView)v.findViewById(R.id.groupsView);

		// Bound to groups the same way favAdapter is bound to favorites. setValue fills and
		// updates the list.
		groupAdapter = new GroupsArrayAdapter(context, android.R.layout.simple_list_item_1, groups);
		
		groupView.setAdapter(groupAdapter);
		
		groupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                onUserActivity();
                // Disallow the touch request for parent scroll on touch of child view
                v.getParent().requestDisallowInterceptTouchEvent(true);
                CTPageController pc = pageController;
                if (pc != null) pc.setRefreshEnabled(false);
                return false;
            }
        });

		// Replays cached status, both caches being written by setValue. statusString1json holds
		// the last status with an ext section and statusString2json the last one without. The ext
		// form goes first so the lists exist before the other update. Values of length 1 or less
		// are skipped.
		if ( (comp.statusString1json!=null) && (comp.statusString1json.length()>1))
		{
			setValue(comp.statusString1json, "", 0);
		}
		
		if ( (comp.statusString2json!=null) && (comp.statusString2json.length()>1))
		{
			setValue(comp.statusString2json, "", 0);
		}
		
		// In full-open mode there is no compact play button, and the name and open/close button
		// both close the host. The frame and all three panels take equal shares of the available
		// height.
		if (fullopen) 
		{
            playPauseButton.setVisibility(View.GONE);
			// Replace the open/close icon
			Drawable d = context.getResources().getDrawable(R.drawable.bje_left_normal);
			if (fg2 != 0)
			{
				d.setColorFilter(new PorterDuffColorFilter(fg2, PorterDuff.Mode.SRC_IN));
			}
			openCloseButton.setImageDrawable(d);

			nameText.setOnClickListener(opencloselistener);

			LinearLayout llms = (LinearLayout)v.findViewById(R.id.sonosframe_ll);
			llms.setLayoutParams( new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));	                    
        
			bottomframe.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			bottomframe.setVisibility(View.VISIBLE);
		
			sonospanel1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			sonospanel2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
			sonospanel3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}

	/**
	 * Animates the measured height down to zero and sets GONE on the last frame, so the view does
	 * not stay at height 0. The layout height keeps its last interpolated value until expand
	 * overwrites it. For example, 200 px at density 2 animates for 100 ms.
	 */
	public static void collapse(final View v) {
      final int initialHeight = v.getMeasuredHeight();

      Animation a = new Animation()
      {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if(interpolatedTime == 1){
                	v.setVisibility(View.GONE);
                }else{
                    // Height shrinks linearly. For example, 200 px at interpolatedTime 0.25 gives
                    // 200 - 50 = 150.
                    v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

  
 /**
  * Makes the view visible at 1 px and animates its layout height up to vsize. The last frame sets
  * vsize exactly, so rounding never leaves it short. For example, 130 px at density 2 lasts 65 ms.
  */
 public static void expand(final View v, final int vsize) {
      v.getLayoutParams().height = 1;
      v.setVisibility(View.VISIBLE);
      Animation a = new Animation()
      {
          @Override
          protected void applyTransformation(float interpolatedTime, Transformation t) {
              v.getLayoutParams().height = interpolatedTime == 1
                      ? vsize
                      : (int)(vsize * interpolatedTime);
              v.requestLayout();
          }

          @Override
          public boolean willChangeBounds() {
              return true;
          }
      };

      // Expansion speed of 1dp/ms
      a.setDuration((int)(vsize / v.getContext().getResources().getDisplayMetrics().density));
      v.startAnimation(a);
  }

    /**
     * Animates the layout height from its current value to toHeight in either direction, snapping
     * to toHeight on the last frame. The duration follows the target height in dp, not the
     * distance moved. Shrinking from 300 to 200 px at density 2 therefore still takes 100 ms.
     */
    public static void resize(final View v, final int toHeight) {
        final int fromHeight = v.getLayoutParams().height;

        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int newHeight = 0;
                if(toHeight > fromHeight){
                    newHeight = fromHeight + (int) ( (toHeight - fromHeight) * interpolatedTime);
                }else{
                    newHeight = fromHeight - (int) ( (fromHeight - toHeight) * interpolatedTime);
                }

                v.getLayoutParams().height = interpolatedTime == 1
                        ? toHeight
                        : newHeight;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int)( toHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

	/**
	 * Reports each item's index at the last update as its stable id. The map keys on object
	 * identity, because sonos_favitem does not override equals or hashCode, so two entries with
	 * the same name stay distinct.
	 */
	private class FavoritesArrayAdapter extends ArrayAdapter<sonos_favitem> 
	{
		HashMap<sonos_favitem, Integer> mIdMap = new HashMap<sonos_favitem, Integer>();
		
		public FavoritesArrayAdapter(Context context, int textViewResourceId, List<sonos_favitem> objects) {
	      super(context, textViewResourceId, objects);
	      for (int i = 0; i < objects.size(); ++i) {
	        mIdMap.put(objects.get(i), i);
	      }
		}

		@Override
		public long getItemId(int position) {
		  sonos_favitem item = getItem(position);
		  return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
		  return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View rowView = inflater.inflate(R.layout.sonos_row_fav, parent, false);
			
			sonos_favitem f = favorites.get(position);
			TextView name = (TextView) rowView.findViewById(R.id.name);
			ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
			
			name.setText(f.name);
			if (position%2==0)  {
				name.setTextColor(Color.WHITE);
			} else {
				name.setTextColor(fgColor2);
			rowView.setBackgroundColor(Color.rgb(23, 28, 41));
			}
			if (f.icon == 1)
			{
				icon.setBackgroundResource(R.drawable.bje_sonos_fav);
			}
			if (f.icon == 2)
			{
				icon.setBackgroundResource(R.drawable.bje_sonos_pl);
			}
			return rowView;
		}
		
		public void updateFavorites(List<sonos_favitem> values) 
		{
		    mIdMap.clear();
		    for (int i = 0; i < values.size(); ++i) {
		      mIdMap.put(values.get(i), i);
		    }
		   
	        notifyDataSetChanged();
		} 
	}
	
	/**
	 * Gives group members the same index-based stable ids as favorites. Rows are recycled, and
	 * each row holds a membership toggle, an expand button and a per-device volume slider.
	 */
	private class GroupsArrayAdapter extends ArrayAdapter<sonos_groupitem> 
	{
		HashMap<sonos_groupitem, Integer> mIdMap = new HashMap<sonos_groupitem, Integer>();
		
		public GroupsArrayAdapter(Context context, int textViewResourceId, List<sonos_groupitem> objects) {
	      super(context, textViewResourceId, objects);
	      for (int i = 0; i < objects.size(); ++i) {
	        mIdMap.put(objects.get(i), i);
	      }
		}

		@Override
		public long getItemId(int position) {
		  sonos_groupitem item = getItem(position);
		  return mIdMap.get(item);
		}

		@Override
		public boolean hasStableIds() {
		  return true;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                rowView = inflater.inflate(R.layout.sonos_row_group, parent, false);
            }

            final Resources res = pageAct.getResources();
            final float ratio = 1.0f * pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;

            float inset_f = 0.4375f * ratio;
            final int inset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, inset_f, res.getDisplayMetrics()) + 0.5);

            int superthin_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * ratio, res.getDisplayMetrics()) + 0.5);
            final int small_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f * ratio, res.getDisplayMetrics()) + 0.5);
            final int medium_padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f * ratio, res.getDisplayMetrics()) + 0.5);

            int halfHeightCell = medium_padding / 2;
            final int tempHeight = halfHeightCell - inset;

            float ratio_f = 1.0f * ratio;

			sonos_groupitem f = groups.get(position);
			TextView name = (TextView) rowView.findViewById(R.id.name);
			
			name.setText(f.name);
			name.setTextColor(fgColor);
			
			ImageButton ingroup = (ImageButton) rowView.findViewById(R.id.ingroup);
				
			LinearLayout lldev = (LinearLayout) rowView.findViewById(R.id.devvolpart);
			ImageButton openclose = (ImageButton) rowView.findViewById(R.id.buttonOpenClose);
			
			if (f.ingroup)  
			{
				openclose.setEnabled(true);
				openclose.setImageResource(R.drawable.openbutton);
				if (position==0)
				{
					ingroup.setEnabled(false);
					ingroup.setVisibility(View.INVISIBLE);
				} else {
					ingroup.setVisibility(View.VISIBLE);
					ingroup.setEnabled(true);
				}
				ingroup.setImageResource(R.drawable.bje_sonos_cbcu);

			} else {
				openclose.setEnabled(false);
				openclose.setImageResource(R.drawable.bje_down_disabled);
				ingroup.setVisibility(View.VISIBLE);
				ingroup.setEnabled(true);
				ingroup.setImageResource(R.drawable.bje_sonos_cbucu);
			}
			// Tags carry the row position so the shared listeners can find their groups entry.
			// Tags are rewritten on every bind because recycled rows change position.
			ingroup.setTag(position);
			ingroup.setOnClickListener(deviceAddButtonListener);
			
			if (f.open) 
			{
				lldev.setVisibility(View.VISIBLE);
				if (f.ingroup)
				{
					openclose.setImageResource(R.drawable.closebutton);
				}
			} else {
				lldev.setVisibility(View.GONE);
				if (f.ingroup)
				{
					openclose.setImageResource(R.drawable.openbutton);
				}
			}
			openclose.setTag(position);
			openclose.setOnClickListener(deviceOpenCloseListener);				
            final SeekBar volumeSlider = (SeekBar) rowView.findViewById(R.id.dvolumeSlider);

            FrameLayout slf = (FrameLayout) rowView.findViewById(R.id.volumesliderf);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, medium_padding);
            param.setMargins(0, superthin_padding, 0, small_padding);
            slf.setLayoutParams(param);

            // Slider styling and its listener are set only when the row is first inflated.
            // Recycled rows keep them and receive only progress and tag below.
            if (convertView == null) {

                int mAlphaSBW = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f * ratio_f, res.getDisplayMetrics()) + 0.5);
                int thumbOffset = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f * ratio_f, res.getDisplayMetrics()) + 0.5);

                Bitmap thumb_image1 = BitmapFactory.decodeResource(res, R.drawable.dimmer_handle);
                thumb_image1 = Bitmap.createScaledBitmap(thumb_image1, mAlphaSBW, mAlphaSBW, true);
                Drawable dres1 = new BitmapDrawable(res, thumb_image1);
                dres1.setBounds(0, 0, dres1.getIntrinsicWidth(), dres1.getIntrinsicHeight());

                volumeSlider.setThumb(dres1);
                volumeSlider.setThumbOffset(thumbOffset);
                volumeSlider.setPadding(small_padding, 0, thumbOffset, 0);

                int speedUpProgress = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.0f, res.getDisplayMetrics()) + 0.5);

                int colorFill = Color.parseColor("#3D5066");
                int color1 = Color.parseColor("#2F4863");
                int color2 = Color.parseColor("#243042");
                int colorBackground = Color.parseColor("#000000");

                GradientDrawable drawableObject1 = new GradientDrawable();
                drawableObject1.setCornerRadius(inset);
                drawableObject1.setColor(colorFill);
                InsetDrawable progressFill = new InsetDrawable(drawableObject1, 0, tempHeight, 0, tempHeight - speedUpProgress);

                GradientDrawable drawableObject2 = new GradientDrawable();
                drawableObject2.setCornerRadius(inset);
                drawableObject2.setColor(colorBackground);
                InsetDrawable progressBackground = new InsetDrawable(drawableObject2, 0, 0, 0, speedUpProgress);
                GradientDrawable drawableObject3 = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{color1, color2});
                drawableObject3.setCornerRadius(inset);
                ClipDrawable progressMask = new ClipDrawable(drawableObject3, Gravity.LEFT, ClipDrawable.HORIZONTAL);

                Drawable[] progresslayers = {progressFill, progressBackground, progressMask};
                LayerDrawable progressLayerDrawable = new LayerDrawable(progresslayers);

                volumeSlider.setProgressDrawable(progressLayerDrawable);

                // set a non-zero progress once, then reset to 0
                volumeSlider.setProgress(1);
                volumeSlider.setProgress(0);
                // Device volume runs from 0 to 100.
                volumeSlider.setMax(100);

                volumeSlider.setOnSeekBarChangeListener(deviceVolumeChangeListener);

            }
            // Binding sets progress without sending anything, because deviceVolumeChangeListener
            // sends only in onStopTrackingTouch.
            volumeSlider.setProgress(f.devvol);
			volumeSlider.setTag(position);
			
			return rowView;
		}
		
		public void updateGroups(List<sonos_groupitem> values) 
		{
		    mIdMap.clear();
		    for (int i = 0; i < values.size(); ++i) {
		      mIdMap.put(values.get(i), i);
		    }
		   
	        notifyDataSetChanged();
		} 
	}	
	/**
	 * One device in the group list. did is its device_id from the status, devvol its volume from 0
	 * to 100, and ingroup its membership. open only records whether its volume part is expanded in
	 * this cell, and later statuses keep it.
	 */
	class sonos_groupitem  {
		public String did;
		public String name;
		public int devvol;
		public boolean devmute;
		public boolean ingroup;
		public boolean open;
	};
	/**
	 * One favorites entry. icon is 0, 1 or 2 as set from the status, name is shown and used for
	 * sorting, and fid and com are joined into the play command.
	 */
	class sonos_favitem  {
		public int icon;
		public String name;
		public String fid;
		public String com;	
	};
	
	private OnClickListener opencloselistener = new OnClickListener() {
		public void onClick(View v) 
		{
			onUserActivity();
		 	openCloseClick();	                    
		}
	};


	/**
	 * In full-open mode this asks the hosting PagePhotoController to close. Otherwise it toggles
	 * open, swaps the icon (tinted with fgColor2 when set) and animates bottomframe. It then asks
	 * the host list to lay out again so the row height follows.
	 */
	public void openCloseClick()
	{
		onUserActivity();
		if (fullopen)
		{
			if (pageController instanceof PagePhotoController)
            {
                ((PagePhotoController)pageController).sonosClose();
            }
		} else {
			if (open) // close
			{
				open = !open;
				if (fgColor2 != 0)
				{
					Drawable d = context.getResources().getDrawable(R.drawable.openbutton);
					d.setColorFilter(new PorterDuffColorFilter(fgColor2, PorterDuff.Mode.SRC_IN));
					openCloseButton.setImageDrawable(d);
				} else {
					openCloseButton.setImageResource(R.drawable.openbutton);
				}
				collapse(bottomframe);
                if (pageController != null && pageController.listView != null) pageController.listView.requestLayout();
			} else {
				open = !open;
				if (fgColor2 != 0)
				{
					Drawable d = context.getResources().getDrawable(R.drawable.closebutton);
					d.setColorFilter(new PorterDuffColorFilter(fgColor2, PorterDuff.Mode.SRC_IN));
					openCloseButton.setImageDrawable(d);
				} else {
					openCloseButton.setImageResource(R.drawable.closebutton);
				}
				
				expand(bottomframe, expsize);
                if (pageController != null && pageController.listView != null) pageController.listView.requestLayout();
            }
		}
	}

	private OnClickListener deviceOpenCloseListener = new OnClickListener() {
		// Expands or collapses one device row, and only in-group devices respond. The tag is
		// range-checked because a row may still carry a position beyond the current list.
		public void onClick(View vv) 
		{
			int index = (Integer)vv.getTag();
			onUserActivity();
			if (index<0) return;
			if (index>groups.size()-1) return;
			final sonos_groupitem f = groups.get(index);
			if (!f.ingroup) return;
			
			// The row is taken as the button's grandparent, which requires the button to sit one
			// layout deep inside the row root.
			final LinearLayout gv = (LinearLayout) vv.getParent().getParent();

			f.open = !f.open;

			final LinearLayout lldev = (LinearLayout)gv.findViewById(R.id.devvolpart);
			final ImageButton ib = (ImageButton)vv;

            if (f.open) {
                // Open height is 50 dp plus 60 dp per GSF unit. For example, GSF 1 at density 2
                // gives (int)(220 + 0.5) = 220 px. Closing animates back to 50 dp.
                ValueAnimator valueAnimator = ValueAnimator.ofInt(gv.getMeasuredHeight(),(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50 + 60*pageAct.iKNX.appSettings.GSF, context.getResources().getDisplayMetrics())  + 0.5));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int newHeight = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
                        layoutParams.height = newHeight;
                        gv.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.setDuration(300); // here set the duration value
                valueAnimator.start();

				// The volume part appears at once, before the 300 ms height animation finishes.
				lldev.setVisibility(View.VISIBLE);
				ib.setImageResource(R.drawable.closebutton);

			} else {

                ValueAnimator valueAnimator = ValueAnimator.ofInt(gv.getMeasuredHeight(),(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,50 , context.getResources().getDisplayMetrics())  + 0.5));
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int newHeight = (int) animation.getAnimatedValue();
                        ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
                        layoutParams.height = newHeight;
                        gv.setLayoutParams(layoutParams);
                    }
                });
                valueAnimator.setDuration(300); // here set the duration value
                valueAnimator.start();
				lldev.setVisibility(View.GONE);
				ib.setImageResource(R.drawable.openbutton);
			}					
		}
	};	

	private OnClickListener deviceAddButtonListener = new OnClickListener() {
		// Toggles membership locally first and updates the row's buttons. It then sends an add or
		// remove command that names f.did under this cell's udn.
		public void onClick(View v) 
		{
			int index = (Integer)v.getTag();
			if (index<0) return;
			if (index>groups.size()-1) return;
			onUserActivity();
			final sonos_groupitem f = groups.get(index);
			
			final LinearLayout gv = (LinearLayout) v.getParent().getParent();
			
			f.ingroup = !f.ingroup;

			final ImageButton ib = (ImageButton)v;
			final ImageButton openclose = (ImageButton) gv.findViewById(R.id.buttonOpenClose);
			final LinearLayout lldev = (LinearLayout)gv.findViewById(R.id.devvolpart);
			
			if (f.ingroup)
			{
			   if (f.open) {
                    openclose.setImageResource(R.drawable.closebutton);
                    openclose.setEnabled(true);
                }else {
                    openclose.setImageResource(R.drawable.openbutton);
                    openclose.setEnabled(true);
                }
				ib.setImageResource(R.drawable.bje_sonos_cbcu);
				pageAct.iKNX.setValueForGroup("x","execcommandSONOS" + self.udn + "§ADDDEVICETOMYGROUP"+f.did, "", this);	
				pageAct.iKNX.setFiredByChange();
			} else {
				// An expanded device is collapsed to 50 dp and marked closed before removal, since
				// only members can be expanded.
				if (f.open) {
                    ValueAnimator valueAnimator = ValueAnimator.ofInt(gv.getMeasuredHeight(), (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics())  + 0.5));
                    valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int newHeight = (int) animation.getAnimatedValue();
                            ViewGroup.LayoutParams layoutParams = gv.getLayoutParams();
                            layoutParams.height = newHeight;
                            gv.setLayoutParams(layoutParams);
                        }
                    });
                    valueAnimator.setDuration(300); // here set the duration value
                    valueAnimator.start();
                    lldev.setVisibility(View.GONE);
                    f.open = false;
                }
				openclose.setEnabled(false);
				openclose.setImageResource(R.drawable.bje_down_disabled);
				ib.setImageResource(R.drawable.bje_sonos_cbucu);
				pageAct.iKNX.setValueForGroup("x","execcommandSONOS" + self.udn + "§REMOVEDEVICEFROMMYGROUP"+f.did, "", this);	
				pageAct.iKNX.setFiredByChange();
			}			
		}
	};
	
	private OnClickListener pauseplaylistener = new OnClickListener() {
		public void onClick(View v) 
		{
			onUserActivity();
			pausePlayClick();
		}
	};
	/**
	 * Flips playing immediately and sends PLAY or PAUSE, so with udn U1 a start sends
	 * execcommandSONOSU1§PLAY. The time stamp keeps status arriving within about a second from
	 * flipping it back.
	 */
	public void pausePlayClick()
	{
		onUserActivity();
		// Stored in whole seconds and compared in setValue against the status arrival time.
		lastUpdateTime = System.currentTimeMillis() / 1000;
		playing = !playing;
		playPauseButton.setSelected(playing);
		controlsPlayButton.setSelected(playing);

		String ids = "x";
		if (playing) {
			String cindex = String.format("execcommandSONOS%s§PLAY",udn);
			pageAct.iKNX.setValueForGroup(ids, cindex, "", this);
		} else {
			String cindex = String.format("execcommandSONOS%s§PAUSE",udn);
			pageAct.iKNX.setValueForGroup(ids, cindex, "", this);
		} 
		self.plusIndicatorCount();
		pageAct.iKNX.setFiredByChange();
	}
	
	private OnClickListener mutelistener = new OnClickListener() {
		public void onClick(View v) 
		{
			onUserActivity();
			setMute(!muted);
		}
	}; 

	/**
	 * Sets muted, shows the button with the inverted selected state, and sends MUTE or UNMUTE.
	 * Like the other actions, it stamps lastUpdateTime so incoming status cannot undo it right
	 * away.
	 */
	public void setMute(boolean m)
	{
	      onUserActivity();
	      lastUpdateTime = System.currentTimeMillis() / 1000;
	
	      muted = m;
	
	      muteButton.setSelected(!muted);
	
	      if (muted ==true) 
	      {
	      	pageAct.iKNX.setValueForGroup("x", "execcommandSONOS" + udn + "§MUTE", "", this);
	      }else {
	      	pageAct.iKNX.setValueForGroup("x", "execcommandSONOS" + udn + "§UNMUTE", "", this);
	      }
	  
	      self.plusIndicatorCount();
	
		
		pageAct.iKNX.setFiredByChange();
	}

	/**
	 * Volume is sent once per drag, when tracking stops. The progress becomes the command's value
	 * and is also stored on the component.
	 */
	private SeekBar.OnSeekBarChangeListener sbcl = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) 
		{
		}
		 public void onStartTrackingTouch(SeekBar seekBar) {
		 }

		 public void onStopTrackingTouch(SeekBar seekBar) {

			int val = seekBar.getProgress();
			pageComponent.setCurrentFValue(val);
	    	
			pageAct.iKNX.setFiredByChange();
			self.plusIndicatorCount();
			
			pageAct.iKNX.setValueForGroup("" + val, String.format("execcommandSONOS%s§SVOLUME",udn), "", self);
			// Schedules a request for the sonosext- key 600 ms later.
			self.updateValueMeta();

		 }			
	};

	/**
	 * Three tabs, each showing only its own panel. button1 and button3 keep the volume frame
	 * visible, and button2 hides it.
	 */
	private OnClickListener buttonlistener = new OnClickListener() {
		public void onClick(View v) 
		{
			onUserActivity();
			lastManualTime = System.currentTimeMillis();
			if (v==button1)
			{
				volumeframe.setVisibility(View.VISIBLE);
				button1.setSelected(true);
				button2.setSelected(false);
				button3.setSelected(false);
				
				sonospanel1.setVisibility(View.VISIBLE);
				sonospanel2.setVisibility(View.GONE);
				sonospanel3.setVisibility(View.GONE);

			} else if (v==button2)
			{
				volumeframe.setVisibility(View.GONE);
				button1.setSelected(false);
				button2.setSelected(true);
				button3.setSelected(false);
				
				sonospanel1.setVisibility(View.GONE);
				sonospanel2.setVisibility(View.VISIBLE);
				sonospanel3.setVisibility(View.GONE);
			} else if (v==button3)
			{
				volumeframe.setVisibility(View.VISIBLE);
				button1.setSelected(false);
				button2.setSelected(false);
				button3.setSelected(true);
				
				sonospanel1.setVisibility(View.GONE);
				sonospanel2.setVisibility(View.GONE);
				sonospanel3.setVisibility(View.VISIBLE);
			}

		}
		};


  
	/**
	 * Sends a per-device volume, using the device's did in place of udn. The value is also stored
	 * in devvol so a rebind shows it.
	 */
	private SeekBar.OnSeekBarChangeListener deviceVolumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) 
		{
			onUserActivity();
		}
		public void onStartTrackingTouch(SeekBar seekBar) 
		{
		}

		public void onStopTrackingTouch(SeekBar seekBar) 
		{
			onUserActivity();
			int index = (Integer)seekBar.getTag();
			if (index<0) return;
			if (index>groups.size()-1) return;
			sonos_groupitem f = groups.get(index);
			
			int vol = seekBar.getProgress();
			f.devvol = vol;

			pageAct.iKNX.setFiredByChange();
			pageAct.iKNX.setValueForGroup("" + vol, String.format("execcommandSONOS%s§DEVICESVOLUME",f.did), "", this);
			updateValueMeta();
		}			
	};

	 private OnClickListener shuffleButtonListener = new OnClickListener() {

		// Returns before toggling when shuffle is unavailable. The command is the same either way,
		// and only the value text changes between Shuffle and No shuffle.
		public void onClick(View arg0) {
			if (!can_shuffle) return;
			shuffle = !shuffle;
			onUserActivity();
			lastUpdateTime = System.currentTimeMillis() / 1000;
			if (shuffle)
			{
				controlsShuffleButton.setImageResource(R.drawable.bje_sonos_shuffles);
				pageAct.iKNX.setValueForGroup("Shuffle", String.format("execcommandSONOS%s§SHUFFLE",udn), "", self);	
			} else {
				controlsShuffleButton.setImageResource(R.drawable.bje_sonos_shuffleu);
				pageAct.iKNX.setValueForGroup("No shuffle", String.format("execcommandSONOS%s§SHUFFLE",udn), "", self);
			}
			self.plusIndicatorCount();			
			pageAct.iKNX.setFiredByChange();
		}
	};

	
	private OnClickListener prevButtonListener = new OnClickListener() {

		public void onClick(View arg0) {
			if (!can_prev) return;
			onUserActivity();
			lastUpdateTime = System.currentTimeMillis() / 1000;
			pageAct.iKNX.setValueForGroup("x", String.format("execcommandSONOS%s§PREVIOUS",udn), "", self);
			self.plusIndicatorCount();
			pageAct.iKNX.setFiredByChange();
		}
	};
	

	private OnClickListener nextButtonListener = new OnClickListener() {

		public void onClick(View arg0) {
			if (!can_next) return;
			onUserActivity();
			lastUpdateTime = System.currentTimeMillis() / 1000;
			pageAct.iKNX.setValueForGroup("x", String.format("execcommandSONOS%s§NEXT",udn), "", self);
			self.plusIndicatorCount();
			pageAct.iKNX.setFiredByChange();
		}
	};
	
	private OnClickListener repeatButtonListener = new OnClickListener() {

		// Cycles 0 → 1 → 2 → 0. For example, repeat 2 becomes 3, which wraps to 0 and sends No
		// repeat.
		public void onClick(View arg0) {
			if (!can_repeat) return;
			repeat++;
			if (repeat > 2) repeat = 0;
			onUserActivity();
			lastUpdateTime = System.currentTimeMillis() / 1000;
			if (repeat == 0)
			{
				controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatallu);
				pageAct.iKNX.setValueForGroup("No repeat", String.format("execcommandSONOS%s§REPEAT",udn), "", self);
			} else if (repeat == 1)
			{
				controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatalls);
				pageAct.iKNX.setValueForGroup("Repeat all", String.format("execcommandSONOS%s§REPEAT",udn), "", self);
			} else {
				controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatones);
				pageAct.iKNX.setValueForGroup("Repeat one", String.format("execcommandSONOS%s§REPEAT",udn), "", self);
			}
			self.plusIndicatorCount();
			pageAct.iKNX.setFiredByChange();
		}
	};
	
	/**
	 * Adds an activity notification to the base click handling.
	 */
	@Override
	public void onCellClickEx(boolean longClick)
	{
		super.onCellClickEx(longClick);
		
		onUserActivity();
	}

	/**
	 * Applies only values for this component's status group and ignores the rest.
	 */
	@Override
	public void processStatusString(String group, String value,	String extra) 
	{
		if ( pageComponent.statusgroup.equals(group)) 
		{
			setValue(value, "", 0); 
		}	
	}
	
	@Override
	public void processGroupString(String groupname, String value,	String grouptitle) 
	{
		// ignore
		
	}
	
	/**
	 * Re-applies status, play and mute from lastStatusJson without checking lastUpdateTime. With
	 * no status yet it passes eight dashes, which pass the length check. By the rules of
	 * updateStatus7String they show playing, with previous, next, shuffle and repeat disabled, and
	 * the mute button shows not muted.
	 */
	public void updateLastStatus() 
	{
		if (lastStatusJson==null) 
		{
			updateStatus7String("--------");
			muteButton.setSelected(true);
			return;
		}
	
		JSONObject base;
		try {
			base = lastStatusJson.getJSONObject("base");
			if (base!=null)
			{
				String status_str = base.getString("status");	
				updateStatus7String(status_str);
				volumeSB.setProgress(base.getInt("volume"));	
				
				if (base.getBoolean("device_muted")==true)
				{
					muted = true;
					muteButton.setSelected(false);
				} else {
					muted = false;
					muteButton.setSelected(true);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Decodes value from base64 into UTF-8 JSON and applies it in order: base, then meta texts,
	 * then ext lists. The base step sets online and volume, plus status and mute unless a local
	 * action was very recent. org.json getters throw on a missing key, so processing stops at the
	 * first absent section and the JSONException handler runs; fields already applied keep their
	 * values. Invalid base64 raises IllegalArgumentException, which is ignored.
	 */
	@Override
	public void setValue(String value, String extra, int cfilter) 
	{
		if (value==null) return;
		if (value=="") return;
		online = false;

		long now = System.currentTimeMillis() / 1000;
		
		try {
			// Decode base64
			byte[] compData = Base64.decode(value, Base64.DEFAULT);

			String decStr = new String(compData,"UTF-8");
			JSONObject jsonObject = new JSONObject(decStr); 
			
			if (online) {
				offlineView.setVisibility(View.GONE);
			} else {
				offlineView.setVisibility(View.VISIBLE);
			}
			
  
			lastStatusJson = jsonObject;
			JSONObject base;
			
			// A status with ext becomes extStatusJson and the cached statusString1json; any other
			// status is cached as statusString2json. The constructor replays both caches.
			if (jsonObject.has("ext"))
			{
				extStatusJson = jsonObject;
				pageComponent.statusString1json = value;
			} else {
				pageComponent.statusString2json = value;
			}
			base = jsonObject.getJSONObject("base");
			
			if (base!=null)
			{
				online = true;
				if (base.has("online"))
				{
					online = base.getBoolean("online");
				}

				if (online) {
					offlineView.setVisibility(View.GONE);
				} else {
					offlineView.setVisibility(View.VISIBLE);
				}
				// Volume is applied on every status, even right after a local action.
				volumeSB.setProgress(base.getInt("volume"));	
				// This is a whole-second check. An action at 100 s blocks status arriving at 100 s
				// and 101 s, and status at 102 s is applied.
				if ( (now - lastUpdateTime) > 1)
				{
					String status_str = base.getString("status");
					updateStatus7String(status_str);
					
					if (base.getBoolean("device_muted")==true)
					{
						muted = true;
						muteButton.setSelected(false);
					} else {
						muted = false;
						muteButton.setSelected(true);
					}
				}
			}
			JSONObject meta;
			meta = jsonObject.getJSONObject("meta");
			if (meta!=null)
			{
				// All three lines are cleared first so that a shorter set of texts leaves no stale
				// line.
				metatxt1.setText("");
				metatxt2.setText("");
				metatxt3.setText("");
				
				String tx1 = meta.getString("tx1");
				String tx3 = meta.getString("tx3");				
				String tx2 = meta.getString("tx2");
				String sv = meta.getString("sv");
				
				// tx1, tx3 and tx2 fill metatxt2 and metatxt3 in that priority. For example, tx1
				// A, tx3 empty and tx2 B show A then B, while tx1 empty, tx3 C and tx2 B show C
				// then B. When sv is present, it goes to metatxt1 followed by a colon.
				if (tx1.length()>0) {
					metatxt2.setText(tx1);
					if (tx3.length()>0)
					{
						metatxt3.setText(tx3);
					} else {
						if (tx2.length()>0)
						{
							metatxt3.setText(tx2);
						}
					}			
				} else {
					if (tx3.length()>0) {
						metatxt2.setText(tx3);
						if (tx2.length()>0)
						{
							metatxt3.setText(tx2);
						}			

					} else {
						if (tx2.length()>0)
						{
							metatxt2.setText(tx2);
						}
					}
				}
				
				if (sv.length()>0)
				{
					metatxt1.setText(sv + ":");
				}
				
			}
			JSONObject ext;
			ext = jsonObject.getJSONObject("ext");
			if (ext!=null)
			{
				// Favorites are built only while the list is empty. They are then sorted by name
				// in case-sensitive String order, so "Zed" sorts before "abc".
				if (favorites.size()<1)
				{
					JSONArray plinfo = ext.getJSONArray("plinfo");
					if (plinfo!=null)
					{
						for(int i = 0; i < plinfo.length();i++)
						{
							JSONObject pli = plinfo.getJSONObject(i);
							sonos_favitem item = new sonos_favitem();
						
							String icon = pli.getString("icon");
							item.icon = 0;
							if (icon.equalsIgnoreCase("fav"))
							{
								item.icon = 1;
							} 
							if (icon.equalsIgnoreCase("pl"))
							{
								item.icon = 2;
							} 
							item.name = pli.getString("name");
							item.fid = pli.getString("iid");
							item.com = pli.getString("com");
							favorites.add(item);
						}
						Collections.sort(favorites,new Comparator<sonos_favitem>() {
								@Override
								public int compare(sonos_favitem lhs,
										sonos_favitem rhs) {
									return lhs.name.compareTo(rhs.name);
								}
							});
					}
					favAdapter.updateFavorites(favorites);
				}
				// For the first group list, the entry whose device id equals udn (ignoring case)
				// is put first, and the rest keep status order.
				if (groups.size()<1)
				{
					JSONArray grinfo = ext.getJSONArray("grinfo");
					if (grinfo!=null)
					{
						for(int i = 0; i < grinfo.length();i++)
						{
							JSONObject gri = grinfo.getJSONObject(i);
							sonos_groupitem item = new sonos_groupitem();
						
							item.name = gri.getString("device_name");
							item.did = gri.getString("device_id");
							item.ingroup = gri.getBoolean("inc");
							item.devvol = gri.getInt("device_volume");
							item.devmute = gri.getBoolean("device_mute");
							item.open = false;
							if (udn.equalsIgnoreCase(item.did))
							{
								groups.add(0,item);
							} else {
								groups.add(item);
							}
						}
					}
				} else {
					// Later statuses update name, membership, volume and mute of entries matched
					// by exact device id, keeping open and order. Unmatched devices in the status
					// are not added, and no entry is removed.
					JSONArray grinfo = ext.getJSONArray("grinfo");
					if (grinfo!=null)
					{
						for(int i = 0; i < grinfo.length();i++)
						{
							JSONObject gri = grinfo.getJSONObject(i);
							for (int igr = 0; igr < groups.size();igr++) 
							{
								sonos_groupitem item = groups.get(igr);
								if (item.did.equals( gri.getString("device_id")))
								{
									item.name = gri.getString("device_name");
									item.ingroup = gri.getBoolean("inc");
									item.devvol = gri.getInt("device_volume");
									item.devmute = gri.getBoolean("device_mute");
								}
							}
						}
					}					
				}
				// Rebuilds the stable-id map and redraws the group rows.
				groupAdapter.updateGroups(groups);
			}
			
		} catch (UnsupportedEncodingException e1) {
		} catch (JSONException e1) {
			e1.printStackTrace();
			// If the favorites loop stopped partway, the list no longer matches the adapter's map.
			// It is then emptied so the next ext status rebuilds it.
			if (favAdapter.mIdMap.size() != favorites.size()) favorites.clear();
			favAdapter.updateFavorites(favorites);
		} catch (IllegalArgumentException e2) {
		}
	}

	/**
	 * Reads a status code of at least seven characters and ignores shorter ones. Position 0: x
	 * means not playing, anything else playing. Positions 1 and 2: x enables previous and next.
	 * Position 3: X shuffle on, x off, other unavailable. Position 4: X repeat all, 1 repeat one,
	 * x off, other unavailable. Position 6: x allows seeking. For example, XxxXx-x gives playing,
	 * both skips, shuffle on, repeat off and seeking allowed.
	 */
	public void updateStatus7String(String status_str) 
	{
		if (status_str.length()<7) return;
		char s1 = status_str.charAt(0);
		if (s1=='x')
		{
			playPauseButton.setSelected(false);
			controlsPlayButton.setSelected(false);
			playing = false;
		} else if (s1=='X')
		{
			playPauseButton.setSelected(true);
			controlsPlayButton.setSelected(true);
			playing = true;
		} else {
			playPauseButton.setSelected(true);
			controlsPlayButton.setSelected(true);
			playing = true;
		}
		if (status_str.charAt(1) == 'x')
		{
			controlsPrevButton.setEnabled(true);
			controlsPrevButton.setImageResource(R.drawable.bje_sonos_backs);
			can_prev = true;
		} else {
			controlsPrevButton.setEnabled(false);
			controlsPrevButton.setImageResource(R.drawable.bje_sonos_backd);
			can_prev = false;
		}
		if (status_str.charAt(2) == 'x')
		{
			controlsNextButton.setEnabled(true);
			controlsNextButton.setImageResource(R.drawable.bje_sonos_forwards);
			can_next = true;
		} else {
			controlsNextButton.setEnabled(false);
			controlsNextButton.setImageResource(R.drawable.bje_sonos_forwardd);
			can_next = false;
		}
		
		char c3 = status_str.charAt(3);
		if (c3 == 'X')
		{
			controlsShuffleButton.setEnabled(true);
			controlsShuffleButton.setImageResource(R.drawable.bje_sonos_shuffles);
			can_shuffle = true;
			shuffle = true;
		} else if (c3 == 'x')
		{
			controlsShuffleButton.setEnabled(true);
			controlsShuffleButton.setImageResource(R.drawable.bje_sonos_shuffleu);
			can_shuffle = true;
			shuffle = false;
		} else {
			// When shuffle is unavailable, the shuffle flag keeps its previous value.
			controlsShuffleButton.setEnabled(false);
			controlsShuffleButton.setImageResource(R.drawable.bje_sonos_shuffled);
			can_shuffle = false;
		}
		
		
		char c4 = status_str.charAt(4);
		if (c4 == 'X')
		{
			controlsRepeatButton.setEnabled(true);
			controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatalls);
			can_repeat = true;
			repeat = 1;
		} else if (c4 == '1')
		{
			controlsRepeatButton.setEnabled(true);
			controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatones);
			can_repeat = true;
			repeat = 2;
		} else if (c4 == 'x')
		{
			controlsRepeatButton.setEnabled(true);
			controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatallu);
			can_repeat = true;
			repeat = 0;
		} else {
			controlsRepeatButton.setEnabled(false);
			controlsRepeatButton.setImageResource(R.drawable.bje_sonos_repeatalld);
			can_repeat = false;
		}
		
		char c5 = status_str.charAt(5);
		if (status_str.charAt(6) == 'x')
		{
			can_seek = true;
		} else {
			can_seek = false;
		}
	}
	
	@Override
	public void updateValue() 
	{
		// Until a status with ext has arrived it requests the sonosext- key, and afterwards the
		// sonosbas- key, both suffixed with udn.
		String key = "sonosbas-" + udn;
		if (extStatusJson==null) 
		{
			key = "sonosext-" + udn;
		}
		pageAct.iKNX.getValueForGroup(key, this, 0);
	}
	
	public void updateValueMeta() 
	{
        // new Handler() binds to the calling thread's looper, so this must be called from a thread
        // that has one, such as the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String key = "sonosext-" + udn;
                pageAct.iKNX.getValueForGroup(key, self, 0);
            }
        }, 600);
	}
}
