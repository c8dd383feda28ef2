/*
 * Base view for the cells of a page: concrete cells inflate their layout into v, and the show,
 * update and image hooks call checkSetup to attach click and touch handling once. A click goes
 * through onCellClick and onCellClickEx to selectCell, which reports the cell to its page
 * controller when one exists. Width changes on the cell marked first trigger a delayed layout
 * refresh of the view controller. The class also keeps a per-cell indicator count and provides
 * string-parsing helpers with defaults and a hex-to-UTF-8 decoder for subclasses.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PagePhotoController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.CheckableLinearLayout;
import de.evmevan.controltouch.pageActivity;

import java.util.Timer;
import java.util.TimerTask;

public class BaseCell extends FrameLayout {

	public Context				context;
	public CTViewController		viewController;
	public CTPageController		pageController;
	pageActivity				pageAct;
	public PageComponent		pageComponent;
	/**
	 * Only mirrors the selection flag passed to setSelected; the override does not call the
	 * superclass.
	 */
	public boolean				isSelected;
	public View					v;
	public int					fgColor, fgColor2;
	/**
	 * Set only once v is a CheckableLinearLayout, so for other views checkSetup reassigns the
	 * click listener on every call.
	 */
	protected boolean			setup = false;
	/**
	 * Lets a width change from zero trigger the layout refresh only the first time; later changes
	 * between non-zero widths still trigger it.
	 */
	boolean						fzero = true;
	private Runnable			resizedCell = new Runnable() {

		@Override
		public void run()
		{
			if (viewController != null)
				viewController.updateLayout();
		}
	};
	public boolean				enSIP;
	/**
	 * Reference count of active indicators for this cell; the page controller is told only on the
	 * 0 to 1 and 1 to 0 transitions.
	 */
	private int					indiCount;
	/**
	 * Only the cell with this flag set schedules a layout refresh from onSizeChanged.
	 */
	public boolean				first = false;

	public BaseCell(Context context, CTViewController controller, PageComponent pc, int fgColor, int fgColor2)
	{
		super(context);
		this.context = context;
		viewController = controller;
		// Stays null when the controller is not a page controller, so selectCell, onUserActivity
		// and updateIconStatus do nothing in that case.
		if (viewController instanceof CTPageController)
			this.pageController = (CTPageController) controller;
		else
			pageController = null;
		// The context must be a pageActivity, or this cast throws.
		pageAct = (pageActivity) context;
		this.pageComponent = pc;
		this.fgColor = fgColor;
		this.fgColor2 = fgColor2;
		indiCount = 0;
		enSIP = false;
		setup = false;
	}

	/**
	 * Called from the Timer thread, so it hands the Runnable to the activity's UI thread before
	 * any view is touched.
	 */
	private void timerMethod(Runnable resizedCell)
	{
		pageAct.runOnUiThread(resizedCell);
	}

	public void onResume()
	{

	}

	public void setActive(boolean active)
	{

	}

	public void onPause()
	{

	}

	public void onDestroy()
	{

	}

	public void callSIP()
	{

	}

	public void checkSetup()
	{
		if (v != null && !setup) {
			v.setOnClickListener(cellClickListener);
			if (v instanceof CheckableLinearLayout) {
				setup = true;
				((CheckableLinearLayout) v).setCellTouchListener(cellTouchListener);
				((CheckableLinearLayout) v).setCellClickListener(cellClickListener);
			}
		}
	}

	public void setValue(String value, String index, int counter)
	{

	}

	public void clearLLcolor()
	{
		v.findViewById(R.id.cellLeftLine).setBackgroundColor(Color.TRANSPARENT);
	}

	public void processStatusString(String status, String value1, String value2)
	{

	}

	public void processGroupString(String group, String startend, String value)
	{

	}

	public void willShow()
	{
		checkSetup();
	}

	public void willHide()
	{

	}

	public void didShow()
	{
		checkSetup();
	}

	public void didHide()
	{

	}

	public void orientationChanged()
	{

	}

	public void updateValue()
	{
		checkSetup();
	}

	protected OnClickListener	cellClickListener	= new OnClickListener() {

														@SuppressLint("InflateParams")
														@Override
														public void onClick(View v)
														{
															onCellClick();
														}
													};

	public void onCellClick()
	{
		onCellClickEx(false);
	}

	public void onCellClickEx(boolean lonLong)
	{
		selectCell();
	}

	/**
	 * Returns false so the touch is not consumed and the same view can still deliver the click
	 * handled by cellClickListener.
	 */
	protected OnTouchListener	cellTouchListener	= new OnTouchListener() {

														@SuppressLint("ClickableViewAccessibility")
														@Override
														public boolean onTouch(View v, MotionEvent event)
														{
															onCellTouch(v, event);
															return false;
														}
													};

	public void onCellTouch(View v, MotionEvent event)
	{

	}

	public void updateCustomImages()
	{
		checkSetup();
	}

	@Override
	public void setSelected(boolean selected)
	{
		isSelected = selected;
	}

	public void selectCell()
	{
		if (pageController != null)
			pageController.cellSelected(this);
	}

	/**
	 * Any parse failure, including a null string, yields defaultVal; for example "2.5" gives 2.5f
	 * and "abc" with default 1 gives 1.0f.
	 */
	public float getFValD(String StrVal, float defaultVal)
	{
		float fVal = defaultVal;
		try {
			fVal = Float.valueOf(StrVal).floatValue();
		} catch (Exception e) {
			fVal = defaultVal;
		}
		return fVal;
	}

	public int getIValD(String StrVal, int defaultVal)
	{
		int fVal = defaultVal;
		try {
			fVal = Integer.valueOf(StrVal).intValue();
		} catch (Exception e) {
			fVal = defaultVal;
		}
		return fVal;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Example: 0 to 480 schedules the refresh and clears fzero, so a later 0 to 480 does not,
		// while 480 to 600 still does; equal widths never schedule it.
		if (((oldw == 0 && fzero) || (oldw != 0)) && (w != oldw)) {
			// fzero is cleared only when the refresh is actually scheduled, so a zero-width change
			// ignored here can still trigger on a later pass.
			if (first && viewController != null) {
				if (oldw == 0)
					fzero = false;
				// update the layout on the UI thread shortly after the width changed
				Timer resizeTimer = new Timer();
				resizeTimer.schedule(new TimerTask() {

					@Override
					public void run()
					{
						timerMethod(resizedCell);
					}

				}, 100);
			}
		}
	}

	public void resizeCell()
	{

	}

	public void onUserActivity()
	{
		if (pageController != null) {
			if (pageController instanceof PagePhotoController) {
				((PagePhotoController) pageController).pageUserActive();
			}
		}
	}

	public void minIndicatorCount()
	{
		// Guarded so surplus decrements leave the count at zero without notifying the controller
		// again.
		if (indiCount > 0) {
			indiCount--;
			if (indiCount < 0)
				indiCount = 0;
			if (indiCount == 0)
				pageController.minIndicatorCount();
		}
	}

	public void plusIndicatorCount()
	{
		// Only the first indicator for this cell increments the page controller, so three plus
		// calls count once there.
		if (indiCount == 0)
			pageController.plusIndicatorCount();
		indiCount++;
	}

	String decodeFromHexidecimal(String token)
	{
		byte[] strBA = token.getBytes();
		// Two hex characters make one byte; a 7-character token yields 3 bytes and its last
		// character is ignored by the loop bound.
		byte[] baStr = new byte[strBA.length / 2];
		int indx = 0;
		for (int i = 0; i < strBA.length - 1; i += 2)
			baStr[indx++] = strToChar(strBA[i], strBA[i + 1]);
		String str = "";
		try {
			// If UTF-8 decoding throws, the method returns the empty string.
			str = new String(baStr, "UTF8");
		} catch (Exception e) {

		}
		return str;
	}

	// parses two hex digit characters into one byte
	byte strToChar(byte b, byte b2)
	{
		byte[] buffer = { 0, 0 };
		buffer[0] = b;
		buffer[1] = b2;
		String hex = new String(buffer);
		return (byte) Integer.parseInt(hex, 16);
	}

	public void updateIconStatus()
	{
		if (pageController != null) {
			pageController.updateIconStatus();
		}
	}
}
