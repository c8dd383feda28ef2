/*
 * Builds and runs a settings screen where the user sets a numeric setup PIN and picks which areas
 * (scenes, scheduler, alerts, simulation, main menu) require it. The constructor inflates the
 * layout, scales rows and text, loads the stored PIN and five flags, and enables the switches only
 * when a PIN is already stored. When the PIN field loses focus or fires its Done action,
 * doPINcheck either clears every requirement (empty PIN) or opens a popup asking for the changed
 * PIN again. The popup's OK and Cancel listeners then either enable the switches or wipe the PIN
 * and requirements. Most changes end in saveChanges, and the shared flags processinPopup,
 * donePINcheck and doPINc stop the focus events raised along the way from starting the check
 * again.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

/**
 * The repeat-PIN popup in doPINcheck is inflated with a null parent, which this annotation keeps
 * lint from flagging.
 */
@SuppressLint("InflateParams")
public class PINSetupController extends CTViewController {
    public Object self=this;

    public int currentedit,fgColor=0;
    /**
     * The edit field that currently has focus, set by ETFCL when focus is gained and reset to null
     * by whichever listener drops it; listeners test it before clearing focus and hiding the
     * keyboard.
     */
    public EditText focusET=null;
    /**
     * The repeat-PIN popup while it is shown, null otherwise; doPINcheck returns early while it is
     * set so only one popup opens, and both popup listeners dismiss it and reset it to null.
     */
    private PopupWindow popup=null;
    public boolean objDep=false;

    /********* GUI elements **************************/

    public FrameLayout mview;
    public ScrollView sview;
    public pageActivity pa;
    public LinearLayout linlay;

    public RelativeLayout container;
    public LinearLayout setuppincell ,reqscenescell,reqschedulercell,reqalertscell,reqsimucell,reqmaincell;
    public ToggleButton reqscenesswitch,reqschedulerswitch,reqalertsswitch,reqsimuswitch,reqmainswitch;
    public EditText setuppinvalue;

    /********* Temporary data storage ****************/

    public boolean donePINcheck=false,processinPopup=false;
    /**
     * The first PIN entry, captured by doPINcheck and compared by popupPINOKListener against the
     * repeated entry.
     */
    public String savePIN;


    public PINSetupController(Context context,RelativeLayout view) {
        super(context,view);
        pa=(pageActivity)this.context;
        pa.iKNX.configMenuDisplayed=true;
        Resources res = pa.getResources();

        LayoutInflater inflat=(LayoutInflater)pa.getLayoutInflater();
        mview=(FrameLayout)inflat.inflate(R.layout.pinsetup,this.view,true);
        sview=(ScrollView)mview.findViewById(R.id.scrollview);
        linlay=(LinearLayout)sview.findViewById(R.id.linlayconfig);

        barBgColor =pa.layoutController.styler.barBGColor();
        barFgColor=Color.WHITE;
        backgroundColor=  Color.argb(0xFF,0xFF,0xFF,0xFF);

        // gsf is the app's GSF times BJEREM; each size below is gsf times a dp count, converted to
        // pixels for the display density and rounded by adding 0.5 before the int cast. For
        // example, gsf 2 on a density 1.5 screen gives txdp = 3*2*1.5 = 9 px and rowdp =
        // (4*2+2)*1.5 = 15 px.
        float gsf=pageAct.iKNX.appSettings.GSF*pageAct.iKNX.BJEREM;
        int txdp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   3*gsf,res.getDisplayMetrics())+0.5);
        int ttdp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,     gsf,res.getDisplayMetrics())+0.5);
        int hndp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   0.5f*gsf,res.getDisplayMetrics())+0.5);
        int vndp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,     2*gsf,res.getDisplayMetrics())+0.5);
        int rowdp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*gsf+2,res.getDisplayMetrics())+0.5);
        // mindp and mintxtdp scale by GSF alone, without the BJEREM factor.
        int mindp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,   pageAct.iKNX.appSettings.GSF*5,res.getDisplayMetrics())+0.5);
        int mintxtdp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pageAct.iKNX.appSettings.GSF*30 ,res.getDisplayMetrics())+0.5);
        int ldp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  2.25f*gsf,res.getDisplayMetrics())+0.5);

        int hdrdp=(int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,     2*gsf+2,res.getDisplayMetrics())+0.5);


        title=res.getString(R.string.ls_authorization);

        LinearLayout.LayoutParams llp;
        // The header row is hdrdp high with weight 1 and small side margins; its text size is 12
        // sp scaled by GSF.
        llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, hdrdp, 1.0f);
        llp.setMargins(hndp,0,hndp,0);
        TextView tv=(TextView)linlay.findViewById(R.id.config_header_authorization);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*12+0.5));

        /*****************  PIN SETUP    ****************************************/

        setuppincell =(LinearLayout) linlay.findViewById(R.id.setuppincell);
        llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowdp);
        setuppincell.setLayoutParams(llp);
        setuppincell.setClickable(true);
        // Taps on the PIN row go through CellListener, which hides the keyboard unless the PIN
        // field is the one being edited.
        setuppincell.setOnClickListener(CellListener);
        LinearLayout.LayoutParams linlayparm;

        tv=(TextView)linlay.findViewById(R.id.setuppintext);
        // Label and field both take part in weight distribution, the label with weight 3 and the
        // field with weight 2 of the row's spare width.
        linlayparm=new LinearLayout.LayoutParams(txdp, txdp, 3f);
        linlayparm.setMargins(ttdp,0,hndp,0);
        tv.setLayoutParams(linlayparm);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));
        linlayparm=new LinearLayout.LayoutParams(vndp, ldp, 2f);
        linlayparm.leftMargin=ttdp;
        linlayparm.rightMargin=ttdp;

        setuppinvalue=(EditText)setuppincell .findViewById(R.id.setuppinvalue);
        setuppinvalue.setLayoutParams(linlayparm);
        setuppinvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));
        // The password variation and transformation method mask the typed PIN, and the digits key
        // listener limits entry to digits.
        setuppinvalue.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        setuppinvalue.setTransformationMethod((PasswordTransformationMethod.getInstance()));
        setuppinvalue.setKeyListener(DigitsKeyListener.getInstance());
        // The field starts with the stored PIN, so doPINcheck can tell an unchanged PIN from a new
        // one.
        setuppinvalue.setText(pa.iKNX.appSettings.setupPIN);
        // Both the Done action and loss of focus on this field lead into doPINcheck, through
        // ETOEAL and ETFCL.
        setuppinvalue.setOnEditorActionListener(ETOEAL);
        setuppinvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
        setuppinvalue.setOnFocusChangeListener(ETFCL);

        // A stored PIN of length 0 means none is set; the five requirement switches are then shown
        // disabled.
        boolean PINset=false;
        if(pa.iKNX.appSettings.setupPIN.length()>0)  PINset=true;

        /*****************  SCENES REQUIRE PIN    ****************************************/

        tv=(TextView)linlay.findViewById(R.id.reqscenestext);
        // This one LayoutParams object is reused for all five labels: width 0 with weight 1 lets
        // each label take the width the switch leaves.
        llp=new LinearLayout.LayoutParams(0,mintxtdp,1.0f);
        llp.setMargins(mindp,0,mindp,0);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));

        reqscenescell =(LinearLayout) linlay.findViewById(R.id.reqscenescell);
        reqscenescell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowdp));

        // layout shared by all switches
        LinearLayout.LayoutParams swparm=new LinearLayout.LayoutParams(txdp * 2, txdp);
        swparm.setMargins(0,0,hndp,0);

        reqscenesswitch=
                (ToggleButton)reqscenescell.findViewById(R.id.reqscenesswitch);
        reqscenesswitch.setLayoutParams(swparm);

        // The on and off switch images are looked up by resource name at run time.
        int res_on=res.getIdentifier("swon", "drawable", this.context.getPackageName());
        int res_off=res.getIdentifier("swoff", "drawable", this.context.getPackageName());
        StateListDrawable drawable = new StateListDrawable();
        // The checked entry must be added first: StateListDrawable uses the first state set that
        // matches, and the empty set matches every state, so placed first it would always show the
        // off image.
        drawable.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(res_on));
        drawable.addState(new int[]{}, res.getDrawable(res_off));
        // Each switch gets its own StateListDrawable (built again below) because a drawable
        // reflects the state of the view it is set on.
        reqscenesswitch.setBackgroundDrawable(drawable);

        // The saved value is applied before the listener is attached, so loading it does not run
        // OCCL and save again.
        reqscenesswitch.setChecked(pa.iKNX.appSettings.scenariosRequiresPIN);
        reqscenesswitch.setEnabled(PINset);
        reqscenesswitch.setOnCheckedChangeListener(OCCL);
        // Tapping the whole row toggles the switch through CellListener, but only while a PIN is
        // stored.
        reqscenescell .setClickable(true);
        reqscenescell .setOnClickListener(CellListener);

        /*****************  SCHEDULER REQUIRE PIN    ****************************************/
        tv=(TextView)linlay.findViewById(R.id.reqschedulertext);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));

        reqschedulercell =(LinearLayout) linlay.findViewById(R.id.reqschedulercell);
        reqschedulercell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowdp));
        reqschedulerswitch=(ToggleButton)reqschedulercell.findViewById(R.id.reqschedulerswitch);
        reqschedulerswitch.setLayoutParams(swparm);

        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(res_on));
        drawable.addState(new int[]{}, res.getDrawable(res_off));
        reqschedulerswitch.setBackgroundDrawable(drawable);

        reqschedulerswitch.setChecked(pa.iKNX.appSettings.schedulerRequiresPIN);
        reqschedulerswitch.setEnabled(PINset);
        reqschedulerswitch.setOnCheckedChangeListener(OCCL);
        reqschedulercell .setClickable(true);
        reqschedulercell .setOnClickListener(CellListener);

        /*****************  ALERTS REQUIRE PIN    ****************************************/

        tv=(TextView)linlay.findViewById(R.id.reqalertstext);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));



        reqalertscell =(LinearLayout) linlay.findViewById(R.id.reqalertscell);
        reqalertscell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowdp));
        reqalertsswitch=(ToggleButton)reqalertscell.findViewById(R.id.reqalertsswitch);
        reqalertsswitch.setLayoutParams(swparm);

        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(res_on));
        drawable.addState(new int[]{}, res.getDrawable(res_off));
        reqalertsswitch.setBackgroundDrawable(drawable);

        reqalertsswitch.setChecked(pa.iKNX.appSettings.alertRequiresPIN);
        reqalertsswitch.setEnabled(PINset);
        reqalertsswitch.setOnCheckedChangeListener(OCCL);
        reqalertscell .setClickable(true);
        reqalertscell .setOnClickListener(CellListener);

        /*****************  SIMU REQUIRE PIN    ****************************************/

        tv=(TextView)linlay.findViewById(R.id.reqsimutext);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));

        reqsimucell =(LinearLayout) linlay.findViewById(R.id.reqsimucell);
        reqsimucell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowdp));
        reqsimuswitch=(ToggleButton)reqsimucell.findViewById(R.id.reqsimuswitch);
        reqsimuswitch.setLayoutParams(swparm);

        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(res_on));
        drawable.addState(new int[]{}, res.getDrawable(res_off));
        reqsimuswitch.setBackgroundDrawable(drawable);

        reqsimuswitch.setChecked(pa.iKNX.appSettings.simuRequiresPIN);
        reqsimuswitch.setEnabled(PINset);
        reqsimuswitch.setOnCheckedChangeListener(OCCL);
        reqsimucell .setClickable(true);
        reqsimucell .setOnClickListener(CellListener);

        /*****************  Main REQUIRE PIN    ****************************************/

        tv=(TextView)linlay.findViewById(R.id.reqmaintext);
        tv.setLayoutParams(llp);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));

        reqmaincell =(LinearLayout) linlay.findViewById(R.id.reqmaincell);
        reqmaincell.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowdp));
        reqmainswitch=(ToggleButton)reqmaincell.findViewById(R.id.reqmainswitch);
        reqmainswitch.setLayoutParams(swparm);

        drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, res.getDrawable(res_on));
        drawable.addState(new int[]{}, res.getDrawable(res_off));
        reqmainswitch.setBackgroundDrawable(drawable);

        reqmainswitch.setChecked(pa.iKNX.appSettings.mainmenuRequiresPIN);
        reqmainswitch.setEnabled(PINset);
        reqmainswitch.setOnCheckedChangeListener(OCCL);
        reqmaincell .setClickable(true);
        reqmaincell .setOnClickListener(CellListener);

        /*************************************************************************/

        pa.updateBar();
    }

    /**
     * Handles taps on the rows: toggles the matching switch when a PIN is stored and ends editing
     * of the PIN field.
     */
    private View.OnClickListener CellListener =new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            pageActivity pa=(pageActivity)context;
            boolean hideKB=true;
            // A tap on the PIN row while its own field is being edited keeps the keyboard up.
            if((view==setuppincell)&&(focusET==setuppinvalue)) hideKB=false;
            // The check uses the stored setupPIN, not the field text; toggle() runs OCCL, which
            // writes the flag and saves.
            if((view==reqscenescell )&&(pa.iKNX.appSettings.setupPIN.length()>0)) reqscenesswitch.toggle();
            if((view==reqschedulercell )&&(pa.iKNX.appSettings.setupPIN.length()>0)) reqschedulerswitch.toggle();
            if((view==reqalertscell )&&(pa.iKNX.appSettings.setupPIN.length()>0)) reqalertsswitch.toggle();

            // Clearing focus on the PIN field here raises ETFCL's focus loss, which can start
            // doPINcheck.
            if(hideKB) {
                if (focusET != null) {
                    focusET.clearFocus();
                    InputMethodManager mgr = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    focusET=null;
                }
            }
        }
    };


    /**
     * Reentry guard for doPINcheck: its clearFocus and setChecked calls raise ETFCL and OCCL, and
     * ETFCL would call doPINcheck again; while this is true the nested call returns at once.
     */
    private boolean doPINc=false;

    /**
     * Checks the PIN field after editing ends. An empty field turns off and disables every
     * requirement and saves the empty PIN; a changed non-empty PIN opens a focusable popup asking
     * for it again, and the popup listeners finish the work.
     */
    public void doPINcheck()
    {
        if(doPINc) return;
        doPINc=true;
        // Each setChecked(false) here also runs OCCL, which saves; the final saveChanges stores
        // the empty field as the PIN.
        if(setuppinvalue.getText().toString().length()  < 1)
        {
            reqscenesswitch .setChecked(false);
            pa.iKNX.appSettings.scenariosRequiresPIN=false;
            reqscenesswitch.setEnabled(false);

            reqschedulerswitch .setChecked(false);
            pa.iKNX.appSettings.schedulerRequiresPIN=false;
            reqschedulerswitch.setEnabled(false);

            reqalertsswitch .setChecked(false);
            pa.iKNX.appSettings.alertRequiresPIN=false;
            reqalertsswitch.setEnabled(false);

            pa.iKNX.appSettings.storeRequiresPIN=false;
            reqsimuswitch .setChecked(false);
            pa.iKNX.appSettings.simuRequiresPIN=false;
            reqsimuswitch.setEnabled(false);

            reqmainswitch .setChecked(false);
            pa.iKNX.appSettings.mainmenuRequiresPIN=false;
            reqmainswitch.setEnabled(false);

            if(focusET!=null)
            {
                focusET.clearFocus();
                focusET=null;
            }
        saveChanges();
        }
        else
            {
            // A popup is already open for an earlier check, so this call only releases the guard.
            if(popup!=null) { doPINc=false; return; }
            savePIN=setuppinvalue.getText().toString();
            // Unchanged PIN, for example stored "1234" and field "1234": no popup, so moving focus
            // in and out does not prompt again.
            if(savePIN.equals(pa.iKNX.appSettings.setupPIN)) { doPINc=false; return; }
            int w,h;
            LinearLayout.LayoutParams llp;
            Resources res=pa.getResources();
            // Button size is 160 x 40 dp times GSF, for example 320 x 80 px with GSF 1 on a
            // density 2 screen; margins are 5 dp top, 2 dp right and 1 dp bottom, also times GSF.
            w=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160*pa.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
            h=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40*pa.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
            llp=new LinearLayout.LayoutParams(w,h);
            int t,r,b;
            t=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*pa.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
            r=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*pa.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
            b=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*pa.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
            llp.setMargins(0,t,r,b);


            LayoutInflater layoutInflater = (LayoutInflater) pa.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View popupView = layoutInflater.inflate(R.layout.popup_pin, null, false);
            // The last argument makes the popup focusable so its edit field can take keyboard
            // input.
            popup = new PopupWindow(popupView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
            TextView tv=(TextView)popup.getContentView().findViewById(R.id.popupText1);
            tv.setText(R.string.ls_please_repeat_pin);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));
            EditText et=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
            et.setText("");

            et.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et.setTransformationMethod((PasswordTransformationMethod.getInstance()));
            et.setKeyListener(DigitsKeyListener.getInstance());
            // Done, or an unspecified action such as the Enter key, confirms like the OK button;
            // the listener gets a null view, which is why the popup listeners test view before
            // hiding the keyboard.
            et.setOnEditorActionListener(
                    new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                            boolean handled = false;
                            if(
                                    (actionId== EditorInfo.IME_ACTION_UNSPECIFIED)||
                                            (actionId==EditorInfo.IME_ACTION_DONE)
                                    ) {
                                popupPINOKListener.onClick(null);
                                handled = true;
                            }
                            return handled;
                        }
                    }
            );


            // Both buttons share llp, so Cancel and OK have the same size and margins.
            Button b1=(Button)popup.getContentView().findViewById(R.id.popupButton1);
            b1.setLayoutParams(llp);
            b1.setText(R.string.ls_cancel);
            b1.setOnClickListener(popupPINCancelListener);
            b1.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));

            b1=(Button)popup.getContentView().findViewById(R.id.popupButton2);
            b1.setLayoutParams(llp);
            b1.setText(R.string.ls_ok);
            b1.setOnClickListener(popupPINOKListener);
            b1.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(pageAct.iKNX.appSettings.GSF*14+0.5));

            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setFocusable(true);
            // The popup is centred over the panels layout and raised by 50 px, then the repeat
            // field takes focus so typing starts there.
            popup.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);
            et.requestFocus();

        }
        // Reached on both branches, so the guard is always released when the method ends normally.
        doPINc=false;
    }



    /**
     * Tracks which field is being edited and, on focus loss, hides the keyboard and either checks
     * the PIN or saves.
     */
    View.OnFocusChangeListener ETFCL=new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Focus changes raised while a popup listener runs are ignored, so they do not start a
            // new check.
            if(processinPopup) return;
            if(b)
            {
              // A new edit of the field resets donePINcheck, so its next focus loss runs the check
              // again.
              donePINcheck=false;
                if((focusET!=view)&&(focusET!=null)) focusET.clearFocus();
                focusET=(EditText)view;

            }
            else
            {
                InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // The first focus loss of the PIN field runs doPINcheck instead of saving, because
                // saveChanges would store the field text as the PIN without the repeat popup.
                if((!donePINcheck)&&(view==setuppinvalue)) { doPINcheck();return;}
                saveChanges();
            }
        }
    } ;


    /**
     * Handles Done or Enter in the edit fields: the PIN field goes straight to doPINcheck, any
     * other field loses focus and is saved.
     */
    TextView.OnEditorActionListener ETOEAL=new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
            if(processinPopup)return true;
            if((actionId  == EditorInfo.IME_ACTION_DONE)||
                    (actionId == EditorInfo.IME_ACTION_UNSPECIFIED))
            {
                if(view==setuppinvalue) {doPINcheck();return true;}
                InputMethodManager mgr = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // Saving only happens when a tracked field was being edited.
                if(focusET!=null)
                {
                    focusET.clearFocus();
                    focusET=null;
                    saveChanges();
                }

                return true;
            }
            return false;
        }
    };


    /**
     * Runs on every switch change, including the setChecked calls in doPINcheck and the popup
     * listeners, writes that switch's flag into the settings and saves.
     */
    CompoundButton.OnCheckedChangeListener OCCL=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // Clearing focus on the PIN field first raises ETFCL, which may run doPINcheck before
            // this flag is written.
            if(focusET!=null)
            {
                focusET.clearFocus();
                InputMethodManager mgr = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
                mgr.hideSoftInputFromWindow(compoundButton.getWindowToken(), 0);
                focusET=null;
            }
            if(compoundButton==reqscenesswitch) { pa.iKNX.appSettings.scenariosRequiresPIN=isChecked;}
            if(compoundButton==reqschedulerswitch) { pa.iKNX.appSettings.schedulerRequiresPIN=isChecked;}
            if(compoundButton==reqalertsswitch) { pa.iKNX.appSettings.alertRequiresPIN=isChecked;}
            if(compoundButton==reqsimuswitch) pa.iKNX.appSettings.simuRequiresPIN=isChecked;
            if(compoundButton==reqmainswitch) pa.iKNX.appSettings.mainmenuRequiresPIN=isChecked;
            saveChanges();
        }
    };


    /* Popup to confirm the new PIN ********************************/

    private View.OnClickListener popupPINCancelListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Set first so the setText and clearFocus calls below do not reach ETFCL or ETOEAL.
            processinPopup=true;
            setuppinvalue.setText("");
            reqscenesswitch .setChecked(false);
            pa.iKNX.appSettings.scenariosRequiresPIN=false;
            reqscenesswitch.setEnabled(false);

            reqschedulerswitch .setChecked(false);
            pa.iKNX.appSettings.schedulerRequiresPIN=false;
            reqschedulerswitch.setEnabled(false);

            reqalertsswitch .setChecked(false);
            pa.iKNX.appSettings.alertRequiresPIN=false;
            reqalertsswitch.setEnabled(false);

            pa.iKNX.appSettings.storeRequiresPIN=false;
            reqsimuswitch .setChecked(false);
            pa.iKNX.appSettings.simuRequiresPIN=false;
            reqsimuswitch.setEnabled(false);

            reqmainswitch .setChecked(false);
            pa.iKNX.appSettings.mainmenuRequiresPIN=false;
            reqmainswitch.setEnabled(false);

            saveChanges();
            // The repeat field loses focus before the popup is dismissed and the reference
            // dropped.
            EditText edit=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
            if(edit!=null) edit.clearFocus();

            popup.dismiss();
            popup=null;
            if(focusET!=null) focusET.clearFocus();
            focusET=null;
            InputMethodManager mgr = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
            if((view!=null)&&(mgr!=null))mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
            processinPopup=false;
        }
    };


    /**
     * Compares the repeated entry with savePIN; a match enables the switches and saves the field
     * text as the new PIN, a mismatch clears the field and every requirement and saves an empty
     * PIN.
     */
    private View.OnClickListener popupPINOKListener=new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            processinPopup=true;
            pageActivity pa=(pageActivity)context;
            // The repeated entry is read before dismissing, while the popup's content view is
            // still held.
            EditText edit=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
            String s="";
            if(edit!=null)
            {
              s=edit.getText().toString();
            }

            popup.dismiss();
            popup=null;
            // Stays true until the PIN field next gains focus, so a later focus loss saves instead
            // of opening another popup.
            donePINcheck=true;
            if(edit!=null) edit.clearFocus();
            if(focusET!=null) focusET.clearFocus();
            focusET=null;
            InputMethodManager mgr = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
            if((view!=null)&&(mgr!=null))mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);

            // For example, first entry "1234" with repeat "1234" stores 1234 and enables the
            // switches without checking them; repeat "1243" leaves no PIN and every requirement
            // off.
            if(savePIN.compareTo(s)==0){
                reqscenesswitch.setEnabled(true);
                reqschedulerswitch.setEnabled(true);
                reqalertsswitch.setEnabled(true);
                reqsimuswitch.setEnabled(true);
                reqmainswitch.setEnabled(true);
                saveChanges();
            }
            else {
                setuppinvalue.setText("");
                reqscenesswitch.setChecked(false);
                pa.iKNX.appSettings.scenariosRequiresPIN = false;
                reqscenesswitch.setEnabled(false);

                reqschedulerswitch.setChecked(false);
                pa.iKNX.appSettings.schedulerRequiresPIN = false;
                reqschedulerswitch.setEnabled(false);

                reqalertsswitch.setChecked(false);
                pa.iKNX.appSettings.alertRequiresPIN = false;
                reqalertsswitch.setEnabled(false);

                pa.iKNX.appSettings.storeRequiresPIN = false;
                reqsimuswitch.setChecked(false);
                pa.iKNX.appSettings.simuRequiresPIN = false;
                reqsimuswitch.setEnabled(false);

                reqmainswitch.setChecked(false);
                pa.iKNX.appSettings.mainmenuRequiresPIN = false;
                reqmainswitch.setEnabled(false);
                saveChanges();
            }
            processinPopup=false;
        }
    };

    /**
     * Every change on this screen saves through saveChangesEx with true.
     */
    public void saveChanges()
    {
        saveChangesEx(true);
    }


    /**
     * The field text becomes setupPIN, all settings are written to file and the setup menu is
     * refreshed, so the PIN stored is whatever the field holds at that moment.
     */
    @SuppressLint("InflateParams")
    public void saveChangesEx(boolean doupdate)
    {
        pa.iKNX.appSettings.setupPIN=setuppinvalue.getText().toString();
        pa.saveSettingsToFile();  //Write all settings
        pa.layoutController.setupMenuUpdate(0);
    }


    /**
     * The table, refresh, swipe and indicator hooks have empty bodies here; all updates come from
     * the listeners above.
     */
    @Override
    public void updateTable() {

    }

    @Override
    public void refreshTable() {

    }

    public void refreshValues()
    {

    }
    public void refreshValuesEx(boolean doupdate)
    {

    }

    @Override
    public void swipeRight(View view)
    {

    }

    @Override
    public void minIndicatorCount() {

    }

    @Override
    public void plusIndicatorCount() {

    }



    @Override
    public void swipeLeft(View view) {

    }

    /**
     * After the base slide-out, restores orientation from rotationLock: 1 locks portrait, 2 locks
     * landscape, any other value follows the sensor.
     */
    @Override
    public void slideOutRight()
    {
        super.slideOutRight();
        if (pa.iKNX.appSettings.rotationLock == 1) {
            pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        else if (pa.iKNX.appSettings.rotationLock == 2) {
            pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        else {
            pa.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

}
