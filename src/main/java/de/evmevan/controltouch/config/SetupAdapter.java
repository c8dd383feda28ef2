/*
 * Builds the rows of the setup screens as a list adapter and reacts to taps, edits and popups on
 * those rows. SType picks both the row layouts in getView and the action in CellListener. getView
 * inflates a new view on each call and sets each control's id to its row position. Shared listener
 * objects read that id back to reach the row in items. Edits are committed by changingFocus, and
 * focET, focRowNr and focusedEdit let a rebuilt list restore focus; dimmer controls stay in step
 * through SetupRow.ref to ref4 and report through setupController.previewSetupRow. PIN and wheel
 * popups share the popup field, and popupRowMem and the wheel fields tell their OK listeners what
 * the answer is for.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.helperclasses.CheckableLinearLayout;
import de.evmevan.controltouch.helperclasses.wheel.OnWheelChangedListener;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Adapter whose rows, layouts and click handling all depend on SType and on each SetupRow's type.
 * The focus, popup and wheel fields below are shared by getView, changingFocus and the listener
 * objects, so they form one piece of state. All of them touch views directly, so every call must
 * come on the UI thread, as Android requires for views.
 */
@SuppressLint("InflateParams")
public class SetupAdapter extends ArrayAdapter<SetupRow>
{
  /**
   * The Context given to the constructor, cast to pageActivity. Building the adapter with any
   * other kind of Context fails at once with a ClassCastException. Resources, the input method
   * service, iKNX settings and the layout controller are all reached through it.
   */
  private pageActivity context;

  public RelativeLayout container;

  /**
   * Backing rows, also handed to ArrayAdapter. Every listener turns a view id into an index into
   * this list, so the ids that getView sets must match positions here. Under SType 8 getView and
   * CellListener take their rows from setupController.getTreeItem instead.
   */
  public ArrayList<SetupRow> items;
  /**
   * The single PopupWindow in use, either a PIN prompt or a wheel picker. Each opener replaces it,
   * and the cancel and OK listeners dismiss whatever it holds at that moment, so only one popup
   * can be answered at a time.
   */
  PopupWindow popup;
  /**
   * Text colour for row names and values. It starts as 0, which as an ARGB int is fully
   * transparent, so the rows show no text colour until a value is stored here.
   */
  public int fgColor=0;
  private SetupController setupController;
  /**
   * Screen kind that drives the whole adapter. getCount switches on 8. getView has layout groups
   * for values below 7 and for 9 and 10, then separate ones for 7, 8 and 11. CellListener acts on
   * 1, 2, 3, 5, 7, 8, 9 and 11.
   */
  public int SType=0;
  /**
   * Tells popupOKListener what the open PIN popup is for. Values 0 to 5 come from the SType 1 menu
   * rows in CellListener. Value 15 comes from changingFocus asking for the PIN a second time.
   * popupCancelListener also checks for 15.
   */
  public int popupRowMem=0;
  /**
   * Row position of the PIN field whose repeat entry is pending. The three rows right after it are
   * switched off when the repeat fails or is cancelled, so those rows must exist in items.
   */
  public int popupRowMem2=0;
  public int focusRow=-1;
  /**
   * Edit field that changingFocus commits next. Its view id is its row position. The focus
   * listeners and editor actions set it, and it is cleared after a commit or when a popup closes.
   */
  public View focET=null;
  /**
   * First edit field that getView refocused through a delayed post. Once it is set, later rebuilds
   * request focus directly. Nothing in the adapter resets it to null.
   */
  public View focETFirst=null;
  public View delayedfocus=null;
  /**
   * Spinner image of the last type 102 row built under SType 7. Tapping that row starts its
   * rotation, and stopLoadingScenarioStatus stops it and hides it. The animation is kept in
   * loadSceneSettingsRot.
   */
  public ImageView loadSceneSettings=null;
  public RotateAnimation loadSceneSettingsRot=null;
  /**
   * Row position whose edit field holds focus, or -1. getView uses it to put focus back into that
   * row after the list is rebuilt. While it is 0 or more, the focus listener of type 4 and 5 rows
   * ignores further focus events.
   */
  public int focRowNr=-1;
  /**
   * changingFocus hides the keyboard only while this is true, and sets it back to true after each
   * commit. getView sets it to false when it restores focus to a rebuilt row, so the next commit
   * keeps the keyboard open.
   */
  public boolean hideKeyBoard=true;
  /**
   * Re-entrance guard for DimmerTextWatcher. -1 means idle; any other value means a value is being
   * applied or written to the field.
   */
  private int changeValue=-1;
  /**
   * Row position of the dimmer value field that last gained focus, or -1. getView requests focus
   * on that row's field again after a rebuild. The dimmer select, plus and minus listeners reset
   * it to -1 when they drop that focus.
   */
  private int focusedEdit=-1;

  /**
   * textViewResourceId only reaches ArrayAdapter, because getView inflates its own layouts. The
   * constructor also resets the focus state to idle: no field to commit, no row to refocus,
   * keyboard hidden on commit.
   */
  public SetupAdapter(Context context, SetupController setupController, int stype, int textViewResourceId, ArrayList<SetupRow> items)
  {
    super(context, textViewResourceId, items);
    this.items=items;
    this.SType=stype;
    this.context=(pageActivity)context;
    this.setupController=setupController;
    this.focET=null;
    this.focRowNr=-1;
    this.hideKeyBoard=true;
  }

  /**
   * Builds the label of a scheduler row. Types 2 and 1 give the localized week or day scheduler
   * caption and the name. Any other type gives an optional date, a weekday list and a time, with
   * "name - " in front when a name is set. Example: year 0, month 0, day 0, wday 0x7f, hour 255,
   * minute 30 and name Hall give "Hall - *:30". Every date part is empty, all seven weekdays drop
   * the list, and 255 prints as a star.
   */
  private String getSchedulerText(SetupRow tempRow)
  {
    String temp="";
    if(tempRow.type==2)
    {
      temp=String.format("%s - %s",context.getResources().getString(R.string.ls_sched_weekscheduler),tempRow.name);
    }
    else if(tempRow.type==1)
    {
      temp=String.format("%s - %s",context.getResources().getString(R.string.ls_sched_dayscheduler),tempRow.name);
    }
    else
    {
      // Locale.ENGLISH keeps the digits in ASCII whatever the device locale. A year of 0 means no
      // year, so the part is dropped.
      String tYear=String.format(Locale.ENGLISH,"%d-",tempRow.year);
      if(tempRow.year==0) tYear="";
      String tMonth="";
      // A month of 0 prints the "*-" placeholder only when a year is shown, so the dash layout
      // stays, and prints nothing otherwise. A non-zero month becomes the name from getLocalMonth
      // with argument 3, followed by a dash.
      if(tempRow.month==0)
      {
        if(tempRow.year!=0) tMonth="*-";
        else tMonth="";
      }
      else tMonth=String.format("%s-",setupController.getLocalMonth(tempRow.month,3));
      String tDay="";
      tDay=String.format(Locale.ENGLISH,"%d",tempRow.day);
      // A day of 0 is dropped when neither year nor month is shown; otherwise it becomes "* ". A
      // non-zero day is printed bare, with no trailing space. Example: year 0, month 3, day 0
      // gives the month name, a dash and "* ".
      if(tempRow.day==0)
      {
        if(tempRow.year==0&&tempRow.month==0) tDay="";
        else tDay="* ";
      }
      // wday is a bit mask: bit 0x01 is weekday 1 and so on up to 0x40 for weekday 7. Each set bit
      // appends getLocalWDay(n,2) inside the parentheses, so 0x05 lists weekdays 1 and 3. The list
      // is dropped when the mask is empty or has all seven bits set.
      String tWday="(";
      if((tempRow.wday&0x01)==0x01) tWday+=setupController.getLocalWDay(1,2);
      if((tempRow.wday&0x02)==0x02) tWday+=setupController.getLocalWDay(2,2);
      if((tempRow.wday&0x04)==0x04) tWday+=setupController.getLocalWDay(3,2);
      if((tempRow.wday&0x08)==0x08) tWday+=setupController.getLocalWDay(4,2);
      if((tempRow.wday&0x10)==0x10) tWday+=setupController.getLocalWDay(5,2);
      if((tempRow.wday&0x20)==0x20) tWday+=setupController.getLocalWDay(6,2);
      if((tempRow.wday&0x40)==0x40) tWday+=setupController.getLocalWDay(7,2);
      tWday+=") ";
      if(tempRow.wday==0||tempRow.wday==0x7f) tWday="";
      String tTime="";
      // Hours 253 and 254 stand for sunrise and sunset only while setupController.sunenabled is
      // true. When it is false they fall into the clock branch and print as plain numbers, for
      // example "253:05".
      if(!setupController.sunenabled||(tempRow.hour!=253&&tempRow.hour!=254))
      {
        String sHour="";
        sHour=String.format(Locale.ENGLISH,"%d",tempRow.hour);
        // 255 is the wildcard for hour and minute and prints as "*". Minutes below 10 get a
        // leading zero, so hour 7 and minute 5 give "7:05".
        if(tempRow.hour==255) { sHour="*"; }
        String sMinute="";
        if(tempRow.minute<10) { sMinute=String.format(Locale.ENGLISH,"0%d",tempRow.minute); }
        else { sMinute=String.format(Locale.ENGLISH,"%d",tempRow.minute); }
        if(tempRow.minute==255) { sMinute="*"; }
        tTime=String.format("%s:%s",sHour,sMinute);

      }
      else
      {
             // For sun times the minute field carries the offset, and getLocalOffset formats it
             // after the localized sunrise or sunset word.
             if(tempRow.hour==253) { tTime=String.format("%s %s",context.getResources().getString(R.string.ls_sunrise),setupController.getLocalOffset(tempRow.minute)); }
        else if(tempRow.hour==254) { tTime=String.format("%s %s",context.getResources().getString(R.string.ls_sunset),setupController.getLocalOffset(tempRow.minute)); }
      }
      // One space goes between the date part and the time whenever the date part is not empty. The
      // weekday list already ends in a space, so a row with a weekday list has two spaces before
      // its time.
      temp=String.format("%s%s%s%s",tYear,tMonth,tDay,tWday);
      if(temp.length()>0) temp+=" ";
      temp+=tTime;
      // The name is only prefixed when it is non-null and not empty; otherwise the label is the
      // date and time alone.
      if(tempRow.name!=null&&tempRow.name.length()>0)
      {
        temp=String.format("%s - %s",tempRow.name,temp);
      }

    }
    return temp;

  }

	/**
	 * Commits the text of focET into its row and usually hides the keyboard. It returns true only
	 * when a non-empty PIN opened the repeat popup; CellListener then stops handling that tap.
	 * With focET null it does nothing and returns false. Callers set or clear focET and focRowNr
	 * around it.
	 */
	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public boolean changingFocus()
	{

    // Text scale shared with getView. textSize below is this value rounded to whole sp, so a
    // factor of 15.6 gives 16 sp.
    float factor=context.iKNX.appSettings.GSF * context.iKNX.BJEREM;

    if(this.focET!=null)
    {
      // getView sets each edit field's id to its row position, so the id indexes items directly.
      int position=this.focET.getId();
      EditText ed=((EditText)this.focET);
      // setTextIsSelectable exists only from API level 11, hence the version check.
      if(Build.VERSION.SDK_INT>=11) ed.setTextIsSelectable(false);
      SetupRow item=items.get(position);
      Activity activity=context;
      // For PIN rows an empty entry removes the PIN. The three switches after it (positions +1 to
      // +3) are turned off, and the change is saved and redrawn through updateTable and
      // refreshTable.
      if(item.pin)
      {
        if(ed.getText().toString().length()<1)
        {
          item.value="";
          items.get(position+1).onoff=false;
          items.get(position+2).onoff=false;
          items.get(position+3).onoff=false;
          saveChanges();
          setupController.updateTable();
          setupController.refreshTable();
        }
        else
        {
          // ask for the PIN a second time before it is stored
          if(this.focET!=null) this.focET.clearFocus();
          // The first entry is kept in savePIN for popupOKListener to compare with the repeat.
          // popupRowMem 15 and popupRowMem2 tell the OK and cancel listeners which row the popup
          // belongs to.
          savePIN=ed.getText().toString();
          this.popupRowMem=15;
          this.popupRowMem2=position;

          Resources r=activity.getResources();
          // Popup buttons are 160 by 40 dip scaled by GSF and rounded to pixels. For example, GSF
          // 1 on a screen with density 2 gives 320 by 80 pixels.
          int wp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.iKNX.appSettings.GSF * 160.0f, r.getDisplayMetrics())+0.5);
          int hp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.iKNX.appSettings.GSF * 40.0f, r.getDisplayMetrics())+0.5);

          LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wp, hp);

          int margin5=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.iKNX.appSettings.GSF * 5, r.getDisplayMetrics())+0.5);
          int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.iKNX.appSettings.GSF * 2, r.getDisplayMetrics())+0.5);
          int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this.context.iKNX.appSettings.GSF * 1, r.getDisplayMetrics())+0.5);

          params.setMargins(0,margin5,margin2,margin1);

          // popup_pin is inflated without a parent, so the WRAP_CONTENT sizes passed to
          // PopupWindow decide its size. The last constructor argument makes the popup focusable,
          // so its field can take keyboard input.
          LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
          View layout= inflater.inflate(R.layout.popup_pin, null, false);
          this.popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

          TextView tv = (TextView ) this.popup.getContentView().findViewById(R.id.popupText1);
          tv.setText(R.string.ls_please_repeat_pin);
          float textSize=(int)(factor*1+0.5);
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
          EditText ed4 = (EditText ) this.popup.getContentView().findViewById(R.id.popupEdit1);
          ed4.setText("");
          ed4.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
          // The repeat field is masked, and the plain DigitsKeyListener accepts only the digits 0
          // to 9.
          ed4.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
          ed4.setTransformationMethod(PasswordTransformationMethod.getInstance());
          ed4.setKeyListener(DigitsKeyListener.getInstance());

          // The keyboard's Done key or Enter (IME_NULL) acts like the OK button. popupOKListener
          // never reads its view argument, so passing null is fine.
          ed4.setOnEditorActionListener(new TextView.OnEditorActionListener()
          {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
              if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
              {
                popupOKListener.onClick(null);
                return true;
              }
              return false;
            }
          });

          Button button1 = (Button) this.popup.getContentView().findViewById(R.id.popupButton1);
          button1.setLayoutParams(params);
          button1.setText(R.string.ls_cancel);
          button1.setOnClickListener(popupCancelListener);
          button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          Button button2 = (Button) this.popup.getContentView().findViewById(R.id.popupButton2);
          button2.setLayoutParams(params);
          button2.setText(R.string.ls_ok);
          button2.setOnClickListener(popupOKListener);
          button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          // INPUT_METHOD_NEEDED lets the soft keyboard show while the popup is up. The popup is
          // centred on panelslayout and moved 50 pixels up.
          this.popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
          this.popup.setFocusable(true);
          this.popup.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);

          // Focus goes straight to the repeat field, so the user can type at once.
          ed4.requestFocus();


          // This path returns before the keyboard block, so hideKeyBoard is not reset and focET
          // stays set until a popup listener clears it.
          return true;

        }
      }
      else
      {
        // Rows of type 1000 and above take the text into sval only. Nothing is saved here; their
        // screen decides when to store it.
        if(item.type>=1000)
        {
          item.sval=ed.getText().toString();
        }
        else if(item.type==32) {
          float value=0;
          try {
            String t = ed.getText().toString();
            t=t.replace(',','.');
            value = Float.parseFloat(t);
          } catch (Exception e) {
          }
          item.fval = value;
          ed.setText(String.format("%.1f °C",item.fval));
        }
        else
        {
          // Any other row stores the raw text in value and is saved at once.
          item.value=ed.getText().toString();
          saveChanges();
        }
      }
      // The keyboard is hidden only when hideKeyBoard is true. The flag is then set back to true,
      // so a restored focus keeps the keyboard open for one commit only.
      if (hideKeyBoard)
      {
        if(this.focET!=null) this.focET.clearFocus();
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
  			keyboard.hideSoftInputFromWindow(ed.getWindowToken(), 0);
  		}

      hideKeyBoard=true;

    }
    return false;
	}

  /**
   * Under SType 8 the count is the number of tree rows from countTreeItems(0), which matches the
   * positions getTreeItem(0,position) accepts in getView. Otherwise it is the size of items.
   */
  @Override
  public int getCount()
  {
    if(this.SType==8) return this.setupController.countTreeItems(0);
    else return this.items.size();
  }

  /**
   * Builds a fresh row view for position on every call; convertView is ignored, so no view is
   * reused. The layout is picked first by SType and then by the row's type. A null row gives a
   * null view. Each built view gets its position as id and the activity's gesture listener.
   */
  @SuppressWarnings("deprecation")
  @SuppressLint({"CutPasteId","InflateParams"})
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {

    SetupRow tempRow;
    View rowView=null;
    LayoutInflater inflater=context.getLayoutInflater();
    Resources r=context.getResources();

    // Every size comes from factor in dip and is rounded to pixels. With factor 16: buttonSize is
    // 48 dip, margin1 16, margin05 8, margin08 12.8, buttonSizeBig 32, buttonSizeBig2 64 and
    // CellHeight 66 dip.
    float factor=context.iKNX.appSettings.GSF * context.iKNX.BJEREM;
    int buttonSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*factor, r.getDisplayMetrics())+0.5);
    int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1*factor, r.getDisplayMetrics())+0.5);
    int margin05=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f*factor, r.getDisplayMetrics())+0.5);
    int margin08=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f*factor, r.getDisplayMetrics())+0.5);
    int buttonSizeBig=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*factor, r.getDisplayMetrics())+0.5);
    int buttonSizeBig2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
    int CellHeight=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor+2, r.getDisplayMetrics())+0.5);

    // Under SType 8 the position counts tree rows as flattened by setupController, not entries of
    // items.
    if(this.SType==8) {
      tempRow=this.setupController.getTreeItem(0,position);
      SetupRow nextRow=this.setupController.getTreeItem(0,position+1);
      if(nextRow!=null&&nextRow.type!=-99999) {
        if(tempRow.level<nextRow.level) {
        }
      }
    }
    else
    {
      tempRow=this.items.get(position);
    }

    if(tempRow==null) return null;
    else tempRow.updateCell=false;

    // Shared layout set for SType values below 7 and for 9 and 10, keyed by row type. A type not
    // listed leaves rowView null.
    if(this.SType<7||this.SType==9||this.SType==10)
    {
      // The empty row is 4*factor+2 dip high with a white background, and a tap goes to
      // CellListener.
      if(tempRow.type==1) // empty
      {
        rowView = inflater.inflate(R.layout.cell_empty, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.emptycell_llm);
        int wahi=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor+2, r.getDisplayMetrics())+0.5);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,wahi);
        checklayout.setLayoutParams(params2);
        checklayout.isConfigCell=true;

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.emptycell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        float textSize=(int)(factor*1+0.5);
        tv.setPadding(margin08,0,margin1,0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        rowView.setBackgroundColor(Color.WHITE);
        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);
      }
      else if(tempRow.type==2) // header
      {
        rowView = inflater.inflate(R.layout.cell_header, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.headercell_llm);
        int wahi=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*factor+2, r.getDisplayMetrics())+0.5);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,wahi);
        checklayout.setLayoutParams(params2);
        checklayout.isConfigCell=true;

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        float textSize=(int)(factor*1+0.5);
        tv.setPadding(margin08,0,margin1,0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        rowView.setBackgroundColor(0xffeef1f5);
        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);
      }
      else if(tempRow.type==4||tempRow.type==5) // text , password
      {
        // Text and password rows show an editable field. Its commit goes through changingFocus
        // into SetupRow.value, or into the PIN flow for PIN rows.
        rowView = inflater.inflate(R.layout.cell_valuechange, null, true);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuechangecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
          float textSize=(int)(factor*1+0.5);
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          final EditText tv2 = (EditText) rowView.findViewById(R.id.value);
          tv2.setText(tempRow.value);
          tv2.setTextColor(this.fgColor);
          float gsf=context.iKNX.appSettings.GSF;
          // The field is sized from GSF alone, 20 by 33 dip with weight 2, so it does not grow
          // with the text factor as the label does.
          whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20*gsf, r.getDisplayMetrics())+0.5);
          int wahi=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 33*gsf, r.getDisplayMetrics())+0.5);
          params3 = new LinearLayout.LayoutParams(whole,wahi, 2);
          int marginLeft=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*gsf, r.getDisplayMetrics())+0.5);
          int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*gsf, r.getDisplayMetrics())+0.5);
          int margin4=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*gsf, r.getDisplayMetrics())+0.5);
          int margin3=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*gsf, r.getDisplayMetrics())+0.5);

          params3.setMargins(marginLeft,margin2,margin4,margin3);

          tv2.setLayoutParams(params3);
          tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
          LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
          paramsDelete4.setMargins(0,0,margin05,0);
          button3.setLayoutParams(paramsDelete4);

          // Type 5 masks its input as a password. Type 4 uses the visible-password variation,
          // which shows the text in plain form.
          tv2.setInputType(tempRow.type==5 ? InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          // PIN rows are masked and accept only digits, whatever their type.
          if(tempRow.pin)
          {
            tv2.setTransformationMethod(PasswordTransformationMethod.getInstance());
            tv2.setKeyListener(DigitsKeyListener.getInstance());
          }
          // Done or Enter commits this field. focET is set first because changingFocus reads only
          // focET; hideKeyBoard true lets it close the keyboard. The tracking is then cleared so
          // no rebuild refocuses the row.
          tv2.setOnEditorActionListener(new TextView.OnEditorActionListener()
          {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
              if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
              {
                hideKeyBoard=true;
                focET=v;
                changingFocus();
                focET=null;
                focRowNr=-1;
                return true;
              }
              return false;
            }
          });

          tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
          // The field's id is its row position; changingFocus and the focus listener rely on it to
          // find the row.
          tv2.setId(position);

          tv2.setOnFocusChangeListener(new View.OnFocusChangeListener()
          {
        @Override
        public void onFocusChange(final View v, boolean hasFocus)
        {
          InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
          // restartInput makes the keyboard pick up this field's input type, for example the
          // digit-only PIN.
          imm.restartInput(v);

          if(focRowNr>=0) return; // nothing may happen during 1 time changing focus

          if(hasFocus)
          {
            // A different field that still holds an edit is committed before focET is replaced,
            // since changingFocus only ever reads focET and that text would otherwise never be
            // stored.
            if(focET!=v) changingFocus();
            focET=v;
            focRowNr=v.getId();
          }


        }
          });

          rowView.setClickable(true);
          rowView.setOnClickListener(CellListener);

          // The row being rebuilt held the focus before, so focus is put back and hideKeyBoard is
          // cleared to keep the keyboard up on the next commit. The first time, focus is dropped
          // and requested again 100 ms later; later rebuilds request it at once.
          if(focRowNr==position)
          {
            hideKeyBoard=false;

            if(this.focETFirst==null)
            {
              this.focETFirst=tv2;
              tv2.clearFocus();
              // new Handler() binds to the current thread's looper, the UI thread here, so the
              // delayed runnable can touch the view.
              Handler handler=new Handler();
              handler.postDelayed(new Runnable() {
                @Override
                public void run()
                {
                  focETFirst.requestFocus();
                  InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                  imm.restartInput(focETFirst);

                }
              }, 100);

            }
            else
            {
              tv2.requestFocus();
              InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
              imm.restartInput(tv2);
            }
          }


        }
      else if(tempRow.type==6) // switch
      {
        // Switch row: the toggle state lives in SetupRow.onoff and every change is saved at once
        // through saveChanges.
        rowView = inflater.inflate(R.layout.cell_switch, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.switch_llm);
        int wahi=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*factor+2, r.getDisplayMetrics())+0.5);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,wahi);
        checklayout.setLayoutParams(params2);
        checklayout.isConfigCell=true;

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.switch_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ToggleButton button = (ToggleButton) rowView.findViewById(R.id.buttonright);
        float gsf=context.iKNX.appSettings.GSF;
        int bw=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60*gsf, r.getDisplayMetrics())+0.5);
        int bh=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30*gsf, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(bw, bh);
        int marginR=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5*gsf, r.getDisplayMetrics())+0.5);
        paramsB.setMargins(0,0,marginR,0);
        button.setLayoutParams(paramsB);
        button.setVisibility(View.VISIBLE);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

        // The switch images are looked up by resource name at run time, so the drawables swon and
        // swoff must exist in the package.
        int id_off = context.getResources().getIdentifier("swoff","drawable", context.getPackageName());
        int id_on = context.getResources().getIdentifier("swon","drawable", context.getPackageName());
        // The checked state is added first because a StateListDrawable uses the first matching
        // entry. The empty state set matches any state and serves as the fallback.
        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(id_on));
        res.addState(new int[]{}, context.getResources().getDrawable(id_off));
        button.setBackgroundDrawable(res);

        button.setChecked(tempRow.onoff);
        button.setId(position);
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Any pending text edit is committed before the switch saves, so one save covers both
            // changes. The row is found again through the button's id.
            if(focET!=null) changingFocus();
            int position=buttonView.getId();
            items.get(position).onoff=isChecked;
            saveChanges();
          }
        });

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);
      }
      else if(tempRow.type==7) // page
      {
        // Page row: a white clickable cell with a square icon of buttonSize, handled by
        // CellListener.
        rowView = inflater.inflate(R.layout.cell_page, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.pagecell_llm);
        int wahi=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor+2, r.getDisplayMetrics())+0.5);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,wahi);
        checklayout.setLayoutParams(params2);
        checklayout.isConfigCell=true;

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.pagecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageView pageicon = (ImageView) rowView.findViewById(R.id.pageicon);
        LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        paramsC.setMargins(margin1,margin05,margin1,margin05);
        pageicon.setLayoutParams(paramsC);

        rowView.setBackgroundColor(Color.WHITE);
        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);
      }
      else if(tempRow.type==8) // account
      {
        // Account row: plus and minus buttons of 35 dip scaled by GSF call accountPlus and
        // accountMin on the activity.
        rowView = inflater.inflate(R.layout.cell_account, null, true);

        float gsf=context.iKNX.appSettings.GSF;
        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        int th=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45*gsf, r.getDisplayMetrics())+0.5);
        tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, th, 1));
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        Button buttonP = (Button) rowView.findViewById(R.id.plusbutton);
        Button buttonM = (Button) rowView.findViewById(R.id.minbutton);
        int bw=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35*gsf, r.getDisplayMetrics())+0.5);
        int bh=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35*gsf, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams paramsB = new LinearLayout.LayoutParams(bw, bh);
        int ml=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*gsf, r.getDisplayMetrics())+0.5);
        int mr=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*gsf, r.getDisplayMetrics())+0.5);
        paramsB.setMargins(ml,0,mr,0);
        buttonP.setLayoutParams(paramsB);
        buttonM.setLayoutParams(paramsB);
        buttonP.setOnClickListener(plusButtonListener);
        buttonM.setOnClickListener(minButtonListener);

        rowView.setBackgroundColor(Color.WHITE);
        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);
      }
      else if(tempRow.type==9) // indicator
      {
        // Indicator row: the spinner turns once every 1200 ms at a steady speed and repeats
        // without end while the view exists.
        rowView = inflater.inflate(R.layout.cell_indicator, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.cell_indicator_llm);
        checklayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight));
        checklayout.isConfigCell=true;

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageView indicator=(ImageView)rowView.findViewById(R.id.indicator);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(buttonSize,buttonSize);
        params3.setMargins(margin05,margin05,margin05,margin05);
        indicator.setLayoutParams(params3);

        RotateAnimation rot=new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f , RotateAnimation.RELATIVE_TO_SELF,0.5f);
        rot.setDuration(1200);
        rot.setInterpolator(new LinearInterpolator());
        rot.setRepeatMode(RotateAnimation.RESTART);
        rot.setRepeatCount(RotateAnimation.INFINITE);
        indicator.setVisibility(View.VISIBLE);
        indicator.startAnimation(rot);
      }
      else if(tempRow.type==10) // title with subtitle
      {
        // Title and subtitle row: the subtitle shows SetupRow.value in a fixed grey.
        rowView = inflater.inflate(R.layout.cell_titlesubtitle, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.titlesubtitle_llm);
        checklayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight));
        checklayout.isConfigCell=true;

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setPadding(margin1,0,margin1,0);

        TextView tv2 = (TextView) rowView.findViewById(R.id.subname);
        tv2.setTextColor(Color.rgb(70, 70, 70));
        tv2.setText(tempRow.value);
        tv2.setPadding(margin1,0,margin1,0);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
      }
      else if(tempRow.type==11) // alert log
      {
        // Alert log row: only entries with a positive ival get the click handler, their own id and
        // a visible icon. CellListener under SType 9 then shows the entry's details.
        rowView = inflater.inflate(R.layout.cell_alertlog, null, true);

        ((CheckableLinearLayout)rowView.findViewById(R.id.alertlog_llm)).isConfigCell=true;

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);

        ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
        if(tempRow.ival>0)
        {
          rowView.setOnClickListener(CellListener);
          rowView.setId(position);
          icon.setVisibility(View.VISIBLE);
        }
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setPadding(margin1,margin05,margin1,margin05);

        TextView tv2 = (TextView) rowView.findViewById(R.id.subname);
        tv2.setTextColor(Color.rgb(70, 70, 70));
        tv2.setText(tempRow.value);
        tv2.setPadding(margin1,margin05/2,margin1/2,margin05);
        // The subtitle uses 0.8 of factor rounded to whole sp; with factor 16 that is 13 sp.
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(factor*0.8+0.5));
      }
          else if(tempRow.type==3) // normal
          {
            // Normal row: name and value side by side, both in fgColor, a tap goes to
            // CellListener.
            rowView = inflater.inflate(R.layout.cell_value, null, true);

            CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuecell_llm);
            int wahi=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2*factor+2, r.getDisplayMetrics())+0.5);
            AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,wahi);
            checklayout.setLayoutParams(params2);
            checklayout.isConfigCell=true;

            LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuecell_ll);
            int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                whole,
                1);
            layout.setLayoutParams(params3);

            TextView tv = (TextView) rowView.findViewById(R.id.name);
            tv.setText(tempRow.name);
            tv.setTextColor(this.fgColor);
            tv.setPadding(margin08,0,margin1,0);
            float textSize=(int)(factor*1+0.5);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            TextView tv2 = (TextView) rowView.findViewById(R.id.value);
            tv2.setText(tempRow.value);
            tv2.setTextColor(this.fgColor);
            tv2.setPadding(margin08,0,margin1,0);
            tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

            rowView.setClickable(true);
            rowView.setOnClickListener(CellListener);
          }
          else
          {
            rowView=null;
          }

    }

    // Rows under SType 7 are controls whose changes are passed to setupController.previewSetupRow
    // rather than saved here.
    if(this.SType==7)
    {

      // Types 0 and 100 are toggles. The image pair depends on the row: options 2 picks a second
      // pair, and type 100 uses an empty image and a check mark.
      if(tempRow.type==0||tempRow.type==100) // Switch
      {
        rowView = inflater.inflate(R.layout.cell_switch, null, true);

        LinearLayout layout2 = (LinearLayout) rowView.findViewById(R.id.switch_ll);
        CheckableLinearLayout cl2 = (CheckableLinearLayout) rowView.findViewById(R.id.switch_llm);
        AbsListView.LayoutParams paramsList = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                CellHeight);
        cl2.setLayoutParams(paramsList);
        cl2.setBackgroundColor(Color.WHITE);
        cl2.isConfigCell=true;

        // The right-hand panel is 8*factor dip wide, and the toggle inside it is a square of
        // buttonSize with small margins.
        int maxy=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonSizeBig2);
        layout2.setLayoutParams(params3);

        LinearLayout panelright=(LinearLayout)rowView.findViewById(R.id.switchpanel);
        params3 = new LinearLayout.LayoutParams(maxy,LayoutParams.MATCH_PARENT);
        panelright.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);

        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        final ToggleButton button = (ToggleButton) rowView.findViewById(R.id.buttonright);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(buttonSize, buttonSize);
        params2.setMargins(margin1,margin05,margin1,margin05);
        button.setLayoutParams(params2);

        int id_off = context.getResources().getIdentifier("im727b","drawable", context.getPackageName());
        int id_on = context.getResources().getIdentifier("im726b","drawable", context.getPackageName());
        if(tempRow.options==2)
        {
          id_off = context.getResources().getIdentifier("im546b","drawable", context.getPackageName());
          id_on = context.getResources().getIdentifier("im532b","drawable", context.getPackageName());
        }

        if(tempRow.type==100)
        {
          id_off = context.getResources().getIdentifier("empty","drawable", context.getPackageName());
          id_on = context.getResources().getIdentifier("bjecheck","drawable", context.getPackageName());
        }

        StateListDrawable res = new StateListDrawable();
        res.addState(new int[]{android.R.attr.state_checked}, context.getResources().getDrawable(id_on));
        res.addState(new int[]{}, context.getResources().getDrawable(id_off));
        button.setBackgroundDrawable(res);


        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

        // ref keeps the toggle so CellListener can flip it when the whole row is tapped.
        tempRow.ref=button;
        button.setChecked(tempRow.onoff);
        button.setId(position);
        // A change sets onoff and mirrors it into ival as 1 or 0 before the preview, so both
        // fields agree. The row is found through the button id.
        button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()  {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position=buttonView.getId();
            SetupRow selrow=items.get(position);
            selrow.onoff=isChecked;
            if(!selrow.onoff) selrow.ival=0;
            if(selrow.onoff) selrow.ival=1;
            setupController.previewSetupRow(selrow);
          }
        });


        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);

      }

      else if(tempRow.type==1||tempRow.type==1002||tempRow.type==1003)
      {
        // Dimmer rows of types 1, 1002 and 1003 use a slider whose scale depends on the type. The
        // field and the plus and minus buttons drive it.
        rowView = inflater.inflate(R.layout.cell_dimmer, null);

        LinearLayout layout2 = (LinearLayout) rowView.findViewById(R.id.dimmer_ll);
        CheckableLinearLayout cl2 = (CheckableLinearLayout) rowView.findViewById(R.id.dimmer_llm);
        cl2.setBackgroundColor(Color.WHITE);
        cl2.isConfigCell=true;
        LinearLayout layout3=(LinearLayout) rowView.findViewById(R.id.sliderframe);
        AbsListView.LayoutParams paramsList = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CellHeight);
        cl2.setLayoutParams(paramsList);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonSizeBig2);
        layout2.setLayoutParams(params3);

        RelativeLayout.LayoutParams paramsRE = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
        layout3.setLayoutParams(paramsRE);

        LinearLayout layout4=(LinearLayout)rowView.findViewById(R.id.buttonframe);
        int x1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*factor, r.getDisplayMetrics())+0.5);
        paramsRE = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  x1);
        layout4.setLayoutParams(paramsRE);

        TextView tv2 = (TextView) rowView.findViewById(R.id.name);
        tv2.setPadding(margin08,0,margin1,0);
        tv2.setText(tempRow.name);
        tv2.setTextColor(this.fgColor);
        float textSize=(int)(factor*1+0.5);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize );

        SeekBar sb = (SeekBar)rowView.findViewById(R.id.slider);
        int x2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*factor, r.getDisplayMetrics())+0.5);
        int x3=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f*factor, r.getDisplayMetrics())+0.5);
        // The thumb is the dimmer_handle bitmap scaled to a square of 3*factor dip. Its offset and
        // the side padding are half that size, so the thumb can reach both ends of the track
        // without being cut.
        Bitmap src = BitmapFactory.decodeResource(r,R.drawable.dimmer_handle);
        Bitmap sthumb = Bitmap.createScaledBitmap(src, x2, x2, true);
        Drawable d = new BitmapDrawable(r, sthumb);
        d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());

        sb.setThumb(d);
        sb.setThumbOffset(x3);
        sb.setPadding(x3,0,x3,0);

        // Type 1 keeps the SeekBar's default maximum of 100, so the progress is ival directly.
        if(tempRow.type==1)
        {
          sb.setProgress(tempRow.ival);
        }
        // Type 1002 shifts the range to start at 0: with ivalmin 10, ivalmax 30 and ival 15 the
        // slider gets max 20 and progress 5.
        if(tempRow.type==1002)
        {
          int ivalmin=tempRow.ivalmin;
          int ivalmax=tempRow.ivalmax;
          sb.setMax(ivalmax-ivalmin);
          sb.setProgress(tempRow.ival-ivalmin);
        }
        // Type 1003 counts in hundredths: with fvalmin 0.5, fvalmax 2.0 and fval 1.25 the slider
        // gets max 150 and progress 75.
        if(tempRow.type==1003)
        {
          float fvalmin=tempRow.fvalmin;
          float fvalmax=tempRow.fvalmax;
          sb.setMax((int)((fvalmax-fvalmin)*100));
          sb.setProgress((int)((tempRow.fval-fvalmin)*100));
        }
        sb.setId(position);
        // The slider, field and buttons are stored in ref to ref4. The shared listeners only learn
        // a position from a view id and reach the other controls through the row.
        tempRow.ref=sb;


        // A tap on the dimmer row goes to DimmerSelectListener, which only drops focus from the
        // value field.
        rowView.setOnClickListener(DimmerSelectListener);

        rowView.setId(position);
        sb.setOnSeekBarChangeListener(DimmerChangeListener);

        Button buttonP = (Button) rowView.findViewById(R.id.plusbutton);
        Button buttonM = (Button) rowView.findViewById(R.id.minbutton);
        EditText et = (EditText) rowView.findViewById(R.id.valueinput);
        // The field starts with the slider progress, which for 1002 and 1003 is the offset from
        // the minimum, not the stored value.
        et.setText(""+sb.getProgress());
        et.setId(position);
        et.setKeyListener(DigitsKeyListener.getInstance());
        // One DimmerTextWatcher serves all dimmer fields. It finds the row through whichever view
        // has focus.
        et.addTextChangedListener(DimmerTextWatcher);
        // focusedEdit records this field so a rebuild can give its focus back.
        et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if(hasFocus) focusedEdit=v.getId();
          }
        });



        buttonP.setOnClickListener(DimmerPlusButtonListener);
        buttonP.setId(position);
        buttonM.setOnClickListener(DimmerMinButtonListener);
        buttonM.setId(position);


        tempRow.ref2=et;
        tempRow.ref3=buttonM;
        tempRow.ref4=buttonP;

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

        int etx=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6*factor, r.getDisplayMetrics())+0.5);
        int ety=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.25f*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams et2=new LinearLayout.LayoutParams(etx,ety,1);
        int hMargin=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*1, r.getDisplayMetrics())+0.5);
        et2.leftMargin=hMargin;
        et2.rightMargin=hMargin;
        et.setLayoutParams(et2);

        etx=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*factor, r.getDisplayMetrics())+0.5);
        ety=etx;
        LinearLayout.LayoutParams et3=new LinearLayout.LayoutParams(etx,ety);
        hMargin=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*1, r.getDisplayMetrics())+0.5);
        et3.leftMargin=hMargin;
        et3.rightMargin=hMargin;
        buttonM.setLayoutParams(et3);

        etx=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3*factor, r.getDisplayMetrics())+0.5);
        ety=etx;
        LinearLayout.LayoutParams et4=new LinearLayout.LayoutParams(etx,ety);
        hMargin=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, factor*1, r.getDisplayMetrics())+0.5);
        et4.leftMargin=hMargin;
        et4.rightMargin=hMargin;

        buttonP.setLayoutParams(et4);

        // The horizontal padding is factor truncated to whole pixels, not converted from dip like
        // the other sizes.
        et.setPadding(
            (int)factor*1, 0,
            (int)factor*1, 0);
        textSize=(int)(1.13f*factor+0.5);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize );
        et.setTextColor(this.fgColor);

        // editvis is set to true just before the check, so the slider frame is always hidden and
        // the field with its plus and minus buttons is shown.
        tempRow.editvis=true;
        if(tempRow.editvis)
        {
          layout3.setVisibility(View.GONE);
          layout4.setVisibility(View.VISIBLE);
          // A rebuilt row whose field had focus asks for it again, and restartInput brings the
          // keyboard back to that field.
          if(focusedEdit== position)
          {
            et.requestFocus();
            InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.restartInput(et);
          }
        }
      }
      else if(tempRow.type==2||tempRow.type==3||tempRow.type==4) // send value
      {
        // Send value rows, types 2 to 4, show the localized send value label before the name and
        // hide the value view.
        rowView = inflater.inflate(R.layout.cell_value, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuecell_llm);
        checklayout.setBackgroundColor(Color.WHITE);
        checklayout.isConfigCell=true;
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        checklayout.setLayoutParams(params2);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        String svalcmd=this.context.getResources().getString(R.string.ls_send_value);
        tv.setText(svalcmd+": "+tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        TextView tv2 = (TextView) rowView.findViewById(R.id.value);
        tv2.setVisibility(View.GONE);
        tv2.setPadding(margin08,0,margin1,0);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);
      }
      else if(tempRow.type==5) // rgb
      {
        // RGB rows are built by RGBCell itself. ext and checkSetup run before the view is used;
        // the row takes the activity's gesture listener.
        rowView=new RGBCell(this.context,this.setupController,null,tempRow,tempRow.name,fgColor,fgColor);
        rowView.setBackgroundColor(Color.WHITE);
        ((RGBCell)rowView).ext=true;
        ((RGBCell)rowView).checkSetup();
        CheckableLinearLayout cl2 = (CheckableLinearLayout) rowView.findViewById(R.id.rgbtopframe_llm);
        cl2.isConfigCell=true;

        rowView.setId(position);
        rowView.setOnTouchListener(this.context.mGestureListener);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);
      }
      else if(tempRow.type==102) // load scene status
      {
        // The scenario status row keeps its spinner and animation in adapter fields. The animation
        // is only built here; CellListener starts it on a tap.
        rowView = inflater.inflate(R.layout.cell_indicator, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.cell_indicator_llm);
        checklayout.isConfigCell=true;

        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        checklayout.setLayoutParams(params2);
        checklayout.setBackgroundColor(Color.WHITE);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        this.loadSceneSettings=(ImageView)rowView.findViewById(R.id.indicator);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(buttonSizeBig,buttonSizeBig);
        params3.setMargins(margin1,margin1,margin1,margin1);
        this.loadSceneSettings.setLayoutParams(params3);

        this.loadSceneSettingsRot=new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f , RotateAnimation.RELATIVE_TO_SELF,0.5f);
        this.loadSceneSettingsRot.setDuration(1200);
        this.loadSceneSettingsRot.setInterpolator(new LinearInterpolator());
        this.loadSceneSettingsRot.setRepeatMode(RotateAnimation.RESTART);
        this.loadSceneSettingsRot.setRepeatCount(RotateAnimation.INFINITE);

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);
      }
      else if(tempRow.type<-4&&tempRow.type>-9) // scriptcommand
      {
        String sstr=this.context.getResources().getString(R.string.ls_script)+": ";
        if(tempRow.type==-6) sstr=this.context.getResources().getString(R.string.ls_start_script)+": ";
        if(tempRow.type==-7) sstr=this.context.getResources().getString(R.string.ls_restart_script)+": ";
        if(tempRow.type==-8) sstr=this.context.getResources().getString(R.string.ls_stop_script)+": ";
        rowView = inflater.inflate(R.layout.cell_value, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuecell_llm);
        checklayout.setBackgroundColor(Color.WHITE);
        checklayout.isConfigCell=true;
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        checklayout.setLayoutParams(params2);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(sstr+tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        TextView tv2 = (TextView) rowView.findViewById(R.id.value);
        tv2.setVisibility(View.GONE);
        tv2.setPadding(margin08,0,margin1,0);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

      }
      else if(tempRow.type>=1000)
      {
        // Rows of type 1000 and above are labelled "parent - name" when they have a parent. Type
        // 1005 also appends its current sval, the value picked on the wheel.
        String sname=tempRow.name;
        if(tempRow.type==1005)
        {
          if(tempRow.parent!=null) sname=tempRow.parent.name+" - "+tempRow.name+" - "+tempRow.sval;
          else sname=tempRow.name+" - "+tempRow.sval;
        }
        else
        {
          if(tempRow.parent!=null) sname=tempRow.parent.name+" - "+tempRow.name;
          else sname=tempRow.name;
        }
        if(tempRow.type==1004) // valuechange
        {
          // Type 1004 is a free text field. changingFocus writes its text to sval on commit.
          rowView = inflater.inflate(R.layout.cell_valuechange, null, true);

          CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuechangecell_llm);
          checklayout.setBackgroundColor(Color.WHITE);
          checklayout.isConfigCell=true;
          AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
          checklayout.setLayoutParams(params2);

          LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuechangecell_ll);
          int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
          LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
              LayoutParams.MATCH_PARENT,
              whole,
              1);
          layout.setLayoutParams(params3);

          TextView tv = (TextView) rowView.findViewById(R.id.name);
          tv.setText(sname);
          tv.setTextColor(this.fgColor);
          tv.setPadding(margin08,0,margin1,0);
          float textSize=(int)(factor*1+0.5);
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          EditText tv2 = (EditText) rowView.findViewById(R.id.value);
          tv2.setText(tempRow.sval);
          tv2.setTextColor(this.fgColor);
          tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
          LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
          paramsDelete4.setMargins(0,0,margin05,0);
          button3.setLayoutParams(paramsDelete4);

          // The visible-password variation shows the text as typed.
          tv2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
          tv2.setOnEditorActionListener(new TextView.OnEditorActionListener()
          {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
              if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
              {
                changingFocus();
                focET=null;
                focRowNr=-1;
                return true;
              }
              return false;
            }
          });

          tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
          tv2.setId(position);

          // On focus, the field first commits any other field that still holds an edit, then
          // records itself in focET and focRowNr.
          tv2.setOnFocusChangeListener(new View.OnFocusChangeListener()
          {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
          if(hasFocus)
          {
            if(focET!=v) changingFocus();
            focET=v;
            focRowNr=v.getId();
          }
        }
          });

          rowView.setClickable(true);
          rowView.setOnClickListener(CellListener);

          // Focus is restored at once after a rebuild and the keyboard is kept for the next
          // commit.
          if(focRowNr==position)
          {
            hideKeyBoard=false;
            tv2.requestFocus();
            InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.restartInput(tv2);

          }

        }
        else // normal print
        {
          // Other types of 1000 and above only show their label; a tap on them goes to
          // CellListener, which acts on 1005.
          rowView = inflater.inflate(R.layout.cell_value, null, true);

          CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuecell_llm);
          checklayout.setBackgroundColor(Color.WHITE);
          checklayout.isConfigCell=true;
          AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
          checklayout.setLayoutParams(params2);

          LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuecell_ll);
          int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
          LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
              LayoutParams.MATCH_PARENT,
              whole,
              1);
          layout.setLayoutParams(params3);

          TextView tv = (TextView) rowView.findViewById(R.id.name);
          tv.setText(sname);
          tv.setTextColor(this.fgColor);
          tv.setPadding(margin08,0,margin1,0);
          float textSize=(int)(factor*1+0.5);
          tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          TextView tv2 = (TextView) rowView.findViewById(R.id.value);
          tv2.setVisibility(View.GONE);
          tv2.setPadding(margin08,0,margin1,0);
          tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

          rowView.setClickable(true);
          rowView.setOnClickListener(CellListener);

          ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
          LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
          paramsDelete4.setMargins(0,0,margin05,0);
          button3.setLayoutParams(paramsDelete4);


        }
      }
      else if(tempRow.type==101) // subpage
      {
        // Subpage row, type 101: a tap opens the action tree (SType 8) through CellListener.
        rowView = inflater.inflate(R.layout.cell_page, null, true);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.pagecell_ll);
        CheckableLinearLayout cl2 = (CheckableLinearLayout) rowView.findViewById(R.id.pagecell_llm);
        AbsListView.LayoutParams paramsList = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                CellHeight);
        cl2.setLayoutParams(paramsList);
        cl2.setBackgroundColor(Color.WHITE);
        cl2.isConfigCell=true;

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonSizeBig2);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageView pageicon = (ImageView) rowView.findViewById(R.id.pageicon);
        LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(
            buttonSize,// width
            buttonSize// height
        );
        paramsC.setMargins(margin1,margin05,margin1,margin05);
        pageicon.setLayoutParams(paramsC);

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);
      }
      else if(tempRow.type==31) // hvac mode
      {
        // HVAC mode rows read "set hvac mode <name> to <mode>". ival 1 to 3 picks the mode label;
        // any other value falls back to the first label.
        rowView = inflater.inflate(R.layout.cell_value, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuecell_llm);
        checklayout.isConfigCell=true;
        checklayout.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        checklayout.setLayoutParams(params2);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        String hmname=this.context.getResources().getString(R.string.ls_hvac_mode_1);
        if(tempRow.ival==1) hmname=this.context.getResources().getString(R.string.ls_hvac_mode_1);
        if(tempRow.ival==2) hmname=this.context.getResources().getString(R.string.ls_hvac_mode_2);
        if(tempRow.ival==3) hmname=this.context.getResources().getString(R.string.ls_hvac_mode_3);
        tv.setText(this.context.getResources().getString(R.string.ls_set_hvac_mode)+" "+tempRow.name+" "+this.context.getResources().getString(R.string.ls_to)+" "+hmname);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        TextView tv2 = (TextView) rowView.findViewById(R.id.value);
        tv2.setVisibility(View.GONE);
        tv2.setPadding(margin08,0,margin1,0);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

      }
      else if(tempRow.type==32) // Temperature
      {
        // The temperature field shows "%.1f °C". On focus it switches to the bare number, so the
        // unit is not edited. changingFocus parses the number and writes the unit back.
        rowView = inflater.inflate(R.layout.cell_valuechange, null, true);

        CheckableLinearLayout checklayout=(CheckableLinearLayout)rowView.findViewById(R.id.valuechangecell_llm);
        checklayout.isConfigCell=true;
        checklayout.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        checklayout.setLayoutParams(params2);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuechangecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(this.context.getResources().getString(R.string.ls_set_temperature)+" "+tempRow.name+" "+this.context.getResources().getString(R.string.ls_to));
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin1,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        EditText tv2 = (EditText) rowView.findViewById(R.id.value);
        tv2.setText(String.format("%.1f °C",tempRow.fval));
        tv2.setTextColor(this.fgColor);
        params3 = new LinearLayout.LayoutParams(buttonSize,buttonSize, 2);
        params3.setMargins(margin05,margin05,margin1,margin05);
        tv2.setLayoutParams(params3);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

        tv2.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_NUMBER_FLAG_SIGNED);
        // DigitsKeyListener with both flags true accepts digits, a sign and a decimal point.
        tv2.setKeyListener(DigitsKeyListener.getInstance(true, true));
        tv2.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
          @Override
          public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
          {
            if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
            {
              changingFocus();
              focET=null;
              focRowNr=-1;
              return true;
            }
            return false;
          }
        });

        tv2.setImeOptions(EditorInfo.IME_ACTION_DONE);
        tv2.setId(position);

        tv2.setOnFocusChangeListener(new View.OnFocusChangeListener()  {
        @Override
        public void onFocusChange(final View v, boolean hasFocus)
        {

          if(hasFocus)
          {
            if(focET!=v) changingFocus();
            focET=v;
            focRowNr=v.getId();
            // Under SType 7 the focused id indexes items, and the stored fval replaces the shown
            // text as a bare number with one decimal.
            SetupRow item=items.get(focRowNr);
            if(item!=null) if(focET!=null&&focET instanceof EditText) ((EditText)focET).setText(String.format("%.1f",item.fval));

          }
        }
        });

        rowView.setClickable(true);
        rowView.setOnClickListener(CellListener);

        // A rebuilt temperature row that held focus gets it back, and the keyboard stays open for
        // the next commit.
        if(focRowNr==position)
        {
          hideKeyBoard=false;
          tv2.requestFocus();
          InputMethodManager imm=(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.restartInput(tv2);

        }

      }
    }

    if(this.SType==8)
    {
      // Tree group rows are dark and use white text of 14 sp scaled by GSF. ival 1 shows the
      // group_plus icon, and CellListener flips ival on a tap.
      if(tempRow.type==-99999) // group
      {
        rowView = inflater.inflate(R.layout.cell_group, null, true);

        rowView.setBackgroundColor(0xff1e2a38);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(Color.WHITE);
        int textSize=(int)(14*context.iKNX.appSettings.GSF+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageView pageicon = (ImageView) rowView.findViewById(R.id.icon);
        int tempx=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30*context.iKNX.appSettings.GSF, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(
            tempx,// width
            tempx// height
        );
        // The icon margin is level*15 raw pixels, not dip, so level 2 indents 30 pixels.
        paramsC.leftMargin=tempRow.level*15;
        pageicon.setLayoutParams(paramsC);
        if(tempRow.ival==1) pageicon.setImageResource(R.drawable.group_plus);


      }
      else if(tempRow.type<1000) // normal
      {
        // Tree rows below 1000 show the name and a subtitle with the kind of action, picked from
        // the row type.
        rowView = inflater.inflate(R.layout.cell_titlesubtitle, null, true);

        CheckableLinearLayout cl=(CheckableLinearLayout)rowView.findViewById(R.id.titlesubtitle_llm);
        cl.isConfigCell=true;
        cl.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams paramsList = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        cl.setLayoutParams(paramsList);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin1,0,margin1,0);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonSizeBig);
        tv.setLayoutParams(params2);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(factor*1.2+0.5));

        float textSize=(int)(factor*1+0.5);
        TextView tv2 = (TextView) rowView.findViewById(R.id.subname);
        tv2.setTextColor(Color.rgb(70, 70, 70));
        tv2.setPadding(margin1,0,margin1,0);
        tv2.setLayoutParams(params2);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        // subtitle names the kind of action
        if(tempRow.type==0)
        {
          // Type 0 rows show the shutter label when options is 2 and the switch label otherwise,
          // the same options value that picks the shutter images under SType 7.
          if(tempRow.options==2) tv2.setText(R.string.ls_shutter);
          else tv2.setText(R.string.ls_switch);
        }
        else if(tempRow.type==1)
        {
          tv2.setText(R.string.ls_dimmer);
        }
        else if(tempRow.type==2||tempRow.type==3||tempRow.type==4)
        {
          tv2.setText(R.string.ls_send_value);
        }
        else if(tempRow.type==5)
        {
          tv2.setText(R.string.ls_color_control);
        }
        else if(tempRow.type==-1)
        {
          tv2.setText(R.string.ls_scenario);
        }
        else if(tempRow.type==-5)
        {
          tv2.setText(R.string.ls_script);
        }
        else if(tempRow.type==-6)
        {
          tv2.setText(R.string.ls_start_script);
        }
        else if(tempRow.type==-7)
        {
          tv2.setText(R.string.ls_restart_script);
        }
        else if(tempRow.type==-8)
        {
          tv2.setText(R.string.ls_stop_script);
        }
        else if(tempRow.type==31)
        {
          tv2.setText(R.string.ls_hvac_mode);
        }
        else if(tempRow.type==32)
        {
          tv2.setText(R.string.ls_temperature);
        }

      }
      else if(tempRow.type==1001) // subpage
      {
        // Tree rows of type 1001 are subpages; CellListener opens their subs as a new screen.
        rowView = inflater.inflate(R.layout.cell_page, null, true);

        CheckableLinearLayout cl2=(CheckableLinearLayout)rowView.findViewById(R.id.pagecell_llm);
        cl2.isConfigCell=true;
        cl2.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        cl2.setLayoutParams(params2);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.pagecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageView pageicon = (ImageView) rowView.findViewById(R.id.pageicon);
        LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(
            buttonSize,// width
            buttonSize// height
        );
        paramsC.setMargins(margin1,margin05,margin1,margin05);
        pageicon.setLayoutParams(paramsC);

      }
      else // normal - Actiontype
      {
        // Other tree rows of 1000 and above show only their name.
        rowView = inflater.inflate(R.layout.cell_value, null, true);

        CheckableLinearLayout cl=(CheckableLinearLayout)rowView.findViewById(R.id.valuecell_llm);
        cl.isConfigCell=true;
        cl.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        cl.setLayoutParams(params2);

        LinearLayout layout = (LinearLayout) rowView.findViewById(R.id.valuecell_ll);
        int whole=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*factor, r.getDisplayMetrics())+0.5);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            whole,
            1);
        layout.setLayoutParams(params3);


        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        tv.setPadding(margin08,0,margin1,0);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

      }
      // Every tree row, groups included, sends its taps to CellListener.
      rowView.setClickable(true);
      rowView.setOnClickListener(CellListener);

    }

    if(this.SType==11)
    {
      // Type 100 is the entry row for adding a new schedule; CellListener builds the new entry.
      if(tempRow.type==100)
      {
        rowView = inflater.inflate(R.layout.cell_page, null, true);

        CheckableLinearLayout cl2=(CheckableLinearLayout)rowView.findViewById(R.id.pagecell_llm);
        cl2.isConfigCell=true;
        cl2.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        cl2.setLayoutParams(params2);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        tv.setText(tempRow.name);
        tv.setTextColor(this.fgColor);
        float textSize=(int)(factor*1+0.5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setPadding(margin08,0,margin1,0);

        ImageView pageicon = (ImageView) rowView.findViewById(R.id.pageicon);
        LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(
            buttonSize,// width
            buttonSize// height
        );
        paramsC.setMargins(margin1,margin05,margin1,margin05);
        pageicon.setLayoutParams(paramsC);


      }
      else // normal
      {
        rowView = inflater.inflate(R.layout.cell_titlesubtitlearrow, null, true);

        CheckableLinearLayout cl2=(CheckableLinearLayout)rowView.findViewById(R.id.titlesubtitle_llm);
        cl2.isConfigCell=true;
        cl2.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams paramsList = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,CellHeight);
        cl2.setLayoutParams(paramsList);

        TextView tv = (TextView) rowView.findViewById(R.id.name);
        // The schedule label comes from getSchedulerText; its colour shows the enabled state.
        String checkName=getSchedulerText(tempRow);
        tv.setText(checkName);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,buttonSizeBig);
        tv.setLayoutParams(params2);

        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int)(factor*1.2+0.5));
        tv.setPadding(margin1,0,margin1,0);
        // enabledComponent -1 means the row's own enabled flag applies: green text when enabled,
        // red when not. Any other value gives blue text.
        if(tempRow.enabledComponent==-1)
        {
          if(tempRow.enabled) tv.setTextColor(Color.rgb(0,100,0));
          else tv.setTextColor(Color.rgb(100,0,0));

        }
        else tv.setTextColor(Color.rgb(0,0,180));

        // The subtitle names the action from actionSR, the values and commandSR through
        // getActionName.
        String cmdName=setupController.getActionName(tempRow.actionSR,tempRow.ival,tempRow.fval,tempRow.sval,tempRow.commandSR);

        float textSize=(int)(factor*1+0.5);
        TextView tv2 = (TextView) rowView.findViewById(R.id.subname);
        tv2.setText(cmdName);
        tv2.setTextColor(Color.rgb(70, 70, 70));
        tv2.setPadding(margin1,0,margin1,0);
        tv2.setLayoutParams(params2);
        tv2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

        ImageButton button3 = (ImageButton) rowView.findViewById(R.id.buttonDelete);
        LinearLayout.LayoutParams paramsDelete4 = new LinearLayout.LayoutParams(buttonSizeBig2, buttonSizeBig2);
        paramsDelete4.setMargins(0,0,margin05,0);
        button3.setLayoutParams(paramsDelete4);

        ImageView pageicon = (ImageView) rowView.findViewById(R.id.pageicon);
        LinearLayout.LayoutParams paramsC = new LinearLayout.LayoutParams(
            buttonSize,// width
            buttonSize// height
        );
        paramsC.setMargins(margin1,margin05,margin1,margin05);
        pageicon.setLayoutParams(paramsC);

      }
      rowView.setClickable(true);
      rowView.setOnClickListener(CellListener);
    }


    // Every listener finds its row through this id, so it must match the position used for items
    // or the tree.
    rowView.setId(position);
    rowView.setOnTouchListener(this.context.mGestureListener);

    return rowView;
  }

  /**
   * Delegates storage to setupController, so the adapter only changes rows in memory.
   */
  public void saveChanges() {
    setupController.saveChanges();
  }
  /**
   * Applies a number typed into a dimmer field to its row and slider, then previews the row.
   */
  private TextWatcher DimmerTextWatcher = new TextWatcher()
  {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {

    }
    @Override
    public void afterTextChanged(Editable ed)
    {
      float val=0.0f;
      // An empty field is ignored, so clearing it to type a new number changes nothing.
      if(ed.toString().equals("")) return;

      // changeValue is 0 while the plus and minus buttons write the field, so their own text
      // changes return here.
      if(changeValue>-1) return;
      // The watcher is shared by every dimmer field, so the row is taken from the focused view's
      // id, which getView set to the row position.
      if(context.getCurrentFocus()==null) return;
      if(!(context.getCurrentFocus() instanceof EditText)) return;
      int position=context.getCurrentFocus().getId();

      SetupRow selrow=items.get(position);
      SeekBar sb=(SeekBar)selrow.ref;

      changeValue=Integer.parseInt(ed.toString());
      val=(float)changeValue;
      // Type 1002 adds ivalmin, clamps into the range and gives the slider the offset again. With
      // min 10 and max 30, typing 25 gives 35, clamped to 30, so ival 30 and progress 20.
      if(selrow.type==1002)
      {
        int ivalmin=selrow.ivalmin;
        val+=ivalmin;
        if(val<ivalmin) val=ivalmin;
        int ivalmax=selrow.ivalmax;
        if(val>ivalmax) val=ivalmax;
        selrow.ival=(int)val;
        val-=selrow.ivalmin;
      }
      else if(selrow.type==1003)
      {
        // Type 1003 adds fvalmin, clamps into the float range, stores fval and gives the slider
        // the value minus fvalmin.
        float fvalmin=selrow.fvalmin;
        val+=fvalmin;
        if(val<fvalmin) val=fvalmin;
        float fvalmax=selrow.fvalmax;
        if(val>fvalmax) val=fvalmax;
        selrow.fval=val;
        val-=selrow.fvalmin;
      }
      else
      {
        // Plain dimmers clamp to 0 through 100, so typing 150 stores 100.
        if(val>100) val=100;
        if(val<0) val=0;
        selrow.ival=(int)val;
      }

      sb.setProgress((int)val);

      // The guard is released before the preview, so later typing is handled again.
      changeValue=-1;

      setupController.previewSetupRow(selrow);

    }
  };

  /**
   * Tapping a dimmer row hides the delete control. If the value field has focus, it also closes
   * the keyboard and drops that focus and clears focusedEdit so a rebuild does not refocus it. The
   * text guard is reset as well.
   */
  private View.OnClickListener DimmerSelectListener=new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        setupController.hideDelete();
        int position=v.getId();
        SetupRow selrow=items.get(position);
        SeekBar sb=(SeekBar)selrow.ref;
        EditText et=(EditText)selrow.ref2;
        if(et.hasFocus())
        {
          focusedEdit = -1;
          InputMethodManager keyboard = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          keyboard.hideSoftInputFromWindow(et.getWindowToken(), 0);
          et.clearFocus();
        }
        changeValue=-1;
      }
    };
  /**
   * Minus lowers the slider by a twentieth of its maximum, with integer division. Max 100 steps by
   * 5, max 20 by 1, and a maximum below 20 gives a step of 0. Plain dimmers clamp at 0, so
   * progress 3 goes to 0.
   */
  private View.OnClickListener DimmerMinButtonListener=new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        int position=v.getId();
        SetupRow selrow=items.get(position);
        SeekBar sb=(SeekBar)selrow.ref;
        float val=sb.getMax()/20;
        int valto=sb.getProgress()-(int)val;

        // Type 1002 adds ivalmin to the new progress, clamps and stores ival. With min 10, max 30
        // and progress 5 the step is 1, so the result is 14: progress 4 and field text "14".
        if(selrow.type==1002)
        {
          val=(float)valto;
          int ivalmin=selrow.ivalmin;
          val+=ivalmin;
          if(val<ivalmin) val=ivalmin;
          int ivalmax=selrow.ivalmax;
          if(val>ivalmax) val=ivalmax;
          selrow.ival=(int)val;
          valto=(int)val-selrow.ivalmin;
        }
        else if(selrow.type==1003)
        {
          // Type 1003 adds fvalmin to the new progress, clamps into the float range and stores
          // fval; the slider gets the value minus fvalmin, truncated.
          val=(float)valto;
          float fvalmin=selrow.fvalmin;
          val+=fvalmin;
          if(val<fvalmin) val=fvalmin;
          float fvalmax=selrow.fvalmax;
          if(val>fvalmax) val=fvalmax;
          selrow.fval=val;
          valto=(int)(val-selrow.fvalmin);
        }
        else
        {
          val=(float)valto;
          if(val>100) val=100;
          if(val<0) val=0;
          valto=(int)val;
          selrow.ival=valto;
        }

        sb.setProgress(valto);

        // changeValue is 0 while the field is written, so DimmerTextWatcher ignores this change.
        // Type 1003 shows the float, other types the truncated number.
        changeValue=0;
        EditText et=(EditText)selrow.ref2;
        if(selrow.type==1003)
        {
          String str=""+val;
          et.setText(str);
        }
        else
        {
          String str=""+(int)val;
          et.setText(str);
        }

        changeValue=-1;
        // If the field had focus, the keyboard closes and focus is dropped; focusedEdit -1 keeps a
        // rebuild from refocusing it.
        if(et.hasFocus())
        {
          InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
          et.clearFocus();
          focusedEdit=-1;
        }

        setupController.previewSetupRow(selrow);

      }
    };
  /**
   * Plus raises the slider by a twentieth of its maximum, computed with integer division before
   * the addition. With max 100, progress 42 goes to 47, and progress 98 goes to 103, which is
   * clamped to 100.
   */
  private View.OnClickListener DimmerPlusButtonListener=new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        int position=v.getId();
        SetupRow selrow=items.get(position);
        SeekBar sb=(SeekBar)selrow.ref;
        float val= sb.getProgress()+sb.getMax()/20;
        int valto=sb.getProgress()+(int)(sb.getMax()/20);

        // The range handling matches the minus button: ivalmin or fvalmin is added to the new
        // progress, the result is clamped and stored, and the slider gets the offset again.
        if(selrow.type==1002)
        {
          int ivalmin=selrow.ivalmin;
          val+=ivalmin;
          if(val<ivalmin) val=ivalmin;
          int ivalmax=selrow.ivalmax;
          if(val>ivalmax) val=ivalmax;
          selrow.ival=(int)val;
          valto=(int)val-selrow.ivalmin;
        }
        else if(selrow.type==1003)
        {
          float fvalmin=selrow.fvalmin;
          val+=fvalmin;
          if(val<fvalmin) val=fvalmin;
          float fvalmax=selrow.fvalmax;
          if(val>fvalmax) val=fvalmax;
          selrow.fval=val;
          valto=(int)(val-selrow.fvalmin);
        }
        else
        {
          if(val>100) val=100;
          if(val<0) val=0;
          valto=(int)val;
          selrow.ival=valto;
        }
        sb.setProgress(valto);

        changeValue=0;
        EditText et = (EditText) selrow.ref2;
        if(selrow.type==1003)
        {
          String str=""+val;
          et.setText(str);
        }
        else
        {
          String str=""+(int)val;
          et.setText(str);
        }

        changeValue=-1;
        if(et.hasFocus())
        {
          focusedEdit=-1;
          InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
          et.clearFocus();
        }

        setupController.previewSetupRow(selrow);

      }
    };
  /**
   * Only the end of a drag acts. Progress plus the minimum goes into both ival and fval; type 1003
   * uses fvalmin truncated to an int for ival. With ivalmin 10 and progress 5 both become 15.
   */
  private SeekBar.OnSeekBarChangeListener DimmerChangeListener=new SeekBar.OnSeekBarChangeListener()
  {

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {

    }
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
      int position=seekBar.getId();
      SetupRow selrow=items.get(position);
      int min=0;
      float fmin=0;
      if(selrow.type==1002)
      {
        min=selrow.ivalmin;
        fmin=(float)min;
      }
      if(selrow.type==1003)
      {
        fmin=selrow.fvalmin;
        min=(int)fmin;
      }
      selrow.ival=seekBar.getProgress()+min;
      selrow.fval=seekBar.getProgress()+fmin;

      setupController.previewSetupRow(selrow);

    }

  };

  /**
   * Cancel on a PIN popup: for a repeat PIN (15) the three switches after the row go off. The
   * value of row popupRowMem2 is cleared and saved in every case, and the table is redrawn before
   * the popup closes and focus tracking resets.
   */
  private View.OnClickListener
                  popupCancelListener=new View.OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                    {
                      SetupRow selrow2=items.get(popupRowMem2);
                      if(popupRowMem==15)
                      {
                        items.get(popupRowMem2+1).onoff=false;
                        items.get(popupRowMem2+2).onoff=false;
                        items.get(popupRowMem2+3).onoff=false;
                      }
                      selrow2.value="";
                      saveChanges();
                      setupController.updateTable();
                      setupController.refreshTable();
                      popup.dismiss();
                      focET=null;
                      focRowNr=-1;

                    }
                  };
  /**
   * First PIN entry from changingFocus, compared with the repeat in popupOKListener.
   */
  private String savePIN;
  /**
   * OK on a PIN popup: reads the entry, hides the keyboard, closes the popup and resets focus
   * tracking, then acts on popupRowMem.
   */
  private View.OnClickListener
                  popupOKListener=new View.OnClickListener()
                  {
                    @Override
                    public void onClick(View v)
                    {
                      pageActivity activity=context;
                      String value="";
                      EditText ed = (EditText) popup.getContentView().findViewById(R.id.popupEdit1);
                      if(ed!=null) value=ed.getText().toString();
                      InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                      keyboard.hideSoftInputFromWindow(ed.getWindowToken(), 0);
                      if(ed!=null) ed.clearFocus();
                      // The popup is closed before the PIN check, so under SType 1 a wrong PIN
                      // simply closes it and opens nothing.
                      popup.dismiss();
                      focET=null;
                      focRowNr=-1;

                      // Each popupRowMem opens the screen its menu row would open without a PIN: 0
                      // the config screen, 1 SType 4, 2 SType 10, 3 SType 9, 4 the store, 5 the simulation.
                      // compareTo == 0 is an exact text match with setupPIN.
                      if(SType==1&&popupRowMem==0&&activity.iKNX.appSettings.setupPIN.compareTo(value)==0)
                      {
                        ConfigSetupController cc = new ConfigSetupController(activity,setupController.container);
                        activity.layoutController.pushCTViewController(cc,setupController,true);
                      }
                      if(SType==1&&popupRowMem==1&&activity.iKNX.appSettings.setupPIN.compareTo(value)==0)
                      {
                        SetupController cc=new SetupController(activity,4,setupController.container,null);
                        activity.layoutController.pushCTViewController(cc,setupController,true);

                      }
                      if(SType==1&&popupRowMem==2&&activity.iKNX.appSettings.setupPIN.compareTo(value)==0)
                      {
                        SetupController cc=new SetupController(activity,10,setupController.container,null);
                        activity.layoutController.pushCTViewController(cc,setupController,true);
                      }
                      if(SType==1&&popupRowMem==3&&activity.iKNX.appSettings.setupPIN.compareTo(value)==0)
                      {
                        SetupController cc=new SetupController(activity,9,setupController.container,null);
                        activity.layoutController.pushCTViewController(cc,setupController,true);
                      }
                      if(SType==1&&popupRowMem==4&&activity.iKNX.appSettings.setupPIN.compareTo(value)==0)
                      {
                        StoreController cc=new StoreController(activity,0,setupController.container,null);
                        activity.layoutController.pushCTViewController(cc,setupController,true);
                      }
                      if(SType==1&&popupRowMem==5&&activity.iKNX.appSettings.setupPIN.compareTo(value)==0)
                      {
                        SimulationController cc=new SimulationController(activity,setupController.container,null);
                        activity.layoutController.pushCTViewController(cc,setupController,true);
                      }


                      if(SType==2&&popupRowMem==15)
                      {
                        // Repeat check under SType 2: a match stores savePIN in the row and saves.
                        // A mismatch clears the PIN, switches off the three rows after it, saves
                        // and redraws.
                        SetupRow selrow2=items.get(popupRowMem2);
                        if(savePIN.compareTo(value)==0)
                        {
                          selrow2.value=savePIN;
                          saveChanges();
                        }
                        else
                        {
                          selrow2.value="";
                          if(popupRowMem==15)
                          {
                            items.get(popupRowMem2+1).onoff=false;
                            items.get(popupRowMem2+2).onoff=false;
                            items.get(popupRowMem2+3).onoff=false;
                          }
                          saveChanges();
                          setupController.updateTable();
                          setupController.refreshTable();
                        }
                      }
                    }
                  };

  /**
   * Handles row taps. The row comes from the view id set in getView; under SType 8 the id indexes
   * the tree instead of items. Each SType has its own branch. Some branches push a new screen
   * through the activity's layoutController, others change the row and preview it, open a popup or
   * call the activity.
   */
  private View.OnClickListener CellListener=new View.OnClickListener()
    {
      @SuppressWarnings({ "deprecation", "unchecked" })
      @Override
      public void onClick(View v)
      {
        pageActivity abstractActivity=context;
        Resources r2=abstractActivity.getResources();

        float factor=context.iKNX.appSettings.GSF * context.iKNX.BJEREM;

        // Spacing for the wheel popup buttons: 0.5 factor in dip, rounded to pixels.
        int margins=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f*factor, r2.getDisplayMetrics())+0.5);

        if(SType==1)
        {
          boolean demo=false;
          // Any non-zero iKNX.demo blocks the config, scenario, scheduler, log, store, simulation,
          // QR and profile rows with a warning.
          if(((pageActivity)abstractActivity).iKNX.demo!=0) demo=true;

          int position=v.getId();
          // With multiple accounts an extra row comes first, so ids move back by one before the
          // menu mapping.
          if(((pageActivity)abstractActivity).iKNX.multipleAccounts) position--;
          // The store row (5, between alerts log and simulation) takes the alerts branch with its
          // own PIN flag; the rows after it move back by one to the numbers below.
          boolean store=position==5;
          // Example without multiple accounts: id 5 is the store and becomes 4, id 6 becomes 5 for
          // the simulation, id 7 becomes 6 for the QR screen, id 9 becomes 8 and id 14 becomes 13.
          if(position>4) position--;

          // The config screen always asks for the PIN when setupPIN is not empty; unlike the other
          // rows it has no flag of its own. Without a PIN it opens directly.
          if(position==0)
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else
            {
              if(((pageActivity)abstractActivity).iKNX.appSettings.setupPIN.length()>0)
              {
                // popupRowMem 0 tells popupOKListener to open the config screen after a correct
                // PIN.
                popupRowMem=0;

                int wp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 160.0f, r2.getDisplayMetrics())+0.5);
                int hp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 40.0f, r2.getDisplayMetrics())+0.5);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wp, hp);
                int margin5=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 5, r2.getDisplayMetrics())+0.5);
                int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 2, r2.getDisplayMetrics())+0.5);
                int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 1, r2.getDisplayMetrics())+0.5);
                params.setMargins(0,margin5,margin1,margin2);

                LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout= inflater.inflate(R.layout.popup_pin, null, false);
                popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

                TextView tv = (TextView ) popup.getContentView().findViewById(R.id.popupText1);
                tv.setText(R.string.ls_please_enter_pin);
                float textSize=(int)(factor*1+0.5);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                EditText ed = (EditText ) popup.getContentView().findViewById(R.id.popupEdit1);
                ed.setText("");
                ed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ed.setFocusable(true);
                ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ed.setKeyListener(DigitsKeyListener.getInstance());

                ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                  {
                    if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                      SetupAdapter.this.popupOKListener.onClick(null);
                      return true;
                    }
                    return false;
                  }
                });
                // While the PIN field has focus the keyboard is forced up. When it loses focus it
                // becomes non-focusable and the keyboard is toggled.
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
      					@Override
                public void onFocusChange(View edittext, boolean hasFocus)
                {
                  if(hasFocus)
                  {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                  }
                  else
                  {
                    EditText ed=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
                    ed.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                  }
                }

                });

                Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                button1.setLayoutParams(params);
                button1.setText(R.string.ls_cancel);
                button1.setOnClickListener(popupCancelListener);
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                button2.setLayoutParams(params);
                button2.setText(R.string.ls_ok);
                button2.setOnClickListener(popupOKListener);
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                popup.setFocusable(true);
                popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);

                ed.requestFocus();

              }
              else
              {
                RelativeLayout thisContainer=setupController.container;
                ConfigSetupController cc = new ConfigSetupController(abstractActivity,thisContainer);
                ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
              }

            }
          }
          // Preferences open without demo or PIN checks.
          if(position==1)
          {
            RelativeLayout thisContainer=setupController.container;
            PrefSetupController cc=new PrefSetupController(abstractActivity,thisContainer);
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
          }
          // Position 2 opens the SType 4 screen. A PIN is asked only when setupPIN is set and
          // scenariosRequiresPIN is true; popupRowMem 1 remembers the target.
          if(position==2)
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else
            {
              if(demo==false&&((pageActivity)abstractActivity).iKNX.appSettings.setupPIN.length()>0&& ((pageActivity)abstractActivity).iKNX.appSettings.scenariosRequiresPIN)
              {
                popupRowMem=1;

                LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout= inflater.inflate(R.layout.popup_pin, null, false);
                popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

                TextView tv = (TextView ) popup.getContentView().findViewById(R.id.popupText1);
                tv.setText(R.string.ls_please_enter_pin);
                float textSize=(int)(factor*1+0.5);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                EditText ed = (EditText ) popup.getContentView().findViewById(R.id.popupEdit1);
                ed.setText("");
                ed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ed.setFocusable(true);
                ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ed.setKeyListener(DigitsKeyListener.getInstance());

                ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                  {
                    if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                      SetupAdapter.this.popupOKListener.onClick(null);
                      return true;
                    }
                    return false;
                  }
                });
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener()
      					{
      					@Override
                public void onFocusChange(View edittext, boolean hasFocus)
                {
                  if(hasFocus)
                  {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                  }
                  else
                  {
                    EditText ed=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
                    ed.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                  }
                }

                });

                int wp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 160.0f, r2.getDisplayMetrics())+0.5);
                int hp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 40.0f, r2.getDisplayMetrics())+0.5);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wp, hp);
                int margin5=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 5, r2.getDisplayMetrics())+0.5);
                int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 2, r2.getDisplayMetrics())+0.5);
                int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 1, r2.getDisplayMetrics())+0.5);
                params.setMargins(0,margin5,margin1,margin2);

                Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                button1.setLayoutParams(params);
                button1.setText(R.string.ls_cancel);
                button1.setOnClickListener(popupCancelListener);
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                button2.setLayoutParams(params);
                button2.setText(R.string.ls_ok);
                button2.setOnClickListener(popupOKListener);
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                popup.setFocusable(true);
                popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);

                ed.requestFocus();

              }
              else
              {
                RelativeLayout thisContainer=setupController.container;
                SetupController cc=new SetupController(abstractActivity,4,thisContainer,null);
                ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
              }
            }

          }
          // Position 3 opens the SType 10 screen. Its PIN depends on schedulerRequiresPIN, and
          // popupRowMem 2 remembers the target.
          if(position==3)
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else
            {
              if(demo==false&&((pageActivity)abstractActivity).iKNX.appSettings.setupPIN.length()>0&& ((pageActivity)abstractActivity).iKNX.appSettings.schedulerRequiresPIN)
              {
                popupRowMem=2;

                LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout= inflater.inflate(R.layout.popup_pin, null, false);
                popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

                TextView tv = (TextView ) popup.getContentView().findViewById(R.id.popupText1);
                tv.setText(R.string.ls_please_enter_pin);
                float textSize=(int)(factor*1+0.5);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                EditText ed = (EditText ) popup.getContentView().findViewById(R.id.popupEdit1);
                ed.setText("");
                ed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ed.setFocusable(true);
                ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ed.setKeyListener(DigitsKeyListener.getInstance());

                ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                  {
                    if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                      SetupAdapter.this.popupOKListener.onClick(null);
                      return true;
                    }
                    return false;
                  }
                });
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
      					@Override
                public void onFocusChange(View edittext, boolean hasFocus)
                {
                  if(hasFocus)
                  {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                  }
                  else
                  {
                    EditText ed=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
                    ed.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                  }
                }

                });

                int wp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 160.0f, r2.getDisplayMetrics())+0.5);
                int hp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 40.0f, r2.getDisplayMetrics())+0.5);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wp, hp);
                int margin5=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 5, r2.getDisplayMetrics())+0.5);
                int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 2, r2.getDisplayMetrics())+0.5);
                int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 1, r2.getDisplayMetrics())+0.5);
                params.setMargins(0,margin5,margin1,margin2);

                Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                button1.setLayoutParams(params);
                button1.setText(R.string.ls_cancel);
                button1.setOnClickListener(popupCancelListener);
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                button2.setLayoutParams(params);
                button2.setText(R.string.ls_ok);
                button2.setOnClickListener(popupOKListener);
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                popup.setFocusable(true);
                popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);

                ed.requestFocus();

              }
              else
              {
                RelativeLayout thisContainer=setupController.container;
                SetupController cc=new SetupController(abstractActivity,10,thisContainer,null);
                ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
              }
            }
          }
          // Position 4 serves both the store row and the alert log row. store picks
          // storeRequiresPIN or alertRequiresPIN and, without a PIN, the StoreController or the
          // SType 9 screen.
          if(position==4)
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else
            {
              if(((pageActivity)abstractActivity).iKNX.appSettings.setupPIN.length()>0&& (store?((pageActivity)abstractActivity).iKNX.appSettings.storeRequiresPIN:((pageActivity)abstractActivity).iKNX.appSettings.alertRequiresPIN))
              {
                // popupRowMem 4 means the store and 3 the alert log when popupOKListener runs.
                popupRowMem=store?4:3;

                LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout= inflater.inflate(R.layout.popup_pin, null, false);
                popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

                TextView tv = (TextView ) popup.getContentView().findViewById(R.id.popupText1);
                tv.setText(R.string.ls_please_enter_pin);
                float textSize=(int)(factor*1+0.5);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                EditText ed = (EditText ) popup.getContentView().findViewById(R.id.popupEdit1);
                ed.setText("");
                ed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ed.setFocusable(true);
                ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ed.setKeyListener(DigitsKeyListener.getInstance());

                ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                  {
                    if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                      SetupAdapter.this.popupOKListener.onClick(null);
                      return true;
                    }
                    return false;
                  }
                });
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
      					@Override
                public void onFocusChange(View edittext, boolean hasFocus)
                {
                  if(hasFocus)
                  {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                  }
                  else
                  {
                    EditText ed=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
                    ed.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                  }
                }

                });

                int wp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 160.0f, r2.getDisplayMetrics())+0.5);
                int hp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 40.0f, r2.getDisplayMetrics())+0.5);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wp, hp);
                int margin5=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 5, r2.getDisplayMetrics())+0.5);
                int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 2, r2.getDisplayMetrics())+0.5);
                int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 1, r2.getDisplayMetrics())+0.5);
                params.setMargins(0,margin5,margin1,margin2);

                Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                button1.setLayoutParams(params);
                button1.setText(R.string.ls_cancel);
                button1.setOnClickListener(popupCancelListener);
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                button2.setLayoutParams(params);
                button2.setText(R.string.ls_ok);
                button2.setOnClickListener(popupOKListener);
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                popup.setFocusable(true);
                popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);

                ed.requestFocus();

              }
              else
              {
                RelativeLayout thisContainer=setupController.container;
                CTViewController cc=store?new StoreController(abstractActivity,0,thisContainer,null):new SetupController(abstractActivity,9,thisContainer,null);
                ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
              }
            }
          }
          // Position 5 opens the simulation; its PIN depends on simuRequiresPIN, and popupRowMem 5
          // remembers the target.
          if(position==5)
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else
            {

              if(((pageActivity)abstractActivity).iKNX.appSettings.setupPIN.length()>0&& ((pageActivity)abstractActivity).iKNX.appSettings.simuRequiresPIN)
              {
                popupRowMem=5;

                LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout= inflater.inflate(R.layout.popup_pin, null, false);
                popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

                TextView tv = (TextView ) popup.getContentView().findViewById(R.id.popupText1);
                tv.setText(R.string.ls_please_enter_pin);
                float textSize=(int)(factor*1+0.5);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                EditText ed = (EditText ) popup.getContentView().findViewById(R.id.popupEdit1);
                ed.setText("");
                ed.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                ed.setFocusable(true);
                ed.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                ed.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ed.setKeyListener(DigitsKeyListener.getInstance());

                ed.setOnEditorActionListener(new TextView.OnEditorActionListener()
                {
                  @Override
                  public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                  {
                    if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
                    {
                      SetupAdapter.this.popupOKListener.onClick(null);
                      return true;
                    }
                    return false;
                  }
                });
                ed.setOnFocusChangeListener(new View.OnFocusChangeListener()
                {
      					@Override
                public void onFocusChange(View edittext, boolean hasFocus)
                {
                  if(hasFocus)
                  {
                    InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    mgr.showSoftInput(edittext, InputMethodManager.SHOW_IMPLICIT);
                  }
                  else
                  {
                    EditText ed=(EditText)popup.getContentView().findViewById(R.id.popupEdit1);
                    ed.setFocusable(false);
                    InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                  }
                }

                });

                int wp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 160.0f, r2.getDisplayMetrics())+0.5);
                int hp=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 40.0f, r2.getDisplayMetrics())+0.5);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wp, hp);
                int margin5=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 5, r2.getDisplayMetrics())+0.5);
                int margin1=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 2, r2.getDisplayMetrics())+0.5);
                int margin2=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ((pageActivity)abstractActivity).iKNX.appSettings.GSF * 1, r2.getDisplayMetrics())+0.5);
                params.setMargins(0,margin5,margin1,margin2);

                Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                button1.setLayoutParams(params);
                button1.setText(R.string.ls_cancel);
                button1.setOnClickListener(popupCancelListener);
                button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                button2.setLayoutParams(params);
                button2.setText(R.string.ls_ok);
                button2.setOnClickListener(popupOKListener);
                button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

                popup.setFocusable(true);
                popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);

                ed.requestFocus();
              }
              else
              {
                RelativeLayout thisContainer=setupController.container;
                SimulationController cc=new SimulationController(abstractActivity,thisContainer,null);
                ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
              }
            }
          }

          if(position==6) // startup QR screen
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else ((pageActivity)abstractActivity).showStartupQRScreen(false);
          }
          // Reload asks iKNX for the selected profile again; with Profile below 1 it warns that a
          // profile must be chosen first.
          if(position==8) // reload profile
          {
            if(demo)
            {
              ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_This_option_is_not_available_for_demonstration),true);
            }
            else
            {
              iKNXController iknx=((pageActivity)abstractActivity).iKNX;
              int Profile=iknx.appSettings.Profile;
              if(Profile<1) ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_select_your_profile_first),true);
              else iknx.getProfile(Profile);

            }
          }
          // When demo 1 is already running, the selected account is reopened; otherwise
          // gotoAccount is called with -1.
          if(position==10)
          {

            iKNXController iknx=((pageActivity)abstractActivity).iKNX;
            if(iknx.demo==1) ((pageActivity)abstractActivity).gotoAccount(iknx.selectedAccount,false,true);
            else
            ((pageActivity)abstractActivity).gotoAccount(-1,false,true);



          }
          // The same pattern for demo 2 and account id -2.
          if(position==11)
          {
            iKNXController iknx=((pageActivity)abstractActivity).iKNX;
            if(iknx.demo==2) ((pageActivity)abstractActivity).gotoAccount(iknx.selectedAccount,false,true);
            else
            ((pageActivity)abstractActivity).gotoAccount(-2,false,true);



          }
          // About opens without demo or PIN checks.
          if(position==13)
          {
            RelativeLayout thisContainer=setupController.container;
            AboutSetupController cc=new AboutSetupController(abstractActivity,thisContainer);
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
          }

        }
        if(SType==2)
        {
          // The id is shifted down by one and back up when selectedAccount is not 0. With
          // selectedAccount 0, id 12 becomes 11 and opens the profile list; with another account,
          // id 11 stays 11.
          int position=v.getId()-1;
          if(((pageActivity)abstractActivity).iKNX.selectedAccount!=0) position++;

          // A tap outside the focused field commits that field first. If the commit opened the
          // repeat PIN popup, the tap does nothing else and focus tracking is cleared.
          if(focET!=v)
          {
            if(changingFocus())
            {
              focET=null;
              focRowNr=-1;
              return;
            }
          }

          // The settings are saved before the profile list (SType 3) is opened, so edits on this
          // screen are not lost.
          if(position==11)
          {
            setupController.saveChanges();
            RelativeLayout thisContainer=setupController.container;
            SetupController cc = new SetupController(abstractActivity,3,thisContainer,null);
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);

          }
          if(position==12)
          {
            iKNXController iknx=((pageActivity)abstractActivity).iKNX;
            int Profile=iknx.appSettings.Profile;
            if(Profile<1) ((pageActivity)abstractActivity).showWarning(context.getResources().getString(R.string.ls_error),context.getResources().getString(R.string.ls_select_your_profile_first),true);
            else iknx.getProfile(Profile);
          }
          // The keyboard is hidden and focus dropped on any tap except positions 4, 5, 7, 8, 9 and
          // 14.
          if(position!=4&&position!=5&&position!=7&&position!=8&&position!=9&&position!=14)
          {
            InputMethodManager imm = (InputMethodManager)((pageActivity)abstractActivity).getSystemService(Context.INPUT_METHOD_SERVICE);
            if(((pageActivity)abstractActivity).getCurrentFocus()!=null)
            {
              imm.hideSoftInputFromWindow(((pageActivity)abstractActivity).getCurrentFocus().getWindowToken(), 0);
              ((pageActivity)abstractActivity).getCurrentFocus().clearFocus();
            }
          }
          // Positions 19 and 20 switch remote access on and off through iKNX.
          if(position==19) ((pageActivity)abstractActivity).iKNX.enableRemoteAccess();
          if(position==20) ((pageActivity)abstractActivity).iKNX.disableRemoteAccess();
          // Focus tracking is kept only for position 9, so a later rebuild can still refocus
          // there.
          if(position!=9)
          {
            focET=null;
            focRowNr=-1;
          }

        }
        if(SType==3)
        {
          Log.d("xwl", "refresh Profile list");
          int position=v.getId();
          // Row 0 resets the warnings and asks for the profile list again; any other row selects
          // the profile stored in its ival and name.
          if(position==0)
          {
            ((pageActivity)abstractActivity).iKNX.resetWarnings();
            ((pageActivity)abstractActivity).iKNX.getProfiles();
          }
          else
          {
            SetupRow profrow=items.get(position);
            // When parent11 is set, its loadprofilenext flag is set before the selection.
            if(setupController.parent11!=null) setupController.parent11.loadprofilenext=true;
            ((pageActivity)abstractActivity).selectProfile(profrow.ival,profrow.name);
          }
        }

        if(SType==5)
        {
          int position=v.getId();
          SetupRow selrow=null;
          selrow=items.get(position);
          // The addscene row opens an empty scene editor (SType 6 with a null row); other rows
          // open the editor for their scene. parentSC links the new screen back to this one.
          if(selrow.cid=="addscene")
          {
            RelativeLayout thisContainer=setupController.container;
            SetupController cc = new SetupController(abstractActivity,6,thisContainer,null);
            cc.parentSC=setupController;
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
          }
          else
          {
            RelativeLayout thisContainer=setupController.container;
            SetupController cc = new SetupController(abstractActivity,6,thisContainer,selrow);
            cc.parentSC=setupController;
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);


          }
        }
        if(SType==7)
        {
          int position=v.getId();
          SetupRow selrow=items.get(position);
          // Tapping a toggle row flips onoff and mirrors it into ival. setChecked also fires the
          // button's own listener from getView, which sets the same values and previews the row
          // too.
          if(selrow.type==0)
          {
            boolean toggle=!selrow.onoff;
            selrow.onoff=toggle;
            final ToggleButton tb=(ToggleButton)selrow.ref;
            tb.setChecked(toggle);
            if(!selrow.onoff) selrow.ival=0;
            if(selrow.onoff) selrow.ival=1;
            setupController.previewSetupRow(selrow);
          }
          if(selrow.type==100)
          {
            boolean toggle=!selrow.onoff;
            selrow.onoff=toggle;
            final ToggleButton tb=(ToggleButton)selrow.ref;
            tb.setChecked(toggle);
            if(!selrow.onoff) selrow.ival=0;
            if(selrow.onoff) selrow.ival=1;
            setupController.previewSetupRow(selrow);
          }
          // Tapping a plain dimmer row jumps between off and full: ival above 50 goes to 0,
          // anything else goes to 100. An ival of 60 gives 0 and 50 gives 100.
          if(selrow.type==1)
          {
            int wert=50;
            if(selrow.ival>wert) selrow.ival=0;
            else selrow.ival=100;
            SeekBar sb=(SeekBar)selrow.ref;
            sb.setProgress(selrow.ival);
            setupController.previewSetupRow(selrow);
          }
          // Asks setupController for the current scenario settings and spins the status icon until
          // stopLoadingScenarioStatus is called.
          if(selrow.type==102) // get scenario status
          {
            setupController.loadCurrentScenarioSettings();
            if(loadSceneSettings!=null)
            {
              loadSceneSettings.setVisibility(View.VISIBLE);
              loadSceneSettings.startAnimation(loadSceneSettingsRot);
            }
          }
          // The subpage row opens the action tree (SType 8) over setupController.listItems2,
          // linked back through parentSC.
          if(selrow.type==101)
          {
            RelativeLayout thisContainer=setupController.container;
            ArrayList<SetupRow> zz=setupController.listItems2;
            SetupController cc = new SetupController(abstractActivity,8,thisContainer,zz);
            cc.parentSC=setupController;
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);


          }
          // Shows svalcsv split at commas on a wheel, preselecting the entry equal to sval, or the
          // first one. For "a,b,c" with sval "b" the wheel starts at index 1. wheelRow keeps the
          // row for popupOKWheelListener.
          if(selrow.type==1005) // choose one of the comma separated values
          {
            LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout= inflater.inflate(R.layout.wheel_single, null, false);
            popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

            WheelView wheel = (WheelView ) popup.getContentView().findViewById(R.id.single);
            wheelValues=selrow.svalcsv.split(",");
            if(wheelValues.length>0)
            {
              ArrayWheelAdapter<String> adapter=new ArrayWheelAdapter<String>(context, wheelValues);
              adapter.setItemResource(R.layout.wheel_text_item);
              adapter.setItemTextResource(R.id.text);
              // The wheel text size is factor in sp, converted to pixels.
              int wheelSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,factor,r2.getDisplayMetrics())+0.5);
              adapter.setTextSize(wheelSize);
              wheelRow=selrow;

              int curItem=0;
              for(int f=0;f<wheelValues.length;f++)
              {
                if(wheelValues[f].compareTo(selrow.sval)==0) curItem=f;
              }
              curWheelValue=wheelValues[curItem];
              curWheelSelRow=curItem;
              wheel.setViewAdapter(adapter);
              wheel.addChangingListener(new OnWheelChangedListener()
                {
                  @Override
                  public void onChanged(WheelView wheel, int oldValue, int newValue)
                  {
                    // Each wheel move keeps the index and its text, so OK can store either without
                    // reading the wheel again.
                    curWheelSelRow=newValue;
                    curWheelValue=wheelValues[newValue];
                  }
                });

              wheel.setCurrentItem(curItem);

              Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
              button1.setText(R.string.ls_cancel);
              button1.setOnClickListener(popupCancelWheelListener);
              wheelSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,((pageActivity)abstractActivity).iKNX.appSettings.GSF*130.0f,r2.getDisplayMetrics())+0.5);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wheelSize, LayoutParams.WRAP_CONTENT);
              params.setMargins(margins,margins,margins,margins);
              button1.setPadding(margins,margins,margins,margins);
              button1.setLayoutParams(params);
              float textSize=(int)(factor*1+0.5);
              button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

              Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
              button2.setText(R.string.ls_ok);
              button2.setOnClickListener(popupOKWheelListener);
              wheelSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,((pageActivity)abstractActivity).iKNX.appSettings.GSF*130.0f,r2.getDisplayMetrics())+0.5);
              LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wheelSize, LayoutParams.WRAP_CONTENT);
              params2.setMargins(margins,margins,margins,margins);
              button2.setPadding(margins,margins,margins,margins);
              button2.setLayoutParams(params2);
              button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
              // The wheel popup sits at the bottom of panelslayout.
              popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);

            }
          }
          // HVAC rows pick one of the three mode labels on a wheel. The starting index is ival
          // minus 1, with 0 used when ival is 0 or below.
          if(selrow.type==31) // hvac mode
          {
            LayoutInflater inflater = (LayoutInflater) ((pageActivity)abstractActivity).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout= inflater.inflate(R.layout.wheel_single, null, false);
            popup=new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,true);

            WheelView wheel = (WheelView ) popup.getContentView().findViewById(R.id.single);
            String shvac="";
            shvac+=context.getResources().getString(R.string.ls_hvac_mode_1)+",";
            shvac+=context.getResources().getString(R.string.ls_hvac_mode_2)+",";
            shvac+=context.getResources().getString(R.string.ls_hvac_mode_3);
            wheelValues=shvac.split(",");
            if(wheelValues.length>0)
            {
              ArrayWheelAdapter<String> adapter=new ArrayWheelAdapter<String>(context, wheelValues);
              adapter.setItemResource(R.layout.wheel_text_item);
              adapter.setItemTextResource(R.id.text);
              int wheelSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,factor,r2.getDisplayMetrics())+0.5);
              adapter.setTextSize(wheelSize);
              wheelRow=selrow;

              int curItem=selrow.ival-1;
              if(curItem<0) curItem=0;
              curWheelValue=wheelValues[curItem];
              curWheelSelRow=curItem;
              wheel.setViewAdapter(adapter);
              wheel.addChangingListener(new OnWheelChangedListener()
                      {
                        @Override
                        public void onChanged(WheelView wheel, int oldValue, int newValue)
                        {
                          curWheelSelRow=newValue;
                          curWheelValue=wheelValues[newValue];
                        }
                      });

              wheel.setCurrentItem(curItem);

              Button button1 = (Button) popup.getContentView().findViewById(R.id.popupButton1);
              button1.setText(R.string.ls_cancel);
              button1.setOnClickListener(popupCancelWheelListener);
              wheelSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,((pageActivity)abstractActivity).iKNX.appSettings.GSF*130.0f,r2.getDisplayMetrics())+0.5);
              LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(wheelSize, LayoutParams.WRAP_CONTENT);
              params.setMargins(margins,margins,margins,margins);
              button1.setLayoutParams(params);
              button1.setPadding(margins,margins,margins,margins);
              // The HVAC buttons use 1.2 factor as text size, larger than the 1005 wheel buttons.
              float textSize=(int)(factor*1.2+0.5);
              button1.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);

              Button button2 = (Button) popup.getContentView().findViewById(R.id.popupButton2);
              button2.setText(R.string.ls_ok);
              button2.setOnClickListener(popupOKWheelListener);
              wheelSize=(int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,((pageActivity)abstractActivity).iKNX.appSettings.GSF*130.0f,r2.getDisplayMetrics())+0.5);
              LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(wheelSize, LayoutParams.WRAP_CONTENT);
              params2.setMargins(margins,margins,margins,margins);
              button2.setPadding(margins,margins,margins,margins);
              button2.setLayoutParams(params2);
              button2.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
              popup.showAtLocation((View) abstractActivity.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);

            }
          }

        }
        if(SType==8) // add action visible list
        {
          int position=v.getId();
          SetupRow selrow=null;
          selrow= setupController.getTreeItem(0,position);
          // Tapping a group flips its ival, the value that decides its plus icon, and updateTable
          // rebuilds the list.
          if(selrow.type==-99999)
          {
            if(selrow.ival==1)
            {
              selrow.ival=0;
            }
            else
            {
              selrow.ival=1;
            }
            setupController.updateTable();
          }
          else if(selrow.type==1001&&selrow.subs!=null)
          {
            // A subpage with subs opens them as a new SType 88 screen, linked back through
            // parentSC.
            RelativeLayout thisContainer=setupController.container;
            ArrayList<SetupRow> zz=selrow.subs;
            SetupController cc = new SetupController(abstractActivity,88,thisContainer,zz);
            cc.parentSC=setupController;
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(cc,setupController,true);
          }
          else
          {
            ((pageActivity)abstractActivity).layoutController.popCTViewController(false);
            // Any other row is chosen as an action: this screen is popped and the row goes to the
            // first parent that is set, checked in the order parentSimuC, parentScCA, parentScC,
            // parentSC, together with objDep.
            if(setupController.parentSimuC!=null) setupController.parentSimuC.addAction(selrow,setupController.objDep);
            else if(setupController.parentScCA!=null) setupController.parentScCA.addAction(selrow,setupController.objDep);
            else if(setupController.parentScC!=null) setupController.parentScC.addAction(selrow,setupController.objDep);
            else if(setupController.parentSC!=null) setupController.parentSC.addAction(selrow,setupController.objDep);
          }
        }

        if(SType==9) // alert log
        {
          int position=v.getId();
          SetupRow selrow=null;
          selrow=items.get(position);
          // Entries with a positive ival open a warning with their details; a row whose ival is 0
          // or less clears the log through setupController.
          if(selrow.ival>0) ((pageActivity)abstractActivity).showWarning(abstractActivity.getResources().getString(R.string.app_name),selrow.name,true,selrow.ival,selrow.rvalue,selrow.sval);
          else setupController.clearLog();
        }
        if(SType==11)
        {
          int position=v.getId();
          final SetupRow selrow=items.get(position);
          if(selrow.type==100) // new schedule entry
          {
            // A new entry starts enabled, on every weekday (127), at hour 255, the wildcard, and
            // minute 0, so getSchedulerText shows "*:00". nr is the current item count, and
            // currentedit -1 marks the entry as new for ScheduleController.
            SetupRow return_SR=new SetupRow();

            return_SR.enabled=true;
            return_SR.enabledComponent=-1;
            return_SR.enabledSR=null;
            return_SR.enabledComponentOptions=0;
            return_SR.name="";
            return_SR.type=0;
            return_SR.year=0;
            return_SR.month=0;
            return_SR.day=0;
            return_SR.wday=127;
            return_SR.hour=255;
            return_SR.minute=0;
            return_SR.componentID=-1;
            return_SR.ival=0;
            return_SR.fval=0;
            return_SR.rvalue=0;
            return_SR.gvalue=0;
            return_SR.bvalue=0;
            return_SR.command="";
            return_SR.commandSR=null;
            return_SR.sun=setupController.sunenabled;
            return_SR.nr=items.size();
            setupController.currentedit=-1;

            RelativeLayout thisContainer=setupController.container;
            SetupController thisSC=setupController;
            ScheduleController psc = new ScheduleController(abstractActivity,thisContainer,return_SR,thisSC);
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(psc,setupController,true);

          }
          else if(!selrow.pin)
          {
            // Existing entries that are not PIN rows are copied before editing, and currentedit
            // records their position; PIN rows ignore taps here.
            SetupRow return_SR=new SetupRow();
            return_SR.copy(selrow);
            setupController.currentedit=position;
            RelativeLayout thisContainer=setupController.container;
            SetupController thisSC=setupController;
            ScheduleController psc = new ScheduleController(abstractActivity,thisContainer,return_SR,thisSC);
            ((pageActivity)abstractActivity).layoutController.pushCTViewController(psc,setupController,true);
          }
        }

      }
    };

  /**
   * The account row's minus button calls accountMin on the activity.
   */
  private View.OnClickListener minButtonListener=new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      context.accountMin();
    }
  };
  /**
   * The account row's plus button calls accountPlus on the activity.
   */
  private View.OnClickListener plusButtonListener=new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      context.accountPlus();
    }
  };

	/**
	 * Stops and hides the scenario status spinner started by CellListener; it does nothing if no
	 * type 102 row was built yet.
	 */
	public void stopLoadingScenarioStatus() {
		if(this.loadSceneSettings!=null) {
			this.loadSceneSettings.clearAnimation();
			this.loadSceneSettings.setVisibility(View.GONE);
		}

	}

  /**
   * Wheel popup state: the chosen index, its text, the listed values and the row the choice is
   * written to on OK.
   */
  private int curWheelSelRow;
  private String curWheelValue;
  private String[] wheelValues;
  private SetupRow wheelRow;

  /**
   * Cancel closes the wheel and clears focET; the row keeps its old value.
   */
  private View.OnClickListener popupCancelWheelListener=new View.OnClickListener()
  {
    @Override
    public void onClick(View v) {
      popup.dismiss();
      focET=null;
    }
  };
  /**
   * OK writes the choice into the row: HVAC rows (31) store index plus 1, so the third entry gives
   * ival 3, and other rows store the text in sval. The list is rebuilt through
   * notifyDataSetChanged before the row is previewed.
   */
  private View.OnClickListener popupOKWheelListener=new View.OnClickListener()
  {
    @Override
    public void onClick(View v)
    {
      if(wheelRow!=null&&curWheelValue!=null)
      {
        if(wheelRow.type==31) wheelRow.ival=curWheelSelRow+1;
        else
          wheelRow.sval=curWheelValue;
      }
      focET=null;
      popup.dismiss();
      notifyDataSetChanged();
      if(wheelRow!=null&&curWheelValue!=null)
      {
        setupController.previewSetupRow(wheelRow);
      }

    }

  };

}
