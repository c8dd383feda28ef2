/*
 * Keeps two stacks of view controllers, a main stack shown in the main container and an optional
 * left stack shown in the left container, and moves their views in and out with slide animations
 * as controllers are pushed, popped or replaced. After each change it repaints the title bars,
 * back and right buttons and connection indicator from whichever controllers sit on top of the
 * stacks. It also builds the PIN, MVC and setup-account popups: gotoMenu, gotoPage and requestMVC
 * record in popupmenuNr, savepagepin and mvcint what the popup is for, and the shared OK listener
 * reads those fields to decide what to open once the entry matches. setupContentView (or
 * onConfigurationChanged) must run before any method that touches the containers, and iKNX must be
 * assigned before the popup, page and bar methods, which read its settings. A null leftContainer
 * means the inflated layout has no left pane, and most methods branch on that to choose between a
 * single-pane flow and a two-pane flow.
 */
package de.evmevan.controltouch;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import de.evmevan.controltouch.config.AccountSetupController;
import de.evmevan.controltouch.config.ConfigSetupController;
import de.evmevan.controltouch.config.SetupController;
import de.evmevan.controltouch.config.SimulationController;
import de.evmevan.controltouch.iKNX.PopupError;
import de.evmevan.controltouch.iKNX.PopupErrorTwo;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.startup.StartupController;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class LayoutController {
	protected Context context;
	/**
	 * Public and assigned from outside; its appSettings supply the scale factor GSF, the PINs and
	 * the account data that the popup, page, bar and connection code reads.
	 */
	public iKNXController iKNX;
    /**
     * Holds the views of the controllers in pageCons; it is looked up again after each layout
     * inflation.
     */
    public RelativeLayout mainContainer;
	/**
	 * Null when the inflated layout has no left pane; this null test is what selects the
	 * single-pane branches throughout the class.
	 */
	public RelativeLayout leftContainer;
	private pageActivity activity;
	/**
	 * Main stack; the last element is the top controller that currentCTViewController returns, and
	 * index 0 is the base.
	 */
	private ArrayList<CTViewController> pageCons = null;
	/**
	 * Left stack, in the same order as pageCons; it stays null until a left pane needs it and is
	 * set back to null when a layout without a left pane is inflated.
	 */
	private ArrayList<CTViewController> leftPageCons = null;
	public BJEStyler styler;
	/**
	 * Its visibility doubles as state: GONE here means the left pane is hidden, which updateBar,
	 * the back button and onConfigurationChanged all test.
	 */
	public LinearLayout leftPanellayout;
	public LinearLayout mainPanellayout;
	public RelativeLayout container;
	
	/**
	 * PIN of the page that is waiting behind the PIN popup; popupOKListener compares the entry
	 * against it when popupmenuNr is -1.
	 */
	private String savepagepin = "";
	/**
	 * Selects what popupOKListener does: -1 checks a page PIN, 995 checks an MVC code, and 0 to 6,
	 * 11 or 12 check the setup PIN for a menu.
	 */
	private int popupmenuNr = -1;
	/**
	 * The most recently created popup; the OK, cancel and keyboard code reads its edit field even
	 * after it has been dismissed, because the field is never cleared.
	 */
	public PopupWindow popupMenu= null;
	/**
	 * Set only by setupPopup so the setup OK listener and the cancel listener can tell whether the
	 * open popup is the setup-account one.
	 */
	public PopupWindow setupPopupMenu= null;
	/**
	 * Set whenever a menu controller is pushed; while true, non-animated warnings, the simulation
	 * warning and the connection labels are suppressed.
	 */
	public boolean configMenuDisplayed = false;
	/**
	 * Looked up again on every updateBar call and shown or hidden by updateConStatus.
	 */
	public ImageView constatus = null;
	
	/**
	 * Read when a page PIN is accepted so the page opens the same way it was requested; gotoPage
	 * resets it to false on every run that gets past its early returns.
	 */
	public boolean gotoPageSinglePage = false;
	/**
	 * Expected MVC code set by requestMVC and compared with the number typed into the MVC popup.
	 */
	public int mvcint = -1;

	
	/**
	 * Only the styler and an empty main stack are created; the containers stay null until
	 * setupContentView, and leftPageCons stays null until a left pane is used.
	 */
	public LayoutController(pageActivity pa) {
		activity = pa;
		styler = new BJEStyler();
		pageCons = new ArrayList<CTViewController>();
		leftPageCons = null;
	}


	/**
	 * Shows or hides the two panes and calls willShow or willHide on the top controller of the
	 * pane whose visibility changes; it does nothing when the layout has no left pane.
	 */
	public void preferFullScreenPage(boolean full, CTViewController vc) {
		if (leftPanellayout == null) return;
		CTViewController cvc;
		// A null vc with full false restores both panes, notifying only panes that were hidden
		// before.
		if (vc == null && full == false) {
			if (mainPanellayout.getVisibility() != View.VISIBLE) {
				mainPanellayout.setVisibility(View.VISIBLE);
				cvc = currentCTViewController();
				if (cvc != null) cvc.willShow();
			}
			if (leftPanellayout.getVisibility() != View.VISIBLE) {
				leftPanellayout.setVisibility(View.VISIBLE);
				cvc = currentLeftCTViewController();
				if (cvc != null) cvc.willShow();
			}
			return;
		}
		// When vc is the left top, full means the left pane takes the whole screen; otherwise the
		// main pane is only made visible again.
		cvc = currentLeftCTViewController();
		if (cvc == vc) {
			if (full == true) {
				if (leftPanellayout.getVisibility() != View.VISIBLE) {
					leftPanellayout.setVisibility(View.VISIBLE);
					if (cvc != null) cvc.willShow();
				}
				mainPanellayout.setVisibility(View.GONE);
				cvc = currentCTViewController();
				// willHide is sent to the main top here even if the main pane was already GONE.
				if (cvc != null) cvc.willHide();
				return;
			}
			if (mainPanellayout.getVisibility() != View.VISIBLE) {
				mainPanellayout.setVisibility(View.VISIBLE);
				cvc = currentCTViewController();
				if (cvc != null) cvc.willShow();
			}
			return;
		}
	
		// For any other vc, full means the main pane takes the screen and the left pane goes;
		// non-full shows both panes.
		if (full == true) {
			if (mainPanellayout.getVisibility() != View.VISIBLE) {
				mainPanellayout.setVisibility(View.VISIBLE);
				CTViewController mvc = currentCTViewController();
				if (mvc != null) mvc.willShow();
			}
			leftPanellayout.setVisibility(View.GONE);
			if (cvc != null) cvc.willHide();
			return;
		} 
		if (leftPanellayout.getVisibility() != View.VISIBLE) {
			leftPanellayout.setVisibility(View.VISIBLE);
			if (cvc != null) cvc.willShow();
		}
		if (mainPanellayout.getVisibility() != View.VISIBLE) {
			mainPanellayout.setVisibility(View.VISIBLE);
			cvc = currentCTViewController();
			if (cvc != null) cvc.willShow();
		}
	}
	
	
	/**
	 * Moves the base of the main stack onto the top of the left stack; pageCons must not be empty
	 * and leftPageCons must not be null.
	 */
	private void moveOneLCToLeft() {
		CTViewController pc = pageCons.get(0);
		pageCons.remove(0);
		leftPageCons.add(pc); // onto left side
		ViewGroup parent = (ViewGroup)pc.view.getParent();
		// An Android view can have only one parent, so the view is detached from its old container
		// before it is added to the new one.
		if(parent != null) { parent.removeView(pc.view); }
		leftContainer.addView(pc.view);
		pc.bringToFrontEx(false);
	}
	
	/**
	 * Moves the left top to index 0 of the main stack, and its view to child index 0 so it sits
	 * beneath the views already in the main container.
	 */
	private void moveOneLCToRight() {
		CTViewController pc = currentLeftCTViewController();
		leftPageCons.remove(pc);
		pageCons.add(0, pc);
		ViewGroup parent = (ViewGroup)pc.view.getParent();
		if(parent != null) { parent.removeView(pc.view); }
		// Example: left [L0, L1] and main [M0]; the first call yields main [L1, M0] and the second
		// yields main [L0, L1, M0], so repeated calls keep the original order.
		mainContainer.addView(pc.view, 0);
	}
	
	/**
	 * Replaces the whole stack of the target container with pc alone; any deeper controllers are
	 * dropped from the list and the container, and only the old top is re-added so it can slide
	 * out.
	 */
	private void setupPageController(RelativeLayout targetLayout, CTPageController pc, boolean animate) {
		CTViewController cvc;
		if (targetLayout == leftContainer) {
			// Created lazily because the left stack stays null until a left pane is actually used.
			if (leftPageCons == null) leftPageCons = new ArrayList<CTViewController>();
			// With an empty stack there is nothing to animate, so pc is attached and brought to
			// the front at once.
			if (leftPageCons.size() < 1) {
				leftContainer.removeAllViews();
				pc.removeFromParentView();
				leftPageCons.add(pc);
				leftContainer.addView(pc.view);
				pc.bringToFrontEx(false);
			} else {
				cvc = currentLeftCTViewController();
				// The list is cleared before pc is added, so pc becomes both the base and the top
				// of the stack.
				leftPageCons.clear();
				leftPageCons.add(pc);
				leftContainer.removeAllViews();
				cvc.removeFromParentView();
				pc.removeFromParentView();
				// The old top is added first so that pc, added after it, lies above it while the
				// old top slides away.
				leftContainer.addView(cvc.view);
				leftContainer.addView(pc.view);
				// Makes the old top remove its own view once its slide-out ends, so it does not
				// linger in the container.
				cvc.removeFromContainerWhenHiding = true;
				cvc.slideOutLeft();
				if (animate == true) {
					pc.slideInRight();
				} else {
					pc.bringToFront();
				}
			}
		} else {
			// Same replacement as the left branch, applied to the main container and pageCons.
			if (pageCons.size() < 1) {
				mainContainer.removeAllViews();
				pc.removeFromParentView();
				mainContainer.addView(pc.view);
				pc.bringToFrontEx(false);
				pageCons.add(pc);
			} else {
				cvc = currentCTViewController();
				pageCons.clear();
				pageCons.add(pc);
				mainContainer.removeAllViews();
				cvc.removeFromParentView();
				pc.removeFromParentView();
				mainContainer.addView(cvc.view);
				mainContainer.addView(pc.view);
				cvc.removeFromContainerWhenHiding = true;
				cvc.slideOutLeft();
				if (animate == true) {
					pc.slideInRight();
				} else {
					pc.bringToFront();
				}
			}
		}
	}

	
	/**
	 * Inflates the main layout and caches the containers and panes; call this before pushing
	 * controllers or calling updateBar.
	 */
	public void setupContentView() {
		// Reset first so that a failed lookup below leaves null rather than views from a previous
		// layout.
		leftPanellayout = null;
		mainPanellayout = null;
		activity.setContentView(R.layout.main);
		// Any exception while looking up the left-pane views is ignored, leaving those fields as
		// they were set above; the two-pane code then treats the layout as single-pane.
		try {
			mainPanellayout = (LinearLayout) activity.findViewById(R.id.mainlayout);
			leftContainer =  (RelativeLayout) activity.findViewById(R.id.pagelayoutL);
			leftPanellayout = (LinearLayout) activity.findViewById(R.id.leftPanellayout);
		} catch (Exception e){
			
		}
		mainContainer = (RelativeLayout) activity.findViewById(R.id.pagelayout);
		
		ImageButton ib1 =  (ImageButton) activity.findViewById(R.id.barButtonLeft);
		ib1.setOnClickListener(backButtonListener);
		// The main back button starts hidden; updateBar decides later whether it is shown.
		ib1.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Reloads the tables of the left top, only when it is a page controller, and of every
	 * controller on the main stack.
	 */
	public void setupMenuUpdate(int tabnr) {
		if (leftPageCons != null) {
			CTViewController cvc = currentLeftPageController();
			if (cvc != null) {
				cvc.updateTable();
			}
		}
		for (int i = 0; i < pageCons.size(); i++) {
			CTViewController cvc = pageCons.get(i);
			cvc.updateTable();				
		}
	}
	
	/**
	 * Applies a bar background colour and an optional title colour.
	 */
	@SuppressLint("NewApi")
	public void setBarColors(LinearLayout l, int bgc, TextView t, int fgc) {
		// Subtracting 0x1000000 lowers the top (alpha) byte of the ARGB colour by one, for example
		// 0xFF336699 becomes 0xFE336699.
		l.setBackgroundColor(bgc  - 0x1000000);
		if (t != null) t.setTextColor(fgc);
	}
	
	/**
	 * Installs pageComp as the new root page. With a left pane it becomes the only left controller
	 * and the main stack is emptied; without one it replaces the main stack.
	 */
	public void setNewMainPageComponentEx(PageComponent pageComp, boolean animate, boolean makeSetupMenu) {
		if (leftContainer != null) {
			// Main controllers are only detached from their container here; onDestroy is not
			// called on them.
			while (pageCons.size() > 0) {
				CTViewController cvc = pageCons.get(0);
				pageCons.remove(0);
				ViewGroup parent = (ViewGroup)cvc.view.getParent();
				if(parent != null) { parent.removeView(cvc.view); }
			}
			CTPageController pc = CTPageController.createNewPageController(activity, pageComp, leftContainer);
			// When a setup menu follows, the root is installed without animation, so only the menu
			// push below is seen.
			setupPageController(leftContainer, pc, (makeSetupMenu == true) ? false : animate);
		} else {
			CTPageController pc = CTPageController.createNewPageController(activity, pageComp, mainContainer);
			setupPageController(mainContainer, pc, (makeSetupMenu == true) ? false : animate);			
		}
		updateBar();
		
		// The setup menu is pushed without animation from the top of the stack that now holds the
		// root page.
		if (makeSetupMenu == true) {
			configMenuDisplayed = true;
			SetupController scvc = new SetupController(activity, 1, mainContainer, null);
			if (leftContainer != null) {
				pushCTViewController((CTViewController)scvc, currentLeftCTViewController(), false);
			} else {
				pushCTViewController((CTViewController)scvc, currentCTViewController(), false);
			}
		}
		// An empty first section of the root page brings up the startup screen; getSection(0)
		// assumes at least one section exists.
		if (pageComp.getSection(0).getNumberOfCells() < 1) {
			activity.showStartupScreen();
		} else if (activity.startupController instanceof StartupController) {
			// a main page with cells (a demo, a reloaded profile) takes the startup screen's place
			activity.hideStartupScreen();
		}
	}

	
	
	/**
	 * Forwards onPause to the left top, only when it is a page controller, and to every controller
	 * on the main stack; onResume and onDestroy follow the same pattern.
	 */
	public void onPause() {
		CTViewController cvc = currentLeftPageController();
		if (cvc != null) cvc.onPause();
		for (int i = 0; i < pageCons.size(); i++) {
			cvc = (CTViewController)pageCons.get(i);
			if (cvc != null) cvc.onPause();
		}
	}
	
	public void onResume() {
		CTViewController cvc = currentLeftPageController();
		if (cvc != null) cvc.onResume();
		for (int i = 0; i < pageCons.size(); i++) {
			cvc = (CTViewController)pageCons.get(i);
			if (cvc != null) cvc.onResume();
		}		
	}
	
	protected void onDestroy() {
		CTViewController cvc = currentLeftPageController();
		if (cvc != null) cvc.onDestroy();
		for (int i = 0; i < pageCons.size(); i++) {
			cvc = (CTViewController)pageCons.get(i);
			if (cvc != null) cvc.onDestroy();
		}		
	}
	
	/**
	 * Returns the top of the main stack, or null when the stack is empty.
	 */
	public CTViewController currentCTViewController() {
		if (pageCons.size() < 1) return null;
		return pageCons.get(pageCons.size() - 1);
	}
	
	/**
	 * Forwards a tap on the main title to the main top, if there is one.
	 */
	public void onPageTitleClick(View v) {
		if (currentCTViewController() != null) currentCTViewController().pageTitleClick();
	}

	/**
	 * Same forwarding for the left title and the left top.
	 */
	public void onPageTitleClickL(View v) {
		if (currentLeftCTViewController() != null) currentLeftCTViewController().pageTitleClick();
	}

	/**
	 * Returns the top of the left stack, or null when that stack is null or empty.
	 */
	public CTViewController currentLeftCTViewController() {
		if (leftPageCons == null) return null;
		if (leftPageCons.size() < 1) return null;
		return leftPageCons.get(leftPageCons.size() - 1);
	}

	/**
	 * Returns null not only for an empty stack but also when the top is not a page controller,
	 * such as a setup menu.
	 */
	public CTPageController currentPageController() {
		if (pageCons.size() < 1) return null;
		CTViewController vc = pageCons.get(pageCons.size() - 1);
		if (vc instanceof CTPageController) {
			return (CTPageController)vc;
		}
		return null;
	}

	/**
	 * Same as currentPageController, applied to the left stack.
	 */
	public CTPageController currentLeftPageController() {
		if (leftPageCons == null) return null;
		if (leftPageCons.size() < 1) return null;
		CTViewController vc = leftPageCons.get(leftPageCons.size() - 1);
		if (vc instanceof CTPageController) {
			return (CTPageController)vc;
		}
		return null;
	}
	
	
	
	/**
	 * Puts pc on top of a stack, choosing the stack from fromWhere: pc goes to the left stack only
	 * when fromWhere is the current left top and pc is a navigation page controller; every other
	 * push lands on the main stack.
	 */
	public void pushCTViewController(CTViewController pc, CTViewController fromWhere, boolean animate) {

		// Pushing a controller that is already on top of either stack is ignored.
		if (pc == currentCTViewController()) return;
		if (pc == currentLeftCTViewController()) return;
		
		boolean isLeft = false;
		if (fromWhere != null) {
			// Only navigation pages opened from the left top stay in the left pane; other pages
			// opened from there replace the main pane.
			if (fromWhere == currentLeftCTViewController() && pc instanceof CTPageController && ((CTPageController) pc).page.isNavPage) {
				isLeft = true;
			}
		}
        
		if (isLeft == true && leftContainer != null) {
			leftContainer.addView(pc.view);
			if (animate == true) {
				// The old top slides out in both branches; animate only decides whether pc slides
				// in from the right or simply jumps to the front.
				if (currentLeftCTViewController() != null) currentLeftCTViewController().slideOutLeft();
				pc.slideInRight();
			} else {
				if (currentLeftCTViewController() != null) currentLeftCTViewController().slideOutLeft();
				pc.bringToFront();
			}
		} else {
			mainContainer.addView(pc.view);
		
			if (animate == true) {
				if (currentCTViewController() != null) currentCTViewController().slideOutLeft();
				pc.slideInRight();
			} else {
				if (currentCTViewController() != null) currentCTViewController().slideOutLeft();
				pc.bringToFront();
			}
		}
		// The bookkeeping below runs after the animations, while pc is not yet in any list, so
		// currentLeftCTViewController still returns the old left top that fromWhere is compared
		// with.
		ImageButton ibta =  (ImageButton) activity.findViewById(R.id.barButtonLeft);
		// A push that did not come from the left top stacks on the main stack, so the back button
		// is shown.
		if (fromWhere == null || (fromWhere != null && fromWhere != currentLeftCTViewController())) {
			ibta.setVisibility(View.VISIBLE);
		} else {
			if (isLeft == true) {
				// A navigation page pushed in the left pane clears the main pane: every main
				// controller is detached, destroyed and dropped, and the back button is hidden.
				for (int i = 0; i < pageCons.size(); i++) {
					CTViewController pcp = pageCons.get(i);
					pcp.removeFromParentView();
					if (pcp != null) pcp.onDestroy();
				}
				pageCons.clear();
				ibta.setVisibility(View.GONE);
				leftPageCons.add(pc);
				updateBar();
				return;
			} else {
				// A non-navigation page opened from the left top replaces the whole main stack:
				// the old main controllers are destroyed and pc becomes the only entry, so there
				// is nothing to go back to.
				for (int i = 0; i < pageCons.size(); i++) {
					CTViewController pcp = pageCons.get(i);
					if (pcp != null) pcp.onDestroy();
				}
			}
			pageCons.clear();
			ibta.setVisibility(View.GONE);
		}
		pageCons.add(pc);
		updateBar();
	}
	
	
	/**
	 * Tells every page controller in both stacks to hide its pull-down.
	 */
	public void hidePullDown() {
		if (pageCons != null) {
			for (int i = 0; i < pageCons.size(); i++) {
				CTViewController cvc = (CTViewController)pageCons.get(i);
				if (cvc instanceof CTPageController) {
					CTPageController pcl = (CTPageController)cvc;
					pcl.hidePullDown();
				}
			}
		}
		if (leftPageCons != null) {
			for (int i = 0; i < leftPageCons.size(); i++) {
				CTViewController cvc = (CTViewController)leftPageCons.get(i);
				if (cvc instanceof CTPageController) {
					CTPageController pcl = (CTPageController)cvc;
					pcl.hidePullDown();
				}
			}
		}
	}
	
	/**
	 * Pops one controller and keeps the last one; see popCTViewControllerEx for how animate picks
	 * the stack.
	 */
	public void popCTViewController(boolean animate) {
		popCTViewControllerEx(animate, false);
	}
	
	/**
	 * The animate flag selects the stack: true pops the left stack and false pops the main stack,
	 * and both paths run the slide animations. With one controller left, nothing happens unless
	 * all is true, which removes that last controller too.
	 */
	public void popCTViewControllerEx(boolean animate, boolean all) {
		if (animate == true) {
			// A null left stack makes the left pop a no-op.
			if (leftPageCons == null) return;
			if (leftPageCons.size() > 1) {
				// The previous controller is read before the top is removed, so it can slide back
				// in.
				CTViewController prev = (CTViewController) leftPageCons.get(leftPageCons.size() - 2);
				// Set before the slide starts so the top's view leaves the container once it is
				// hidden.
				currentLeftCTViewController().removeFromContainerWhenHiding = true;
				currentLeftCTViewController().slideOutRight();
				leftPageCons.remove(leftPageCons.size()-1); // remove from array
				prev.slideInLeft();
				prev.bringToFrontEx(false);
				// The revealed controller reloads its table, since settings may have changed while
				// it was covered.
				prev.refreshTable();
				updateBar();
			} else if (all) {
				currentLeftCTViewController().removeFromContainerWhenHiding = true;
				currentLeftCTViewController().slideOutRight();
				leftPageCons.remove(leftPageCons.size()-1); // remove from array
				updateBar();
			}
			return;
		}
		// remove
		if (pageCons.size() > 1) {
			CTViewController prev = (CTViewController) pageCons.get(pageCons.size() - 2);
			currentCTViewController().removeFromContainerWhenHiding = true;
			currentCTViewController().slideOutRight();
			pageCons.remove(pageCons.size()-1); // remove
			prev.slideInLeft();
			prev.bringToFrontEx(false);
			prev.refreshTable();
			updateBar();
		} else if (all) {
			currentCTViewController().removeFromContainerWhenHiding = true;
			currentCTViewController().slideOutRight();
			pageCons.remove(pageCons.size()-1); // remove
			updateBar();
		}
	}
	
	
	/**
	 * Opens the menu unless a SetupController is already on top; it does not ask for a PIN, unlike
	 * gotoMenu(0).
	 */
	public void menuButtonPressed() {
		CTViewController cvc = currentCTViewController();
		if (cvc instanceof SetupController) {
			return;
		}
		cvc = new SetupController(activity, 1, mainContainer, null);
		pushCTViewController(cvc, currentCTViewController(), true);
	}
	
	
	/**
	 * Timer tasks run on the timer's own background thread, so view work is handed back to the UI
	 * thread here.
	 */
	private void timerMethod(Runnable r) {
		activity.runOnUiThread(r);
	}
	
	
	/**
	 * Runs the immediate path of hideKeyBoard once the delay has passed.
	 */
	private Runnable hideKeyboardTimer = new Runnable()
	{
	   public void run()
	   {
		   hideKeyBoard(0);
	   }
	};
	
	
	/**
	 * With mswait above zero, a one-shot timer calls back after that many milliseconds. For
	 * example, hideKeyBoard(50) returns at once and about 50 ms later hideKeyBoard(0) runs on the
	 * UI thread.
	 */
	public void hideKeyBoard(int mswait) {
		if (mswait > 0) {
			final Timer mainTimer = new Timer();
			mainTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					// The timer cancels itself in its only run, which ends its background thread.
					mainTimer.cancel();
					timerMethod(hideKeyboardTimer);
				}
			}, mswait);
			return;
		}
		View view = activity.getCurrentFocus();
		InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(view != null && inputManager != null) {
			// The keyboard is closed through the window of the focused view, so nothing happens
			// when no view has focus.
			inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
		if (view != null) view.clearFocus();

		// Focus is also taken off the popup's edit field; popupMenu may still refer to a popup
		// that was already dismissed.
		PopupWindow pop = popupMenu;
		if (pop != null) {
			EditText editText1 = (EditText) pop.getContentView().findViewById(R.id.popupEdit1);
			editText1.clearFocus();
		}
	}
	

	
	/**
	 * Builds the password popup for the setup account with a cancel and an OK button, and
	 * remembers it in setupPopupMenu.
	 */
	@SuppressLint("InflateParams")
	public void setupPopup() {
		Resources r = activity.getResources();
		// Button size is 160 by 40 dp times GSF, rounded to whole pixels by adding 0.5 and
		// truncating. For example, GSF 1.25 on a 1.5 density screen gives 160 × 1.25 × 1.5 = 300
		// px.
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160*iKNX.appSettings.GSF, r.getDisplayMetrics());
		float pixelsHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40*iKNX.appSettings.GSF, r.getDisplayMetrics());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (pixels+0.5), (int) (pixelsHeight+0.5));
        pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixels2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixels3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*iKNX.appSettings.GSF, r.getDisplayMetrics());
        // setMargins takes left, top, right and bottom, so the buttons get 5 dp on top, 2 dp on
        // the right and 1 dp at the bottom, all scaled by GSF. For example, 5 × 1.25 × 1.5 = 9.375
        // plus 0.5 truncates to 9 px.
        param.setMargins(0, (int) (pixels+0.5), (int) (pixels2+0.5), (int) (pixels3+0.5));
		
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.popup_pin, null, false);

		// The true argument makes the popup focusable, so its edit field can receive keyboard
		// input.
		popupMenu = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		TextView tv1 = (TextView) popupMenu.getContentView().findViewById(R.id.popupText1);
		tv1.setText(activity.getResources().getString(R.string.ls_setup_account_p1) + " " + activity.setupusername + "\n" + activity.getResources().getString(R.string.ls_password) + ":");
		// The text size is 14 sp times GSF, rounded to an int, so GSF 1.25 gives 17.5 + 0.5, which
		// truncates to 18.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
		
		
		EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
		editText1.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
		editText1.setText("");
		
		Button ntf1 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton1);
		ntf1.setLayoutParams(param);
		ntf1.setText(R.string.ls_cancel);
		ntf1.setOnClickListener(popupCancelListener);
		ntf1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
		
		Button ntf2 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton2);
		ntf2.setLayoutParams(param);
		ntf2.setText(R.string.ls_ok);
		ntf2.setOnClickListener(setupPopupOKListener);
		ntf2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
		
		// Shown centred over the panels layout; setupPopupMenu then marks this popup as the setup
		// one.
		popupMenu.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
		setupPopupMenu = popupMenu;
	}
	
	
	/**
	 * Stores the setup credentials from the activity together with the typed password, clears the
	 * shared key, the profile selection and the profile list, saves, and then opens the setup menu
	 * through gotoMenu(11000).
	 */
	private Button.OnClickListener setupPopupOKListener = new Button.OnClickListener() {
		public void onClick(View selectedView){
			if (setupPopupMenu != null) {
				// The field is read from popupMenu, which setupPopup set to the same window as
				// setupPopupMenu.
				EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
				if (editText1 != null) {
					iKNX.appSettings.Username = activity.setupusername;
					iKNX.appSettings.DeviceHost = activity.setuplip;
					iKNX.appSettings.DeviceHostRemote = activity.setuprip;
					iKNX.appSettings.Password = editText1.getText().toString();
					iKNX.appSettings.SharedKey = "";
					iKNX.appSettings.Profile = 0;
					iKNX.appSettings.ProfileName = "";
					iKNX.appSettings.profiles.clear();
					
					activity.saveSettingsToFile();
					activity.hideStartupScreen();
					// 11000 makes gotoMenu open the accounts submenu with fromSetupPopup set.
					gotoMenu(11000);
				}	
				setupPopupMenu.dismiss();
			}
			// Cleared even when no setup popup was open, so a second OK press does nothing.
			setupPopupMenu = null;
		}
	};
	
	
	/**
	 * Shared cancel handler for every popup built here: it dismisses the popup and closes the
	 * keyboard; popupmenuNr is not reset.
	 */
	private Button.OnClickListener popupCancelListener = new Button.OnClickListener() {
		public void onClick(View selectedView){
				EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
				editText1.clearFocus();
				popupMenu.dismiss();
				// Only the setup popup is forgotten; other popups leave setupPopupMenu untouched.
				if (popupMenu == setupPopupMenu) setupPopupMenu = null;
				InputMethodManager inpm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				if (selectedView != null && inpm != null) {
					inpm.hideSoftInputFromWindow(selectedView.getWindowToken(), 0);;
				}
				editText1.clearFocus();
			}
		};
	
	/**
	 * Shared OK handler for the PIN and MVC popups; the editor actions call it with a null view,
	 * in which case the keyboard is not hidden through the view. The popup is always dismissed
	 * before the entry is checked, so a wrong entry simply closes it.
	 */
	private Button.OnClickListener popupOKListener = new Button.OnClickListener() {
		public void onClick(View selectedView){
				EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
				String strEdit1 = "";
				if (editText1 != null) {
					strEdit1 = editText1.getText().toString();
				}
				editText1.clearFocus();
				popupMenu.dismiss();
				InputMethodManager inpm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
				if (selectedView != null && inpm != null) {
					inpm.hideSoftInputFromWindow(selectedView.getWindowToken(), 0);;
				}
				
				// MVC check: an entry that does not parse as an int, including an empty one,
				// counts as a mismatch. For example, with mvcint 1234, the entry "1234" passes and
				// "12a" fails.
				if (popupmenuNr == 995) {
					boolean validMVC;
					try {
						validMVC = Integer.parseInt(strEdit1) == mvcint;
					} catch (NumberFormatException e) {
						validMVC = false;
					}
					if (validMVC) {
						// A matching code is stored in the settings and, if the main top is the
						// account setup screen, its check button action runs again.
						iKNX.appSettings.manMVC = mvcint;
						CTViewController vc = currentCTViewController();
						if (vc instanceof AccountSetupController) {
							AccountSetupController account = (AccountSetupController)vc;
							account.checkButtonClick();
						}
					} else {
						// animate true keeps showWarning from being suppressed by an open config
						// menu or a missing page controller.
						showWarning(activity.getResources().getString(R.string.ls_mvc_validation_code), activity.getResources().getString(R.string.ls_mvc_could_not_validate_device), true);
					}
					return;
				}
				
				// Page PIN check: gotoPage returned before resetting activity.profile and
				// activity.page, so they still name the requested page, and it is reopened here
				// with checkPin false.
				if (popupmenuNr == -1) {
					if (savepagepin.compareTo(strEdit1) == 0) {
						gotoPage(activity.profile, activity.page, true, false, gotoPageSinglePage);
					}
					return;
				}
				
				// Any other popupmenuNr is checked against the setup PIN; a wrong entry opens
				// nothing.
				if (iKNX.appSettings.setupPIN.compareTo(strEdit1) == 0) {
					// correct pin.
					ConfigSetupController configMenuToOpen = null; 
					SetupController mainMenuToOpen = null;
					SetupController subMenuToOpen = null;
					SimulationController simuMenuToOpen = null;
					boolean openAccounts = false;
					boolean openProfiles = false;
					
					// For setup numbers only the config controller is opened here, with no
					// SetupController beneath it as gotoMenu has.
					if (popupmenuNr == 1 || popupmenuNr == 11 || popupmenuNr == 12) { // Setup
						configMenuToOpen = new ConfigSetupController(activity, mainContainer);
						if (popupmenuNr == 11) openProfiles = true;
						if (popupmenuNr == 12) openAccounts = true;
					} else if (popupmenuNr == 0) { // Menu
						mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
					} else if (popupmenuNr == 2) { // Scenarios
						mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
						subMenuToOpen = new SetupController(activity, 4, mainContainer, null);
					} else if (popupmenuNr == 3) { // Schedule
						mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
						subMenuToOpen = new SetupController(activity, 10, mainContainer, null);	
					} else if (popupmenuNr == 4) { // Alert
						mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
						subMenuToOpen = new SetupController(activity, 9, mainContainer, null);
					} else if (popupmenuNr == 6) { // Simu
						simuMenuToOpen = new SimulationController(activity, mainContainer, null);
					}
					
					// In the two-pane layout the main and config menus are pushed from the left
					// stack's base. When that base is also the left top, pushCTViewController
					// replaces the main stack with the menu; otherwise the menu is stacked on the
					// main stack.
					if (leftContainer != null) {
						if (mainMenuToOpen != null) {
							configMenuDisplayed = true;
							pushCTViewController(mainMenuToOpen, leftPageCons.get(0), true);
						}
						if (configMenuToOpen != null) {
							configMenuDisplayed = true;
							pushCTViewController(configMenuToOpen, leftPageCons.get(0), true);
						}
						if (simuMenuToOpen != null) {
							configMenuDisplayed = true;
							pushCTViewController(simuMenuToOpen, currentLeftCTViewController(), true);
						}
						if (subMenuToOpen != null) {
							configMenuDisplayed = true;
							// The submenu is pushed from the main top, so it lands above the main
							// menu just pushed.
							pushCTViewController(subMenuToOpen, currentCTViewController(), true);
						}
					} else {
						if (mainMenuToOpen != null) {
							configMenuDisplayed = true;
							// The single-pane path pushes from pageCons.get(0), so the main stack
							// must not be empty here.
							pushCTViewController(mainMenuToOpen, pageCons.get(0), true);
						}
						if (configMenuToOpen != null) {
							configMenuDisplayed = true;
							pushCTViewController(configMenuToOpen, pageCons.get(0), true);
						}
						if (simuMenuToOpen != null) {
							configMenuDisplayed = true;
							// Without a left pane currentLeftCTViewController returns null, and a
							// null fromWhere stacks the controller on the main stack.
							pushCTViewController(simuMenuToOpen, currentLeftCTViewController(), true);
						}
						if (subMenuToOpen != null) {
							configMenuDisplayed = true;
							pushCTViewController(subMenuToOpen, currentLeftCTViewController(), true);
						}
					}
					// The flags are crossed over: popupmenuNr 11 sets openProfiles, which calls
					// openAccountsMenu(false), and 12 sets openAccounts, which calls
					// openProfilesMenu. Net effect: 11 opens accounts and 12 opens profiles, as in
					// gotoMenu.
					if (openAccounts == true) configMenuToOpen.openProfilesMenu();
					if (openProfiles == true) configMenuToOpen.openAccountsMenu(false);
				}
				return;
			}
	};
	
	/**
	 * Opens menu num directly when no PIN is needed; otherwise it shows a digit-only PIN popup and
	 * leaves the opening to popupOKListener. Menus 0, 2, 3, 4 and 6 need the PIN only when a setup
	 * PIN is set and their own RequiresPIN flag is true, while 1, 11 and 12 need it whenever a
	 * setup PIN is set.
	 */
	@SuppressLint("InflateParams")
	public void gotoMenu(int num) {
		Resources r = activity.getResources();
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixelsHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40*iKNX.appSettings.GSF, r.getDisplayMetrics());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (pixels+0.5), (int) (pixelsHeight+0.5));
        pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixels2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixels3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*iKNX.appSettings.GSF, r.getDisplayMetrics());
        param.setMargins(0, (int) (pixels+0.5), (int) (pixels2+0.5), (int) (pixels3+0.5));

		ConfigSetupController configMenuToOpen = null; 
		SetupController mainMenuToOpen = null;
		SetupController subMenuToOpen = null;
		boolean openAccounts = false;
		boolean openProfiles = false;
		boolean fromSetupPopup = false;
		boolean askForPIN = false;
		SimulationController simuMenuToOpen = null;
		
		// If the main pane is hidden in the two-pane layout, both panes are restored first so the
		// menu pushed below is visible.
		if (leftContainer != null && mainPanellayout.getVisibility() == View.GONE) {
			preferFullScreenPage(false, null);
		}
		
		// 11000 comes from the setup account popup and opens the setup menu
		if (num == 11000) {
			num = 11;
			fromSetupPopup = true;
		}
		
		if (num == 0) { // Menu
			if (iKNX.appSettings.setupPIN.length() <= 0 || iKNX.appSettings.mainmenuRequiresPIN == false) {
				mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
			} else {
				askForPIN = true;
			}
		} else if (num == 1 || num == 11 || num == 12) { // Setup
			if (iKNX.appSettings.setupPIN.length() <= 0) {
				mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
				configMenuToOpen = new ConfigSetupController(activity, mainContainer);
				if (num == 11) openAccounts = true;
				if (num == 12) openProfiles = true;
			} else {
				askForPIN = true;
			}
		} else if (num == 2) { // Scenarios
			if (iKNX.appSettings.setupPIN.length() <= 0 || iKNX.appSettings.scenariosRequiresPIN == false) {
				mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
				subMenuToOpen = new SetupController(activity, 4, mainContainer, null);
			} else {
				askForPIN = true;
			}
		} else if (num == 3) { // Schedule
			if (iKNX.appSettings.setupPIN.length() <= 0 || iKNX.appSettings.schedulerRequiresPIN == false) {
				mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
				subMenuToOpen = new SetupController(activity, 10, mainContainer, null);
			} else {
				askForPIN = true;
			}
		} else if (num == 4) { // Alert
			if (iKNX.appSettings.setupPIN.length() <= 0 || iKNX.appSettings.alertRequiresPIN == false) {
				mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
				subMenuToOpen = new SetupController(activity, 9, mainContainer, null);
			} else {
				askForPIN = true;
			}
		} else if (num == 6) { // Simu
			if (iKNX.appSettings.setupPIN.length() <= 0 || iKNX.appSettings.simuRequiresPIN == false) {
				mainMenuToOpen = new SetupController(activity, 1, mainContainer, null);
				simuMenuToOpen = new SimulationController(activity, mainContainer, null);
			} else {
				askForPIN = true;
			}
		} else if (num == 7) {
			// Menu 7 only shows the QR startup screen; it sets no controller and no PIN request.
			activity.showStartupQRScreen(false);
		}
		
		// popupmenuNr tells popupOKListener which menu to open once the PIN matches.
		if (askForPIN == true) {
			popupmenuNr = num;
			LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View popupView = layoutInflater.inflate(R.layout.popup_pin, null, false);
			popupMenu = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

			TextView tv1 = (TextView) popupMenu.getContentView().findViewById(R.id.popupText1);
			tv1.setText(R.string.ls_please_enter_pin);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
			
			EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
			editText1.setText("");
			editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
			editText1.setFocusable(true);
			editText1.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// DigitsKeyListener limits the entry to the digits 0 to 9.
			editText1.setKeyListener(DigitsKeyListener.getInstance());
			
			// Enter (IME_NULL) or the Done key submits the entry through the shared OK listener.
			editText1.setOnEditorActionListener(new OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE){
                        popupOKListener.onClick(null);
                        return true;
                    }
                    return false;
                }
            });
			
			// Gaining focus forces the soft keyboard up, so requestFocus at the end of the setup
			// opens the keyboard.
			editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						InputMethodManager inputMethodManager= (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
						inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
					}
				}
			});

			Button ntf1 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton1);
			ntf1.setLayoutParams(param);
			ntf1.setText(R.string.ls_cancel);
			ntf1.setOnClickListener(popupCancelListener);
			ntf1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
			
			Button ntf2 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton2);
			ntf2.setLayoutParams(param);
			ntf2.setText(R.string.ls_ok);
			ntf2.setOnClickListener(popupOKListener);
			ntf2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
			
			popupMenu.setFocusable(true);
			
			// Centred over the panels layout and moved by -50 pixels on the vertical axis.
			popupMenu.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);
			
			editText1.requestFocus();
			return;
		}
		
		// Each controller is pushed from the main top as it stands, so the main menu, then config,
		// simulation and submenu stack on the main stack in that order.
		if (mainMenuToOpen != null) {
			configMenuDisplayed = true;
			pushCTViewController(mainMenuToOpen, currentCTViewController(), true);
		}
		if (configMenuToOpen != null) {
			configMenuDisplayed = true;
			pushCTViewController(configMenuToOpen, currentCTViewController(), true);
		}
		if (simuMenuToOpen != null) {
			configMenuDisplayed = true;
			pushCTViewController(simuMenuToOpen, currentCTViewController(), true);
		}
		if (subMenuToOpen != null) {
			configMenuDisplayed = true;
			pushCTViewController(subMenuToOpen, currentCTViewController(), true);
		}
		// fromSetupPopup is true only when the call came in as 11000 and no PIN was needed; if a
		// setup PIN exists, the popup path takes over and that flag is lost.
		if (openProfiles == true) configMenuToOpen.openProfilesMenu();
		if (openAccounts == true) configMenuToOpen.openAccountsMenu(fromSetupPopup);
	}
	

	
	/**
	 * Opens a page of the active profile with animation and PIN check.
	 */
	public void gotoPage(int page) {
		activity.profile = iKNX.appSettings.Profile;
		activity.page = page;
		gotoPage(true, true);
	}

	/**
	 * Reopens the target already held in activity.profile and activity.page; after a finished
	 * gotoPage these are -1, so the call returns at once.
	 */
	public void gotoPage(boolean animate, boolean checkPin) {
		gotoPage(activity.profile, activity.page, animate, checkPin, false);
	}

	/**
	 * Pops the main stack from the top until a page controller without a PIN requirement is on
	 * top; non-page controllers are always popped. If none is found, the account is reloaded.
	 */
	public void moveToNonPINPage() {
		CTViewController cvc;
		CTPageController pc = currentPageController();
		boolean allPINs = true;
		// The walk only starts when the main top is a page controller.
		if (pc == null) return;
		if (pageCons.size() < 1) return;
		for (int i = pageCons.size() - 1; i > -1; i--) {
			cvc = (CTViewController)pageCons.get(i);
			if (cvc instanceof CTPageController) {
				pc = (CTPageController)cvc;
				// Refreshes the page's extras before PINreq is read.
				pc.page.setLocalExtras();
				if (pc.page.PINreq == false) {
					allPINs = false;
					break;
				}
			}
			// popCTViewController(false) never removes the last controller, so the loop can reach
			// index 0 without emptying the stack. Example: [P0 no PIN, P1 with PIN, S] pops S and
			// P1 and stops at P0.
			popCTViewController(false);
		}
		if (allPINs == true) {
			activity.gotoAccount(iKNX.selectedAccount, false, false);
		}
	}
	
	/**
	 * Returns true when a controller was popped and false when the main stack has one controller
	 * or fewer. The main stack size decides, while animate is passed on as popCTViewController's
	 * stack selector.
	 */
	public boolean onBackPressed(boolean animate) {
		if (pageCons.size() > 1) {
			popCTViewController(animate);
			return true;
		}
		return false;
	}
	
	
	/**
	 * Asks for the MVC code and can be called from any thread, since the popup is built on the
	 * main looper.
	 */
	public void requestMVC(int mvc) {
		mvcint = mvc;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	// While popupmenuNr is 995 a second request builds no new popup; mvcint is still
		    	// updated above.
		    	if (popupmenuNr == 995) return;
		    	popupmenuNr = 995;
		    	
				// Any other open popup is closed first, and the keyboard is hidden 50 ms later.
				if (popupMenu != null && popupMenu.isShowing()) {
					hideKeyBoard(50);
					popupMenu.dismiss();
				}
		    	
		        Resources r = activity.getResources();
		        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160*iKNX.appSettings.GSF, r.getDisplayMetrics());
		        float pixelsHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40*iKNX.appSettings.GSF, r.getDisplayMetrics());
		        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (pixels+0.5), (int) (pixelsHeight+0.5));
		        pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*iKNX.appSettings.GSF, r.getDisplayMetrics());
		        float pixels2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*iKNX.appSettings.GSF, r.getDisplayMetrics());
		        float pixels3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*iKNX.appSettings.GSF, r.getDisplayMetrics());
		        param.setMargins(0, (int) (pixels+0.5), (int) (pixels2+0.5), (int) (pixels3+0.5));
		        
		        LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = layoutInflater.inflate(R.layout.popup_pin, null, false);
				
				
				popupMenu = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
				TextView tv1 = (TextView) popupMenu.getContentView().findViewById(R.id.popupText1);
				tv1.setText(R.string.ls_mvc_validation_code);
				tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
				
				TextView tv2 = (TextView) popupMenu.getContentView().findViewById(R.id.popupText2);
				// The second text line appears only in the MVC popup.
				tv2.setVisibility(View.VISIBLE);
				tv2.setText(R.string.ls_mvc_found_on_web_interface);
				tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
				
				EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
				editText1.setText("");
				editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
				editText1.setFocusable(true);
				editText1.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
				editText1.setKeyListener(DigitsKeyListener.getInstance());
				
				editText1.setOnEditorActionListener(new OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                            popupOKListener.onClick(null);
                            return true;
                        }
                        return false;
                    }
                });
				
				editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							InputMethodManager inputMethodManager= (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
							inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
							inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});
				
				Button ntf1 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton1);
				ntf1.setLayoutParams(param);
				ntf1.setText(R.string.ls_cancel);
				ntf1.setOnClickListener(popupCancelListener);
				ntf1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
				
				Button ntf2 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton2);
				ntf2.setLayoutParams(param);
				ntf2.setText(R.string.ls_ok);
				ntf2.setOnClickListener(popupOKListener);
				ntf2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
				
				popupMenu.setFocusable(true);
				
				popupMenu.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);
				
				editText1.requestFocus();
		    }
		});		
	}
	
	
	
	/**
	 * Opens page page of profile profile, pushing each page controller on the path found from the
	 * root. When checkPin is set and a page on the path requires a PIN, it shows the PIN popup
	 * instead and returns without resetting the target.
	 */
	@SuppressLint("InflateParams")
	public void gotoPage(int profile, int page, boolean animate, boolean checkPin, boolean showSinglePage) {
		// A negative profile or page, such as the -1 left by a finished call, returns without
		// doing anything.
		if (profile < 0 || page < 0) return;
		PageComponent rootComp;

		activity.profile = profile;
		activity.page = page;

		
		// In demo mode the demo root is used and no profile switch happens.
		if (iKNX.demo != 0) {
			rootComp = activity.demoMain;
		} else {
			rootComp = activity.mainComponents.get(iKNX.selectedAccount);
			if (iKNX.appSettings.Profile != this.activity.profile) {
				if (iKNX.multipleAccounts == true && iKNX.appSettings.Profile != this.activity.profile) {
					// Looks through account settings 0 to 4 for the requested profile and switches
					// to the first match, so allAppSettings must hold at least five entries.
					for (int i = 0; i < 5; i++) {
						if (iKNX.allAppSettings.get(i).Profile == this.activity.profile) {
							this.activity.gotoAccount(i, false, false);
							break;
						}
					}
				}
				// Still on another profile after the search means the profile was not found, so
				// nothing is opened.
				if (iKNX.appSettings.Profile != this.activity.profile) return;
				if (this.activity.mainComponents.size() > iKNX.selectedAccount) {
					rootComp = this.activity.mainComponents.get(iKNX.selectedAccount);
				} else {
					rootComp = null;
				}
				if (rootComp == null) return;
				// The root of the newly selected account replaces the current stacks before the
				// path is searched.
				setNewMainPageComponentEx(rootComp, false, false);
			}
		}
		rootComp.tagAll(0, 21);
		ArrayList<PageComponent> foundComps = null;
		// findPage is tried with the last argument from 0 to 19 and the first non-null result is
		// kept; the later iterations skip the search.
		for (int i = 0; i < 20; i++) {
			if (foundComps == null) {
				foundComps = rootComp.findPage(this.activity.page, 0, i);
			}
		}
		if (foundComps == null) { // try again
			// Falls back to findHiddenPage when no visible path was found.
			foundComps = rootComp.findHiddenPage(this.activity.page, 0, 5);
		}
		
		Resources r = activity.getResources();
        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixelsHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40*iKNX.appSettings.GSF, r.getDisplayMetrics());
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (pixels+0.5), (int) (pixelsHeight+0.5));
        pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixels2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*iKNX.appSettings.GSF, r.getDisplayMetrics());
        float pixels3 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*iKNX.appSettings.GSF, r.getDisplayMetrics());
        param.setMargins(0, (int) (pixels+0.5), (int) (pixels2+0.5), (int) (pixels3+0.5));
		
		CTViewController pcl2add = null;
		if (foundComps != null) {
			if (checkPin == true) {
				String pin = "";
				if (showSinglePage == true) {
					// For a single page only the last entry's PIN matters. Otherwise the PIN of
					// the last entry on the path that requires one wins, so [root, A with PIN 1, B
					// with PIN 2] asks for 2.
					PageComponent pagec2 = foundComps.get(foundComps.size() - 1);
					if (pagec2.PINreq == true) {
						pin = pagec2.PIN;
					}
				} else {
					for (int i = 0; i < foundComps.size(); i++) {
						PageComponent pagec = foundComps.get(i);
						if (pagec.PINreq == true) pin = pagec.PIN;
					}
				}
				if (pin.length() > 0) {
					// popupOKListener compares the entry against savepagepin when popupmenuNr is
					// -1.
					savepagepin = pin;
					popupmenuNr = -1;
					
					if (popupMenu != null && popupMenu.isShowing()) {
						hideKeyBoard(50);
						popupMenu.dismiss();
					}
					
					LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View popupView = layoutInflater.inflate(R.layout.popup_pin, null, false);
					popupMenu = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

					TextView tv1 = (TextView) popupMenu.getContentView().findViewById(R.id.popupText1);
					tv1.setText(R.string.ls_please_enter_pin);
					tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
					
					EditText editText1 = (EditText) popupMenu.getContentView().findViewById(R.id.popupEdit1);
					editText1.setText("");
					editText1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
					editText1.setFocusable(true);
					editText1.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
					editText1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					editText1.setKeyListener(DigitsKeyListener.getInstance());
					
					editText1.setOnEditorActionListener(new OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE){
                                popupOKListener.onClick(null);
                                return true;
                            }
                            return false;
                        }
                    });
					
					editText1.setOnFocusChangeListener(new OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								InputMethodManager inputMethodManager= (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
								inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
								inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
							}
						}
					});
					
					Button ntf1 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton1);
					ntf1.setLayoutParams(param);
					ntf1.setText(R.string.ls_cancel);
					ntf1.setOnClickListener(popupCancelListener);
					ntf1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));
					Button ntf2 = (Button) popupMenu.getContentView().findViewById(R.id.popupButton2);
					ntf2.setLayoutParams(param);
					ntf2.setText(R.string.ls_ok);
					ntf2.setOnClickListener(popupOKListener);
					ntf2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(14*iKNX.appSettings.GSF+0.5));

					// Unlike the menu popup, this one is shown with the keyboard hidden and the
					// field unfocused; the soft input state is set to hidden before showing.
					InputMethodManager inpm = (InputMethodManager) activity.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);		
					inpm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
					popupMenu.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					popupMenu.setFocusable(true);
					popupMenu.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);
					
					inpm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
					editText1.clearFocus();
					
					
					return;
				}
			}
			// A single page pushes only the last entry of the path, from the current page
			// controller.
			if (showSinglePage == true) {
				PageComponent pagec2 = foundComps.get(foundComps.size() - 1);
				pcl2add = CTPageController.createNewPageController(activity, pagec2, mainContainer);
				pushCTViewController(pcl2add, currentPageController(), animate);
			} else {
				// Index 0 of the path is skipped in both layouts. With a left pane, entry 1
				// replaces the main stack and the later entries are pushed onto it; without one,
				// entries from 1 on are pushed, so the last entry ends on top.
				if (leftContainer != null) {
					if (foundComps.size() > 1) {
						PageComponent pagec2 = foundComps.get(1);
						pcl2add = CTPageController.createNewPageController(activity, pagec2, mainContainer);
						setupPageController(mainContainer, (CTPageController)pcl2add, false);
						for (int i = 2; i < foundComps.size(); i++) {
							pagec2 = foundComps.get(i);
							pcl2add = CTPageController.createNewPageController(activity, pagec2, mainContainer);
							pushCTViewController(pcl2add, currentPageController(), true);
						}
					}
				} else {
					if (foundComps.size() > 1) {
						for (int i = 1; i < foundComps.size(); i++) {
							PageComponent pagec2 = foundComps.get(i);
							pcl2add = CTPageController.createNewPageController(activity, pagec2, mainContainer);
							pushCTViewController(pcl2add, currentPageController(), true);
						}
					}
				}
			}
			updateBar();
		}
		// An options value of 1 makes the last created page controller start a SIP call; the value
		// is reset to -1 whatever it was.
		if (this.activity.options != -1) {
			if (this.activity.options == 1) { // SIP
				if (pcl2add != null) {
					CTPageController pcc = (CTPageController)pcl2add;
					pcc.callSIP();
				}
			}
			this.activity.options = -1;
		}
		// The target is cleared so a later gotoPage(animate, checkPin) without a new target
		// returns at the negative check.
		this.activity.page = -1;
		this.activity.profile = -1;
		gotoPageSinglePage = false;
	}
	
	/**
	 * Repaints both title bars from the current tops: bar heights, titles, colours, back buttons,
	 * the right button and the connection status. Pushes, pops and layout changes call it after
	 * they update the stacks.
	 */
	@SuppressLint("NewApi")
	public void updateBar() {
		Resources r = activity.getResources();
		CTViewController vc;
		CTViewController ipvc;

		LinearLayout bBar = (LinearLayout) activity.findViewById(R.id.barlayoutL);
		
		boolean isLeftPageHiddenOnSmallerDevice = false;
		
		// A GONE left pane means the main pane fills the screen, which makes the main back button
		// appear below.
		if (leftPanellayout != null && leftPanellayout.getVisibility() == View.GONE) isLeftPageHiddenOnSmallerDevice = true;
		
		if (bBar != null) {
	        // Bar height is 3 × BJEREM × GSF dp, rounded to whole pixels.
	        float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3* iKNX.BJEREM*iKNX.appSettings.GSF, r.getDisplayMetrics());
			bBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (pixels+0.5)));
		}
		LinearLayout bBar2 = (LinearLayout) activity.findViewById(R.id.barlayout);
		if (bBar2 != null) {
			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3* iKNX.BJEREM*iKNX.appSettings.GSF, r.getDisplayMetrics());
			bBar2.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (pixels+0.5)));
		}

	
		TextView pagetitlevargr = (TextView) activity.findViewById(R.id.pagetitleL);
		if (pagetitlevargr != null) {
			// Title size is GSF × BJEREM sp, rounded to an int.
			pagetitlevargr.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(iKNX.appSettings.GSF*iKNX.BJEREM+0.5));
			vc = currentLeftCTViewController();
			// With no left controller the left bar falls back to the app name and the styler's
			// colours.
			if (vc == null) {
				pagetitlevargr.setText(activity.getResources().getString(R.string.app_name));
	            
				setBarColors(bBar, styler.barBGColor(), pagetitlevargr, styler.barFGColor());
	            leftContainer.setBackgroundColor(styler.menupageBGColor());
			} else {
				pagetitlevargr.setText(vc.title);
				setBarColors(bBar, vc.barBgColor, pagetitlevargr, vc.barFgColor);
				leftContainer.setBackgroundColor(vc.backgroundColor);
			}
		}
		vc = currentCTViewController();
        TextView pagetitlevargr2 = (TextView) activity.findViewById(R.id.pagetitle);
        
        if (pagetitlevargr2 != null) {
        	pagetitlevargr2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(iKNX.appSettings.GSF*iKNX.BJEREM+0.5));
        }
        
        if (vc == null) {
        	pagetitlevargr2.setText(activity.getResources().getString(R.string.app_name));
            setBarColors(bBar2, styler.barBGColor(), pagetitlevargr2, styler.barFGColor());
            mainContainer.setBackgroundColor(styler.menupageBGColor());
        } else {
        	pagetitlevargr2.setText(vc.title);
        	setBarColors(bBar2, vc.barBgColor, pagetitlevargr2, vc.barFgColor);
			mainContainer.setBackgroundColor(vc.backgroundColor);
        }
			

		
		ImageButton ibt_left_L =  (ImageButton) activity.findViewById(R.id.barButtonLeftL);
		View v1 = activity.findViewById(R.id.barButtonLeftLL1);
		View v2 = activity.findViewById(R.id.barButtonLeftLL2);
		
		if (ibt_left_L != null) {
			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*iKNX.appSettings.GSF* iKNX.BJEREM, r.getDisplayMetrics());
			ibt_left_L.setLayoutParams(new LinearLayout.LayoutParams((int) (pixels+0.5), LayoutParams.FILL_PARENT));
			
			// The left back button shows only when the left stack holds more than one controller.
			if (leftPageCons != null && leftPageCons.size() > 1) {
				Drawable img = activity.getResources().getDrawable(R.drawable.barback);
				ibt_left_L.setImageDrawable(img);
				ibt_left_L.setOnClickListener(backButtonListener);
				ibt_left_L.setVisibility(View.VISIBLE);
				v1.setVisibility(View.VISIBLE);
				v2.setVisibility(View.VISIBLE);
			} else {
				ibt_left_L.setVisibility(View.INVISIBLE);
				v1.setVisibility(View.INVISIBLE);
				v2.setVisibility(View.INVISIBLE);
			}
		}
		
		// A photo page on top of the left stack whose extras contain pagefullscreen also earns the
		// main back button.
		boolean deviceIsSmallerLeftHiddenAndHasEnter = false;
		if (leftPageCons != null && leftPageCons.size() > 0) {
			vc = currentLeftCTViewController();
			if (vc instanceof PagePhotoController) {
				PagePhotoController pcc = (PagePhotoController)vc;
				if (pcc.page.rawextra.contains("pagefullscreen")) {
					deviceIsSmallerLeftHiddenAndHasEnter = true;
				}
			}
		}

		
		ImageButton ibt_left =  (ImageButton) activity.findViewById(R.id.barButtonLeft);
		ImageButton ibt_right_L =  (ImageButton) activity.findViewById(R.id.barButtonRightL);
		v1 = activity.findViewById(R.id.barButtonLeftL1);
		v2 = activity.findViewById(R.id.barButtonLeftL2);
		if (ibt_left != null) {
			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*iKNX.appSettings.GSF*iKNX.BJEREM, r.getDisplayMetrics());
			ibt_left.setLayoutParams(new LinearLayout.LayoutParams((int) (pixels+0.5), LayoutParams.FILL_PARENT));
			
			// The main back button shows when the main stack can pop, when the left pane is
			// hidden, or for that full-screen photo page.
			if (pageCons.size() > 1 || isLeftPageHiddenOnSmallerDevice == true || deviceIsSmallerLeftHiddenAndHasEnter == true) {
				Drawable img = activity.getResources().getDrawable(R.drawable.barback);
				ibt_left.setImageDrawable(img);
				ibt_left.setOnClickListener(backButtonListener);
				ibt_left.setVisibility(View.VISIBLE);
				v1.setVisibility(View.VISIBLE);
				v2.setVisibility(View.VISIBLE);
			} else {
				ibt_left.setVisibility(View.INVISIBLE);
				v1.setVisibility(View.INVISIBLE);
				v2.setVisibility(View.INVISIBLE);
			}
		}
		
		constatus = (ImageView)activity.findViewById(R.id.disconnecticon);
		if (constatus != null) {
			float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*iKNX.appSettings.GSF*iKNX.BJEREM, r.getDisplayMetrics());
			constatus.setLayoutParams(new LinearLayout.LayoutParams((int) (pixels+0.5), LayoutParams.FILL_PARENT));
		}
		
		boolean buttonRightIsSetup = false;
		ImageButton buttonRight;
		// With a visible left pane the setup button sits in the left bar, tagged with the left
		// stack's base; setupButtonListener does not read the tag.
		if (ibt_right_L != null && isLeftPageHiddenOnSmallerDevice == false) {
			View v_left_right1 = activity.findViewById(R.id.barButtonRightLL1);
			View v_left_right2 = activity.findViewById(R.id.barButtonRightLL2);
			buttonRight = ibt_right_L;
			buttonRight.setVisibility(View.VISIBLE);	
			v_left_right1.setVisibility(View.VISIBLE);
			v_left_right2.setVisibility(View.VISIBLE);
	
			Drawable img = activity.getResources().getDrawable(R.drawable.setupmenuicon);
			buttonRight.setImageDrawable(img);
			if (leftPageCons != null && leftPageCons.size() > 0) {
				buttonRight.setTag(leftPageCons.get(0));
			}
			buttonRight.setOnClickListener(setupButtonListener);
		} else {
			buttonRight = (ImageButton) activity.findViewById(R.id.barButtonRight);
			View v_right_right1 = activity.findViewById(R.id.barButtonRightL1);
			View v_right_right2 = activity.findViewById(R.id.barButtonRightL2);
		
			CTViewController cvc = currentCTViewController();
			// Configuration controllers on the main top hide the main bar's right button.
			if (cvc != null && cvc.isConfigController == true) {
				buttonRight.setVisibility(View.INVISIBLE);
				v_right_right1.setVisibility(View.INVISIBLE);	
				v_right_right2.setVisibility(View.INVISIBLE);
			} else {
				buttonRight.setVisibility(View.VISIBLE);
				Drawable img = activity.getResources().getDrawable(R.drawable.setupmenuicon);
				buttonRight.setImageDrawable(img);
				if (pageCons.size() > 0) {
					buttonRight.setTag(pageCons.get(0));
				}
				buttonRight.setOnClickListener(setupButtonListener);
				buttonRightIsSetup = true;
				v_right_right1.setVisibility(View.VISIBLE);	
				v_right_right2.setVisibility(View.VISIBLE);
			}
		}
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 * iKNX.BJEREM*iKNX.appSettings.GSF, r.getDisplayMetrics());
		LinearLayout.LayoutParams ibp = new LinearLayout.LayoutParams((int) (pixels+0.5), LayoutParams.FILL_PARENT);
		if (buttonRight != null) buttonRight.setLayoutParams(ibp);
		// When the main stack holds more than one controller and its top supplies a right bar
		// button, that button replaces the setup button in the main bar.
		if (pageCons.size() > 1) {
			ipvc = pageCons.get(pageCons.size() - 1);
			if (ipvc.rightBarButton != null) {
				buttonRight = (ImageButton) activity.findViewById(R.id.barButtonRight);
				
				View v_right_right1 = activity.findViewById(R.id.barButtonRightL1);
				View v_right_right2 = activity.findViewById(R.id.barButtonRightL2);
				v_right_right1.setVisibility(View.VISIBLE);	
				v_right_right2.setVisibility(View.VISIBLE);
				pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 * iKNX.BJEREM*iKNX.appSettings.GSF, r.getDisplayMetrics());
				ibp = new LinearLayout.LayoutParams((int) (pixels+0.5), LayoutParams.FILL_PARENT);
				if (buttonRight != null) {
					buttonRight.setLayoutParams(ibp);
					buttonRight.setImageDrawable(activity.getResources().getDrawable(ipvc.rightBarButton.backgroundDrawable));
					
					buttonRight.setTag(ipvc);
					buttonRight.setOnClickListener(ipvc.rightBarButton.onClickListener);
					buttonRight.setVisibility(View.VISIBLE);
				}
			} else {
				// The main right button is hidden unless it was just set up as the setup button.
				if (buttonRightIsSetup == false) {
					buttonRight = (ImageButton) activity.findViewById(R.id.barButtonRight);
					buttonRight.setVisibility(View.INVISIBLE);
						
					View v_right_right1 = activity.findViewById(R.id.barButtonRightL1);
					View v_right_right2 = activity.findViewById(R.id.barButtonRightL2);
					v_right_right1.setVisibility(View.INVISIBLE);	
					v_right_right2.setVisibility(View.INVISIBLE);
				}
			}
		} else {
			if (buttonRightIsSetup == false) {
				buttonRight = (ImageButton) activity.findViewById(R.id.barButtonRight);
				buttonRight.setVisibility(View.INVISIBLE);
				
				View v_right_right1 = activity.findViewById(R.id.barButtonRightL1);
				View v_right_right2 = activity.findViewById(R.id.barButtonRightL2);
				v_right_right1.setVisibility(View.INVISIBLE);	
				v_right_right2.setVisibility(View.INVISIBLE);
			}
		}	
		
		updateConStatus();
	}
	
	
	
	/**
	 * Shared by both back buttons; the clicked view tells which bar was used, and the bar is
	 * repainted afterwards in every case.
	 */
	Button.OnClickListener backButtonListener = new Button.OnClickListener() {
		public void onClick(View selectedView){
			boolean isLeftPageHiddenOnSmallerDevice = false;
		
			ImageButton lb = (ImageButton) activity.findViewById(R.id.barButtonLeft);
			if (lb == selectedView) {
				// The main back button first pops the main stack while more than one controller is
				// on it.
				if (pageCons.size() > 1) {
					popCTViewController(false);
				} else {
					if (leftPanellayout != null && leftPanellayout.getVisibility() == View.GONE) isLeftPageHiddenOnSmallerDevice = true;
					// With the left pane hidden, both panes are restored and the main stack is
					// emptied by detaching views; onDestroy is not called here.
					if (isLeftPageHiddenOnSmallerDevice == true) {
						preferFullScreenPage(false, null);
						while (pageCons.size() > 0) {
							CTViewController cvc = pageCons.get(0);
							pageCons.remove(0);
							ViewGroup parent = (ViewGroup)cvc.view.getParent();
							if(parent != null) { parent.removeView(cvc.view); }
						}
					} else {
						// Otherwise the last main controller is removed and the left pane is asked
						// to take the whole screen.
						popCTViewControllerEx(false, true);
						preferFullScreenPage(true, currentLeftPageController());
					}
				}
			}
			lb = (ImageButton) activity.findViewById(R.id.barButtonLeftL);
			if (lb == selectedView) {
				// The left back button pops the left stack; the true argument selects the left
				// stack in popCTViewControllerEx.
				if (leftPageCons.size() > 1) {
					popCTViewController(true);
				}
			}
			
			updateBar();
		}
	};
	
	
	/**
	 * Click Listener for the setup button.
	 */
	Button.OnClickListener setupButtonListener = new Button.OnClickListener() {
		// Goes through gotoMenu(0), so the main menu may first ask for the PIN.
		public void onClick(View selectedView){
			gotoMenu(0);
		}
	};
	
	
	/**
	 * Shows a two-part warning popup of kind 1.
	 */
	public void showWarningWithLoad(String title, String text, boolean animate) {
		PopupErrorTwo pev = new PopupErrorTwo(activity, title, text, 1);
		pev.show();
	}
	
	
	/**
	 * Shows the simulation warning once; iKNX.SimuWarning stays set afterwards, and nothing is
	 * shown while a config menu is displayed.
	 */
	public void simuIsActive() {
		if (iKNX.SimuWarning == false && configMenuDisplayed == false) {
			iKNX.SimuWarning = true;
			String title = activity.getResources().getString(R.string.ls_warning);
			String text = activity.getResources().getString(R.string.ls_simu_presence_simulation_is_active);
			PopupErrorTwo pev = new PopupErrorTwo(activity, title, text, 2);
			pev.show();
		}
	}
	
	/**
	 * Always shows the popup and returns it; if a PIN popup is open, the keyboard is hidden 50 ms
	 * later.
	 */
	public PopupError showWarning(String strTitle, String strHelp, String strButton1, String strButton2) {
		PopupError pev = new PopupError(activity, strTitle, strHelp, strButton1, strButton2);
		pev.show();
		PopupWindow pop = popupMenu;
		if (pop != null && pop.isShowing()) {
			hideKeyBoard(50);
		}
		return pev;
	}
	
	public PopupError showWarning(String strTitle, String strHelp, boolean animate) {
		return showWarning(strTitle, strHelp, animate, -1, -1, "");
	}
	
	/**
	 * Returns null without showing anything when animate is false and a config menu is displayed
	 * or the main top is not a page controller, or, whatever animate is, when no username is set.
	 * Callers must allow for null.
	 */
	public PopupError showWarning(String strTitle, String strHelp, boolean animate, int index1, int index2, String className) {
		if (configMenuDisplayed == true && animate == false) return null;
		if (currentPageController() == null && animate == false) return null;
		if (iKNX.appSettings.Username.length() < 1) return null;
		PopupError pev = new PopupError(activity, strTitle, strHelp, index1, index2, className);
		pev.show();
		
		PopupWindow pop = popupMenu;
		if (pop != null && pop.isShowing()) {
			hideKeyBoard(50);
		}
		return pev;
	}
	
	
/**
 * Sizes the connection labels and chooses between the disconnected banner, the cloud icon and
 * nothing, then lets both top controllers update their layouts.
 */
public void updateConStatus() {
		
		if (iKNX == null) return;
		float scaledensity = 1;
		if (iKNX.appSettings != null) scaledensity = iKNX.appSettings.GSF;
		// The label font is GSF × BJEREM sp and the label height is twice that in dp.
		float conTFontSize = scaledensity * iKNX.BJEREM;
		if (activity == null) return;
		LinearLayout 	con = (LinearLayout) activity.findViewById(R.id.connectionlayout);
		if (con == null) return;
		TextView conT = (TextView) activity.findViewById(R.id.connectiontext);
		if (conT == null) return;
		
		DisplayMetrics f = activity.getResources().getDisplayMetrics();
		float pixelsSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*conTFontSize, f);

		
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (pixelsSize+0.5));
		conT.setLayoutParams(param);
		conT.setTextSize(TypedValue.COMPLEX_UNIT_SP, conTFontSize);
		
		TextView conTB = (TextView) activity.findViewById(R.id.connectiontextL);
		if (conTB != null) {
			conTB.setLayoutParams(param);
			conTB.setTextSize(TypedValue.COMPLEX_UNIT_SP, conTFontSize);
		}
		
		boolean shouldBeVisible = false;
		boolean CloudConnected = false;
		// The disconnected banner is wanted only with no config menu shown, useNprot set, a status
		// other than 0 and no demo mode. Status 3 shows the cloud icon instead when the cloud is
		// connected.
		if (configMenuDisplayed == false && iKNX.appSettings.useNprot == true) {
			if (!(activity.currentStatus == 0 || iKNX.demo > 0)) {
				if (activity.currentStatus == 3) {
					if (iKNX.cloudconnected == true) {
						CloudConnected = true;
					}
				} else {
					shouldBeVisible = true;
				}
			}
		}
		// The touch listener consumes every touch, so touches on the banner do not reach the views
		// beneath it.
		con.setOnTouchListener(new OnTouchListener() {
	        @SuppressLint("ClickableViewAccessibility")
			@Override
	        public boolean onTouch(View view, MotionEvent mv) {
	            return true;
	        }
	   });
		boolean hideConnectionLabels = true;
		CTPageController pcc2 = currentPageController();
		// Labels and the cloud icon appear only when the main top is a page controller for a
		// non-navigation page. For example, status 2 there shows the banner with the disconnected
		// icon, while status 0 hides both.
		if (pcc2 != null && pcc2.page != null && pcc2.page.isNavPage == false) {
			if (shouldBeVisible == true) hideConnectionLabels = false;
		} else {
			CloudConnected = false;
		}
		
		if (hideConnectionLabels == false) {
			con.setVisibility(View.VISIBLE);
			constatus.setVisibility(View.VISIBLE);
			constatus.setImageResource(R.drawable.disconnected);
		} else if (CloudConnected == true) {
			con.setVisibility(View.GONE);
			constatus.setVisibility(View.VISIBLE);
			constatus.setImageResource(R.drawable.bje_cloud_connected);
		} else {
			con.setVisibility(View.GONE);
			constatus.setVisibility(View.GONE);
		}
	
		
		LinearLayout conB = (LinearLayout) activity.findViewById(R.id.connectionlayoutL);
		if (conB != null) {
			conB.setOnTouchListener(new OnTouchListener() {
		        @SuppressLint("ClickableViewAccessibility")
				@Override
		        public boolean onTouch(View view, MotionEvent mv) {
		            return true;
		        }
		   });
		   
			CTPageController pcc3 = currentLeftPageController();
			// The left banner follows the same rule for the left top page.
			if (shouldBeVisible == true && pcc3 != null && pcc3.page != null && pcc3.page.isNavPage == false) {
				conB.setVisibility(View.VISIBLE);
			} else {
				conB.setVisibility(View.GONE);
			}
		}
		
		CTViewController cvc = currentCTViewController();
		if (cvc != null) {
			cvc.updateLayout();
		}
		cvc = currentLeftCTViewController();
		if (cvc != null) {
			cvc.updateLayout();
		}
	}


/**
 * Tells the left page which page the main stack shows; it needs a page controller on top of both
 * stacks.
 */
void updatePageSelectLeft() {
	CTPageController lpcc = currentLeftPageController();
	CTPageController rpcc = currentPageController();
	if (lpcc == null) return;
	if (rpcc == null) return;
	lpcc.pageSelected(rpcc.page);
}


	/**
	 * Re-inflates the layout after a configuration change and moves every controller view into the
	 * new containers. It also redistributes controllers between the stacks when the new layout
	 * gains or loses the left pane, and restores a hidden pane.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		boolean isLeftPageHiddenOnSmallerDevice = false;
		CTViewController cvc, vc;
		// Records beforehand whether either pane was hidden, since the new layout starts with both
		// panes visible.
		if (leftPanellayout != null) {
			if (leftPanellayout.getVisibility() == View.GONE) isLeftPageHiddenOnSmallerDevice = true;
			if (isLeftPageHiddenOnSmallerDevice == false) {
				if (mainPanellayout != null) {
					if (mainPanellayout.getVisibility() == View.GONE) isLeftPageHiddenOnSmallerDevice = true;
				}
			}
		} else {
			CTPageController ipvc = (CTPageController)currentPageController();
			if (ipvc == null) {
				isLeftPageHiddenOnSmallerDevice = false;
			} else {
				// Without a left pane, the hidden state is taken from the main top page: iex 1
				// with pagefullscreen in its extras.
				if (ipvc.page.iex == 1 && ipvc.page.rawextra.contains("pagefullscreen")) {
					isLeftPageHiddenOnSmallerDevice = true;
				}
			}
		}
		this.leftPanellayout = null;
		this.mainPanellayout = null;
		activity.setContentView(R.layout.main);
		// The old containers are kept so they can be emptied after the new ones are found;
		// mainContainer must already be set by setupContentView.
		RelativeLayout mCont = mainContainer;
		RelativeLayout lCont = leftContainer;
		
		
		mainContainer = (RelativeLayout) activity.findViewById(R.id.pagelayout);
	    
		leftContainer =  (RelativeLayout) activity.findViewById(R.id.pagelayoutL);
		leftPanellayout = (LinearLayout) activity.findViewById(R.id.leftPanellayout);
		mainPanellayout = (LinearLayout) activity.findViewById(R.id.mainlayout);
		
		mCont.removeAllViews();
		if (lCont != null) lCont.removeAllViews();

		for (int i = 0; i < pageCons.size(); i++) {
			vc = pageCons.get(i);
			ViewGroup parent = (ViewGroup)vc.view.getParent();
			if(parent != null) { parent.removeView(vc.view); }
			mainContainer.addView(vc.view);
		}
		
		if (leftContainer != null) {
			if (leftPageCons == null) leftPageCons = new ArrayList<CTViewController>();
			for (int i = 0; i < leftPageCons.size(); i++) {
				vc = leftPageCons.get(i);
				ViewGroup parent = (ViewGroup)vc.view.getParent();
				if(parent != null) { parent.removeView(vc.view); }
				leftContainer.addView(vc.view);
			}

			// move pages to the left side while the next one is a navigation page
			if (leftPageCons.size() < 1 && pageCons.size() > 0) {
				boolean addPage = true;
				while (addPage == true) {
					moveOneLCToLeft();
					addPage = false;
					CTPageController cpvc = null;
					if (pageCons.size() > 0) {
						cvc = pageCons.get(0);
						if (cvc instanceof CTPageController) {
							cpvc = (CTPageController)cvc;
						}
						if (cpvc != null && cpvc.page != null) {
							cpvc.page.setLocalExtras();
							if (cpvc.page.isNavPage) addPage = true;
						}
					}		
				}
			}
		} else {
			// Without a left pane every left controller moves to the bottom of the main stack in
			// order, and the left stack becomes null again.
			if (leftPageCons != null) {
				while (leftPageCons.size() > 0) {
					moveOneLCToRight();
				}
				leftPageCons = null;
			}
		}

		boolean first = true;
		// first stays true only when the main stack is empty after the redistribution.
		if (pageCons.size() > 0) first = false;
		
		cvc = currentCTViewController();
		if (cvc != null) {
			cvc.bringToFrontEx(false);
			// Both tops are raised and told about the orientation change so they can relayout.
			cvc.orientationChanged();
		}
		cvc = currentLeftCTViewController();
		if (cvc != null) {
			cvc.bringToFrontEx(false);
			cvc.orientationChanged();
		}
		
		// Re-hides the pane that was hidden before; with an empty main stack the left top, which
		// cvc still holds from just above, is made full screen.
		if (isLeftPageHiddenOnSmallerDevice == true && leftPanellayout != null) {
			if (mainPanellayout.getVisibility() == View.GONE) {
				if (first == false) {
					mainPanellayout.setVisibility(View.VISIBLE);
					leftPanellayout.setVisibility(View.GONE);
					this.preferFullScreenPage(true, currentCTViewController());	
				} else {
					this.preferFullScreenPage(true, cvc);
				}
			} else {
				leftPanellayout.setVisibility(View.GONE);
				this.preferFullScreenPage(true, currentCTViewController());	
			}
		} 

		// The bar is repainted last, once the stacks and pane visibility are final.
		updateBar();
	}	
}
