/*
 * Builds the rows of a list that edits one scheduled entry held in item. The rows are an enable
 * choice, an optional object-dependent condition, a name, a date, weekdays, a time or sun event
 * with an offset, and the action to perform. getView turns a list position into a fixed logical
 * row number, fills that row from item's fields and stamps the row's view id with the number.
 * CellListener switches on that id to open wheel popups or to act directly. Each popup seeds
 * curWheelValue fields and records wheelRow; popupOKWheelListener writes the chosen values into
 * item and calls notifyDataSetChanged so getView redraws from item. Text edits are held in focET
 * and saved by changingFocus on Done, on a focus move or on a click.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.StateListDrawable;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.ToggleButton;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.helperclasses.wheel.OnWheelChangedListener;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.AbstractWheelTextAdapter;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

@SuppressLint({ "DefaultLocale", "CutPasteId", "InflateParams" })
public class ScheduleAdapter  extends BaseAdapter {
    // Cast to pageActivity in getView and CellListener and to Activity in changingFocus, so it
    // must be a pageActivity instance.
    public Context context;
    // The schedule entry being edited. Every row is drawn from its fields in getView and every
    // listener writes back into it, so after notifyDataSetChanged the list shows its current
    // state.
    public SetupRow item;
    // Also supplies the localized month, weekday, on/off and offset labels. Its sunenabled flag
    // decides whether hour values 253 and 254 count as sun events, and its parentSC holds the
    // lists opened by rows 1 and 12.
    public SetupController setupController;//needed for yesnowdi array
    public RelativeLayout container;
    // Year at construction time. The date wheel lists it and the eight years after it, and the OK
    // handler maps year-wheel index i back to curyear+i-1.
    public int curyear;
    // Text colour for every label and edit field. The default has alpha 0, so text is drawn
    // transparent until the owner assigns a colour.
    public int fgColor=0x00000000;
    // Cleared by getView when it gives focus back to a rebuilt edit field, so the next
    // changingFocus leaves the keyboard open once. changingFocus then sets it back to true.
    public boolean hideKeyBoard=true;
    public int focusRow=-1;//row need focus after rebuild table
    public View focET=null;//which edittext had focus before rebuild table
    // Logical row (4 or 11) whose EditText had focus. getView compares it with each rendered
    // position to give focus to the recreated field. It is reset to -1 on Done and on clicks
    // outside row 4.
    public int focRowNr=-1;
    // The popup currently shown. Each new popup replaces it, and both OK and Cancel dismiss
    // whatever it holds.
    private PopupWindow popup;
    // Labels of the single-wheel popups. For a row 11 string-list action, the OK handler reads the
    // chosen string back from this array by index.
    private String[] wheelValues;
    private String[] wheelValues1;
    private String[] wheelValues2;
    private String[] wheelValues3;
    // Index of the single wheel used by rows 0 and 8, row 9 in sun mode, and row 11. It is seeded
    // with the item's current choice before the popup shows and updated by the wheel's changing
    // listener.
    private int curWheelValue;
    // Per-wheel indices for the multi-wheel popups. Indices 1 to 3 carry year, month and day, or
    // hour and minute. Indices 1 to 7 carry the seven weekday wheels, where 0 means the day is
    // selected and 1 means it is not.
    private int curWheelValue1;
    private int curWheelValue2;
    private int curWheelValue3;
    private int curWheelValue4;
    private int curWheelValue5;
    private int curWheelValue6;
    private int curWheelValue7;
    // Tells popupOKWheelListener which popup produced the wheel values: 0 enable, 6 date, 7
    // weekdays, 8 time or sun, 9 time or offset, 11 string list, 1131 HVAC mode.
    private int wheelRow;
    // The action row resolved by getView for position 11, with commandSR taking precedence over
    // actionSR. It stays null until that row is rendered; changingFocus and the row 11 click read
    // its type.
    public SetupRow Arow;
    // Toggle built for logical row 2. A click on that row flips the option and sets this toggle so
    // its drawable follows.
    private ToggleButton invSwitch;
    // Set by getView for each rendered row: true after row 0 or any row from 7 on, false for rows
    // 1 to 6. The focus listeners of rows 4 and 11 record a focus gain only while it is true.
    private boolean tabeldone;


    // Stores the collaborators only; nothing is drawn until the list calls getView.
    public ScheduleAdapter(Context context,SetupController sc,SetupRow item) {
        super();
        this.context=context;
        this.item=item;
        this.setupController=sc;
        // DateFormat.format with "yyyy" yields the four-digit current year as text, which
        // Integer.valueOf turns into the base year of the date wheel.
        curyear=Integer.valueOf((String)DateFormat.format("yyyy", Calendar.getInstance()));//just required for calc..
        Arow=null;//selected action
    }

    // Saves the text of the edit field held in focET into item, picking the target by the field's
    // view id. Id 4 writes the name; id 11 writes either a temperature or a free string, depending
    // on Arow. It then hides the soft keyboard unless a rebuild asked to keep it. It returns false
    // in every path, and it leaves focET set so callers decide when to clear it.
    public boolean changingFocus(){//save change if enter or focusout
        if (focET!=null){//yes changed
            int mvid=focET.getId();
            EditText et=(EditText)focET;
            Activity activity = (Activity)context;
            if (mvid==4) {//name
                this.item.name=et.getText().toString();
            }

            // Row 11 edit fields exist for type 32 and type 1004 actions. Arow is assigned by
            // getView when it renders that row, so this branch relies on the row having been drawn
            // first.
            if (mvid==11) {//actionvalue
                if (Arow.type==32) {//temperature
                    float val=0.0f;
                    try {
                        // A comma decimal separator is accepted by replacing it with a dot, so
                        // "21,5" parses as 21.5. Empty or unparsable text leaves val at 0.0, which
                        // is then stored. The field is rewritten with one decimal in the default
                        // locale, so 21.5 shows as "21.5" or "21,5".
                        val = Float.parseFloat(et.getText().toString().replace(',', '.'));
                    }
                    catch (Exception e){
                    }
                    item.fval=val;
                    et.setText(String.format("%.1f", val));
                }
                else { //string value
                    item.sval=et.getText().toString();
                }
            }
            // hideKeyBoard is false only right after getView re-requested focus on a rebuilt
            // field. In that case the keyboard stays up this once, and the flag is restored for
            // the next save.
            if (hideKeyBoard) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
            }
            hideKeyBoard=true;
        }
        return false;
    }

    @Override
    public int getCount() {
        // Eleven rows when the entry has no object-dependent enable (enabledComponent == -1),
        // thirteen when it has. The extra two are the object selector and the invert toggle,
        // logical rows 1 and 2. getView shifts positions so both counts land on the same logical
        // numbering 0 to 12.
        int nr=11;//default
        if (item.enabledComponent!=-1) nr=13;//including choice of component
        return nr;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself. Rows carry no separate model object because getView reads
        // everything from item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    // Closes the current popup without touching item, so the wheel indices gathered since it
    // opened are discarded. Clearing focET stops a later changingFocus from saving a field that is
    // no longer current.
    private OnClickListener popupCancelWheelListener=new OnClickListener() {//cancel date/time wheel
        public void onClick(View v) {
            popup.dismiss();
            focET=null;
        }
    };


    // Copies the wheel indices of the popup named by wheelRow into item, then dismisses the popup
    // and calls notifyDataSetChanged. getView then redraws every row, and the row count changes if
    // the enable mode did.
    private OnClickListener popupOKWheelListener=new OnClickListener() {//take values from wheel
        public void onClick(View v) {
            // Index 0 is yes and 1 is no; both clear the object dependency. Index 2 keeps enabled
            // false and sets enabledComponent to 0 only if it was negative, so an existing
            // component choice is kept. Once enabledComponent is no longer -1, getCount grows from
            // 11 to 13 rows.
            if (wheelRow==0) {//enable
                if (curWheelValue==0) {
                    item.enabled=true;
                    item.enabledComponent=-1;//enabled
                }
                else if (curWheelValue==1) {
                    item.enabled=false;
                    item.enabledComponent=-1;//disabled
                }
                else  {
                    item.enabled=false;
                    if (item.enabledComponent<0) item.enabledComponent=0;//disabled but by objectvalue
                }
            }
            if (wheelRow==6) {//date, no weekdays
                // Year index 0 means every year and is stored as 0; index i means curyear+i-1, so
                // index 3 stores curyear+2. Month and day indices are stored unchanged, since
                // index 0 already means every month or day and indices 1 to 12 and 1 to 31 equal
                // their values.
                if (curWheelValue1==0) item.year=0;
                else item.year=curyear+curWheelValue1-1;//curyear is basis
                item.month=curWheelValue2;
                item.day=curWheelValue3;
            }
            if (wheelRow==7) {//weekdays
                // Builds the weekday bitmask. Wheel k at index 0 (the day label) sets bit 2^(k-1);
                // index 1 ("-") leaves it clear. Wheels 1, 2 and 7 selected give 1+2+64 = 67. All
                // seven give 127 and none give 0, and getView shows both as every day.
                int value=0;
                if (curWheelValue1==0) value+=1;
                if (curWheelValue2==0) value+=2;
                if (curWheelValue3==0) value+=4;
                if (curWheelValue4==0) value+=8;
                if (curWheelValue5==0) value+=16;
                if (curWheelValue6==0) value+=32;
                if (curWheelValue7==0) value+=64;
                item.wday=value;
            }
            // With sun events enabled, index 1 stores hour 0xfd (253) and index 2 stores 0xfe
            // (254), each with minute 0x80 (128, no offset). This happens only if the hour was not
            // already that value, so an existing offset survives. Index 0 turns a sun hour back
            // into 0xff for both hour and minute and leaves ordinary hours untouched. Without sun
            // events, any hour above 23 is reset to 0.
            if (wheelRow==8) {//determine offset
                if (setupController.sunenabled) {
                    if (curWheelValue==0) { if (item.hour>23 && item.hour!=0xff) { item.hour=0xff; item.minute=0xff; } }
                    else if (curWheelValue==1) { if (item.hour!=0xfd) { item.hour=0xfd; item.minute=0x80; } }
                    else if (curWheelValue==2) { if (item.hour!=0xfe) { item.hour=0xfe; item.minute=0x80; } }

                }
                else {
                    if (item.hour>23) item.hour=0;
                }
            }
            if (wheelRow==9) {//time/all others
                // In sun mode the single wheel picks an offset stored as 128 plus minutes. Indices
                // 0 to 8 map to 8, 68, 98, 113, 128, 143, 158, 188 and 248, that is -120, -60,
                // -30, -15, 0, +15, +30, +60 and +120 minutes. Index 4 has no branch and keeps the
                // preset 128.
                if (setupController.sunenabled && (item.hour==0xfd||item.hour==0xfe)) {//sun offset, 128 is no offset
                    int value=128;
                    if (curWheelValue==0) value=8;
                    if (curWheelValue==1) value=68;
                    if (curWheelValue==2) value=98;
                    if (curWheelValue==3) value=113;
                    if (curWheelValue==5) value=143;
                    if (curWheelValue==6) value=158;
                    if (curWheelValue==7) value=188;
                    if (curWheelValue==8) value=248;
                    item.minute=value;
                }
                else {//all another values
                    // Otherwise the two wheels hold hour and minute shifted by one, because index
                    // 0 is "**". Index 8 stores hour 7; index 0 gives -1, which becomes 0xff and
                    // means any hour or minute.
                    item.hour=curWheelValue1-1;
                    if (item.hour<0) item.hour=0xff;
                    item.minute=curWheelValue2-1;
                    if (item.minute<0) item.minute=0xff;
                }
            }
            // Stores the selected string itself, not its index, taken from the array split out of
            // the action's svalcsv.
            if (wheelRow==11) {//actionvalue
                item.sval=wheelValues[curWheelValue];
            }
            // Stores the HVAC wheel index directly as the mode number 0 to 4 that getView turns
            // into a label.
            if (wheelRow==1131) {//HVAC as EnumOption
                item.ival=curWheelValue;
            }
            // Clearing focET before the rebuild keeps changingFocus from saving an edit field that
            // notifyDataSetChanged is about to replace.
            focET=null;
            popup.dismiss();
            notifyDataSetChanged();
        }
    };


    // Maps the list position to a logical row and inflates a fresh view on every call, without
    // reusing convertView. It fills the view from item and sets the root id to the logical row so
    // CellListener can dispatch on it. Rows are 0 enable, 1 object selector, 2 invert, 3, 5 and 10
    // separators, 4 name, 6 date, 7 weekdays, 8 time or sun, 9 time or offset, 11 action and 12
    // change action.
    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout.LayoutParams params =null;
        View mView=null;
        double dimens=0;
        pageActivity pActivity = (pageActivity) context;
        LayoutInflater mInflater = pActivity.getLayoutInflater();
        Resources r = pActivity.getResources();
        // Scale shared by the sizes below. With a product of 12 on a screen of density 2, bmpsiz
        // is 3*12*2 = 72 px, margins 24 px and stdmargin 12 px, each rounded by adding 0.5 before
        // truncation.
        float fontscale=pActivity.iKNX.appSettings.GSF*pActivity.iKNX.BJEREM;
        dimens=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*fontscale, r.getDisplayMetrics());
        int bmpsiz = (int) (dimens + 0.5);
        dimens=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, fontscale, r.getDisplayMetrics());
        int margins = (int) (dimens + 0.5);
        dimens=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f*fontscale, r.getDisplayMetrics());
        int stdmargin = (int) (dimens + 0.5);

        // Row 0 always sits at list position 0, so it is handled before the position shift. Its
        // label shows the enable state through getLocalONOFF, which also receives
        // enabledComponent.
        if (position==0) {//verherge enable
            mView = mInflater.inflate(R.layout.cell_value, null, true);
            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
            int height = (int) (dimens + 0.5);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,height);
            LinearLayout LL = (LinearLayout)mView.findViewById(R.id.valuecell_ll);
            LL.setLayoutParams(params);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            String val = context.getResources().getString(R.string.ls_active);
            val+=": "+setupController.getLocalONOFF(item.enabledComponent,item.enabled);
            tv.setText(val);
            tv.setTextColor(fgColor);
            // Text size is 14 sp times GSF, rounded to whole units by adding 0.5 before the cast;
            // the header row uses the same rule with 12.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(14*pActivity.iKNX.appSettings.GSF+0.5));//normale tekst
            mView.setOnClickListener(CellListener);
            mView.setClickable(true);
        }
        else { //toon enabled k1,k2
            // Without an object dependency, rows 1 and 2 are left out, so list positions 1 to 10
            // become logical rows 3 to 12. For example, list position 4 is rendered as the date
            // row 6.
            if (item.enabledComponent==-1){//disabled or enable
                position+=2;//2 items shorter
            }
            else {
                //objectvalue
                if (position == 1) {//choose objectvalue by selector
                    // Shows the name of the row chosen as the enable condition, or the no-action
                    // text while enabledSR is null. Tapping it opens the chooser through
                    // CellListener id 1.
                    mView = mInflater.inflate(R.layout.cell_page, null, true);
                    TextView tv = (TextView) mView.findViewById(R.id.name);
                    if (item.enabledSR!=null) tv.setText(item.enabledSR.name);
                    else
                        tv.setText(context.getResources().getString(R.string.ls_no_action_selected));
                    tv.setTextColor(fgColor);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(14*pActivity.iKNX.appSettings.GSF+0.5));//normale tekst
                    ImageView iv = (ImageView) mView.findViewById(R.id.pageicon);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
                    int height = (int) (dimens + 0.5);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
                    int width = (int) (dimens + 0.5);
                    params = new LinearLayout.LayoutParams(width, height);
                    iv.setLayoutParams(params);
                    mView.setClickable(true);
                    mView.setOnClickListener(CellListener);
                }
                //invert objectvalue
                if (position == 2) {//invert object or not
                    // Invert toggle for the enable condition. It is checked whenever
                    // enabledComponentOptions is greater than 0, and changes write back 1 or 0.
                    mView = mInflater.inflate(R.layout.cell_switch, null, true);
                    TextView tv = (TextView) mView.findViewById(R.id.name);
                    String val = context.getResources().getString(R.string.ls_invert_value_of_action);
                    tv.setText(val);
                    tv.setTextColor(fgColor);
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(14*pActivity.iKNX.appSettings.GSF+0.5));//normale tekst
                    invSwitch = (ToggleButton) mView.findViewById(R.id.buttonright);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
                    int width = (int) (dimens + 0.5);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
                    int height = (int) (dimens + 0.5);
                    params = new LinearLayout.LayoutParams(width, height);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
                    int endsmall = (int) (dimens + 0.5);
                    params.setMargins(0, 0, endsmall, 0);
                    invSwitch.setLayoutParams(params);
                    // The checked state is added before the empty state set because a
                    // StateListDrawable uses the first matching entry, and an empty set matches
                    // every state.
                    int imoff=context.getResources().getIdentifier("swoff", "drawable", context.getPackageName());
                    int imon=context.getResources().getIdentifier("swon", "drawable", context.getPackageName());
                    StateListDrawable d = new StateListDrawable();
                    d.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(imon));
                    d.addState(new int[]{}, context.getResources().getDrawable(imoff));
                    invSwitch.setBackgroundDrawable(d);
                    invSwitch.setChecked(item.enabledComponentOptions>0);//if 0 off otherwise =on
                    invSwitch.setId(position);
                    invSwitch.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {
                            // A pending text edit in focET is saved before the option changes;
                            // focET itself is left set.
                            if (focET!=null) changingFocus();
                            item.enabledComponentOptions=onoff?1:0;
                        }
                    });
                    mView.setClickable(true);
                    mView.setOnClickListener(CellListener);
                }
            }
        }

        //bepaal of table actief is na position.
        if ((position>=7)||(position==0)) tabeldone=true;//disable focus
        else tabeldone=false;

        // Separator rows carry a blank header label. Row 3 gets an explicit height of 20 dp times
        // GSF and 5 dp side margins; rows 5 and 10 use the header layout as inflated.
        if (position == 3) {//separator 1
            mView = mInflater.inflate(R.layout.cell_header, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText(" ");
            tv.setTextColor(fgColor);
            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
            int height = (int) (dimens + 0.5);
            dimens=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*pActivity.iKNX.appSettings.GSF, r.getDisplayMetrics());
            int margin = (int) (dimens + 0.5);
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height,1);
            params.setMargins(margin,0,margin,0);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,(int)(12*pActivity.iKNX.appSettings.GSF+0.5));//subheader
            tv.setLayoutParams(params);
        }
        // Name row. The text reaches item.name only through changingFocus, which runs on Done or
        // Enter, on a focus move to another field, or when another row is clicked.
        if (position == 4) {//name/lijstnaam
            mView = mInflater.inflate(R.layout.cell_valuechange, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            String val = context.getResources().getString(R.string.ls_name);
            tv.setText(val);
            tv.setTextColor(fgColor);
            EditText et = (EditText) mView.findViewById(R.id.value);
            et.setText(item.name);
            et.setTextColor(fgColor);
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            et.setOnEditorActionListener(new OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Enter on a hardware keyboard reports action id 0, which equals
                    // IME_ACTION_UNSPECIFIED. Both Done and Enter therefore save the name and
                    // forget the focused field.
                    if ((actionId == EditorInfo.IME_ACTION_DONE)||(actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                        changingFocus();
                        focET = null;
                        focRowNr = -1;
                        handled = true;
                    }
                    return handled;
                }
            });
            et.setImeOptions(EditorInfo.IME_ACTION_DONE);
            et.setId(position);
            et.setOnFocusChangeListener(new OnFocusChangeListener() {
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        // Focus gains are recorded only while tabeldone is true. When a different
                        // field gains focus, the previously focused one is saved first.
                        if (tabeldone) {
                            if (focET!=v) changingFocus();//anders wel
                            focET=v;//save item with focus
                            focRowNr=4;//which row
                        }
                    }
                }
            });
            mView.setClickable(true);
            mView.setOnClickListener(CellListener);
            // notifyDataSetChanged replaces this EditText with a new one, so focus is requested
            // again on the new view. hideKeyBoard is cleared so that a save triggered by the focus
            // move keeps the keyboard open.
            if(focRowNr==position) {//set focus again
                hideKeyBoard=false;
                et.requestFocus();
            }
        }
        if (position == 5) {//separator 2
            mView = mInflater.inflate(R.layout.cell_header, null, true);
        }
        // Date row. Year 0 shows as "****", month 0 as "***" and day 0 as "**", and days 1 to 9
        // get a leading zero. Year 0, month 3 and day 7 read "****-<month>-07"; when all three are
        // zero the row reads as every day.
        if (position==6){//date
            String val;
            String sjaar=String.valueOf(item.year);
            if (item.year==0) sjaar="****";
            String smaand="***";
            if (item.month!=0) smaand=setupController.getLocalMonth(item.month,3);
            String sdag=String.valueOf(item.day);
            if ((item.day<10)&&(item.day>0)) sdag=String.format(Locale.ENGLISH,"0%d",item.day);
            if (item.day==0) sdag="**";
            if ((item.year==0)&&(item.month==0)&&(item.day==0)) {//no date is every day
                val=String.format(Locale.ENGLISH, "%s: %s",context.getResources().getString(R.string.ls_date),context.getResources().getString(R.string.ls_every_day));
            }
            else val=String.format(Locale.ENGLISH, "%s: %s-%s-%s",context.getResources().getString(R.string.ls_date),sjaar,smaand,sdag);
            mView = mInflater.inflate(R.layout.cell_value, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText(val);
            tv.setTextColor(fgColor);
            mView.setOnClickListener(CellListener);
            mView.setClickable(true);
        }
        // Each set bit of wday appends that day's short label, from bit 1 for day 1 up to bit 64
        // for day 7. A mask of 0 or 127 replaces the list with the all-days text.
        if (position==7){//weekdays
            String val=context.getResources().getString(R.string.ls_weekdays)+": ";
            if ((item.wday&1)==1) val+=setupController.getLocalWDay(1,2)+" ";//ma
            if ((item.wday&2)==2) val+=setupController.getLocalWDay(2,2)+" ";//di
            if ((item.wday&4)==4) val+=setupController.getLocalWDay(3,2)+" ";//wo
            if ((item.wday&8)==8) val+=setupController.getLocalWDay(4,2)+" ";//do
            if ((item.wday&16)==16) val+=setupController.getLocalWDay(5,2)+" ";//vr
            if ((item.wday&32)==32) val+=setupController.getLocalWDay(6,2)+" ";//za
            if ((item.wday&64)==64) val+=setupController.getLocalWDay(7,2)+" ";//zo
            if ((item.wday==0)||(item.wday==127))  val=context.getResources().getString(R.string.ls_all_days_of_the_week);
            mView = mInflater.inflate(R.layout.cell_value, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText(val);
            tv.setTextColor(fgColor);
            mView.setOnClickListener(CellListener);
            mView.setClickable(true);
        }
        // Hours 253 and 254 are labelled as sunrise and sunset only when sunenabled is set.
        // Otherwise the row reads as on time, even if such an hour is stored.
        if (position==8){//tijd as sun
            String sval=context.getResources().getString(R.string.ls_on_time);
            if (setupController.sunenabled&&item.hour==253) sval=context.getResources().getString(R.string.ls_on_sunrise);
            else if (setupController.sunenabled&&item.hour==254) sval=context.getResources().getString(R.string.ls_on_sunset);
            mView = mInflater.inflate(R.layout.cell_value, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText(sval);
            tv.setTextColor(fgColor);
            mView.setOnClickListener(CellListener);
            mView.setClickable(true);
        }
        // In sun mode the offset label comes from getLocalOffset of the stored minute. Otherwise
        // hours and minutes below 10 gain a leading zero, and an hour of 24 or more or a minute of
        // 60 or more, such as 255, shows as "**". Hour 7 and minute 5 read "07:05".
        if (position==9){//tijd or time as sun+offset
            String sval;
            if (setupController.sunenabled&&item.hour==253) sval=context.getResources().getString(R.string.ls_sunrise)+" "+setupController.getLocalOffset(item.minute);
            else if (setupController.sunenabled&&item.hour==254) sval=context.getResources().getString(R.string.ls_sunset)+" "+setupController.getLocalOffset(item.minute);
            else {
                String val="**";//every hour
                if (item.hour<10) val=String.format(Locale.ENGLISH, "0%d",item.hour);
                else if (item.hour<24) val=String.format("%d",item.hour);
                String mval="**";//every min
                if (item.minute<10) mval=String.format(Locale.ENGLISH,"0%d",item.minute);
                else if (item.minute<60) mval=String.format("%d",item.minute);
                sval=context.getResources().getString(R.string.ls_time)+": "+val+":"+mval;
            }
            mView = mInflater.inflate(R.layout.cell_value, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText(sval);
            tv.setTextColor(fgColor);
            mView.setOnClickListener(CellListener);
            mView.setClickable(true);
        }
        if (position == 10) {//separator 3
            mView = mInflater.inflate(R.layout.cell_header, null, true);
        }

        // Action row. The displayed action is commandSR when present, otherwise actionSR, and its
        // type selects which cell is built. A type no branch handles leaves mView null and falls
        // through to the blank row at the end.
        if (position==11) {//action
            int type=0;
            Arow=item.actionSR;
            if (item.actionSR!=null) type=item.actionSR.type;
            if (item.commandSR!=null) {
                type=item.commandSR.type;
                Arow=item.commandSR;
            }
            // With no action chosen, or for the clock action below, the row is only a label and
            // has no click listener.
            if (Arow==null){//no action selected
                mView = mInflater.inflate(R.layout.cell_value, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                tv.setText(context.getResources().getString(R.string.ls_no_action_selected));
                tv.setTextColor(fgColor);
                mView.setClickable(true);
            }

            else if (type==-2) {//clock scenario
                mView = mInflater.inflate(R.layout.cell_value, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                tv.setText(context.getResources().getString(R.string.ls_send_time_date));
                tv.setTextColor(fgColor);
                mView.setClickable(true);
            }

            else if (type==0) {//switch
                // Switch action: a ToggleButton of bmpsiz square with the scaled margins, using
                // one image pair by default and a second pair when options is 2.
                mView = mInflater.inflate(R.layout.cell_switch, null, true);
                LinearLayout LL = (LinearLayout)mView.findViewById(R.id.switchpanel);//for padding
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*fontscale, r.getDisplayMetrics());
                int endsmall = (int) (dimens + 0.5);
                params = new LinearLayout.LayoutParams(endsmall,LinearLayout.LayoutParams.MATCH_PARENT);
                LL.setLayoutParams(params);

                TextView tv = (TextView) mView.findViewById(R.id.name);
                String val = Arow.name;
                tv.setText(val);
                tv.setTextColor(fgColor);
                ToggleButton tb = (ToggleButton) mView.findViewById(R.id.buttonright);
                params = new LinearLayout.LayoutParams(bmpsiz, bmpsiz);
                params.setMargins(margins, stdmargin, margins, stdmargin);
                tb.setLayoutParams(params);
                int imoff = context.getResources().getIdentifier("im727b", "drawable", context.getPackageName());
                int imon = context.getResources().getIdentifier("im726b", "drawable", context.getPackageName());
                int options=Arow.options;
                if (options==2){//jalousie omhoog,omlaag
                    imoff = context.getResources().getIdentifier("im546b", "drawable", context.getPackageName());
                    imon = context.getResources().getIdentifier("im532b", "drawable", context.getPackageName());
                }
                StateListDrawable d = new StateListDrawable();
                d.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(imon));
                d.addState(new int[]{}, context.getResources().getDrawable(imoff));
                tb.setBackgroundDrawable(d);
                // item.ref keeps the toggle so that a tap on the row (CellListener id 11) can flip
                // it. onoff is first derived from ival, where any ival above 0 means on.
                item.ref=tb;//to get value
                item.actionSR.onoff=item.ival>0;
                tb.setChecked(item.actionSR.onoff);//from setupRow
                tb.setId(position);
                tb.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean onoff) {
                        //schrijf naar diplay en naar setuprow
                        item.actionSR.onoff=onoff;
                        // Writes the state both to actionSR.onoff and to ival as 1 or 0; ival is
                        // the value the row is redrawn from.
                        if (!item.actionSR.onoff) item.ival = 0;
                        if (item.actionSR.onoff) item.ival = 1;
                    }
                });
                mView.setClickable(true);
                mView.setOnClickListener(CellListener);
            }//switch

            else if ((type==1)||(type==1002)||(type==1003)) {//slider, knob
                // Slider and knob actions share the dimmer layout. The SeekBar is kept in
                // item.ref, and values are written back only when a drag ends, through
                // DimmerChangeListener.
                mView = mInflater.inflate(R.layout.cell_dimmer, null);//slider does not use margins
                TextView tv = (TextView) mView.findViewById(R.id.name);
                tv.setText(Arow.name);
                tv.setTextColor(fgColor);
                SeekBar sb=(SeekBar) mView.findViewById(R.id.slider);
                if (type==1){//slider
                    // Type 1 is a 0 to 100 scale that holds ival directly.
                    sb.setMax(100);
                    sb.setProgress(item.ival);
                }
                if (type==1002){//knob
                    // Type 1002 gets a range as wide as ivalmax minus ivalmin, with ival set as
                    // the progress.
                    sb.setMax(Arow.ivalmax-Arow.ivalmin);
                    sb.setProgress(item.ival);
                }
                if (type==1003){//slider omzetten uit 100*float
                    // Type 1003 works in hundredths. With fvalmin 0 and fvalmax 40 the bar spans 0
                    // to 4000, and fval 21.5 becomes progress 2150, which the stop-tracking
                    // handler turns back into 21.5.
                    sb.setMax((int)(100*(Arow.fvalmax-Arow.fvalmin)));
                    sb.setProgress((int)(100*item.fval));
                }
                sb.setId(position);
                item.ref=(Object)sb;
                mView.setOnClickListener(CellListener);
                sb.setOnSeekBarChangeListener(DimmerChangeListener);//listened and saved item.value
            }//sliders
            else if ((type==2)||(type==3)||(type==4)) {//2byte %, 2byte fval or enum
                mView = mInflater.inflate(R.layout.cell_value, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                tv.setText(context.getResources().getString(R.string.ls_send_value)+": "+Arow.name);
                tv.setTextColor(fgColor);
                tv = (TextView) mView.findViewById(R.id.value);//no value here
                tv.setVisibility(View.GONE);
                mView.setClickable(true);
                mView.setOnClickListener(CellListener);
            }
            else if (type==-1) {//scenario
                mView = mInflater.inflate(R.layout.cell_value, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                tv.setText(context.getResources().getString(R.string.ls_scenario)+": "+Arow.name);
                tv.setTextColor(fgColor);
                tv = (TextView) mView.findViewById(R.id.value);//no value here
                tv.setVisibility(View.GONE);
                mView.setClickable(true);
                mView.setOnClickListener(CellListener);
            }
            else if (type==31) {//HVAC as enumerated values
                mView = mInflater.inflate(R.layout.cell_value, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                String cwds=context.getResources().getString(R.string.ls_hvac_mode_0);
                if (item.ival==1) cwds=context.getResources().getString(R.string.ls_hvac_mode_1);
                if (item.ival==2) cwds=context.getResources().getString(R.string.ls_hvac_mode_2);
                if (item.ival==3) cwds=context.getResources().getString(R.string.ls_hvac_mode_3);
                if (item.ival==4) cwds=context.getResources().getString(R.string.ls_hvac_mode_4);
                tv.setText(context.getResources().getString(R.string.ls_set_hvac_mode)+" "+Arow.name+" "+context.getResources().getString(R.string.ls_to)+" "+cwds);
                tv.setTextColor(fgColor);
                tv = (TextView) mView.findViewById(R.id.value);//no value here
                tv.setVisibility(View.GONE);
                mView.setClickable(true);
                mView.setOnClickListener(CellListener);
            }
            else if (type==32) {//temperature
                // Temperature action. The edit field shows fval with one decimal and is saved
                // through changingFocus like the name row, under row number 11.
                mView = mInflater.inflate(R.layout.cell_valuechange, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                String val = context.getResources().getString(R.string.ls_set_temperature)+" "+Arow.name+" "+context.getResources().getString(R.string.ls_to);
                tv.setText(val);
                tv.setTextColor(fgColor);
                EditText et = (EditText) mView.findViewById(R.id.value);
                et.setText(String.format("%.1f",item.fval));
                et.setTextColor(fgColor);
                et.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
                // The DigitsKeyListener with sign and decimal enabled limits typed characters to
                // digits, a leading sign and a decimal point.
                et.setKeyListener(DigitsKeyListener.getInstance(true,true));
                et.setOnEditorActionListener(new OnEditorActionListener() {
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        boolean handled = false;
                        if ((actionId == EditorInfo.IME_ACTION_DONE)||(actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                            changingFocus();
                            focET = null;
                            focRowNr = -1;
                            handled = true;
                        }
                        return handled;
                    }
                });
                et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                et.setId(position);
                et.setOnFocusChangeListener(new OnFocusChangeListener() {
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            if (tabeldone) {
                                if (focET!=v) changingFocus();//anders wel
                                focET=v;
                                focRowNr=11;//which row
                            }
                        }
                    }
                });
                mView.setClickable(true);
                mView.setOnClickListener(CellListener);
                // After a rebuild the new field regains focus. restartInput makes the input method
                // attach to the new view so the keyboard returns if it was dropped.
                if(focRowNr==position) {//set focus again
                    hideKeyBoard=false;
                    et.requestFocus();
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.restartInput(et);//if not shown
                }
            }
            else if (type==5) {//rgb
                // The RGB action is drawn by RGBCell, which gets local copies of the adapter's
                // context, controller, item, action name and colour; ext is set on it after
                // construction.
                Context context1=this.context;
                SetupController sc=this.setupController;
                SetupRow item=this.item;
                String name=Arow.name;
                int fgColor=this.fgColor;
                RGBCell rc=new RGBCell(context1,sc,null,item,name,fgColor,fgColor);
                mView=rc;
                rc.ext=true;
            }
            else if ((type< -4) && (type> -9)) {//scriptcall
                String sval = context.getResources().getString(R.string.ls_script)+": ";
                if (Arow.type==-6) sval = context.getResources().getString(R.string.ls_start_script)+": ";
                if (Arow.type==-7) sval = context.getResources().getString(R.string.ls_restart_script)+": ";
                if (Arow.type==-8) sval = context.getResources().getString(R.string.ls_stop_script)+": ";
                mView = mInflater.inflate(R.layout.cell_value, null, true);
                TextView tv = (TextView) mView.findViewById(R.id.name);
                tv.setText(sval+Arow.name);
                tv.setTextColor(fgColor);
                tv = (TextView) mView.findViewById(R.id.value);//no value here
                tv.setVisibility(View.GONE);
                mView.setClickable(true);
                mView.setOnClickListener(CellListener);
            }

            else if (Arow.type>=1000) {//othercell than above in cell_action based on row type
                String name=Arow.name;
                if (Arow.type==1005) {
                    if (Arow.parent != null) name = Arow.parent.name + " - " + Arow.name+" - "+item.sval;
                    else name = Arow.name+" - "+item.sval;
                }
                else if (Arow.parent!=null) {//reads parent
                    name=Arow.parent.name+" - "+Arow.name;
                }
                // Type 1004 is a free text value edited like the name row and stored in sval by
                // changingFocus under row number 11.
                if (Arow.type==1004) {//editable string
                    mView = mInflater.inflate(R.layout.cell_valuechange, null, true);
                    TextView tv = (TextView) mView.findViewById(R.id.name);
                    tv.setText(name);
                    tv.setTextColor(fgColor);
                    EditText et = (EditText) mView.findViewById(R.id.value);
                    et.setText(item.sval);
                    et.setTextColor(fgColor);
                    et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    et.setOnEditorActionListener(new OnEditorActionListener() {
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            boolean handled = false;
                            if ((actionId == EditorInfo.IME_ACTION_DONE)||(actionId == EditorInfo.IME_ACTION_UNSPECIFIED)) {
                                changingFocus();
                                focET = null;
                                focRowNr = -1;
                                handled = true;
                            }
                            return handled;
                        }
                    });
                    et.setImeOptions(EditorInfo.IME_ACTION_DONE);
                    et.setId(position);
                    et.setOnFocusChangeListener(new OnFocusChangeListener() {
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                if (tabeldone) {
                                    if (focET!=v) changingFocus();//anders wel
                                    focET=v;
                                    focRowNr=11;//which row
                                }
                            }
                        }
                    });
                    mView.setClickable(true);
                    mView.setOnClickListener(CellListener);
                    if(focRowNr==position) {//set focus again
                        hideKeyBoard=false;
                        et.requestFocus();
                    }
                }
                else {
                    // Any other high type is a plain label with the value hidden.
                    mView = mInflater.inflate(R.layout.cell_value, null, true);
                    TextView tv = (TextView) mView.findViewById(R.id.name);
                    tv.setText(name);
                    tv.setTextColor(fgColor);
                    tv = (TextView) mView.findViewById(R.id.value);//no value here
                    tv.setVisibility(View.GONE);
                    mView.setClickable(true);
                    mView.setOnClickListener(CellListener);
                }
            }//other cell

        }//position 11

        // Opens the action chooser through CellListener id 12.
        if (position==12) {//select action
            mView = mInflater.inflate(R.layout.cell_page, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText(context.getResources().getString(R.string.ls_change_action));
            tv.setTextColor(fgColor);
            mView.setClickable(true);
            mView.setOnClickListener(CellListener);
        }

        // Catches positions and action types that no branch above built, so getView never returns
        // null; the row becomes an empty value cell.
        if (mView==null) {//in principe lege row aub
            mView = mInflater.inflate(R.layout.cell_value, null, true);
            TextView tv = (TextView) mView.findViewById(R.id.name);
            tv.setText("");
            tv.setTextColor(fgColor);
            mView.setClickable(true);
        }
        // The root view id becomes the logical row number that CellListener dispatches on,
        // replacing any id from the layout.
        mView.setId(position);
        return mView;
    }


    private SeekBar.OnSeekBarChangeListener DimmerChangeListener=new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar sb, int progress, boolean touched) {
        }
        public void onStartTrackingTouch(SeekBar sb) {
        }
        // Writes only when the finger lifts, so intermediate progress is not stored. ival and fval
        // are both set whatever the type: progress 2150 gives ival 2150 and fval 21.5.
        public void onStopTrackingTouch(SeekBar sb) {//comes 1 by 1 value
            item.ival=sb.getProgress();
            item.fval=sb.getProgress()/100f;
        }
    };


    // Handles taps on every row by its logical id. Rows 0, 6, 7, 8 and 9, and string-list or HVAC
    // actions in row 11, open a wheel popup. Rows 1 and 12 push a chooser controller, row 2 flips
    // the invert option, and a tap on a switch or dimmer action changes it in place. Any pending
    // text edit is saved first.
    private OnClickListener CellListener=new OnClickListener(){
        @SuppressWarnings("unused")
        public void onClick(View v) {
            pageActivity pActivity = (pageActivity) context;
            Resources r = pActivity.getResources();
            double dimens=0;
            int id=v.getId();
            // Saves the field in focET unless the tapped view is that field. changingFocus returns
            // false in every path, so this early return is not taken and handling continues.
            if ((focET!=v)&&changingFocus()) {//save change before click
                focET=null;
                focRowNr=-1;
                return;//eerst venster sluiten
            }
            // Enable popup: a single wheel of yes, no and object-dependent. It is preset from item
            // so that an object dependency shows index 2 whatever enabled holds.
            if (id==0) {//enabled: yes, no or object dependent
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = mInflater.inflate(R.layout.wheel_single, null, false);
                // A focusable popup takes touch and key input while shown; it is anchored later at
                // the bottom of panelslayout.
                popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                wheelValues = new String[3];
                wheelValues[0] = context.getResources().getString(R.string.ls_yes);
                wheelValues[1] = context.getResources().getString(R.string.ls_no);
                wheelValues[2] = context.getResources().getString(R.string.ls_objectdep);
                AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                // Wheel text is 12 sp scaled by GSF and converted to pixels; the buttons below set
                // 10 times GSF directly in sp instead.
                float fontscale=pActivity.iKNX.appSettings.GSF;
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                int fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheelRow = 0;//enable=0
                int pos = 0;//default, enabled yes
                if (item.enabledComponent==-1) {
                    if (item.enabled) pos=0;//enabled
                    else pos=1;//disabled=1
                }
                else {
                    pos=2;//object
                }
                // curWheelValue is seeded before showing, so pressing OK without turning the wheel
                // writes back the current state.
                curWheelValue = pos;
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue = newValue;
                    }
                });
                wheel.setCurrentItem(pos);
                // Cancel and OK are each 130 dp times GSF wide, with 1 dp top, 2 dp right and 1 dp
                // bottom margins scaled the same way. The same button block is repeated in every
                // popup below.
                Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                b.setText(R.string.ls_cancel);
                b.setOnClickListener(popupCancelWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                int hplsiz = (int) (dimens + 0.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                int ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                b.setText(R.string.ls_ok);
                b.setOnClickListener(popupOKWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                hplsiz = (int) (dimens + 0.5);
                params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
            }
            if (id == 1) {//choose objectvalue
                // Row 1 opens a chooser over the parent controller's listItems3 with objDep set,
                // pushed with clear-top.
                ArrayList<SetupRow> listItems3 = setupController.parentSC.listItems3;
                SetupController nsc = new SetupController(pActivity, 8, setupController.container, listItems3);
                nsc.objDep=true;
                nsc.parentSC = setupController;
                pActivity.layoutController.pushCTViewController(nsc,nsc.parentSC,true);//clear top
            }
            if (id == 2) {//invert click or button
                // Flips the invert option and mirrors it on the toggle. setChecked fires the
                // toggle's listener, which writes the same 1 or 0 again.
                if (item.enabledComponentOptions==0) item.enabledComponentOptions=1;
                else item.enabledComponentOptions=0;
                if (invSwitch!=null) invSwitch.setChecked(item.enabledComponentOptions>0);//if0 off so 0=false=off otherwise=true=on
            }
            // Date popup with three wheels: year (every year, then curyear to curyear+8), month
            // (every month, then 1 to 12) and day ("**", then 1 to 31).
            if (id==6){//datum
                int index=0;
                wheelRow=6;
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = mInflater.inflate(R.layout.wheel_triple, null, false);
                popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.tri1);
                wheelValues1=new String[10];
                wheelValues1[0]=context.getResources().getString(R.string.ls_every_year);
                for (int i=1;i<10;i++) {
                    wheelValues1[i] = String.format( Locale.ENGLISH,"%d", (curyear + i - 1));
                    // A stored year outside that nine-year window leaves index 0, so OK would then
                    // store year 0, meaning every year.
                    if (item.year==(curyear + i - 1)) index=i;
                }
                AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues1);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fontscale=pActivity.iKNX.appSettings.GSF;
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                int fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                curWheelValue1 = index;
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue1 = newValue;
                    }
                });
                wheel.setCurrentItem(index);

                index=0;
                wheel=(WheelView) popup.getContentView().findViewById(R.id.tri2);
                wheelValues2=new String[13];
                wheelValues2[0]=context.getResources().getString(R.string.ls_every_month);
                for (int i=1;i<13;i++) {
                    wheelValues2[i]=setupController.getLocalMonth(i,10);
                    if (item.month==i) index=i;
                }
                adapter = new ArrayWheelAdapter<String>(context, wheelValues2);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                curWheelValue2 = index;
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue2 = newValue;
                    }
                });
                wheel.setCurrentItem(index);

                index=0;
                wheel=(WheelView) popup.getContentView().findViewById(R.id.tri3);
                wheelValues3=new String[32];
                wheelValues3[0]="**";
                for (int i=1;i<32;i++) {
                    wheelValues3[i]=String.format(Locale.ENGLISH,"%d", i);
                    if (item.day==i) index=i;
                }
                adapter = new ArrayWheelAdapter<String>(context, wheelValues3);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                curWheelValue3 = index;
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue3 = newValue;
                    }
                });
                wheel.setCurrentItem(index);

                Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                b.setText(R.string.ls_cancel);
                b.setOnClickListener(popupCancelWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                int hplsiz = (int) (dimens + 0.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                int ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                b.setText(R.string.ls_ok);
                b.setOnClickListener(popupOKWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                hplsiz = (int) (dimens + 0.5);
                params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
            }

            // Weekday popup: seven two-entry wheels, one per bit of wday. Each wheel starts at 0
            // when its bit is set and at 1 otherwise. wheelValues gets a new array for each wheel,
            // and each adapter keeps the array it was given.
            if (id==7){//weekdag
                wheelRow=7;//weekdags
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = mInflater.inflate(R.layout.wheel_seven, null, false);
                popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.se1);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(1,2);
                wheelValues[1]="-";
                curWheelValue1=1;
                if ((item.wday&1)==1) curWheelValue1=0;

                AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fontscale=pActivity.iKNX.appSettings.GSF;
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                int fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue1 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue1);

                wheel=(WheelView) popup.getContentView().findViewById(R.id.se2);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(2,2);
                wheelValues[1]="-";
                curWheelValue2=1;
                if ((item.wday&2)==2) curWheelValue2=0;

                adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue2 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue2);

                wheel=(WheelView) popup.getContentView().findViewById(R.id.se3);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(3,2);
                wheelValues[1]="-";
                curWheelValue3=1;
                if ((item.wday&4)==4) curWheelValue3=0;

                adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue3 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue3);

                wheel=(WheelView) popup.getContentView().findViewById(R.id.se4);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(4,2);
                wheelValues[1]="-";
                curWheelValue4=1;
                if ((item.wday&8)==8) curWheelValue4=0;

                adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue4 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue4);

                wheel=(WheelView) popup.getContentView().findViewById(R.id.se5);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(5,2);
                wheelValues[1]="-";
                curWheelValue5=1;
                if ((item.wday&16)==16) curWheelValue5=0;

                adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue5 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue5);

                wheel=(WheelView) popup.getContentView().findViewById(R.id.se6);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(6,2);
                wheelValues[1]="-";
                curWheelValue6=1;
                if ((item.wday&32)==32) curWheelValue6=0;

                adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue6 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue6);

                wheel=(WheelView) popup.getContentView().findViewById(R.id.se7);
                wheelValues=new String[2];
                wheelValues[0]=setupController.getLocalWDay(7,2);
                wheelValues[1]="-";
                curWheelValue7=1;
                if ((item.wday&64)==64) curWheelValue7=0;

                adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue7 = newValue;
                    }
                });
                wheel.setCurrentItem(curWheelValue7);

                Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                b.setText(R.string.ls_cancel);
                b.setOnClickListener(popupCancelWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                int hplsiz = (int) (dimens + 0.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                int ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                b.setText(R.string.ls_ok);
                b.setOnClickListener(popupOKWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                hplsiz = (int) (dimens + 0.5);
                params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
            }

            // Time-or-sun popup, offered even when sunenabled is false; in that case the OK
            // handler only resets hours above 23 to 0.
            if (id==8){//zon +offset
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View popupView = mInflater.inflate(R.layout.wheel_single, null, false);
                popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                wheelValues = new String[3];
                wheelValues[0] = context.getResources().getString(R.string.ls_on_time);
                wheelValues[1] = context.getResources().getString(R.string.ls_on_sunrise);
                wheelValues[2] = context.getResources().getString(R.string.ls_on_sunset);
                AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fontscale=pActivity.iKNX.appSettings.GSF;
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                int fontsize = (int) (dimens + 0.5);
                adapter.setTextSize(fontsize);
                wheelRow = 8;//hour=ontime/zon
                int pos=0;
                // The preset follows getView's labels: 253 and 254 select sunrise and sunset only
                // when sunenabled is set.
                if (setupController.sunenabled&&item.hour==253) pos=1;
                else if (setupController.sunenabled&&item.hour==254) pos=2;
                curWheelValue = pos;
                wheel.setViewAdapter(adapter);
                wheel.addChangingListener(new OnWheelChangedListener() {
                    public void onChanged(WheelView wheel, int oldValue, int newValue) {
                        curWheelValue = newValue;
                    }
                });
                wheel.setCurrentItem(pos);
                Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                b.setText(R.string.ls_cancel);
                b.setOnClickListener(popupCancelWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                int hplsiz = (int) (dimens + 0.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                int ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                b.setText(R.string.ls_ok);
                b.setOnClickListener(popupOKWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                hplsiz = (int) (dimens + 0.5);
                params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
            }

            // The row 9 popup depends on row 8's stored choice. A sun hour gives a single wheel of
            // offsets; anything else gives an hour wheel and a minute wheel.
            if (id==9){//tijd of zon+offset
                wheelRow=9;
                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                float fontscale=pActivity.iKNX.appSettings.GSF;
                int fontsize;
                if (setupController.sunenabled&&(item.hour==253||item.hour==254)) {//zon, offset stored as 128+minutes
                    View popupView = mInflater.inflate(R.layout.wheel_single, null, false);
                    popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                    wheelValues = new String[9];
                    wheelValues[0] = setupController.getLocalOffset(8);
                    wheelValues[1] = setupController.getLocalOffset(68);
                    wheelValues[2] = setupController.getLocalOffset(98);
                    wheelValues[3] = setupController.getLocalOffset(113);
                    wheelValues[4] = setupController.getLocalOffset(128);//no offset
                    wheelValues[5] = setupController.getLocalOffset(143);
                    wheelValues[6] = setupController.getLocalOffset(158);
                    wheelValues[7] = setupController.getLocalOffset(188);
                    wheelValues[8] = setupController.getLocalOffset(248);
                    AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                    fontsize = (int) (dimens + 0.5);
                    adapter.setTextSize(fontsize);
                    // Preset index 4 is the no-offset entry, and it is also used for any minute
                    // value not in the list.
                    int pos=4;
                    if (item.minute==8) pos=0;
                    if (item.minute==68) pos=1;
                    if (item.minute==98) pos=2;
                    if (item.minute==113) pos=3;
                    if (item.minute==143) pos=5;
                    if (item.minute==158) pos=6;
                    if (item.minute==188) pos=7;
                    if (item.minute==248) pos=8;
                    curWheelValue = pos;
                    wheel.setViewAdapter(adapter);
                    wheel.addChangingListener(new OnWheelChangedListener() {
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            curWheelValue = newValue;
                        }
                    });
                    wheel.setCurrentItem(pos);
                }
                else{//time
                    View popupView = mInflater.inflate(R.layout.wheel_double, null, false);
                    popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.tri1);
                    // Hour wheel: "**", then 00 to 23. Index i stands for hour i-1, so hour 255,
                    // or any hour outside 0 to 23, presets index 0.
                    wheelValues1=new String[25];
                    wheelValues1[0]="**";
                    int index=0;
                    for (int i=1;i<25;i++) {
                        if (i<11) wheelValues1[i]=String.format(Locale.ENGLISH,"0%d", i-1);//leading 0
                        else wheelValues1[i]=String.format(Locale.ENGLISH,"%d",(i-1));
                        if (item.hour==(i-1)) index=i;
                    }
                    AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues1);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                    fontsize = (int) (dimens + 0.5);
                    adapter.setTextSize(fontsize);
                    curWheelValue1 = index;
                    wheel.setViewAdapter(adapter);
                    wheel.addChangingListener(new OnWheelChangedListener() {
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            curWheelValue1 = newValue;
                        }
                    });
                    wheel.setCurrentItem(index);

                    index=0;
                    wheel =(WheelView) popup.getContentView().findViewById(R.id.tri2);
                    // Minute wheel: "**", then 00 to 59, with the same shift by one as the hours.
                    wheelValues2=new String[61];
                    wheelValues2[0]="**";
                    for (int i=1;i<61;i++) {
                        if (i<11) wheelValues2[i]=String.format(Locale.ENGLISH,"0%d", i-1);//leading 0
                        else wheelValues2[i]=String.format(Locale.ENGLISH,"%d", i-1);
                        if (item.minute==(i-1)) index=i;
                    }
                    adapter = new ArrayWheelAdapter<String>(context, wheelValues2);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12*fontscale, r.getDisplayMetrics());
                    fontsize = (int) (dimens + 0.5);
                    adapter.setTextSize(fontsize);
                    curWheelValue2 = index;
                    wheel.setViewAdapter(adapter);
                    wheel.addChangingListener(new OnWheelChangedListener() {
                        public void onChanged(WheelView wheel, int oldValue, int newValue) {
                            curWheelValue2 = newValue;
                        }
                    });
                    wheel.setCurrentItem(index);
                }

                // The same Cancel and OK buttons serve both layouts; with wheelRow 9, the OK
                // handler tells them apart by item.hour.
                Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                b.setText(R.string.ls_cancel);
                b.setOnClickListener(popupCancelWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                int hplsiz = (int) (dimens + 0.5);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                int ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                int bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                b.setText(R.string.ls_ok);
                b.setOnClickListener(popupOKWheelListener);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*fontscale, r.getDisplayMetrics());
                hplsiz = (int) (dimens + 0.5);
                params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                le = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*fontscale, r.getDisplayMetrics());
                ri = (int) (dimens + 0.5);
                dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*fontscale, r.getDisplayMetrics());
                bo = (int) (dimens + 0.5);
                params.setMargins(0, le, ri, bo);
                b.setLayoutParams(params);
                fontsize = (int) (10*fontscale + 0.5);
                b.setTextSize(TypedValue.COMPLEX_UNIT_SP,fontsize);
                popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
            }

            // Row 11 acts by action type. Switch and dimmer actions change in place; a string-list
            // or HVAC action opens a wheel.
            if (id==11){//action row
                if (Arow!=null) {//no action given
                    if (Arow.type == 0) {//switch
                        // This sets item.onoff to the opposite of the toggle, and setChecked then
                        // runs the toggle's own listener, which also writes actionSR.onoff and ival.
                        item.onoff = !((ToggleButton) item.ref).isChecked();
                        // item.ref is the ToggleButton stored when getView built the switch cell,
                        // so tapping anywhere on the row toggles that same button.
                        ToggleButton tb = (ToggleButton) item.ref;//current on/off
                        tb.setChecked(item.onoff);
                        if (!item.onoff) item.ival = 0;
                        if (item.onoff) item.ival = 1;
                    }
                    // A dimmer tap jumps between off and full: an ival above 50 becomes 0,
                    // anything else becomes 100. setProgress does not pass through
                    // onStopTrackingTouch, so ival is set here directly and fval keeps its old
                    // value.
                    if (Arow.type==1) {//dimmer
                        if (item.ref!=null){
                            if (item.ival>50) item.ival=0;
                            else item.ival=100;
                            SeekBar sb=(SeekBar) item.ref;
                            sb.setProgress(item.ival);
                        }
                    }
                    if (Arow.type==1005) {//list of strings
                        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = mInflater.inflate(R.layout.wheel_single, null, false);
                        popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                        WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                        // Options come from the action's comma-separated svalcsv. A string made
                        // only of commas splits to an empty array, and then no popup opens.
                        wheelValues = Arow.svalcsv.split(",");
                        if (wheelValues.length>0) {
                            AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                            adapter.setItemResource(R.layout.wheel_text_item);
                            adapter.setItemTextResource(R.id.text);
                            float fontscale = pActivity.iKNX.appSettings.GSF;
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * fontscale, r.getDisplayMetrics());
                            int fontsize = (int) (dimens + 0.5);
                            adapter.setTextSize(fontsize);
                            wheelRow = 11;//ordinal number for list of strings
                            int pos = 0;
                            // The preset is the last entry equal to sval, or 0 when none matches.
                            for (int i = 0; i < wheelValues.length; i++)
                                if (wheelValues[i].compareTo(item.sval) == 0) pos = i;
                            curWheelValue = pos;
                            wheel.setViewAdapter(adapter);
                            wheel.addChangingListener(new OnWheelChangedListener() {
                                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                    curWheelValue = newValue;
                                }
                            });
                            wheel.setCurrentItem(pos);
                            Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                            b.setText(R.string.ls_cancel);
                            b.setOnClickListener(popupCancelWheelListener);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130 * fontscale, r.getDisplayMetrics());
                            int hplsiz = (int) (dimens + 0.5);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            int le = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * fontscale, r.getDisplayMetrics());
                            int ri = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            int bo = (int) (dimens + 0.5);
                            params.setMargins(0, le, ri, bo);
                            b.setLayoutParams(params);
                            fontsize = (int) (10 * fontscale + 0.5);
                            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                            b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                            b.setText(R.string.ls_ok);
                            b.setOnClickListener(popupOKWheelListener);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130 * fontscale, r.getDisplayMetrics());
                            hplsiz = (int) (dimens + 0.5);
                            params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            le = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * fontscale, r.getDisplayMetrics());
                            ri = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            bo = (int) (dimens + 0.5);
                            params.setMargins(0, le, ri, bo);
                            b.setLayoutParams(params);
                            fontsize = (int) (10 * fontscale + 0.5);
                            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                            popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
                        }
                    }
                    // HVAC mode wheel built from the five localized mode labels, joined and split
                    // on commas. item.ival is the preset index, and OK stores the chosen index
                    // back into ival.
                    if (Arow.type==31) {//enum options=0,1,2,3,4
                        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        View popupView = mInflater.inflate(R.layout.wheel_single, null, false);
                        popup = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
                        WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);
                        String cw=context.getResources().getString(R.string.ls_hvac_mode_0)+","+context.getResources().getString(R.string.ls_hvac_mode_1)+","+context.getResources().getString(R.string.ls_hvac_mode_2)+","+context.getResources().getString(R.string.ls_hvac_mode_3)+","+context.getResources().getString(R.string.ls_hvac_mode_4);
                        wheelValues = cw.split(",");
                        if (wheelValues.length>0) {
                            AbstractWheelTextAdapter adapter = new ArrayWheelAdapter<String>(context, wheelValues);
                            adapter.setItemResource(R.layout.wheel_text_item);
                            adapter.setItemTextResource(R.id.text);
                            float fontscale = pActivity.iKNX.appSettings.GSF;
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12 * fontscale, r.getDisplayMetrics());
                            int fontsize = (int) (dimens + 0.5);
                            adapter.setTextSize(fontsize);
                            wheelRow = 1131;//ordinal number for list of enum strings
                            curWheelValue = item.ival;//integer as index
                            wheel.setViewAdapter(adapter);
                            wheel.addChangingListener(new OnWheelChangedListener() {
                                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                                    curWheelValue = newValue;
                                }
                            });
                            wheel.setCurrentItem(curWheelValue);
                            Button b = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                            b.setText(R.string.ls_cancel);
                            b.setOnClickListener(popupCancelWheelListener);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130 * fontscale, r.getDisplayMetrics());
                            int hplsiz = (int) (dimens + 0.5);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            int le = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * fontscale, r.getDisplayMetrics());
                            int ri = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            int bo = (int) (dimens + 0.5);
                            params.setMargins(0, le, ri, bo);
                            b.setLayoutParams(params);
                            fontsize = (int) (10 * fontscale + 0.5);
                            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                            b = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                            b.setText(R.string.ls_ok);
                            b.setOnClickListener(popupOKWheelListener);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130 * fontscale, r.getDisplayMetrics());
                            hplsiz = (int) (dimens + 0.5);
                            params = new LinearLayout.LayoutParams(hplsiz, LinearLayout.LayoutParams.WRAP_CONTENT);//for button panel
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            le = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * fontscale, r.getDisplayMetrics());
                            ri = (int) (dimens + 0.5);
                            dimens = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * fontscale, r.getDisplayMetrics());
                            bo = (int) (dimens + 0.5);
                            params.setMargins(0, le, ri, bo);
                            b.setLayoutParams(params);
                            fontsize = (int) (10 * fontscale + 0.5);
                            b.setTextSize(TypedValue.COMPLEX_UNIT_SP, fontsize);
                            popup.showAtLocation((View) pActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);//at bottom
                        }
                    }
                }
            }//scenario 2 action

            // Row 12 opens a chooser over the parent controller's listItems2 with clear-top;
            // unlike row 1, objDep is not set.
            if (id==12) {//choose scenario
                ArrayList<SetupRow> listItems2 = setupController.parentSC.listItems2;
                SetupController nsc = new SetupController(pActivity, 8, setupController.container, listItems2);
                nsc.parentSC = setupController;
                pActivity.layoutController.pushCTViewController(nsc,nsc.parentSC,true);//clear top
            }

            // Every tap outside the name row hides the keyboard and forgets the focused field, so
            // the next rebuild does not give focus back to it.
            if (id!=4) {//only hide keyboard if not device text
                InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (pActivity.getCurrentFocus()!=null) imm.hideSoftInputFromWindow(pActivity.getCurrentFocus().getWindowToken(), 0);
                focET=null;
                focRowNr=-1;
            }

        }//endon click0
    };


}
