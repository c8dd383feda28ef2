/*
 * Drives WheelView with synthetic touch events over an eight-item ArrayWheelAdapter. Every change
 * the wheel reports is recorded as "old>new", so each check shows both where the wheel settled and
 * each step it took to get there.
 */
package de.evmevan.controltouch.helperclasses.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;

@RunWith(RobolectricTestRunner.class)
public class WheelViewTest {

	/**
	 * Filled by the listener added in the test and cleared between drags.
	 */
	private final List<String> changes = new ArrayList<String>();
	/**
	 * Event clock for the synthetic touches: each touch adds its delay, so event times only grow.
	 */
	private long time = SystemClock.uptimeMillis();

	/**
	 * Down time and event time are the same value. x stays at 10, so only y matters. Each event is
	 * recycled after the wheel has handled it.
	 */
	private void touch(WheelView wheel, int action, float y, long delay) {
		time += delay;
		MotionEvent event = MotionEvent.obtain(time, time, action, 10, y, 0);
		wheel.onTouchEvent(event);
		event.recycle();
	}

	// slow drag by dy pixels with a rest before lifting, so no fling follows; then let it settle
	private void drag(WheelView wheel, float dy) {
		float y = 500;
		touch(wheel, MotionEvent.ACTION_DOWN, y, 0);
		for (int i = 1; i <= 10; i++) touch(wheel, MotionEvent.ACTION_MOVE, y + dy * i / 10, 50);
		touch(wheel, MotionEvent.ACTION_MOVE, y + dy, 300);
		touch(wheel, MotionEvent.ACTION_UP, y + dy, 300);
		// 50 rounds of 20 ms give the scroller about a second to finish before the item is read.
		for (int i = 0; i < 50; i++) {
			SystemClock.sleep(20);
			wheel.computeScroll();
		}
	}

	@Test
	public void dragSettlesOnNearestItemAndStopsAtTheEnds() {
		Context context = RuntimeEnvironment.getApplication();
		String[] values = { "a", "b", "c", "d", "e", "f", "g", "h" };
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(context, values);
		adapter.setItemResource(android.R.layout.simple_list_item_1);
		adapter.setItemTextResource(android.R.id.text1);
		adapter.setTextSize(30);
		WheelView wheel = new WheelView(context, null);
		wheel.setViewAdapter(adapter);
		wheel.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(WheelView w, int oldValue, int newValue) {
				changes.add(oldValue + ">" + newValue);
			}
		});
		// UNSPECIFIED lets the wheel choose its own size. Dividing its height by 5 treats it as
		// five visible items, so h is the height of one item.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		wheel.measure(unspecified, unspecified);
		wheel.layout(0, 0, wheel.getMeasuredWidth(), wheel.getMeasuredHeight());
		int h = wheel.getMeasuredHeight() / 5;
		assertTrue("item height " + h, h > 20);

		// Moving from 0 straight to 2 is reported as one change, "0>2", the first entry below.
		wheel.setCurrentItem(2);
		// finger up by 2.6 items: three neighbours pass the centre, the rest settles back
		drag(wheel, -2.6f * h);
		assertEquals(5, wheel.getCurrentItem());
		assertEquals("[0>2, 2>3, 3>4, 4>5]", changes.toString());

		changes.clear();
		// finger down by 1.6 items: two steps back
		drag(wheel, 1.6f * h);
		assertEquals(3, wheel.getCurrentItem());
		assertEquals("[5>4, 4>3]", changes.toString());

		changes.clear();
		// A drag of 20 items overshoots the list, yet the wheel stops at 7, the last index, after
		// four steps.
		drag(wheel, -20f * h);
		assertEquals(7, wheel.getCurrentItem());
		assertEquals("[3>4, 4>5, 5>6, 6>7]", changes.toString());

		changes.clear();
		// 99 records no change and leaves item 7, while -3 lands on 0; only "7>0" is recorded.
		wheel.setCurrentItem(99);
		wheel.setCurrentItem(-3);
		assertEquals(0, wheel.getCurrentItem());
		assertEquals("[7>0]", changes.toString());
	}
}
