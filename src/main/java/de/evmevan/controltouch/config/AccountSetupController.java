/*
 * Drives the account setup screen. It builds a form with text fields for user name, password, two
 * device addresses and a shared key, plus a switch, fills them from pa.iKNX.appSettings, and
 * writes each edit back through saveChanges when a field loses focus or the switch flips. The
 * bar's check button starts two checkAccountSettings calls, tagged 21 and 22, whose callbacks fill
 * result1 and result2; ChecksDone then either opens a SetupController or shows a warning. Clearing
 * the user name offers to wipe every stored setting and reset the main page.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.RightBarButton;
import de.evmevan.controltouch.iKNX.PopupError;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds the popup layout with a null root, which is why the inflate-params lint warning is
 * suppressed for the class.
 */
@SuppressLint("InflateParams")
public class AccountSetupController extends CTViewController {

    /**
     * Handed on as parent11 to the SetupController pushed by ChecksDone after a successful check.
     */
    public ConfigSetupController parent = null;
    /**
     * Gives the anonymous listeners and callbacks a plain reference to this controller; it is
     * passed to checkAccountSettings and stored in popupe.controller.
     */
    public AccountSetupController self = this;

    public pageActivity pa = null;

	public RelativeLayout container;

    /**
     * Production endpoints for the client-info and enable requests; the two staging strings below
     * form a second pair with the same roles.
     */
    String xcsInfoURL = "https://api.cloud.example/iphone/getXCSClientInfo.php";
    String xcsenableURL = "https://api.cloud.example/iphone/tryXCSClientEnable.php";

    String xcsInfoURLstaging = "https://api.cloud-staging.example/iphone/getXCSClientInfo.php";
    String xcsenableURLstaging = "https://api.cloud-staging.example/iphone/tryXCSClientEnable.php";

    public int fgColor = 0;
    /**
     * Outcome of the checks tagged 21 and 22: -1 while pending, 1 on success, -2 when the network
     * connection failed, -3 when the credentials failed.
     */
    public int result1, result2;
    /**
     * The text field that currently holds focus, or null; the focus, editor and click listeners
     * all read and reset it to decide whether a keyboard has to be hidden.
     */
    public EditText focusET = null;
    /**
     * The remove-profile confirmation window while it is shown; both of its buttons dismiss it and
     * set this back to null.
     */
    private PopupWindow popup = null;
    public boolean objDep = false;
    public boolean donePINcheck = false;
	/**
	 * While true, the focus and editor-action listeners return at once without saving or moving
	 * focus.
	 */
	public boolean processinPopup = false;
    /**
     * Guards checkButtonClick against starting a second check while one is running; ChecksDone
     * sets it back to true.
     */
    public boolean buttonenabled = true;
    public String savePIN;

    /**
     * Filled only by RetrieveURLTask.onPostExecute from a four-part reply; xcsinfoDV keeps 1 until
     * such a reply arrives.
     */
    private boolean xcsinfoUS = false;
    private boolean xcsinfoDS = false;
    private boolean xcsinfoDE = false;
    private int  xcsinfoDV = 1;
    private boolean xcsinfosuccess = false;
    private boolean xcsinfodone = false;

    /**
     * The long timer ends a check after thirty seconds; each short timer closes it four seconds
     * after one side succeeds.
     */
    Timer checkTimerLong, checkTimerShort1, checkTimerShort2;

    public AccountSetupController(Context context, RelativeLayout container) {
		super(context, container);
        this.container = container;
        // The context must be a pageActivity, or this cast throws ClassCastException.
        pa = (pageActivity) this.context;
        iKNXController iKNX = pa.iKNX;
        iKNX.configMenuDisplayed = true;
        Resources res = pa.getResources();

        // With attachToRoot true, inflate returns the root itself, so mview is this.view and that
        // view must be a FrameLayout for the cast to succeed.
        mview = (FrameLayout)pa.getLayoutInflater().inflate(R.layout.accountsetup, this.view, true);
        sview = (ScrollView)mview.findViewById(R.id.scrollview);
        linlay = (LinearLayout)sview.findViewById(R.id.linlayconfig);

        barBgColor = pa.layoutController.styler.barBGColor();
        barFgColor = Color.WHITE;
        backgroundColor = Color.argb(255, 255, 255, 255);

        // Every size on the screen is a multiple of this scale. For example, with grssf 10 on a
        // density-2 screen, LRmargin is 3 × 10 dp = 60 px and LRspacing is 20 px.
        float grssf = pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;
        double d;
        // Adding 0.5 before the int cast rounds the pixel size to the nearest whole pixel instead
        // of truncating it.
        int LRmargin = (int) ((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, grssf * 3.0F, res.getDisplayMetrics()) + 0.5);
        int LRspacing = (int) ((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, grssf, res.getDisplayMetrics()) + 0.5);
        int LRspacing2 = (int) ((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F * grssf, res.getDisplayMetrics()) + 0.5);
        int lspacing = (int) ((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, grssf * 2.0F, res.getDisplayMetrics()) + 0.5);
        int htspacing = (int) ((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (grssf * 2.0F) + 2.0F, res.getDisplayMetrics()) + 0.5);
        int htspacing2 = (int) ((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (4.0F * grssf) + 2.0F, res.getDisplayMetrics()) + 0.5);

		// The bar's right button shows the check drawable and starts the account check through
		// checkButtonListener.
		RightBarButton rbb = new RightBarButton();
		rbb.name = "";
		this.context.getResources().getString(R.string.ls_done);
		rbb.backgroundDrawable = R.drawable.bjecheck;
		rbb.onClickListener = checkButtonListener;
		rightBarButton = rbb;

		title = res.getString(R.string.ls_setup);

		LinearLayout.LayoutParams llp = null, llp1 = null, llp2 = null, llp3 = null, llp4 = null;
        TextView tv;
        LinearLayout ll;

        tv = (TextView)linlay.findViewById(R.id.config_header_account);
        // Shared by both section headers: full width, htspacing high, with half-unit margins on
        // each side.
        llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing, 1.0F);
        llp.setMargins(LRspacing2, 0, LRspacing2, 0);
        tv.setLayoutParams(llp);
        // Header text is 0.87 of the scale, rounded. With grssf 10, 8.7 becomes 9 sp.
        d = (double) (1.0F * 0.87F * grssf);
        float headerTextSize = (float) ((int) (d + 0.5));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerTextSize);
        // The label, value and check-mark params below are reused by every cell, so a change here
        // resizes all rows together; labels get weight 3 and values weight 2.
        llp1 = new LinearLayout.LayoutParams(LRmargin, LRmargin, 3.0F);
        llp1.setMargins(LRspacing, 0, LRspacing2, 0);
        d = (double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.25F * grssf, res.getDisplayMetrics());
        llp2 = new LinearLayout.LayoutParams(lspacing, (int) (d + 0.5), 2.0F);
        llp2.leftMargin = LRspacing;
        llp2.rightMargin = LRspacing;
        llp3 = new LinearLayout.LayoutParams(LRmargin, LRmargin);

        // Each cell repeats the same pattern: a tap goes to CellListener, the Done key goes to
        // ETOEAL, and focus changes go to ETFCL, which saves on blur.
        usernamecell = (LinearLayout)linlay.findViewById(R.id.usernamecell);
        usernamecell.setClickable(true);
        usernamecell.setOnClickListener(CellListener);
        usernamecell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing2));
        tv = (TextView)linlay.findViewById(R.id.usernametext);
        tv.setLayoutParams(llp1);
        // d is now the body text size (one scale unit) and is reused for all labels and value
        // fields below.
        d = (double)(1.0F * grssf);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        usernamevalue = (EditText)usernamecell.findViewById(R.id.usernamevalue);
        usernamevalue.setLayoutParams(llp2);
        usernamevalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        // The visible-password variation keeps the user name readable while using a password-class
        // input.
        usernamevalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        usernamevalue.setText(pa.iKNX.appSettings.Username);
        usernamevalue.setOnEditorActionListener(ETOEAL);
        usernamevalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        usernamevalue.setOnFocusChangeListener(ETFCL);
        usernamecheck = (ImageView)linlay.findViewById(R.id.usernamecheck);
        usernamecheck.setLayoutParams(llp3);

        passwordcell = (LinearLayout)linlay.findViewById(R.id.passwordcell);
        passwordcell.setClickable(true);
        passwordcell.setOnClickListener(CellListener);
        passwordcell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing2));
        tv = (TextView)linlay.findViewById(R.id.passwordtext);
        tv.setLayoutParams(llp1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        passwordvalue = (EditText)passwordcell.findViewById(R.id.passwordvalue);
        passwordvalue.setLayoutParams(llp2);
        passwordvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        // Unlike the other fields, the password uses the hidden password variation, so its
        // characters are masked.
        passwordvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordvalue.setText(pa.iKNX.appSettings.Password);
        passwordvalue.setOnEditorActionListener(ETOEAL);
        passwordvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordvalue.setOnFocusChangeListener(ETFCL);
        passwordcheck = (ImageView)linlay.findViewById(R.id.passwordcheck);
        passwordcheck.setLayoutParams(llp3);

        tv = (TextView)linlay.findViewById(R.id.config_header_device);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, headerTextSize);

        // When the stored local address is shorter than two characters, the address found by
        // pageActivity is shown instead. The port is appended only when it differs from 2199; with
        // foundPort 8080 the field reads foundIPlocal + ":8080".
        String shp = pa.iKNX.appSettings.DeviceHost;
        int port = 2199;
        if (shp.length() < 2) {
            if (pa.foundPort != port) {
                shp = pa.foundIPlocal + ":" + pa.foundPort;
            } else {
                shp = pa.foundIPlocal;
            }
        }
        iphostcell = (LinearLayout)linlay.findViewById(R.id.iphostcell);
        iphostcell.setClickable(true);
        iphostcell.setOnClickListener(CellListener);
        iphostcell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing2));
        tv = (TextView)linlay.findViewById(R.id.iphosttext);
        tv.setLayoutParams(llp1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        iphostvalue = (EditText)iphostcell.findViewById(R.id.iphostvalue);
        iphostvalue.setLayoutParams(llp2);
        iphostvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        iphostvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        iphostvalue.setText(shp);
        iphostvalue.setOnEditorActionListener(ETOEAL);
        iphostvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        iphostvalue.setOnFocusChangeListener(ETFCL);
        iphostcheck = (ImageView)linlay.findViewById(R.id.iphostcheck);
        iphostcheck.setLayoutParams(llp3);

        // Same fallback as above for the remote address, built from foundHostRemote instead of the
        // local IP.
        shp = pa.iKNX.appSettings.DeviceHostRemote;
        if (shp.length() < 2) {
            if (pa.foundPort != port) {
                shp = pa.foundHostRemote + ":" + pa.foundPort;
            } else {
                shp = pa.foundHostRemote;
            }
        }
        iphostexcell = (LinearLayout)linlay.findViewById(R.id.iphostexcell);
        iphostexcell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing2));
        iphostexcell.setClickable(true);
        iphostexcell.setOnClickListener(CellListener);
        tv = (TextView)linlay.findViewById(R.id.iphostextext);
        tv.setLayoutParams(llp1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        iphostexvalue = (EditText)iphostexcell.findViewById(R.id.iphostexvalue);
        iphostexvalue.setLayoutParams(llp2);
        iphostexvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        iphostexvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        iphostexvalue.setText(shp);
        iphostexvalue.setOnEditorActionListener(ETOEAL);
        iphostexvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        iphostexvalue.setOnFocusChangeListener(ETFCL);
        iphostexcheck = (ImageView)linlay.findViewById(R.id.iphostexcheck);
        iphostexcheck.setLayoutParams(llp3);

        sharedkeycell = (LinearLayout)linlay.findViewById(R.id.sharedkeycell);
        sharedkeycell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing2));
        sharedkeycell.setClickable(true);
        sharedkeycell.setOnClickListener(CellListener);
        tv = (TextView)linlay.findViewById(R.id.sharedkeytext);
        tv.setLayoutParams(llp1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        sharedkeyvalue = (EditText)sharedkeycell.findViewById(R.id.sharedkeyvalue);
        sharedkeyvalue.setLayoutParams(llp2);
        sharedkeyvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        sharedkeyvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        sharedkeyvalue.setText(pa.iKNX.appSettings.SharedKey);
        sharedkeyvalue.setOnEditorActionListener(ETOEAL);
        sharedkeyvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        sharedkeyvalue.setOnFocusChangeListener(ETFCL);
        sharedkeycheck = (ImageView)linlay.findViewById(R.id.sharedkeycheck);
        sharedkeycheck.setLayoutParams(llp3);

        // The switch images are looked up by resource name at runtime rather than through
        // R.drawable constants.
        int switchOff = res.getIdentifier("swoff", "drawable", this.context.getPackageName());
        int switchOn = res.getIdentifier("swon", "drawable", this.context.getPackageName());
        LinearLayout.LayoutParams sizep = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, htspacing2);
        LinearLayout.LayoutParams sizep2 = new LinearLayout.LayoutParams(LRmargin * 2, LRmargin);
        sizep2.setMargins(0, 0, LRspacing, 0);
        xcscell = (LinearLayout)linlay.findViewById(R.id.usexcscell);
        xcscell.setLayoutParams(sizep);
        tv = (TextView)linlay.findViewById(R.id.usexcstext);
        tv.setLayoutParams(llp1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float)((int)(d + 0.5)));
        xcsswitch = (ToggleButton)xcscell.findViewById(R.id.usexcsswitch);
        xcsswitch.setLayoutParams(sizep2);
        // The checked state is added first because a StateListDrawable uses the first matching
        // entry, and the empty state set below matches every state.
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_checked}, res.getDrawable(switchOn));
        states.addState(new int[] {}, res.getDrawable(switchOff));
        xcsswitch.setBackgroundDrawable(states);
        // The initial value is set before the listener is attached, so loading the screen does not
        // trigger OCCL and saveChanges.
        xcsswitch.setChecked(pa.iKNX.appSettings.useXCS);
        xcsswitch.setOnCheckedChangeListener(OCCL);
        xcsswitch.setClickable(true);
        // Taps on the switch also pass through CellListener, which sees a view other than a cell
        // and hides any open keyboard.
        xcsswitch.setOnClickListener(CellListener);

        // Refreshes the bar so the title and check button set above appear.
        pa.updateBar();
	}

    @Override
    public void willHide() {

        if (checkTimerLong != null) {
            checkTimerLong.cancel();
        }
        checkTimerLong = null;
        if (checkTimerShort1 != null) {
            checkTimerShort1.cancel();
        }
        checkTimerShort1 = null;
        if (checkTimerShort2 != null) {
            checkTimerShort2.cancel();
        }
        checkTimerShort2 = null;

        iKNXController iKNX = pageAct.iKNX;
        iKNX.setAllConnectionsToNoReturn(false);
    }

    /**
     * Timer tasks run on a background thread, so the runnable is posted to the UI thread because
     * ChecksDone changes views and the bar.
     */
    private void timerMethod(Runnable runThis) {
        pageAct.runOnUiThread(runThis);
    }

    /**
     * The refresh, table, swipe and indicator hooks are left empty, so those events do nothing on
     * this screen.
     */
    public void refreshValuesEx(boolean dataChanged) {
    }

    public void refreshValues() {}

    @Override
    public void refreshTable() {}

    @Override
    public void updateTable() {}

    @Override
    public void swipeLeft(View v) {
    }

    @Override
    public void swipeRight(View v) {
    }

    @Override
    public void plusIndicatorCount() {}

    @Override
    public void minIndicatorCount() {}

    /**
     * Flipping the switch first drops focus from any text field and hides the keyboard, then
     * stores useXCS and saves all fields.
     */
    CompoundButton.OnCheckedChangeListener OCCL = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (focusET != null) {
                focusET.clearFocus();
                InputMethodManager inputManager = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(buttonView.getWindowToken(), 0);
                focusET = null;
            }
            if (buttonView == xcsswitch) {
                pa.iKNX.appSettings.useXCS = isChecked;
            }
            saveChanges();
        }
    };

    /**
     * Closing the confirmation leaves the empty user name and any profile reset that saveChangesEx
     * already stored before showing it.
     */
    private View.OnClickListener popupCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;
        }
    };

    /**
     * Confirming the removal clears every field and account setting, saves the settings file, then
     * installs a fresh page, section and start component tree named after the app as the main page
     * and saves it.
     */
    private View.OnClickListener popupOKListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            popup.dismiss();
            popup = null;
            final pageActivity pa = (pageActivity) context;

            // Setting the text does not move focus, so these calls do not trigger ETFCL or another
            // saveChanges.
            usernamevalue.setText("");
            passwordvalue.setText("");
            iphostvalue.setText("");
            iphostexvalue.setText("");
            sharedkeyvalue.setText("");
            iKNXController iKNX = pa.iKNX;
            iKNX.appSettings.Profile = -1;
            iKNX.appSettings.ProfileName = "";
            iKNX.setAllConnectionsToNoReturn(false);
            iKNX.UPSKStatusWarning = false;
            iKNX.UnauthWarning2 = false;
            iKNX.appSettings.profiles.clear();
            iKNX.appSettings.md5 = "";
            iKNX.appSettings.alertLogSince = 0;
            iKNX.appSettings.accountName = "";
            iKNX.appSettings.DeviceHost = "";
            iKNX.appSettings.DeviceHostRemote = "";
            iKNX.appSettings.SharedKey = "";
            iKNX.appSettings.Username = "";
            iKNX.appSettings.Password = "";
            iKNX.appSettings.setupPIN = "";
            iKNX.appSettings.scenariosRequiresPIN = false;
            iKNX.appSettings.schedulerRequiresPIN = false;
            iKNX.appSettings.alertRequiresPIN = false;
            iKNX.appSettings.storeRequiresPIN = false;
            iKNX.appSettings.simuRequiresPIN = false;
            iKNX.appSettings.mainmenuRequiresPIN = false;

            pa.saveSettingsToFile();

            // The new tree nests start inside section inside page; it is saved right after being
            // set.
            PageComponent pageComponent = new PageComponent(pa, "page");
            PageComponent sectionComponent = new PageComponent(pa, "section");
            PageComponent startComponent = new PageComponent(pa, "start");
            sectionComponent.addChildComponent(startComponent);
            pageComponent.addChildComponent(sectionComponent);
            pageComponent.name = pa.getResources().getString(R.string.app_name);
            pa.setNewMainPageComponentEx(pageComponent, false);
            pa.saveComponentsToFile();
        }
    };

    public int currentedit;
    public FrameLayout mview;
    public ScrollView sview;
    public LinearLayout linlay;

    public LinearLayout usernamecell;
    public EditText usernamevalue;
    public ImageView usernamecheck;

    public LinearLayout passwordcell;
    public EditText passwordvalue;
    public ImageView passwordcheck;

    public LinearLayout iphostcell;
    public EditText iphostvalue;
    public ImageView iphostcheck;

    public LinearLayout iphostexcell;
    public EditText iphostexvalue;
    public ImageView iphostexcheck;

    public LinearLayout sharedkeycell;
    public EditText sharedkeyvalue;
    public ImageView sharedkeycheck;

    public LinearLayout xcscell;
    public ToggleButton xcsswitch;

    /**
     * Shared by all three timers, so whichever fires first runs ChecksDone on the UI thread.
     */
    private Runnable longTimeDone = new Runnable() {
        @Override
        public void run() {
            ChecksDone();
        }
    };

    /**
     * Ends a check by re-enabling the button, restoring the title and cancelling all timers.
     * Results are ranked: any success wins, then a credential failure, then a network failure,
     * then timeout. For example, result1 = 1 and result2 = -3 counts as success, while result1 =
     * -3 and result2 = -1 after thirty seconds reports failed credentials.
     */
    public void ChecksDone() {
        buttonenabled = true;
        title = pageAct.getResources().getString(R.string.ls_setup);
        pageAct.updateBar();
        // Only the cancel depends on the null test; the field is set to null either way.
        if (checkTimerLong != null) checkTimerLong.cancel(); checkTimerLong = null;
        if (checkTimerShort1 != null) checkTimerShort1.cancel(); checkTimerShort1 = null;
        if (checkTimerShort2 != null) checkTimerShort2.cancel(); checkTimerShort2 = null;
        if (result1 == 1 || result2 == 1) { // OK
            saveChanges();
            // On success this screen is popped and replaced by a SetupController in mode 3, which
            // then loads the profile list.
            pageAct.layoutController.popCTViewController(false);
            SetupController cSU = new SetupController(pa, 3, container, null);
            cSU.parent11 = parent;
            pageAct.layoutController.pushCTViewController(cSU, cSU.parent11, true);
            cSU.loadProfileList();
        } else if (result1 == -3 || result2 == -3) { // credentials failed
           // A check mark is shown only beside an address that failed on credentials and is not
           // empty.
           if (result1 == -3 && pageAct.iKNX.appSettings.getDeviceHostWithPort(true).length() > 0) {
                iphostcheck.setVisibility(View.VISIBLE);
            }
            if (result2 == -3 && pageAct.iKNX.appSettings.getDeviceHostWithPort(false).length() > 0) {
                iphostexcheck.setVisibility(View.VISIBLE);
            }
            // A popupetag below 100 lets popupResult treat the answer as coming from this warning.
            popupetag = 0;
            popupe = pageAct.showWarning(pageAct.getResources().getString(R.string.ls_checking_ppp),
                    pageAct.getResources().getString(R.string.ls_credentials_failed),
                    pageAct.getResources().getString(R.string.ls_update_settings),
                    pageAct.getResources().getString(R.string.ls_continue_anyway));
            popupe.controller = self;
        } else if (result1 == -2 || result2 == -2) { // network connection failed
            iKNXController iKNX = pageAct.iKNX;
            // When localAppCertAPUPC is set and no remote address of three or more characters
            // exists, the stored MVC is requested instead of showing a warning; an MVC of -1 does
            // nothing.
            if (iKNX.localAppCertAPUPC && iKNX.appSettings.DeviceHostRemote.length() < 3) {
                int MVC = pa.iKNX.appSettings.MVC;
                if (MVC > -1) {
                    pa.layoutController.requestMVC(MVC);
                }
            } else {
                popupetag = 0;
                popupe = pageAct.showWarning(pageAct.getResources().getString(R.string.ls_checking_ppp),
                        pageAct.getResources().getString(R.string.ls_could_not_connect_to_device),
                        pageAct.getResources().getString(R.string.ls_update_settings),
                        pageAct.getResources().getString(R.string.ls_continue_anyway));
                popupe.controller = self;
            }
        } else { // no result before the timeout
            popupetag = 0;
            popupe = pageAct.showWarning(pageAct.getResources().getString(R.string.ls_checking_ppp),
                    pageAct.getResources().getString(R.string.ls_timeout_during_check),
                    pageAct.getResources().getString(R.string.ls_update_settings),
                    pageAct.getResources().getString(R.string.ls_continue_anyway));
            popupe.controller = self;
        }
    }

    PopupError popupe = null;
    public int popupetag = 0;

    public View.OnClickListener checkButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            checkButtonClick();
        }
    };

    /**
     * localAppCertAPUPC is cleared even when the tap is ignored. An empty user name re-enables the
     * button and starts nothing.
     */
    public void checkButtonClick() {
        pageAct.iKNX.localAppCertAPUPC = false;
        if (buttonenabled) {
            buttonenabled = false;
        } else {
            return;
        }
        // Clicking with linlay drops focus from the edited field; ETFCL then saves it, so
        // appSettings holds the latest text before it is read below.
        CellListener.onClick(linlay); // dismiss keyboard
        if (usernamevalue.getText().length() < 1) {
            buttonenabled = true;
            return;
        }

        title = pageAct.getResources().getString(R.string.ls_checking_ppp);
        pageAct.updateBar();

        // Both results are reset to pending, so answers from an earlier check cannot satisfy the
        // tests in the callbacks.
        result1 = -1;
        result2 = -1;

        // Tag 21 checks the address from getDeviceHostWithPort(true), which pairs with
        // iphostcheck; tag 22 checks getDeviceHostWithPort(false), which pairs with iphostexcheck.
        pageAct.iKNX.checkAccountSettings(
                pageAct.iKNX.appSettings.Username,
                pageAct.iKNX.appSettings.Password,
                pageAct.iKNX.appSettings.SharedKey,
                this.pageAct.iKNX.appSettings.getDeviceHostWithPort(true),
                self,
                21);
        pageAct.iKNX.checkAccountSettings(
                pageAct.iKNX.appSettings.Username,
                pageAct.iKNX.appSettings.Password,
                pageAct.iKNX.appSettings.SharedKey,
                this.pageAct.iKNX.appSettings.getDeviceHostWithPort(false),
                self,
                22);
        // The fallback timer runs ChecksDone after thirty seconds with whatever results have
        // arrived.
        checkTimerLong = new Timer();
        checkTimerLong.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        timerMethod(longTimeDone);
                    }
                },
                30 * 1000);
    }

    /**
     * Stores a credential failure for the tagged check. ChecksDone runs at once only if the other
     * check has already answered; otherwise a later callback or timer closes the check.
     */
    public void checkFailedCI(int tag) {
        Log.d("AccountSetup", "checkCI " + tag);
        if (tag == 21) {
            result1 = -3;
            if (result2 != -1) ChecksDone();
        }
        else if (tag == 22) {
            result2 = -3;
            if (result1 != -1) ChecksDone();
        }
    }

    /**
     * Same as checkFailedCI, but records a network failure (-2).
     */
    public void checkFailedNC(int tag) {
        Log.d("AccountSetup", "checkNC " + tag);
        if (tag == 21) {
            result1 = -2;
            if (result2 != -1) ChecksDone();
        }
        else if (tag == 22) {
            result2 = -2;
            if (result1 != -1) ChecksDone();
        }
    }

    /**
     * A success does not end the check at once. It shows the check marks for the account fields
     * and the matching address, then waits four seconds before ChecksDone, giving the other check
     * time to answer.
     */
    public void checkOK(int tag) {
        Log.d("AccountSetup", "checkOK " + tag);
        if (tag == 21) {
            result1 = 1;
            usernamecheck.setVisibility(View.VISIBLE);
            passwordcheck.setVisibility(View.VISIBLE);
            sharedkeycheck.setVisibility(View.VISIBLE);
            iphostcheck.setVisibility(View.VISIBLE);
            checkTimerShort2 = new Timer();
            checkTimerShort2.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            timerMethod(longTimeDone);
                        }
                    },
                    4 * 1000);
        }
        else if (tag == 22) {
            result2 = 1;
            usernamecheck.setVisibility(View.VISIBLE);
            passwordcheck.setVisibility(View.VISIBLE);
            sharedkeycheck.setVisibility(View.VISIBLE);
            iphostexcheck.setVisibility(View.VISIBLE);
            checkTimerShort1 = new Timer();
            checkTimerShort1.schedule(
                    new TimerTask() {
                        @Override
                        public void run() {
                            timerMethod(longTimeDone);
                        }
                    },
                    4 * 1000);
        }
    }

    /**
     * Only warnings tagged below 100 are handled; a buttonIndex of -1 pops this screen, and any
     * other index leaves it open.
     */
    public void popupResult(int buttonIndex) {
        if (popupetag < 100) {
            if (buttonIndex == -1) {
                pageAct.layoutController.popCTViewController(false);
            }
        }
    }

    /**
     * Gaining focus records the field and clears focus from the previous one. Losing focus hides
     * the keyboard and saves every field, so each edit is stored as soon as the user leaves it.
     */
    View.OnFocusChangeListener ETFCL = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (processinPopup) return;
            if (b) {
                donePINcheck = false;
                if (focusET != view) {
                    if (focusET != null) {
                        focusET.clearFocus();
                    }
                }
                focusET = (EditText) view;
            } else {
                InputMethodManager inputManager = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                saveChanges();
            }
        }
    };

    /**
     * Only IME_NULL and IME_ACTION_DONE are handled; other actions return false for default
     * handling. Returning true consumes the key so the field does not act on it again.
     */
    TextView.OnEditorActionListener ETOEAL = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            if (processinPopup) return true;
            if (actionId != EditorInfo.IME_NULL && actionId != EditorInfo.IME_ACTION_DONE) {
                return false;
            }
            InputMethodManager inputManager = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (focusET != null) {
                focusET.clearFocus();
                focusET = null;
                saveChanges();
            }
            return true;
        }
    };

    /**
     * Always saves with the removal prompt enabled.
     */
    public void saveChanges() {
        saveChangesEx(true);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("InflateParams")
    public void saveChangesEx(boolean checkAlsoDeviceAddresses) {
        boolean accountChanged = false;
        boolean deletedUsername = false;

        // compareTo returns non-zero for any difference, so a change in case alone also counts as
        // an account change.
        if (pa.iKNX.appSettings.Username.compareTo(usernamevalue.getText().toString())!=0) {
            accountChanged = true;
            // Only a change to an empty user name counts as deletion; a name that was already
            // empty compares equal and shows no prompt.
            if (usernamevalue.getText().toString().length() < 1) {
                deletedUsername = true;
            }
        }
        if (pa.iKNX.appSettings.Password.compareTo(passwordvalue.getText().toString())!=0) {
            accountChanged = true;
        }
        pa.iKNX.appSettings.Username = usernamevalue.getText().toString();
        pa.iKNX.appSettings.Password = passwordvalue.getText().toString();
        pa.iKNX.appSettings.DeviceHost = iphostvalue.getText().toString();
        pa.iKNX.appSettings.DeviceHostRemote = iphostexvalue.getText().toString();
        pa.iKNX.appSettings.SharedKey = sharedkeyvalue.getText().toString();

        if (accountChanged) {
            pa.iKNX.appSettings.md5 = "";
            pa.iKNX.appSettings.alertLogSince = 0;
            pa.iKNX.appSettings.profiles.clear();
            iKNXController iKNX = pa.iKNX;
            iKNX.appSettings.Profile = -1;
            iKNX.appSettings.ProfileName = "";
            iKNX.setAllConnectionsToNoReturn(false);
            iKNX.UPSKStatusWarning = false;
            iKNX.UnauthWarning2 = false;
        }
        pa.saveSettingsToFile();
        // Section 0 is refreshed after every save; section 1 only when the account changed.
        pa.layoutController.setupMenuUpdate(0);
        if (accountChanged) {
            pa.layoutController.setupMenuUpdate(1);
        }

        if (deletedUsername && checkAlsoDeviceAddresses) {
            Resources res = pa.getResources();
            double d;
            // Buttons are 160 by 40 dp scaled by GSF, with top, right and bottom margins of 5, 2
            // and 1 dp. Both buttons share this one params object.
            d = (double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF * 160.0F, res.getDisplayMetrics()); // width
            LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams((int)(d + 0.5), (int)((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF * 40.0F, res.getDisplayMetrics()) + 0.5));
            d = (double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF * 5.0F, res.getDisplayMetrics());
            buttonLP.setMargins(0, (int)(d + 0.5),
                    (int)((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF * 2.0F, res.getDisplayMetrics()) + 0.5),
                    (int)((double) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF * 1.0F, res.getDisplayMetrics()) + 0.5));
            LayoutInflater inflater = (LayoutInflater)pa.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The PIN popup layout is reused as a yes/no dialog by hiding its edit field.
            View layout = inflater.inflate(R.layout.popup_pin, null, false);
            // The final true makes the window focusable, so it receives taps and the back key
            // ahead of the screen behind it.
            popup = new PopupWindow(layout, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
            PopupWindow pw = popup;
            TextView tv = (TextView)pw.getContentView().findViewById(R.id.popupText1);
            tv.setText(R.string.ls_remove_local_profile_from_app_qm);
            d = (double) (14.0F * pageAct.iKNX.appSettings.GSF);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) ((int) (d + 0.5)));
            EditText et = (EditText)pw.getContentView().findViewById(R.id.popupEdit1);
            et.setText("");
            et.setVisibility(View.GONE);
            d = (double) (14.0F * pageAct.iKNX.appSettings.GSF);
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) ((int) (d + 0.5)));
            Button b1 = (Button)pw.getContentView().findViewById(R.id.popupButton1);
            b1.setLayoutParams(buttonLP);
            b1.setText(R.string.ls_cancel);
            b1.setOnClickListener(popupCancelListener);
            d = (double) (14.0F * pageAct.iKNX.appSettings.GSF);
            b1.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) ((int) (d + 0.5)));
            Button b2 = (Button)pw.getContentView().findViewById(R.id.popupButton2);
            b2.setLayoutParams(buttonLP);
            b2.setText(R.string.ls_ok);
            b2.setOnClickListener(popupOKListener2);
            d = (double) (14.0F * pageAct.iKNX.appSettings.GSF);
            b2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) ((int) (d + 0.5)));
            // Centres the dialog over the activity's panels layout.
            pw.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
        }
    }

    /**
     * A tap on the cell of the focused field keeps the keyboard. Any other view, including linlay
     * from checkButtonClick or the switch, clears focus, which triggers ETFCL and a save, then
     * hides the keyboard.
     */
    View.OnClickListener CellListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pageActivity pa = (pageActivity) context;
            // keep the keyboard only when the tapped cell belongs to the focused field
            boolean dismissKeyboard = true;
            if (view == usernamecell && focusET == usernamevalue) dismissKeyboard = false;
            if (view == passwordcell && focusET == passwordvalue) dismissKeyboard = false;
            if (view == iphostcell && focusET == iphostvalue) dismissKeyboard = false;
            if (view == iphostexcell && focusET == iphostexvalue) dismissKeyboard = false;
            if (view == sharedkeycell && focusET == sharedkeyvalue) dismissKeyboard = false;
            if (dismissKeyboard) {
                if (focusET != null) {
                    focusET.clearFocus();
                    InputMethodManager inputManager = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    focusET = null;
                }
            }
        }
    };

    /**
     * Posts a UTF-8 body to a URL off the UI thread and returns the reply as one string. Lines are
     * joined without separators, and any exception gives an empty string with the exception kept
     * in exception.
     */
    private class RetrieveURLTask extends AsyncTask<RetrieveURLTaskParams, Void, String> {
        private Exception exception;

        @Override
        protected String doInBackground(RetrieveURLTaskParams... params) {
            try {
                // doInBackground reads only the first parameter object; any others passed to
                // execute are ignored.
                HttpURLConnection connection = (HttpURLConnection) new URL(params[0].requestUrl).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream os = connection.getOutputStream();
                os.write(params[0].requestBody.getBytes(Charset.forName("UTF-8")));
                os.close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String response = "";
                String line;
                while ((line = reader.readLine()) != null) {
                    response = response + line;
                }
                reader.close();
                return response;
            } catch (Exception e) {
                exception = e;
                return "";
            }
        }

        /**
         * Runs on the UI thread. A reply of exactly four space-separated parts fills the flags:
         * "SU SD 1 2", for example, sets all three to true, xcsinfoDV to 2 and xcsinfosuccess to
         * true. xcsinfodone is set true for every reply, including empty or malformed ones.
         */
        @Override
        protected void onPostExecute(String response) {
            if (response.length() > 0) {
                // expected answer: four space separated values
                String[] parts = response.split(" ");
                if (parts.length == 4) {
                    if (parts[0].equals("SU")) {
                        xcsinfoUS = true;
                    }
                    if (parts[1].equals("SD")) {
                        xcsinfoDS = true;
                    }
                    if (parts[2].equals("1")) {
                        xcsinfoDE = true;
                    }
                    xcsinfoDV = Integer.valueOf(parts[3]);
                    xcsinfosuccess = true;
                }
            }
            xcsinfodone = true;
        }
    }

    /**
     * Holds the target URL and request body for one RetrieveURLTask run.
     */
    private static class RetrieveURLTaskParams {
        String requestUrl;
        String requestBody;
        RetrieveURLTaskParams(String url, String body) {
            this.requestUrl = url;
            this.requestBody = body;
        }
    }
}
