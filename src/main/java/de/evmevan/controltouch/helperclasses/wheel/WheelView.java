package de.evmevan.controltouch.helperclasses.wheel;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import de.evmevan.controltouch.helperclasses.wheel.adapters.WheelViewAdapter;

/**
 * Vertical picker wheel: shows the adapter's items around the current one,
 * scrolls by drag and fling and always comes to rest on an item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int SETTLE_DURATION = 300;

	/** Free tag of the wheel, so a listener shared by several wheels can tell them apart. */
	public int n;

	private WheelViewAdapter adapter;
	private int currentItem;
	// pixels the items are moved down from where the current item sits centred
	private float offset;
	private int itemHeight;
	private View[] itemViews = new View[VISIBLE_ITEMS + 2];
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Scroller scroller;
	private int lastScrollY;
	private final GestureDetector gestures;
	private final Paint highlight = new Paint();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		highlight.setColor(0x40808080);
		gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				scroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrollItems(-distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				int range = getItemHeight() * count();
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -range, range);
				invalidate();
				return true;
			}
		});
		// a finger resting before it drags must still drag
		gestures.setIsLongpressEnabled(false);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		this.adapter = adapter;
		invalidateWheel(true);
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Moves the wheel to index, limited to the adapter's items. */
	public void setCurrentItem(int index) {
		if (count() == 0) return;
		index = Math.max(0, Math.min(index, count() - 1));
		scroller.forceFinished(true);
		offset = 0;
		changeItem(index);
		invalidate();
	}

	/** Redraws the items; clearCaches also drops the item views and the item height. */
	public void invalidateWheel(boolean clearCaches) {
		if (clearCaches) {
			itemViews = new View[VISIBLE_ITEMS + 2];
			itemHeight = 0;
			requestLayout();
		}
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void changeItem(int index) {
		int old = currentItem;
		if (index == old) return;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners)
			listener.onChanged(this, old, index);
	}

	private int getItemHeight() {
		if (itemHeight == 0 && count() > 0) {
			View view = itemView(0, null);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(unspecified, unspecified);
			itemHeight = view.getMeasuredHeight();
		}
		return Math.max(itemHeight, 1);
	}

	// item views are never attached, so they get layout params here (a TextView relayout needs them)
	private View itemView(int index, View convertView) {
		View view = adapter.getItem(index, convertView, null);
		if (view.getLayoutParams() == null)
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	/**
	 * Moves the items by dy pixels, stepping the current item each time a
	 * neighbour passes the centre. Returns false when an end stopped the move.
	 */
	private boolean scrollItems(float dy) {
		int h = getItemHeight();
		offset += dy;
		while (offset > h / 2f && currentItem > 0) {
			offset -= h;
			changeItem(currentItem - 1);
		}
		while (offset < -h / 2f && currentItem < count() - 1) {
			offset += h;
			changeItem(currentItem + 1);
		}
		invalidate();
		if ((offset > 0 && currentItem <= 0) || (offset < 0 && currentItem >= count() - 1)) {
			offset = 0;
			return false;
		}
		return true;
	}

	/** Scrolls the rest of the way so the current item sits centred. */
	private void settle() {
		int dy = Math.round(-offset);
		if (dy == 0) {
			offset = 0;
			invalidate();
			return;
		}
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, dy, SETTLE_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (!scroller.computeScrollOffset()) return;
		int y = scroller.getCurrY();
		if (!scrollItems(y - lastScrollY)) scroller.forceFinished(true);
		lastScrollY = y;
		if (scroller.isFinished()) settle();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (count() == 0) return false;
		gestures.onTouchEvent(event);
		int action = event.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished())
			settle();
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		View view = null;
		for (int i = 0; i < count(); i++) {
			view = itemView(i, view);
			view.measure(unspecified, unspecified);
			width = Math.max(width, view.getMeasuredWidth());
		}
		width += getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int h = getItemHeight();
		int left = getPaddingLeft();
		int width = getWidth() - left - getPaddingRight();
		float centreTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - h) / 2f;
		canvas.drawRect(left, centreTop, left + width, centreTop + h, highlight);
		canvas.save();
		canvas.clipRect(left, getPaddingTop(), left + width, getHeight() - getPaddingBottom());
		int half = itemViews.length / 2;
		for (int slot = 0; slot < itemViews.length; slot++) {
			int index = currentItem + slot - half;
			if (index < 0 || index >= count()) continue;
			View view = itemView(index, itemViews[slot]);
			itemViews[slot] = view;
			view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			view.layout(0, 0, width, h);
			canvas.save();
			canvas.translate(left, centreTop + (slot - half) * h + offset);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restore();
	}
}
