package de.evmevan.controltouch.helperclasses;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * LinearLAyout extension that can be checked
 *
 */

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean mChecked = false;
	private static final int[] CHECKED_STATE_SET = {
			android.R.attr.state_checked
	};
	public boolean isConfigCell = false;
	public Object pcell = null;

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	@TargetApi(21)
	public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@TargetApi(11)
	public CheckableLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	public boolean isChecked() {
		return mChecked;
	}


	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved for state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		return drawableState;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev) ;
	}

	private View.OnTouchListener cellTouchListener = null;
	private View.OnClickListener cellClickListener = null;
	private boolean mDownTouch = false;

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// The touch listener sees every event first, and its result is ignored.
		if (cellTouchListener != null) cellTouchListener.onTouch(this, ev);

		switch (ev.getAction()) {
		// Returning true on down is what delivers the later up and cancel events. The tint marks
		// the press.
		case MotionEvent.ACTION_DOWN:
			setBackgroundColor(Color.parseColor("#33020204"));
			mDownTouch = true;
			return true;

		case MotionEvent.ACTION_UP:

			// The resting background is white for a config cell, tinted when checked, otherwise
			// transparent. setChecked and cancel use the same rule.
			if (!isConfigCell && mChecked) {
				setBackgroundColor(Color.parseColor("#33020204"));
			} else if (isConfigCell) setBackgroundColor(Color.parseColor("#ffffffff"));
			else setBackgroundColor(Color.parseColor("#00000000"));;  //clear highly visible background and re-display graphics to create image 'click' effect.

			// A click fires only for an up that follows a down here. The flag is cleared so a
			// repeated up cannot click again. The cell listener replaces performClick when set.
			if (mDownTouch) {
				mDownTouch = false;


				// Make sure the next click doesn't trigger this action again.

				//We have to use the parent's on click handling if there is one.
				// this allows ctrltouch to handle the click's itself.
			if (cellClickListener != null) cellClickListener.onClick(this);
				else performClick(); //Otherwise we'll assume that the user wants normal handling.
				return true;
			}
			break;


		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_OUTSIDE:
			// Clearing the flag stops a later up from clicking.
			mDownTouch = false;
			if (!isConfigCell && mChecked) {
				setBackgroundColor(Color.parseColor("#33020204"));
			} else  if (isConfigCell) setBackgroundColor(Color.parseColor("#ffffffff"));
			else setBackgroundColor(Color.parseColor("#00000000"));
			; // clear highly visible background and re-display graphics to create image 'click' effect.
		}

		// An up without a prior down, cancel and outside all fall through to the default handling.
		return super.onTouchEvent(ev);
	}

	public boolean performClick() {
		// Call the super implementation, which generates an AccessibilityEvent
		// and calls the onClick() listener on the view, if any
		return super.performClick();
	}

	public void setCellClickListener(OnClickListener clickListener) {
		cellClickListener = clickListener;
	}
	public void setCellTouchListener(OnTouchListener touchListener) {
		cellTouchListener = touchListener;
	}
	/*
	 * (non-Javadoc)
	 * @see android.widget.Checkable#setChecked(boolean)
	 */
	public void setChecked(boolean checked) {
		if (mChecked != checked)
		{
			mChecked = checked;
			refreshDrawableState();
		}
		// The background is reapplied even when the state is unchanged, so calling setChecked also
		// updates it after isConfigCell changes.
		if (!isConfigCell && mChecked) {
			setBackgroundColor(Color.parseColor("#33020204"));
		} else if (isConfigCell) setBackgroundColor(Color.parseColor("#ffffffff"));
		else setBackgroundColor(Color.parseColor("#00000000"));;
	}

	/*
	 * (non-Javadoc)
	 * @see android.widget.Checkable#toggle()
	 */
	public void toggle() {
		setChecked(!mChecked);
	}

		}
