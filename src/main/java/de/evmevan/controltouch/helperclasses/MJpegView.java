/*
 * Shows a camera feed as a sequence of bitmaps in an ImageView. connect stores the URL,
 * credentials and single-image flag, then calls startPlayback. When the app settings enable XCS
 * for a non-local host and useXCSE10 is false, startPlayback runs an XCSSocketThread task on a
 * one-thread executor; otherwise it starts an MJpegViewThread that pulls frames from an
 * MJpegStream. The workers never touch the view directly: they post CallbackWrapper runnables to a
 * Handler, which show the bitmap or pass an error code to the CamView. The shared mRun flag keeps
 * the read loop going until stopPlayback, a read failure or oneImageOnly clears it.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.iKNX.connector.XCSSocketThread;
import de.evmevan.controltouch.pageActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MJpegView extends ImageView {
    public int errorCode = 0;//errorcode / 101 = Error during first Frame 98 = In frame / 99=noStream // 102 = startexception
    /**
     * Opened by the worker in run; if it is still null after the read attempt, run treats that as
     * a failed connection.
     */
    private MJpegStream mIn = null;
    public final static int ERROR_NO_STREAM=99;
    public final static int ERROR_DURING_FRAME=101;
    public final static int ERROR_DURING_NEXTFRAME=98;
    /**
     * Set by startPlayback and cleared by stopPlayback, by read failures, and after one pass in
     * oneImageOnly mode; the UI thread also reads it to decide whether late frames are still
     * shown.
     */
    private boolean mRun = false;
    private String URLs = null;
    public long lastFrameTime;
    private String username="";
    private String password="";
    private boolean oneImageOnly = false;
    private Context context;
    /**
     * Must be set through setCamView before the first frame is shown, because setBitmap writes its
     * success timestamp here.
     */
    private CamView cv = null;
    private XCSSocketThread xcsthread;
    private MJpegViewThread thread;

    public boolean useXCSE10=false;
    /**
     * True once a frame has been shown since the last startPlayback; with mRun cleared, this makes
     * setBitmap and CallbackWrapper drop further frames.
     */
    public boolean imageset=false;

    public static final int DEMOFRAMERATE = 35; //fps im demomodus.


    public MJpegView(Context context) {
        super(context);
        init(context);
    }

    public MJpegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The Handler is bound to the looper of the thread that constructs the view, so every
     * CallbackWrapper a worker posts runs there; the workers are created here but started only by
     * startPlayback.
     */
    private void init(Context ctx) {
        context = ctx;
        thread = new MJpegViewThread(this, context);
        thread.handler = new Handler();
        xcsthread = new XCSSocketThread(this, context);
        setFocusable(true);
        setDrawingCacheEnabled(false);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void connect(String URLs, String username, String password, boolean oneImageOnly)
    {
        this.URLs = URLs;
        this.username=username;
        this.password=password;
        this.oneImageOnly=oneImageOnly;
        startPlayback();
    }

    /**
     * Only the no-access result is acted on, by asking the CamView to reconnect without XCS; every
     * other result code is ignored here.
     */
    public void connectFailedXCS(XCSSocketThread thread, int result)
    {
        if (result==XCSSocketThread.connectXCSTunnelHasNoAccess)
        {
            if (cv!=null)
                cv.reConnectNoXCS();
        }
    }

    /**
     * Returns null when BitmapFactory cannot decode the data and also when memory runs out;
     * setBitmap then ignores that null.
     */
    public Bitmap createBitmapFromData(byte[] data)
    {
        Bitmap bitmap = null;
        try {
            InputStream is = new ByteArrayInputStream(data);
            bitmap = BitmapFactory.decodeStream(is); //<-- Create the Bitmap
        }
        catch (OutOfMemoryError e)
        {
            Log.d("xwl", "Bitmap could not be created due to out of memory error. (mjpg 148)");
        }
        return bitmap;
    }

    public void setBitmap(byte [] data)
    {
        setBitmap(createBitmapFromData(data));
    }

    /**
     * A null bitmap is ignored. After playback has stopped, a frame is still shown if none was
     * shown yet, so the single image of a oneImageOnly run still appears even though its loop may
     * clear mRun before the posted callback runs; once one is shown, later frames are dropped.
     */
    public void setBitmap(Bitmap bmp)
    {
        if (bmp==null)
            return;

        if (!mRun && imageset)
        {
            return;
        }
        Drawable image = new BitmapDrawable(context.getResources(),bmp);
        setImageDrawable(image);
        imageset=true;

        cv.lastImageSucces=System.currentTimeMillis();
    }

    public void setCamView(CamView cv)
    {
        this.cv=cv;
    }

    /**
     * Carries either a decoded frame or an error code from a worker thread to the Handler thread,
     * where run applies it; an error value of 0 means there is nothing to report.
     */
    public class CallbackWrapper implements Runnable
    {
        private MJpegView view;
        public Bitmap bitmap;
        public int error=0; // stream war nicht möglich

        public CallbackWrapper (MJpegView view)
        {
            this.view=view;
            bitmap=null;
        }
        /**
         * In both branches a nonzero error is reported to the CamView; the bitmap is applied only
         * while running or before any image has been shown.
         */
        public void run ()
        {
            //Bitmap zuweisen oder Fehler daten zuweisen
            if (!mRun && imageset)
            {
                if (error!=0 && MJpegView.this.cv!=null)
                {
                    cv.MJpegViewDone(error);
                }
            }else{  //wenn kein bild mehr gesetzt werden soll aber wieder keine Verbindung möglich ist abgebrochen werden.

                if (bitmap!=null && view!=null)
                {
                    view.setBitmap(bitmap);
                }
                if (error!=0 &&MJpegView.this.cv!=null)
                {
                    MJpegView.this.cv.MJpegViewDone(error);
                }
            }
            // Drops the reference so the decoded frame can be garbage collected even if this
            // runnable object is kept.
            bitmap=null;
        }
    }

    /**
     * Clears imageset so the next frame is shown even if mRun ends up false before it arrives;
     * does nothing when URLs is null or playback is already running.
     */
    public void startPlayback() {

        imageset=false;
        // The view's context must be a pageActivity, otherwise this cast throws.
        AppSettings appS = ((pageActivity)context).iKNX.appSettings;
        if (appS.useXCS && !useXCSE10 && !appS.localHost)
        {
            if (URLs != null && !mRun)
            {
                if (xcsthread.started)
                {
                    // An AsyncTask instance can be executed only once, so a task that has already
                    // started is cancelled and replaced by a new one.
                    xcsthread.cancel(true);
                    xcsthread = new XCSSocketThread(this, context);
                }

                mRun = true;
                this.xcsthread.username=username;
                this.xcsthread.password=password;
                try {
                     xcsthread.url = new URL(URLs);
                    // executeOnExecutor exists from API level 11; older systems use plain execute.
                    if (Build.VERSION.SDK_INT >= 11)
                    {
                        // One single-thread pool is created lazily and reused until stopPlayback
                        // shuts it down.
                        if (executor == null)
                            executor = Executors.newFixedThreadPool(1);
                        this.xcsthread.executeOnExecutor(executor);
                    }else{
                        xcsthread.execute();
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    mRun = false;
                    // A malformed URL is reported through the Handler with code 102, the same
                    // default the thread path uses when a stream cannot be opened.
                    CallbackWrapper cb = new CallbackWrapper(this);
                    cb.error = 102;
                    thread.handler.post(cb);
                }
            }
        }else{
            if (URLs != null && !mRun)
            {
                // A Java thread can be started only once, so a thread that has already run is
                // replaced, together with a new Handler for its callbacks.
                if (thread.started)
                {
                    thread = new MJpegViewThread(this, context);
                    thread.handler = new Handler();
                }
                if (!thread.startcalled)
                {
                    thread.startcalled=true;
                    thread.start();
                }
                mRun = true;
            }
        }
    }

    ExecutorService executor = null;

    /**
     * Clearing mRun first lets the MJpegViewThread loop finish its current read and exit. The
     * cancel calls then repeat until the counter reaches zero; an InterruptedException skips the
     * decrement, so an interrupted attempt does not count.
     */
    public void stopPlayback() {
        mRun = false;
        int retries=20;
        while (retries>0) {
            try {
                if (xcsthread != null) {
                    if (xcsthread.started) {
                        xcsthread.cancelt();
                        xcsthread.cancel(true);

                    }
                }else{
                    thread.join();
                }
                retries--;
            } catch (InterruptedException e) {
            }
        }
        if (executor != null) {
            executor.shutdown();
            // A shut-down executor rejects new tasks, so clearing the field lets the next
            // startPlayback create a fresh pool.
            executor = null;
        }
    }


    /**
     * Closed by the worker at the end of run if set; each new MJpegViewThread resets it to null in
     * its constructor.
     */
    private InputStream inputStream = null;

    public class MJpegViewThread extends Thread
    {
        private MJpegView pview;
        /**
         * Set at the start of run; startPlayback uses it to tell that this thread object can no
         * longer be started.
         */
        public boolean started;
        /**
         * Set by startPlayback right before start so the same thread object is not started twice.
         */
        public boolean startcalled;
        public Handler handler;
        public MJpegViewThread (MJpegView pview, Context cont)
        {
            this.pview=pview;
            started=false;
            startcalled=false;
            inputStream=null;
        }


        /**
         * Runs off the UI thread and communicates only by posting CallbackWrappers, ending with
         * one that carries the final errorCode; when that code is 0, as after a plain
         * stopPlayback, the callback reports nothing.
         */
        public void run ()
        {
            pageActivity pact = (pageActivity)context;
            errorCode = 0;
            mIn=null;
            started=true;
            boolean firstframe=true;

            // With demo equal to 0 and a URL of fewer than 3 characters, the thread ends here
            // without posting any callback.
            if (pact.iKNX.demo==0 && URLs.length()<3)
                return;//damit keine Fehler bei der leeren URL entstehen


            lastFrameTime= 0;
            // Default error for a failed open. If the exception message is an integer, that number
            // is used instead: a message of 404 gives 404, while a non-numeric or null message
            // keeps 102.
            int result=102;

                try {
                    MJpegStream mjI = new MJpegStream();
                    mIn = mjI.read(URLs, username, password);
                } catch (Exception e) {
                    try {

                        result = Integer.valueOf(e.getMessage());
                    } catch (Exception ex) {
                    }
                }

                if (mIn == null)//dann wurde keine Verbindung hergestellt.
                {
                    CallbackWrapper cb = new CallbackWrapper(pview);
                    cb.error = result;
                    handler.post(cb);
                    return;
                }


                while (mRun) {

                    // Reset on every pass, so only the pass that ends the loop leaves a code
                    // behind.
                    errorCode=0;

                    Bitmap bitmap=null;

                    try {
                        bitmap = mIn.readMjpegFrame();
                    }catch (Exception e) {
                        try {
                            // When a frame cannot be read as part of a stream, the response is
                            // read as one image. Success ends the loop with ERROR_NO_STREAM; no
                            // image gives ERROR_DURING_FRAME on the first pass or
                            // ERROR_DURING_NEXTFRAME later.
                            bitmap=mIn.readSingelBitmap();
                            mRun = false;
                            errorCode = ERROR_NO_STREAM;

                            if (bitmap==null)
                            {
                                errorCode = ERROR_DURING_FRAME;
                                if (!firstframe) errorCode=ERROR_DURING_NEXTFRAME;

                            }
                        }catch (Exception ex)
                        {
                            mRun = false;
                            errorCode = ERROR_DURING_FRAME;
                            if (!firstframe) errorCode = ERROR_DURING_NEXTFRAME;
                        }
                    }

                    if (bitmap != null)
                    {
                        CallbackWrapper cb = new CallbackWrapper(pview);
                        cb.bitmap = bitmap;

                        handler.post(cb);

                    }

                    // Ends the loop after the first pass whether or not a frame was read, leaving
                    // code 90 for the final callback.
                    if (oneImageOnly) {
                        errorCode = 90;
                        mRun = false;
                    }
                    firstframe = false;
                }
                try {
                    mIn.close();
                    if (inputStream!=null)
                        inputStream.close();
                }catch (Exception ex){}


            CallbackWrapper cb = new CallbackWrapper(pview);
            cb.error = errorCode;
            handler.post(cb);

            return;
        }
    }
}
