/*
 * Tests the camera cells of a page against a camera server that streams frames and records every
 * request it gets. setUp starts the camera and the home server, sets up an account, loads profile
 * 1 and walks through the pages with open() until the camera page shows. The static helpers page,
 * cell, open, cam, streams, tap and child are public and are also used by the relay test. The
 * tests check streaming, the pan, tilt, zoom and centre requests, full screen, the quad and
 * sequence views, and single images on mobile data.
 */
package de.evmevan.controltouch.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import camera.Camera;
import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.CamView;
import de.evmevan.controltouch.helperclasses.CamViewHolder;
import de.evmevan.controltouch.helperclasses.VerticalSeekBar;
import de.evmevan.controltouch.pageActivity;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/** Camera cells of the "Cameras" page (Home > Media > Cameras) against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class CameraTest {
	ActivityController<pageActivity> ac;
	pageActivity pa;
	/**
	 * The server is stopped in tearDown; its port goes to HomeServer before the home server
	 * starts, so that the profile points at it.
	 */
	Camera camera;

	@Before
	public void setUp() throws Exception {
		// AWT frame rendering in the camera server needs headless mode.
		System.setProperty("java.awt.headless", "true");
		camera = new Camera(0, "cam", "campw");
		HomeServer.cameraPort = camera.port;
		int port = TestServer.start();
		ac = AppHost.start(null);
		pa = ac.get();
		pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
		TestServer.useAccount(pa, port, "demo", "demo");
		pa.iKNX.getProfile(1);
		open(pa, "Home");
		open(pa, "Media");
		open(pa, "Cameras");
	}

	@After
	public void tearDown() throws Exception {
		// The activity is paused before the servers stop.
		ac.pause();
		HomeServer.stop();
		camera.stop();
	}

	public static PageListController page(pageActivity pa) {
		// Returns null while the current page controller is not a PageListController, which
		// callers treat as having no page yet.
		Object p = pa.layoutController.currentPageController();
		return p instanceof PageListController ? (PageListController) p : null;
	}

	public static BaseCell cell(pageActivity pa, String name) {
		PageListController p = page(pa);
		// Only the list's current children are searched, so a cell that is not laid out yet is not
		// found, and the result is null.
		for (int i = 0; p != null && i < p.listView.getChildCount(); i++) {
			BaseCell c = (BaseCell) p.listView.getChildAt(i);
			if (name.equals(c.pageComponent.name)) return c;
		}
		return null;
	}

	/** taps the page's cell of that name (none on the first page) and waits for its page */
	public static void open(pageActivity pa, String name) {
		// On the first screen no page list exists yet, so the test only waits for the named page
		// without tapping.
		if (page(pa) != null) {
			assertTrue(AppHost.waitFor(() -> cell(pa, name) != null, 30000));
			cell(pa, name).onCellClick();
		}
		assertTrue(AppHost.waitFor(() -> page(pa) != null && name.equals(page(pa).page.name), 30000));
	}

	public static CamView cam(pageActivity pa, String cell, int n) {
		// n picks the camera within the cell's view.
		return ((CameraCell) cell(pa, cell)).camView.getCam(n);
	}

	public static Drawable image(CamView cv) {
		// The first child of a CamView is the image view the frames are drawn into.
		return ((ImageView) cv.getChildAt(0)).getDrawable();
	}

	/** waits for a frame of the camera stand-in, then for the next one */
	public static boolean streams(CamView cv) {
		// The first frame must be a bitmap with the camera's width, and a different drawable
		// within 10 s shows that frames keep coming rather than a single image.
		if (!AppHost.waitFor(() -> image(cv) instanceof BitmapDrawable, 30000)) return false;
		assertEquals(Camera.WIDTH, ((BitmapDrawable) image(cv)).getBitmap().getWidth());
		Drawable d = image(cv);
		return AppHost.waitFor(() -> image(cv) != d, 10000);
	}

	/** one finger on v at (x, y) in v, taps times, and the gesture timeouts run out */
	public static void tap(View v, float x, float y, int taps) {
		int[] o = new int[2];
		v.getLocationOnScreen(o);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < taps * 2; i++) {
			// Events alternate down and up 60 ms apart, so 2 taps give down at 0, up at 60, down
			// at 120 and up at 180; screen coordinates are given and then offset back to v's own
			// coordinates.
			MotionEvent e = MotionEvent.obtain(t, t + i * 60, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, o[0] + x, o[1] + y, 0);
			e.offsetLocation(-o[0], -o[1]);
			v.dispatchTouchEvent(e);
		}
		// Idling 400 ms lets the gesture timeouts expire, so a single tap is not held back waiting
		// for a second one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** the control of exactly that class nearest to (first) or farthest from the top left corner */
	public static <T extends View> T child(CamView cv, Class<T> type, boolean first) {
		T r = null;
		for (int i = 0; i < cv.getChildCount(); i++)
			if (cv.getChildAt(i).getClass() == type && (r == null || (cv.getChildAt(i).getTop() + cv.getChildAt(i).getLeft() < r.getTop() + r.getLeft()) == first))
				r = type.cast(cv.getChildAt(i));
		return r;
	}

	boolean requested(String r) {
		// The camera server records each request's parameters, and this waits up to 30 s for the
		// given one.
		return AppHost.waitFor(() -> camera.requests.contains(r), 30000);
	}

	@Test
	public void cameraShowsFramesMovesAndGoesFullScreen() {
		CameraCell cc = (CameraCell) cell(pa, "Driveway");
		CamView cv = cam(pa, "Driveway", 1);
		assertTrue(streams(cv));

		View v = cv.getChildAt(0);
		tap(v, 10, 10, 1); // shows pan, tilt and zoom
		child(cv, ImageButton.class, true).performClick(); // zoom +: 10 % of 1..101
		assertTrue(requested("zoom=11"));
		VerticalSeekBar tilt = child(cv, VerticalSeekBar.class, true);
		// Releasing at a quarter of the height gives 180 - 45 - 90 = 45, so the expected request
		// is tilt=45.
		tilt.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, tilt.getHeight() / 4f, 0));
		assertTrue(requested("tilt=" + (180 - 180 / 4 - 90)));
		SeekBar pan = child(cv, SeekBar.class, true);
		// Pressing and releasing 5 px past the right edge of the pan bar gives its maximum,
		// pan=180.
		pan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pan.getWidth() + 5, 5, 0));
		pan.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pan.getWidth() + 5, 5, 0));
		assertTrue(requested("pan=180"));
		tap(v, v.getWidth() / 2, v.getHeight() / 4, 1); // tap to centre
		// The tap point is scaled to 640 by 360 with integer arithmetic: x is always 320, and for
		// a height of 400, y = 100 * 360 / 400 = 90.
		assertTrue(requested("center=" + (v.getWidth() / 2 * 640 / v.getWidth()) + "," + (v.getHeight() / 4 * 360 / v.getHeight())));

		// A double tap moves the cam view into the full-screen frame, and streaming must carry on
		// there; a second double tap puts it back under camparent.
		tap(v, 10, 10, 2);
		assertTrue(cc.fullScreen);
		assertEquals(R.id.framefullscreenll, ((View) cc.camView.getParent()).getId());
		assertTrue(streams(cv));
		tap(v, 10, 10, 2);
		assertFalse(cc.fullScreen);
		assertEquals(cc.camparent, cc.camView.getParent());
	}

	@Test
	public void quadAndSequenceShowTheirCameras() {
		// Each of the four cameras of the quad cell must stream.
		for (int i = 1; i <= 4; i++) assertTrue(streams(cam(pa, "All cameras", i)));
		// only the cams of the cell's own view type are shown
		assertEquals(4, ((CameraCell) cell(pa, "All cameras")).camView.getChildCount());
		// The sequence cell holds two cams, and the test waits for each in turn to be the only
		// visible one.
		CamViewHolder round = ((CameraCell) cell(pa, "Round")).camView;
		assertEquals(2, round.getChildCount());
		CamView first = cam(pa, "Round", 1), second = cam(pa, "Round", 2);
		assertTrue(streams(first));
		assertTrue(streams(second));
		// one at a time, by turns
		assertTrue(AppHost.waitFor(() -> first.getVisibility() == View.VISIBLE && second.getVisibility() == View.GONE, 15000));
		assertTrue(AppHost.waitFor(() -> second.getVisibility() == View.VISIBLE && first.getVisibility() == View.GONE, 15000));
		// leaving the page stops the sequence's timer
		pa.findViewById(R.id.barButtonLeft).performClick();
		assertTrue(AppHost.waitFor(() -> ReflectionHelpers.getField(round, "seqTimer") == null, 10000));
	}

	@Test
	public void oneImageOnlyOnMobileData() {
		assertFalse(pa.wifi); // Robolectric reports mobile data by default
		CamView garage = cam(pa, "Garage", 1);
		// On mobile data a single image loads, and no new frame may arrive within 1.5 s.
		assertTrue(AppHost.waitFor(() -> image(garage) instanceof BitmapDrawable, 30000));
		Drawable d = image(garage);
		assertFalse(AppHost.waitFor(() -> image(garage) != d, 1500));

		ConnectivityManager cm = (ConnectivityManager) pa.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is made the active network, and pausing and resuming makes the activity read it
		// again, after which the cell streams.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ac.pause().resume();
		assertTrue(streams(garage));
	}
}
