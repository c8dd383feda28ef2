package de.evmevan.controltouch.helperclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import de.evmevan.controltouch.cells.CameraCell;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class holds one or several camViews
 * and lays them out in a specific way to each other.
 * Holder types are:
 *
 *     OneCam - 1,
 *     AnimationCams - 2,
 *     fourCams - 4
 */

public class CamViewHolder extends FrameLayout {

    /**
     * Timer ticks reach the UI thread through this context cast to pageActivity, so a holder using
     * view type 2 must be created with that activity.
     */
    private Context context ;
    private int viewType = 1 ;
    public int cheight, cwidth ;
    /**
     * -1 means no cam is selected. Otherwise it is an index into cams, and only the four-cam
     * layout uses it.
     */
    private int camSelected = -1 ;
    /**
     * Index of the cam shown in view type 2. It stays below camSeqCount.
     */
    private int seqNr ;
    private int camSeqCount = 1 ;
    private float camSeqTime = 3.0f ;
    private boolean allowSelect ;
    private Timer seqTimer ;

    private ArrayList<CamView> cams ;

    public CamViewHolder(Context context) {
        super(context);
        init(context);
    }

    public CamViewHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context ;
            viewType = 1 ;
            camSelected = -1 ;
            allowSelect = false ;
            seqTimer = null ;
            cams = new ArrayList<CamView>(1) ;
    }

    /**
     * Exec in main loop
     *
     * @param run : Runnable
     */
    private void timerMethod(Runnable run) {
        ((pageActivity) context).runOnUiThread(run);
    }
    
    /**
     * start streaming, all cameras
     */
    public void connect() {
        for (int i = 0; i < cams.size(); i++) {
            cams.get(i).connect();
        }
    }

    /**
     *  end streaming, all cameras
     */
    public void disConnect() {
        for (int i = 0; i < cams.size(); i++) {
            cams.get(i).disConnect();
        }
    }

    /**
     * get a camera
     *
     * @param num : camera number, starting at 1
     * @return: CamView
     */
    public CamView getCam(int num) {
        // Numbers start at 1. A number above the cam count returns null.
        num-- ;
        if (num < cams.size()) {
            return (CamView) cams.get(num);
        }
        return null ;
    }

    /**
     * get ptz info for all cameras
     */
    public void getPTZInfo() {
        for (int i = 0; i < cams.size(); i++) {
            cams.get(i).getPTZInfo();
        }
    }

    /**
     * hide all cam options
     *
     * @param animated : is animate this cam ?
     */
    public void hideOptions2(boolean animated) {
        for (int i = 0; i < cams.size(); i++) {
            cams.get(i).hideOptions2(animated);
        }
    }

    /**
     * set the size and layout settings
     *
     * @param changed : bool
     * @param left : int
     * @param top : int
     * @param right : int
     * @param bottom : int
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int w, h, x, y, dx, dy;

        // One cam fills the whole holder.
        if (viewType == 1) {
            if (cams.size() > 0) cams.get(0).layout(0, 0, getWidth(), getHeight());

        } else if (viewType == 2) {
            // Only the current sequence cam gets a layout. The other cams are GONE.
            if (cams.size() > 0) cams.get(seqNr).layout(0, 0, getWidth(), getHeight()) ;

        } else if (viewType == 4) {
            // The grid needs all four cams. With fewer, nothing is laid out.
            if (cams.size() > 3) {
                w = getWidth();
                h = getHeight();
                x = w / 2;
                y = h / 2;

                // Clamping to at least 1 keeps the aspect-ratio divisions below from dividing by
                // zero before setCsize has run.
                if (cheight < 1) cheight = 1 ;
                if (cwidth < 1) cwidth = 1 ;
                if (h < 1) h = 1 ;

                // keep the camera aspect ratio inside the available area
                if ((w * cheight) > (cwidth * h)) {
                    // For example, a 1000x600 area with a 640x480 camera gives 480000 > 384000, so
                    // w = 600*640/480 = 800. The grid is then centred at (500,300) with dx=400 and
                    // dy=300, spanning x 100 to 900.
                    w = (h * cwidth) / cheight;
                } else {
                    h = (w * cheight) / cwidth;
                }

                dx = w / 2;
                dy = h / 2;

                // The quadrants meet at the centre (x,y), and each is half the fitted width and
                // height.
                if (camSelected < 0) {
                    // all 4, 2 x 2

                    cams.get(0).layout(x - dx, y - dy, x, y);
                    cams.get(1).layout(x, y - dy, x + dx, y);
                    cams.get(2).layout(x - dx, y, x, y + dy);
                    cams.get(3).layout(x, y, x + dx, y + dy);

                } else {
                    // only one cam
                    if (camSelected != 0) cams.get(0).layout(x - dx, y - dy, x, y);
                    if (camSelected != 1) cams.get(1).layout(x, y - dy, x + dx, y);
                    if (camSelected != 2) cams.get(2).layout(x - dx, y, x, y + dy);
                    if (camSelected != 3) cams.get(3).layout(x, y, x + dx, y + dy);
                    // The selected cam is laid out last over the full fitted area. The others keep
                    // their quadrants behind it, and selectCam brings it to the front.
                    cams.get(camSelected).layout(x - dx, y - dy, x + dx, y + dy);
                }
            }
        }
    }

    /**
     * unselect and clear the paths and settings of all cams
     */
    public void reset() {
        // Only the index is cleared. No layout is requested here.
        camSelected = -1 ;
        for (int i = 0; i < cams.size(); i++) {
            CamView cam = cams.get(i);

            cam.setPanPath("") ;
            cam.setCenterPath("") ;
            cam.setTiltPath("") ;
            cam.setZoomPath("") ;
            cam.setImagePath("") ;
            cam.setOnlyOnWifi(false);
            cam.setOneImageOn3G(false);
            cam.setAllowSelect(false);
        }
    }

    /**
     * select a cam
     *
     * @param cam : cam
     */
    public void selectCam(CamView cam) {
        if (allowSelect) {
            // indexOf gives -1 for a cam not held here, which returns to the grid. Selection only
            // changes the four-cam layout.
            camSelected = cams.indexOf(cam);
            bringChildToFront(cam);
            requestLayout();
        }
    }

    /**
     * Adjust all cams
     *
     * @param all : bool
     */
    public void setAllowSelect(boolean all) {
        // This reaches only the cams that exist now. setViewType resets it to false, so call this
        // after setViewType.
        allowSelect = all ;
        for (int i = 0; i < cams.size(); i++) {
            cams.get(i).setAllowSelect(allowSelect);
        }
    }

    /**
     * pass the given cell to all cams
     *
     * @param cell : cell
     */
    public void setCell(CameraCell cell) {
        for (int i = 0; i < cams.size(); i++) {
            cams.get(i).setCell(cell);
        }
    }

    /**
     * set size
     *
     * @param s : size
     */
    public void setCsize(String s) {
        // The expected form is "WIDTHxHEIGHT", e.g. "640x480" gives 640 and 480. With no "x" the
        // old values stay, and a non-numeric part throws NumberFormatException.
        String r[] = s.split("x") ;
        if (r.length > 1) {
            cwidth = Integer.valueOf(r[0]) ;
            cheight = Integer.valueOf(r[1]) ;
        }
    }

    /**
     * Set the icon
     *
     * @param icon : icon
     */
    public void setIcon(PagePhotoButton icon) {
        for (int i = 0; i < cams.size(); i++) {
            // The icon is set on existing cams only, so call this after setViewType.
            cams.get(i).parentIcon = icon ;
        }
    }

    /**
     * Set seq count
     *
     * @param seq : seq count
     */
    public void setSequenceCamCount(int seq) {
        // Read only by the next setViewType(2), where it is clamped to 1..10.
        camSeqCount = seq ;
    }

    /**
     * Set time for seq
     *
     * @param time : time
     */
    public void setSequenceTime(float time) {
        // Seconds, read by the next setViewType(2). For example, 3.0 gives 3000 ms as both the
        // first delay and the period.
        camSeqTime = time ;
    }

    /**
     * Set View type
     * can be - OneCam  - AnimationCams - fourCams
     *
     * @param type : 1/2/4
     */
    @SuppressLint("RtlHardcoded")
    public void setViewType(int type) {
        // Any value other than 1, 2 or 4 creates no cams, and onLayout then places nothing.
        viewType = type ; // OneCam - AnimationCams - fourCams
        // The cams of an earlier type stop streaming and leave the layout.
        disConnect();
        removeAllViews();
        if (type == 1) {
            // One cams
            if (seqTimer != null) {
                seqTimer.cancel();
                seqTimer = null;
            }
            cams.clear();
            allowSelect = false;
            CamView cam = new CamView(context);
            cams.add(cam);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            addView(cam, lp);
        } else if (type == 2) {
            // animation cams
            cams.clear() ;
            allowSelect = false ;
            // The count is limited to 1..10 cams.
            if (camSeqCount < 1) camSeqCount = 1 ;
            if (camSeqCount > 10) camSeqCount = 10 ;
            for (int i = 0; i < camSeqCount; i++) {
                CamView cam = new CamView(context);
                cams.add(cam);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                // Every cam starts hidden and only the first is shown, so the sequence begins at
                // index 0.
                cam.setVisibility(View.GONE) ;
                addView(cam, lp);
            }
            cams.get(0).setVisibility(VISIBLE) ;
            seqNr = 0 ;
            // The old timer is cancelled so that only one sequence advances at a time.
            if (seqTimer != null) {
                seqTimer.cancel();
                seqTimer = null;
            }
            // Timer runs on its own thread. Each tick posts seqTimerRun to the UI thread, because
            // views may only be changed there.
            long time = (long) (camSeqTime * 1000) ;
            seqTimer = new Timer();
            seqTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethod(seqTimerRun);
                }
            }, time, time);

        } else if (type == 4) {
            // four cams
            if (seqTimer != null) {
                seqTimer.cancel();
                seqTimer = null;
            }
            // Positions come from onLayout, which places each cam explicitly.
            FrameLayout.LayoutParams camParam = new FrameLayout.LayoutParams(
                    getWidth() / 2, getHeight() / 2);
            cams.clear() ;
            allowSelect = false ;

            CamView cam = new CamView(context);
            cams.add(cam);
            camParam.gravity = Gravity.LEFT | Gravity.TOP;
            addView(cam, camParam);

            cam = new CamView(context);
            cams.add(cam);
            camParam.gravity = Gravity.RIGHT | Gravity.TOP;
            addView(cam, camParam);

            cam = new CamView(context);
            cams.add(cam);
            camParam.gravity = Gravity.LEFT | Gravity.BOTTOM;
            addView(cam, camParam);

            cam = new CamView(context);
            cams.add(cam);
            camParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            addView(cam, camParam);
        }
    }


    /**
     * The sequence advances only while the current cam's options are hidden, so it pauses while
     * options are shown. After the last cam it wraps to 0.
     */
    private Runnable seqTimerRun = new Runnable() {
        @Override
        public void run() {
            CamView cam1, cam2 ;

            // A tick posted before the holder left view type 2 is dropped.
            if (viewType != 2) return;
            cam1 = (CamView) cams.get(seqNr) ;
            if ((cam1 == null) || (cam1.optionsVisible == false)) {
                seqNr++ ;
                if (seqNr >= camSeqCount) seqNr = 0 ;

                cam2 = (CamView) cams.get(seqNr) ;
                cam1.setVisibility(GONE) ;
                cam2.setVisibility(VISIBLE) ;
                bringChildToFront(cam2) ;
                requestLayout() ;
            }
        }
    } ;

    /**
     * A detached holder stops its sequence timer; attached again, the sequence goes on.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (seqTimer != null) {
            seqTimer.cancel();
            seqTimer = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewType == 2 && seqTimer == null) {
            long time = (long) (camSeqTime * 1000) ;
            seqTimer = new Timer();
            seqTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerMethod(seqTimerRun);
                }
            }, time, time);
        }
    }

    /**
     * unselect all
     */
    public void unselectCam(CamView camera) {
        // The argument is ignored. Any cam clears the selection.
        if (allowSelect) {
            camSelected = -1;
            requestLayout();
        }
    }

    /**
     * will hide all cam options
     */
    public void willHide() {
        CamView cam ;
        for (int i = 0; i < cams.size(); i++) {
            cam = (CamView) cams.get(i);
            cam.willHide() ;
        }
    }
}
