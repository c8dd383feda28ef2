/*
 * Builds a page cell that shows a name and an optional icon and, when touched, sends a configured
 * value to a group through pageAct.iKNX, opens a URL, switches menu or account, or offers to learn
 * a scene. The constructor parses component.extra into fields that onTouchDown, onTouchUp and
 * onClick later read. Touch events arrive in onCellTouch. In puls mode a press sends the value on
 * down and an optional release value on up, with two timers enforcing a minimum and a maximum
 * press length. Timer callbacks are moved onto the UI thread through timerMethod before they touch
 * that state.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
public class SendValueCell extends BaseCell {
	
	private int sceneID=0;
	
	private boolean isScene =false;
	/**
	 * Lets the anonymous listeners below pass this cell as the sender to setValueForGroup.
	 */
	private SendValueCell self = this;
	/**
	 * Icon number parsed from an IM entry; -1 means no icon, and updateCustomImages then hides
	 * both image views.
	 */
	private int Image = -1;
	private String EIS;
	private boolean IMLeft = true;
	private boolean confirm = false;
	/**
	 * Any negative value means no account switch; zero or above makes onClick switch to that
	 * account instead of sending a value.
	 */
	private int gotoAccount = -1;
	/**
	 * Any value above -1 makes onClick open that menu, which takes priority over sending and over
	 * gotoAccount.
	 */
	private int gotoMenu = -1;
	private boolean iinv = false;
	private String openurl = "";
	private boolean puls = false;
	private boolean pulspressed = false;
	/**
	 * pulsMin and pulsMax are in seconds; 0 disables the matching timer in onTouchDown.
	 */
	private float pulsMin = 0;
	private float pulsMax = 0;
	private String upEIS = "";
	private String upGroup = "";
	private String upValue = "";
	private int IconID;
	private Timer minTimer = null;
	private Timer maxTimer = null;
	/**
	 * Set on every touch-down, in any mode, so onTouchUp can measure the press length for scene
	 * learning and pulsMin.
	 */
	private long downTime = 0;
	/**
	 * True when the finger lifted before pulsMin had passed, so the min timer must finish the
	 * release later.
	 */
	private boolean delayUp = false;
	/**
	 * Hold time in seconds after which releasing a scene cell asks to learn the scene instead of
	 * running onClick.
	 */
	static float longtouch = 1.2f;
	/**
	 * Parses component.extra, then inflates cell_page and sizes the rows, text and icons from the
	 * scaled font size.
	 */
	@SuppressLint("InflateParams")
	public SendValueCell(Context context, CTPageController pageController, PageComponent component, int fgColor, int fgColor2) {
		super(context, pageController, component, fgColor, fgColor2);

		String extra = component.extra;
		if (extra !=null )
		{
			// Fewer than five characters leave every option at its default; otherwise the first
			// five characters become the EIS code.
			if (extra.length() > 4) 
			{
				// set parameter
				EIS = component.extra.substring(0, 5);
				// A leading letter A to K is replaced by the two digits 10 to 20, so an extra
				// starting "C1234" gives EIS "121234".
				if (EIS.startsWith("A")) EIS =  String.format("10%s", EIS.substring(1));
				if (EIS.startsWith("B")) EIS =  String.format("11%s", EIS.substring(1));
				if (EIS.startsWith("C")) EIS =  String.format("12%s", EIS.substring(1));
				if (EIS.startsWith("D")) EIS =  String.format("13%s", EIS.substring(1));
				if (EIS.startsWith("E")) EIS =  String.format("14%s", EIS.substring(1));
				if (EIS.startsWith("F")) EIS =  String.format("15%s", EIS.substring(1));
				if (EIS.startsWith("G")) EIS =  String.format("16%s", EIS.substring(1));
				if (EIS.startsWith("H")) EIS =  String.format("17%s", EIS.substring(1));
				if (EIS.startsWith("I")) EIS =  String.format("18%s", EIS.substring(1));
				if (EIS.startsWith("J")) EIS =  String.format("19%s", EIS.substring(1));
				if (EIS.startsWith("K")) EIS =  String.format("20%s", EIS.substring(1));
			
				String fn = "";
				// Everything after the five-character EIS code is a comma-separated option list.
				if (component.extra.length() > 5) fn = component.extra.substring(5);
				if (fn.length() > 0) {
					String[] commaSeparatedList = fn.split(",");
					if (commaSeparatedList.length > 0) {
						String para = commaSeparatedList[0];

						// The first entry may start with IM plus three digits, e.g. "IM042right"
						// gives Image 42 and puts the icon on the right.
						if (para.length() > 4) {
							if (para.startsWith("IM")) {
								try {
									Image = Integer.valueOf(para.substring(2, 5));
								} catch (Exception e) {
									Image =-1;
								}
							} 	
						}
						if (para.contains("right")) {
							IMLeft = false;
						}
					}
					// Key=value options are read only when there is at least one comma, and the
					// loop also rescans the first entry; a key without "=value" is ignored, so a
					// flag must be written like "confirm=1".
					if (commaSeparatedList.length > 1) {
						for (int i = 0; i < commaSeparatedList.length ; i++) {
							String[] entry =  commaSeparatedList[i].split("=");
							if (entry.length > 1) {
								if (entry[0].compareTo("confirm")==0) confirm = true;
								if (entry[0].compareTo("IInv")==0) iinv = true;
								if (entry[0].compareTo("gotoAccount")==0) {
									// A value that fails to parse keeps the field's default, here
									// -1.
									try {
										gotoAccount = Integer.valueOf(entry[1]);
									} catch (Exception e) {

									}
								}
								if (entry[0].compareTo("gotoMenu")==0) {
									try {
										gotoMenu = Integer.valueOf(entry[1]);
									} catch (Exception e) {

									}
								}								
								if (entry[0].compareTo("puls")==0) puls = true;
								if (entry[0].compareTo("pulsMin")==0) {
									try {
										pulsMin = Float.valueOf(entry[1]);
									} catch (Exception e) {

									}
								}	
								if (entry[0].compareTo("pulsMax")==0) {
									try {
										pulsMax = Float.valueOf(entry[1]);
									} catch (Exception e) {

									}
								}	
								if (entry[0].compareTo("upValue")==0) upValue = entry[1];
								if (entry[0].compareTo("upEIS")==0) upEIS = entry[1];
								if (entry[0].compareTo("upGroup")==0) upGroup = entry[1];
								if (entry[0].compareTo("IconID")==0) {
									try {
										IconID = Integer.valueOf(entry[1]);
									} catch (Exception e) {

									}
								}			
								
								if (entry[0].compareTo("url")==0) {
									// The url value goes through decodeFromHexidecimal before it
									// is stored; a non-empty openurl takes priority over every
									// other click action.
									openurl = self.decodeFromHexidecimal(entry[1]);
								}
								if (entry[0].compareTo("sceneID")==0) {
									// Any sceneID entry turns on long-press learning, even when
									// its number fails to parse and sceneID stays 0.
									isScene = true;
									try {
										sceneID = Integer.valueOf(entry[1]);
									} catch (Exception e) {

									}
								}								
							}
						}
					}
				}
			}
		}	
		
		Resources r = getResources();
		iKNXController iKNX = pageAct.iKNX;
		// All sizes below are multiples of this factor in dp: icons 3x, spacerH 1x, spacerW 0.5x
		// and px05 0.8x.
		float fontSizeAdjust = iKNX.appSettings.GSF* iKNX.BJEREM ;
		int px = 0;
		// Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 30.6 px becomes 31.
		double temp = 0.5d +  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 * fontSizeAdjust, r.getDisplayMetrics());
		int iconSize1 = (int) (temp);
		
		temp = 0.5d + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontSizeAdjust, r.getDisplayMetrics());
		int spacerH = (int) (temp);
		
		temp = 0.5d + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * fontSizeAdjust, r.getDisplayMetrics());
		int spacerW = (int) (temp);
		
		temp = 0.5d + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f * fontSizeAdjust, r.getDisplayMetrics());

		int px05 = (int) (temp );

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		v = inflater.inflate(R.layout.cell_page, null);
		addView(v);

		LinearLayout ll1 = (LinearLayout) v.findViewById(R.id.pagecell_llm);
		// The outer row is 2 dp taller than the inner row set below.
		temp = 0.5d +  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*fontSizeAdjust +2.0f, r.getDisplayMetrics());
		px = (int) (temp);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, px);
		ll1.setLayoutParams(params1);

		LinearLayout ll = (LinearLayout) v.findViewById(R.id.pagecell_ll);
		temp = 0.5d +  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*fontSizeAdjust, r.getDisplayMetrics());
		px = (int) (temp);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px, 1);
		ll.setLayoutParams(params);
			
		TextView text1 = (TextView) v.findViewById(R.id.name);
		if (text1 != null) {
			text1.setText(component.name);
			text1.setTextColor(fgColor);
			text1.setPadding(px05, 0, spacerH, 0);
			// The label size in sp is fontSizeAdjust rounded to a whole number.
			temp = 0.5d + fontSizeAdjust*1.0f;
			text1.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(temp));
		}

		View leftline = (View) v.findViewById(R.id.cellLeftLine);
		if (component != null) leftline.setBackgroundColor(component.getLLColor());
		
		ImageView imageView = (ImageView) v.findViewById(R.id.icon);
		
		ImageView imageView2 = (ImageView) v.findViewById(R.id.pageicon);
		
		params = new LinearLayout.LayoutParams(iconSize1, iconSize1);
		params.setMargins(px05, spacerW, spacerH, spacerW);
		imageView.setLayoutParams(params);
		
		params = new LinearLayout.LayoutParams(iconSize1, iconSize1);
		params.setMargins(spacerH, spacerW, spacerH, spacerW);
		imageView2.setLayoutParams(params);
		
		// Must run after inflation because it looks up both icon views inside v.
		updateCustomImages();

		v.setTag(component);	
	}

	/**
	 * Handles a finger press; returns true only when puls mode started a new pulse.
	 */
	private boolean onTouchDown() {

		downTime = System.currentTimeMillis();
		// Outside puls mode the press itself sends nothing; onTouchUp runs onClick on release.
		if (!puls) return false;
		// Ignores a second down while a pulse is still active, for example while a delayed release
		// is pending.
		if (pulspressed) return false;
		pulspressed = true;
		delayUp = false;
		// Cancels timers left over from an earlier press so they cannot end this one.
		if (minTimer != null) {
			minTimer.cancel();
			minTimer = null;
		}
		if (maxTimer != null) {
			maxTimer.cancel();
			maxTimer = null;
		}
		if (pulsMin > 0) {
		    // pulsMin 0.5 gives a 500 ms delay.
		    long temp = Math.round(pulsMin * 1000f);
			minTimer =  new Timer();
			minTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerMethod(minTime);
				}
			}, temp);
		}
		if (pulsMax > 0) {
		    long temp = Math.round(pulsMax * 1000f);
			maxTimer =  new Timer();
			maxTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					timerMethod(maxTime);
				}
			}, temp);
		}

		// In puls mode the value is sent on press rather than in onClick.
		pageAct.iKNX.setValueForGroup(pageComponent.value, pageComponent.sendgroup, EIS, this);
		this.plusIndicatorCount();
		pageAct.iKNX.setFiredByChange();
		pageAct.iKNX.updatePageControllerValues();
		return true;
	}
	
	/**
	 * Completes a release that came too early; it does nothing if the finger is still down.
	 */
	private Runnable minTime = new Runnable() {
		@Override
		public void run() {
			if (puls && pulspressed && delayUp) onTouchUp();			
		}
	};

	/**
	 * Forces the release after pulsMax even while the finger is held; the later real ACTION_UP
	 * finds pulspressed false and does nothing.
	 */
	private Runnable maxTime = new Runnable() {
		@Override
		public void run() {
			onTouchUp();
		}
	};
	
	/**
	 * Handles a release from the finger or from a pulse timer, and returns true when it took part
	 * in an active pulse.
	 */
	private boolean onTouchUp() {
		// Only the first release of a press shows the learn dialog or runs onClick.
		boolean firstUp = !puls || (pulspressed && !delayUp);
		boolean learn = false;
		if (isScene && firstUp) {
			long last = System.currentTimeMillis() - downTime;
			// With longtouch 1.2 a scene press longer than 1200 ms shows the learn dialog and
			// skips onClick.
			if ((last) > (longtouch * 1000.0f)) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
				alertDialogBuilder.setMessage(R.string.ls_scenario_please_confirm_learn).setCancelable(false)
				.setPositiveButton(R.string.ls_scenario_learn,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						learnScene();
					}
				}).setNegativeButton(R.string.ls_cancel,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int id) {
						dialog.cancel();
					}
				});
				AlertDialog alertDialog = alertDialogBuilder.create();
				alertDialog.show();
				learn = true;
			}
		}
		// onClick runs once per press, on the first release, whether by finger or pulse timer.
		if (firstUp && !learn) onClick();
		if (!puls) return false;
		if (!pulspressed) return false;
		// Early release, e.g. pulsMin 0.5 with the finger lifted after 200 ms: delayUp is set and
		// the min timer calls back here at 500 ms, when firstUp is false, so onClick is not
		// repeated.
		if ((System.currentTimeMillis() - downTime) < pulsMin * 1000) {
			delayUp = true;
			return true;
		}
		pulspressed = false;
		delayUp = false;
		if (minTimer != null) {
			minTimer.cancel();
			minTimer = null;
		}
		if (maxTimer != null) {
			maxTimer.cancel();
			maxTimer = null;
		}

		// The release value is sent only when upEIS, upGroup and upValue are all non-empty.
		if ((upEIS.length() >= 1) && (upGroup.length() >= 1) && (upValue.length() >= 1)) {
			pageAct.iKNX.setValueForGroup(upValue, upGroup, upEIS, this);
			this.plusIndicatorCount();
			pageAct.iKNX.setFiredByChange();
			pageAct.iKNX.updatePageControllerValues();	
		}
		return true;
	}
	private void timerMethod(Runnable method)
	{
		// Runs the given runnable on the UI thread
		pageAct.runOnUiThread(method);
	}
	/**
	 * Posted by onClick through a timer, so it runs on the UI thread after the delay.
	 */
	private Runnable gotoAccountTimer = new Runnable() {
		@Override
		public void run() {
			pageAct.layoutController.preferFullScreenPage(false, null);
			pageAct.gotoAccount(gotoAccount,false);
		}
	};
	
	public void learnScene()
	{
		pageAct.iKNX.learnScenario(sceneID);
	}

	/**
	 * Only ACTION_DOWN and ACTION_UP are handled here; other actions get only the base class
	 * handling.
	 */
	@Override
	public void onCellTouch(View view, MotionEvent event) {
		super.onCellTouch(view, event);
		int action = event.getAction();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			onTouchDown();
			break;
		case MotionEvent.ACTION_UP:
			onTouchUp();
			break;
		}
	}
	/**
	 * Acts in priority order: open the URL, go to the menu, send the value, or switch account;
	 * with confirm set, the same choice waits for a yes in a dialog.
	 */
	public void onClick() {
		if (confirm) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
			alertDialogBuilder.setMessage(R.string.ls_are_you_sure).setCancelable(false).setPositiveButton(R.string.ls_yes,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					if (openurl.compareTo("")!=0) {
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openurl));
							pageAct.startActivity(intent);
						} catch (Exception e) {

						}
					} else {
						if (gotoMenu >-1) {
							pageAct.layoutController.preferFullScreenPage(false, null);
							pageAct.layoutController.gotoMenu(gotoMenu);
						} else
							if (gotoAccount < 0) {

								pageAct.iKNX.setFiredByChange();
								plusIndicatorCount();
								// A send group shorter than two characters, or an empty value with
								// a non-zero sceneID, sends sceneID to group 0/0/0 as 5.010.
								if ((pageComponent.sendgroup.length()<2) || ((pageComponent.value.length()<1) && (sceneID !=0))) {
									pageAct.iKNX.setValueForGroup(""+sceneID, "0/0/0", "5.010", self);
								} else
									pageAct.iKNX.setValueForGroup(pageComponent.value, pageComponent.sendgroup, EIS, self);
								pageAct.iKNX.updatePageControllerValues();	
							} else {
								pageAct.layoutController.preferFullScreenPage(false, null);
								pageAct.gotoAccount(gotoAccount,false);
							}
					}
				}
			}).setNegativeButton(R.string.ls_no,new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();

			return;
		}
		if (openurl.compareTo("")!=0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openurl));
				pageAct.startActivity(intent);
			} catch (Exception e) {

			}
		} else {
			if (gotoMenu >-1) {
				pageAct.layoutController.preferFullScreenPage(false, null);
				pageAct.layoutController.gotoMenu(gotoMenu);
			} else
				if (gotoAccount < 0) {
					// Puls mode already sent the value in onTouchDown, so only non-puls cells send
					// here; the confirmed path above sends regardless of puls.
					if (!puls) {
						pageAct.iKNX.setFiredByChange();
						plusIndicatorCount();
						if ((pageComponent.sendgroup.length()<2) || ((pageComponent.value.length()<1) && (sceneID !=0))) {
							pageAct.iKNX.setValueForGroup(""+sceneID, "0/0/0", "5.010", self);
						} else
							pageAct.iKNX.setValueForGroup(pageComponent.value, pageComponent.sendgroup, EIS, self);
						pageAct.iKNX.updatePageControllerValues();	
					}
				} else {
					// The account switch waits 500 ms, then the timer cancels itself after posting
					// the switch to the UI thread.
					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override 
						public void run() {
							timerMethod(gotoAccountTimer);
							timer.cancel();
						}}, 500);
					
				}
		}
	}
	/**
	 * Shows the icon in the left or right image view and hides the other, or hides both when Image
	 * is -1.
	 */
	@Override
	public void updateCustomImages() {
		ImageView imageView = (ImageView) v.findViewById(R.id.icon);
		ImageView imageView2 = (ImageView) v.findViewById(R.id.pageicon);
		pageActivity PA = (pageActivity) context;

		if (Image >-1) {
			Bitmap bmp = PA.localImages.iconImage(Image, IconID, iinv,imageView);
			if (IMLeft) {
				imageView.setImageBitmap(bmp);
				imageView.setVisibility(View.VISIBLE);
				imageView2.setVisibility(View.GONE);				
			} else {
				imageView.setVisibility(View.GONE);					
				imageView2.setImageBitmap(bmp);
				imageView2.setVisibility(View.VISIBLE);				
			}
		} else {
			imageView.setVisibility(View.GONE);	
			imageView2.setVisibility(View.GONE);	
		}
	}		
}
