/*
 * Lets the owner freeze list scrolling by setting lockList: while it is true, move events are
 * swallowed before the list sees them, and down and up events still pass, so taps keep working.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class ScrollLockListView extends ListView {
    public boolean lockList = false;

    public ScrollLockListView(Context context) {
        super(context);
    }

    public ScrollLockListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLockListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_MOVE: {
                // Returning true marks the move as handled without passing it on, so neither the
                // list nor its children react.
                if (lockList) return true;
                else return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_UP: {
                return super.dispatchTouchEvent(ev);
            }
            case MotionEvent.ACTION_DOWN : {
                return super.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
