/*
 * A SeekBar laid out, drawn and touched vertically. Measuring swaps width and height, drawing
 * rotates the canvas, and a touch's vertical position sets progress, with the top giving max. When
 * the finger lifts, cv is notified if it is set.
 */
package de.evmevan.controltouch.helperclasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CamView cv=null;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas c) {
		// Rotating by -90 and shifting by -height lays the horizontal track along the view's
		// height, with its start at the bottom.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		
		super.onDraw(c);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		// Measures as a horizontal bar from swapped specs, then swaps the result back.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// The superclass sees the swapped size that matches the rotated drawing.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// For example, with max 100 and height 400, y = 100 gives 100 - 25 = 75.
			setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
			// Repeating the size change makes the superclass lay the thumb out again for the new
			// progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (event.getAction()==MotionEvent.ACTION_UP)
			{
				if (cv!=null) cv.onStopTrackingTouch(this);
			}
			break;

		case MotionEvent.ACTION_CANCEL:
			break;
		}

		// While enabled, every touch action is consumed, cancel included.
		return true;
	}

	public void updateThumb()
	{
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}
}
