/*
 * Base class for screen controllers. Each controller owns a full-size FrameLayout holding a
 * background ImageView, and the methods here move that view in and out with horizontal slide
 * animations and call the subclass hooks. Slide-in and bring-to-front animations use
 * updateListener, which calls updateNewView when the animation starts and didShow about 100 ms
 * after it ends. Slide-out animations use collapseListener, which hides the view, calls didHide
 * and can remove the view from its container. Most hooks are empty here and are meant to be
 * overridden, while updateLayout keeps tosmall in step with the view width measured against a
 * density estimate.
 */
package de.evmevan.controltouch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.rentavan.charts.ChartView;

import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.config.SetupRow;
import de.evmevan.controltouch.helperclasses.CamViewHolder;
import de.evmevan.controltouch.helperclasses.PopupWheel;
import de.evmevan.controltouch.helperclasses.RightBarButton;
import de.evmevan.controltouch.helperclasses.ScrollLockListView;

import java.util.Timer;
import java.util.TimerTask;

//
//  Basic View Controller for ControlTouch
//

// base controller
public class CTViewController {

    // animation speed and relations
    protected Context context;
    /**
     * Set by casting the constructor's context, so every controller must be created with a
     * pageActivity.
     */
    public pageActivity pageAct;
    public int barBgColor;
    public int barFgColor;
    public RelativeLayout container;
    /**
     * Threshold for the width-to-density ratio in updateLayout. Ratios below 2.5 mark the layout
     * as too small.
     */
    static float TOSMALLFACTOR = (float) 2.5;
    /**
     * Duration in milliseconds of every slide animation. bringToFrontEx uses 0 instead.
     */
    private int aniSpeed = 300;

    public String title = "";
    protected boolean stopSecond = false;
    public ScrollLockListView listView = null;
    public ImageView backgroundImageView = null;
    public FrameLayout view = null;         // main view (hold list view and top image)
    public int backgroundColor;
    /**
     * When set, collapseListener calls onDestroy after the slide-out and removes the view from the
     * container 500 ms later.
     */
    public boolean removeFromContainerWhenHiding = false;

	// other
	public PopupWheel wheel = null;
    public CamViewHolder camView = null;
    public ChartView chartView = null;
	public PopupWindow popupWin = null;
    public RightBarButton rightBarButton = null;

    // holding current device size, compare to old one when rotated
    public boolean tosmall = false;
    /**
     * Starts true so that updateLayout, when called from the constructor, only records tosmall and
     * does not call updateTable while a subclass may not be fully constructed yet.
     */
    private boolean noupdatetable = true;
    public boolean isConfigController = false;

    /**
     * Subclasses should add their own content to view after this constructor runs, because the
     * background image is added first and so sits at the bottom of the FrameLayout.
     */
    public CTViewController(Context cont, RelativeLayout container) {

        // create main view and return it
        this.context = cont;
        this.pageAct = (pageActivity) cont;
        this.container = container;
        this.barBgColor = Color.argb(255,114,140,167);
        this.barFgColor = Color.argb(255,255,255,255);
        this.title = "";

        FrameLayout.LayoutParams params;
        view = new FrameLayout(this.context);
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // create a ImageView and add it to background
        backgroundImageView = new ImageView(this.context);
        view.setLayoutParams(params);

        // put image
        ViewGroup.LayoutParams imageParaHoly = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        backgroundImageView.setLayoutParams(imageParaHoly);
        view.addView(backgroundImageView);

        // check device size
        updateLayout();
        // From here on, any change of tosmall found by updateLayout also triggers updateTable.
        noupdatetable = false;
    }

    // bring to front
    public void bringToFront() {
        bringToFrontEx(true);
    }

    /**
     * Shows the view without sliding. It attaches a zero-length animation that does not move, so
     * updateListener's callbacks still run as they do after a slide-in.
     */
    public void bringToFrontEx(boolean refresh) {
        this.view.setVisibility(View.VISIBLE);
        this.view.bringToFront();

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);

        animation.setDuration(0);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(updateListener);
        this.view.setAnimation(animation);
        stopIndicatorAnimation();
        if (refresh) {
            this.updateBar();
        }
        this.willShow();		// tell based vc's willShow() message
    }

    public void updateBar() {
        pageAct.updateBar();
    }

    /**
     * Clears the soft keyboard, then slides the view one full width to the left. willHide is
     * called right away, before the animation ends.
     */
    public void slideOutLeft() {
        if (!pageAct.iKNX.appSettings.aniBackground) {
            backgroundImageView.setVisibility(View.INVISIBLE);
        }

        // remove keyboard
        final InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        // Relative to self, -1 moves the view by its own width to the left, so it ends fully off
        // screen on that side.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        animation.setDuration(aniSpeed);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(collapseListener);
        this.view.startAnimation(animation);

        // tell based vc's willHide() message
        this.willHide();
    }

    /**
     * Same as slideOutLeft, but with a target of +1, so the view leaves to the right.
     */
    public void slideOutRight() {
        if (!pageAct.iKNX.appSettings.aniBackground) {
            backgroundImageView.setVisibility(View.INVISIBLE);
        }

        // remove keyboard
        final InputMethodManager imm = (InputMethodManager)pageAct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
                        Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        animation.setDuration(aniSpeed);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(collapseListener);
        this.view.startAnimation(animation);

        // tell based vc's willHide() message
        this.willHide();
    }

    /**
     * Sets the view to visible before animating, because a controller that was hidden by
     * collapseListener is GONE and would not draw.
     */
    public void slideInLeft() {
        if (!pageAct.iKNX.appSettings.aniBackground) {
            this.backgroundImageView.setVisibility(View.INVISIBLE);
        }
        this.view.setVisibility(View.VISIBLE);

        // Starts one view width to the left and ends at 0, so the view enters from the left edge.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        animation.setDuration(aniSpeed);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(updateListener);
        this.view.startAnimation(animation);
        stopIndicatorAnimation();
        this.updateBar();

        // tell based VC's willShow() message
        this.willShow();
    }

    /**
     * Enters from the right, starting at +1. Unlike slideInLeft, it also clears any cell selection
     * before updating the bar.
     */
    public void slideInRight() {
        if (!pageAct.iKNX.appSettings.aniBackground) {
            backgroundImageView.setVisibility(View.INVISIBLE);
        }
        this.view.setVisibility(View.VISIBLE);

        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        animation.setDuration(aniSpeed);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setAnimationListener(updateListener);
        this.view.startAnimation(animation);
        stopIndicatorAnimation();

        // deselect list view
        this.cellSelected(null);
        this.updateBar();

        // tell based VC's willShow() message
        this.willShow();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void updateNewView() {
    }

    /**
     * The density value is the average of the horizontal dpi and 100000 divided by the pixel width
     * of a test text. For example, with xdpi 400 and a text width of 200 it is (400 + 500) / 2 =
     * 450, and a 1080 px wide view gives 2.4, which is below 2.5 and marks the layout as too
     * small.
     */
    public void updateLayout() {
        // calculate density factor
        DisplayMetrics displayMetrics = pageAct.getResources().getDisplayMetrics();
        float density = (displayMetrics.xdpi + 100000 / getWidthOfTestText()) / 2;

        // compare to threshold
        float check = TOSMALLFACTOR;

        boolean isTooSmall = false;
        // Before layout, getWidth returns 0, so the first call from the constructor always sets
        // tosmall to true.
        if (this.view != null) {
            float width = this.view.getWidth();
            if (width / density < check) {
                isTooSmall = true;
            }
        }

        // tosmall is assigned before updateTable runs. The updateLayout call inside updateTable
        // therefore finds no change and does not recurse again.
        if (isTooSmall != this.tosmall) {
            this.tosmall = isTooSmall;
            if (!noupdatetable)
                this.updateTable();
        }
    }

    public void updateTable() {
        this.updateLayout();
    }

    public void refreshTable() {
    }

    public void willShow() {
        this.updateLayout();
    }

    public void swipeLeft(View view) {
    }

    public void swipeRight(View view) {
    }

    public void cellSelected(BaseCell cell) {
    }

    public void previewCTColor(SetupRow setup) {
    }

    public void previewRGBColor(SetupRow setup) {
    }

    public void plusIndicatorCount() {
    }

    public void minIndicatorCount() {
    }

    public void startIndicatorAnimation() {
    }

    public void stopIndicatorAnimation() {
    }

    public void orientationChanged() {
    }

    public void reloadCustomImages() {
    }

    /**
     * Measures a fixed sample string in the default typeface at text size 25. The result is used
     * as a device-dependent scale in updateLayout.
     */
    public float getWidthOfTestText() {
        Paint paint = new Paint();
        Typeface face = Typeface.DEFAULT;
        paint.setTypeface(face);
        paint.setTextSize(25);
        float width = paint.measureText("Some random text");
        return width;
    }

    public void willHide() {
    }

    /**
     * Drops the background drawable once the view is hidden. A subclass must set the image again
     * before the view is shown.
     */
    public void didHide() {
        this.backgroundImageView.setImageDrawable(null);
    }

    public void didShow() {
        this.updateLayout();
    }

    /**
     * Removes the view from whichever parent currently holds it, which may differ from container.
     * It does nothing if the view or its parent is null.
     */
    public void removeFromParentView() {
        if (view != null) {

            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }
    }

    public void pageTitleClick() {
    }

    private Runnable showMe = new Runnable() {
        public void run() {
            didShow();
        }
    };

    // jump back to main thread
    private void timerMethod(Runnable r) {
        // Timer tasks run on the timer's own thread, so view work is posted back to the activity's
        // UI thread through this method.
        this.pageAct.runOnUiThread(r);
    }

    // Update cell images after sliding in a new page
    Animation.AnimationListener updateListener = new Animation.AnimationListener() {
        // Restores the background image that the slide methods hid when aniBackground is off.
        public void onAnimationEnd(Animation animation) {

            // show background image again if it was hidden during the animation
            if (backgroundImageView.getVisibility() == View.INVISIBLE) {
                backgroundImageView.setVisibility(View.VISIBLE);
            }

            // wait before executing a timer task that calls showMe() of owner
            final Timer showTimer = new Timer();
            // Calls didShow 100 ms after the animation ends, on the UI thread. Cancelling the
            // timer inside its only task ends that timer's thread.
            showTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethod(showMe);
                    showTimer.cancel();
                }
            }, 100);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        // Subclasses fill in the new view's content here, before the slide-in starts moving it.
        public void onAnimationStart(Animation animation) {

            // init new view
            updateNewView();
        }
    };

    // collapse viewController to the left again
    Animation.AnimationListener collapseListener = new Animation.AnimationListener() {
        // Setting the view to GONE ends the slide-out, so the view takes no layout space until a
        // slide-in makes it visible again.
        public void onAnimationEnd(Animation animation) {
            // hide view
            view.setVisibility(View.GONE);

            // notify subcontroller
            didHide();

            // onDestroy runs at once, but the view is removed from the container 500 ms later on
            // the UI thread.
            if (removeFromContainerWhenHiding) {
                onDestroy();
                final Timer closeTimer = new Timer();
                closeTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerMethod(closeMe);
                        closeTimer.cancel();
                    }
                }, 500);
            }
        }

        // scroll out old main ui and close the view
        private Runnable closeMe = new Runnable() {
            // Removes the view from container only. removeFromParentView is the method that
            // handles any other parent.
            public void run() {
                if (container != null && view != null) {
                    container.removeView(view);
                }
            }
        };
        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    };
}
