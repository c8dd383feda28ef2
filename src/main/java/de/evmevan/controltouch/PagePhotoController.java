/*
 * Shows a page as a foreground picture with tappable buttons placed over it, one button per cell
 * of the page's first section, positioned from coordinates scaled onto the fitted picture. Tapping
 * a button opens a matching control cell in a strip at the bottom (cellContainer), slides in a
 * side panel for "sonos" buttons, or jumps to a subpage. A 500 ms background Timer posts
 * checkOpenClose to the UI thread, which closes open elements after 10 s without a touch and ticks
 * clock buttons. Incoming status lines are parsed in processStatusString and routed to the buttons
 * and the open cell, while refreshValuesEx asks for current values of every button's groups.
 * Layout is recomputed by layoutViews after each layout change, with the layoutonce flag blocking
 * repeats for 200 ms.
 */
package de.evmevan.controltouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.cells.FreeControlCell;
import de.evmevan.controltouch.cells.IconRowCell;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.cells.SendValueCell;
import de.evmevan.controltouch.cells.SonosCell;
import de.evmevan.controltouch.cells.SwitchCell;
import de.evmevan.controltouch.helperclasses.PagePhotoButton;
import de.evmevan.controltouch.iKNX.iKNXController;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lint's API-level warnings are silenced for the whole class; didHide still picks between
 * setBackgroundDrawable and setBackground by SDK_INT.
 */
@SuppressLint("NewApi")
public class PagePhotoController extends CTPageController {
	
	/**
	 * Threshold in milliseconds compared with the press duration; a release after 700 ms counts as
	 * a long press, one after 500 ms as a short one.
	 */
	public float longTouchTime = 600;
	/**
	 * Filled once in the constructor in cell order and iterated by the timer, layout and status
	 * code; it stays empty when the page is null.
	 */
	public ArrayList<PagePhotoButton> buttons=null;
	/**
	 * Control cell currently shown in cellContainer, or null; its pageComponent is compared by
	 * identity to tell which button it belongs to.
	 */
	public BaseCell ccell=null;
	/**
	 * Cell in the side panel; it is cleared only when the slide-out animation reaches its last
	 * frame, so it stays non-null while the panel closes.
	 */
	SonosCell scell=null;
	/**
	 * Cleared at the start of a slide-out, before scell becomes null, so layoutViews stops sizing
	 * the panel while it animates.
	 */
	boolean sonosvis=false;
	/**
	 * Selects bigpix instead of pix as the strip height; set in onViewTouch when tosmall holds and
	 * the tapped component has labelToTop.
	 */
	boolean fullheight=false;
	/**
	 * True while the RGB cell is expanded; the strip then grows by the cell's expsize and
	 * layoutViews leaves the foreground margin alone.
	 */
	boolean rgbopen=false;
	public int fgColor;
	Bitmap foregroundImage;
	public ImageView foregroundImageView;
	public FrameLayout cellContainer;
	public FrameLayout sonosContainer;
	private View.OnLayoutChangeListener mLayoutChangeListener;
	/**
	 * The cast runs when fields initialise, after the superclass constructor, so context must be a
	 * pageActivity or construction fails with ClassCastException.
	 */
	private pageActivity pa = (pageActivity) context;
	/**
	 * Started in the constructor and cancelled only in onDestroy; its task runs on the Timer's own
	 * thread.
	 */
	private Timer checkTimer;
	
	/**
	 * Milliseconds without a touch before checkOpenClose closes everything; with the 500 ms tick
	 * the close happens between 10 and 10.5 s after the last touch.
	 */
	long userInactiveTimeout = 10000;
	long lastUserActive;
	
    /**
     * Posted to the UI thread by TimerMethod because checkOpenClose changes views.
     */
    private Runnable Timer_Tick = new Runnable() {
        public void run() {
        	checkOpenClose();
        }
    };

    private void TimerMethod()
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
    	pa.runOnUiThread( Timer_Tick);
    }
    
    /**
     * Passes false so a delayed refresh never schedules another one; the chain stops after one
     * extra refresh.
     */
    private Runnable refreshTimed = new Runnable() {
        public void run() {
        	refreshValuesEx(false);
        }
    };
    
	/**
	 * Posts the given runnable to the UI thread through the context cast to Activity; used for the
	 * one-shot refresh timer.
	 */
	private void timerMethod(Runnable runnable)
    {
        Activity actSign = (Activity) context;
        actSign.runOnUiThread(runnable);
    }
    
    /**
     * Runs on the UI thread every 500 ms; resetting lastUserActive when the timeout fires means an
     * idle page is closed once per 10 s, not on every tick.
     */
    public void checkOpenClose() {
    	long ct = System.currentTimeMillis();
    	if (ct-lastUserActive>userInactiveTimeout) {
    		lastUserActive=ct;
    		closeAllElements();
    	}
    	// Clock buttons tick on every pass, whether or not the timeout fired.
    	for (PagePhotoButton rbt : buttons) {
    		if (rbt.isrtc) {
    			rbt.rtcShowTick();
    		}
    	}
    }
    
    /**
     * An expanded RGB cell is collapsed through its own openCloseClick; if rgbopen is set without
     * an RGB cell, only the strip state is reset through setRGBopen(false). Then the side panel
     * slides out and every button gets openCloseElement.
     */
    public void closeAllElements() {
    	if (rgbopen) {
    		if ((ccell==null) || !(ccell instanceof RGBCell)) {
    			setRGBopen(false);
    		} else {
    			RGBCell rgbc=(RGBCell)ccell;
    			rgbc.openCloseClick();
    		}
    	}
    	if (sonosvis) sonosClose();
    	for (PagePhotoButton rbt : buttons) {
    		rbt.openCloseElement();
    	}    	
    }
    
    /**
     * Same as closeAllElements, but the RGB strip and side panel stay open when they belong to
     * exc's component and exc itself is skipped; exc is only dereferenced when ccell or scell is
     * set.
     */
    public void closeAllElementsExcept(PagePhotoButton exc) {
    	if (rgbopen) {
    		if ((ccell==null) || (ccell.pageComponent!=exc.pageComponent)) {
    			if ((ccell==null) || !(ccell instanceof RGBCell)) {
    				setRGBopen(false);
    			} else {
    				RGBCell rgbc=(RGBCell)ccell;
    				rgbc.openCloseClick();
    			}
    		}
    	}
    	if (sonosvis) {
    		if ((scell==null) || (scell.pageComponent!=exc.pageComponent)) {
    			sonosClose();
    		}
    	}
    	for (PagePhotoButton rbt : buttons) {
    		if (exc!=rbt) {
    			rbt.openCloseElement();
    		}
    	}    	
    }

	/**
	 * Builds the whole view tree once: foreground image, buttons, background, bottom strip and
	 * side panel, then the layout listener and the check timer. With a null page only the listener
	 * and the timer are set up.
	 */
	public PagePhotoController(Context ct, PageComponent p, RelativeLayout lv) {
		super(ct,lv);
		page=p;
		lastUserActive = System.currentTimeMillis();
		buttons=new ArrayList<PagePhotoButton>();
		if (page!=null) {
			page.setLocalExtras();
			title=page.name;
			indiColor=p.indicolor;
			barBgColor=page.getBarBGColor();
			barFgColor=page.getBarFGColor();
			fgColor=page.getForegroundColor();
			fgColor2=page.getForegroundColor2();
			backgroundColor=page.getBackgroundColor();
			view.setBackgroundColor(backgroundColor);
			Resources r = pa.getResources();
			
			foregroundImageView = new ImageView(context);
			ViewGroup.LayoutParams iparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			foregroundImageView.setLayoutParams(iparams);
			view.addView(foregroundImageView);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) foregroundImageView.getLayoutParams();
			iKNXController ikc=pageAct.iKNX;
			// Strip heights in dp: smallpx is 4 units and bigpx 6.7 units of BJEREM*GSF. With a
			// product of 10 that is 40 dp and 67 dp, which at density 2.0 becomes pix 80 and
			// bigpix 134.
			float smallpx = 4*ikc.BJEREM*ikc.appSettings.GSF;
			float pxf = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, smallpx, r.getDisplayMetrics());
			// Adding 0.5 before truncating rounds the positive pixel value to the nearest integer,
			// e.g. 80.6 becomes 81.
			int pix = (int)(pxf + 0.5f);
			float bigpx = ikc.appSettings.GSF*ikc.BJEREM*6.7f;
			pxf = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, bigpx, r.getDisplayMetrics());
			int bigpix = (int)(pxf + 0.5f);
			// The bottom margin keeps the picture above the strip, which has the same height.
			if (tosmall) {
				mlp.setMargins(0, 0, 0,bigpix); // left top right bottom
			} else {
				mlp.setMargins(0, 0, 0, pix); // left top right bottom
			}
			foregroundImageView.setLayoutParams(mlp);
			
			// An empty id means no foreground picture; a non-numeric id makes Integer.valueOf
			// throw here.
			String fgImageID = page.getExtraValue("fgImageID", true);
			if (fgImageID.length()>0) {
				foregroundImage = pa.localImages.getImageEx(Integer.valueOf(fgImageID),1,null);
				if (foregroundImage!=null) {
					BitmapDrawable d = new BitmapDrawable(context.getResources(),foregroundImage);
					foregroundImageView.setImageDrawable(d);
					foregroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				}
			}
			// Action 1 is ACTION_UP; returning true consumes every touch on the picture area, so a
			// tap anywhere outside a button closes all open elements.
			foregroundImageView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// touch outside the buttons closes everything
					if (event.getAction()==1) {
						closeAllElements();
					}
					return true;
				}
			});
			
			// Both default to 100; a missing or unparseable extra keeps 100 because the exception
			// is swallowed, and values below 10 are also reset, so "5" becomes 100.
			float poss=100;
			float fontsize=100;
			try {
				poss=Float.valueOf(page.getExtraValue("poss", true));
			} catch (Exception e) {}
			try {
				fontsize=Float.valueOf(page.getExtraValue("fontsize", true));
			} catch (Exception e) {}
			if (poss<10) poss=100;
			if (fontsize<10) fontsize=100;
			// Only the cells of section 0 become buttons.
			PageComponent sec = page.getSection(0);
			if (sec!=null) {
				for (int i=0;i<sec.getNumberOfCells();i++) {
					PageComponent cell=sec.getCell(i);
					PagePhotoButton bt = new PagePhotoButton(context,this);
					bt.init(cell,poss,fontsize,page);
					buttons.add(bt);
					// Text buttons are added in cell order now; all other buttons are added after
					// the loop, so they are drawn over every text button.
					if (bt.istext) {
						view.addView(bt);
					}
					// downView and done are per-button state, reset on each ACTION_DOWN.
					bt.setOnTouchListener(new View.OnTouchListener() {
						public View downView=null;
						private boolean done;
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Every touch event on a button counts as activity and postpones the
							// inactivity close.
							lastUserActive=System.currentTimeMillis();
							if (event.getAction()==MotionEvent.ACTION_DOWN) {
								downView=v;
								done=false;
							}
					        // A release fires only if the long press has not already fired during
					        // a move; duration decides long or short, e.g. 650 ms gives a long
					        // press.
					        if (event.getAction()==MotionEvent.ACTION_UP) {
					        	if (downView==v && !done) {
						            long duration = event.getEventTime() - event.getDownTime();
						            onViewTouch(v, duration > longTouchTime);
					        	}
					        }
					        // A long press fires early only when MOVE events arrive after 600 ms;
					        // done then blocks the release from firing a second time. Without MOVE
					        // events the long press fires on release.
					        if (event.getAction()==MotionEvent.ACTION_MOVE) {
					        	if (downView==v && !done) {
					        		float duration = event.getEventTime() - event.getDownTime();
						            if (duration>longTouchTime) {
						            	done=true;
						            	onViewTouch(v, duration > longTouchTime);
						            }
					        	}
					        }
					        return true;
						}
					});
				}
				for (PagePhotoButton bt : buttons) if (!bt.istext) {
					view.addView(bt);					
				}
			}
			// The gradient is used only when the two colours differ; otherwise a flat colour is
			// set.
			if (p.getBackgroundColor()!=p.getBackgroundColor2()) {
	        	// background gradient
				GradientDrawable gbackg =new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {p.getBackgroundColor(),p.getBackgroundColor2()});    	
				gbackg.setCornerRadius(0);
				backgroundImageView.setBackgroundDrawable(gbackg);
	        } else {
	        	backgroundImageView.setBackgroundColor(p.getBackgroundColor());
	        }

			// Bottom strip for the control cell; its height and top margin are reset in
			// layoutViews and animated in setRGBopen.
			cellContainer = new FrameLayout(context);
			ViewGroup.MarginLayoutParams mlp2=null;
			if (tosmall) {
				mlp2 = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,bigpix);
			} else {
				mlp2 = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,pix);
			}
			mlp2.setMargins(0, 0, 0, 0);
			cellContainer.setLayoutParams(mlp2);
			view.addView(cellContainer);

	        // The 240 px width holds only until layoutViews or the slide-in animation sets the
	        // real width of 384 dp capped at the view width; the panel stays hidden until a sonos
	        // button is tapped.
	        sonosContainer = new FrameLayout(context);
			ViewGroup.MarginLayoutParams mlp3 = new ViewGroup.MarginLayoutParams(240,ViewGroup.LayoutParams.MATCH_PARENT);
			mlp3.setMargins(0, 0, 0, 0);
			sonosContainer.setLayoutParams(mlp3);
			view.addView(sonosContainer);
			sonosContainer.setVisibility(View.GONE);
			
			// background gradient
			GradientDrawable gbackg2 =new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {p.getBackgroundColor(),p.getBackgroundColor2()});    	
			gbackg2.setCornerRadius(0);
			// The panel always gets a gradient, which is flat when both colours are equal.
			sonosContainer.setBackgroundDrawable(gbackg2);
		}
		// Every layout change schedules layoutViews 20 ms later; since layoutViews itself changes
		// layout params and so causes further changes, the layoutonce flag stops this from looping
		// within its 200 ms window.
		mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                layoutViewsD();
            }
        };
        view.addOnLayoutChangeListener(mLayoutChangeListener);
        // First run after 500 ms, then every 500 ms; the task only forwards to the UI thread.
        checkTimer = new Timer();
        //Set the schedule function and rate
        checkTimer.schedule(new TimerTask() {
            public void run() {
            	TimerMethod();
            }
        },
        //Set how long before to start calling the TimerTask (in milliseconds)
        500,
        //Set the amount of time between each execution (in milliseconds)
        500);

	}

	public boolean layoutonce=false; // blocks repeated layouts for a short time
	
	/**
	 * The background image is applied only when the app setting allows it; the fullscreen
	 * preference follows whether the raw extras contain "pagefullscreen".
	 */
	public void willShow() {
		if (page!=null) {
			if (pageAct.iKNX.appSettings.showBackground) {
				page.setBackgroundImage(backgroundImageView);
			}
		}
		// After the config menu was shown the page is updated and the app marked active again, and
		// the flag is cleared so this happens once.
		if (pageAct.layoutController.configMenuDisplayed) {
			updateTable();
			pageAct.layoutController.configMenuDisplayed=false;
			pageAct.iKNX.setAppActive(true);
		}
		refreshCharts();
		if (page!=null) {
			// contains is a substring test, so any raw extra text that includes "pagefullscreen"
			// turns it on.
			boolean pfs = page.rawextra.contains("pagefullscreen");
			pageAct.layoutController.preferFullScreenPage(pfs,this);
		}
	}

	public void refreshCharts() {
	}

	public void pageUserActive() {
		lastUserActive = System.currentTimeMillis();
	}
	
	public void setCameraActive(boolean isa) {
	}
	
	/**
	 * layoutViews runs at once, possibly before the views have sizes, and again 600 ms later
	 * through layoutViewsD2, outside the 200 ms layoutonce window so the second pass is not
	 * blocked.
	 */
	public void didShow() {
		super.didShow();
		isVisible=true;
		for (PagePhotoButton c : buttons) {
			c.didShow();
		}
		layoutViews();
		layoutViewsD2();
	}
	
	public void willHide() {
		isVisible=false;
	}

	/**
	 * Drops the background drawable and image while hidden; willShow sets them again if the
	 * setting allows.
	 */
	public void didHide() {
		if (Build.VERSION.SDK_INT<16) backgroundImageView.setBackgroundDrawable(null);
		else backgroundImageView.setBackground(null);
		backgroundImageView.setImageDrawable(null);
		super.didHide();
	}

	/**
	 * Cancelling the timer stops its thread; otherwise it keeps posting checkOpenClose after the
	 * page is gone.
	 */
	public void onDestroy() {
		isVisible=false;
		checkTimer.cancel();
	}
	
	public void refreshTable() {
		
	}
	
	/**
	 * Recomputes the strip, the side panel and every button's size and position from the fitted
	 * picture size; a call within 200 ms of the previous one returns at once.
	 */
	public void layoutViews() {
		if (layoutonce) return;
		layoutonce=true;
		if (page!=null) {
			Resources r = pa.getResources();
			iKNXController ikc=pageAct.iKNX;
			float smallpx = 4*ikc.BJEREM*ikc.appSettings.GSF;
			float pxf = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, smallpx, r.getDisplayMetrics());
			int pix = (int)(pxf + 0.5f);
			float bigpx = ikc.appSettings.GSF*ikc.BJEREM*6.7f;
			pxf = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, bigpx, r.getDisplayMetrics());
			int bigpix = (int)(pxf + 0.5f);
			// While the RGB strip is expanded the foreground margin is left as it is.
			if (!rgbopen) {
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) foregroundImageView.getLayoutParams();
				if (tosmall) {
					mlp.setMargins(0, 0, 0,bigpix); // left top right bottom
				} else {
					mlp.setMargins(0, 0, 0, pix); // left top right bottom
				}
				foregroundImageView.setLayoutParams(mlp);
				foregroundImageView.forceLayout();
			}
			// Start from the view size; if a picture is loaded these become the size of the
			// picture as it is actually drawn.
			float lenX = foregroundImageView.getWidth();
			float lenY = foregroundImageView.getHeight();
			// Strip height is pix, or bigpix when fullheight, plus expsize when an RGB cell is
			// expanded.
			int ffh=pix;
			if (fullheight) ffh=bigpix;
			if (rgbopen && (ccell!=null) && (ccell instanceof RGBCell)) {
				RGBCell rgbc=(RGBCell)ccell;
				ffh+=rgbc.expsize;
			}
			FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ffh);
			// Pins the strip to the bottom: view height 1000 and ffh 80 give a top margin of 920.
			mlp.setMargins(0, view.getHeight()-ffh, 0, 0); // left top right bottom
			cellContainer.setLayoutParams(mlp);
			// Panel width is 384 dp capped at the view width, e.g. 768 px at density 2.0, but 600
			// px on a 600 px wide view; the left margin keeps it on the right edge.
			if (sonosvis) {
				int shi=240;
				Context context=this.context;
				float pxf2 = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 384, context.getResources().getDisplayMetrics());
				int padding = (int)(pxf2 + 0.5f);
				int pWidth=view.getWidth();
				if (pWidth<padding) padding=pWidth;
				shi=padding;
				FrameLayout.LayoutParams mlp2 = (FrameLayout.LayoutParams) sonosContainer.getLayoutParams();
				mlp2.width=shi;
				mlp2.setMargins(pWidth-shi, 0, 0, 0); // left top right bottom
				sonosContainer.setLayoutParams(mlp2);
				sonosContainer.requestLayout();
			}
			float x0=0;
			float y0=0;
			// Same fit as FIT_CENTER: a 1000x800 view and a 2000x1000 picture give scale min(0.5,
			// 0.8) = 0.5, lenX 1000, lenY 500, x0 0 and y0 150.
			if (foregroundImage!=null) {
				float scalex = (float)foregroundImageView.getWidth()/(float)foregroundImage.getWidth();
				float scaley = (float)foregroundImageView.getHeight()/(float)foregroundImage.getHeight();
				if (scalex>scaley) scalex=scaley; // keep aspect ratio
				lenX = foregroundImage.getWidth()*scalex;
				lenY = foregroundImage.getHeight()*scalex;
				x0=(foregroundImageView.getWidth()-lenX)/2;
				y0=(foregroundImageView.getHeight()-lenY)/2;
			}
			// A floor of 100 px keeps buttons from collapsing to zero size when the view reports 0
			// before it is measured.
			if (lenX<100) lenX=100;
			if (lenY<100) lenY=100;
			// posx and posy are thousandths of the fitted picture and poss scales the size in
			// 1500ths of lenX; poss 100 with lenX 1500 gives a base of 100 px.
			for (PagePhotoButton bt : buttons) {
				bt.lenX=lenX;
				FrameLayout.LayoutParams mlp2=null;
				int bgborder = 0;
				double d = 0.0;
				// Text: width poss*lenX/500, five times that when baseText is not empty, height 10
				// plus the base. With base 100 that is 300 (or 1500) by 110, and a background
				// shifts it by (int)(110*-0.03) = -3 px.
				if (bt.istext) {
					int bgtextborder=0;
					if (bt.bgtype!=0) {
						bgtextborder= (int)((10+(bt.poss*lenX/1500.0f))*-0.03);
					}
					float wf = bt.poss*lenX/500;
					if (bt.baseText.length()>0) wf*=5;
					int ww = (int)wf;
					int hh = (int)(10+(bt.poss*lenX/1500.0f));
					mlp2 = new FrameLayout.LayoutParams(ww,hh);
					int leftMargin=(int) (bt.posx*lenX/1000.0f + x0) + bgtextborder;
					mlp2.leftMargin=leftMargin;
					// For right-aligned text posx marks the right edge, so the box starts ww to
					// its left.
					if (bt.textaright) {
						mlp2.leftMargin=leftMargin-ww;
					}
					mlp2.topMargin=(int) (y0 + bt.posy*lenY/1000.0f) + bgtextborder-1;
				} else if (bt.isdimmer) {
					d = (bt.poss*lenX/1500.0f)*0.22;
					int ww = (int) ((bt.poss*lenX/1500.0f + 10) + d*2.0);
					int hh = (int) ((bt.poss*lenX/1500.0f + 10) + d*2.0);
					mlp2 = new FrameLayout.LayoutParams(ww,hh);
					if (bt.bgtype!=0) {
						bgborder= (int)(((bt.poss*lenX/1500.0f + 10) + d*2.0)*-0.03);
					}
					mlp2.leftMargin=(int) ((bt.posx*lenX/1000.0f + x0)-d) + bgborder;
					mlp2.topMargin=(int) ((y0 + bt.posy*lenY/1000.0f)-d) + bgborder;
					if (bt.dimopen) {
						ww = (int) (bt.poss*lenX*7.767/1500.0 + 10 + d*2.0);
					} else {
						ww = (int) (bt.poss*lenX*2.522/1500.0 + 10 + d*2.0);
					}
					mlp2.width = ww;
					// The unshifted left edge is kept in dimorgposx; if the widened dimmer would
					// pass the right edge of the view it is moved left so its right edge fits.
					bt.dimorgposx=mlp2.leftMargin;
					if (bt.dimorgposx+ww>view.getWidth()) {
						int dlen=view.getWidth()-ww;
						mlp2.leftMargin=dlen;
					}
				} else {
					// Other icons: baseIconSize is base plus 10; with sizeset, width and height
					// come from sizex and sizey in thousandths of lenX and lenY and no background
					// border is applied.
					d = (bt.poss*lenX/1500.0f)*0.22;
					bt.baseIconSize = (int)(bt.poss*lenX/1500.0f + 10);
					if (bt.bgtype!=0) {
						bgborder= (int)(((bt.poss*lenX/1500.0f + 10) + d*2.0)*-0.03);
					}
					if (bt.sizeset) {
						int ww = (int) ((bt.sizex*lenX/1000.0f + 10) + d*2.0);
						int hh = (int) ((bt.sizey*lenY/1000.0f + 10) + d*2.0);
						mlp2 = new FrameLayout.LayoutParams(ww,hh);
						mlp2.leftMargin=(int) ((bt.posx*lenX/1000.0f + x0)-d);
						mlp2.topMargin=(int) ((y0 + bt.posy*lenY/1000.0f)-d);
					} else {
						int ww = (int) ((bt.poss*lenX/1500.0f + 10) + d*2.0);
						int hh = (int) ((bt.poss*lenX/1500.0f + 10) + d*2.0);
						mlp2 = new FrameLayout.LayoutParams(ww,hh);
						mlp2.leftMargin=(int) ((bt.posx*lenX/1000.0f + x0)-d)+bgborder;
						mlp2.topMargin=(int) ((y0 + bt.posy*lenY/1000.0f)-d)+bgborder;
					}
				}
				// Clock buttons only have their position moved; their existing width and height
				// are kept.
				if (bt.isrtc) {
					FrameLayout.LayoutParams mlp3=(FrameLayout.LayoutParams)bt.getLayoutParams();
					mlp3.leftMargin=mlp2.leftMargin;
					mlp3.topMargin=mlp2.topMargin;
					bt.setLayoutParams(mlp3);
				} else {
					bt.setLayoutParams(mlp2);
				}
				// Each button lays out its own content from the base size and the padding d.
				int baseSize = (int)(bt.poss*lenX/1500.0f);
				bt.layoutViews(baseSize,(int)d);
			}
		}
		// layoutonce is cleared 200 ms later on the main looper, ending the block against repeat
		// layouts.
		Looper loop =Looper.getMainLooper();
		Handler h = new Handler(loop);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutonce=false;
			}
		}, 200);
	}
	
	/**
	 * Delays layout by 20 ms so it runs after the layout pass that triggered it.
	 */
	public void layoutViewsD() {
		Looper loop =Looper.getMainLooper();
		Handler h = new Handler(loop);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutViews();
			}
		}, 20);
	}

	/**
	 * Second, later layout pass used by didShow, after views have had time to get their sizes.
	 */
	public void layoutViewsD2() {
		Looper loop =Looper.getMainLooper();
		Handler h = new Handler(loop);
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				layoutViews();
			}
		}, 600);
	}
	
	/**
	 * Set for the whole of onViewTouch, so a nested call made while it runs returns at once.
	 */
	boolean ovtdoing=false; // only one per time please
	/**
	 * Finds the touched button, closes everything else, creates the control cell for its type
	 * unless that component's cell is already open, then handles a short press. A long press opens
	 * the cell without acting on it.
	 */
	public void onViewTouch(View v, boolean longpressed) {
		if (ovtdoing) return;
		ovtdoing=true;
		for (PagePhotoButton rbt : buttons) {
			if (rbt==v) {
				boolean longPress = longpressed;
				closeAllElementsExcept(rbt);
				boolean tocreate=true;
				// Tapping the button whose cell is already open keeps that cell, so only the
				// short-press action below runs again.
				if ((ccell!=null) && (ccell.pageComponent==rbt.pageComponent)) {
					tocreate=false;
				} 
				if (tocreate) {
					fullheight=false;
					cellContainer.bringToFront();
					if (tosmall&&rbt.pageComponent.labelToTop) {
						fullheight=true;
					}
					// The old cell is removed and the strip background reset, since an expanded
					// RGB cell may have coloured it.
					if (ccell!=null) {
						cellContainer.setBackgroundColor(0);
						cellContainer.removeView(ccell);
						ccell=null;
					}
					if (rbt.pageComponent.type.equals("switch")) {
						ccell = new SwitchCell(context,this,rbt.pageComponent,fgColor,fgColor2);
					} else if (rbt.pageComponent.type.equals("dimmer")) {
						// dimmers get no cell
					} else if (rbt.pageComponent.type.compareTo("sendvalue") == 0) {
						ccell = new SendValueCell(context,this,rbt.pageComponent,fgColor,fgColor2);
					} else if (rbt.pageComponent.type.compareTo("freecontrol") == 0) {
						  // tempcontrol uses the same cell class as freecontrol, with a " °C"
						  // suffix, 0.5 instead of 5 and "9.001" instead of "5.001".
						  ccell = new FreeControlCell(context,this,rbt.pageComponent,fgColor,fgColor2,2,"",5f,"5.001");
					} else if (rbt.pageComponent.type.compareTo("tempcontrol") == 0) {
						  ccell = new FreeControlCell(context,this,rbt.pageComponent,fgColor,fgColor2,2," °C",Float.valueOf("0.5"),"9.001");
					} else if (rbt.pageComponent.type.compareTo("rgb") == 0) {
						// A new RGB cell starts collapsed, so rgbopen is cleared.
						ccell = new RGBCell(context,this,rbt.pageComponent,null,rbt.pageComponent.name,fgColor,fgColor2);
						rgbopen=false;
					} else if (rbt.pageComponent.type.compareTo("iconrow") == 0) {
						ccell = new IconRowCell(context,this,rbt.pageComponent,fgColor,fgColor2);
					} else if (rbt.pageComponent.type.compareTo("sonos") == 0) {
						boolean tocreate2=true;
						if ((scell!=null) && (scell.pageComponent==rbt.pageComponent)) {
							tocreate2=false;
						} 
						if (tocreate2) {
							sonosContainer.bringToFront();
							if (scell!=null) sonosContainer.removeView(scell);
							scell = new SonosCell(context,this,rbt.pageComponent,fgColor,fgColor2);
							sonosvis=true;
							sonosContainer.addView(scell);
							scell.clearLLcolor();
							scell.setValue(rbt.pageComponent.jsonV1,"",0);
							scell.setValue(rbt.pageComponent.jsonV2,"",0);
							sonosContainer.setVisibility(View.VISIBLE);
							// Slide
							float pxf2 = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 384, context.getResources().getDisplayMetrics());
							int padding = (int)(pxf2 + 0.5f);
							int pWidth=view.getWidth();
							if (pWidth<padding) padding=pWidth;
							final int shi=padding;
							Animation a = new Animation() {
							    @Override
							    protected void applyTransformation(float interpolatedTime, Transformation t) {
							        int ss=shi;
							        int newHeight;
							        // The last frame uses the exact target width, so truncation in
							        // earlier frames leaves no gap.
							        if (interpolatedTime == 1){
							            newHeight = ss;
							        } else {
							            newHeight = (int) (ss * interpolatedTime);
							        }
							        FrameLayout.LayoutParams mlp2 = (FrameLayout.LayoutParams) sonosContainer.getLayoutParams();
							        mlp2.width=newHeight;
									mlp2.setMargins(pWidth-newHeight, 0, 0, 0); // left top right bottom
							        sonosContainer.setLayoutParams(mlp2);
							        sonosContainer.requestLayout();
							    }
							    @Override
							    public boolean willChangeBounds() {
							        return true;
							    }
							};
							a.setDuration(300);
							sonosContainer.startAnimation(a);
						}
					}
					// Opening a strip cell slides out any side panel in the same way as
					// sonosClose; scell is cleared only on the animation's last frame.
					if (ccell != null) {
						if (scell!=null) {
							sonosvis=false;
							final int shi=sonosContainer.getWidth();
							int pWidth=view.getWidth();
							Animation a = new Animation() {
							    @Override
							    protected void applyTransformation(float interpolatedTime, Transformation t) {
							        final int ss=shi;
							        int newHeight;
							        if (interpolatedTime == 1){
							            // The last frame ends at width 1 and only then removes the
							            // cell and clears scell.
							            newHeight = 1;
							        } else {
							            newHeight = (int) (ss - ss * interpolatedTime);
							        }
							        FrameLayout.LayoutParams mlp2 = (FrameLayout.LayoutParams) sonosContainer.getLayoutParams();
							        mlp2.width=newHeight;
									mlp2.setMargins(pWidth-newHeight, 0, 0, 0); // left top right bottom
							        sonosContainer.setLayoutParams(mlp2);
							        sonosContainer.requestLayout();
									if (interpolatedTime == 1) {
										sonosContainer.removeView(scell);
										scell=null;
									}
							    }
							    @Override
							    public boolean willChangeBounds() {
							        return true;
							    }
							};
							a.setDuration(300);
							sonosContainer.startAnimation(a);
						}
						// The new cell is added and a value refresh is requested so it shows
						// current values.
						ccell.clearLLcolor();
						cellContainer.addView(ccell);
						refreshValuesEx(false);
					}					
				}
				// A short press with no cell only acts for subpage buttons, whose value is parsed
				// as the target page number.
				if ((!longPress)&&(ccell==null)) {
					if (rbt.pageComponent.type.equals("subpage")) { 
						int subpage = Integer.parseInt(rbt.pageComponent.value);
						pa.layoutController.gotoPage(pa.iKNX.appSettings.Profile, subpage, true, true, true );
					}
				} else if (!longPress) {
					if (ccell!=null) {
						if (!rbt.noswitchonoff) {
							ccell.onCellClickEx(true);
						}
						if (rbt.pageComponent.type.compareTo("sendvalue") == 0) {
							SendValueCell svc = (SendValueCell)ccell;
							svc.onClick();
						}
					}
				}
			}
		}
		ovtdoing=false;
	}
	
	/**
	 * An orientation change replays the whole show sequence, which reapplies the background and
	 * lays everything out again.
	 */
	@Override
	public void orientationChanged() {
		super.orientationChanged();
		willShow();
		didShow();
	}
	
	/**
	 * Each line is split into at most four fields, so the value may contain spaces: "S 1/2/3 0
	 * 21.5" calls processStatus("1/2/3", "21.5") and then the open cell's processStatusString with
	 * "0" as the third argument. Lines with fewer than four fields are ignored.
	 */
	public void processStatusString(String sts) {
        String arr[] = sts.split("\n");
        for (String s : arr) {
        	String larr[] = s.split(" ", 4);
            if (larr.length>3)
            {
            	if (larr[0].equals("G")) {
            		processGA(larr[1], larr[3]);
            		if (ccell!=null) {
            			ccell.processGroupString(larr[1], larr[3], larr[2]);
            		}
            	} else if (larr[0].equals("S")) {
            		processStatus(larr[1], larr[3]);
            		if (ccell!=null) {
            			ccell.processStatusString(larr[1], larr[3], larr[2]);
            		}
            	}
            }
        }
	}

	/**
	 * Only dimmer buttons react. A match on sendgroup sets on/off, the current value and the dim
	 * value; otherwise a match on bitGroup sets on/off and resets the dim value to 0 on an
	 * on-to-off change. Non-integer values such as "12.5" are ignored.
	 */
	public void processGA(String gro, String value) {
		for (PagePhotoButton rbt : buttons) {
			if (!rbt.pageComponent.type.equals("dimmer")) continue;
			boolean proc=true;
			if (rbt.pageComponent.sendgroup.equals(gro)) {
				proc=false;
				int ivalue;
				try {
					ivalue = Integer.valueOf(value);
					rbt.onoff=ivalue>0;
					rbt.pageComponent.setCurrentFValue(ivalue);
					rbt.setDimvalue(ivalue);
				} catch (Exception e) {
					
				}
			} 
			if (proc) {
				if ((rbt.bitGroup!=null)&&(rbt.bitGroup.equals(gro))) {
					try {
						boolean oldonoff=rbt.onoff;
						int ivalue = Integer.valueOf(value);
						rbt.onoff=ivalue>0;
						if (oldonoff&&!rbt.onoff) {
							rbt.setDimvalue(0);
						}
					} catch (Exception e) {
						
					}
				}
			}
		}
	}

	/**
	 * The value is parsed once as int and once as float, each falling back to 0; "21.5" gives
	 * ivalue 0 and fvalue 21.5, so a switch receiving it is set off.
	 */
	public void processStatus(String gro, String value) {
		int ivalue=0;
		try {
			ivalue = Integer.valueOf(value);
		} catch (Exception e) {}; 
		float fvalue=0;
		try {
			fvalue = Float.valueOf(value);
		} catch (Exception e) {};
		for (PagePhotoButton rbt : buttons) {
			// Each button has one type, so at most one of the following type blocks applies to it.
			if (rbt.pageComponent.type.equals("switch")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setOnOff(ivalue>0);
				}
			}
			if (rbt.pageComponent.type.equals("dimmer")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setOnOff(ivalue>0);
					rbt.pageComponent.setCurrentFValue(fvalue);
					rbt.setDimvalue(ivalue);
					rbt.firstStatus=false;
				}
			}
			if (rbt.pageComponent.type.equals("tempc")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
				}
			}
			if (rbt.pageComponent.type.equals("humid")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
				}
			}
			if (rbt.pageComponent.type.equals("inten")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
				}
			}
			if (rbt.pageComponent.type.equals("press")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
				}
			}
			if (rbt.pageComponent.type.equals("wind")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
				}
			}
			if (rbt.pageComponent.type.equals("freevalue")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
				}
			}
			// A match on statusgroup sets the shown and the current value; otherwise a match on
			// the "ct" extra group sets the second value.
			if (rbt.pageComponent.type.equals("freecontrol")||rbt.pageComponent.type.equals("tempcontrol")) {
				if (rbt.pageComponent.statusgroup.equals(gro)) {
					rbt.setFvalue(fvalue);
					rbt.pageComponent.setCurrentFValue(fvalue);
				} else {
					if (rbt.pageComponent.getExtraValue("ct", false).equals(gro)) {
						rbt.pageComponent.setCurrentFValue2(fvalue);
					}
				}
			}
			// The R, G and B status groups come from the extras and map to channel indexes 0, 1
			// and 2.
			if (rbt.pageComponent.type.equals("rgb")) {
				if (rbt.pageComponent.getExtraValue("RSt", false).equals(gro)) {
					rbt.setIvalue(ivalue, 0);
				}
				if (rbt.pageComponent.getExtraValue("GSt", false).equals(gro)) {
					rbt.setIvalue(ivalue, 1);
				}
				if (rbt.pageComponent.getExtraValue("BSt", false).equals(gro)) {
					rbt.setIvalue(ivalue, 2);
				}
			}
			// The clock status group is "rtc" followed by the component value; the payload is
			// Base64 that is decoded as UTF-8 text.
			if (rbt.pageComponent.type.equals("rtc")) {
				if (("rtc"+rbt.pageComponent.value).equals(gro)) {
					byte[] input = Base64.decode(value, Base64.DEFAULT);
					try {
						String rtcout  = new String(input,"UTF-8");
						rbt.updateRTCstatus(rtcout);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}
			// Each icon i has an "icon<i>stat" extra of the form group-eq-value-type and an
			// "icon<i>icim" extra with at least three dash-separated parts. With stat
			// "1/2/3-eq-2-i" and icim "5-x-y", a status 2 on 1/2/3 calls setOnOff(true, 5) and any
			// other value setOnOff(false, 5).
			if (rbt.pageComponent.type.equals("iconrow")) {
				String nroficons_s = rbt.pageComponent.getExtraValue("nroficons", false);
				if (nroficons_s.length()>0) {
					int nroficons = Integer.valueOf(nroficons_s);
					for (int i1=0;i1<nroficons;i1++) {
						String iconstat=rbt.pageComponent.getExtraValue("icon"+i1+"stat", false);
						String iconicim=rbt.pageComponent.getExtraValue("icon"+i1+"icim", false);
						if ((iconstat.length()>0)&&(iconicim.length()>0)) {
							String iconarr[] = iconstat.split("-");
							String iconarr2[] = iconicim.split("-");
							if ((iconarr.length>3)&&(iconarr2.length>2)) {
								if (iconarr[0].equals(gro)&&iconarr[1].equals("eq")) {
									if (iconarr[3].equals("i")) {
										try {
											int eqvi = Integer.valueOf(iconarr[2]);
											int setzv = Integer.valueOf(iconarr2[0]);
											rbt.setOnOff(ivalue==eqvi,setzv);
										} catch (Exception e) { }
									} else if (iconarr[3].equals("f")) {
										float eqvi = Float.valueOf(iconarr[2]);
										int setzv = Integer.valueOf(iconarr2[0]);
										rbt.setOnOff(fvalue==eqvi,setzv);
									}
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Animates the strip over 300 ms from its measured height to pix or bigpix plus expsize when
	 * opening; starting at 80 with expsize 200, it is 180 halfway and 280 at the end. Opening
	 * casts ccell to RGBCell, so an RGB cell must be open.
	 */
	@Override
	public void setRGBopen(boolean rgbopen) {
		this.rgbopen=rgbopen;
		Resources r = pa.getResources();
		iKNXController ikc=pageAct.iKNX;
		float smallpx = 4*ikc.BJEREM*ikc.appSettings.GSF;
		float pxf = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, smallpx, r.getDisplayMetrics());
		int pix = (int)(pxf + 0.5f);
		float bigpx = ikc.appSettings.GSF*ikc.BJEREM*6.7f;
		pxf = TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, bigpx, r.getDisplayMetrics());
		int bigpix = (int)(pxf + 0.5f);
		int ffh=pix;
		if (fullheight) ffh=bigpix;

		if (this.rgbopen) {
			RGBCell rgbc=(RGBCell)ccell;
			ffh+=rgbc.expsize;
			cellContainer.setBackgroundColor(page.getBackgroundColor2());
		} else {
			cellContainer.setBackgroundColor(0);
		}
		final int height=ffh;
		// Measured height from the last measure pass is the starting point of the animation.
		final int startingHeight = cellContainer.getMeasuredHeight();
		final int deltaHeight = height - startingHeight;
	
		Animation a = new Animation() {
		    @Override
		    protected void applyTransformation(float interpolatedTime, Transformation t) {
		        int newHeight;
		        if (interpolatedTime == 1){
		            newHeight = height;
		        } else {
		            newHeight = (int) (deltaHeight * interpolatedTime) + startingHeight;
		        }
		        FrameLayout.LayoutParams mlp2 = (FrameLayout.LayoutParams) cellContainer.getLayoutParams(); 
		        mlp2.height=newHeight;
				// The top margin tracks the height so the strip stays attached to the bottom while
				// it grows or shrinks.
				mlp2.setMargins(0, view.getHeight()-newHeight, 0, 0); // left top right bottom
		        cellContainer.setLayoutParams(mlp2);
		        cellContainer.requestLayout();
		    }

		    @Override
		    public boolean willChangeBounds() {
		        return true;
		    }
		};
		a.setDuration(300);
		cellContainer.startAnimation(a);
	}

	/**
	 * Slides the panel out over 300 ms from its current width to 1 px with the right edge fixed,
	 * then removes the cell and clears scell; sonosvis is cleared at once.
	 */
	public void sonosClose() {
		if (scell!=null) {
			sonosvis=false;
			final int shi=sonosContainer.getWidth();
			int pWidth=view.getWidth();
			Animation a = new Animation() {
			    @Override
			    protected void applyTransformation(float interpolatedTime, Transformation t) {
			        final int ss=shi;
			        int newHeight;
			        if (interpolatedTime == 1){
			            newHeight = 1;
			        } else {
			            newHeight = (int) (ss - ss * interpolatedTime);
			        }
			        FrameLayout.LayoutParams mlp2 = (FrameLayout.LayoutParams) sonosContainer.getLayoutParams();
			        mlp2.width=newHeight;
					mlp2.setMargins(pWidth-newHeight, 0, 0, 0); // left top right bottom
			        sonosContainer.setLayoutParams(mlp2);
			        sonosContainer.requestLayout();
					if (interpolatedTime == 1) {
						sonosContainer.removeView(scell);
						scell=null;
					}
			    }
			    @Override
			    public boolean willChangeBounds() {
			        return true;
			    }
			};
			a.setDuration(300);
			sonosContainer.startAnimation(a);
		}
	}

	@Override
	public void updateTable() {
	}

	/**
	 * Forwards the RGB icon state to every button whose component is the same object.
	 */
	public void updateRGBIcon(boolean value, int rroff, PageComponent pageComponent) {
		for (PagePhotoButton rbt : buttons) {
			if (rbt.pageComponent==pageComponent) {
				rbt.setRGB(value, rroff);
			}
		}
	}

	public void callSIP() {
	}

	/**
	 * Requests the current value of each button's groups between initMultiRequest and
	 * doMultiRequest. The last argument is 0 for status groups, 1 for "ct", 0 to 2 for the RGB
	 * channels and the icon index for icon rows. With andTimed, a new one-shot Timer repeats the
	 * refresh once after 3000 ms.
	 */
	public void refreshValuesEx(boolean andTimed) {
		pageAct.iKNX.initMultiRequest();
		if (scell!=null) {
			scell.updateValue();
		}
		for (PagePhotoButton rbt : buttons) {
			if (rbt.pageComponent.type.equals("switch")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("dimmer")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("tempc")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("humid")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("press")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("inten")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("wind")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("freevalue")) {
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("tempcontrol")) {
				String ct = rbt.pageComponent.getExtraValue("ct",false);
				if (ct.length()>0) {
					pa.iKNX.getValueForGroup(ct, this, 1);			
				}
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("freecontrol")) {
				String ct = rbt.pageComponent.getExtraValue("ct",false);
				if (ct.length()>0) {
					pa.iKNX.getValueForGroup(ct, this, 1);			
				}
				pa.iKNX.getValueForGroup(rbt.pageComponent.statusgroup, this, 0);
			}
			if (rbt.pageComponent.type.equals("rgb")) {
				String RGBst = rbt.pageComponent.getExtraValue("RSt",false);
				if (RGBst.length()>0) {
					pa.iKNX.getValueForGroup(RGBst, this, 0);
				}
				String GGBst = rbt.pageComponent.getExtraValue("GSt",false);
				if (GGBst.length()>0) {
					pa.iKNX.getValueForGroup(GGBst, this, 1);
				}
				String BGBst = rbt.pageComponent.getExtraValue("BSt",false);
				if (BGBst.length()>0) {
					pa.iKNX.getValueForGroup(BGBst, this, 2);
				}						
			}
			// Sonos components update through their PageComponent instead of a group request.
			if (rbt.pageComponent.type.equals("sonos")) {
				rbt.pageComponent.updateValue();
			}
			if (rbt.pageComponent.type.equals("rtc")) {
				pa.iKNX.getValueForGroup("rtc"+rbt.rtcid, this, 0);
			}
			if (rbt.pageComponent.type.equals("iconrow")) {
				String nroficons_s = rbt.pageComponent.getExtraValue("nroficons", false);
				if (nroficons_s.length()>0) {
					int nroficons = Integer.valueOf(nroficons_s);
					for (int i1=0;i1<nroficons;i1++) {
						String iconstat=rbt.pageComponent.getExtraValue("icon"+i1+"stat", false);
						if (iconstat.length()>0) {
							String iconarr[] = iconstat.split("-");
							// Only icon stats with more than three parts and a non-empty group are
							// requested, the same shape processStatus needs to match them.
							if ((iconarr.length>3) && (iconarr[0].length()>0)) {
								pa.iKNX.getValueForGroup(iconarr[0], this, i1);
							}
						}
					}
				}
			}
		}
		pageAct.iKNX.doMultiRequest();
		
		if (andTimed) {
			Timer timer = new Timer();
			//Set the schedule function and rate
			timer.schedule(new TimerTask() {
		        public void run() {
		        	timerMethod(refreshTimed);
		        }
		    },
		    //Set how long before to start calling the TimerTask (in milliseconds)
		    3000);
		}
	}

	/**
	 * Only buttons sharing the open cell's component reload from memory; nothing happens when no
	 * cell is open.
	 */
	@Override
	public void updateIconStatus() {
		for (PagePhotoButton rbt : buttons) {
			if (ccell!=null) {
				if (rbt.pageComponent==ccell.pageComponent) {
					rbt.updateFromMem();
				}
			}
		}
	}

	@Override
	public void onResume() {
		
	}
	
	@Override
	public void onPause() {
		
	}

	@Override
	public void minIndicatorCount() {
		
	}
	@Override
	public void plusIndicatorCount() {
		
	}

	@Override
	public void updateNewView() {
		refreshValues();
	}

	/**
	 * The background is reapplied each time, but the foreground picture is loaded only if none is
	 * loaded yet, followed by a layout since the fitted size decides every button position;
	 * layoutViews may return early inside its 200 ms window.
	 */
	@Override
	public void reloadCustomImages() {
		if (page!=null) {
			if (pageAct.iKNX.appSettings.showBackground) {
				page.setBackgroundImage(backgroundImageView);
			}
			if (foregroundImage==null) {
				String fgImageID = page.getExtraValue("fgImageID", true);
				if (fgImageID.length()>0) {
					foregroundImage = pa.localImages.getImageEx(Integer.valueOf(fgImageID),1,null);
					if (foregroundImage!=null) {
						BitmapDrawable d = new BitmapDrawable(context.getResources(),foregroundImage);
						foregroundImageView.setImageDrawable(d);
						foregroundImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}
				layoutViews();
			}
		}
	}

}
