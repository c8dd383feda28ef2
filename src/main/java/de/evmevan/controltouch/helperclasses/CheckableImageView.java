/*
 * An ImageView that keeps a checked flag and adds android's state_checked to its drawable state,
 * so state-list drawables can show it; each click flips the flag before normal click handling
 * runs.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * ImageView extension that can be checked
 *
 */

public class CheckableImageView extends ImageView implements Checkable {

	private boolean mChecked;
	private static final int[] CHECKED_STATE_SET = {
			android.R.attr.state_checked
	};
	
	public CheckableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public boolean isChecked() {
		return mChecked ;
	}


	@Override
	public int[] onCreateDrawableState(int extraSpace) {
			// One extra slot is reserved so mergeDrawableStates has room for state_checked.
			final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			if (isChecked()) {
					mergeDrawableStates(drawableState, CHECKED_STATE_SET);
			}
			return drawableState;
	}

	/*
	* (non-Javadoc)
	* @see android.widget.Checkable#setChecked(boolean)
	*/
	public void setChecked(boolean checked) {
			// An unchanged value skips the drawable refresh.
			if (mChecked == checked) {
					return;
			}
			mChecked = checked;
			refreshDrawableState();
	}
	
	@Override
    public boolean performClick() {
    	// Toggling first means click listeners already see the new checked state.
    	toggle() ;
        return super.performClick();
    } 

	/*
	* (non-Javadoc)
	* @see android.widget.Checkable#toggle()
	*/

	public void toggle() {
			setChecked(!mChecked);
	}

}
