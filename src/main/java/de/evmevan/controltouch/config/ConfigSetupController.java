/*
 * Builds and runs the main settings screen: it inflates the configsetup layout into the view hook
 * set up by the superclass, sizes every header, row, label and icon from one scale value, fills
 * them from the iKNX controller's appSettings, and routes all cell taps through one shared click
 * listener. Tapping a cell either changes state on iKNX directly or saves pending edits and pushes
 * a child controller (accounts, profiles, PIN, CA certificates) onto the layout controller, with
 * this screen as its parent. The account name text field is committed through saveChanges when it
 * loses focus, when Done is pressed, when the switch changes, or before navigating. When a child
 * screen slides back out and this one slides in, updateTable refreshes the shown values, and a
 * one-shot flag can raise a popup asking to load the selected profile; sliding out restores the
 * requested screen orientation from rotationLock.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.text.InputType;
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
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

/**
 * Main configuration menu
 * @see {@link AccountSetupController}
 * @see {@link SetupController}
 * @see {@link PINSetupController}
 * @see {@link CACertSetupController}
 */
@SuppressLint("InflateParams")
public class ConfigSetupController extends CTViewController {

    //defining variables
    public pageActivity pa;
    public int fgColor=0;
    /**
     * Text field that currently holds focus, or null. ETFCL sets it on focus gain; the click,
     * editor and switch listeners clear its focus, hide the keyboard and reset it to null, and
     * CellListener compares against it to decide whether focus should be kept.
     */
    public EditText focusET=null;
    public boolean objDep=false;
    /**
     * Reset to false by ETFCL each time a text field gains focus.
     */
    public boolean donePINcheck=false;;
    /**
     * While true, ETFCL and ETOEAL return at once, so focus and Done events neither save nor touch
     * the keyboard.
     */
    public boolean processinPopup=false;
    /**
     * One-shot flag read in slideInLeft: when true, the next slide-in clears it, saves without
     * alert and shows the load-profile confirmation popup.
     */
    public boolean loadprofilenext=false;
    public int currentedit;
    /**
     * Last account controller created by openAccountsMenu; the delayed runnable there checks it
     * for null before calling into it.
     */
    AccountSetupController setupMenuA=null;
    /**
     * Load-profile confirmation window built in slideInLeft; both popup listeners dismiss it only
     * if it is non-null.
     */
    private PopupWindow popup;
    public String savePIN;

    /**
     * Root returned by the inflate call in the constructor; linlay below holds every cell and
     * header looked up by id.
     */
    public FrameLayout mview;
    public ScrollView sview;
    public LinearLayout linlay;
    public RelativeLayout container;
    /**
     * Only looked up when selectedAccount is 0; otherwise this and multiconfigswitch stay null, so
     * the identity checks against them in CellListener and OCCL cannot match a real view.
     */
    public LinearLayout multiconfigcell;
    public ToggleButton multiconfigswitch;
    public LinearLayout accountnamecell;
    public EditText accountnamevalue;
    public LinearLayout accountsetupcell;
    public TextView accountsetupvalue;
    public LinearLayout profileselectcell;
    public TextView profileselectvalue;
    public LinearLayout loadprofilecell;
    public LinearLayout setuppincell;
    public LinearLayout remoteaccessenablecell;
    public LinearLayout remoteaccessdisablecell;
    public LinearLayout cacertcell;
    
    /**
     * Same object as this, typed as Object so the anonymous listeners below (where this means the
     * listener) can cast it back to ConfigSetupController or CTViewController when registering as
     * parent.
     */
    public Object self=this;
    
    //actually construct the activity (needs a referenced pageActivity which has an initialised iKNX-Controller, and a RelativeLayout-Object into which it can hook)
    public ConfigSetupController(Context c,RelativeLayout r) {
        super(c,r);

        //reference in case of pageActivity owning the iKNXController
        pa=((pageActivity)this.context);
        // The cast on the line above throws ClassCastException unless the context passed in is a
        // pageActivity; the flag tells the shared iKNX controller that the config menu is on
        // screen.
        this.pa.iKNX.configMenuDisplayed=true;
        Resources res;
        int iconsize;
        int margin2px;
        int margin4px;
        int headertextsize;
        int textsize;
        int headerrow;
        int texttextfieldwidth;
        int row;
        int pincellheight;

        res=this.pa.getResources();
        LayoutInflater inf=this.pa.getLayoutInflater();
        // With attachToRoot true, inflate returns the root passed in rather than the layout's own
        // top view, so mview is that root and the cast needs it to be a FrameLayout; sview and
        // linlay are then found inside the attached layout.
        mview=(FrameLayout)inf.inflate(R.layout.configsetup,view,true);
        sview=(ScrollView)mview.findViewById(R.id.scrollview);
        linlay=(LinearLayout)sview.findViewById(R.id.linlayconfig);

        //bar colors are taken from the styler
        barBgColor=this.pa.layoutController.styler.barBGColor();
        barFgColor=Color.WHITE;
        backgroundColor= Color.argb(255,255,255,255);

        //metrics
        float d;
        // Single scale unit: every size below is a multiple of d. Example with d = 10 on a
        // 2.0-density screen: iconsize = 30 dp -> 60 px, margin4px = 20 px, margin2px = 10 px,
        // texttextfieldwidth = 40 px, headerrow = 22 dp -> 44 px, row = 42 dp -> 84 px,
        // pincellheight = 44 dp -> 88 px; adding 0.5 before the int cast rounds these positive
        // values to the nearest pixel.
        d=pageAct.iKNX.appSettings.GSF*pageAct.iKNX.BJEREM;
        iconsize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*d, res.getDisplayMetrics())+0.5);
        margin4px=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, d, res.getDisplayMetrics())+0.5);
        margin2px=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f*d, res.getDisplayMetrics())+0.5);
        texttextfieldwidth=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*d, res.getDisplayMetrics())+0.5);
        // Text sizes stay unscaled numbers and are passed as sp later, so the system does the
        // density conversion; with d = 10, headertextsize = (int)(8.7 + 0.5) = 9 and textsize =
        // 10.
        headertextsize=(int)(0.87f*d+0.5);
        textsize=(int)(1*d+0.5);
        headerrow=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*d+2, res.getDisplayMetrics())+0.5);
        row=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*d+2, res.getDisplayMetrics())+0.5);
        pincellheight=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*d+4, res.getDisplayMetrics())+0.5);

        title=res.getString(R.string.ls_setup);

        //"General" header
        TextView tv;
        tv=(TextView)linlay.findViewById(R.id.config_header_general);
        // One LayoutParams object is shared by the General, Account, Authorization, Access and
        // Support headers, so changing it changes all of them.
        LinearLayout.LayoutParams lpheader=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                headerrow,
                1.0f
        );
        lpheader.setMargins(margin2px,0,margin2px,0);
        tv.setLayoutParams(lpheader);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,headertextsize);

        //version text / version number
        tv=(TextView)linlay.findViewById(R.id.versionname);
        // Zero width with weight 1 lets the version label take whatever width the value beside it
        // leaves in the row.
        LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                0,
                row,
                1.0f
        );
        lp.setMargins(margin4px,0,margin4px,0);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        tv=(TextView)linlay.findViewById(R.id.versionvalue);
        // Version label is the package versionName, with " (staging)" appended when useStaging is
        // set, or "Unknown" if the package lookup fails; saveChangesEx repeats the same logic so
        // the label follows later toggles.
        try {
            if (pa.iKNX.appSettings.useStaging) {
                tv.setText(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName+" (staging)");
            } else {
                tv.setText(this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            tv.setText("Unknown");
        }
        lp=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                row,
                1.0f
        );
        lp.setMargins(margin4px,0,margin4px,0);
        tv.setLayoutParams(lp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        //switch size and margins
        LinearLayout.LayoutParams lp2;
        // Switch is twice as wide as it is high; with iconsize 60 px it becomes 120 x 60 px with a
        // right margin of margin2px.
        lp2=new LinearLayout.LayoutParams( 2*iconsize,iconsize);
        lp2.setMargins(0,0,margin2px,0);

        //multiaccount cell (only if the first account is selected)
        if (this.pa.iKNX.selectedAccount==0) {
            multiconfigcell=(LinearLayout)linlay.findViewById(R.id.multiconfigcell);

            lp=new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    pincellheight);
            multiconfigcell.setLayoutParams(lp);

            multiconfigcell.setVisibility(View.VISIBLE);

            LinearLayout ll;
            ll=(LinearLayout)linlay.findViewById(R.id.multiconfigcell_inner);
            ll.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    row));

            TextView tvmc;
            tvmc = (TextView) linlay.findViewById(R.id.multiaccountstext);
            lp = new LinearLayout.LayoutParams(
                    0,
                    iconsize,
                    1.0f
            );
            lp.setMargins(margin4px, 0, margin4px, 0);
            tvmc.setLayoutParams(lp);
            tvmc.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);

            ToggleButton sb = (ToggleButton) multiconfigcell.findViewById(R.id.multiaccountswitch);
            sb.setLayoutParams(lp2);

            // Switch artwork is looked up by resource name at runtime; getIdentifier returns 0
            // when no drawable with that name exists in this package.
            int swtresidoff = res.getIdentifier("swoff", "drawable", this.context.getPackageName());
            int swtresidon = res.getIdentifier("swon", "drawable", this.context.getPackageName());
            // A StateListDrawable uses the first state set that matches, so the checked image must
            // be added before the empty catch-all set or it would never show.
            StateListDrawable states2 = new StateListDrawable();
            states2.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(swtresidon));
            states2.addState(new int[]{}, res.getDrawable(swtresidoff));
            sb.setBackgroundDrawable(states2);
            // Initial state is set before the listener is attached, so syncing the switch with
            // multipleAccounts does not fire OCCL and trigger a save.
            sb.setChecked(this.pa.iKNX.multipleAccounts);
            sb.setOnCheckedChangeListener(OCCL);

            multiconfigswitch = sb;
            // Tapping the cell instead of the switch is handled in CellListener, which flips
            // multipleAccounts and calls setChecked; that change then fires OCCL, which stores the
            // same value and saves.
            multiconfigcell.setClickable(true);
            multiconfigcell.setOnClickListener(CellListener);
        }

        //"account name" displayed in account name cell
        accountnamecell=(LinearLayout)linlay.findViewById(R.id.accountnamecell);
        accountnamecell.setClickable(true);
        accountnamecell.setOnClickListener(CellListener);
        accountnamecell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        tv=(TextView)linlay.findViewById(R.id.accountnametext);
        // Shared by the account-name label and all later row labels and values: wrap-content width
        // with weight 3, icon height, margins on the left and right.
        LinearLayout.LayoutParams lptext=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                iconsize,
                3.0f
        );
        lptext.setMargins(margin4px,0,margin2px,0);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        EditText t;
        t=(EditText)accountnamecell.findViewById(R.id.accountnamevalue);

        //text field settings (including width) for accountnamevalue
        lp2=new LinearLayout.LayoutParams(
                texttextfieldwidth,
                (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.25f*d, res.getDisplayMetrics())+0.5),
                2.0f
        );
        lp2.leftMargin=margin4px;
        lp2.rightMargin=margin4px;
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        t.setLayoutParams(lp2);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        // Done on the keyboard goes to ETOEAL and focus loss goes to ETFCL; both end in
        // saveChanges, which is what writes this text into appSettings.accountName.
        t.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        t.setText(this.pa.iKNX.appSettings.accountName);
        t.setOnEditorActionListener(ETOEAL);
        t.setImeOptions(EditorInfo.IME_ACTION_DONE);
        t.setOnFocusChangeListener(ETFCL);
        accountnamevalue=t;

        //"Account" header
        tv=(TextView)linlay.findViewById(R.id.config_header_account);
        tv.setLayoutParams(lpheader);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,headertextsize);

        //adjust width and margin between text label and icon and for value of "accountsetupcell"
        accountsetupcell=(LinearLayout)linlay.findViewById(R.id.accountsetupcell);
        accountsetupcell.setClickable(true);
        accountsetupcell.setOnClickListener(CellListener);
        accountsetupcell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        tv=(TextView)accountsetupcell.findViewById(R.id.accountsetuplabel);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        tv=(TextView)accountsetupcell.findViewById(R.id.accountsetupvalue);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        // Username from appSettings is shown as the value; updateTable rewrites it when this
        // screen slides back in.
        tv.setText(this.pa.iKNX.appSettings.Username);
        accountsetupvalue=tv;

        ImageView iv=(ImageView)accountsetupcell.findViewById(R.id.pageicon1);
        lp=new LinearLayout.LayoutParams(iconsize,iconsize);
        lp.setMargins(margin2px,margin2px,margin2px,margin2px);
        iv.setLayoutParams(lp);

        //adjust width and margin between text label and icon and for value of "profileselectcell"
        profileselectcell=(LinearLayout)linlay.findViewById(R.id.profileselectcell);
        profileselectcell.setClickable(true);
        profileselectcell.setOnClickListener(CellListener);
        profileselectcell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        tv=(TextView)linlay.findViewById(R.id.profileselecttext);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        tv=(TextView)profileselectcell.findViewById(R.id.profileselectvalue);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        // Profile name is filled the same way and also refreshed by updateTable.
        tv.setText(this.pa.iKNX.appSettings.ProfileName);
        profileselectvalue=tv;

        //adjust width and margin between text label and icon and for value of "loadprofilecell"
        iv=(ImageView)linlay.findViewById(R.id.pageicon2);
        // Kept as a named object because it is reused below for the PIN On/Off value, not only for
        // this icon.
        LinearLayout.LayoutParams lpicon2=new LinearLayout.LayoutParams(iconsize,iconsize);
        lpicon2.setMargins(margin2px,margin2px,margin2px,margin2px);
        iv.setLayoutParams(lpicon2);

        loadprofilecell=(LinearLayout)linlay.findViewById(R.id.loadprofilecell);
        loadprofilecell.setClickable(true);
        loadprofilecell.setOnClickListener(CellListener);
        loadprofilecell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        tv=(TextView)linlay.findViewById(R.id.loadprofiletext);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        //"Authorization" header
        tv=(TextView)linlay.findViewById(R.id.config_header_authorization);
        tv.setLayoutParams(lpheader);
        // This header and the Access and Support headers size their text from GSF alone, not from
        // d: 12 * GSF rounded, e.g. GSF 1.0 gives 12 sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(12*pageAct.iKNX.appSettings.GSF+0.5));

        //adjust width and margin between text label and icon and for value of "setuppincell"
        setuppincell=(LinearLayout)linlay.findViewById(R.id.setuppincell);
        lp=new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row);
        setuppincell.setLayoutParams(lp);

        setuppincell.setClickable(true);
        setuppincell.setOnClickListener(CellListener);

        tv=(TextView)setuppincell.findViewById(R.id.setuppintext);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        tv=(TextView)setuppincell.findViewById(R.id.setuppinvalue);
        // On/Off value uses the icon-sized square params instead of lptext, so it occupies the
        // slot where other rows show an icon.
        tv.setLayoutParams(lpicon2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);
        // PIN counts as on when setupPIN is non-empty; updateTable applies the same test after the
        // PIN screen returns.
        if (this.pa.iKNX.appSettings.setupPIN.length()>0) {
            tv.setText(res.getString(R.string.ls_on));
        } else {
            tv.setText(res.getString(R.string.ls_off));
        }

        iv=(ImageView)linlay.findViewById(R.id.pageicon3);
        lp=new LinearLayout.LayoutParams(iconsize,iconsize);
        lp.setMargins(margin2px,margin2px,margin2px,margin2px);
        iv.setLayoutParams(lp);

        //"Access" header and enable/disable access
        tv=(TextView)linlay.findViewById(R.id.config_header_access);
        tv.setLayoutParams(lpheader);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(12*pageAct.iKNX.appSettings.GSF+0.5));

        // Enable and disable are separate cells; each tap in CellListener calls iKNX directly,
        // with no state shown or saved on this screen.
        remoteaccessenablecell=(LinearLayout)linlay.findViewById(R.id.remoteaccessenablecell);
        remoteaccessenablecell.setClickable(true);
        remoteaccessenablecell.setOnClickListener(CellListener);
        remoteaccessenablecell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        remoteaccessdisablecell=(LinearLayout)linlay.findViewById(R.id.remoteaccessdisablecell);
        remoteaccessdisablecell.setClickable(true);
        remoteaccessdisablecell.setOnClickListener(CellListener);
        remoteaccessdisablecell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        tv=(TextView)linlay.findViewById(R.id.remoteaccessenabletext);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        tv=(TextView)linlay.findViewById(R.id.remoteaccessdisabletext);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        //"Support" header
        tv=(TextView)linlay.findViewById(R.id.config_support_header);
        tv.setLayoutParams(lpheader);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(12*pageAct.iKNX.appSettings.GSF+0.5));

        //CA cert cell
        cacertcell=(LinearLayout)linlay.findViewById(R.id.cacertcell);
        cacertcell.setClickable(true);
        cacertcell.setOnClickListener(CellListener);
        cacertcell.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                row));

        tv=(TextView)linlay.findViewById(R.id.cacerttext);
        tv.setLayoutParams(lptext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,textsize);

        // Runs last, after title and bar colours are assigned, so the bar reflects this screen.
        this.pa.updateBar();
    }
    
    /**
     * Pushes a new account screen with this one as parent; when openNew is true, a Handler on the
     * calling thread's Looper runs checkButtonClick on it 1500 ms later, skipped if setupMenuA is
     * null by then.
     */
    public void openAccountsMenu(boolean openNew) {
        setupMenuA=new AccountSetupController(pa,container);
        setupMenuA.parent=(ConfigSetupController)self;
        pa.layoutController.pushCTViewController(setupMenuA,((CTViewController)(self)),true);
        if (openNew) {
            Handler h=new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (setupMenuA!=null) {
                        setupMenuA.checkButtonClick();
                    }
                }
            }, 1500);
        }
     }

    /**
     * Pushes the profile selector with the same arguments as the profile cell and starts its
     * delayed profile load; unlike the cell path it does not call saveChanges first.
     */
    public void openProfilesMenu() {
        SetupController setupMenu1=new SetupController(pa,3,container,null);
        setupMenu1.parent11=(ConfigSetupController)self;
        pa.layoutController.pushCTViewController(setupMenu1,((CTViewController)(self)),true);
        setupMenu1.loadProfilesAfterShortDelay();
    }

    //OnClickListener for cell in ConfigSetupController
    private View.OnClickListener CellListener=new View.OnClickListener() {
        // Each branch compares the clicked view by identity, and the cells are distinct views, so
        // at most one branch acts per click. Every branch that leaves this screen calls
        // saveChanges first so the typed account name is stored before the child screen opens.
        public void onClick(View view) {

            boolean nofocustoclear=true;
            pageActivity pa;
            pa=((pageActivity)context);

            //toggles value for multiconfigcell if it is available
            if (view==multiconfigcell) {
                pa.iKNX.multipleAccounts=!pa.iKNX.multipleAccounts;
                multiconfigswitch.setChecked(pa.iKNX.multipleAccounts);
            }

            //remember if we clicked onto the account name text field
            if ((view==accountnamecell)&&(focusET==accountnamevalue)) {
                nofocustoclear=false;
            }

            //open pin settings
            if (view==setuppincell) {
                saveChanges();
                PINSetupController setupMenu2=new PINSetupController(pa,container);
                pa.layoutController.pushCTViewController(setupMenu2,((CTViewController)(self)),true);
            }

            //enable remote access
            if (view==remoteaccessenablecell) {
                pa.iKNX.enableRemoteAccess();
            }

            //disable remote access
            if (view==remoteaccessdisablecell) {
                pa.iKNX.disableRemoteAccess();
            }

            //open CA Certificate Screen
            if (view==cacertcell) {
                saveChanges();
                CACertSetupController CACerts=new CACertSetupController(pa,container);
                CACerts.parent=(ConfigSetupController)self;

                AppSettings as=pa.iKNX.appSettings;
                CACerts.setUP(
                        as.Username,
                        as.Password,
                        as.getDeviceHostWithoutPort(true));

                pa.layoutController.pushCTViewController(CACerts,((CTViewController)(self)),true);
            }

            //open account list and setup screen
            if (view==accountsetupcell) {
                saveChanges();
                AccountSetupController setupMenuA1=new AccountSetupController(pa,container);
                setupMenuA1.parent=(ConfigSetupController)self;

                pa.layoutController.pushCTViewController(setupMenuA1,((CTViewController)(self)),true);
            }

            //open profile select screen
            if (view==profileselectcell) {
                saveChanges();
                SetupController setupMenu1=new SetupController(pa,3,container,null);
                setupMenu1.parent11=(ConfigSetupController)self;
                pa.layoutController.pushCTViewController(setupMenu1,((CTViewController)(self)),true);
            }
            
            //load selected profile via iKNX-Controller
            if (view==loadprofilecell) {
                // Profile values below 1 mean no profile is selected, so a warning is shown;
                // otherwise the profile loads at once, without the confirmation popup used in
                // slideInLeft.
                if (pa.iKNX.appSettings.Profile<1) {
                    pa.showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_select_your_profile_first),true);
                } else {
                    pa.iKNX.getProfile(pa.iKNX.appSettings.Profile);
                }

            }

            //drop focus out of currently active text field
            if (nofocustoclear) {
                // clearFocus fires ETFCL with hasFocus false, which hides the keyboard and saves;
                // the keyboard is hidden here as well using the clicked view's window token, and
                // focusET is reset so a later click has nothing to clear.
                if (focusET!=null) {
                    focusET.clearFocus();
                    InputMethodManager imm = (InputMethodManager)pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    focusET=null;
                }
            }
        }
    };

    //focus handling for text fields, saves changes when focus is lost
    View.OnFocusChangeListener ETFCL=new View.OnFocusChangeListener() {
        // On focus gain it records the new field and clears focus from any other field it
        // replaces; on focus loss it hides the keyboard and saves, which is how edits are
        // committed when focus moves elsewhere.
        public void onFocusChange(View view, boolean hasFocus) {
            if (processinPopup) {
                return;
            }
            if (hasFocus) {
                donePINcheck=false;
                if ((focusET!=view)&&(focusET!=null)) {
                    focusET.clearFocus();
                }
                focusET=(EditText)view;
            } else {
                InputMethodManager imm = (InputMethodManager)pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                saveChanges();
            }
        }
    };

    //keyboard "done"/enter action for text fields
    TextView.OnEditorActionListener ETOEAL=new TextView.OnEditorActionListener() {
        public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            if (processinPopup) {
                return true;
            }
            // Only hardware Enter (IME_NULL) and Done are handled; other actions return false so
            // the framework's default handling applies.
            if ((actionId!=EditorInfo.IME_NULL)&&(actionId!=EditorInfo.IME_ACTION_DONE)) {
                return false;
            }
            InputMethodManager imm = (InputMethodManager)pa.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            // Clearing focus fires ETFCL's focus-loss branch, which also calls saveChanges; the
            // call here covers the field even after focusET is set to null.
            if (focusET!=null) {
                focusET.clearFocus();
                focusET=null;
                saveChanges();
            }
            return true;
        }
    };

    //switch listener (multiple accounts)
    CompoundButton.OnCheckedChangeListener OCCL=new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton button, boolean isChecked) {
            // Dropping text focus first lets ETFCL store a half-typed account name before the
            // switch value is saved alongside it.
            if (focusET!=null) {
                focusET.clearFocus();
                InputMethodManager imm = (InputMethodManager)pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(button.getWindowToken(), 0);
                focusET=null;
            }
            // Only the multi-account switch is handled; any other button still reaches
            // saveChanges.
            if (button==multiconfigswitch) {
                pa.iKNX.multipleAccounts=isChecked;
            }
            saveChanges();
        }
    };


    //listeners for the load profile popup
    private View.OnClickListener popupCancelListener=new View.OnClickListener() {
        public void onClick(View view) {
            if (popup!=null) {
                popup.dismiss();
            }

        }
    };

    private View.OnClickListener popupOKListener=new View.OnClickListener() {
        public void onClick(View view) {
            if (popup!=null) {
                popup.dismiss();
            }
            // iKNX is taken from the context, which is the same pageActivity as the pa field, and
            // the profile currently in appSettings is loaded.
            iKNXController iKNX=((pageActivity)context).iKNX;
            iKNX.getProfile(iKNX.appSettings.Profile);
        }
    };

    public void saveChanges() {
        saveChangesEx(true);
    }

    @SuppressLint("InflateParams")
    public void saveChangesEx(boolean salert) {
        String s;
        AppSettings as;

        //save account name to appSettings and update version accordingly (also support hidden staging function [--> AppSettings]
        s=accountnamevalue.getText().toString();
        // "staging" and "production" act as keywords: they set or clear useStaging, empty the
        // field, and leave accountName unchanged. Example: typing staging and pressing Done
        // empties the field, sets useStaging true, and the version label below gains the "
        // (staging)" suffix before the settings are written.
        if (s.equals("staging")) {
            accountnamevalue.setText("");
            as=pa.iKNX.appSettings;
            as.useStaging=true;
        } else if (s.equals("production")) {
            accountnamevalue.setText("");
            as=pa.iKNX.appSettings;
            as.useStaging=false;
        } else {
            pa.iKNX.appSettings.accountName=s;
        }

        //update version in case something changed
        TextView tvv;
        // Version label is rebuilt after the staging check so a keyword entry shows immediately.
        tvv=(TextView)linlay.findViewById(R.id.versionvalue);
        try {
            if (pa.iKNX.appSettings.useStaging) {
                tvv.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName+" (staging)");
            } else {
                tvv.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            tvv.setText("Unknown");
        }

        //persist changes
        pa.saveSettingsToFile();

        //update account setup cells in case account was changed
        pa.layoutController.setupMenuUpdate(0);
    }

    //process slideInLeft function in case we want to display the loading-profile popup
    public void slideInLeft() {
        // Superclass slide-in runs first; updateTable then reloads username, profile name and PIN
        // state, which child screens may have changed.
        super.slideInLeft();

        updateTable();

        if (loadprofilenext) {
            // Flag is cleared before any work so a second slide-in does not show the popup again;
            // saveChangesEx(false) stores pending edits first.
            loadprofilenext=false;

            saveChangesEx(false);

            Resources res=pa.getResources();
            int margintop;
            int margin2px;
            int margin1px;

            // Popup sizes come from GSF only. With GSF 1.0 on a 2.0-density screen each button is
            // 160 x 40 dp -> 320 x 80 px, with margins of 10 px on top, 4 px on the right and 2 px
            // at the bottom.
            float d=pa.iKNX.appSettings.GSF;
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(
                    (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160*d, res.getDisplayMetrics())+0.5),
                    (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40*d, res.getDisplayMetrics())+0.5));
            margintop=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*d, res.getDisplayMetrics())+0.5);
            margin2px=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*d, res.getDisplayMetrics())+0.5);
            margin1px=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*d, res.getDisplayMetrics())+0.5);
            lp.setMargins(0,margintop,margin2px,margin1px);

            LayoutInflater layoutInflater = (LayoutInflater)pa.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Reuses the popup_pin layout; its text input is hidden below because this
            // confirmation needs only the message and two buttons. The null root is why the
            // InflateParams lint check is suppressed.
            View popupView = layoutInflater.inflate(R.layout.popup_pin, null,false);

            // Wrap-content size and focusable set to true, so the popup takes input focus while it
            // is shown.
            popup = new PopupWindow(
                    popupView,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    true);

            TextView tvpop=(TextView) popup.getContentView().findViewById(R.id.popupText1);
            tvpop.setText(R.string.ls_load_profile_configuration_qm);
            double textsize;
            textsize=14*pageAct.iKNX.appSettings.GSF;
            tvpop.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(textsize+0.5));

            EditText et=(EditText) popup.getContentView().findViewById(R.id.popupEdit1);
            et.setText("");
            et.setVisibility(EditText.GONE);

            //cancel button closes the popup
            Button btn=(Button) popup.getContentView().findViewById(R.id.popupButton1);
            btn.setLayoutParams(lp);
            btn.setText(R.string.ls_cancel);
            btn.setOnClickListener(popupCancelListener);
            textsize=14*pageAct.iKNX.appSettings.GSF;
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(textsize+0.5));

            // Both buttons share the same LayoutParams; only OK goes on to load the profile,
            // cancel just dismisses.
            btn=(Button) popup.getContentView().findViewById(R.id.popupButton2);
            btn.setLayoutParams(lp);
            btn.setText(R.string.ls_ok);
            btn.setOnClickListener(popupOKListener);
            textsize=14*pageAct.iKNX.appSettings.GSF;
            btn.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(textsize+0.5));

            // Popup is centred on the panelslayout view of the activity.
            popup.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER,0,0);
        }
    }

    //return to screen orientation
    public void slideOutRight() {
        // After the superclass slide-out, orientation follows rotationLock: 1 forces portrait, 2
        // forces landscape, any other value hands orientation back to the sensor.
        super.slideOutRight();
        pageActivity pa=this.pa;
        int rotationlock=pa.iKNX.appSettings.rotationLock;
        if (rotationlock==1) {
            pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (rotationlock==2) {
            pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }


    // --- Interface Methods ---

    public void updateTable() {
        // Refreshes only the username, profile name and PIN On/Off values; the account name field
        // and version label are handled by saveChangesEx.
        Resources res=pa.getResources();

        accountsetupvalue.setText(pa.iKNX.appSettings.Username);
        profileselectvalue.setText(pa.iKNX.appSettings.ProfileName);

        TextView tv;
        tv=(TextView)setuppincell.findViewById(R.id.setuppinvalue);
        if (pa.iKNX.appSettings.setupPIN.length()>0) {
            tv.setText(res.getString(R.string.ls_on));
        } else {
            tv.setText(res.getString(R.string.ls_off));
        }

    }

    /**
     * These refresh hooks do nothing on this screen; updateTable is the method that re-reads
     * settings.
     */
    public void refreshTable() {
    }

    public void refreshValues() {
    }

    public void refreshValuesEx(boolean silent) {
    }
    
    /**
     * Swipe gestures and indicator count changes have no effect on this screen.
     */
    @Override
    public void swipeRight(View view) {
    }
    
    @Override
    public void swipeLeft(View view) {
    }
    
    @Override
    public void plusIndicatorCount() {
    }
    
    @Override
    public void minIndicatorCount() {

    }
    
    //end of class definition
}
