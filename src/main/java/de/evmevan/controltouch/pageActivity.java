/*
 * Drives the app's main screen with a staged startup that tolerates crashes: it loads up to five
 * accounts' settings, page-component trees and alert lists from private files, then hands them to
 * LayoutController for display and to iKNXController for the connection. A counter "bootnr" in the
 * boot preferences records how far each launch got, counting down from 5 to 2, and a later launch
 * uses it to skip the stage that did not finish. Push messages, deep links, QR codes and LAN
 * discovery either set page, profile and options, which the layout controller acts on, or fill the
 * setup fields. Lifecycle callbacks switch the connection's active state, the restart timer, the
 * broadcasts and the service bindings.
 */
package de.evmevan.controltouch;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.Result;

import de.evmevan.controltouch.config.StoreController;
import de.evmevan.controltouch.helperclasses.DemoController;
import de.evmevan.controltouch.helperclasses.KeyStoreHelper;
import de.evmevan.controltouch.helperclasses.PRNGFixes;
import de.evmevan.controltouch.helperclasses.ScrollLockListView;
import de.evmevan.controltouch.helperclasses.UDPserver;
import de.evmevan.controltouch.helperclasses.XMLStatisticsController;
import de.evmevan.controltouch.iKNX.AlertMessages;
import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.iKNX.PopupError;
import de.evmevan.controltouch.iKNX.PopupErrorTwo;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.startup.StartupBaseController;
import de.evmevan.controltouch.startup.StartupController;
import de.evmevan.controltouch.startup.StartupQRController;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

@SuppressLint("NewApi")
public class pageActivity extends FragmentActivity implements ZXingScannerView.b_2 {

    /**
     * Connection states stored in currentStatus by setConStatus; reaching CONSTATUS_CONNECTED
     * makes iKNX refresh the page values before the layout shows the new state.
     */
    public static final int CONSTATUS_UNKNOWN = 0;
    public static final int CONSTATUS_DISCONNECTED = 1;
    public static final int CONSTATUS_CONNECTING = 2;
    public static final int CONSTATUS_CONNECTED = 3;
    //Shared pereferences
    public static final String PREFS_NAME = "BootPrefFile";
    /**
     * Idle time before the activity relaunches itself: 1000*60*60*4 = 14,400,000 ms, four hours.
     * Any user interaction restarts the countdown through resetDisconnectTimer.
     */
    public static final long RESTART_TIMEOUT = 1000*60*60*4;
    public LocalImages localImages;

    /**
     * Fling limits used by MyGestureDetector, in pixels and pixels per second: a horizontal move
     * longer than 120 with a horizontal speed above 60 counts as a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 500;
    private static final int SWIPE_THRESHOLD_VELOCITY = 60;
    public SharedPreferences preferences;
    public SharedPreferences bootPrefs;
    public PageComponent demoMain;
    public DemoController demoC;
    public XMLStatisticsController statC;
    public Activity self;
    /**
     * Stage number the previous launch stopped at, or 0 when every stage should run; set in
     * onCreate from "bootnr" and read by onCreateTask and reloadAfterFail.
     */
    public int previousBoot;
    /**
     * Alert list of the selected account, or null before onCreate creates allAlerts; the lookup
     * relies on the list holding an entry for every account index.
     */
    public AlertMessages currentAlerts() {
        if (allAlerts ==null) {
            return null;
        }
        return allAlerts.get(iKNX.selectedAccount);
    }

    public GestureDetector mGestureDetector;
    public View.OnTouchListener mGestureListener;
    public iKNXController iKNX;
    public boolean CREATE_DEMO = false;	//used for testing the app - must be FALSE otherwise app generates local demo page!
    public boolean SHOW_SEND_LOG_CELL = false;


    public LayoutController layoutController;
    public ArrayList<PageComponent> mainComponents = null;
    public ArrayList<AlertMessages> allAlerts;
    public PageComponent saveBase;

    public boolean wifi = false;
    private long lastToBackgroundTime = 0;
    /**
     * Navigation request for the layout controller, where -1 means nothing requested. It is filled
     * from intent extras, push messages and the saved return page.
     */
    public int page = -1;
    public int profile = -1;
    public int options = -1;


    public int currentStatus = 0;

    /**
     * Results of LAN discovery: searchForXXTERs clears the two strings and xxterFound fills them
     * from the first reply; the port keeps its default until a reply supplies one.
     */
    public String foundHostRemote = "";
    public String foundIPlocal = "";
    public int foundPort = 2199;
    private UDPserver udpServer = null;
    private long lastUDPservercheck = 0;
    public int fragmentID = 1;

    public RotateAnimation indiRotation;

    public StoreController storeController = null;
    /**
     * Internal permission codes, turned into Android permission names by getStringForPermission;
     * they are not the request codes passed to the system.
     */
    public int PERMISSION_ACCOUNTS = 1;
    public int PERMISSION_CAMERA = 2;
    public int FOREGROUND_SERVICE = 6;
    public KeyStoreHelper keyStoreHelper = null;


    /**
     * Queue for restartCallback; resetDisconnectTimer and stopDisconnectTimer add and remove the
     * callback here, and the handler's own message handling does nothing.
     */
    private static Handler restartHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Runs when RESTART_TIMEOUT passes with no user interaction and relaunches the activity
     * through restartActivity.
     */
    private Runnable restartCallback = new Runnable() {
        @Override
        public void run() {
            restartActivity();
        }
    };


    public String setupusername;
    public String setuplip;
    public String setuprip;

    /**
     * Binder of the billing service bound in onCreate; it is set on connect and cleared on
     * disconnect, and whether it is set decides if onDestroy unbinds.
     */
    public b.a.a.a.a_2 mService;
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = b.a.a.a.a_2.a_3.a(service);
        }
    };


    /**
     * Caller flag kept while the camera permission request is pending, so the QR screen can be
     * reopened with the same value once the grant arrives.
     */
    private boolean qrfromstartup;

    /**
     * Turns horizontal flings into swipeLeft or swipeRight calls on the current view controller,
     * passing the view that the touch listener last recorded.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        public View lastViewTouched;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Example: finger down at x=400, up at x=250, horizontal speed 300: 400-250 = 150 >
            // 120 and 300 > 60, so swipeLeft. Any exception, such as a missing controller, is
            // dropped, and the fling is still reported as handled.
            try {
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    // right to left swipe
                    layoutController.currentCTViewController().swipeLeft(lastViewTouched);
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    layoutController.currentCTViewController().swipeRight(lastViewTouched);
                }
            } catch (Exception e) {
                // nothing
            }
            return true;
        }
    }

    public MyGestureDetector myGestureDetector;

    /**
     * Runtime permissions start at API 23, so below it every permission counts as granted; above
     * it the internal code is first turned into a permission name.
     */
    public boolean hasPermission(int permission) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        return checkSelfPermission(getStringForPermission(permission)) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Maps the internal codes to permission names; the foreground-service permission is given as a
     * literal string, and any other code yields "".
     */
    public String getStringForPermission(int permission) {
        if (permission == PERMISSION_ACCOUNTS) {
            return android.Manifest.permission.GET_ACCOUNTS;
        }
        if (permission == PERMISSION_CAMERA) {
            return android.Manifest.permission.CAMERA;
        }
        if (permission == FOREGROUND_SERVICE) {
            return "android.permission.FOREGROUND_SERVICE";
        }
        return "";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked, because each request made here names a single
        // permission. Code 101 comes from showStartupQRScreen and reopens the QR screen; code 99
        // comes from requestAllPermissions and runs it again to ask for whatever is still missing.
        // A denial ends that chain.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            if (requestCode == 101) {
                showStartupQRScreen(qrfromstartup);
            }

            if (requestCode == 99) {
                requestAllPermissions();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing RESPONSE_CODE extra is passed on as 0.
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 is the store's purchase (StoreController.tryBuy); the billing service's answer code
        // goes to the open store screen.
        if (requestCode == 1001 && storeController != null && data != null) {
            storeController.returnVerify(data.getIntExtra("RESPONSE_CODE", 0));
        }
    }

    /**
     * Asks the system for one permission; the answer arrives in onRequestPermissionsResult under
     * requestCode. Below API 23 nothing is asked, since permissions are granted at install there.
     */
    public void requestOnePermission(int requestCode, int permissiontype) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{getStringForPermission(permissiontype)}, requestCode);
    }

    /**
     * Requests each missing permission under code 99; the foreground-service permission is checked
     * only above API 27. onPostExecute calls this on at most three launches, and each grant calls
     * it again.
     */
    public void requestAllPermissions() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        if (Build.VERSION.SDK_INT > 27) {
            if (!hasPermission(FOREGROUND_SERVICE)) {
                requestOnePermission(99, FOREGROUND_SERVICE);
            }
        }
        if (!hasPermission(PERMISSION_ACCOUNTS)) {
            requestOnePermission(99, PERMISSION_ACCOUNTS);
        }
        if (!hasPermission(PERMISSION_CAMERA)) {
            requestOnePermission(99, PERMISSION_CAMERA);
        }
    }

    /**
     * Classifies the default display by its width and height: equal gives square, a smaller width
     * gives portrait, anything else landscape. Example: 1080 by 1920 gives portrait.
     */
    public int getScreenOrientation(){
        Display getOrient = getWindowManager().getDefaultDisplay();
        int orientation = Configuration.ORIENTATION_UNDEFINED;
        if(getOrient.getWidth()==getOrient.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(getOrient.getWidth() < getOrient.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A startup screen that is showing is rebuilt for the new configuration, and the QR screen
        // keeps its fromstartup flag; with none showing, only the layout is told.
        layoutController.onConfigurationChanged(newConfig);
        if (startupController instanceof StartupController) {
            showStartupScreen();
        } else if (startupController instanceof StartupQRController) {
            showStartupQRScreen(((StartupQRController)startupController).fromstartup);
        }
    }

    /**
     * Runs startup stage 4 (settings) off the main thread, then stages 3 and 2 (components,
     * images) on it in onPostExecute. Each stage first writes its number to "bootnr", so a crash
     * leaves behind the number of the stage that failed.
     */
    private class onCreateTask extends AsyncTask<pageActivity, Void, Integer> {

        @Override
        protected Integer doInBackground(pageActivity... params) {

            //Load user settings
            preferences = getPreferences(MODE_PRIVATE);

            //Load iKNX class
            iKNX = new iKNXController(params[0],params[0]);
            // preferences is set before loadSettingsFromFile below, which reads its per-slot
            // flags; layoutController was created in onCreate before this task started, so it can
            // receive iKNX here.
            layoutController.iKNX = iKNX;

            demoC = new DemoController(params[0]);
            statC = new XMLStatisticsController(params[0]);



            // Marks stage 4 as begun; commit writes synchronously, so the mark is on disk before
            // loading starts and survives a crash during it.
            SharedPreferences.Editor editor = bootPrefs.edit();
            editor.putInt("bootnr", 4);
            editor.commit();

            // retrieve settings from file
            if (previousBoot<4) {

                // Settings come from file unless the previous launch died in this stage or earlier
                // (previousBoot 4 or 5). With CREATE_DEMO set, the demo XML is parsed first.
                if (CREATE_DEMO == true) {
                    demoC.parseDemoXML();
                }
                loadSettingsFromFile();
            } else {
                // When settings are skipped, five default AppSettings fill the account slots, and
                // the account choice is taken from slot 0 just as loadSettingsFromFile does.
                iKNX.allAppSettings.clear();
                for (int i=0;i<5;i++) {
                    AppSettings as = new AppSettings();
                    iKNX.allAppSettings.add(as);
                }
                AppSettings as = iKNX.allAppSettings.get(0);
                iKNX.multipleAccounts = as.multipleAccounts;
                iKNX.selectedAccount = as.selectedAccount;
                if(as.multipleAccounts) {
                    iKNX.appSettings = iKNX.allAppSettings.get(as.selectedAccount);
                } else {
                    iKNX.appSettings = iKNX.allAppSettings.get(0);
                }
            }

            localImages = new LocalImages(params[0]);


            // A link (ACTION_VIEW) that started the app carries setup data; processURI only stores
            // fields here and posts its popup to the main looper with a delay.
            Intent intent = getIntent();
            String action = intent.getAction();
            if (Intent.ACTION_VIEW.equals(action)) {
                Uri data = intent.getData();
                if (data!=null) {
                    processURI(data);
                }
            }

            return 1;
        }

        @Override
        protected void onPostExecute(final Integer result) {
            super.onPostExecute(result);

            //Load rotation locks
            if (iKNX.appSettings.rotationLock==1) {
                // Rotation lock 1 fixes portrait and 2 landscape; any other value lets the sensor
                // decide.
                self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else if (iKNX.appSettings.rotationLock==2) {
                self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                self.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }

            //Find screen size
            int screenLayout = getResources().getConfiguration().screenLayout;

            // Logs the screen size class by masking screenLayout against each size constant; the
            // result only goes to the log.
            if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_SMALL) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                Log.d("Info", "Screen size is Small");
            } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_NORMAL) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                Log.d("Info", "Screen size is Normal");
            } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_LARGE) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                Log.d("Info", "Screen size is Large");
            } else if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
                Log.d("Info", "Screen size is Extra large");
            }
            if((screenLayout & Configuration.SCREENLAYOUT_LONG_YES)==Configuration.SCREENLAYOUT_LONG_YES) {
                Log.d("Info", "Screen size is Long");
            }

            layoutController.setupContentView();

            // Marks stage 3. With previousBoot 3 or higher the component files are not read, and
            // the padding below supplies default pages instead.
            SharedPreferences.Editor editor = bootPrefs.edit();
            editor.putInt("bootnr", 3);
            editor.commit();

            if (previousBoot<3) {
                loadComponentsFromFile();
            }

            // if after reading the file we have NO components / no account we provide a default!
            while (mainComponents.size()<5) {
                // Each pass adds a default account tree page → section → start, named after the
                // app, until five slots exist. After a full loadComponentsFromFile the list
                // already holds five, so the loop does not run.
                PageComponent child_1 = new PageComponent(self,"page");
                PageComponent child_2 = new PageComponent(self,"section");

                PageComponent child_4 = new PageComponent(self,"start");
                child_2.addChildComponent(child_4);
                child_1.addChildComponent(child_2);

                child_1.name = getResources().getString(R.string.app_name);
                mainComponents.add(child_1);
            }
            // Alert lists get the same padding, so currentAlerts finds an entry for every index
            // 0–4.
            while (allAlerts.size()<5) {
                AlertMessages al = new AlertMessages();
                allAlerts.add(al);
            }

            // The selected account's tree becomes the shown page; the padding above guarantees an
            // entry for each index 0–4.
            setNewMainPageComponent(mainComponents.get(iKNX.selectedAccount));

            // Marks stage 2. This is the last mark written during startup, so after a launch that
            // completes "bootnr" stays at 2.
            editor = bootPrefs.edit();
            editor.putInt("bootnr", 2);
            editor.commit();

            if (previousBoot<2) {
                localImages.tryLoadNextImage();
            }
            myGestureDetector = new MyGestureDetector();
            mGestureDetector = new GestureDetector(self, myGestureDetector);
            // Touch listener for content views: on each down or up event it records the view that
            // was hit, so a following fling can be routed to it.
            mGestureListener = new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_UP) {
                        myGestureDetector.lastViewTouched = v;
                        if (v instanceof ScrollLockListView) {
                            ScrollLockListView slv = (ScrollLockListView)v;
                            // For a ScrollLockListView the target narrows to the visible row under
                            // the finger. A child's index is its position minus the first visible
                            // position, e.g. positions 7–12 visible map to children 0–5.
                            for (int i=slv.getFirstVisiblePosition(); i < slv.getLastVisiblePosition()+1; i++) {
                                View ch = slv.getChildAt(i - slv.getFirstVisiblePosition());
                                if (ch!=null) {
                                    int[] chLoc = new int[2];
                                    ch.getLocationInWindow(chLoc);
                                    // The comparisons are strict, so a touch exactly on a row's
                                    // edge leaves the list itself as the target.
                                    if (chLoc[0]<event.getRawX() && (chLoc[0]+ch.getWidth())>event.getRawX() && chLoc[1]<event.getRawY() && (chLoc[1]+ch.getHeight())>event.getRawY()) {
                                        myGestureDetector.lastViewTouched = ch;
                                    }
                                }
                            }
                        }
                    }
                    // Every event is passed to the gesture detector, whose return value decides
                    // whether the touch is consumed.
                    return mGestureDetector.onTouchEvent(event);
                }
            };

            // Clears any navigation request before the saved return page and the delayed extras
            // fill it again.
            page = -1;
            profile = -1;
            options = -1;
            layoutController.gotoPageSinglePage = false;

            Handler mainHandler = new Handler(getMainLooper());
            // Reads the launch extras one second later on the main thread; a "snapshot" extra is
            // forwarded as a push message together with the page, profile and options just read.
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Bundle extras = getIntent().getExtras();
                    if(extras != null) {
                        if (extras.containsKey("page")) {
                            page = extras.getInt("page" , -1);
                        }
                        if (extras.containsKey("profile")) {
                            profile = extras.getInt("profile" , -1);
                        }
                        if (extras.containsKey("options")) {
                            options = extras.getInt("options" , -1);
                        }
                        if (extras.containsKey("snapshot")) {
                            int ssnapshot = (int)extras.getInt("snapshot", -1);
                            int ssnapdevice = (int)extras.getInt("snapdevice", -1);
                            String ssnapac = (String)extras.getString("snapac");
                            String smessage = (String)extras.getString("snapmess");
                            listener.onPushMessage(smessage, profile, page, options, ssnapshot, ssnapdevice, ssnapac);
                        }
                    }
                }
            };
            mainHandler.postDelayed(myRunnable, 1000);



            AppSettings as = iKNX.appSettings;
            // profile was just reset to -1, and extras are read only after the delay, so a stored
            // return page (anything but -1) is applied here; extras can replace it a second later.
            if (as.returnpage!=-1 && profile==-1) {
                page = as.returnpage;
                profile = as.Profile;
            }

            iKNX.setAppActive(true);

            // Permissions are requested on at most three launches. The counter lives in slot 0 and
            // is saved before asking, so it counts even if the app stops while the dialog is open.
            if (iKNX.allAppSettings.get(0).PermissionRequestCount<3) {
                iKNX.allAppSettings.get(0).PermissionRequestCount++;
                saveSettingsToFile();
                requestAllPermissions();
            }

            // Tells receivers of the local "FCMActivity" broadcast that the screen is in use;
            // onPause sends "inactive".
            Intent i = new Intent("FCMActivity");
            i.putExtra("active","active");
            LocalBroadcastManager.getInstance(self).sendBroadcast(i);

            updateFireBaseToken();


        }
    }


    /**
     * Called when the activity is first created.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // self is the activity reference used by the inner classes and the startup task.
        self = this;

        if (this.getApplicationContext() != null) {
            ((ControlTouch) this.getApplicationContext()).setCurrentActivity(this);
        }

        // If KeyStoreHelper fails, the error is printed and keyStoreHelper stays null, so its
        // users must allow for null.
        try {
            this.keyStoreHelper = new KeyStoreHelper(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        PRNGFixes.apply();

        bootPrefs = getSharedPreferences(pageActivity.PREFS_NAME, MODE_PRIVATE);
        // A "bootnr" above 0 means the previous launch never reached the point where
        // reloadAfterFail writes 0. The first three such launches still load everything
        // (previousBoot forced to 0) and count up "bootFailed". From the fourth on, previousBoot
        // keeps the stage number, and that stage and every later one are skipped. Example: bootnr
        // 3 with bootFailed 3 gives previousBoot 3, so settings load but component files and
        // images do not.
        int nr = bootPrefs.getInt("bootnr", 0);
        if (nr>0) {
            previousBoot = nr;
            int failed = bootPrefs.getInt("bootFailed", 0);
            if (failed<3) {
                previousBoot = 0;
                SharedPreferences.Editor editor = bootPrefs.edit();
                editor.putInt("bootFailed", failed+1);
                editor.commit();
            }
        } else {
            // After a clean previous launch the failure count starts over.
            SharedPreferences.Editor editor = bootPrefs.edit();
            editor.putInt("bootFailed", 0);
            editor.commit();
        }


        // Stage 5 covers the synchronous setup until the background task writes 4.
        SharedPreferences.Editor editor = bootPrefs.edit();
        editor.putInt("bootnr", 5);
        editor.commit();

        // The lists and layoutController must exist before the task starts: doInBackground hands
        // iKNX to layoutController, and onPostExecute fills and pads the lists.
        setContentView(R.layout.splash);
        allAlerts = new ArrayList<AlertMessages>();
        mainComponents = new ArrayList<PageComponent>();
        layoutController = new LayoutController(this);
        new onCreateTask().execute(this);

        // Without a billing service on the device nothing is bound and mService stays null.
        Intent serviceIntent = getExplicitIapIntent();
        if (serviceIntent==null) {
            Log.d("xwl", "inAppBillingIntent is null");
        } else {
            bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        }

        // Binds the background wake service; its connection hands listener over, so wake events
        // reach iKNX through onBackgroundWake.
        Intent serviceIntentBackgroundWake = new Intent(this, backgroundWakeService.class);
        bindService(serviceIntentBackgroundWake, bServiceConn, Context.BIND_AUTO_CREATE);
        Log.d("xwl", "service backgroundWake started");

    }
    /**
     * Newer Android releases refuse to bind implicit service intents, so the first service
     * matching the billing bind action is named explicitly by package and class. Returns null when
     * none matches.
     */
    private Intent getExplicitIapIntent() {
        PackageManager packageManager = getPackageManager();
        Intent implicitIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        List<ResolveInfo> resolveInfos = packageManager.queryIntentServices(implicitIntent, 0);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            return null;
        }

        // pick any service on device
        ResolveInfo serviceInfo = resolveInfos.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);

        Intent explicitIntent = new Intent();
        explicitIntent.setComponent(component);

        return explicitIntent;
    }

    /**
     * Binding with BIND_AUTO_CREATE keeps the push listener service created while the activity is
     * bound, between onStart and onStop; the callbacks do nothing.
     */
    private ServiceConnection FCMServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {}
        @Override
        public void onServiceDisconnected(ComponentName componentName) {}
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Bound and registered here and released in onStop; the receiver gets new push tokens from
        // the local "FCMIDReceiver" broadcast.
        Intent i = new Intent(this, CTFcmListenerService.class);
        bindService(i, FCMServiceConnection, Context.BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(FCMIDReceiver, new IntentFilter("FCMIDReceiver"));
    }

    /**
     * Thread pool for UDP discovery, created by the first search and shut down in onDestroy.
     */
    ExecutorService executor = null;

    public  backgroundWakeService bService;
    /**
     * On connect, the service's static listener is pointed at this activity's IActivity object,
     * which forwards wake and push calls.
     */
    ServiceConnection bServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            bService = null;
        }
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            backgroundWakeService.LocalBinder binder = (backgroundWakeService.LocalBinder) service;
            bService = binder.getService();
            if (bService!=null) {
                backgroundWakeService.listener = listener;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // layoutController is set to null here, so any callback after this point finds it null.
        // Only bindings that connected are unbound.
        layoutController.onDestroy();
        layoutController = null;
        super.onDestroy();
        if (mService!=null) {
            unbindService(mServiceConn);
        }
        if (bService!=null) {
            unbindService(bServiceConn);
        }
        if (executor!=null) {
            executor.shutdown();
        }

    }

    @Override
    public void onBackPressed() {
        // Back is offered first to layoutController with false, then with true; the default back
        // action runs only if both decline.
        if (!layoutController.onBackPressed(false) && !layoutController.onBackPressed(true)) {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector exists only after onPostExecute; touches before that are not consumed.
        if (mGestureDetector==null) {
            return false;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    public void onPageTitleClick(View view) {
        layoutController.onPageTitleClick(view);
    }

    public void onPageTitleClickL(View view) {
        layoutController.onPageTitleClickL(view);
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_MENU ) {
            layoutController.menuButtonPressed();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
    /**
     * Detaches the startup or QR view from its parent, lets its controller hide, and asks the
     * layout to lay out again with a null configuration.
     */
    public void hideStartupScreen() {
        if (startupController!=null) {
            ViewGroup vp = (ViewGroup) startupController.mview.getParent();
            if (vp != null) {
                vp.removeView(startupController.mview);
            }
            startupController.hide();
        }
        startupController = null;
        layoutController.onConfigurationChanged(null);

    }
    /**
     * The StartupController or StartupQRController on screen, or null; onConfigurationChanged uses
     * its type to rebuild the same screen.
     */
    public StartupBaseController startupController;
    public void showStartupScreen() {
        // Any earlier startup view is removed first, so at most one is attached to completeframe.
        hideStartupScreen();
        RelativeLayout baseWrapper = (RelativeLayout) findViewById(R.id.completeframe);
        startupController = new StartupController(self, baseWrapper);
        // a device found on the LAN prefills the account screen that Setup opens
        searchForXXTERs();
    }

    public void showStartupQRScreen(boolean fromstartup) {
        // Without camera permission the flag is kept and code 101 is requested;
        // onRequestPermissionsResult calls this again on a grant, so the QR screen appears only
        // once permission exists.
        if (!hasPermission(PERMISSION_CAMERA)) {
            requestOnePermission(101, PERMISSION_CAMERA);
            this.qrfromstartup = fromstartup;
            return;
        }
        hideStartupScreen();
        RelativeLayout baseWrapper = (RelativeLayout) findViewById(R.id.completeframe);
        startupController = new StartupQRController(self, baseWrapper, fromstartup);
    }

    /**
     * Reads setup data from a link: "username" with HTML entities turned back into characters
     * (e.g. "a&amp;b" becomes "a&b"), and "lip" and "rip" as given. Only a username opens the
     * setup popup, which is posted to the main looper one second later, so this can be called from
     * onCreateTask's background thread.
     */
    public void processURI(Uri data) {
        setupusername = data.getQueryParameter("username");
        if (setupusername!=null) {
            setupusername = setupusername.replace("&amp;", "&").replace("&quot;", "\"").replace("&#039;", "'").replace("&lt;", "<").replace("&gt;", ">");
        }
        setuplip = data.getQueryParameter("lip");
        setuprip = data.getQueryParameter("rip");
        if (setupusername!=null) {
            Handler mainHandler = new Handler(getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    layoutController.setupPopup();
                }
            };
            mainHandler.postDelayed(myRunnable, 1000);
        }
    }
    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d("xwl", "onNewIntent - ******");
        // The new intent replaces the one that started the activity, so its extras are read.
        setIntent(intent);
        Bundle extras = getIntent().getExtras();
        if (extras==null) {
            extras = intent.getExtras();
        }
        // New extras replace the navigation request and clear gotoPageSinglePage; a "snapshot"
        // extra goes on as a push message, as at launch.
        if(extras != null){
            layoutController.gotoPageSinglePage = false;
            if (extras.containsKey("page")) {
                page = extras.getInt("page" , -1);
            }
            if (extras.containsKey("profile")) {
                profile = extras.getInt("profile" , -1);
            }
            if (extras.containsKey("options")) {
                options = extras.getInt("options" , -1);
            }
            if (extras.containsKey("snapshot")) {
                int ssnapshot = (int)extras.getInt("snapshot", -1);
                int ssnapdevice = (int)extras.getInt("snapdevice", -1);
                String ssnapac = (String)extras.getString("snapac");
                String smessage = (String)extras.getString("snapmess");
                listener.onPushMessage(smessage, profile, page, options, ssnapshot, ssnapdevice, ssnapac);
            }
        }



        // Handles setup links like processURI, except that the username is stored without entity
        // decoding.
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri data = intent.getData();
            if (data!=null) {
                setupusername = data.getQueryParameter("username");
                setuplip = data.getQueryParameter("lip");
                setuprip = data.getQueryParameter("rip");
                if (setupusername!=null) {
                    Handler mainHandler = new Handler(getMainLooper());
                    Runnable myRunnable = new Runnable() {
                        @Override
                        public void run() {
                            layoutController.setupPopup();
                        }
                    };
                    mainHandler.postDelayed(myRunnable, 1000);
                }
            }
        }

    }

    /**
     * Passes each new push token from the local "FCMIDReceiver" broadcast to updateRegisterToken;
     * the intent must carry extras.
     */
    private BroadcastReceiver FCMIDReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            String s = extras.getString("token");
            Log.d("xwl", "ID received");
            updateRegisterToken(s);
        }
    };

    /**
     * Example: manufacturer "maker" with model "maker M1" gives "Maker M1", and model "M1" also
     * gives "Maker M1". The prefix test is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }
    /**
     * Upper-cases only the first character and leaves the rest as is; null or empty gives "".
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    String smessage;
    int sprofile;
    int spage;
    int soptions;
    int ssnapshot;
    int ssnapdevice;
    String ssnapac;
    String un;
    String to;
    String tokenUN;
    String tokenTO;
    /**
     * Builds the device label sent with the token: the first Google account's local part, else the
     * settings' account name, else the device serial when the name is missing or shorter than 3
     * characters. " (device name)" is then appended, e.g. "user (Maker M1)". Label and token go
     * through fields because the UI-thread runnable reads them later, and nothing is sent while
     * iKNX is null.
     */
    void updateRegisterToken(String to) {
        String un = getUsername();
        if (un==null) {
            un = iKNX.appSettings.accountName;
        }
        if (un==null || un.length()<3) {
            un = Build.SERIAL;
        }
        un = un + " (" + getDeviceName() + ")";
        tokenUN = un; tokenTO = to;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (iKNX!=null) {
                    iKNX.sendDeviceToken(tokenTO, tokenUN,  Locale.getDefault().getLanguage());
                }
            }
        });
    }

    /**
     * Any failure while getting the current token is ignored, and no token is sent then.
     */
    public void updateFireBaseToken() {
        try {
            String refreshedToken = FirebaseInstanceId.k().e();
            updateRegisterToken(refreshedToken);
        } catch (Exception e) {

        }
    }

    /**
     * Entry point for push messages, with the same steps as listener.onPushMessage: the arguments
     * go to fields, and then the UI thread navigates and shows the popup.
     */
    public void onPushMessage(String message, int aprofile, int apage, int aoptions, int asnapshot, int asnapdevice,
                              String asnapac) {
        Log.d("xwl", "onPushMessage(" + message + "," + aprofile + "," + apage + "," + aoptions + ","
                + asnapshot + "," + asnapdevice + "," + asnapac + ")");
        Log.d("xwl", "onPushMessage(" + message + ")");
        sprofile = aprofile;
        spage = apage;
        soptions = aoptions;
        smessage = message;
        ssnapshot = asnapshot;
        ssnapdevice = asnapdevice;
        ssnapac = asnapac;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While an earlier push popup is still showing, the new message is dropped
                // entirely, including its navigation request.
                if (lastPushMessage!=null && lastPushMessage.win.isShowing()==true) {
                    return;
                }
                // The navigation request is set even when the message is null; only the jump and
                // the popup need a message.
                page = spage;
                options = soptions;
                profile = sprofile;

                if (smessage==null) {
                    return;
                }

                // Jumps to the requested page, then shows the message with its snapshot data and
                // keeps the popup so later pushes can test whether it is visible.
                layoutController.gotoPage(true,true);
                lastPushMessage = showWarning(getResources().getString(R.string.app_name), smessage,true,ssnapshot, ssnapdevice, ssnapac);
            }
        });
    }

    /**
     * Callback object handed to backgroundWakeService and used for pushes that arrive as intent
     * extras; it keeps its own push fields, separate from the activity's.
     */
    private IActivity listener = new IActivity() {
        int sprofile = 0;
        int spage = 0;
        int soptions = 0;
        String smessage = null;
        int ssnapshot;
        int ssnapdevice;
        String ssnapac;

        String un;
        String to;



        @Override
        public void onPushMessage(String message, int aprofile, int apage, int aoptions, int asnapshot, int asnapdevice,
                                  String asnapac) {
            Log.d("xwl", "onPushMessage(" + message + "," + aprofile + "," + apage + "," + aoptions + ","
                    + asnapshot + "," + asnapdevice + "," + asnapac + ")");
            Log.d("xwl", "onPushMessage(" + message + ")");
            sprofile = aprofile;
            spage = apage;
            soptions = aoptions;
            smessage = message;
            ssnapshot = asnapshot;
            ssnapdevice = asnapdevice;
            ssnapac = asnapac;

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (lastPushMessage!=null && lastPushMessage.win.isShowing()==true) {
                        return;
                    }
                    page = spage;
                    options = soptions;
                    profile = sprofile;

                    if (smessage==null) {
                        return;
                    }

                    layoutController.gotoPage(true,true);
                    lastPushMessage = showWarning(getResources().getString(R.string.app_name), smessage,true,ssnapshot, ssnapdevice, ssnapac);


                }
            });
        }

        // Without a username, GET_ACCOUNTS is requested when it is missing and no rationale is
        // due, under request code 0, which onRequestPermissionsResult ignores. The name is then
        // read at once, before the dialog can be answered.
        @Override
        public void onRegister(String username, String token) {

            un = username;
            if (un==null) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(self, android.Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                    if (!android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(self, android.Manifest.permission.GET_ACCOUNTS)) {
                        android.support.v4.app.ActivityCompat.requestPermissions(self , new String[]{android.Manifest.permission.GET_ACCOUNTS},0);
                    }
                }
                un = getUsername();
            }

            to = token;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    iKNX.sendDeviceToken(to, un, Locale.getDefault().getLanguage());
                }
            });
        }

        @Override
        public void onBackgroundWake() {
            iKNX.onBackgroundWake();
        }

        // Local part of the first Google account, e.g. "user@domain" gives "user"; null when there
        // is no such account.
        public String getUsername() {
            Account[] accounts = AccountManager.get(self).getAccountsByType("com.google");
            List<String> possibleEmails = new LinkedList<>();

            for (Account account : accounts) {
                possibleEmails.add(account.name);
            }

            if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
                String[] name = possibleEmails.get(0).split("@");
                if (name.length>0 && name[0]!=null) {
                    return name[0];
                }
            }
            return null;
        }


    };
    /**
     * Same lookup as listener.getUsername, with the activity as context; updateRegisterToken uses
     * this one.
     */
    public String getUsername() {
        Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");
        List<String> possibleEmails = new LinkedList<>();

        for (Account account : accounts) {
            possibleEmails.add(account.name);
        }

        if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
            String[] name = possibleEmails.get(0).split("@");
            if (name.length>0 && name[0]!=null) {
                return name[0];
            }
        }
        return null;
    }

    /**
     * Stores the chosen profile in the current account's settings, refreshes the menu and closes
     * the top view controller; the settings are not written to file here.
     */
    public void selectProfile(int profile, String profileName) {
        iKNX.appSettings.Profile = profile;
        iKNX.appSettings.ProfileName = profileName;
        layoutController.setupMenuUpdate(1);
        layoutController.popCTViewController(false);
    }
    /**
     * Popup of the last push message shown; new pushes are dropped while it is visible.
     */
    public PopupError lastPushMessage;

    /**
     * Rebuilds both lists from five slot files each, "components.objects.N" and
     * "alerts.objects.N". Each slot adds exactly one component tree and one alert list, using a
     * default when the file is missing, empty or unreadable, so both lists end with five entries.
     */
    public void loadComponentsFromFile() {

        boolean loaded = true;

        Log.d("xwl", "Loading components from file");
        mainComponents.clear();
        allAlerts.clear();
        for (int ct = 0; ct < 5; ct++) {
            FileInputStream compIn = null;
            ObjectInputStream compOis = null;
            try {
                loaded = false;
                FileInputStream fos = openFileInput("components.objects." + ct);
                compIn = fos;
                if (fos != null) {
                    ObjectInputStream os = new ObjectInputStream(fos);
                    compOis = os;
                    // The file holds the root object followed by its children, which readChilderen
                    // reads from the same stream; this order must match saveComponentsToFile.
                    PageComponent pc = (PageComponent) os.readObject();
                    if (pc != null) {
                        saveBase = pc;
                        pc.readChilderen(os, this);
                        pc.unTagAll(0, 8);
                        pc.updateContext(this);
                        pc.unTagAll(0, 8);
                        mainComponents.add(pc);
                        loaded = true;
                    }
                    os.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.d("xwl", "Error loading components from file!"	+ e.getMessage());
            } finally {
                closeQuietly(compOis);
                closeQuietly(compIn);
            }
            // Default tree after a failed load: page → section → start, named after the app, the
            // same shape onPostExecute uses for padding.
            if (loaded == false) {
                PageComponent child_1 = new PageComponent(this,"page");
                PageComponent child_2 = new PageComponent(this,"section");
                PageComponent child_5 = new PageComponent(this,"start");
                child_2.addChildComponent(child_5);
                child_1.addChildComponent(child_2);
                child_1.name = getResources().getString(R.string.app_name);
                mainComponents.add(child_1);
            }

            // loaded is reset so that a failure reading the alerts is judged separately from the
            // components.
            loaded = false;
            try {
                FileInputStream fos = openFileInput("alerts.objects." + ct);
                if (fos != null) {
                    ObjectInputStream os = new ObjectInputStream(fos);
                    AlertMessages al = (AlertMessages) os.readObject();
                    if (al != null) {
                        allAlerts.add(al);
                        loaded = true;
                    }
                    os.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.d("xwl", "Error loading alerts from file!"	+ e.getMessage());
            }
            if (loaded == false) {
                AlertMessages al = new AlertMessages();
                allAlerts.add(al);
            }

        }
        Log.d("xwl", "Loading components from file: done");
    }

    /**
     * Closes a stream and drops any failure; called from finally so both streams get closed even
     * after an exception.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Retries a load that was skipped at startup: with previousBoot above 3 the settings were
     * skipped and are read now, and components are always reloaded and shown. Afterwards
     * previousBoot and "bootnr" are both 0, so the next launch counts as clean.
     */
    public void reloadAfterFail() {
        if (previousBoot>3) {
            loadSettingsFromFile();
        }
        loadComponentsFromFile();
        setNewMainPageComponent(mainComponents.get(iKNX.selectedAccount));
        previousBoot = 0;
        iKNX.setAppActive(true);
        SharedPreferences.Editor editor = bootPrefs.edit();
        editor.putInt("bootnr", 0);
        editor.commit();
    }

    /**
     * Writes each slot's tree (root with writeObject, then its children) and alert list to its own
     * file. A failure in one slot is logged and the other slots are still written; a list with
     * fewer than five entries makes the missing slots fail.
     */
    public void saveComponentsToFile() {
        Log.d("xwl", "Saving components to file");

        for (int ct = 0; ct < 5; ct++) {
            try {
                FileOutputStream fos = openFileOutput("components.objects." + ct, Context.MODE_PRIVATE);
                if (fos != null) {
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    PageComponent pc = mainComponents.get(ct);
                    pc.unTagAll(0, 8);
                    saveBase = pc;
                    if (pc != null) {
                        os.writeObject(pc);
                        pc.writeChilderen(os, this);
                        pc.unTagAll(0, 8);
                    }
                    os.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.d("xwl", "Error saving components to file! ("	+ e.getMessage() + ")");
            }
            try {
                FileOutputStream fos = openFileOutput("alerts.objects." + ct,Context.MODE_PRIVATE);
                if (fos != null) {
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    AlertMessages al = allAlerts.get(ct);
                    if (al != null) {
                        os.writeObject(al);
                    }
                    os.close();
                    fos.close();
                }
            } catch (Exception e) {
                Log.d("xwl", "Error saving alerts to file!");
            }
        }
        Log.d("xwl", "Saving components to file: done");
    }
    public void hideApp() {
        this.moveTaskToBack(true);
    }

    /**
     * LAN discovery, started at most once per 10 seconds. A running UDPserver is stopped and given
     * 150 ms; if it has not finished, this attempt is dropped, and because the time stamp was
     * already updated the next try must wait another 10 seconds.
     */
    public void searchForXXTERs() {
        Log.d("xwl", "Search for btcs");
        if (lastUDPservercheck!=0 && (System.currentTimeMillis()-lastUDPservercheck<10000)) {
            return;
        }
        lastUDPservercheck = System.currentTimeMillis();
        try {
            if (udpServer!=null) {
                udpServer.stopNow();
                SystemClock.sleep(150);
                if (udpServer.finished==false) {
                    Log.d("xx", "not finished!");
                    return;
                }
            }
            // Cleared so that xxterFound takes the first reply of this search.
            foundHostRemote = "";
            foundIPlocal = "";
            udpServer = new UDPserver();
            udpServer.delegate = this;
            // From API 11 on, execute() runs tasks one after another, so a pool of five threads
            // keeps the search from waiting behind other tasks.
            if (Build.VERSION.SDK_INT >= 11) {
                if (executor==null) {
                    executor = Executors.newFixedThreadPool(5);
                }
                udpServer.executeOnExecutor(executor);
            } else {
                udpServer.execute();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Keeps only the first reply: once foundIPlocal holds 2 or more characters, later devices are
     * ignored until the next search clears it.
     */
    public void xxterFound(String IPlocal, String HostRemote, int port) {
        if (foundIPlocal.length()<2) {
            Log.d("xwl", "setting ip / host to " + IPlocal + " " + HostRemote);
            foundIPlocal = IPlocal;
            foundHostRemote  = HostRemote;
            foundPort = port;
        }
    }

    /**
     * Reads the five slots from "settings.objects.N"; a slot whose file is missing, holds null or
     * cannot be read gets default AppSettings. preferences must be set before this runs.
     */
    public void loadSettingsFromFile() {


        Log.d("xwl", "Loading settings from file");
        iKNX.allAppSettings.clear();
        long filever = 0;
        for (int ct = 0; ct < 5; ct++) {
            try {
                FileInputStream fos = openFileInput("settings.objects." + ct);
                if (fos != null) {
                    ObjectInputStream os = new ObjectInputStream(fos);
                    AppSettings as = (AppSettings) os.readObject();
                    if (as != null) {
                        // filever ends up as the version of the last slot read, or 0 when none was
                        // read, which makes the check below write the settings again.
                        filever = as.filever;
                        // Once per slot: the first load turns useNprot on and records
                        // "setToNProt"+N in preferences, so later loads keep the stored value.
                        if (preferences.getInt("setToNProt" + ct, 0)==0) {
                            as.useNprot = true;
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("setToNProt" + ct, 1);
                            editor.commit();
                        }
                        iKNX.allAppSettings.add(as);
                    } else {
                        AppSettings as2 = new AppSettings();
                        iKNX.allAppSettings.add(as2);
                    }
                    os.close();
                    fos.close();
                } else {
                    AppSettings as2 = new AppSettings();
                    iKNX.allAppSettings.add(as2);
                }
            } catch (Exception e) {
                AppSettings as2 = new AppSettings();
                iKNX.allAppSettings.add(as2);
            }
        }

        AppSettings as1 = iKNX.allAppSettings.get(0);
        iKNX.multipleAccounts = as1.multipleAccounts;
        iKNX.selectedAccount = as1.selectedAccount;
        // With one account, slot 0 is used and the selection forced to 0; with several,
        // selectedAccount indexes allAppSettings directly, so it must lie in 0–4.
        if(iKNX.multipleAccounts) {
            iKNX.appSettings = iKNX.allAppSettings.get(as1.selectedAccount);
        } else {
            iKNX.appSettings = iKNX.allAppSettings.get(0);
            iKNX.selectedAccount = 0;
        }
        Log.d("xwl", "Loading settings from file: done");

        if (filever<23) { // settings from an older file version are written again
            saveSettingsToFile();
        }
    }

    public void saveSettingsToFile() {
        Log.d("xwl", "Saving settings to file");


        // The account choice is copied into slot 0 before writing, since loadSettingsFromFile
        // reads it back from there.
        AppSettings as1 = iKNX.allAppSettings.get(0);
        as1.multipleAccounts = iKNX.multipleAccounts;
        as1.selectedAccount = iKNX.selectedAccount;
        // Each slot has its own try, so one failing file does not stop the others.
        for (int ct = 0; ct < 5; ct++) {
            try {
                FileOutputStream fos = openFileOutput("settings.objects." + ct, Context.MODE_PRIVATE);
                if (fos != null) {
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    AppSettings as = this.iKNX.allAppSettings.get(ct);
                    if (as != null) {
                        os.writeObject(as);
                    } else {
                        Log.d("xwl", "Saving settings failed: as==NULL");
                    }
                    os.close();
                    fos.close();
                } else {
                    Log.d("xwl", "Saving settings failed: fos==NULL");
                }
            } catch (Exception e) {
                Log.d("xwl", "Saving settings failed: " + e.getLocalizedMessage());
            }
        }
        Log.d("xwl", "Saving settings to file: done");
    }

    /**
     * Switches to an account, shows its page and saves the choice.
     */
    public void gotoAccount(int account, boolean updateNote) {
        gotoAccount(account, updateNote, true);
    }

    @SuppressLint("NewApi")
    public void gotoAccount(int account, boolean updateNote, boolean showPage) {
        // Negative accounts are demos: -1 loads demo 1 and any other negative value demo 2 from
        // raw resources. iKNX.demo is set first, so setNewMainPageComponentEx stores the tree in
        // demoMain and not in an account slot.
        if (account<0) { //DEMO
            iKNX.setAllConnectionsToNoReturn(false);
            int demoAccount = account*-1;
            InputStream fos = null;
            ObjectInputStream os = null;
            PageComponent pc = null;
            iKNX.demo = demoAccount;


            // With CREATE_DEMO set, the tree is read from a file in external storage instead.
            if (CREATE_DEMO==true) {
                File sdCardDirectory = Environment.getExternalStorageDirectory();
                File demoFile = new File(sdCardDirectory, "demoX.components.objects");
                try {
                    fos = new FileInputStream(demoFile);
                    os = new ObjectInputStream(fos);
                    pc = (PageComponent) os.readObject();
                    if (pc != null) {
                        saveBase = pc;
                        pc.readChilderen(os, this);
                        pc.unTagAll(0, 8);
                        pc.updateContext(this);
                        pc.unTagAll(0, 8);
                    }
                    os.close();
                    fos.close();
                } catch (Exception e) {
                    setNewMainPageComponentEx(pc, showPage);
                    return;
                }
            } else {
                try {
                    if (demoAccount==1) {
                        fos = this.getResources().openRawResource(R.raw.xdemo1_components_objects);
                    } else {
                        fos = this.getResources().openRawResource(R.raw.xdemo2_components_objects);
                    }
                    if (fos!=null) {
                        os = new ObjectInputStream(fos);
                        pc = (PageComponent) os.readObject();
                        if (pc != null) {
                            saveBase = pc;
                            pc.readChilderen(os, this);
                            pc.unTagAll(0, 8);
                            pc.updateContext(this);
                            pc.unTagAll(0, 8);
                        }
                        os.close();
                        fos.close();
                    }
                } catch (Exception e) {
                    Log.d("xwl", "exception " + e.getMessage());
                }
            }


            setNewMainPageComponentEx(pc, showPage);
            return;
        }
        // Real account: connections are reset, the selection and settings switched, and the page
        // shown through the layout controller; the settings are then saved so the choice is kept
        // across restarts. Images load only while the app is active.
        iKNX.setAllConnectionsToNoReturn(false);
        iKNX.UPSKStatusWarning = false;
        iKNX.selectedAccount = account;
        iKNX.demo  = 0;
        iKNX.appSettings = iKNX.allAppSettings.get(account);


        this.layoutController.setNewMainPageComponentEx(mainComponents.get(this.iKNX.selectedAccount),showPage, updateNote);
        saveSettingsToFile();
        if (iKNX.appActive==true) {
            localImages.tryLoadNextImage();
        }
    }

    public void setToAccount(int account) {
        gotoAccount(account, true);
    }

    /**
     * Cycles through slots 0–4: plus from 4 wraps to 0, and minus from 0 wraps to 4.
     */
    public void accountPlus() {
        if (this.iKNX.selectedAccount+1>4) {
            setToAccount(0);
        } else {
            setToAccount(this.iKNX.selectedAccount+1);
        }
    }

    public void accountMin() {
        if (this.iKNX.selectedAccount-1<0) {
            setToAccount(4);
        } else {
            setToAccount(this.iKNX.selectedAccount-1);
        }
    }


    /**
     * Restarts the four-hour countdown; called on every user interaction and in onResume, and
     * cancelled in onPause and onStop.
     */
    public void resetDisconnectTimer(){
        restartHandler.removeCallbacks(restartCallback);
        restartHandler.postDelayed(restartCallback, RESTART_TIMEOUT);
    }

    public void stopDisconnectTimer(){
        restartHandler.removeCallbacks(restartCallback);
    }

    /**
     * Schedules a fresh launch 100 ms ahead through AlarmManager, then finishes this instance;
     * FLAG_CANCEL_CURRENT replaces a pending intent that has the same request code.
     */
    public void restartActivity() {
        Context context = this;
        Intent mainActivity = new Intent(context, pageActivity.class);
        final PendingIntent mPendingIntent = PendingIntent.getActivity(context, 123456,
                mainActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr =(AlarmManager) this.getSystemService(this.getBaseContext().ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100,
                mPendingIntent);
        finish();
    }

    @Override
    public void onUserInteraction() {
        resetDisconnectTimer();
    }


    @Override
    protected void onPause() {
        super.onPause();
        stopDisconnectTimer();

        // Tells the push side the screen is inactive and records when it went to the background,
        // which onResume uses for the return page.
        Intent i = new Intent("FCMActivity");
        i.putExtra("active", "inactive");
        LocalBroadcastManager.getInstance(self).sendBroadcast(i);


        lastToBackgroundTime = System.currentTimeMillis();
        layoutController.onPause();
        if (iKNX!=null) {
            iKNX.setAppActive(false);
        }

        // Leaving while a demo is shown switches back to the selected real account without showing
        // its page, so a pause ends the demo.
        if (iKNX!=null && iKNX.demo!=0) {
            gotoAccount(iKNX.selectedAccount, false, false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        stopDisconnectTimer();

        // Undoes what onStart registered and bound.
        LocalBroadcastManager.getInstance(self).unregisterReceiver(FCMIDReceiver);
        unbindService(FCMServiceConnection);
    }

    public void simuIsActive() {
        layoutController.simuIsActive();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resetDisconnectTimer();
        ((ControlTouch) this.getApplicationContext()).setCurrentActivity(this);

        layoutController.gotoPageSinglePage = false;

        // camera cells with OnlyWifi read this
        NetworkInfo ni = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        wifi = ni != null && ni.getType() == ConnectivityManager.TYPE_WIFI;




        Intent i = new Intent("FCMActivity");
        i.putExtra("active","active");
        LocalBroadcastManager.getInstance(self).sendBroadcast(i);


        layoutController.onResume();

        // Return page: when no profile is requested and a return page is stored, it is restored on
        // the first resume (lastToBackgroundTime 0) or after more than 60,000 ms in the
        // background. Example: after 30 s away the current page stays; after 2 minutes page
        // becomes returnpage.
        if (iKNX!=null && iKNX.appSettings!=null && profile==-1 && iKNX.appSettings.returnpage!=-1) {
            if (lastToBackgroundTime!=0) {
                if (System.currentTimeMillis()-lastToBackgroundTime>1000*60) {
                    profile = iKNX.appSettings.Profile;
                    page = iKNX.appSettings.returnpage;
                }
            } else {
                profile = iKNX.appSettings.Profile;
                page = iKNX.appSettings.returnpage;
            }
        }
        if (iKNX!=null) {
            iKNX.setAppActive(true);
        }
    }
    public void setNewMainPageComponent(PageComponent newMainPage) {
        setNewMainPageComponentEx(newMainPage, true);
    }

    /**
     * In normal mode the tree replaces the selected account's entry (set, so the entry must
     * exist); in demo mode it goes to demoMain. Local extras are applied before the layout
     * controller shows it, with updateNote false.
     */
    public void setNewMainPageComponentEx(PageComponent newMainPage,boolean apply) {
        if (this.iKNX.demo==0) {
            mainComponents.set(this.iKNX.selectedAccount, newMainPage);
        } else {
            this.demoMain = newMainPage;
        }

        newMainPage.setLocalExtras();
        layoutController.setNewMainPageComponentEx(newMainPage, apply, false);
    }

    /**
     * The full-screen window flag follows the showStatusBar setting.
     */
    public void updateStatusBarHideShow() {
        if (iKNX.appSettings.showStatusBar) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public void updateBar() {
        layoutController.updateBar();
    }
    public void showWarningWithLoad(String message, String message2, boolean home) {
        layoutController.showWarningWithLoad(message, message2, home);
    }

    public PopupError showWarning(String message1, String message2, boolean home) {
        return layoutController.showWarning(message1,message2,home, -1, -1, "");
    }
    /**
     * Records the connection state; once connected, the controller values are refreshed before the
     * layout shows the state. Each step is skipped while its object is null.
     */
    public void setConStatus(int tocon) {
        currentStatus = tocon;
        if (currentStatus==pageActivity.CONSTATUS_CONNECTED) {
            if (iKNX!=null) {
                iKNX.updatePageControllerValues();
            }
        }
        if (layoutController!=null) {
            layoutController.updateConStatus();
        }
    }
    public PopupError showWarning(String title, String message, String button1, String button2) {
        return layoutController.showWarning(title, message, button1, button2);
    }
    public PopupError showWarning(final String title, final String message, final boolean alert,final int snapshot, final int snapdevice, final String snapac) {
        return layoutController.showWarning(title, message,alert, snapshot, snapdevice, snapac);
    }
    /**
     * A single scanner view, reused by every call and moved between parents as needed.
     */
    private ZXingScannerView mScannerView = null;
    /**
     * Starts scanning again in the view's current parent; mScannerView must already exist, and a
     * detached view is left alone.
     */
    public void startQRScanner() {
        ViewGroup vp = (ViewGroup) mScannerView.getParent();
        if (vp!=null) {
            startQRScanner(vp);
        }
    }
    /**
     * Creates the scanner on first use; otherwise it is detached from its old parent first, since
     * a view can have only one parent. Only QR codes are decoded, and results arrive in
     * handleResult.
     */
    public void startQRScanner(ViewGroup viewGroup) {
        if (mScannerView==null) {
            mScannerView = new ZXingScannerView(this);
        } else {
            ViewGroup vp = (ViewGroup) mScannerView.getParent();
            if (vp!=null) {
                vp.removeView(mScannerView);
            }
        }
        mScannerView.setFormats(Arrays.asList(com.google.zxing.BarcodeFormat.QR_CODE));
        mScannerView.setResultHandler(this);
        viewGroup.addView(mScannerView);
        mScannerView.setAutoFocus(true);
        mScannerView.b();
    }
    public void stopQRScanner() {
        if (mScannerView!=null) {
            mScannerView.c();
        }
    }

    @Override
    public void handleResult(Result result) {
        // Scanned text counts as a setup link only when it begins with one of the fixed https
        // prefixes listed below.
        String url = result.getText();
        boolean valid = false;
        if (url.startsWith("https://app.staging-one.example/app/")) valid = true;
        if (url.startsWith("https://api.staging-one.example/app/")) valid = true;
        if (url.startsWith("https://app.staging-two.example/app/")) valid = true;
        if (url.startsWith("https://app.portal-one.example/app/")) valid = true;
        if (url.startsWith("https://stage.portal-one.example/app/")) valid = true;

        if (valid==false & url.startsWith("https://app.portal-two.example/app/")) valid = true;
        if (valid==false & url.startsWith("https://api.portal-two.example/app/")) valid = true;
        if (valid==false & url.startsWith("https://app.portal-three.example/app/")) valid = true;

        // A valid link removes the startup screen, updates the bar and goes through processURI
        // like a link that opened the app; any other text shows a popup and leaves the screen as
        // it is.
        if (valid==true) {
            Uri uri = Uri.parse(result.getText());
            mScannerView.c();
            hideStartupScreen();
            updateBar();
            processURI(uri);
        } else {
            String title = getResources().getString(R.string.ls_qr_scanner);
            String message = getResources().getString(R.string.ls_qr_scanner_not_ct);
            Log.d("xwl", "[" + title + "] " + "Warning: " + message);
            PopupErrorTwo pop = new PopupErrorTwo(this, title, message, 3);
            pop.show();
        }
    }
}
