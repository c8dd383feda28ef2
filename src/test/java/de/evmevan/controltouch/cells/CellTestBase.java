package de.evmevan.controltouch.cells;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.Callable;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/** The app with profile 1 of the home-server stand-in loaded and its Home page shown; a tall screen shows whole pages. */
@Config(qualifiers = "h1400dp")
public abstract class CellTestBase {
    static pageActivity pa;

    @Before
    public void loadProfile() throws Exception {
        int port = TestServer.start();
        pa = AppHost.start(null).get();
        check(() -> pa.startupController != null);
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        TestServer.useAccount(pa, port, "demo", "demo").Profile = 1;
        pa.iKNX.getProfile(1);
        assertTrue(await(() -> page() != null && "Home".equals(page().page.name), 30000));
        idle(300);
    }

    @After
    public void stopServer() throws Exception {
        HomeServer.stop();
    }

    CTPageController page() {
        return pa.layoutController.currentPageController();
    }

    /** taps the page cell of that name on the shown list page and waits for the page */
    void open(String name) {
        cell(name).v.performClick();
        assertTrue(name + " not shown, " + page().page.name + " is", await(() -> name.equals(page().page.name), 30000));
        idle(300);
    }

    /** the bar's back button, until the page of that name shows */
    void back(String name) {
        pa.findViewById(R.id.barButtonLeft).performClick();
        check(() -> page() != null && name.equals(page().page.name));
        idle(300);
    }

    /** the shown cell of that name on the list page */
    @SuppressWarnings("unchecked")
    <T extends BaseCell> T cell(String name) {
        await(() -> page() instanceof PageListController && ((PageListController) page()).listView.getChildCount() > 0, 10000);
        PageListController p = (PageListController) page();
        String names = "";
        for (int i = 0; i < p.listView.getChildCount(); i++) {
            BaseCell c = (BaseCell) p.listView.getChildAt(i);
            if (name.equals(c.pageComponent.name)) return (T) c;
            names += c.pageComponent.name + ",";
        }
        throw new AssertionError("no cell " + name + " on " + p.page.name + ": " + names);
    }

    /** presses v (DOWN) and releases it after holdMillis (UP), as a finger does */
    static void press(View v, long holdMillis) {
        long down = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 2, 2, 0));
        idle(holdMillis);
        v.dispatchTouchEvent(MotionEvent.obtain(down, down + holdMillis, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(50);
    }

    static void idle(long millis) {
        await(() -> false, millis);
    }

    /**
     * runs the main looper with its clock going on until c holds; lays the window out first, as a device's frame
     * does before it steps view animations (Robolectric steps them before the layout)
     */
    static boolean await(Callable<Boolean> c, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                View w = pa.getWindow().getDecorView();
                if (w.isLayoutRequested()) {
                    w.measure(View.MeasureSpec.makeMeasureSpec(w.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(w.getHeight(), View.MeasureSpec.EXACTLY));
                    w.layout(0, 0, w.getWidth(), w.getHeight());
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (c.call()) return true;
                if (System.currentTimeMillis() > end) return false;
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String value(String key) {
        return HomeServer.values.get(key);
    }

    /** waits until the stand-in holds value for key */
    static void sent(String key, String value) {
        check(() -> value.equals(value(key)));
    }

    static void check(Callable<Boolean> c) {
        assertTrue(await(c, 30000));
    }
}
