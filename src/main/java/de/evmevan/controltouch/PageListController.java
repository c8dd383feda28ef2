/*
 * Shows one page's cells in a scrolling list and forwards lifecycle, visibility, orientation,
 * image and bus status events to every cell currently laid out in that list. The constructor
 * builds the list, wraps it in a pull-to-refresh layout unless demo mode is on, paints the page
 * background, and binds an adapter built from the page's first section; updateTable later rebuilds
 * that adapter the same way. A pull triggers dispatchRefresh, which flags the adapter and reloads
 * the profile, and hidePullDown clears the flag again. refreshValuesEx reads cell values between
 * initMultiRequest and doMultiRequest and can schedule one repeat on the UI thread three seconds
 * later.
 */
package de.evmevan.controltouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.helperclasses.ScrollLockListView;

import java.util.Timer;
import java.util.TimerTask;

// ============================================================================
// This class is a [list] controller for a certain group of components
// ============================================================================

@SuppressLint("NewApi")
public class PageListController extends CTPageController {
    // Variables
    public PageAdapter pageAdapter;
    /**
     * Created only when demo is 0; in demo mode it stays null and the list is added straight to
     * the controller view.
     */
    public SwipeRefreshLayout refreshLayout;

	// private variables
    private int indiCount = 0;


    // ------------------------------------------------
    // Controller(context, menu, layout)
    // ------------------------------------------------
	
    // init controller
	public PageListController(Context context, PageComponent menu, RelativeLayout layout) {
		super(context, layout);
        this.page = menu;
		listView = new ScrollLockListView(this.context);

        // Pull-to-refresh exists only outside demo mode, so every later use of refreshLayout
        // depends on this same condition.
        if(this.pageAct.iKNX.demo==0) {
            refreshLayout = new SwipeRefreshLayout(this.context);
            refreshLayout.setOnRefreshListener(refreshListener);
            refreshLayout.setColorSchemeColors(Color.parseColor("#ffffffff"));
            refreshLayout.setProgressBackgroundColorSchemeColor(Color.parseColor("#ff1e2a38"));
        }

        // set eventual local extra
        if (this.page != null)
            this.page.setLocalExtras();

		// set list view layout
		LinearLayout.LayoutParams pMenu = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(pMenu);
		
		// background of the page
        if (menu.getBackgroundColor() != menu.getBackgroundColor2()) {
            final GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{ menu.getBackgroundColor(), menu.getBackgroundColor2() });
            gradient.setCornerRadius(0);
            backgroundImageView.setBackgroundDrawable(gradient);
        } else
            backgroundImageView.setBackgroundColor(menu.getBackgroundColor());

		// set list view background color
        listView.setBackgroundColor(Color.parseColor("#00000000"));

        // With an animated background the cache hint must be transparent so the moving background
        // stays visible while scrolling; otherwise the solid page colour is used.
        if(this.pageAct.iKNX.appSettings.aniBackground) {
            listView.setCacheColorHint(Color.parseColor("#00000000"));
        } else {
            listView.setCacheColorHint(menu.getBackgroundColor());

        }

        listView.setDivider(new ColorDrawable(menu.getDividerColor()));
        // Must come after setDivider, which resets the divider height from the drawable.
        listView.setDividerHeight(1);

        // Outside demo mode the list sits inside the refresh layout so the pull gesture is
        // detected on it.
        if(this.pageAct.iKNX.demo==0) {
            view.addView(refreshLayout);
            refreshLayout.addView(listView);
        } else {
            view.addView(listView);
        }

        // Set listview to the controllers adapter
        if (page == null) return;
        // Only the first section feeds the list; without a page or section the constructor returns
        // here, leaving pageAdapter null and skipping the touch listener and the indicator reset.
        final PageComponent pageSection = page.getSection(0);
        if (pageSection == null) return;

        pageAdapter = new PageAdapter(this.context, container, this, R.layout.cell_empty, pageSection);
        page.setLocalExtras();
        // Foreground colours go both to the controller and to the adapter, which draws the cells.
        this.fgColor = page.getForegroundColor();
        pageAdapter.fgColor = page.getForegroundColor();
        this.fgColor2 = page.getForegroundColor2();
        pageAdapter.fgColor2 = page.getForegroundColor2();
        this.indiColor = page.indicolor;

        listView.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();

        // Update titlebar colors
        this.barBgColor = page.getBarBGColor();
        this.barFgColor = page.getBarFGColor();
        this.backgroundColor = page.getBackgroundColor();
        this.title = page.name;

        // Any touch re-enables pull-to-refresh; returning false leaves scrolling and clicks to the
        // list itself.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setRefreshEnabled(true);
                return false;
            }
        });

        // indiCount starts at zero, so the indicator begins stopped.
        stopIndicatorAnimation();
	}

    // pull to refresh
    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            dispatchRefresh();
        }
    };

    /**
     * Sets onPullLayout so the adapter redraws in its pull state, and sets configMenuDisplayed so
     * the next willShow rebuilds the table and reactivates the app, then requests the current
     * profile again.
     */
    public void dispatchRefresh() {
        // get more renewed status updates
        PageListController.this.pageAdapter.onPullLayout = true;
        PageListController.this.pageAdapter.notifyDataSetChanged();
        pageAct.layoutController.configMenuDisplayed = true;
        pageAct.iKNX.getProfileEx(pageAct.iKNX.appSettings.Profile, false);
    }

    /**
     * Precondition: refreshLayout exists, which holds only outside demo mode; stops the spinner
     * and returns the adapter to its normal layout.
     */
    public void hidePullDown() {
        refreshLayout.setRefreshing(false);
        PageListController.this.pageAdapter.onPullLayout = false;
        PageListController.this.pageAdapter.notifyDataSetChanged();
    }

    /**
     * The Activity cast requires context to be an Activity, otherwise it throws
     * ClassCastException.
     */
    private void timerMethod(Runnable timerRefresh)
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.

        //We call the method that will work with the UI
        //through the runOnUiThread method.
        ((Activity) context).runOnUiThread(timerRefresh);
    }
	

	// ------------------------------------------------
	// update the current table
	// ------------------------------------------------

    public void updateTable() {
        // Returns early when the constructor never built an adapter.
        super.updateTable();

		// check for valid page
		if (pageAdapter == null) return;
		// The old adapter is cleared before the page checks, so a page that lost its section ends
		// up showing an empty list.
		pageAdapter.clear();
        if (page == null) return;
		final PageComponent pageSection = page.getSection(0);
		if (pageSection == null) return;

        // A fresh adapter replaces the old one rather than refilling it; the bar colours and title
        // set in the constructor are not updated here.
        pageAdapter = new PageAdapter(context, container, this, R.layout.cell_empty, pageSection);
        fgColor = page.getForegroundColor();
        pageAdapter.fgColor = page.getForegroundColor();
        fgColor2 = page.getForegroundColor2();
        pageAdapter.fgColor2 = page.getForegroundColor2();

        // add adapter to list view
        listView.setAdapter(pageAdapter);
        pageAdapter.notifyDataSetChanged();
    }
	
	
	// ------------------------------------------------
	// refresh the whole table
	// ------------------------------------------------

    public void refreshTable() {
        // refresh table
        listView.invalidate();
    }
	

	// ------------------------------------------------
	// set status of controller to visible
	// ------------------------------------------------

    public void willShow() {
        // set background image if enabled in the settings
        if (page != null && pageAct.iKNX.appSettings.showBackground) {
            page.setBackgroundImage(backgroundImageView);
        }

        // Each child is cast to BaseCell, so the adapter must only produce BaseCell views; only
        // cells currently laid out are reached.
        for (int i = 0; i < listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).willShow();
        }

        // check if the menu page was show after settings dialog changes
        if (pageAct.layoutController.configMenuDisplayed) {
            // Rebuild runs once per flag: the flag is cleared right after, so later shows skip it
            // until a refresh or settings change sets it again.
            updateTable();
            pageAct.layoutController.configMenuDisplayed = false;
            pageAct.iKNX.setAppActive(true);
        }

        pageAct.layoutController.preferFullScreenPage(false, this);

        refreshCharts();

    }

    /**
     * Does nothing here; it is only called at the end of willShow.
     */
    public void refreshCharts() {
    }

    public void didShow() {
        // Marked visible before the cells are told, so cells reacting to didShow see the
        // controller as visible.
        isVisible = true;
        for (int i = 0; i< listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).didShow();
        }

        // Both references are checked because didShow may run before the layout controller exists.
        if (pageAct != null && pageAct.layoutController != null)
            pageAct.layoutController.updatePageSelectLeft();
    }


    // ------------------------------------------------
	// set status of controller to invisible
	// ------------------------------------------------

    public void willHide() {
        // tell all childeren about their status
        isVisible = false;
        // Visibility is cleared before the cells are notified.
        for (int i = 0; i< listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).willHide();
        }
    }
	
    public void didHide() {
        for (int i = 0; i< listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).didHide();
        }
        // Cells are notified before the superclass handles the hide.
        super.didHide();
    }

	// ------------------------------------------------
	// Controller was destroyd and so all his childeren
	// ------------------------------------------------

    public void onDestroy() {
        isVisible = false;
        // setBackground exists only from API 16, so older versions use setBackgroundDrawable to
        // drop the background.
        if (Build.VERSION.SDK_INT < 16)
            backgroundImageView.setBackgroundDrawable(null);
        else
            backgroundImageView.setBackground(null);
        // Releasing both background and image drawables lets the bitmaps be freed along with the
        // page.
        backgroundImageView.setImageDrawable(null);

        for (int i = 0; i< listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).onDestroy();

        }
    }


	// ------------------------------------------------
	// Controller is going to background of foreground
	// ------------------------------------------------
	
	public void onPause() {
        for (int i = 0; i< listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).onPause();
        }
    }
	
	
	public void onResume() {
        for (int i = 0; i< listView.getChildCount(); i++) {
            ((BaseCell) listView.getChildAt(i)).onResume();
        }
    }


	// ------------------------------------------------
	// Controller orientation changed
	// ------------------------------------------------

    public void orientationChanged() {
		// tell childeren about orientation change
		for (int i = 0; i< listView.getChildCount(); i++) {
			((BaseCell) listView.getChildAt(i)).orientationChanged();
		}
	}


	// ------------------------------------------------
	// Other stuff
	// ------------------------------------------------

    public void cellSelected(BaseCell cellView) {
		// Other cells are unselected by the adapter; the null check covers a page that had no
		// first section.
		super.cellSelected(cellView);
		if (pageAdapter != null)
			pageAdapter.unselectViews(cellView);
	}
	
	// enable or disable pull to refresh
    public void setRefreshEnabled(boolean shouldEnable) {
        // The listener is detached as well as disabled; in demo mode only the superclass call has
        // any effect.
        super.setRefreshEnabled(shouldEnable);
        if (refreshLayout != null) {
            if (shouldEnable) {
                refreshLayout.setOnRefreshListener(refreshListener);
                refreshLayout.setEnabled(true);
            } else {
                refreshLayout.setOnRefreshListener(null);
                refreshLayout.setEnabled(false);
            }
        }
    }

    // select a controller page
    public void pageSelected(PageComponent toPage) {
        // If the adapter finds no cell for the page, nothing is selected.
        BaseCell view = pageAdapter.viewOfPage(toPage);
        if (view != null)
            cellSelected(view);
    }

    public void setDimmerFocus(int focusField) {
        this.focusr = focusField;
    }

    /**
     * Sets makeSipCall on every first-section child whose extra contains the marker text; no call
     * is placed here.
     */
    public void callSIP() {
        PageComponent pageSection = page.getSection(0);
        if (pageSection != null) {
            for (int i = 0; i < pageSection.childeren.size(); i++) {
                PageComponent cellComp = pageSection.childeren.get(i);
                if (cellComp.extra.contains("MoboT24")) {
                    cellComp.makeSipCall = true;
                }
            }
        }
    }


	// ------------------------------------------------
	// set companion bus status answer
	// ------------------------------------------------
	
    public void processStatusString(String statusString) {
		// Each line has the form type, id, field, value; for example "S 12 on light one" splits
		// into S, 12, on and "light one", and cells receive 12, "light one", on, the value before
		// the field.
		String[] statusSet = statusString.split("\n");
        for (String status : statusSet) {
			// The limit of four keeps spaces inside the last field; lines with fewer parts or
			// another type letter are ignored.
			final String[] statSet = status.split(" ", 4);
            if (statSet.length > 3) {
                if (statSet[0].equals("G")) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        ((BaseCell) listView.getChildAt(i)).processGroupString(statSet[1], statSet[3], statSet[2]);
                    }
                } else if (statSet[0].equals("S")) {
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        ((BaseCell) listView.getChildAt(i)).processStatusString(statSet[1], statSet[3], statSet[2]);
                    }
                }
            }
		}
	}


	// ------------------------------------------------
	// react on plus or minus indicator Count
	// ------------------------------------------------

	public void plusIndicatorCount() {
        // Pre-increment starts the animation on every call while the count is positive: 0 to 1
        // starts it, 1 to 2 starts it again.
        if (++indiCount > 0)
            startIndicatorAnimation();
    }

    public void minIndicatorCount() {
        // Stops only when the count falls below one: 2 to 1 keeps running, 1 to 0 stops; after a
        // surplus of decrements the count is negative and the next increment to 0 does not restart
        // it.
        if (--indiCount < 1)
            stopIndicatorAnimation();
    }
	

	// ------------------------------------------------
	// reload only custom images in childeren cells
	// ------------------------------------------------
	
	public void reloadCustomImages() {
        // set background image
        if (page != null && pageAct.iKNX.appSettings.showBackground) {
            // Same background handling as willShow, followed by a reload of each visible cell's
            // custom images.
            page.setBackgroundImage(backgroundImageView);
        }

        for (int i = 0; i < listView.getChildCount(); i++) {
			((BaseCell)listView.getChildAt(i)).updateCustomImages();
		}
	}
	
	
	// ------------------------------------------------
	// active status was changed
	// ------------------------------------------------
	
    public void setCameraActive(boolean active) {
        // Forwards the flag to every visible cell's setActive.
        for (int i = 0; i < listView.getChildCount(); i++) {
            ((BaseCell)listView.getChildAt(i)).setActive(active);
        }
    }

    public void updateNewView() {
        refreshValues();
    }

	// ------------------------------------------------
	// refresh all values in cells 
	// ------------------------------------------------

    public void refreshValues() {
        // getFiredByChange decides whether a second pass is scheduled.
        refreshValuesEx(pageAct.iKNX.getFiredByChange());
    }

    public void refreshValuesEx(boolean again) {
        // Updates from visible cells and from every section are issued between initMultiRequest
        // and doMultiRequest.
        pageAct.iKNX.initMultiRequest();
        for (int i = 0; i < listView.getChildCount(); i++) {
            ((BaseCell)listView.getChildAt(i)).updateValue();
        }
        for (int b = 0; b < page.getNumberOfSections(); b++) {
            page.getSection(b).refreshValues();
        }
        pageAct.iKNX.doMultiRequest();
        final Runnable timerRefresh = new Runnable() {

            public void run() {
                // The repeat passes false, so at most one extra pass follows: a change-fired
                // refresh runs now and once more after 3000 ms.
                refreshValuesEx(false);
            }
        };

        // secondary refresh
        if (again) {
            // Each call makes its own Timer, cancelled inside its only task so its thread ends
            // after firing; the task itself hands the work to the UI thread.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethod(timerRefresh);
                    timer.cancel();
                }
            }, 3000);
        }
    }
	
}
