/*
 * Supplies a ListView with one cell view per component of a page section. Each cell is built the
 * first time its row is requested and cached by component index, so later requests reuse that view
 * and only resize it. When onPullLayout is set, an extra "updating" row built in the constructor
 * takes list row 0 and every component row shifts down by one; getCount, getView and getPosition
 * all account for that shift. Tapping a page cell either pushes a new page controller through the
 * activity's layout controller or, when that cell needs a PIN, first shows a PIN popup whose OK
 * path compares the entered digits with the cell's PIN. The context must be a pageActivity,
 * because the constructor and the listeners cast it.
 */
package de.evmevan.controltouch;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.cells.CameraCell;
import de.evmevan.controltouch.cells.DimmerCell;
import de.evmevan.controltouch.cells.EmptyCell;
import de.evmevan.controltouch.cells.FlexTextCell;
import de.evmevan.controltouch.cells.FreeControlCell;
import de.evmevan.controltouch.cells.FreeValueCell;
import de.evmevan.controltouch.cells.GraphCell;
import de.evmevan.controltouch.cells.GroupHeaderCell;
import de.evmevan.controltouch.cells.IconRowCell;
import de.evmevan.controltouch.cells.PageCell;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.cells.RTCCell;
import de.evmevan.controltouch.cells.SendValueCell;
import de.evmevan.controltouch.cells.SonosCell;
import de.evmevan.controltouch.cells.StartCell;
import de.evmevan.controltouch.cells.SwitchCell;
import de.evmevan.controltouch.cells.TimeCell;
import de.evmevan.controltouch.cells.URLCell;
import de.evmevan.controltouch.iKNX.iKNXController;

import java.util.Timer;
import java.util.TimerTask;

/**************************************************************
 * Adapter für ListView. Wird für Seiten benötigt
 **************************************************************/
public class PageAdapter extends ArrayAdapter<PageComponent>
{
    /**
     * Cast to pageActivity wherever the activity, its iKNX controller or its layout controller is
     * needed.
     */
    private Context context;
    /**
     * Colors handed to each cell when it is first built; a cached cell keeps the values it got
     * then, and pullLayout, built in the constructor, gets the initial 0.
     */
    public  int fgColor = 0;
    public  int fgColor2 = 0;
    private PageComponent section;
    /**
     * Captured once in the constructor, so getCount and getPosition do not see later changes to
     * the section's cell count.
     */
    private int pcount;

    private CTPageController pageController;
    /**
     * Keyed by component index (posNew), not list row, so showing or hiding the pull row does not
     * invalidate cached cells.
     */
    private SparseArray<View> views;
    /**
     * Passed to each page controller created from a tapped page cell.
     */
    public RelativeLayout container;

    /**
     * PIN popup state: popupMem is reset to 0 when the popup opens and set to 1 after a successful
     * push; popupMemPIN and popupMemPC keep the tapped cell's PIN and component for the OK
     * listener.
     */
    private PopupWindow PINpopup;
    private int popupMem;
    private String popupMemPIN;
    private PageComponent popupMemPC;

    /**
     * When true, a leading status row (pullLayout) is inserted before the component rows.
     */
    public boolean onPullLayout = false;
    public EmptyCell pullLayout;

    // Konstruktor
    public PageAdapter(Context context, RelativeLayout father, CTPageController pageController, int textViewResourceId, PageComponent section)
    {
        // Items are never added to the ArrayAdapter's own list; count, item and position come from
        // the overrides below, which read the section directly.
        super(context, textViewResourceId);
        views = new SparseArray<View>();
        this.container=father;
        this.section=section;
        this.context=context;
        this.pageController=pageController;
        pcount = section.getNumberOfCells();

        // Built with a null component and kept hidden until getView hands it out as row 0.
        pullLayout = new EmptyCell(context,pageController,null,fgColor,fgColor2);
        pullLayout.setBackgroundColor(Color.parseColor("#ff1e2a38"));
        TextView text = (TextView) pullLayout.findViewById(R.id.name);
        text.setTextColor(Color.WHITE);
        pageActivity pgActivity = (pageActivity) context;
        iKNXController ik = pgActivity.iKNX;
        float uT = ik.appSettings.GSF * ik.BJEREM;
        Resources res=pgActivity.getResources();
        LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // applyDimension turns dip into pixels, and adding 0.5 before the int cast rounds to
        // nearest; with uT 1 and density 2.0 this gives 2.5, so 2 px, and a bottom margin of 1 px.
        int marginLR = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1*uT,res.getDisplayMetrics())+0.5);
        textParams.setMargins(marginLR,0,marginLR,marginLR/2);
        text.setLayoutParams(textParams);
        text.setText(context.getResources().getString(R.string.ls_updating_profile_please_wait));
        text.setGravity(Gravity.BOTTOM | Gravity.CENTER);
        pullLayout.setVisibility(View.GONE);


        LinearLayout llm = (LinearLayout) pullLayout.findViewById(R.id.emptycell_llm);
        // Outer block is 6*uT+2 dip tall and the inner one 6*uT dip; with uT 1 and density 2.0
        // that is 16 px and 12 px after rounding.
        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6*uT+2,res.getDisplayMetrics())+0.5));
        llm.setLayoutParams(fp);
        LinearLayout ll = (LinearLayout) pullLayout.findViewById(R.id.emptycell_ll);
        LinearLayout.LayoutParams lipa = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,6*uT,res.getDisplayMetrics())+0.5),1.0f);
        ll.setLayoutParams(lipa);
    }

    /**
     * Adds one row for the pull layout; with 5 components this returns 6 while onPullLayout is
     * set.
     */
    public int getCount()
    {
        return (onPullLayout?pcount+1:pcount);
    }

    /**
     * Takes a component index, not a list row; getView converts the row to posNew before calling
     * it.
     */
    public PageComponent getItem(int i)
    {
        return section.getCell(i);
    }

    /**
     * Returns 0 for every row, so ids do not tell rows apart.
     */
    public long getItemId(int i)
    {
        return 0;
    }

    /**
     * Runs on the UI thread: hides the soft keyboard for the currently focused view and clears
     * that focus; does nothing when no view has focus.
     */
    private Runnable hideKeyboardTimer = new Runnable()
    {
        public void run()
        {
            Activity scr=(pageActivity)context;
            View v = scr.getCurrentFocus();
            InputMethodManager imm = (InputMethodManager)scr.getSystemService(Context.INPUT_METHOD_SERVICE);
            if ((imm != null) && (v != null))
            {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            if (v != null)
            {
                v.clearFocus();
            }
        }
    };

    /**
     * Bridges from the Timer's background thread to the UI thread, because input-method and focus
     * calls must run there.
     */
    private void timerMethod(Runnable act)
    {
        //This method is called directly by the timer
        //and runs in the same thread as the timer.
        //We call the method that will work with the UI
        //through the runOnUiThread method.
        pageActivity scr=(pageActivity) context;
        scr.runOnUiThread(act);
    }

    /**
     * Schedules one delayed hide on a new java.util.Timer; a delay of 0 or less schedules nothing
     * rather than hiding at once.
     */
    public void hideKeyBoard(int msecs)
    {
        Timer timer;
        if (msecs>0)
        {
            timer = new Timer();
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    timerMethod(hideKeyboardTimer);
                }
            }, msecs);
        }
    }

    /**
     * Ignores convertView and relies on its own cache, so each component gets exactly one cell
     * object for the adapter's lifetime.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        BaseCell cell;
        // Maps the list row to a component index; with the pull row shown, row 3 becomes component
        // 2, and row 0 is answered by the branch below before posNew is used.
        int posNew=(onPullLayout?position-1:position);
        if ((onPullLayout) && (position == 0))
        {
            pullLayout.setVisibility(View.VISIBLE);
            return pullLayout;
        }
        // Cache hit: the existing cell is only resized, so construction and the type dispatch
        // below run once per component.
        View v = views.get(posNew);
        if (v != null)
        {
            cell = (BaseCell) v;
            cell.resizeCell();
            return v;
        }

        // Bei zweiter Anforderung der View wird das hier uninteressant
        // Seitenparameter abrufen
        PageComponent pc = getItem(posNew);
        if (pc != null)
        {
            // Dispatches on the component's type string with exact, case-sensitive comparison; any
            // type not listed falls through to an EmptyCell.
            if (pc.type.compareTo("page") == 0)
            {
                v = cell = new PageCell(context, pageController, pc, fgColor, fgColor2, PageListener);
            } else if (pc.type.compareTo("switch") == 0)
            {
                // Schalter
                v = cell = new SwitchCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("dimmer") == 0)
            {
                v = cell = new DimmerCell(context, pageController, pc, fgColor, fgColor2, posNew);
            } else if (pc.type.compareTo("wind") == 0)
            {
                // The measured-value types share FreeValueCell and differ only in the integer
                // argument and unit suffix passed here.
                v = cell = new FreeValueCell(context, pageController, pc, fgColor, fgColor2, 1, " m/s", "");
            } else if (pc.type.compareTo("tempc") == 0)
            {
                v = cell = new FreeValueCell(context, pageController, pc, fgColor, fgColor2, 2, " °C", "");
            } else if (pc.type.compareTo("inten") == 0)
            {
                v = cell = new FreeValueCell(context, pageController, pc, fgColor, fgColor2, 0, " lux", "");
            } else if (pc.type.compareTo("press") == 0)
            {
                v = cell = new FreeValueCell(context, pageController, pc, fgColor, fgColor2, 0, " Pa", "");
            } else if (pc.type.compareTo("humid") == 0)
            {
                v = cell = new FreeValueCell(context, pageController, pc, fgColor, fgColor2, 1, " %%", "");
            } else if (pc.type.compareTo("freevalue") == 0)
            {
                v = cell = new FreeValueCell(context, pageController, pc, fgColor, fgColor2, 2, "", "");
            } else if (pc.type.compareTo("sendvalue") == 0)
            {
                v = cell = new SendValueCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("freecontrol") == 0)
            {
                // freecontrol and tempcontrol share FreeControlCell and differ only in the
                // integer, suffix, float and string arguments passed here.
                v = cell = new FreeControlCell(context, pageController, pc, fgColor, fgColor2, 2, "", 5.0f, "5.001");
            } else if (pc.type.compareTo("tempcontrol") == 0)
            {
                v = cell = new FreeControlCell(context, pageController, pc, fgColor, fgColor2, 2, " °C", Float.valueOf("0.5"), "9.001");
            } else if (pc.type.compareTo("time") == 0)
            {
                v = cell = new TimeCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("start") == 0)
            {
                v = cell = new StartCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("rgb") == 0)
            {
                // RGBCell takes an extra null argument and the component name in addition to the
                // arguments the other cells receive.
                v = cell = new RGBCell(context, pageController, pc, null, pc.name, fgColor, fgColor2);
            } else if (pc.type.compareTo("camera") == 0)
            {
                v = cell = new CameraCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("flextext") == 0)
            {
                v = cell = new FlexTextCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("iconrow") == 0)
            {
                v = cell = new IconRowCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("url") == 0)
            {
                v = cell = new URLCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("graph") == 0)
            {
                v = cell = new GraphCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("groupheader") == 0)
            {
                v = cell = new GroupHeaderCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("sonos") == 0)
            {
                v = cell = new SonosCell(context, pageController, pc, fgColor, fgColor2);
            } else if (pc.type.compareTo("rtc") == 0)
            {
                v = cell = new RTCCell(context, pageController, pc, fgColor, fgColor2);
            } else
            {
                v = cell = new EmptyCell(context, pageController, pc, fgColor, fgColor2);
            }
            // Reapplies fgColor2 on the cell field after construction.
            cell.fgColor2 = fgColor2;
        }
        // Caches the view under the component index so the next request for this row takes the
        // fast path above.
        views.put(posNew, v);
        cell = (BaseCell) v;
        // Marks the cell for component 0, not list row 0, so the flag stays on the first component
        // whether or not the pull row is shown.
        if (posNew == 0) cell.first = true;

        return v;
    }

    /**
     * Matches by reference identity (==), not equals, and returns a list row; a component at index
     * 2 yields row 3 while the pull row is shown.
     */
    @Override
    public int getPosition(PageComponent lPC)
    {
        for (int i=0;i<pcount;i++)
        {
            if (section.getCell(i)==lPC) return (onPullLayout?i+1:i);
        }
        // Not found gives -1, or 0 while the pull row is shown, which is the pull row's own
        // position.
        return (onPullLayout?0:-1);
    }

    /**
     * After this views is null, so getView, unselectViews and viewOfPage must not run on this
     * adapter again.
     */
    public void onDestroy()
    {
        views.clear();
        views = null;
    }

    /**
     * Selects only the given cell and deselects every other cached cell; passing null deselects
     * them all, and cells never built are untouched.
     */
    public void unselectViews(BaseCell nc)
    {
        BaseCell c;
        // Walks every cached cell by storage index, whatever its component index.
        for (int i=0; i<views.size(); i++)
        {
            View v = views.valueAt(i);
            if ((v != null) && (v instanceof BaseCell))
            {
                c = (BaseCell) v;
                if (c == nc) c.setSelected(true); else c.setSelected(false);
            }
        }
    }

    // Liefert die (letzte) Zelle, die zur angegebenen Seitenkomponente gehört
    public BaseCell viewOfPage(PageComponent lPC)
    {
        // Keeps overwriting on each match, so with duplicates the cell stored last in key order
        // wins; returns null if the component has no cached cell.
        BaseCell found = null;
        BaseCell c;
        for (int i=0; i<views.size(); i++)
        {
            View v = views.valueAt(i);
            if ((v != null) && (v instanceof BaseCell))
            {
                c = (BaseCell) v;
                if (c.pageComponent == lPC) found = c;
            }
        }
        return found;
    }

    /**
     * The clicked view carries its PageComponent as tag and sits directly inside a PageCell, which
     * holds the PIN flag and PIN.
     */
    private View.OnClickListener PageListener=new View.OnClickListener() {
        @SuppressLint("InflateParams")
        public void onClick(View v) {
            PageComponent pc=(PageComponent) v.getTag();
            PageCell pp=(PageCell)v.getParent();
            if (pp.PINreq)
            {
                Resources res=context.getResources();
                pageActivity pgActivity = (pageActivity) context;
                // Popup buttons are 160 by 40 dip scaled by GSF, converted to pixels with the same
                // round-to-nearest step as above.
                LinearLayout.LayoutParams textParams=new LinearLayout.LayoutParams((int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,160*pgActivity.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5), (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,40*pgActivity.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5));
                int marginT = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,5*pgActivity.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
                int marginR = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,2*pgActivity.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
                int marginB = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1*pgActivity.iKNX.appSettings.GSF,res.getDisplayMetrics())+0.5);
                textParams.setMargins(0, marginT,marginR, marginB);
                // Reset for each popup so the OK listener may push once for this tap.
                popupMem = 0;
                popupMemPIN = pp.PIN;
                popupMemPC = pc;

                // instantiate the popup.xml layout file
                LayoutInflater layoutInflater = (LayoutInflater)pgActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View customView = layoutInflater.inflate(R.layout.popup_pin,null,false);
                /*
                 * public PopupWindow (View contentView, int width, int height)
				 * 		Create a new popup window which can display the contentView.
				 * 		Parameters
				 *		contentView : the popup's content
				 *		width : the popup's width
				 *		height : the popup's height
				 */
                // instantiate popup window
                PINpopup = new PopupWindow(customView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
                TextView textView = (TextView) PINpopup.getContentView().findViewById(R.id.popupText1);
                textView.setText(R.string.ls_please_enter_pin);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * pgActivity.iKNX.appSettings.GSF + 0.5));
                EditText pinEdit = (EditText) PINpopup.getContentView().findViewById(R.id.popupEdit1);
                pinEdit.setText("");
                pinEdit.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * pgActivity.iKNX.appSettings.GSF + 0.5));
                pinEdit.setFocusable(true);
                // Masks the entry like a password, and the digits key listener then limits
                // accepted characters to digits.
                pinEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                pinEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                pinEdit.setKeyListener(DigitsKeyListener.getInstance());
                pinEdit.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
                    {
                        // IME_NULL covers the hardware Enter key and IME_ACTION_DONE the
                        // keyboard's Done key; both run the OK logic with a null view, which it
                        // does not use.
                        if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
                        {
                            popupOKListener.onClick(null);
                            return true;
                        }
                        return false;
                    }
                });
                pinEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus)
                    {
                        // Forces the soft keyboard up when the PIN field gains focus and toggles
                        // it again when focus leaves.
                        if (hasFocus == true)
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                        } else
                        {
                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        }
                    }
                });

                // instantiate Cancel button
                Button buttonC = (Button) PINpopup.getContentView().findViewById(R.id.popupButton1);
                buttonC.setLayoutParams(textParams);
                buttonC.setText(R.string.ls_cancel);
                buttonC.setOnClickListener(popupCancelListener);
                buttonC.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * pgActivity.iKNX.appSettings.GSF + 0.5));

                // instantiate OK button
                Button buttonOK = (Button) PINpopup.getContentView().findViewById(R.id.popupButton2);
                buttonOK.setLayoutParams(textParams);
                buttonOK.setText(R.string.ls_ok);
                buttonOK.setOnClickListener(popupOKListener);
                buttonOK.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * pgActivity.iKNX.appSettings.GSF + 0.5));

                PINpopup.setFocusable(true);
                // Centred over the panels layout and shifted 50 px upward.
                PINpopup.showAtLocation((View) pgActivity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, -50);
                pinEdit.requestFocus();
            }
            else
            {
                pageActivity vc=(pageActivity) context;
                // No PIN required: a new page controller is created for the component and pushed
                // over the current one.
                CTPageController pvc=CTPageController.createNewPageController(context,pc,container);
                vc.layoutController.pushCTViewController(pvc, pageController, true);
            }
        }
    };

    /**
     * Closes the popup and hides the keyboard without navigating anywhere.
     */
    private View.OnClickListener popupCancelListener = new View.OnClickListener() {
        public void onClick(View v)
        {
            EditText pinEdit = (EditText) PINpopup.getContentView().findViewById(R.id.popupEdit1);
            if (pinEdit != null) pinEdit.clearFocus();
            if (PINpopup != null) PINpopup.dismiss();
            pageActivity activity = (pageActivity) context;
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pinEdit.getWindowToken(), 0);
        }
    };
    /**
     * Reads the entry, closes the popup and hides the keyboard twice: at once and again after 150
     * ms through hideKeyBoard.
     */
    private View.OnClickListener popupOKListener = new View.OnClickListener() {
        public void onClick(View v)
        {
            pageActivity activity = (pageActivity) context;
            EditText pinEdit = (EditText) PINpopup.getContentView().findViewById(R.id.popupEdit1);
            String pin = "";
            if (pinEdit != null)
            {
                pin = pinEdit.getText().toString();
                pinEdit.clearFocus();
            }
            PINpopup.dismiss();
            InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(pinEdit.getWindowToken(), 0);
            hideKeyBoard(150);

            // Exact string match; stored "1234" with input "1234" pushes the page, while "123"
            // just closes the popup. popupMem set to 1 stops a second trigger, such as Enter and
            // then OK, from pushing twice.
            if ((popupMemPIN.compareTo(pin) == 0) && (popupMem == 0))
            {
                popupMem = 1;
                CTPageController pvc=CTPageController.createNewPageController(context,popupMemPC,container);
                activity.layoutController.pushCTViewController(pvc, pageController, true);
            }
        }
    };

}
