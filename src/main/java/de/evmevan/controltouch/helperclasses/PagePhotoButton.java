/*
 * Builds and drives one tile of a photo page: init reads the component's type and its
 * comma-separated key=value extras, stacks shadow, background and foreground views, and fills the
 * foreground with an icon, value text, dimmer slider, room-temperature panel, web view, chart or
 * camera. The controller then calls layoutViews with a size and margin, and the value setters
 * update the views already built. Dimmer and temperature tiles resize in 300 ms animations that
 * set dimanimating, so layoutViews skips their sizing until the last frame asks the controller to
 * lay out again. User actions mark the page active and send values through
 * activity.iKNX.setValueForGroup.
 */
package de.evmevan.controltouch.helperclasses;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * The tile sits in a FrameLayout: layoutViews, the open/close animations and updateTextWidth all
 * cast getLayoutParams() to FrameLayout.LayoutParams and change width, height and margins there.
 */
public class PagePhotoButton extends RelativeLayout {

	/**
	 * Set from an RO flag in a dimmer's extras; when true, neither the slider release nor the icon
	 * click stores or sends a value.
	 */
	boolean readonly;
	/**
	 * The fields from here to setPoint hold the last room-temperature status parsed by
	 * updateRTCstatus; unparsable values get the fallbacks given there, e.g. -101 for
	 * temperatures, which updateRTC shows as "-".
	 */
	int state;
	int iconState;
	int heatCoolState;
	int currentFanSpeed;
	int setFanSpeed;
	/**
	 * Fan range from a fanRange=min-max extra; 0-5 when the key is absent, or 0 and 3 for a half
	 * that does not parse.
	 */
	int fanRangeMin;
	int fanRangeMax;
	float currentTemp;
	float setPoint;
	/**
	 * Rounding step for setpoints; getFHvalue rounds Fahrenheit to twice this step, and an
	 * unparsable stepSize extra leaves 0.5.
	 */
	float stepSize;
	/**
	 * Toggled by rtcShowTick: true during odd 2-second slots, when a closed tile with
	 * showCurrentTemp shows the measured temperature instead of the setpoint.
	 */
	boolean showCT;
	boolean showUnit;
	boolean showCurrentTemp;
	boolean showOnOffIcon;
	boolean showEcoIcon;
	boolean heatfan;
	boolean coolfan;
	boolean showFanIcon;
	boolean canManualHeatCoolChange;
	boolean fanSupportAuto;
	boolean fahrenheit;
	boolean manualCF;
	boolean canOperate;
	/**
	 * Start time in milliseconds for rtcShowTick's 2-second slots; reset when the panel closes, so
	 * slot 0 and the setpoint come first.
	 */
	long curtempSwitch;

	/**
	 * True while the open panel's fan row is the active one; its -/+ icons then step the fan
	 * instead of the setpoint, and updateRTC shows the fan speed in place of the temperature.
	 */
	boolean fanselected;
	/**
	 * From an onlyoff extra on a dimmer: the on/off click only switches off; when the level is
	 * already 0 it just restores the off icon.
	 */
	boolean onlyOff;
	private pageActivity activity;
	CTPageController pageController = null;
	public Context context;
	public PageComponent pageComponent;
	public boolean isLight;
	public boolean isdimmer;
	public boolean isrtc;
	public boolean sizeset;
	public View shadowView;
	public View bgView;
	public ImageView fgicon;
	public TextView fgtext;
	/**
	 * True for the value types listed in init; such tiles show fgtext instead of an icon and are
	 * sized to their text by updateTextWidth.
	 */
	public boolean istext=false;
	public int decimals=1;
	/**
	 * Background style chosen in init: 2 draws rounded shapes, 1 gradient drawables with a small
	 * corner radius, and any other value leaves shadowView and bgView without a background.
	 */
	public int bgtype=0;
	/**
	 * Channels 0-255 of an rgb tile; bgcolor is rebuilt from all three whenever one changes.
	 */
	public int rgbr;
	public int rgbg;
	public int rgbb;

	/**
	 * True while the dimmer tile is widened to show its slider; flipped at the start of each
	 * onDimTextTouch animation, not at its end.
	 */
	public boolean dimopen;
	public boolean hasdimstatus=false;
	/**
	 * Set while an open or close animation runs; layoutViews returns before the dimmer and
	 * temperature sizing so it does not overwrite the animated layout params, and the final
	 * animation frame clears it.
	 */
	boolean dimanimating;

	public RelativeLayout fgView;
	View dimglow;
	/**
	 * Same object as this; used inside anonymous listeners and animations, where this means the
	 * inner object.
	 */
	PagePhotoButton self;
	/**
	 * Read by the closing dimmer animation as the left margin to return to; nothing in this class
	 * assigns it, so it keeps what the caller stored, 0 by default.
	 */
	public int dimorgposx;
	/**
	 * Position from the posx and posy extras; 0 when missing or unparsable.
	 */
	public float posx;
	public float posy;
	/**
	 * Scale value passed to init as lenX; the dimmer and temperature animations turn widths into
	 * pixels through this.lenX*poss/1500.
	 */
	public float poss;
	/**
	 * Explicit size from the sizex/sizey extras; when present, sizeset makes layoutViews center
	 * the icon at 99% of baseIconSize instead of padding it by the given size.
	 */
	public float sizex;
	public float sizey;

	/**
	 * One-pixel divider lines of the dimmer tile: closed, ll1/ll2 form a single divider in the
	 * middle; open, ll1/ll2 mark the left end of the slider track and ll3/ll4 the right end.
	 */
	View ll1;
	View ll2;
	View ll3;
	View ll4;
	SeekBar dimmerSlider;

	public boolean textaright;
	public boolean noswitchonoff=false;
	/**
	 * Decoded prefix and suffix text for freevalue and freecontrol tiles, inserted into the format
	 * pattern that setFvalue builds.
	 */
	public String units="";
	public String preunits="";
	/**
	 * Display transform for free values: the shown number is value*factor+shift, printed with
	 * decimals places.
	 */
	public float factor=1.0f;
	public float shift=0.0f;
	public boolean fullScreen=false;

	/**
	 * Dimmer level 0-100, mirrored into dimmerSlider's progress and pageComponent's float value;
	 * updateGlow derives the text, the glow alpha and the on/off icon from it.
	 */
	public int dimstatus=0;
	/**
	 * Room-temperature unit number parsed from pageComponent.value, -1 if unparsable; embedded as
	 * rtc<id> in every command rtcClicklistener sends.
	 */
	public int rtcid;

	public WebView webv=null;
	public MyChartView chartView=null;

	/**
	 * Full-screen popup for camera tiles, created in init; camDoubleTap moves camView between
	 * fgView and this popup.
	 */
	private PopupWindow win=null;
	public CamViewHolder camView;

	int fgColor;
	int fgColor2;
	public int bgcolor;
	/**
	 * The view's height captured in init; the sized icon and every temperature-panel size are
	 * computed from it.
	 */
	public int baseIconSize;

	private GradientDrawable maindrawable;
	private ShapeDrawable mainshape;
	public Bitmap fgicon0; // Off Image
	public Bitmap fgicon1; // On Image
	public float fontsize;
	/**
	 * Layer drawable set on bgView; kept so setRGB and setIvalue can reattach it after recoloring
	 * mainshape or maindrawable.
	 */
	private Drawable bgViewDrawable;
	/**
	 * Margin and size from the last layoutViews call; updateTextWidth derives the text padding
	 * from dsize.
	 */
	private int dextramargin;
	private int dsize;
	/**
	 * Optional group address from a dimmer's bitgroup extra; when longer than one character, the
	 * on/off click sends 0 or 1 there with type 1.001 instead of a 0/100 level to sendgroup.
	 */
	public String bitGroup=null;
	String bitid=null;
	public String baseText;
	RelativeLayout extendedPart;
	/**
	 * True while the temperature panel is expanded; set before the opening animation starts.
	 */
	boolean rtcopen;
	public float lenX;
	/**
	 * Number of rows in the expanded temperature panel: the comfort row plus one for each of the
	 * off, eco, fan and °C/°F options, so 1 to 5.
	 */
	int rtc_hc;

	TextView textView;
	RelativeLayout topView;
	RelativeLayout rtcTopPart;
	RelativeLayout offCell;
	RelativeLayout ecoCell;
	RelativeLayout comfCell;
	AppCompatImageView rtcStatusIcon;
	AppCompatImageView rtcHeatCoolIcon;
	AppCompatImageView rtcFanIcon;
	AppCompatImageView rtcCloseIcon;
	AppCompatImageView offIcon;
	AppCompatImageView ecoIcon;
	AppCompatImageView comfIcon;
	AppCompatImageView comfIconMin;
	AppCompatImageView comfIconPlus;
	RelativeLayout fanCell;
	AppCompatImageView fanIcon;
	AppCompatImageView fanIconMin;
	AppCompatImageView fanIconPlus;
	RelativeLayout cfCell;
	TextView cfLabel;


	public boolean firstStatus=true;

	/**
	 * Only this constructor sets pageController; the listener and animation code casts it to
	 * PagePhotoController, and pageUserActive skips the call when it is null.
	 */
	public PagePhotoButton(Context context, CTPageController pageController) {
		super(context);
		this.context=context;
		this.pageController=pageController;
	}


	/**
	 * Posts r to the UI thread; the context must be an Activity for the cast to succeed.
	 * updateValueDelayed uses it because its Timer fires on a background thread.
	 */
	private void timerMethod(Runnable r)
	{
		((Activity)this.context).runOnUiThread(r);
	}


	/**
	 * Camera count handed to the sequence view; set by an SCC camera setting and read when a SEQ
	 * setting is applied, so SCC must precede SEQ in the extras to take effect.
	 */
	int SCC=1;

	/**
	 * Toggles a camera tile between its place in fgView and the full-screen popup. fullScreen is
	 * flipped first, so the dismiss listener from init, which calls back here only while
	 * fullScreen is true, does nothing when win.dismiss() runs below.
	 */
	public void camDoubleTap() {
		camView.hideOptions2(false);

		pageActivity pa=(pageActivity)context;
		fullScreen=!fullScreen;
		if (!fullScreen) {
			// Back to normal
			if (win!=null) {
				if (fgView!=null) {
					((FrameLayout)camView.getParent()).removeView(camView);

					// Back in the tile the camera is laid out 1000 px wide with its height scaled
					// by aspect ratio, e.g. 640x480 gives 1000x750; sizes below 1 are clamped to 1
					// so the division cannot be by zero.
					int w=1000;
					int h=camView.cheight<1 ? 1 : camView.cheight;
					int w2=camView.cwidth<1 ? 1 : camView.cwidth;
					int h2=h*w/w2;
					FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(w,h2);
					lp.width=w;
					lp.height=h2;
					fgView.addView(camView,lp);

					win.dismiss();
					pageComponent.myPopupWindow=false;
				}
			}
		}
		else {
			if (win!=null) {
				if (fgView!=null) {
					if (pa.iKNX.demo==2) {
						camView.cwidth=3072;
						camView.cheight=1728;
					}
					int w2;
					int h2;
					int w3;
					int h3;
					// The fit area is the popup size minus 30 px; before the popup has been
					// measured its height is below 1, so the panels layout's size is used instead,
					// or 1x1 when that view is missing.
					w3=win.getWidth()-30;
					h3=win.getHeight()-30;
					if (h3<1){
						View cnt=pa.findViewById(R.id.panelslayout);
						if (cnt!=null) {
							h3 = cnt.getHeight();
							w3 = cnt.getWidth();
						}
						else {
							h3=1;
							w3=1;
						}
					}
					w2=camView.cwidth<1 ? 1 : camView.cwidth;
					h2=camView.cheight<1 ? 1 : camView.cheight;
					int cw=w2;
					int ch=h2;

					// Letterbox fit; the long products compare aspect ratios without int overflow.
					// Example: area 1890x1050 and camera 640x480 give 640*1050=672000, below
					// 1890*480=907200, so the height fills (1050), the width becomes
					// 1050*640/480=1400, and the margins are 245 px left and right.
					if ((long)w2*h3 > (long)w3*h2) {
						w2=w3;
						h2=w2*ch/cw;
					}
					else {
						h2=h3;
						w2=h2*cw/ch;
					}
					FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(w2,h2);
					lp.width=w2;
					lp.height=h2;

					lp.gravity=13;
					lp.topMargin=lp.bottomMargin=(h3-h2)/2;
					lp.leftMargin=lp.rightMargin=(w3-w2)/2;

					// The camera view must leave fgView before it can be added to the popup's
					// frame, since a view can have only one parent.
					fgView.removeView(camView);
					FrameLayout fslayout=(FrameLayout) win.getContentView().findViewById(R.id.framefullscreen);
					fslayout.addView(camView,lp);

					win.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
					pageComponent.myPopupWindow=true;
				}
			}
		}
	}

	/**
	 * Parses s as a float and returns v unchanged when s is null, empty or not a number, e.g.
	 * getFValD("abc", 0.5f) gives 0.5.
	 */
	public float getFValD(String s, float v) {
		try {
			v = Float.valueOf(s);
		}
		catch (Exception e) {
		}
		return v;
	}

	/**
	 * Integer counterpart of getFValD: getIValD("7", 3) gives 7 and getIValD("7x", 3) gives 3.
	 */
	public int getIValD(String s, int v) {
		try {
			v = Integer.valueOf(s);
		}
		catch (Exception e) {
		}
		return v;
	}


	/**
	 * Builds the whole tile from pComponent, falling back to baseComponent for colors, background
	 * style and the default icon's light flag. It adds every child view that layoutViews and the
	 * setters use, so it has to run before them, and sizes taken from getHeight() here become the
	 * base for later layout.
	 */
	public void init(PageComponent pComponent, float lenX, float fontsize, PageComponent baseComponent) {
		int i, j, m, n;


		activity=(pageActivity)context;
		self=this;
		pageComponent=pComponent;

		try {

			// Position extras fall back to 0 when absent or not a number.
			posx = Float.valueOf(pageComponent.getExtraValue("posx", true));
		}
		catch (Exception e) {
			posx=0;
		}
		try {
			posy = Float.valueOf(pageComponent.getExtraValue("posy", true));
		}
		catch (Exception e) {
			posy=0;
		}
		textaright=false;
		poss=lenX;
		sizex=0;
		sizey=0;
		sizeset=false;
		isdimmer=false;
		dimopen=false;

		// An empty fgColorR means no own color; otherwise all four channel extras are parsed, and
		// a non-integer throws out of init. Channels are packed as a*2^24+r*2^16+g*2^8+b, e.g.
		// a=255, r=0, g=128, b=255 gives 0xFF0080FF; for alpha above 127 the int sum wraps to the
		// same negative ARGB value Android uses.
		if (pageComponent.getExtraValue("fgColorR", true).length()<1) {
			fgColor=baseComponent.getForegroundColor();
		}
		else {
			int r=Integer.valueOf(pageComponent.getExtraValue("fgColorR",true));
			int g=Integer.valueOf(pageComponent.getExtraValue("fgColorG",true));
			int b=Integer.valueOf(pageComponent.getExtraValue("fgColorB",true));
			int a=Integer.valueOf(pageComponent.getExtraValue("fgColorA",true));
			fgColor=a*256*256*256+r*256*256+g*256+b;
		}
		if (pageComponent.getExtraValue("fgColor2R", true).length()<1) {
			fgColor2=baseComponent.getForegroundColor2();
		}
		else {
			int r=Integer.valueOf(pageComponent.getExtraValue("fgColor2R",true));
			int g=Integer.valueOf(pageComponent.getExtraValue("fgColor2G",true));
			int b=Integer.valueOf(pageComponent.getExtraValue("fgColor2B",true));
			int a=Integer.valueOf(pageComponent.getExtraValue("fgColor2A",true));
			fgColor2=a*256*256*256+r*256*256+g*256+b;
		}

		// rawextra containing sizex switches to explicit sizing; sizex and sizey must then both
		// parse as floats.
		if (pageComponent.rawextra.contains("sizex")) {
			sizex=Float.valueOf(pageComponent.getExtraValue("sizex",true));
			sizey=Float.valueOf(pageComponent.getExtraValue("sizey",true));
			sizeset=true;
		}

		isLight=false;
		mainshape=null;
		maindrawable=null;
		this.fontsize=fontsize;
		baseText="";

		// These types show a formatted value instead of an icon; later in init they get the
		// rounded background and their fgtext.
		if ((pageComponent.type.equals("tempc"))||(pageComponent.type.equals("wind"))||(pageComponent.type.equals("inten"))||(pageComponent.type.equals("press"))||(pageComponent.type.equals("humid"))||(pageComponent.type.equals("freevalue")||(pageComponent.type.equals("freecontrol")))||(pageComponent.type.equals("tempcontrol"))||(pageComponent.type.equals("text"))) {
			istext=true;
			noswitchonoff=true;
			// Text tiles use the component name as label, and a fontsize extra overrides the size
			// passed in.
			if (pageComponent.type.equals("text")) {
				String fss=pageComponent.getExtraValue("fontsize", false);
				if (fss.length()>0) {
					this.fontsize=Float.valueOf(fss);
				}
				baseText=pageComponent.name;
			}
			if ((pageComponent.type.equals("tempc"))||(pageComponent.type.equals("tempcontrol"))) {
				String fss=pageComponent.getExtraValue("decimals", false);
				if (fss.length()>0) {
					try {
						decimals=Integer.valueOf(fss);
					}
					catch (Exception ignored) {
					}
				}
			}
			// Free values start at 2 decimals, factor 1 and shift 0; each extra that fails to
			// parse leaves its default.
			if ((pageComponent.type.equals("freevalue")||(pageComponent.type.equals("freecontrol")))) {
				String fss;
				units="";
				preunits="";
				factor=1.0f;
				decimals=2;
				shift=0f;
				fss=pageComponent.getExtraValue("decimals", false);
				if (fss.length()>0) {
					try {
						decimals=Integer.valueOf(fss);
					}
					catch (Exception ignored) {
					}
				}
				fss=pageComponent.getExtraValue("factor", false);
				if (fss.length()>0) {
					try {
						factor=Float.valueOf(fss);
					}
					catch (Exception ignored) {
					}
				}
				fss=pageComponent.getExtraValue("shift", false);
				if (fss.length()>0) {
					try {
						shift=Float.valueOf(fss);
					}
					catch (Exception ignored) {
					}
				}
				// Units arrive with escape tokens such as *s; for a space; Pattern.quote stops the
				// leading * from acting as a regex operator. *p; becomes %% because setFvalue puts
				// units into a format pattern: the %% passes through the first String.format as
				// argument text and the second turns it into one percent sign.
				fss=pageComponent.getExtraValue("units", false);
				if (fss.length()>0) {
					try {
						units=fss.replaceAll(Pattern.quote("*s;"), " ");
						units=units.replaceAll(Pattern.quote("*p;"),"%%");
						units=units.replaceAll(Pattern.quote("*k;"),",");
						units=units.replaceAll(Pattern.quote("*i;"),"=");
						units=units.replaceAll(Pattern.quote("*n;"),"&");
						units=units.replaceAll(Pattern.quote("*g;"),"º");
						units=units.replaceAll(Pattern.quote("*2;"),"²");
						units=units.replaceAll(Pattern.quote("*3;"),"³");
						units=units.replaceAll(Pattern.quote("*e;"),"€");
					}
					catch (Exception ignored) {
					}
				}
				fss=pageComponent.getExtraValue("preunits",false);
				if (fss.length()>0) {
					try {
						preunits=fss.replaceAll(Pattern.quote("*s;"), " ");
						preunits=preunits.replaceAll(Pattern.quote("*p;"),"%%");
						preunits=preunits.replaceAll(Pattern.quote("*k;"),",");
						preunits=preunits.replaceAll(Pattern.quote("*i;"),"=");
						preunits=preunits.replaceAll(Pattern.quote("*n;"),"&");
						preunits=preunits.replaceAll(Pattern.quote("*g;"),"º");
						preunits=preunits.replaceAll(Pattern.quote("*2;"),"²");
						preunits=preunits.replaceAll(Pattern.quote("*3;"),"³");
						preunits=preunits.replaceAll(Pattern.quote("*e;"),"€");
					}
					catch (Exception ignored) {
					}
				}
			}
		}

		// An rgb tile starts from the component's three stored channel values.
		if (pageComponent.type.equals("rgb")) {
			rgbr=pageComponent.getCurrentIValue();
			rgbg=pageComponent.getCurrentIValue2();
			rgbb=pageComponent.getCurrentIValue3();
		}

		// baseIconSize takes the height the view has at this moment; layoutViews and the
		// temperature panel scale from it.
		baseIconSize=getHeight();
		dextramargin=0;
		dsize=0;
		noswitchonoff=false;
		hasdimstatus=false;
		dimstatus=0;

		// volumecontrol, onlyoff and RO are matched as substrings of extra, while the bitgroup and
		// switval values come from getExtraValue.
		if (pageComponent.type.equals("dimmer")) {
			isdimmer=true;
			noswitchonoff=false;
			if (pageComponent.getExtraValue("upnpcom", false).compareTo("1")==0) {
				noswitchonoff=true;
			}
			volume=false;
			if (pageComponent.extra.contains("volumecontrol")) {
				volume=true;
			}
			onlyOff=false;
			if (pageComponent.extra.contains("onlyoff")) {
				onlyOff=true;
			}
			readonly=false;
			if (pageComponent.extra.contains("RO")) {
				readonly=true;
			}
			if (pageComponent.extra.contains("bitgroup")) {
				bitGroup=pageComponent.getExtraValue("bitgroup", false);
			}
			if (pageComponent.extra.contains("switval")) {
				bitid=pageComponent.getExtraValue("switval", false);
			}


			bgtype=2; // round background
			if (pageComponent.getExtraValue("upnpcom", false).equals("1")) {
				noswitchonoff=true;
			}
			// The starting level is the stored float rounded down, e.g. 49.9 becomes 49.
			dimstatus=(int) Math.floor(pageComponent.getCurrentFValue());
			if (pageComponent.getExtraValue("showdimstatus", true).equals("0")) {
				hasdimstatus=false;
			}
		}

		// pbgicon selects the background style: empty or d defers to baseComponent's pbgicon, and
		// an empty base value means 1. The text, rtc, url, graph and camera assignments further
		// down run later and override this.
		boolean isbase=true;
		String tv=pageComponent.getExtraValue("pbgicon", true);
		if ((tv.length() < 1) || tv.equals("d")) {
			isbase=true;
		}
		else {
			isbase=false;
			bgtype=Integer.valueOf(tv);
		}
		if (isbase) {
			tv=baseComponent.getExtraValue("pbgicon", true);
			if (tv.length()<1) {
				bgtype=1;
			}
			else {
				bgtype=Integer.valueOf(tv);
			}
		}

		// Icon background color comes from the component, else from baseComponent, else 0x00AFED;
		// channels are packed as r*65536+g*256+b without alpha.
		if (pageComponent.getExtraValue("bgIconColorR", true).length()<1) {
			if (baseComponent.getExtraValue("bgIconColorR", false).length() < 1) {
				bgcolor=0x00AFED;
			}
			else {
				j=Integer.valueOf(baseComponent.getExtraValue("bgIconColorR", false));
				m=Integer.valueOf(baseComponent.getExtraValue("bgIconColorG", false));
				n=Integer.valueOf(baseComponent.getExtraValue("bgIconColorB", false));
				bgcolor=j*256*256+m*256+n;
			}
		}
		else {
			j=Integer.valueOf(pageComponent.getExtraValue("bgIconColorR", true));
			m=Integer.valueOf(pageComponent.getExtraValue("bgIconColorG", true));
			n=Integer.valueOf(pageComponent.getExtraValue("bgIconColorB", true));
			bgcolor=j*256*256+m*256+n;
		}
		// Subtracting 16777216 (0x01000000) from 0x00RRGGBB gives 0xFFRRGGBB in two's complement,
		// the same color fully opaque, e.g. 0x00AFED becomes 0xFF00AFED.
		bgcolor=bgcolor-16777216;

		ViewGroup.LayoutParams lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Children stack in add order: shadow at the back, then background, then the foreground
		// content.
		shadowView=new View(context);
		shadowView.setLayoutParams(lp);
		addView(shadowView);

		lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		bgView=new View(context);
		bgView.setLayoutParams(lp);
		addView(bgView);

		fgView=new RelativeLayout(context);
		lp=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		fgView.setLayoutParams(lp);
		addView(fgView);

		if (pageComponent.type.equals("rgb")) {
			// rgb tiles replace the configured color with their channels, made opaque the same
			// way.
			bgcolor=rgbr*256*256-16777216+rgbg*256+rgbb;
		}




		isrtc=false;
		if (pageComponent.type.equals("rtc")) {
			isrtc=true;
			rtcopen=false;
			// rtc tiles take their unit number from value and start closed with every optional row
			// off.
			rtcid=getIValD(pageComponent.value,-1);
			curtempSwitch=System.currentTimeMillis();
			showCT=false;

			showOnOffIcon=false;
			showEcoIcon=false;
			showFanIcon=false;
			showCurrentTemp=false;
			fanRangeMin=0;
			fanRangeMax=5;
			fanSupportAuto=true;
			canManualHeatCoolChange=false;
			stepSize=0.5f;
			showUnit=true;
			fahrenheit=false;
			manualCF=false;
			canOperate=true;
			heatfan=false;
			coolfan=false;

			// Extras are comma-separated key=value pairs; entries without = are skipped and
			// unknown keys ignored. Each flag reacts only to its one listed value, e.g.
			// FANbutton=1 turns the fan row on while fanSupportAuto=0 turns auto support off.
			if ((pageComponent.extra!=null) && (pageComponent.extra.length()>0)) {
				String[] xxl=pageComponent.extra.split(",");
				if (xxl.length>0) {
					for (int xl=0; xl<xxl.length; xl++) {
						String[] xss=xxl[xl].split("=");
						if (xss.length > 1) {
							if (xss[0].equals("OFFbutton") && xss[1].equals("1")) {
								showOnOffIcon=true;
							}
							if (xss[0].equals("ECObutton") && xss[1].equals("1")) {
								showEcoIcon=true;
							}
							if (xss[0].equals("FANbutton") && xss[1].equals("1")) {
								showFanIcon=true;
							}
							if (xss[0].equals("heatfan") && xss[1].equals("1")) {
								heatfan=true;
							}
							if (xss[0].equals("coolfan") && xss[1].equals("1")) {
								coolfan=true;
							}
							if (xss[0].equals("showCurrentTemp") && xss[1].equals("1")) {
								showCurrentTemp=true;
							}
							if (xss[0].equals("fanSupportAuto") && xss[1].equals("0")) {
								fanSupportAuto=false;
							}
							if (xss[0].equals("canManualHeatCoolChange") && xss[1].equals("1")) {
								canManualHeatCoolChange=true;
							}
							if (xss[0].equals("showUnit") && xss[1].equals("0")) {
								showUnit=false;
							}
							if (xss[0].equals("manualCF") && xss[1].equals("1")) {
								manualCF=true;
							}
							// fanRange=a-b needs both halves; e.g. 1-4 sets 1 and 4, while 1-x
							// sets 1 and falls back to 3.
							if (xss[0].equals("fanRange")) {
								String[] fanR=xss[1].split("-");
								if (fanR.length > 1) {
									fanRangeMin=getIValD(fanR[0], 0);
									fanRangeMax=getIValD(fanR[1], 3);
								}
							}
							if (xss[0].equals("stepSize")) {
								stepSize=getFValD(xss[1], 0.5f);
							}
						}
					}
				}
			}
			// onRTCOpenClose and layoutViews size the open panel as 0.8*baseIconSize per row plus
			// room for the top part and the close icon.
			rtc_hc=1;
			if (showOnOffIcon) { rtc_hc++; }
			if (showEcoIcon) { rtc_hc++; }
			if (showFanIcon) { rtc_hc++; }
			if (manualCF) { rtc_hc++; }
			// Extra Part, shows on top
			extendedPart=new RelativeLayout(activity);
			ViewGroup.MarginLayoutParams llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 10);
			extendedPart.setLayoutParams(llp);
			extendedPart.setBackgroundColor(0x33020204);
			extendedPart.setVisibility(View.GONE);
			fgView.addView(extendedPart);

			// Padding is a tenth of the current height; layoutViews resets the row paddings once
			// the panel opens.
			int pad=getHeight()/10;

			// Each row cell is a click target holding two 1 px divider lines in different colors
			// and an icon that fills the cell.
			if (showOnOffIcon) {
				offCell=new RelativeLayout(activity);
				offCell.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, getHeight()));
				RelativeLayout divB=new RelativeLayout(activity);
				ViewGroup.MarginLayoutParams divBp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divB.setLayoutParams(divBp);
				divB.setBackgroundColor(0x26697C96);
				offCell.addView(divB);
				RelativeLayout divB2=new RelativeLayout(activity);
				RelativeLayout.LayoutParams divBp2=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divBp2.addRule(RelativeLayout.ALIGN_BOTTOM);
				divB2.setLayoutParams(divBp2);
				divB2.setBackgroundColor(0x66020204);
				offCell.addView(divB2);
				offCell.setOnClickListener(rtcClicklistener);
				extendedPart.addView(offCell);

				offIcon=new AppCompatImageView(activity);
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				offIcon.setLayoutParams(llp);
				offIcon.setImageResource(R.drawable.im732);
				offIcon.setPadding(pad, pad, pad, pad);
				offIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				offCell.addView(offIcon);
			}

			if (showEcoIcon) {
				ecoCell=new RelativeLayout(activity);
				ecoCell.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, getHeight()));
				RelativeLayout divB=new RelativeLayout(activity);
				ViewGroup.MarginLayoutParams divBp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divB.setLayoutParams(divBp);
				divB.setBackgroundColor(0x26697C96);
				ecoCell.addView(divB);
				RelativeLayout divB2=new RelativeLayout(activity);
				RelativeLayout.LayoutParams divBp2=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divBp2.addRule(RelativeLayout.ALIGN_BOTTOM);
				divB2.setLayoutParams(divBp2);
				divB2.setBackgroundColor(0x66020204);
				ecoCell.addView(divB2);
				ecoCell.setOnClickListener(rtcClicklistener);
				extendedPart.addView(ecoCell);

				ecoIcon=new AppCompatImageView(activity);
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				ecoIcon.setLayoutParams(llp);
				ecoIcon.setImageResource(R.drawable.im731);
				ecoIcon.setPadding(pad, pad, pad, pad);
				ecoIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				ecoCell.addView(ecoIcon);
			}

			// The comfort row is always built; its minus and plus icons fill the whole cell but
			// draw at its start and end through FIT_START and FIT_END.
			comfCell=new RelativeLayout(activity);
			comfCell.setLayoutParams(new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, getHeight()));
			RelativeLayout divB=new RelativeLayout(activity);
			ViewGroup.MarginLayoutParams divBp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
			divB.setLayoutParams(divBp);
			divB.setBackgroundColor(0x26697C96);
			comfCell.addView(divB);
			RelativeLayout divB2=new RelativeLayout(activity);
			RelativeLayout.LayoutParams divBp2=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
			divBp2.addRule(RelativeLayout.ALIGN_BOTTOM);
			divB2.setLayoutParams(divBp2);
			divB2.setBackgroundColor(0x66020204);
			comfCell.addView(divB2);
			comfCell.setOnClickListener(rtcClicklistener);
			extendedPart.addView(comfCell);
			comfIcon=new AppCompatImageView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			comfIcon.setLayoutParams(llp);
			comfIcon.setImageResource(R.drawable.im521);
			comfIcon.setPadding(pad, pad, pad, pad);
			comfIcon.setOnClickListener(rtcClicklistener);
			comfIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			comfCell.addView(comfIcon);

			comfIconMin=new AppCompatImageView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			comfIconMin.setLayoutParams(llp);
			comfIconMin.setImageResource(R.drawable.bje_min_pressed);
			comfIconMin.setPadding(pad, pad, pad, pad);
			comfIconMin.setScaleType(ImageView.ScaleType.FIT_START);
			comfIconMin.setOnClickListener(rtcClicklistener);
			comfCell.addView(comfIconMin);

			comfIconPlus=new AppCompatImageView(activity);
			RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			comfIconPlus.setLayoutParams(rlp);
			comfIconPlus.setImageResource(R.drawable.bje_plus_pressed);
			comfIconPlus.setPadding(pad, pad, pad, pad);
			comfIconPlus.setScaleType(ImageView.ScaleType.FIT_END);
			comfIconPlus.setOnClickListener(rtcClicklistener);
			comfCell.addView(comfIconPlus);

			// Fan row, built only with FANbutton=1; its -/+ icons step the fan speed once the row
			// is selected.
			if (showFanIcon)
			{
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, getHeight());
				fanCell=new RelativeLayout(activity);
				fanCell.setLayoutParams(llp);
				divB=new RelativeLayout(activity);
				divBp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divB.setLayoutParams(divBp);
				divB.setBackgroundColor(0x26697C96);
				fanCell.addView(divB);
				divB2=new RelativeLayout(activity);
				divBp2=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divBp2.addRule(RelativeLayout.ALIGN_BOTTOM);
				divB2.setLayoutParams(divBp2);
				divB2.setBackgroundColor(0x66020204);
				fanCell.addView(divB2);
				fanCell.setOnClickListener(rtcClicklistener);
				extendedPart.addView(fanCell);

				fanIcon=new AppCompatImageView(activity);
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				fanIcon.setLayoutParams(llp);
				fanIcon.setImageResource(R.drawable.im496);
				fanIcon.setPadding(pad, pad, pad, pad);
				fanIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
				fanCell.addView(fanIcon);

				fanIconMin=new AppCompatImageView(activity);
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				fanIconMin.setLayoutParams(llp);
				fanIconMin.setImageResource(R.drawable.bje_min_pressed);
				fanIconMin.setPadding(pad, pad, pad, pad);
				fanIconMin.setScaleType(ImageView.ScaleType.FIT_START);
				fanIconMin.setOnClickListener(rtcClicklistener);
				fanCell.addView(fanIconMin);

				fanIconPlus=new AppCompatImageView(activity);
				rlp=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				fanIconPlus.setLayoutParams(rlp);
				fanIconPlus.setImageResource(R.drawable.bje_plus_pressed);
				fanIconPlus.setPadding(pad, pad, pad, pad);
				fanIconPlus.setScaleType(ImageView.ScaleType.FIT_END);
				fanIconPlus.setOnClickListener(rtcClicklistener);
				fanCell.addView(fanIconPlus);
			}

			// °C/°F row, built only with manualCF=1; a click asks the unit for the other scale.
			if (manualCF)
			{
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, getHeight());
				cfCell=new RelativeLayout(activity);
				cfCell.setLayoutParams(llp);
				divB=new RelativeLayout(activity);
				divBp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divB.setLayoutParams(divBp);
				divB.setBackgroundColor(0x26697C96);
				cfCell.addView(divB);
				divB2=new RelativeLayout(activity);
				divBp2=new RelativeLayout.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 1);
				divBp2.addRule(RelativeLayout.ALIGN_BOTTOM);
				divB2.setLayoutParams(divBp2);
				divB2.setBackgroundColor(0x66020204);
				cfCell.addView(divB2);
				cfCell.setOnClickListener(rtcClicklistener);
				extendedPart.addView(cfCell);
				cfLabel=new TextView(activity);
				llp=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				cfLabel.setLayoutParams(llp);
				cfLabel.setTextColor(fgColor);
				cfLabel.setText("ºC / ºF");
				cfLabel.setTextSize((this.fontsize*22)/100);
				cfLabel.setGravity(Gravity.CENTER);
				cfCell.addView(cfLabel);
			}

			// Close icon below the rows; layoutViews positions and shows it only while the panel
			// is open.
			rtcCloseIcon=new AppCompatImageView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, 30);
			rtcCloseIcon.setLayoutParams(llp);
			rtcCloseIcon.setVisibility(View.GONE);
			rtcCloseIcon.setImageResource(R.drawable.im482);
			rtcCloseIcon.setColorFilter(fgColor2);
			rtcCloseIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			fgView.addView(rtcCloseIcon);

			// rtcTopPart is what the closed tile shows: a status icon, heat/cool and fan icons and
			// the temperature text, with updateRTC choosing which are visible.
			rtcTopPart=new RelativeLayout(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, getHeight());
			rtcTopPart.setLayoutParams(llp);
			fgView.addView(rtcTopPart);
			rtcStatusIcon=new AppCompatImageView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			rtcStatusIcon.setLayoutParams(llp);
			rtcStatusIcon.setImageResource(R.drawable.im000);
			rtcStatusIcon.setPadding(pad,pad,pad,pad);
			rtcStatusIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			rtcTopPart.addView(rtcStatusIcon);
			rtcHeatCoolIcon=new AppCompatImageView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			rtcHeatCoolIcon.setLayoutParams(llp);
			rtcHeatCoolIcon.setImageResource(R.drawable.im000);
			rtcHeatCoolIcon.setPadding(pad,  pad, pad, pad);
			rtcHeatCoolIcon.setScaleType(ImageView.ScaleType.FIT_START);
			rtcHeatCoolIcon.setVisibility(View.GONE);
			rtcTopPart.addView(rtcHeatCoolIcon);

			rtcFanIcon=new AppCompatImageView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			rtcFanIcon.setLayoutParams(llp);
			rtcFanIcon.setImageResource(R.drawable.im496);
			rtcFanIcon.setPadding(pad,  pad, pad, pad);
			rtcFanIcon.setScaleType(ImageView.ScaleType.FIT_END);
			rtcFanIcon.setVisibility(View.GONE);
			rtcTopPart.addView(rtcFanIcon);

			textView=new TextView(activity);
			llp=new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			textView.setLayoutParams(llp);
			rtcTopPart.addView(textView);
			textView.setTextColor(fgColor);
			textView.setText("");
			textView.setTextSize((this.fontsize*22)/100);
			textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);

			// Clicks on the closed tile toggle the panel; clicks on the panel background also
			// reach rtcClicklistener, where they match no cell and only redraw and refresh.
			fgView.setOnClickListener(rtcOpenCloselistener);
			extendedPart.setOnClickListener(rtcClicklistener);
		}


		if (istext) {
			bgtype=2; // round background
		}
		if (isrtc) {
			bgtype=2; // round background
		}

		String url=null;
		String url2=null;
		// A url tile shows a WebView; shouldOverrideUrlLoading loads each followed link in this
		// same view.
		if (pageComponent.type.equals("url")) {
			bgtype=0;
			bgcolor=0x00FF00;
			webv=new WebView(context);
			webv.getSettings().setAllowFileAccess(false);
			webv.getSettings().setJavaScriptEnabled(true);
			webv.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					view.loadUrl(url);
					return true;
				}
			});
			// url and urlex values are hex-encoded UTF-8, turned back into text by
			// decodeFromHexidecimal.
			if ((pageComponent.extra!=null) && (pageComponent.extra.length()>0)) {
				String[] xxl=pageComponent.extra.split(",");
				for (int xl=0; xl<xxl.length; xl++) {
					String[] xss=xxl[xl].split("=");
					if (xss.length>1) {
						if (xss[0].compareTo("url")==0) {
							url = decodeFromHexidecimal(xss[1]);
						}
						if (xss[0].compareTo("urlex")==0) {
							url2 = decodeFromHexidecimal(xss[1]);
						}
					}
				}
			}
			// With both addresses present, url is used when appSettings.localHost is set and urlex
			// otherwise; when url is missing, urlex takes its place.
			if ((url != null && url2 != null && !url.equals("") && !url2.equals(""))) {
				// Local or global
				if (!activity.iKNX.appSettings.localHost) {
					url=url2;
				}
			}
			else {
				if (url=="") {
					url=url2;
				}
				if (url==null) {
					url=url2;
				}
			}
		}
		if (pageComponent.type.equals("graph")) {
			bgtype=0;
			bgcolor=0xFF0000;
			// Graph padding is 5 dp converted to pixels and rounded, e.g. 15 px at a density of 3.
			double padDip=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
			int pad32=(int) (padDip+0.5);
			ViewGroup.LayoutParams glp=new ViewGroup.LayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			chartView=new MyChartView(context, pageController , pageComponent, baseComponent.getForegroundColor(), baseComponent.getForegroundColor2());
			chartView.setLayoutParams(glp);
			chartView.setPadding(pad32, pad32, pad32, pad32);
			chartView.periodButtonsVisible=false;
			chartView.matchparentheight=true;
			chartView.updatePeriodButtons();
		}

		// Each camera key=value extra is applied in order by setCameraSettings, so settings that
		// read earlier state, such as SEQ reading SCC, depend on that order.
		if (pageComponent.type.equals("camera")) {
			camView =new CamViewHolder(activity);
			camView.setViewType(1);
			bgtype=0;
			bgcolor=0x000000;
			if ((pageComponent.extra!=null) && (pageComponent.extra.length()>0)) {
				String[] xxl=pageComponent.extra.split(",");
				for (int xl=0; xl<xxl.length; xl++) {
					String[] xss=xxl[xl].split("=");
					if (xss.length>1) {
						setCameraSettings(xss[0], xss[1]);
					}
				}
			}
		}


		// Rounded style: shadowView gets a translucent white rounded rectangle with the color
		// layer inset 6 px, leaving a light 6 px rim; bgView gets the color plus a gradient from
		// transparent at the top left to darker at the bottom right. sd is kept as mainshape so
		// setRGB can recolor it.
		if (bgtype==2) {
			float[] roundedCorner = new float[] { 55, 55, 55, 55, 55, 55, 55, 55 };
			float[] topRoundedCorner = new float[]{61,61,61,61,61,61,61,61};
			ShapeDrawable sd00=new ShapeDrawable(new RoundRectShape(roundedCorner,null,null));
			sd00.setIntrinsicHeight(100);
			sd00.setIntrinsicWidth(100);
			sd00.getPaint().setColor(bgcolor);
			ShapeDrawable sd=new ShapeDrawable(new RoundRectShape(roundedCorner,null,null));
			sd.setIntrinsicHeight(100);
			sd.setIntrinsicWidth(100);
			sd.getPaint().setColor(bgcolor);
			mainshape=sd;
			ShapeDrawable sdGradient=new ShapeDrawable(new RoundRectShape(roundedCorner,null,null));
			sdGradient.setIntrinsicHeight(100);
			sdGradient.setIntrinsicWidth(100);
			sdGradient.setShaderFactory(new ShapeDrawable.ShaderFactory() {
				@Override
				public Shader resize(int width, int height) {
					LinearGradient lg=new LinearGradient(
											0,0,width,height,
											new int[] { 0,0x66000000 },
											new float[] {0f, 1f},
											Shader.TileMode.REPEAT);
					return lg;
				}
			});
			ShapeDrawable sd2=new ShapeDrawable(new RoundRectShape(topRoundedCorner,null,null));
			sd2.setIntrinsicHeight(100+12);
			sd2.setIntrinsicWidth(100+12);
			sd2.getPaint().setColor(0x4DFFFFFF);

			LayerDrawable ld=new LayerDrawable(new Drawable[]{sd2,sd00});
			ld.setLayerInset(0,0,0,0,0);
			ld.setLayerInset(1, 6, 6, 6,6);
			LayerDrawable ld2=new LayerDrawable(new Drawable[]{sd,sdGradient});
			ld2.setLayerInset(0,6,6,6,6);
			ld2.setLayerInset(1, 6, 6, 6,6);
			bgViewDrawable=ld2;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				shadowView.setBackground(ld);
				bgView.setBackground(ld2);
			} else {
				shadowView.setBackgroundDrawable(ld);
				bgView.setBackgroundDrawable(ld2);
			}
		}
		else if (bgtype==1) {
			GradientDrawable gd=new GradientDrawable();
			gd.setColor(bgcolor);
			gd.setCornerRadius(1f);
			GradientDrawable gd2=new GradientDrawable();
			gd2.setColor(bgcolor);
			gd2.setCornerRadius(1f);
			maindrawable=gd2;
			GradientDrawable shadowGradient=new GradientDrawable();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				shadowGradient.setColors(new int[]{0x00000000, 0x66000000});
			}
			shadowGradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			shadowGradient.setCornerRadius(6);
			float[] roundedCorner = new float[] { 6, 6, 6, 6, 6, 6, 6, 6 };
			RoundRectShape rs3=new RoundRectShape(roundedCorner,null,null);
			ShapeDrawable sd3=new ShapeDrawable(rs3);
			sd3.setIntrinsicHeight(100+12);
			sd3.setIntrinsicWidth(100+12);
			sd3.getPaint().setColor(0x4DFFFFFF);
			LayerDrawable ld=new LayerDrawable(new Drawable[]{sd3,gd});
			ld.setLayerInset(0,0,0,0,0);
			ld.setLayerInset(1, 6, 6, 6,6);
			LayerDrawable ld2=new LayerDrawable(new Drawable[]{gd2,shadowGradient});
			ld2.setLayerInset(0,6,6,6,6);
			ld2.setLayerInset(1, 6, 6, 6,6);
			bgViewDrawable=ld2;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				shadowView.setBackground(ld);
				bgView.setBackground(ld2);
			} else {
				shadowView.setBackgroundDrawable(ld);
				bgView.setBackgroundDrawable(ld2);
			}
		}

		// Icon specs are dash-separated number-glow-position, e.g. 120-1-2 gives icon 120 with
		// glow at position 2. A negative position splits into four parts, e.g. 120-1--2 becomes
		// 120, 1, empty, 2, hence the negated fourth part. none keeps number 0, glow needs a
		// number above 100 and a flag of 1, and other part counts leave the icon null.
		String icnStr=pageComponent.getExtraValue("pfgicon0", true);
		if (icnStr.length()>0) {
			int icnNr=0;
			int showRed=0;
			boolean hasGlow=false;
			int iPos;
			String[] ica=icnStr.split("-");

			if (ica.length==3) {
				if (!ica[0].equals("none")) {
					icnNr=Integer.valueOf(ica[0]);
				}
				if (ica[2].length()>0) {
					iPos=Integer.valueOf(ica[2]);
				}
				else {
					iPos=0;
				}
				if (ica[1].length()>0) {
					showRed=Integer.valueOf(ica[1]);
				}
				else {
					showRed=0;
				}
				if (icnNr > 100 && showRed == 1) {
					hasGlow=true;
				}
				fgicon0=activity.localImages.iconImage(icnNr, iPos, hasGlow, null);
			}
			else if (ica.length==4) {
				if (!ica[0].equals("none")) {
					icnNr=Integer.valueOf(ica[0]);
				}
				if (ica[3].length()>0) {
					iPos=Integer.valueOf(ica[3]) * -1;
				}
				else {
					iPos=0;
				}
				if (ica[1].length()>0) {
					showRed=Integer.valueOf(ica[1]);
				}
				else {
					showRed=0;
				}
				if (icnNr > 100 && showRed == 1) {
					hasGlow=true;
				}
				fgicon0=activity.localImages.iconImage(icnNr, iPos, hasGlow, null);
			}
		}
		// The on icon is parsed the same way from pfgicon1.
		icnStr=pageComponent.getExtraValue("pfgicon1", true);
		if (icnStr.length()>0) {
			int icnNr=0;
			int showRed=0;
			boolean hasGlow=false;
			int iPos;
			String[] ica=icnStr.split("-");

			if (ica.length==3) {
				if (!ica[0].equals("none")) {
					icnNr = Integer.valueOf(ica[0]);
				}
				if (ica[2].length() > 0) {
					iPos=Integer.valueOf(ica[2]);
				}
				else {
					iPos=0;
				}
				if (ica[1].length() > 0) {
					showRed = Integer.valueOf(ica[1]);
				}
				else {
					showRed=0;
				}
				if (icnNr > 100 && showRed == 1) {
					hasGlow=true;
				}
				fgicon1 = activity.localImages.iconImage(icnNr, iPos, hasGlow, null);
			}
			else if (ica.length==4) {
				if (!ica[0].equals("none")) {
					icnNr = Integer.valueOf(ica[0]);
				}
				if (ica[3].length() > 0) {
					iPos=Integer.valueOf(ica[3]) * -1;
				}
				else {
					iPos=0;
				}
				if (ica[1].length() > 0) {
					showRed = Integer.valueOf(ica[1]);
				}
				else {
					showRed=0;
				}
				if (icnNr > 100 && showRed == 1) {
					hasGlow=true;
				}
				fgicon1 = activity.localImages.iconImage(icnNr, iPos, hasGlow, null);
			}
		}

		// Icon rows without own icon get the default icon
		if ((fgicon0 ==null)&&(pageComponent.type.equals("iconrow"))) {

				// Treats the base foreground color as light when its channel sum exceeds 382 or
				// any channel exceeds 150; e.g. 0x404040 (64 each, sum 192) stays dark. A wit
				// extra of 1 or 2 forces light or dark, and the result goes to iconImage for the
				// default icon.
				isLight=false;
				i=baseComponent.getForegroundColor();
				j=(i>>16)&0xFF;
				m=(i>>8)&0xFF;
				n=i&0xFF;
				if (j+m+n >382) {
					isLight=true;
				}
				if (j>150) {
					isLight=true;
				}
				if (m>150) {
					isLight=true;
				}
				if (n>150) {
					isLight=true;
				}

				String sq=pageComponent.getExtraValue("wit",true);
				if (sq!=null) {
					if (sq.equals("1")) {
						isLight=true;
					}
					if (sq.equals("2")) {
						isLight=false;
					}
				}
			fgicon0=activity.localImages.iconImage(475, 0, isLight,null);
		}
		// A tile with only an on icon uses it for off as well.
		if ((fgicon0==null)&&(fgicon1!=null)) {
			fgicon0=fgicon1;
		}

		boolean showImg=true;
		if (istext) { showImg=false; }

		// Content tiles get a dark top-to-bottom gradient as the tile's own background, behind the
		// shadow and background views.
		if ((pageComponent.type.equals("url"))||(pageComponent.type.equals("camera"))||(pageComponent.type.equals("graph"))) {
			GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
																new int[]{0xFF2F4863, 0xFF1C2738});
			gradient.setCornerRadius(0f);
			setBackgroundDrawable(gradient);
		}
		if (pageComponent.type.equals("url")) {
			i=0xFFFFFF;
			fgView.setBackgroundColor(i);
			ViewGroup.MarginLayoutParams llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			webv.setLayoutParams(llp);
			fgView.addView(webv);
			// An empty or missing address leaves the WebView blank.
			if ((url!=null)&&(!url.equals(""))) {
				webv.loadUrl(url);
			}
			showImg=false;
		}
		if (pageComponent.type.equals("graph")) {
			fgView.setBackgroundColor(0xFFFFFF);
			fgView.addView(chartView);
			showImg=false;
		}
		if (pageComponent.type.equals("camera")) {
			ViewGroup.MarginLayoutParams llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			camView.setLayoutParams(llp);
			fgView.addView(camView);
			fgView.setBackgroundColor(0xFFFFFF);


			// The popup is prepared once here but only shown by camDoubleTap; its dismiss listener
			// moves the camera back into the tile if the popup closes while fullScreen is still
			// true.
			LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.popup_win ,null, false);
			win=new PopupWindow(layout,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
			win.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
			win.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					if (fullScreen) {
						camDoubleTap();
					}
				}
			});
			camView.setIcon(self);
			camView.getPTZInfo();
			camView.connect();
			showImg=false;
		}

		// Dimmer tiles add four divider lines, a level text, a glow view over the icon and a
		// SeekBar that stays hidden until layoutViews handles an open dimmer.
		if (isdimmer) {
			ll1 = new View(context);
			ll1.setLayoutParams(new RelativeLayout.LayoutParams(1, ViewGroup.MarginLayoutParams.MATCH_PARENT));
			ll1.setBackgroundColor(0x04660202);
			fgView.addView(ll1);
			ll2 = new View(context);
			ll2.setLayoutParams(new RelativeLayout.LayoutParams(1, ViewGroup.MarginLayoutParams.MATCH_PARENT));
			ll2.setBackgroundColor(0x9626697D);
			fgView.addView(ll2);

			ll3 = new View(context);
			ll3.setLayoutParams(new RelativeLayout.LayoutParams(1, ViewGroup.MarginLayoutParams.MATCH_PARENT));
			ll3.setBackgroundColor(0x04660202);
			ll3.setVisibility(View.GONE);
			fgView.addView(ll3);
			ll4 = new View(context);
			ll4.setLayoutParams(new RelativeLayout.LayoutParams(1, ViewGroup.MarginLayoutParams.MATCH_PARENT));
			ll4.setBackgroundColor(0x9626697D);
			ll4.setVisibility(View.GONE);
			fgView.addView(ll4);

			fgtext = new TextView(context);
			ViewGroup.MarginLayoutParams llp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			fgtext.setLayoutParams(llp);
			fgView.addView(fgtext);
			fgtext.setText("");
			if (baseText.length()>0) {
				fgtext.setText(baseText);
			}
			fgtext.setTextSize((this.fontsize * 22) / 100);
			fgtext.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			// A down and up on the same view opens or closes the dimmer; returning true consumes
			// every event, so the text gets no other click handling.
			fgtext.setOnTouchListener(new OnTouchListener() {
				private boolean done;
				public View downView=null;
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					pageUserActive();
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						downView=v;
						done=false;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (downView==v) {
							if (!done) {
								onDimTextTouch();
							}
						}
					}
					return true;
				}
			});

			fgtext.setTextColor(fgColor);
			dimglow = new View(context);
			llp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			dimglow.setLayoutParams(llp);
			fgView.addView(dimglow);

			Resources resources = activity.getResources();
			iKNXController iKNX = activity.iKNX;
			// The first thumb is a square of 3*GSF*BJEREM dp and the padding 1.5 times that factor
			// in dp, both rounded to pixels; layoutViews replaces them when the dimmer opens.
			float d1 = iKNX.appSettings.GSF * iKNX.BJEREM;
			double sliderPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f * d1, resources.getDisplayMetrics());
			int dpad = (int) (sliderPad + 0.5);

			double hleSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d1 * 3.0f, resources.getDisplayMetrics());
			int dsize = (int) (hleSize + 0.5);
			dimmerSlider = (SeekBar) activity.getLayoutInflater().inflate(R.layout.photo_dimmer, null);
			Bitmap orgBitmap = BitmapFactory.decodeResource(resources, R.drawable.dimmer_handle);
			Bitmap bitmap = Bitmap.createScaledBitmap(orgBitmap, dsize, dsize, true);
			Drawable drawable = new BitmapDrawable(resources, bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			dimmerSlider.setThumb(drawable);
			dimmerSlider.setThumbOffset(dpad);
			dimmerSlider.setPadding(dpad, 0, dpad, 0);
			dimmerSlider.setVisibility(View.GONE);
			addView(dimmerSlider);
			dimmerSlider.setOnSeekBarChangeListener(DimmerChangeListener);
		}

		// Value tiles show fgtext at 26% of fontsize, left-aligned unless textaright, and format
		// the component's current value right away.
		if (istext) {
			fgtext=new TextView(context);
			ViewGroup.MarginLayoutParams llp=new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
			fgtext.setLayoutParams(llp);
			fgView.addView(fgtext);
			fgtext.setText("");
			if (baseText.length()>0) {
				fgtext.setText(baseText);
			}
			fgtext.setTextSize((this.fontsize * 26) / 100);
			if (textaright) {
				fgtext.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			}
			else {
				fgtext.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
			}
			fgtext.setTextColor(fgColor);
			setFvalue(pageComponent.getCurrentFValue());
		}
		else {
			// Other tiles without special content show the off icon, scaled to fit.
			if (showImg) {
				fgicon = new ImageView(context);
				ViewGroup.MarginLayoutParams llp = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.MATCH_PARENT);
				fgicon.setLayoutParams(llp);
				fgView.addView(fgicon);
				fgicon.setImageBitmap(fgicon0);
				fgicon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}

		if (isdimmer) {
			fgicon.setOnClickListener(dimmerOnOffClick);
			dimglow.setOnClickListener(dimmerOnOffClick);
		}

		// A status string saved by an earlier updateRTCstatus is replayed so a rebuilt tile shows
		// the last known state.
		if (isrtc) {
			if (pageComponent!=null) {
				if (pageComponent.jsonV1!=null) {
					updateRTCstatus(pageComponent.jsonV1);
				}
			}
			updateRTC();
		}
	}

	/**
	 * Parses a comma-separated key=value status, stores the raw string in pageComponent.jsonV1 for
	 * init to replay, and redraws. Keys not present keep their previous values; present but
	 * unparsable ones get fallbacks, e.g. state=abc sets 8 and currentTemp=abc sets -101, which
	 * updateRTC shows as "-".
	 */
	public void updateRTCstatus(String newstate) {
		if (newstate==null) {
			return;
		}
		if (pageComponent!=null) {
			pageComponent.jsonV1=newstate;
		}
		String[] ll=newstate.split(",");
		if (ll.length>0) {
			for (int xl = 0; xl < ll.length; xl++) {
				String[] tt=ll[xl].split("=");
				if (tt.length>1) {
					if (tt[0].equals("canOperate")) {
						canOperate=(tt[1].equals("1")) ? true : false;
					}
					if (tt[0].equals("fahrenheit")) {
						fahrenheit=(tt[1].equals("1")) ? true : false;
					}
					if (tt[0].equals("currentFanSpeed")) {
						currentFanSpeed=getIValD(tt[1],-2);
					}
					if (tt[0].equals("setFanSpeed")) {
						setFanSpeed=getIValD(tt[1],-2);
					}
					if (tt[0].equals("iconState")) {
						iconState=getIValD(tt[1],2);
					}
					if (tt[0].equals("state")) {
						state=getIValD(tt[1],8);
					}
					if (tt[0].equals("heatCoolState")) {
						heatCoolState=getIValD(tt[1],0);
					}
					if (tt[0].equals("currentTemp")) {
						currentTemp=getFValD(tt[1],-101f);
					}
					if (tt[0].equals("setPoint")) {
						setPoint=getFValD(tt[1],-101f);
					}
				}
			}
		}
		updateRTC();
	}

	/**
	 * Converts Celsius to Fahrenheit rounded to the nearest multiple of 2*stepSize: 21.5 °C is
	 * 70.7 °F, which becomes 71.0 with stepSize 0.5 (floor(70.7+0.5)=71) and 70.5 with stepSize
	 * 0.25 (floor(141.4+0.5)=141, times 0.5).
	 */
	public float getFHvalue(float cval) {
		return stepSize*2*(float)Math.floor((cval*(float)1.8+32)/(stepSize*2)+0.5f);
	}

	/**
	 * Cuts the time since curtempSwitch into 2-second slots, even ones showing the setpoint and
	 * odd ones the current temperature, e.g. 5.1 s is slot 2 and 6.3 s slot 3. It redraws only
	 * when the parity changes and does nothing while the panel is open.
	 */
	public void rtcShowTick() {
		if (rtcopen) { return; }
		int t=(int) ((System.currentTimeMillis()-curtempSwitch)/2000L);
		boolean lastCT=showCT;
		if (t%2==0) {
			showCT=false;
		}
		else {
			showCT=true;
		}
		if (showCT != lastCT) {
			updateRTC();
		}
	}

	/**
	 * Redraws the temperature tile from the status fields and panel state. iconState 0 shows the
	 * temperature text with the heat/cool or fan icon and highlights the comfort row, or the fan
	 * row while fanselected, by clearing its tint while the others get fgColor2. Any other
	 * iconState shows only a status icon and tints the rows, leaving off or eco untinted for
	 * iconState 2 or 5.
	 */
	void updateRTC() {

		// might be updated even if not shown
		if (rtcopen && (!canOperate)) {
			// Force close
			onRTCOpenClose();
		}

		int resImgId;
		float setP;

		setP=setPoint;


		// In the closed tile's odd slots with showCurrentTemp the measured value is shown centered
		// in fgColor2; otherwise the setpoint, right-aligned in fgColor.
		if (showCurrentTemp && showCT && !rtcopen) {
			setP=currentTemp;
			textView.setTextColor(fgColor2);
			textView.setGravity(Gravity.CENTER);
		}
		else {
			textView.setTextColor(fgColor);
			textView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		}

		String tTemp;
		// The range check also catches the -101 fallback for a missing or unparsable value.
		if ((setP < -100.0)||(setP > 200.0)) {
			tTemp="-";
		}
		else {
			// Fahrenheit goes through getFHvalue's rounding, Celsius is printed with one decimal
			// as stored; String.format uses the default locale, so the separator may be a comma.
			if (fahrenheit) {
				float tFTemp = getFHvalue(setP);
				if (showUnit) {
					tTemp = String.format("%.1f ºF", tFTemp);
				} else {
					tTemp = String.format("%.1f", tFTemp);
				}
			}
			else {
				if (showUnit) {
					tTemp = String.format("%.1f ºC", setP);
				} else {
					tTemp = String.format("%.1f", setP);
				}
			}
		}
		textView.setText(tTemp);

		if (heatCoolState==-1) {
			rtcHeatCoolIcon.setImageResource(R.drawable.im725);
		}
		else if (heatCoolState==-2) {
			rtcHeatCoolIcon.setImageResource(R.drawable.im724);
		}
		else if (heatCoolState==2) {
			rtcHeatCoolIcon.setImageResource(R.drawable.im722);
		}
		else if (heatCoolState==1) {
			rtcHeatCoolIcon.setImageResource(R.drawable.im723);
		}
		else {
			rtcHeatCoolIcon.setImageResource(R.drawable.im000);
		}

		// The fan row applies only when the current mode has a fan: coolfan for a negative
		// heatCoolState, heatfan otherwise; without one the fan selection is dropped.
		boolean hasFan=(heatCoolState < 0) ? coolfan : heatfan;
		if (iconState==0) {
			if (!hasFan) {
				fanselected=false;
			}
			if (fanselected) {
				textView.setGravity(Gravity.CENTER);
				// Fan text: -1 shows AUTO with the current speed, 0-100 the set speed, and
				// anything else, including the -2 fallback, shows "-".
				if (setFanSpeed==-1) {
					textView.setText(String.format("AUTO (%d)      ", currentFanSpeed));
				}
				else if ((setFanSpeed>-1) && (setFanSpeed < 101)) {
					textView.setText(String.format("%d", setFanSpeed));
				}
				else {
					textView.setText("-");
				}
				rtcFanIcon.setVisibility(View.VISIBLE);
				rtcHeatCoolIcon.setVisibility(View.GONE);
			}
			else {
				rtcFanIcon.setVisibility(View.GONE);
				if (showCT && !rtcopen && showCurrentTemp) {
					rtcHeatCoolIcon.setVisibility(View.GONE);
				}
				else {
					rtcHeatCoolIcon.setVisibility(View.VISIBLE);
				}
			}
			rtcStatusIcon.setVisibility(View.GONE);
			textView.setVisibility(View.VISIBLE);
			resImgId=R.drawable.im521;
			// With manual heat/cool change the comfort icon shows one of two mode icons chosen by
			// the sign of heatCoolState instead of the comfort icon.
			if (canManualHeatCoolChange) {
				resImgId=(heatCoolState < 0) ? R.drawable.im725 : R.drawable.im723;
			}

			if (showOnOffIcon) {
				offIcon.setColorFilter(fgColor2);
			}
			if (showEcoIcon) {
				ecoIcon.setColorFilter(fgColor2);
			}
			comfIcon.setImageResource(resImgId);
			if (fanselected) {
				comfIcon.setColorFilter(fgColor2);
				comfIconMin.setColorFilter(fgColor2);
				comfIconPlus.setColorFilter(fgColor2);
				if (showFanIcon) {
					fanIcon.setImageResource(R.drawable.im496);
					fanIconMin.setVisibility(View.VISIBLE);
					fanIconPlus.setVisibility(View.VISIBLE);
					fanIcon.clearColorFilter();
					fanIconMin.clearColorFilter();
					fanIconPlus.clearColorFilter();
				}
			}
			else {
				comfIcon.clearColorFilter();
				comfIconMin.clearColorFilter();
				comfIconPlus.clearColorFilter();
				if (showFanIcon) {
					if (hasFan) {
						fanIcon.setImageResource(R.drawable.im496);
						fanIcon.setColorFilter(fgColor2);
						fanIconMin.setColorFilter(fgColor2);
						fanIconPlus.setColorFilter(fgColor2);
						fanIconMin.setVisibility(View.VISIBLE);
						fanIconPlus.setVisibility(View.VISIBLE);
					} else {
						fanIcon.setImageResource(R.drawable.im581);
						fanIcon.setColorFilter(fgColor2);
						fanIconMin.setVisibility(View.GONE);
						fanIconPlus.setVisibility(View.GONE);
					}
				}
			}

			if (cfLabel!=null) {
				cfLabel.setTextColor(fgColor);
			}

		}
		else {
			resImgId=R.drawable.im521;
			if (canManualHeatCoolChange) {
				resImgId=(heatCoolState < 0) ? R.drawable.im725 : R.drawable.im723;
			}
			comfIcon.setImageResource(resImgId);

			if (cfLabel!=null) {
				cfLabel.setTextColor(fgColor2);
			}

			comfIcon.setColorFilter(fgColor2);
			comfIconMin.setColorFilter(fgColor2);
			comfIconPlus.setColorFilter(fgColor2);
			if (showFanIcon) {
				fanIcon.setColorFilter(fgColor2);
				fanIconMin.setColorFilter(fgColor2);
				fanIconPlus.setColorFilter(fgColor2);
			}

			// Status icon by iconState: 2 to 9 each have their own image, and values outside that
			// range share one image.
			if ((iconState < 2) || (iconState > 9)) {
				rtcStatusIcon.setImageResource(R.drawable.im103);
			}
			if (iconState == 2) {
				rtcStatusIcon.setImageResource(R.drawable.im732);
				if (offIcon!=null) {
					offIcon.clearColorFilter();
				}
			}
			else if (offIcon!=null) {
				offIcon.setColorFilter(fgColor2);
			}
			if (iconState == 3) {
				rtcStatusIcon.setImageResource(R.drawable.im733);
			}
			if (iconState == 4) {
				rtcStatusIcon.setImageResource(R.drawable.im386);
			}
			if (iconState == 5) {
				rtcStatusIcon.setImageResource(R.drawable.im731);
				if (ecoIcon!=null) {
					ecoIcon.clearColorFilter();
				}
			}
			else if (ecoIcon!=null) {
				ecoIcon.setColorFilter(fgColor2);
			}
			if (iconState == 6) {
				rtcStatusIcon.setImageResource(R.drawable.im360);
			}
			if (iconState == 7) {
				rtcStatusIcon.setImageResource(R.drawable.im492);
			}
			if (iconState == 8) {
				rtcStatusIcon.setImageResource(R.drawable.im490);
			}
			if (iconState == 9) {
				rtcStatusIcon.setImageResource(R.drawable.im577);
			}
			rtcStatusIcon.setVisibility(View.VISIBLE);
			rtcHeatCoolIcon.setVisibility(View.GONE);
			rtcFanIcon.setVisibility(View.GONE);
			textView.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs refreshTimed on the UI thread after delay seconds, e.g. 0.2 becomes 200 ms. Each call
	 * creates its own Timer, which cancels itself after the single run so its thread ends.
	 */
	public void updateValueDelayed(double delay){
		Timer updateTimer=new Timer();
		updateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				timerMethod(refreshTimed);
				updateTimer.cancel();
			}
		},(int)(delay*1000));
	}

	/**
	 * Asks the controller to reload values; posted to the UI thread by timerMethod.
	 */
	private Runnable refreshTimed=new Runnable(){
		@Override
		public void run(){
			((PagePhotoController)pageController).refreshValues();
		}
	};

	/**
	 * Turns two ASCII hex digits into one byte, e.g. 'c' and '3' give 0xC3; values above 127
	 * become negative bytes with the same bits, and non-hex digits throw NumberFormatException.
	 */
	byte strToChar(byte b1, byte b2)
	{
		byte[] b = new byte[2];
		b[0] = b1;
		b[1] = b2;

		String t = new String(b);
		return ((byte)Integer.parseInt(t, 16));
	}

	/**
	 * Decodes hex digit pairs into bytes and reads them as UTF-8, e.g. 4142 gives AB and C3A9
	 * gives é. An odd trailing digit is ignored, a bad pair throws out of this method, and a
	 * charset failure returns an empty string.
	 */
	String decodeFromHexidecimal(String s) {
		byte[] sb=s.getBytes();
		int slen=sb.length;
		byte[] e=new byte[slen/2];
		int l=0;
		for (int k=0; k < slen-1;k+=2) {
			e[l]=strToChar(sb[k], sb[k+1]);
			l++;
		}
		String rr="";
		try {
			rr = new String(e,"UTF8");
		}
		catch (Exception ex) {
		}
		return rr;
	}

	/**
	 * Applies one camera extra. Keys starting with CAM carry a two-digit camera number, e.g.
	 * CAM03url targets camera 3 with key url; an unparsable number and unprefixed keys target
	 * camera 1. Addresses, credentials and paths are hex-encoded, numbers that fail to parse are
	 * ignored, and an unknown camera drops the setting.
	 */
	public void setCameraSettings (String what,String option) {

	int i=1;
	boolean isPref=false;
	if (what.startsWith("CAM")) {
		isPref=true;
		String camNr=what.substring(3,5);
		try {
			i = Integer.valueOf(camNr);
		}
		catch (Exception ignored) {
		}
		what=what.substring(5);
	}

		CamView cv=camView.getCam(i);
		if (cv==null) {
			return;
		}
		if (what.compareTo("username")==0) {
			cv.setUsername(decodeFromHexidecimal(option));
		}
		if (what.compareTo("password")==0) { cv.setPassword(decodeFromHexidecimal(option)); }

		if (what.compareTo("refresh")==0) { try { cv.setRefreshTime(Float.valueOf(option)); } catch (Exception ee) { } }
		if (what.compareTo("urlex")==0) { cv.setURLEx(decodeFromHexidecimal(option)); }
		if (what.compareTo("url")==0) { cv.setURL(decodeFromHexidecimal(option)); }
		if (what.compareTo("rtspurlex")==0) { cv.setRTSPURLEx(decodeFromHexidecimal(option)); }
		if (what.compareTo("rtspurl")==0) { cv.setRTSPURL(decodeFromHexidecimal(option)); }
		// size also resizes the holder to 95% of the tile width with height from the camera's
		// aspect ratio, e.g. width 400 and a 640x480 camera give 380x285; without a known camera
		// size the height is 0. Only an unprefixed size also changes the holder's own size
		// setting.
		if (what.compareTo("size")==0) {
			if (!isPref) camView.setCsize(option);
			cv.setCsize(option);

			i = getWidth() * 95 / 100;
			int w=i;
			int h=0;
			if ((cv.cwidth > 0)&&(cv.cheight > 0)) {
				h = cv.cheight * w / cv.cwidth;
			}
			ViewGroup.LayoutParams lp=camView.getLayoutParams();
			if (lp==null) {
				lp=new FrameLayout.LayoutParams(w, h);
			}
			lp.width=w;
			lp.height=h;

			camView.setLayoutParams(lp);
		}
		if (what.compareTo("image-path")==0) { cv.setImagePath(decodeFromHexidecimal(option)); }
		if (what.compareTo("center-path")==0) { cv.setCenterPath(decodeFromHexidecimal(option)); }
		if (what.compareTo("pan-path")==0) { cv.setPanPath(decodeFromHexidecimal(option)); }
		if (what.compareTo("zoom-path")==0) { cv.setZoomPath(decodeFromHexidecimal(option)); }
		if (what.compareTo("tilt-path")==0) { cv.setTiltPath(decodeFromHexidecimal(option)); }
		if (what.compareTo("info-path")==0) { cv.setInfoPath(decodeFromHexidecimal(option)); }
		if (what.compareTo("pan-min")==0) { try { cv.setPanMin(Float.valueOf(option)); } catch (Exception ee) { } }
		if (what.compareTo("pan-max")==0) { try { cv.setPanMax(Float.valueOf(option)); } catch (Exception ee) { } }
		if (what.compareTo("zoom-min")==0) { try { cv.setZoomMin(Float.valueOf(option)); } catch (Exception ee) { } }
		if (what.compareTo("zoom-max")==0) { try { cv.setZoomMax(Float.valueOf(option)); } catch (Exception ee) { } }
		if (what.compareTo("tilt-min")==0) { try { cv.setTiltMin(Float.valueOf(option)); } catch (Exception ee) { } }
		if (what.compareTo("tilt-max")==0) { try { cv.setTiltMax(Float.valueOf(option)); } catch (Exception ee) { } }

		if (what.compareTo("OnlyWifi")==0) { cv.setOnlyOnWifi(true); }
		if (what.compareTo("OneImage3G")==0) { cv.setOneImageOn3G(true); }
		if (what.compareTo("noWarning")==0) { cv.warningT=false; }
		if (what.compareTo("noCamera")==0) { cv.noCamera=true; }
		if (what.compareTo("demonr")==0) { try { cv.demonr=Integer.valueOf(option); } catch (Exception ee) { } }

		// QUAD, SEQ and CSEL switch the holder's display mode; after QUAD and SEQ the holder is
		// reset and the tile is handed to it again.
		if (what.compareTo("QUAD")==0) {
			camView.setViewType(4);
			camView.reset();
			camView.setIcon(self);
		}
		if (what.compareTo("SCC")==0) {
			try { SCC=Integer.valueOf(option); } catch (Exception ee) { }
		}
		if (what.compareTo("SEQ")==0) {
			// SEQ's value is the sequence time, 3.0 if unparsable, and the camera count is
			// whatever SCC holds at this point.
			float ss=(float)3.0;
			try { ss=Float.valueOf(option); } catch (Exception ee) { }
			camView.setSequenceTime(ss);
			camView.setSequenceCamCount(SCC);
			camView.setViewType(2);
			camView.reset();
			camView.setIcon(self);
		}
		if (what.compareTo("CSEL")==0)
		{
			camView.setAllowSelect(true);
		}
	}

	/**
	 * Every callback marks the page active, but only the release stores and sends the level, so a
	 * drag produces one write of the 0-100 progress with type 5.001 to sendgroup.
	 */
	private SeekBar.OnSeekBarChangeListener DimmerChangeListener=new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar dimmerSlider, int dimstatus, boolean fromUser) {
			pageUserActive();
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			pageUserActive();
		}

		@Override
		public void onStopTrackingTouch(SeekBar dimmerSlider) {
			pageUserActive();
			if (readonly) { return; }
			dimstatus=dimmerSlider.getProgress();
			pageComponent.setCurrentFValue(dimstatus);
			activity.iKNX.setFiredByChange();
			activity.iKNX.setValueForGroup(""+dimstatus,pageComponent.sendgroup,"5.001",this);
			updateGlow();
		}
	};

	/**
	 * Set by a volumecontrol extra: the glow is hidden, and without a bitgroup the on/off click
	 * sends nothing.
	 */
	boolean volume;
	/**
	 * Icon and glow click of a dimmer. With a bitgroup it toggles the local level between 0 and
	 * 100 and sends 0 or 1 to bitGroup, except that onlyOff at level 0 only resets the icon.
	 * Without one, unless volume is set, level 40 becomes 0 and level 0 becomes 100 (onlyOff
	 * choosing 0), and the level goes to sendgroup.
	 */
	private View.OnClickListener dimmerOnOffClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pageUserActive();
			((PagePhotoController)pageController).onViewTouch(self,false);
			if (readonly) { return; }
			if ((bitGroup!=null)&&(bitGroup.length()>1)) {
				int i=0;
				if (dimstatus>0) {
					// Set it to 0
					i=0;
					dimstatus=0;
					dimmerSlider.setProgress(dimstatus);
					updateGlow();
					pageComponent.setCurrentFValue(0);
				}
				else {
					if (onlyOff) {
						fgicon.setImageBitmap(fgicon0);
						return;
					}
					// Set it to 1
					i=1;
					dimstatus = 100;
					dimmerSlider.setProgress(dimstatus);
					updateGlow();
					pageComponent.setCurrentFValue(100);
				}
				activity.iKNX.setValueForGroup(""+i,bitGroup,"1.001",this);
			}
			else {
				updateGlow();

				if (!volume) {
					if ((dimstatus > 0) || (onlyOff)) {
						dimstatus = 0;
					} else {
						dimstatus = 100;
					}
					pageComponent.setCurrentFValue(dimstatus);
					dimmerSlider.setProgress(dimstatus);
					activity.iKNX.setValueForGroup("" + dimstatus, pageComponent.sendgroup, "5.001", this);
					updateGlow();
				}
			}
		}
	};
	/**
	 * Last glow alpha applied; -2 lies outside the 0-255 range produced by levels 0-100, so the
	 * first updateGlow builds the drawable.
	 */
	int prevGlowLVL=-2;

	/**
	 * Switch tiles show the on icon when the stored integer value is exactly 1.
	 */
	public void updateFromMem() {
		if (pageComponent.type.startsWith("switch")) {
			setOnOff((pageComponent.getCurrentIValue() == 1) ? true : false);
		}
	}

	/**
	 * Shows the level as text such as "75 %", sized lenX*fontsize/4600 px, and maps it to glow
	 * alpha dimstatus*2.55 truncated, e.g. 50 gives 127 and 100 gives 255. mutate() gives the glow
	 * drawable its own state so the alpha does not reach other users of the resource. A level
	 * below 1 hides the glow and shows the off icon.
	 */
	public void updateGlow() {

		fgtext.setText(String.format("%d %%", dimstatus));
		fgtext.setTextSize (0, (lenX*fontsize) / 4600);

		if (volume) {
			dimglow.setVisibility(View.GONE);
		}
		else {
			int lvl = (int) (dimstatus * 2.55f);

			if (lvl != prevGlowLVL) {
				Drawable dd = getResources().getDrawable(R.drawable.light_glow).mutate();
				dd.setAlpha(lvl);
				dimglow.setBackgroundDrawable(dd);
				prevGlowLVL = lvl;
			}

			if (dimstatus < 1) {
				dimglow.setVisibility(View.GONE);
				onoff = false;
				fgicon.setImageBitmap(fgicon0);
			} else {
				dimglow.setVisibility(View.VISIBLE);
				fgicon.setImageBitmap(fgicon1);
				onoff = true;
			}
		}
	}

	public boolean onoff=false;
	/**
	 * Animates the temperature tile between closed and open height over 300 ms. Closed width is
	 * floor(2.522*baseIconSize+0.5) and open height 0.8*baseIconSize*(rtc_hc+1.7), each plus
	 * 0.44*lenX*poss/1500; e.g. baseIconSize 100 and rtc_hc 3 give width 252, closed height 100
	 * and open height floor(376.5)=376 before that extra.
	 */
	public void onRTCOpenClose() {
		((PagePhotoController)pageController).onViewTouch(this,false);
		if (!isrtc) {
			return;
		}
		float lenX=this.lenX*poss/1500.0f;

		int iwidthClosed=(int) Math.floor(baseIconSize*2.522+0.5); // w
		int iheightOpen=(int) Math.floor(0.8*baseIconSize*(rtc_hc+1.7)+0.5);
		int iheightClosed=(int) Math.floor(baseIconSize+0.5);

		double extra_width=lenX*0.22*2.0;
		int s1= (int) (iheightOpen + extra_width);
		int s2= (int) (iheightClosed + extra_width);
		int sx= (int) (iwidthClosed + extra_width);

		// Closing restarts the 2-second display cycle, hides the rows at once and animates back to
		// orgy, the top that layoutViews saved while the tile was closed.
		if (rtcopen) {
			rtcopen = false;
			curtempSwitch = System.currentTimeMillis();
			int diff = s2 - s1;
			PagePhotoController papc = (PagePhotoController) pageController;
			int diffY=papc.view.getHeight();
			int orgY = (int) orgy;
			PagePhotoButton self2 = this;
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					int newHeight;
					if (interpolatedTime == 1) {
						newHeight = s2;
					} else {
						newHeight = (int) (diff * interpolatedTime) + s1;
					}
					// Each frame clamps the top margin so the tile's bottom stays inside the
					// controller's view; the last frame clears dimanimating and forces a full
					// controller layout, which now sizes the tile by rtcopen.
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) self2.getLayoutParams();
					lp.height = newHeight;
					lp.topMargin = orgY;
					lp.width=sx;
					if ((lp.topMargin+newHeight)>diffY) {
						lp.topMargin = diffY-newHeight;
					}
					if (interpolatedTime == 1) {
						self.dimanimating = false;
						papc.layoutonce = false;
						papc.layoutViews();
					}
					self2.setLayoutParams(lp);
					self2.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			rtcCloseIcon.setVisibility(View.GONE);
			extendedPart.setVisibility(View.GONE);
			animation.setDuration(300);
			self.dimanimating = true;
			self2.startAnimation(animation);
		}
		else {
			// Opening redraws with the setpoint, brings the tile above its siblings and grows it
			// from its current top; the rows become visible in layoutViews after the animation
			// ends.
			rtcopen=true;
			showCT=false;
			updateRTC();
			getParent().bringChildToFront(this);
			int diff = s1 - s2;
			PagePhotoController papc = (PagePhotoController) pageController;
			int diffY=papc.view.getHeight();
			PagePhotoButton self2 = this;
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					int newHeight;
					if (interpolatedTime == 1) {
						newHeight=s1;
					} else {
						newHeight = (int) (diff * interpolatedTime) + s2;
					}
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) self2.getLayoutParams();
					lp.height = newHeight;
					lp.width=sx;
					if ((lp.topMargin+newHeight)>diffY) {
						lp.topMargin = diffY-newHeight;
					}
					if (interpolatedTime == 1) {
						self.dimanimating = false;
						papc.layoutonce = false;
						papc.layoutViews();
					}
					self2.setLayoutParams(lp);
					self2.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(300);
			self.dimanimating = true;
			self2.startAnimation(animation); // start animation
		}
	}


	/**
	 * Applies size and margin from the controller: the three layers get the margin (none for url,
	 * camera and graph), then the icon, temperature panel, dimmer, value text, chart and
	 * full-screen camera are sized. While an animation runs it stops after the margins and icon.
	 */
	public void layoutViews(int size, int margin) {
		dextramargin=margin;
		dsize=size;

		if (pageComponent.type.equals("url")||pageComponent.type.equals("camera")||pageComponent.type.equals("graph")) {
			dextramargin=0;
		}

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) shadowView.getLayoutParams();
		lp.setMargins(dextramargin, dextramargin, dextramargin, dextramargin);
		shadowView.setLayoutParams(lp);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rlp.setMargins(dextramargin, dextramargin, dextramargin, dextramargin);
		bgView.setLayoutParams(rlp);

		// Dimmer children include the margin in their own positions below, so fgView keeps none.
		if (!isdimmer) {
			ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) fgView.getLayoutParams();
			lp2.setMargins(dextramargin, dextramargin, dextramargin, dextramargin);
			fgView.setLayoutParams(lp2);
		}

		if (fgicon!=null) {
			// With an explicit size the icon is a centered square of 99% of baseIconSize, e.g.
			// 250x100 with baseIconSize 100 gives margins 75 and 0; otherwise the padding is
			// 0.261*size rounded, e.g. 26 for size 100.
			if (sizeset) {
				int isize = (int) (((double) baseIconSize) * 0.99);
				ViewGroup.MarginLayoutParams lp3 = (ViewGroup.MarginLayoutParams) fgicon.getLayoutParams();
				if (pageComponent.type.equals("url")||pageComponent.type.equals("camera")||pageComponent.type.equals("graph")) {
					lp3.setMargins(0, 0, 0, 0);
				}
				else {
					lp3.setMargins((getWidth() - isize) / 2, (getHeight() - isize) / 2, (getWidth() - isize) / 2, (getHeight() - isize) / 2);
				}
				fgicon.setLayoutParams(lp3);
			}
			else {
				if (!isdimmer) {
					int fPad = (int) Math.round((((double) size) * 0.174 * 1.5));
					ViewGroup.MarginLayoutParams llp = (ViewGroup.MarginLayoutParams) fgicon.getLayoutParams();
					llp.setMargins(fPad, fPad, fPad, fPad);
					fgicon.setLayoutParams(llp);
				}
			}
		}
		if (dimanimating) { return; } // Do not update size when currently animating

		// Text size is lenX*fontsize/4600 px in both states. Closed, the frame is iwidthClosed by
		// iheightClosed plus twice the margin, and the current top is saved in orgy for the
		// closing animation.
		if (isrtc) {

			int iheight=(int) (double) baseIconSize;
			double fpad=(double) iheight/10.0;
			int ipad= (int) fpad;
			int iwidthClosed=(int) Math.floor(2.522*baseIconSize+0.5); // w
			int iheightClosed=(int) Math.floor(baseIconSize+0.5);

			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (lenX * fontsize) / 4600);
			if (cfLabel!=null) {
				cfLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (lenX * fontsize) / 4600);
			}

			if (!rtcopen) {
				orgy=getY();
				FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) getLayoutParams();
				lp3.width = iwidthClosed + dextramargin * 2;
				lp3.height = iheightClosed + dextramargin * 2;
				setLayoutParams(lp3);
				rtcCloseIcon.setVisibility(View.GONE);

				ViewGroup.MarginLayoutParams llp2 = (ViewGroup.MarginLayoutParams) rtcTopPart.getLayoutParams();
				llp2.height = (int) Math.floor(0.8*baseIconSize + 0.5);
				llp2.topMargin = 8;
				rtcTopPart.setLayoutParams(llp2);
			}
			else {

				// Open: height as in onRTCOpenClose plus margins, with the top clamped into the
				// controller view. Rows of psh=0.8*baseIconSize stack down extendedPart, which
				// starts at psh+8; e.g. baseIconSize 100 with off, eco and comfort rows puts them
				// at 0, 80 and 160 in a 240 px panel starting at 88.
				extendedPart.setVisibility(View.VISIBLE);

				FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) getLayoutParams();
				lp3.width = iwidthClosed+dextramargin*2;
				lp3.height = (int) Math.floor(iheight * 0.8 * (rtc_hc + 1.7) + 0.5) + dextramargin * 2;
				double psh=0.8*(double) baseIconSize;
				ViewGroup.MarginLayoutParams llp2 = (ViewGroup.MarginLayoutParams) rtcTopPart.getLayoutParams();

				llp2.height = (int) Math.floor(psh + 0.5);
				llp2.topMargin = 8;
				rtcTopPart.setLayoutParams(llp2);


				int diffY= ((PagePhotoController)pageController).view.getHeight();
				if ((lp3.topMargin+lp3.height)>diffY) {
					lp3.topMargin = diffY-lp3.height;
				}

				setLayoutParams(lp3);
				bringToFront();

				int extrap=8*2;

				RelativeLayout.LayoutParams llp3=new RelativeLayout.LayoutParams((int) (iwidthClosed-extrap), (int) Math.floor(psh*(double)(rtc_hc)+0.5));
				llp3.setMargins(8, (int) (((double) baseIconSize)*0.8)+8, 0, 0);

				extendedPart.setLayoutParams(llp3);
				llp2=(ViewGroup.MarginLayoutParams)rtcCloseIcon.getLayoutParams();

				// Close icon height is 0.56*baseIconSize minus two paddings, e.g. floor(56-20)=36
				// for 100, placed (rtc_hc+1)*psh+fpad from the top, 330 for rtc_hc 3.
				int xpsh=(int) Math.floor(iheight*0.7*0.8-2.0*fpad);

				llp2.height = xpsh;
				llp2.topMargin = (int) Math.floor((rtc_hc+1)*psh+fpad+0.5);
				rtcCloseIcon.setLayoutParams(llp2);
				rtcCloseIcon.setVisibility(View.VISIBLE);

				int pvert=0;
				if (showOnOffIcon) {
					llp2 = (ViewGroup.MarginLayoutParams) offCell.getLayoutParams();
					llp2.height = (int) Math.floor(psh);
					llp2.topMargin = (int) Math.floor(pvert);
					pvert+=llp2.height;
					offCell.setLayoutParams(llp2);
					offIcon.setPadding(ipad, ipad, ipad, ipad);
				}

				if (showEcoIcon) {
					llp2 = (ViewGroup.MarginLayoutParams) ecoCell.getLayoutParams();
					llp2.height = (int) Math.floor(psh);
					llp2.topMargin = (int) Math.floor(pvert);
					pvert+=llp2.height;
					ecoCell.setLayoutParams(llp2);
					ecoIcon.setPadding(ipad, ipad, ipad, ipad);
				}

				llp2 = (ViewGroup.MarginLayoutParams) comfCell.getLayoutParams();
				llp2.height = (int) Math.floor(psh);
				llp2.topMargin = (int) Math.floor(pvert);
				pvert+=llp2.height;
				comfCell.setLayoutParams(llp2);
				comfIcon.setPadding(ipad, ipad, ipad, ipad);

				comfIconMin.setPadding(ipad, ipad, ipad, ipad);
				comfIconPlus.setPadding(ipad, ipad, ipad, ipad);

				llp2 = (ViewGroup.MarginLayoutParams) comfIconMin.getLayoutParams();
				llp2.width = (int) Math.floor(psh);
				llp2.leftMargin = (int) (0);
				comfIconMin.setLayoutParams(llp2);
				// The plus icon reaches the right edge through leftMargin = cell width minus its
				// own width, where the cell width comes from the previous layout pass.
				RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) comfIconPlus.getLayoutParams();
				lp5.width = (int) Math.floor(psh);
				lp5.addRule(RelativeLayout.ALIGN_RIGHT);
				lp5.leftMargin = comfCell.getWidth()-lp5.width;
				comfIconPlus.setLayoutParams(lp5);


				if (showFanIcon)
				{
					llp2=(ViewGroup.MarginLayoutParams)fanCell.getLayoutParams();
					llp2.height = (int) Math.floor(psh);
					llp2.topMargin = (int) Math.floor(pvert);
					pvert+=llp2.height;
					fanCell.setLayoutParams(llp2);
					fanIcon.setPadding(ipad, ipad, ipad, ipad);
					fanIconMin.setPadding(ipad, ipad, ipad, ipad);
					fanIconPlus.setPadding(ipad, ipad, ipad, ipad);

					llp2=(ViewGroup.MarginLayoutParams)fanIconMin.getLayoutParams();
					llp2.width = (int) Math.floor(psh);
					llp2.leftMargin=0;
					fanIconMin.setLayoutParams(llp2);
					lp5=(RelativeLayout.LayoutParams)fanIconPlus.getLayoutParams();
					lp5.width = (int) Math.floor(psh);
					lp5.leftMargin=fanCell.getWidth()-lp5.width;
					lp5.addRule(RelativeLayout.ALIGN_RIGHT);
					fanIconPlus.setLayoutParams(lp5);
				}

				if (manualCF) {
					llp2 = (ViewGroup.MarginLayoutParams) cfCell.getLayoutParams();
					llp2.height = (int) Math.floor(psh);
					llp2.topMargin = (int) Math.floor(pvert);
					pvert+=llp2.height;
					cfCell.setLayoutParams(llp2);
				}

			}
			// Top-part icons get wide side padding, 5 pads for status and heat/cool and 3 for fan
			// and text; e.g. baseIconSize 100 gives pad 10, so 50 px sides and 15 px top and
			// bottom.
			rtcStatusIcon.setPadding(ipad*5, (int) (ipad*3/2), ipad*5, (int) (ipad*3/2));
			rtcHeatCoolIcon.setPadding(ipad*5, (int) (ipad*3/2), ipad*5, (int) (ipad*3/2));
			rtcFanIcon.setPadding(ipad*3,  (int) (ipad*3/2), ipad*3, (int) (ipad*3/2));
			textView.setPadding(ipad*3,  (int) (ipad*3/2), ipad*3, (int) (ipad*3/2));
		}
		else if (isdimmer) {
			int fPad= (int) Math.round((((double) size)*0.174*1.5));

			int iw1= (int) Math.round(((double) size)*0.66);
			int ioff=fPad/2;
			rlp=new RelativeLayout.LayoutParams(iw1, iw1);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			rlp.setMargins(fPad+dextramargin, fPad+dextramargin, 0, 0);
			fgicon.setLayoutParams(rlp);
			rlp=new RelativeLayout.LayoutParams(iw1+fPad, iw1+ioff);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			rlp.setMargins(ioff+dextramargin, ioff+dextramargin, 0, 0);
			dimglow.setLayoutParams(rlp);

			rlp=new RelativeLayout.LayoutParams((int)(iw1*2.5), iw1);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			rlp.setMargins(0, fPad+dextramargin, fPad+dextramargin, fPad+dextramargin);
			fgtext.setLayoutParams(rlp);

			// Open dimmer: line pairs sit 1.2*height from each side, e.g. 120 px for height 100.
			// The thumb is rescaled to two thirds of the height (66 px), and slider margin
			// possXEnd-33 plus padding 33 put the track ends exactly on those lines. The thumb
			// bitmap is rebuilt only when no animation runs.
			if (dimopen) {
				int height=getHeight();
				int possXEnd=getHeight()*6/5;
				int line_pad=getHeight()*5/100+dextramargin;
				rlp=new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				rlp.setMargins(possXEnd-1, line_pad, 0, line_pad);
				ll1.setLayoutParams(rlp);
				rlp=new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
				rlp.setMargins(possXEnd, line_pad, 0, line_pad);
				ll2.setLayoutParams(rlp);

				rlp=new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				rlp.setMargins(0, line_pad, possXEnd, line_pad);
				ll3.setLayoutParams(rlp);
				ll3.setVisibility(View.VISIBLE);
				rlp=new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
				rlp.setMargins(0, line_pad, possXEnd-1, line_pad);
				ll4.setLayoutParams(rlp);
				ll4.setVisibility(View.VISIBLE);

				ll1.bringToFront();
				ll2.bringToFront();
				ll3.bringToFront();
				ll4.bringToFront();
				fgicon.bringToFront();

				if (!dimanimating) {
					Resources resources = activity.getResources();
					int ihs=height*2/3;
					int ihs2=ihs/2;
					Bitmap orgBitmap = BitmapFactory.decodeResource(resources, R.drawable.dimmer_handle);
					Bitmap bitmap = Bitmap.createScaledBitmap(orgBitmap, ihs, ihs, true);
					Drawable drawable = new BitmapDrawable(resources, bitmap);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					dimmerSlider.setThumb(drawable);
					dimmerSlider.setThumbOffset(ihs2);
					dimmerSlider.setPadding(ihs2, 0, ihs2, 0);
					rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					rlp.setMargins(possXEnd - ihs2, line_pad, possXEnd - ihs2, line_pad);
					dimmerSlider.setLayoutParams(rlp);
					dimmerSlider.bringToFront();
					dimmerSlider.setVisibility(View.VISIBLE);
				}
			}
			else {
				// Closed dimmer: one line pair in the middle, e.g. width 300 gives (300-1)/2=149
				// in integer division.
				int possX=(int)Math.floor((getWidth()-1)/2);
				int line_pad=getHeight()*5/100+dextramargin;

				rlp=new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
				rlp.setMargins(possX-1, line_pad, 0, line_pad);
				ll1.setLayoutParams(rlp);
				rlp=new RelativeLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,-1);
				rlp.setMargins(possX, line_pad, 0, line_pad);
				ll2.setLayoutParams(rlp);
				ll3.setVisibility(View.GONE);
				ll4.setVisibility(View.GONE);
				ll1.bringToFront();
				ll2.bringToFront();
				fgicon.bringToFront();
			}
			updateDimPath();
		}

		if (istext) {
			updateTextWidth();
		}

		// Chart text uses lenX*fontsize/3680.
		if (chartView!=null) {
			chartView.relayout();
			chartView.setFontSize((lenX*fontsize) / 3680);
		}

		// While full-screen, the camera is refitted with camDoubleTap's rule on each layout; until
		// the popup or panel has a height above 1, nothing changes.
		if (camView!=null&&fullScreen) {
			pageActivity pa=(pageActivity)context;
			if (win!=null) {
				if (fgView!=null) {
					if (pa.iKNX.demo==2) {
						camView.cwidth=3072;
						camView.cheight=1728;
					}
					int w2;
					int h2;
					int w3;
					int h3;
					w3=win.getWidth()-30;
					h3=win.getHeight()-30;
					if (h3<1){
						View cnt=pa.findViewById(R.id.panelslayout);
						if (cnt!=null) {
							h3 = cnt.getHeight();
							w3 = cnt.getWidth();
						}
						else {
							h3=1;
							w3=1;
						}
					}
					if (h3<=1) {
						return;
					}
					w2=camView.cwidth<1 ? 1 : camView.cwidth;
					h2=camView.cheight<1 ? 1 : camView.cheight;
					int cw=w2;
					int ch=h2;

					if ((long)w2*h3 > (long)w3*h2) {
						w2=w3;
						h2=w2*ch/cw;
					}
					else {
						h2=h3;
						w2=h2*cw/ch;
					}
					FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(w2,h2);
					flp.width=w2;
					flp.height=h2;
					flp.gravity=13;
					flp.topMargin=flp.bottomMargin=(h3-h2)/2;
					flp.leftMargin=flp.rightMargin=(w3-w2)/2;
					camView.setLayoutParams(flp);
				}
			}
		}
	}

	public void updateDimPath() {
		updateGlow();
	}

	public void didShow() {
		if (chartView!=null) {
			chartView.relayout();
		}
	}

	/**
	 * Sets the level from outside; moving the slider in code sends nothing, since only
	 * onStopTrackingTouch sends, and the text, glow and icon follow.
	 */
	public void setDimvalue(int dimvalue) {
		dimstatus=dimvalue;
		dimmerSlider.setProgress(dimstatus);
		updateDimPath();
	}

	/**
	 * Opens or closes the dimmer by animating the tile width over 300 ms. With pt=this.lenX*poss,
	 * the open width is pt*7.767/1500+12+0.44*pt/1500 and the closed width uses 2.522 instead;
	 * e.g. pt 150000 gives 832 open and 308 closed.
	 */
	public void onDimTextTouch() {
		((PagePhotoController)pageController).onViewTouch(this,false);
		if (!isdimmer) {
			return;
		}

		float lenX=this.lenX*poss/1500.0f;

		double pt=this.lenX*poss;
		int startWidth = (int) ((((double)pt)*7.767/1500.0)+((double)12)+lenX*(double)0.22*2);
		int targetWidth = (int) ((((double)pt)*2.522/1500.0)+((double)12)+lenX*(double)0.22*2);

		if (dimopen) {
			// Close the dimmer again
			dimopen=false;
			// Closing hides the slider first and returns the left edge to dimorgposx, clamped so
			// the right edge stays inside the controller view.
			int diff = targetWidth-startWidth;
			PagePhotoController papc=(PagePhotoController)pageController;
			int diffX=papc.view.getWidth();
			int orgX=dimorgposx;
			PagePhotoButton self2=this;
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					int newHeight;
					if (interpolatedTime==1) {
						newHeight=targetWidth;
					}
					else {
						newHeight = startWidth+ (int)(diff * interpolatedTime);
					}
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) self2.getLayoutParams();
					lp.width=newHeight;
					lp.leftMargin=orgX;
					if ((lp.leftMargin+newHeight)>diffX) {
						lp.leftMargin = diffX-newHeight;
					}
					if (interpolatedTime==1) {
						self.dimanimating = false;
						papc.layoutonce = false;
						papc.layoutViews();
					}
					self2.setLayoutParams(lp);
					self2.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			dimmerSlider.setVisibility(View.GONE);
			animation.setDuration(300);
			self.dimanimating=true;
			self2.startAnimation(animation); // start animation
		}
		else {
			// Open the dimmer
			dimopen=true;
			// Opening keeps the current left edge unless the wider tile would pass the controller
			// view's right side, and brings the tile to the front to cover its neighbors.
			getParent().bringChildToFront(this);
			int diff = startWidth-targetWidth;
			PagePhotoController papc=(PagePhotoController)pageController;
			int diffX=papc.view.getWidth();
			PagePhotoButton self2=this;
			Animation animation = new Animation() {
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					int newHeight;
					if (interpolatedTime==1) {
						newHeight=startWidth;
					}
					else {
						newHeight = targetWidth + (int) (diff * interpolatedTime);
					}
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) self2.getLayoutParams();
					lp.width=newHeight;
					if ((lp.leftMargin+newHeight)>diffX) {
						lp.leftMargin = diffX-newHeight;
					}
					if (interpolatedTime==1) {
						self.dimanimating = false;
						papc.layoutonce = false;
						papc.layoutViews();
					}
					self2.setLayoutParams(lp);
					self2.requestLayout();
				}

				@Override
				public boolean willChangeBounds() {
					return true;
				}
			};
			animation.setDuration(300);
			self.dimanimating=true;
			self2.startAnimation(animation); // start animation
		}
	}

	/**
	 * Splits a 24-bit value into channels, e.g. 0x123456 gives 18, 52 and 86, recolors the kept
	 * background shape and reattaches bgViewDrawable so bgView redraws; then shows fgicon1 when
	 * batchmode is true and fgicon0 otherwise.
	 */
	public void setRGB(boolean batchmode, int rgbval) {
		rgbr=(int) Math.floor((Math.floor(rgbval/65536))%256);
		rgbg=(int) Math.floor((Math.floor(rgbval/256))%256);
		rgbb=rgbval%256;

		bgcolor=rgbr*256*256-16777216+rgbg*256+rgbb;
		if (bgtype==2) {
			if (mainshape!=null) {
				mainshape.getPaint().setColor(bgcolor);
			}
		}
		if (bgtype==1) {
			if (maindrawable!=null) {
				maindrawable.setColor(bgcolor);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			bgView.setBackground(null);
			bgView.setBackground(bgViewDrawable);
		} else {
			bgView.setBackgroundDrawable(null);
			bgView.setBackgroundDrawable(bgViewDrawable);
		}

		setOnOff(batchmode);
	}

	/**
	 * Updates one channel of an rgb tile, index 0 red, 1 green, 2 blue; another index only
	 * recolors with unchanged channels, and other tile types ignore the call.
	 */
	public void setIvalue(int ivalue, int index) {
		if (pageComponent.type.equals("rgb")) {
			if (index==0) { rgbr=ivalue; }
			else if (index==1) { rgbg=ivalue; }
			else if (index==2) { rgbb=ivalue; }

			bgcolor=rgbr*256*256-16777216+rgbg*256+rgbb;
			if (bgtype==2) {
				if (mainshape!=null) {
					mainshape.getPaint().setColor(bgcolor);
				}
			}
			if (bgtype==1) {
				if (maindrawable!=null) {
					maindrawable.setColor(bgcolor);
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				bgView.setBackground(null);
				bgView.setBackground(bgViewDrawable);
			} else {
				bgView.setBackgroundDrawable(null);
				bgView.setBackgroundDrawable(bgViewDrawable);
			}
		}
	}

	/**
	 * Formats value on value tiles; others ignore it. Text tiles keep their label, matching no
	 * branch. Temperature uses decimals, e.g. 1 and 21.46 give "21.5 °C"; humidity, pressure,
	 * light and wind use fixed formats. Free values print value*factor+shift between preunits and
	 * units, e.g. factor 1.5, shift 0.5, value 3, decimals 2, preunits € give "€5.00" in the
	 * default locale's notation.
	 */
	public void setFvalue(float value) {
		if (!istext) {
			return;
		}
		if (baseText.length()>0) {
			fgtext.setText(baseText);
		}
		if ((pageComponent.type.equals("tempc"))||(pageComponent.type.equals("tempcontrol"))) {
			// The first format builds the pattern, e.g. decimals 1 gives "%.1f °C".
			String formatv=String.format(Locale.getDefault(), "%%.%df \u00B0C", decimals);
			fgtext.setText(String.format(formatv, value));
		}
		else if ((pageComponent.type.equals("humid"))) {
			fgtext.setText(String.format("%.1f %%", value));
		}
		else if ((pageComponent.type.equals("press"))) {
			fgtext.setText(String.format("%.0f Pa", value));
		}
		else if ((pageComponent.type.equals("inten"))) {
			fgtext.setText(String.format("%.0f lux", value));
		}
		else if ((pageComponent.type.equals("wind"))) {

			fgtext.setText(String.format("%.1f m/s", value));
		}
		else if ((pageComponent.type.equals("freevalue"))||pageComponent.type.equals("freecontrol")) {
		String form;
		if (units.equals("")) {
			if (preunits.equals("")) {

				form=String.format(Locale.getDefault(), "%%.%df",decimals);
			}
			else {

				form=String.format(Locale.getDefault(), "%s%%.%df",preunits,decimals);
			}
		}
		else {
			if (preunits.equals("")) {

				form=String.format(Locale.getDefault(), "%%.%df%s",decimals,units);
			}
			else {

				form=String.format(Locale.getDefault(), "%s%%.%df%s",preunits,decimals,units);
			}
		}
		fgtext.setText(String.format(form, (value*factor+shift)));
		}

		updateTextWidth();
	}

	/**
	 * Fits a value tile to its text: side padding is 0.261*dsize, text size lenX*fontsize/4600 px,
	 * and measure(0,0) asks for the unconstrained width. E.g. dsize 100 gives padding 26, so a 120
	 * px text makes the tile 172 px wide. Nothing is resized until the tile has layout params.
	 */
	public void updateTextWidth() {
		double fPad= ((double) dsize)*0.174;
		if (istext) {
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			int tPad=(int)(fPad*1.5);
			rlp.setMargins(tPad, 0, tPad, 0);
			fgtext.setTextSize (0, (lenX*fontsize) / 4600);
			fgtext.setLayoutParams(rlp);
			fgtext.measure(0, 0);
			FrameLayout.LayoutParams lp=(FrameLayout.LayoutParams)getLayoutParams();
			if (lp!=null) {
				lp.width=fgtext.getMeasuredWidth()+tPad*2;
				setLayoutParams(lp);
			}
		}
	}

	/**
	 * Shows the on or off bitmap; a null bitmap leaves the icon empty.
	 */
	public void setOnOff(boolean state00) {

		onoff = state00;
		if (onoff) {
			fgicon.setImageBitmap(fgicon1);
		}
		else {
			fgicon.setImageBitmap(fgicon0);
		}
	}

	/**
	 * In batch mode replaces the on icon with icon icnNr, using the light flag from init, and
	 * shows it; otherwise does nothing.
	 */
	public void setOnOff(boolean batchmode, int icnNr) {
		if (batchmode) {
			fgicon1=activity.localImages.iconImage(icnNr, 0, isLight,fgicon);
			fgicon.setImageBitmap(fgicon1);
		}
	}

	/**
	 * Forwards user activity to the controller; tiles built by the XML constructors have none and
	 * skip it.
	 */
	public void pageUserActive() {
		if (pageController!=null) {
			((PagePhotoController) pageController).pageUserActive();
		}
	}

	/**
	 * Closes whichever expansion is open; for the temperature panel, a selected fan row in
	 * iconState 0 is deselected first, and only the next call closes the panel.
	 */
	public void openCloseElement() {
		if (dimopen) {
			onDimTextTouch();
		}
		if (rtcopen) {
			if ((iconState == 0)&&(fanselected)) {
				fanselected=false;
				updateRTC();
				pageUserActive();
			}
			else {
				onRTCOpenClose();
			}
		}
	}

	/**
	 * Click on the closed temperature tile: marks activity and toggles the panel.
	 */
	View.OnClickListener rtcOpenCloselistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			pageUserActive();
			onRTCOpenClose();
		}
	};

	/**
	 * Handles panel clicks only while the unit can be operated. Commands go out as
	 * rtc<id>,<code>,<arg>,<float> with value x, e.g. plus on the setpoint of unit 4 sends
	 * rtc4,4,1,0.000000. In iconState 0 a first tap selects the fan or comfort row and later taps
	 * step it; in other states these cells send code 3 with 0, the fan ones also selecting the fan
	 * row.
	 */
	View.OnClickListener rtcClicklistener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!canOperate) { return; }

			pageUserActive();

			if (v==fanIconMin) {
				if ((iconState == 0)&&(fanselected)) {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 7, -1, 0f), "", this);
				}
				else if (iconState==0) {
					fanselected=true;
				}
				else {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
					fanselected=true;
				}
			}


			if (v==fanIconPlus) {
				if ((iconState == 0)&&(fanselected)) {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 7, 1, 0f), "", this);
				}
				else if (iconState==0) {
					fanselected=true;
				}
				else {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
					fanselected=true;
				}
			}

			if (v==fanCell) {
				if ((iconState!=0)||(!fanselected)) {
					if (iconState==0) {
						fanselected=true;
					}
					else {
						activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
						fanselected=true;
					}
				}
			}

			if (v==comfIconMin) {
				if ((iconState == 0)&&(!fanselected)) {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 4, -1, 0f), "", this);
				}
				else if (iconState==0) {
					fanselected=false;
				}
				else {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
				}
			}

			if (v==comfIconPlus) {
				if ((iconState == 0)&&(!fanselected)) {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 4, 1, 0f), "", this);
				}
				else if (iconState==0) {
					fanselected=false;
				}
				else {
					activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
				}
			}

			// The comfort icon switches mode only with canManualHeatCoolChange: arg 1 when
			// heatCoolState is negative, -1 otherwise.
			if (v==comfIcon) {
				if ((iconState==0)&&(!fanselected)) {
					if (canManualHeatCoolChange) {
						if (heatCoolState<0) {
							activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 6, 1, 0f), "", this);
						}
						else {
							activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 6, -1, 0f), "", this);
						}
					}
				}
				else {
					if (iconState==0) {
						fanselected=false;
					}
					else {
						activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
					}
				}
			}

			if (v==comfCell) {
				if ((iconState!=0)||(fanselected)) {
					if (iconState==0) {
						fanselected=false;
					}
					else {
						activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 3, 0, 0f), "", this);
					}
				}
			}


			// The °C/°F row sends code 5 with the opposite of the current scale: 0 while in
			// Fahrenheit, 1 otherwise.
			if (v==cfCell) {
				//Fahrenheit
				if ((manualCF)) {
					if (fahrenheit) {
						activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 5, 0, 0f), "", this);
					}
					else {
						activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 5, 1, 0f), "", this);
					}
				}
			}
			// Off and eco rows send codes 1 and 2 in every iconState; the redraw and the two
			// delayed refreshes below follow every click that passes the canOperate check.
			if (v==offCell) {
				activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 1, 0, 0f), "", this);
			}
			if (v==ecoCell) {
				activity.iKNX.setValueForGroup("x", String.format("rtc%d,%d,%d,%f", rtcid, 2, 0, 0f), "", this);
			}
			updateRTC();
			updateValueDelayed(0.2);
			updateValueDelayed(0.6);
		}
	};

	/**
	 * Tile top saved by layoutViews while the panel is closed; the closing animation returns the
	 * tile to it.
	 */
	float orgy=0;


	/**
	 * Inflation constructors store only the context; pageController stays null.
	 */
	public PagePhotoButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}

	public PagePhotoButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context=context;
	}

	@RequiresApi(api = 21)
	public PagePhotoButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		this.context=context;
	}
}
