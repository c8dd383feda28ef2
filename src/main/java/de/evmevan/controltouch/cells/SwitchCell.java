/*
 * Shows one on/off state as a cell on a control page, sends "1" or "0" with type "1.001" through
 * pageAct.iKNX to the component's send group, and mirrors the status group back into the display.
 * The component's extra string sets up the cell once in the constructor: read-only, inverted
 * logic, icon pair, confirm dialog, a stop group and a two-button layout. In single-button mode,
 * clicks on the cell or on the toggle flip the toggle (optionally after a yes/no dialog), and
 * SwitchListener sends only if the toggle now differs from onOff. In two-button mode a touch
 * listener sends on long press and short tap, while onCellClickEx toggles or stops. The field
 * onOff is the displayed state, shared by every listener and by setValue, and always equals the
 * sent value XOR invers.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.CheckableImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Single-button mode: buttonRight is a toggle whose background is the state icon. Two-button mode:
 * buttonLeft and buttonRight are push buttons and buttonStatus shows the state.
 */
@SuppressLint("ViewConstructor")
public class SwitchCell extends BaseCell {
    /**
     * Milliseconds a two-button press must be held before it counts as a long press.
     */
    int longPressTime = 500;
    /**
     * Tag of the button being pressed in two-button mode: 1 for buttonRight, 2 for buttonLeft;
     * chooses between "0" and "1" together with invers.
     */
    int longpress1or2;
    /**
     * Created on each ACTION_DOWN and cancelled and nulled on ACTION_UP or ACTION_CANCEL, so a
     * non-null value means a press is in progress.
     */
    Timer longpresstimer;
    float spacersize = 0;

    /**
     * Attached to the whole cell view in single-button mode. The toggle itself has not flipped on
     * such a click, so this listener flips it to !onOff and lets SwitchListener see the change and
     * send.
     */
    private OnClickListener CellListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if ( readonly) return;
            // With confirm set, nothing changes until the user answers yes; "no" only closes the
            // dialog, so both the toggle and onOff stay as they were.
            if ( confirm==true) {
                onOffNew= onOff;
                AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
                builder1.setMessage(R.string.ls_are_you_sure)
                        .setCancelable(false)
                        .setPositiveButton(R.string.ls_yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Restores the state captured when the dialog opened, so
                                        // "yes" always flips relative to what the user saw, even
                                        // if setValue changed onOff while the dialog was open.
                                        onOff = onOffNew;
                                        if ( twobutton == true) {
                                            buttonStatus.setChecked(!onOff);
                                        } else {
                                            buttonRight.setChecked(!onOff);
                                        }
                                        // SwitchListener ignores its view argument, so null is
                                        // enough; it reads the toggle, finds it differs from onOff
                                        // and sends.
                                        SwitchListener.onClick(null);
                                    }
                                });
                builder1.setNegativeButton(R.string.ls_no,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                AlertDialog alert11 = builder1.create();
                alert11.show();
                // The message view and buttons exist only after show(), so the text sizes are set
                // here, scaled by GSF: with GSF 1.5 the message is 21 and the buttons 18.
                TextView textView = (TextView) alert11.findViewById(android.R.id.message);
                textView.setTextSize(pageAct.iKNX.appSettings.GSF *14);
                Button b = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setTextSize(pageAct.iKNX.appSettings.GSF *12);
                Button c = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
                c.setTextSize(pageAct.iKNX.appSettings.GSF *12);
            } else {
                // Without confirmation the flip and send happen at once.
                if ( twobutton == true) {
                    buttonStatus.setChecked(!onOff);
                } else {
                    buttonRight.setChecked(!onOff);
                }
                SwitchListener.onClick(v);
            }
        }
    };
    /**
     * Attached to buttonRight when confirm is set. A ToggleButton flips its checked state before
     * its click listener runs, so this listener first undoes that flip and puts the stored value
     * and icon back, then asks for confirmation.
     */
    private OnClickListener ConfirmSwitchListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            if ( twobutton == true) {
                buttonStatus.setChecked(onOff);
            } else {
                buttonRight.setChecked(onOff);
            }
            // The stored value is onOff XOR invers: with invers true and onOff false it is 1.
            if ( onOff != invers ) {
                pageComponent.setCurrentIValue(1);
            } else {
                pageComponent.setCurrentIValue(0);
            }
            updateIconStatus();

            // Snapshot for the yes handler, which flips relative to this state.
            onOffNew= onOff;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
            builder1.setMessage(R.string.ls_are_you_sure)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ls_yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    onOff = onOffNew;
                                    if ( twobutton == true) {
                                        buttonStatus.setChecked(!onOff);
                                    } else {
                                        buttonRight.setChecked(!onOff);
                                    }
                                    SwitchListener.onClick(null);
                                }
                            });
            builder1.setNegativeButton(R.string.ls_no,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert11 = builder1.create();
            alert11.show();
            TextView textView = (TextView) alert11.findViewById(android.R.id.message);
            textView.setTextSize(pageAct.iKNX.appSettings.GSF *14);
            Button b = alert11.getButton(DialogInterface.BUTTON_POSITIVE);
            b.setTextSize(pageAct.iKNX.appSettings.GSF *12);
            Button c = alert11.getButton(DialogInterface.BUTTON_NEGATIVE);
            c.setTextSize(pageAct.iKNX.appSettings.GSF *12);
        }
    };

    boolean twobutton = false;
    boolean longpress = false;
    boolean readonly = false;
    boolean confirm = false;
    ToggleButton buttonRight;
    ToggleButton buttonLeft;
    CheckableImageView buttonStatus;
	
	/**
	 * Displayed state: checked toggle or status image means true. The value on the bus is onOff !=
	 * invers.
	 */
	boolean onOff;
    /**
     * State before the last toggle, kept so a stop click can put the display back to it.
     */
    boolean onOffOld;
    /**
     * State captured when a confirm dialog opens; the yes handler restores it before flipping.
     */
    boolean onOffNew;
	/**
	 * Set by a "stop=<group>" entry in extra. In single-button mode it turns the click after a
	 * toggle into a stop command instead of a second toggle.
	 */
	boolean stopJal = false;
	String stopJalGroup = "";

    /**
     * Central send path for single-button mode and for confirmed clicks. It expects the toggle (or
     * buttonStatus in two-button mode) to have been flipped already, compares it with onOff, and
     * sends only on a change.
     */
    private OnClickListener SwitchListener = new OnClickListener() {
         @Override
         public void onClick(View v) {
             // justStarted marks that a toggle was just sent. It expires 120000 ms (two minutes)
             // after the last click. Example: toggle at t=0 sets it; a click at t=30 s still finds
             // it set and sends stop; a click at t=200 s finds it expired and toggles normally.
             if ( stopJal == true) {
                if ( justStarted == true ) {
                    long now = System.currentTimeMillis();
                    if ( now - lastManualUpdate > 120000) justStarted = false;
                }
                lastManualUpdate = System.currentTimeMillis();
			    // Stop click: the display and onOff go back to the state before the movement
			    // began, and "0" goes to the stop group instead of the send group.
			    if ( justStarted == true ) {
				    if ( twobutton == true) {
				        buttonStatus.setChecked(onOffOld);
				    } else {
				        buttonRight.setChecked(onOffOld);
				    }
				    onOff = onOffOld;
				    justStarted = false;
                    pageAct.iKNX.setFiredByChange();
                    plusIndicatorCount();
				    pageAct.iKNX.setValueForGroup("0",stopJalGroup,"1.001",self);
				    return;
			    }
                
			}  
		    // Reads the new state from whichever view shows it in the current mode.
		    boolean tmpstateA = buttonRight.isChecked();
            if ( twobutton == true) {
				tmpstateA = buttonStatus.isChecked();
			}
			// A click that leaves the shown state equal to onOff sends nothing.
			if ( onOff == tmpstateA) return;
			onOffOld = onOff;
			// Only cells with a stop group arm the stop window; the next click within two minutes
			// then takes the stop branch above.
			if ( stopJal ) justStarted = true;
		    onOff = tmpstateA;
            pageAct.iKNX.setFiredByChange();
            plusIndicatorCount();
            // Sends onOff XOR invers: for an inverted cell turned off, "1" is sent and stored.
            if( onOff && !invers ) {
                pageComponent.setCurrentIValue(1);
                pageAct.iKNX.setValueForGroup("1",pageComponent.sendgroup,"1.001",self);
            } else if( !onOff && invers ) {
                pageComponent.setCurrentIValue(1);
                pageAct.iKNX.setValueForGroup("1",pageComponent.sendgroup,"1.001",self);
            } else {
                pageAct.iKNX.setValueForGroup("0",pageComponent.sendgroup,"1.001",self);
                pageComponent.setCurrentIValue(0);
            }
            updateIconStatus();
        }
    };

    /**
     * Runs on the UI thread once a two-button press has been held for longPressTime ms. It sends
     * the move command to the send group and marks the press as long, so the release sends no
     * stop.
     */
    private Runnable longpressTimerFired = new Runnable() {
        @Override
        public void run() {
            longpress = true;
            // Right button (tag 1) sends "0" and left button (tag 2) sends "1"; invers swaps them.
            // buttonStatus is set to match the sent value, so sending "0" shows invers as its
            // state.
            if ( (longpress1or2==1 && invers==false ) || (longpress1or2==2 && invers==true ) ) {
			    pageAct.iKNX.setValueForGroup("0",pageComponent.sendgroup,"1.001",self);
                plusIndicatorCount();
                if ( twobutton == true) {
                    buttonStatus.setChecked(invers);
                } else {
                    buttonRight.setChecked(false);
                }
			} else{
			    pageAct.iKNX.setValueForGroup("1",pageComponent.sendgroup,"1.001",self);
                plusIndicatorCount();
                if ( twobutton == true) {
                    buttonStatus.setChecked(!invers);
                } else {
                    buttonRight.setChecked(true);
                }
		    }
        }
    };

    /**
     * Used only on the two buttons in two-button mode. It tells a short tap from a long press by
     * timing the hold with a Timer, and consumes every event so the buttons never receive clicks.
     */
    private View.OnTouchListener SwitchTouchListener = new View.OnTouchListener() {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false in read-only mode leaves the event unhandled, so nothing is sent.
            if ( readonly) return false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                longpress = false;
				// The tag set in the constructor is an Integer, 1 or 2; a view without one would
				// fail here.
				longpress1or2 = (Integer) v.getTag();
                // The Timer thread must not touch views, so the task only hands
                // longpressTimerFired to timerMethod, which posts it to the UI thread.
                longpresstimer = new Timer();
                longpresstimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerMethod(longpressTimerFired);
                    }
                }, longPressTime);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // Cancelling on release keeps a short tap from also being treated as a long press.
                if (longpresstimer != null) {
                    longpresstimer.cancel();
                    longpresstimer = null;
                }
                if ( longpress == false ) {
                    // Without a stop group a short tap sends nothing. The literal "" set in the
                    // constructor stays in place unless a "stop=" entry gives a value.
                    if ( stopJalGroup=="" ) return true;
					// A short tap sends to the stop group with the same button/invers mapping as
					// the long press: right sends "0", left sends "1", swapped when inverted.
					if ( (longpress1or2==1 && invers==false ) || (longpress1or2==2 && invers==true ) ) {
			            pageAct.iKNX.setValueForGroup("0",stopJalGroup,"1.001",self);
                        plusIndicatorCount();
			        } else{
			            pageAct.iKNX.setValueForGroup("1",stopJalGroup,"1.001",self);
                        plusIndicatorCount();
			        }
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (longpresstimer != null) {
                    longpresstimer.cancel();
                    longpresstimer = null;
                }
            }
            //True if the listener has consumed the event, false otherwise.
            //if false is return we will receive an onClickEvent
            return true;
        }
    };

    private void timerMethod(Runnable timerTick)
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.
        //We call the method that will work with the UI
        //through the runOnUiThread method.
        pageAct.runOnUiThread(timerTick);
    }

	/**
	 * Set when extra contains "Inv". It swaps the sent values and the icon states, but never what
	 * onOff means on screen.
	 */
	boolean invers;
	/**
	 * True right after a toggle on a cell with a stop group; see the two-minute window in
	 * SwitchListener.
	 */
	boolean justStarted;
	/**
	 * Time of the last click seen by SwitchListener, in milliseconds; the start of the stop
	 * window.
	 */
	long lastManualUpdate;
	/**
	 * Inside the anonymous listeners "this" is the listener, so this field passes the cell itself
	 * to setValueForGroup.
	 */
	private SwitchCell self = this;
	
    /**
     * Builds the cell from pageComponent. The extra string is parsed before inflating the layout,
     * because it decides the layout mode, the icon pair and which listeners are attached. All
     * sizes are multiples of lineHeight in dp, converted to pixels with +0.5 rounding.
     */
    @SuppressLint({"InflateParams", "CutPasteId"})
    public SwitchCell(Context context, CTPageController ctPageAct, PageComponent pageComponent,
    				  int textcolor, int buttoncolor) {
        super(context, ctPageAct, pageComponent, textcolor,buttoncolor);

		// Any nonzero stored value counts as on; the Inv branch below may flip it.
		onOff=pageComponent.getCurrentIValue() != 0;
        onOffOld=onOff;
        onOffNew=onOff;
		stopJal = false;
		stopJalGroup = "";
		
		String iconOffStr = "light_off";
        String iconOnStr = "light_on";
		// "SW999" selects icons built from the cicon entries through localImages instead of named
		// drawables.
		boolean localImg = pageComponent.extra != null && pageComponent.extra.startsWith("SW999"); 
		int cicon1nr = -1;
		int cicon1id = -1;
		int cicon2nr = -1;
		int cicon2id = -1;
		boolean cicon1inv = false;
		boolean cicon2inv = false;
		float BJEREM = pageAct.iKNX.BJEREM;
        float GSF = pageAct.iKNX.appSettings.GSF;
        // Base unit for every size below. Example: GSF 1 and BJEREM 10 give lineHeight 10, a 40 dp
        // inner row and 30 dp buttons with 5 dp top and bottom margins, which fill the row
        // exactly.
        float lineHeight = GSF * BJEREM;

        // Starts the stop window as already expired.
        lastManualUpdate = System.currentTimeMillis()-120000;

        if (pageComponent.extra != null && pageComponent.extra.length()>0 ) {
            // Both flags are substring tests anywhere in extra, not key=value entries.
            if (pageComponent.extra.contains("RO") ) {
                readonly = true;
            }
            if (pageComponent.extra.contains("Inv") ) {
                invers = true;
                // onOff is the sent value XOR invers, so an inverted cell starts from the inverse.
                onOff = !onOff;
                onOffOld = onOff;
                onOffNew = onOff;
            }
            // The first matching "SWnnn" prefix picks the off/on drawable names. An unmatched or
            // missing prefix keeps light_off/light_on, and with SW999 these names are not used.
            if (pageComponent.extra.startsWith("SW001") ) {
                iconOffStr = "im001";
                iconOnStr = "im002";
            } else {
                if (pageComponent.extra.startsWith("SW002") ) {
                    iconOnStr = "im005";
                    iconOffStr = "im003";
                } else {
                    if (pageComponent.extra.startsWith("SW003") ) {
                        iconOffStr = "im003";
                        iconOnStr = "im004";
                    } else {
                        if (pageComponent.extra.startsWith("SW004") ) {
                            iconOffStr = "im004";
                            iconOnStr = "im005";
                        } else {
                            if (pageComponent.extra.startsWith("SW005") ) {
                                iconOffStr = "im007";
                                iconOnStr = "im006";
                            } else {
                                if (pageComponent.extra.startsWith("SW006") ) {
                                    iconOnStr = "im010";
                                    iconOffStr = "im008";
                                } else {
                                    if (pageComponent.extra.startsWith("SW007") ) {
                                        iconOffStr = "im008";
                                        iconOnStr = "im009";
                                    } else {
                                        if (pageComponent.extra.startsWith("SW008") ) {
                                            iconOffStr = "im009";
                                            iconOnStr = "im010";
                                        } else {
                                            if (pageComponent.extra.startsWith("SW009") ) {
                                                iconOffStr = "im011";
                                                iconOnStr = "im012";
                                            } else {
                                                if (pageComponent.extra.startsWith("SW010") ) {
                                                    iconOffStr = "im013";
                                                    iconOnStr = "im014";
                                                } else {
                                                    if (pageComponent.extra.startsWith("SW011") ) {
                                                        iconOffStr = "im015";
                                                        iconOnStr = "im016";
                                                    } else {
                                                        if (pageComponent.extra.startsWith("SW012") ) {
                                                            iconOffStr = "im017";
                                                            iconOnStr = "im018";
                                                        } else {
                                                            if (pageComponent.extra.startsWith("SW013") ) {
                                                                iconOffStr = "im019";
                                                                iconOnStr = "im020";
                                                            } else {
                                                                if (pageComponent.extra.startsWith("SW014") ) {
                                                                    iconOffStr = "im021";
                                                                    iconOnStr = "im022";
                                                                } else {
                                                                    if (pageComponent.extra.startsWith("SW015") ) {
                                                                        iconOffStr = "im023";
                                                                        iconOnStr = "im024";
                                                                    } else {
                                                                        if (pageComponent.extra.startsWith("SW016") ) {
                                                                            iconOffStr = "im025";
                                                                            iconOnStr = "im026";
                                                                        } else {
                                                                            if (pageComponent.extra.startsWith("SW017") ) {
                                                                                iconOffStr = "im027";
                                                                                iconOnStr = "im028";
                                                                            } else {
                                                                                if (pageComponent.extra.startsWith("SW018") ) {
                                                                                    iconOffStr = "im029";
                                                                                    iconOnStr = "im033";
                                                                                } else {
                                                                                    if (pageComponent.extra.startsWith("SW019") ) {
                                                                                        iconOffStr = "im029";
                                                                                        iconOnStr = "im032";
                                                                                    } else {
                                                                                        if (pageComponent.extra.startsWith("SW020") ) {
                                                                                            iconOffStr = "im029";
                                                                                            iconOnStr = "im031";
                                                                                        } else {
                                                                                            if (pageComponent.extra.startsWith("SW021") ) {
                                                                                                iconOffStr = "im029";
                                                                                                iconOnStr = "im030";
                                                                                            } else {
                                                                                                if (pageComponent.extra.startsWith("SW022") ) {
                                                                                                    iconOffStr = "im030";
                                                                                                    iconOnStr = "im033";
                                                                                                } else {
                                                                                                    if (pageComponent.extra.startsWith("SW023") ) {
                                                                                                        iconOffStr = "im034";
                                                                                                        iconOnStr = "im035";
                                                                                                    } else {
                                                                                                        if (pageComponent.extra.startsWith("SW024") ) {
                                                                                                            iconOffStr = "im036";
                                                                                                            iconOnStr = "im037";
                                                                                                        } else {
                                                                                                            if (pageComponent.extra.startsWith("SW025") ) {
                                                                                                                iconOffStr = "im038";
                                                                                                                iconOnStr = "im039";
                                                                                                            }
																										}
																									}
																								}
																							}
																						}
																					}
																				}
																			}
																		}
																	}
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}

            // Then extra is read as comma-separated key=value entries, for example
            // "SW003,confirm=1,twobutton=1". Entries without "=" (such as a bare "SW003" or "RO")
            // give one part and are skipped.
            String[] tmpParam = pageComponent.extra.split(",");
            String[] labelParts;
            for (String item: tmpParam){
                labelParts = item.split("=");
                if ( labelParts.length>1 ) {
                    if ( labelParts[0].equals("confirm") ) {
                        try {
                        	// Only a positive integer turns confirmation on; "confirm=0" or a
                        	// non-number leaves it off without error.
                        	if ( Integer.valueOf(labelParts[1]) >0) confirm= true;
                        } catch (Exception e) {

                        }
                    }
                    // The value becomes the stop group. stop, twobutton and confirm may all be set
                    // together.
                    if ( labelParts[0].equals("stop") ) {
                	    stopJal = true;
                	    justStarted = false;
                	    stopJalGroup = labelParts[1];
                    }
                    // Any value turns two-button mode on, but a value must be present, as in
                    // "twobutton=1".
                    if ( labelParts[0].equals("twobutton") ) {
                	    twobutton = true;
                    }
                    // The cicon entries feed localImages only when localImg is set. A bad number
                    // leaves -1, and the inv flags are true only for the exact value "1".
                    if ( labelParts[0].equals("cicon1nr") ) {
                        try {
                            cicon1nr = Integer.valueOf(labelParts[1]);
                        } catch (Exception e) {
                        }
                    }
                    if ( labelParts[0].equals("cicon1id") ) {
                        try {
                            cicon1id = Integer.valueOf(labelParts[1]);
                        } catch (Exception e) {
                        }
                    }
                    if ( labelParts[0].equals("cicon1inv") ) {
                        try {
                            cicon1inv = labelParts[1].equals("1");
                        } catch (Exception e) {
                        }
                    }
                    if ( labelParts[0].equals("cicon2nr") ) {
                        try {
                            cicon2nr = Integer.valueOf(labelParts[1]);
                        } catch (Exception e) {
                        }
                    }
                    if ( labelParts[0].equals("cicon2id") ) {
                        try {
                            cicon2id = Integer.valueOf(labelParts[1]);
                        } catch (Exception e) {
                        }
                    }
                    if ( labelParts[0].equals("cicon2inv") ) {
                        try {
                            cicon2inv = labelParts[1].equals("1");
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
		
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Label-on-top layout for small pages: the cell grows from 4 to 6.7 lineHeights, and the
        // outer frame is 2 dp taller than the inner row.
        if ( ctPageAct.tosmall && pageComponent.labelToTop ) {
            v = mInflater.inflate(R.layout.cell_switchtt, null);
        } else {
            v = mInflater.inflate(R.layout.cell_switch, null);
        }
        addView(v);
		
		Resources r = getResources();
		int px;
		LinearLayout.LayoutParams paramsBJE;
        LinearLayout switch_ll = (LinearLayout) v.findViewById(R.id.switch_ll);
        LinearLayout switch_llm = (LinearLayout) v.findViewById(R.id.switch_llm);
        if ( ctPageAct.tosmall && pageComponent.labelToTop) {
            px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2.0f + 6.7f*lineHeight,r.getDisplayMetrics()) + 0.5);
            switch_llm.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
            px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6.7f*lineHeight,r.getDisplayMetrics()) + 0.5);
            switch_ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
        } else {
            px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2.0f + 4.0f*lineHeight,r.getDisplayMetrics()) + 0.5);
            switch_llm.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
            px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.0f*lineHeight,r.getDisplayMetrics()) + 0.5);
            switch_ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, px));
        }
        float panelmargin = 0.5f*lineHeight;
        int buttonmargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, panelmargin, r.getDisplayMetrics()) + 0.5);
        int buttonsidemargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,lineHeight,r.getDisplayMetrics()) + 0.5);
        // Buttons are square, 3 lineHeights, with half-lineHeight margins above and below and one
        // lineHeight at the sides.
        int buttonsize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,3.0f*lineHeight,r.getDisplayMetrics()) + 0.5);
        float labelleft = lineHeight * 0.8f;
        int labelleftpx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,labelleft,r.getDisplayMetrics()) + 0.5);

        TextView name = (TextView) v.findViewById(R.id.name);
        buttonRight = (ToggleButton) v.findViewById(R.id.buttonright);
        buttonLeft = (ToggleButton) v.findViewById(R.id.buttonleft);

		paramsBJE = new LinearLayout.LayoutParams(buttonsize,buttonsize);
		paramsBJE.setMargins(buttonsidemargin, buttonmargin, buttonsidemargin, buttonmargin);
        buttonRight.setLayoutParams(paramsBJE);
        buttonLeft.setLayoutParams(paramsBJE);
        buttonStatus = (CheckableImageView) v.findViewById(R.id.buttonstatus);
        paramsBJE = new LinearLayout.LayoutParams(buttonsize,buttonsize,1.0f);
		paramsBJE.setMargins(buttonsidemargin, buttonmargin, buttonsidemargin, buttonmargin);
        buttonStatus.setLayoutParams(paramsBJE);
		
        ImageButton buttonDelete = (ImageButton) v.findViewById(R.id.buttonDelete);
        // Delete button is 4 by 4 lineHeights, with only a right margin of half a lineHeight.
        int pxx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.0f*lineHeight,r.getDisplayMetrics()) + 0.5);
        int pxy = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,4.0f*lineHeight,r.getDisplayMetrics()) + 0.5);
        paramsBJE = new LinearLayout.LayoutParams(pxx, pxy);
        pxx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,panelmargin,r.getDisplayMetrics()) + 0.5);
        paramsBJE.setMargins(0,0,pxx,0);
        buttonDelete.setLayoutParams(paramsBJE);

        if (name != null) {
            name.setText(pageComponent.name);
            name.setTextColor(textcolor);
            name.setPadding(labelleftpx,0,buttonsidemargin,0);
            // Label size is lineHeight rounded to whole sp: GSF 1.2 and BJEREM 10 give 12 sp.
            float labelsize = GSF * BJEREM;
            pxy = (int) (labelsize + 0.5);
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP,pxy);
        }
        View leftline = (View) v.findViewById(R.id.cellLeftLine);
        leftline.setBackgroundColor(pageComponent.getLLColor());

		Drawable up = null;
        Drawable dn = null;
		// "up" is the off icon and "dn" the on icon in both branches.
		if ( localImg) {
            Bitmap icon1 = pageAct.localImages.iconImage( cicon1nr, cicon1id, cicon1inv ,null);
			up = new BitmapDrawable(context.getResources(), icon1);
            Bitmap icon2 = pageAct.localImages.iconImage( cicon2nr, cicon2id, cicon2inv ,null);
			dn = new BitmapDrawable(context.getResources(), icon2);
		} 
		if ( localImg==false) {
	        // Drawables are looked up by the names chosen from the SW prefix.
	        int defaultUpId = context.getResources().getIdentifier(iconOffStr, "drawable",context.getPackageName());
	        int defaulBottomId = context.getResources().getIdentifier(iconOnStr, "drawable",context.getPackageName());
	        up = context.getResources().getDrawable(defaultUpId);
	        dn = context.getResources().getDrawable(defaulBottomId);
		}
		
        // buttonStatus only displays; input comes from the two buttons or the cell.
        buttonStatus.setClickable(false);
        if ( twobutton == true) {
            buttonLeft.setVisibility(View.VISIBLE);
            buttonStatus.setVisibility(View.VISIBLE);

            // Checked means onOff, and onOff is the sent value XOR invers, so this pairing always
            // shows the on icon while "1" is the sent value. Example: inverted, sent "1", onOff
            // false, unchecked, dn.
            StateListDrawable stpicture = new StateListDrawable();
            if ( invers ) {
                stpicture.addState(new int[] {android.R.attr.state_checked}, up);
                stpicture.addState(new int[] {}, dn);
            } else {
                stpicture.addState(new int[] {android.R.attr.state_checked}, dn);
                stpicture.addState(new int[] {}, up);
            }

            buttonStatus.setImageDrawable(stpicture);

            // Tags tell SwitchTouchListener which direction was pressed.
            buttonLeft.setTag((Integer) 2);
            buttonRight.setTag((Integer) 1);
			buttonLeft.setClickable(false);
			buttonRight.setClickable(false);
            buttonLeft.setOnTouchListener(SwitchTouchListener);
            buttonRight.setOnTouchListener(SwitchTouchListener);

            // Only the normal backgrounds are tinted with buttoncolor (SRC_IN keeps their shape);
            // a buttoncolor of 0 keeps the drawables' own colors, and the pressed images are never
            // tinted.
            Drawable buttonbg = context.getResources().getDrawable(R.drawable.bje_down_pressed);
            StateListDrawable leftDrawable = new StateListDrawable();
            leftDrawable.addState(new int[] {android.R.attr.state_checked}, buttonbg);
            buttonbg = context.getResources().getDrawable(R.drawable.bje_down_normal);
            Drawable buttonbg2 = context.getResources().getDrawable(R.drawable.bje_up_normal);
            if ( buttoncolor!=0 ) {
                buttonbg.setColorFilter(new PorterDuffColorFilter(buttoncolor, PorterDuff.Mode.SRC_IN));
                buttonbg2.setColorFilter(new PorterDuffColorFilter(buttoncolor, PorterDuff.Mode.SRC_IN));
            }
            leftDrawable.addState(new int[] {}, buttonbg);
            buttonLeft.setBackgroundDrawable(leftDrawable);

            buttonbg = context.getResources().getDrawable(R.drawable.bje_up_pressed);
            leftDrawable = new StateListDrawable();
            leftDrawable.addState(new int[] {android.R.attr.state_checked}, buttonbg);
            leftDrawable.addState(new int[] {}, buttonbg2);
            buttonRight.setBackgroundDrawable(leftDrawable);

		    buttonStatus.setChecked(onOff);

        } else {
            // Single-button mode: the switch panel is 5 lineHeights wide and the toggle itself
            // carries the state icon.
            LinearLayout switp = (LinearLayout) v.findViewById(R.id.switchpanel);
            px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5.0f*lineHeight,r.getDisplayMetrics()) + 0.5);
            switp.setLayoutParams(new LinearLayout.LayoutParams(px, LayoutParams.MATCH_PARENT));
            buttonStatus.setVisibility(View.GONE);

            StateListDrawable stpicture = new StateListDrawable();
            if ( invers ) {
                stpicture.addState(new int[] {android.R.attr.state_checked}, up);
                stpicture.addState(new int[] {}, dn);
            } else {
                stpicture.addState(new int[] {android.R.attr.state_checked}, dn);
                stpicture.addState(new int[] {}, up);
            }
            buttonRight.setBackgroundDrawable(stpicture);
		    buttonRight.setChecked(onOff);
            // A read-only cell gets no listeners at all. Otherwise both the cell and the toggle
            // react, and the toggle's listener depends on confirm.
            if (readonly) {
                buttonRight.setClickable(false);
            } else {
                v.setOnClickListener(CellListener);
                if (confirm) {
                    buttonRight.setOnClickListener(ConfirmSwitchListener);
                } else {
                    buttonRight.setOnClickListener(SwitchListener);
                }
            }
        }
    }
    /**
     * Time of the last toggle from a real cell click in two-button mode; 0 means the next click
     * toggles.
     */
    long last2bc = 0;

    /**
     * Cell-level click from BaseCell. Read-only cells ignore it entirely, before the base handling
     * runs.
     */
    @Override
    public void onCellClickEx(boolean isrealclick) {
        if (readonly) return;
        super.onCellClickEx(isrealclick);
        if ( twobutton==false ) {
            if ( confirm) {
                // The toggle is flipped by hand here because both listeners expect a flipped
                // toggle, as after a real tap.
                buttonRight.setChecked(!buttonRight.isChecked());
                ConfirmSwitchListener.onClick(null);
            } else {
                buttonRight.setChecked(!buttonRight.isChecked());
                SwitchListener.onClick(null);
            }
        } else {
            // In two-button mode only real clicks act, and they bypass SwitchListener and its
            // two-minute window.
            if ( isrealclick ) {
                long now = System.currentTimeMillis();
                // a second click within a minute stops the movement via the stop group
                if ((now - last2bc > 60000) || stopJalGroup.length() < 2) {
                    onOff = !onOff;
                    buttonStatus.setChecked(onOff);
                    pageAct.iKNX.setFiredByChange();
                    plusIndicatorCount();
                    if ( onOff && !invers ) {
                        pageComponent.setCurrentIValue(1);
                        pageAct.iKNX.setValueForGroup("1",pageComponent.sendgroup,"1.001",self);
                    } else if ( !onOff && invers ) {
                        pageComponent.setCurrentIValue(1);
                        pageAct.iKNX.setValueForGroup("1",pageComponent.sendgroup,"1.001",self);
                    } else {
                        pageAct.iKNX.setValueForGroup("0",pageComponent.sendgroup,"1.001",self);
                        pageComponent.setCurrentIValue(0);
                    }
                    last2bc = now;
                } else {
                    pageAct.iKNX.setValueForGroup("0",stopJalGroup,"1.001",self);
                    // Resetting to 0 makes the next click toggle again. Example: toggle at t=0,
                    // stop at t=20 s, toggle again at t=30 s.
                    last2bc = 0;
                }
                updateIconStatus();
            }
        }
    }
	
	/**
	 * Asks iKNX for the status group's value, with this cell as the receiver.
	 */
	@Override
	public void updateValue() {
	    pageAct.iKNX.getValueForGroup(pageComponent.statusgroup,this,0);
	}

	/**
	 * Acts only on messages for this cell's own status group; other groups are ignored.
	 */
	@Override
	public void processStatusString(String knxGroup, String value, String datapointType) {
        if ( pageComponent.statusgroup.equals(knxGroup) ) setValue(value,"",0);
    }

	/**
	 * Applies a received value to the display and the stored value without sending anything, and
	 * leaves onOffOld and the stop window untouched.
	 */
	@Override
    public void setValue(String value, String datapointType, int reason) {
        try {
            // Any positive integer counts as on, so "2" shows on. A non-integer such as "1.0"
            // throws, leaves the state unchanged and only refreshes the icon.
            if ( Integer.valueOf(value) > 0 ) {
                pageComponent.setCurrentIValue(1);
 				onOff = !invers;
            } else {
              	pageComponent.setCurrentIValue(0);
               	onOff = invers;
            }
            if ( twobutton ) {
                buttonStatus.setChecked(onOff);
            } else {
                buttonRight.setChecked(onOff);
            }
        } catch (Exception e) {}
        updateIconStatus();
    }

	/**
	 * Group messages other than the status group do not affect this cell.
	 */
	@Override
	public void processGroupString(String knxGroup, String value, String datapointType) {
    }

}
