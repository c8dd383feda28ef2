/*
 * Builds a form where the user enters a username, password and host, then taps an update cell to
 * start a CA certificate update through pa.iKNX. The constructor inflates the layout into the
 * inherited view, sizes every cell and text from one scale value, and attaches the shared
 * listeners. CellListener, ETFCL and ETOEAL share focusET, the field that currently holds keyboard
 * focus, so tapping another cell, pressing Done or losing focus hides the soft keyboard. The
 * update cell shows a loading indicator, and resultCA hides it and turns the integer result into a
 * message. While processinPopup is true, focus and editor events are ignored.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

@SuppressLint("InflateParams")
public class CACertSetupController extends CTViewController
{
	/**
	 * Holds this controller so the anonymous listeners, where this means the listener, can pass it
	 * to testCACERTupdate.
	 */
	public CACertSetupController self;
	public pageActivity pa;
	public FrameLayout mview;
	public ScrollView sview;
	public LinearLayout linlay;


	public int fgColor = 0;

	public LinearLayout usernamecell;
	public EditText usernamevalue;

	public LinearLayout passwordcell;
	public EditText passwordvalue;


	public LinearLayout iphostcell;
	public EditText iphostvalue;

	public LinearLayout docheckcell;
	public RelativeLayout container;
	/**
	 * All four cells share this listener. It first drops the focus and keyboard of any field
	 * unless the tap is on that field's own cell, then acts only if the tap was on the update
	 * cell.
	 */
	private OnClickListener CellListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The local pa shadows the field of the same name and is cast from the inherited
			// context.
			pageActivity pa = (pageActivity) context;

			// tapping the cell of the field that already has focus keeps the keyboard open
			boolean dochk = true;
			// Each line can only clear the flag, so the order of the three checks does not matter.
			dochk = (v == usernamecell && focusET == usernamevalue) ? false : dochk;
			dochk = (v == passwordcell && focusET == passwordvalue) ? false : dochk;
			dochk = (v == iphostcell && focusET == iphostvalue) ? false : dochk;

			if (dochk)
			{
				if (focusET != null)
				{
					focusET.clearFocus();
					InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
					// Uses the tapped cell's window token, which works because the cell and the
					// field are in the same window.
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					focusET = null;
				}
			}
			if (v == docheckcell)
			{
				String u = usernamevalue.getText().toString();
				String p = passwordvalue.getText().toString();
				String host = iphostvalue.getText().toString();
				// Only an empty host blocks the update; an empty username or password is still
				// sent. Example: host "" means the tap only hides the keyboard.
				if (host.length() > 0)
				{
					// The loading indicator is shown before the call; every branch of resultCA
					// hides it again.
					pa.iKNX.showLoading(pa.getResources().getString(R.string.ls_updatingppp));
					pa.iKNX.testCACERTupdate(u, p, host,self);
				}
			}
		}
	};

	/**
	 * The EditText that has focus, or null; ETFCL sets it, and CellListener and ETOEAL reset it to
	 * null.
	 */
	public EditText focusET = null;


	public boolean objDep = false;
	/**
	 * When true, ETFCL returns at once and ETOEAL consumes every editor action without hiding the
	 * keyboard; nothing here sets it.
	 */
	public boolean processinPopup = false;

	public ConfigSetupController parent = null;

	public CACertSetupController(Context context, RelativeLayout thecontainer)
	{
		super(context, thecontainer);
		self = this;

		pa = (pageActivity) context;

		pa.iKNX.configMenuDisplayed = true;
		Resources r = pa.getResources();


		LayoutInflater inflater = (LayoutInflater) pa.getLayoutInflater();
		// With attachToRoot true, inflate returns the root, so mview is the inherited view itself,
		// and that view must be a FrameLayout for the cast to succeed.
		mview = (FrameLayout) inflater.inflate(R.layout.cacertsetup, view, true);
		sview = (ScrollView) mview.findViewById(R.id.scrollview);
		linlay = (LinearLayout) sview.findViewById(R.id.linlayconfig);

		barBgColor = pa.layoutController.styler.barBGColor();
		barFgColor = 0xFFFFFFFF;
		backgroundColor = Color.argb(0xff, 0xff, 0xff, 0xff);


		float GSF = (float) ((pageActivity) this.pageAct).iKNX.appSettings.GSF;
		float FSTIC = (float) (GSF * pageAct.iKNX.BJEREM);
		// All sizes are multiples of FSTIC in dip converted to pixels, and adding 0.5 before the
		// int cast rounds to the nearest pixel. Example: FSTIC 10 at density 2.0 gives margin1 =
		// 30 dip = 60 px, and cellheight = 42 dip = 84 px.
		int margin1 = (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 3f, r.getDisplayMetrics()));
		int margin2 = (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 1f, r.getDisplayMetrics()));
		int margin3 = (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 0.5f, r.getDisplayMetrics()));
		int cvwidth = (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 2f, r.getDisplayMetrics()));
		int cvheight = (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 2f + 2f, r.getDisplayMetrics()));
		int cellheight = (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 4.0f + 2f, r.getDisplayMetrics()));
		title = r.getString(R.string.ls_cacert_update_cacert);

		//--- define metrics
		LayoutParams labelparams = new LinearLayout.LayoutParams(margin1, margin1, 3f);
		// labelparams, built on the line above with margin1 as both width and height and weight 3,
		// is one object shared by all four labels, so changing it resizes every label.
		labelparams.setMargins(margin2, 0, margin3, 0);
		// valueparams is also one shared object, used by all three fields, with weight 2 against
		// the labels' 3 and a height of FSTIC * 2.25 dip.
		LayoutParams valueparams = new LinearLayout.LayoutParams(cvwidth, (int) (0.5 + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, FSTIC * 2.25f, r.getDisplayMetrics())), 2f);
		valueparams.leftMargin = margin2;
		valueparams.rightMargin = margin2;


		usernamecell = (LinearLayout) linlay.findViewById(R.id.usernamecell);
		usernamecell.setClickable(true);
		usernamecell.setOnClickListener(CellListener);
		// Each cell gets its own full-width LayoutParams with the common cellheight.
		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellheight);
		usernamecell.setLayoutParams(layoutParams);

		TextView tv = (TextView) linlay.findViewById(R.id.usernametext);
		tv.setLayoutParams(labelparams);
		// Text size is FSTIC rounded to a whole sp value, for example 10.4 becomes 10 sp.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));

		usernamevalue = (EditText) usernamecell.findViewById(R.id.usernamevalue);
		usernamevalue.setLayoutParams(valueparams);
		usernamevalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));
		// The visible-password variation keeps the username readable, unlike the masked variation
		// used for passwordvalue.
		usernamevalue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		usernamevalue.setText("");
		usernamevalue.setOnEditorActionListener(ETOEAL);
		// Setting the Done action makes the keyboard's action key send IME_ACTION_DONE, which
		// ETOEAL handles.
		usernamevalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
		usernamevalue.setOnFocusChangeListener(ETFCL);


		passwordcell = (LinearLayout) linlay.findViewById(R.id.passwordcell);
		passwordcell.setClickable(true);
		passwordcell.setOnClickListener(CellListener);
		layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellheight);
		passwordcell.setLayoutParams(layoutParams);

		tv = (TextView) linlay.findViewById(R.id.passwordtext);
		tv.setLayoutParams(labelparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));

		passwordvalue = (EditText) passwordcell.findViewById(R.id.passwordvalue);
		passwordvalue.setLayoutParams(valueparams);
		passwordvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));
		passwordvalue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordvalue.setText("");
		passwordvalue.setOnEditorActionListener(ETOEAL);
		passwordvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
		passwordvalue.setOnFocusChangeListener(ETFCL);


		iphostcell = (LinearLayout) linlay.findViewById(R.id.iphostcell);
		iphostcell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellheight));
		iphostcell.setClickable(true);
		iphostcell.setOnClickListener(CellListener);

		tv = (TextView) linlay.findViewById(R.id.iphosttext);
		tv.setLayoutParams(labelparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));

		iphostvalue = (EditText) iphostcell.findViewById(R.id.iphostvalue);
		iphostvalue.setLayoutParams(valueparams);
		iphostvalue.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));
		iphostvalue.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		iphostvalue.setOnEditorActionListener(ETOEAL);
		iphostvalue.setImeOptions(EditorInfo.IME_ACTION_DONE);
		iphostvalue.setOnFocusChangeListener(ETFCL);
		iphostvalue.setText("");

		docheckcell = (LinearLayout) linlay.findViewById(R.id.updatecacell);
		docheckcell.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, cellheight));
		docheckcell.setClickable(true);
		docheckcell.setOnClickListener(CellListener);

		tv = (TextView) linlay.findViewById(R.id.updatecacerts);
		tv.setLayoutParams(labelparams);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (0.5 + FSTIC * 1f));

		// Called last, after the title and bar colors above have been set.
		pa.updateBar();
	}


	OnFocusChangeListener ETFCL = new OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (processinPopup) return;
			if (hasFocus)
			{
				// Clearing the old field keeps at most one field recorded in focusET.
				if (focusET != v && focusET != null)
				{
					focusET.clearFocus();
				}
				focusET = (EditText) v;
			}
			else
			{
				// On loss of focus the keyboard is hidden, but focusET is left unchanged here.
				InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		}
	};


	TextView.OnEditorActionListener ETOEAL = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{

			if (processinPopup) return true;
			// IME_NULL covers the Enter key and IME_ACTION_DONE covers the Done key. Both hide the
			// keyboard and end editing, and returning true consumes the event. Other actions
			// return false for default handling.
			if ((actionId == EditorInfo.IME_NULL) || (actionId == EditorInfo.IME_ACTION_DONE))
			{
				InputMethodManager imm = (InputMethodManager) pa.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if (focusET != null)
				{
					focusET.clearFocus();
					focusET = null;
				}
				return true;
			}
			return false;
		}
	};

	public void resultCA(int resultcode)
	{
		// Code 0 is the only case shown under the update title. Codes -1 and -2 get their own
		// texts, and any other code gets the code3 text; for example, 5 shows code3 under the
		// warning title.
		if(resultcode==0)
		{
			pa.iKNX.hideLoading();
			pa.showWarning(pa.getResources().getString(R.string.ls_cacert_update_cacert), pa.getResources().getString(R.string.ls_cacert_code0), true);
		}
		else if(resultcode==-1){
			pa.iKNX.hideLoading();
			pa.showWarning(pa.getResources().getString(R.string.ls_warning), pa.getResources().getString(R.string.ls_cacert_code1), true);
		}
		else if(resultcode==-2){
			pa.iKNX.hideLoading();
			pa.showWarning(pa.getResources().getString(R.string.ls_warning), pa.getResources().getString(R.string.ls_cacert_code2), true);
		}
		else
		{
			pa.iKNX.hideLoading();
			pa.showWarning(pa.getResources().getString(R.string.ls_warning), pa.getResources().getString(R.string.ls_cacert_code3), true);
		}
	}

	public void setUP(String username, String password,String iphost)
	{
		// Overwrites the empty strings set in the constructor and does not start an update.
		usernamevalue.setText(username);
		passwordvalue.setText(password);
		iphostvalue.setText(iphost);
	}

	@Override
	public void willHide()
	{
		// Clears the sendercacert reference in pa.iKNX when this screen hides.
		pa.iKNX.sendercacert=null;
	}



	/**
	 * Empty: the fields change only by typing or through setUP.
	 */
	public void refreshValues()
	{
	}

	public void refreshValuesEx(boolean firstact)
	{
	}


	/**
	 * This screen ignores swipes, indicator counts and table updates, so these overrides are
	 * empty.
	 */
	@Override
	public void swipeLeft(View v)
	{
	}

	@Override
	public void swipeRight(View v)
	{
	}

	@Override
	public void plusIndicatorCount()
	{
	}


	@Override
	public void minIndicatorCount()
	{
	}

	@Override
	public void updateTable()
	{
		// do nothing
	}
	
	@Override
	public void refreshTable()
	{
		// do nothing
	}
}
