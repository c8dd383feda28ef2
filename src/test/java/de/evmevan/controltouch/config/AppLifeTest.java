package de.evmevan.controltouch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.backgroundWakeService;
import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.pageActivity;
import de.evmevan.controltouch.testsupport.AppHost;
import homeserver.HomeServer;

/** Restarts of the app: after failed starts, after idle hours, and the wake in the background. */
@RunWith(RobolectricTestRunner.class)
public class AppLifeTest extends AppUser {

    @After
    public void wakeAsShipped() {
        backgroundWakeService.refreshtime = 60 * 15;
    }

    /** Position of the cell of that name on list page p. */
    static int pos(PageListController p, String name) {
        for (int i = 0; i < p.pageAdapter.getCount(); i++) if (name.equals(p.pageAdapter.getItem(i).name)) return i;
        throw new AssertionError("no " + name + " on " + p.page.name);
    }

    /** Taps the page cell of that name on the list page on top. */
    PageListController open(String name) {
        PageListController p = top();
        ((BaseCell) p.pageAdapter.getView(pos(p, name), null, p.listView)).v.performClick();
        assertTrue(name + " not shown over " + p.page.name + ", on top: " + top(), waitFor(() -> top() instanceof PageListController
                && name.equals(((PageListController) top()).page.name)));
        return top();
    }

    @Test
    public void startCellReloadsThePagesAfterFailedStarts() throws Exception {
        start(true);
        pa.iKNX.appSettings.profiles.add("1 Home");
        pa.iKNX.appSettings.Profile = 1;
        pa.saveSettingsToFile();
        ac.pause().stop().destroy();
        // the last starts ended while reading the pages, the fourth time in a row
        SharedPreferences boot = pa.getSharedPreferences(pageActivity.PREFS_NAME, Context.MODE_PRIVATE);
        boot.edit().putInt("bootnr", 3).putInt("bootFailed", 3).commit();
        pa = (ac = AppHost.start(null)).get();
        assertTrue(waitFor(() -> pa.startupController != null));
        assertEquals("demo", pa.iKNX.appSettings.Username);

        // the startup screen carries the start page's cell with its reload button, tapped once
        // the app is connected, as a user's would be
        assertTrue(waitFor(() -> pa.currentStatus == pageActivity.CONSTATUS_CONNECTED));
        View startup = pa.startupController.mview;
        View reload = startup.findViewById(R.id.reloadbutton);
        assertEquals(View.VISIBLE, reload.getVisibility());
        reload.performClick();
        PageListController home = top();
        assertEquals("Home", home.page.name);
        // the startup screen is gone and the reloaded page's cells are on screen
        assertNull(startup.getParent());
        assertTrue(waitFor(() -> home.listView.getChildCount() > 0 && home.listView.isShown()));
        assertEquals(0, boot.getInt("bootnr", -1));
    }

    @Test
    public void restartsAfterFourIdleHours() throws Exception {
        start(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        long t = SystemClock.uptimeMillis();
        pa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(3));
        assertFalse(pa.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        assertTrue(pa.isFinishing());
        AlarmManager am = (AlarmManager) pa.getSystemService(Context.ALARM_SERVICE);
        assertEquals(pageActivity.class.getName(), shadowOf(shadowOf(am).getNextScheduledAlarm().operation)
                .getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void backgroundWakeRefreshesThePageAndTheBarShowsTheConnection() throws Exception {
        backgroundWakeService.refreshtime = 1;
        start(true);
        // the page is opened once the app is connected, as in the reload test
        assertTrue(waitFor(() -> pa.currentStatus == pageActivity.CONSTATUS_CONNECTED));
        PageListController lights = open("Lights");
        PageComponent light = lights.pageAdapter.getItem(pos(lights, "Ceiling light"));
        View bar = pa.findViewById(R.id.connectionlayout);
        assertEquals(View.GONE, bar.getVisibility());

        HomeServer.values.put("1/1/2", "1");
        assertTrue(waitFor(() -> light.getCurrentIValue() == 1));

        HomeServer.stop();
        assertTrue(waitFor(() -> bar.getVisibility() == View.VISIBLE));
    }
}
