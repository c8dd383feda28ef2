/*
 * Tests the presence simulation and the alert log, each opened from the main menu after setUp has
 * set up an account and loaded profile 1 from the home server. menu() opens the menu, taps an
 * entry by its label and returns the controller now on screen. row() lays a list out so that its
 * row views exist and can be clicked. tap() finds a row by its name text. Popups are read as the
 * latest popup the application recorded.
 */
package de.evmevan.controltouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.evmevan.controltouch.config.SetupAdapter;
import de.evmevan.controltouch.config.SetupController;
import de.evmevan.controltouch.config.SimulationController;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/** Presence simulation and alert log, reached through the main menu with a loaded profile. */
@RunWith(RobolectricTestRunner.class)
public class SimulationAlertTest {
    /**
     * Shared by the helpers, and set in setUp for each test.
     */
    pageActivity pa;

    @Before
    public void setUp() throws Exception {
        int port = TestServer.start();
        pa = AppHost.start(null).get();
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        // useAccount fills the account and returns its settings, and the page list showing up
        // confirms that the profile has loaded.
        TestServer.useAccount(pa, port, "demo", "demo").Profile = 1;
        pa.iKNX.getProfile(1);
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentCTViewController() instanceof PageListController, 30000));
    }

    @After
    public void tearDown() throws Exception {
        HomeServer.stop();
    }

    @SuppressWarnings("unchecked")
    <T extends CTViewController> T menu(int name) {
        pa.findViewById(R.id.barButtonRight).performClick();
        tap(pa.layoutController.currentCTViewController().listView, pa.getString(name));
        return (T) pa.layoutController.currentCTViewController();
    }

    /** Row pos of a list as laid out on screen. */
    static View row(ListView lv, int pos) {
        // A ListView creates row views only during layout, so it is measured and laid out at 800
        // by 3000 first, after which pos minus the first visible position gives the child index,
        // for example 3 - 0 = child 3.
        lv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 800, 3000);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    static PopupWindow popup() {
        // This is null until the first popup has been shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    SimulationController openSimulation() {
        SimulationController sc = menu(R.string.ls_presence_simulation);
        // The controller loads its data in the background, so the test waits until loading is
        // false before reading simuStatus or items.
        assertTrue(AppHost.waitFor(() -> !sc.loading, 30000));
        return sc;
    }

    @Test
    public void simulationStartsAndSavesItsObjectsAndItsWarningTurnsItOff() {
        SimulationController sc = openSimulation();
        assertEquals(0, sc.simuStatus);
        assertEquals("[Ceiling light, Table lamp]", names(sc));
        // Row 0 starts the simulation after its popup is confirmed, which moves simuStatus from 0
        // to 1.
        row(sc.listView, 0).performClick();
        popup().getContentView().findViewById(R.id.popupButtonOK).performClick();
        assertEquals(1, sc.simuStatus);

        // swipe "Table lamp" away, add "Garden light" from the picker, save with the check button
        View lamp = row(sc.listView, 3);
        sc.swipeLeft(lamp);
        lamp.findViewById(R.id.buttonDelete).performClick();
        row(sc.listView, 4).performClick();
        tap(pa.layoutController.currentCTViewController().listView, "Garden light");
        // Picking an object returns straight to the simulation screen, and the right bar button
        // then saves.
        assertEquals(sc, pa.layoutController.currentCTViewController());
        pa.findViewById(R.id.barButtonRight).performClick();
        pa.onBackPressed();

        // back on the page, the device reports the playing simulation; the warning turns it off
        assertTrue(AppHost.waitFor(() -> popup().isShowing() && pa.getString(R.string.ls_simu_presence_simulation_is_active)
                .equals(((TextView) popup().getContentView().findViewById(R.id.popupText2)).getText().toString()), 30000));
        popup().getContentView().findViewById(R.id.popupButtonLoad).performClick();

        // Opening the screen again shows the saved list and status 0, which proves both the save
        // and the switch-off.
        SimulationController again = openSimulation();
        assertEquals(0, again.simuStatus);
        assertEquals("[Ceiling light, Garden light]", names(again));
    }

    static String names(SimulationController sc) {
        // Joins the row names with List.toString, giving a string such as "[Ceiling light, Garden
        // light]".
        java.util.List<String> l = new java.util.ArrayList<>();
        for (de.evmevan.controltouch.config.SetupRow r : sc.items) l.add(r.name);
        return l.toString();
    }

    @Test
    public void alertLogLoadsPerAccountShowsSnapshotsAndClears() {
        SetupController log = menu(R.string.ls_alerts_log);
        SetupAdapter ad = (SetupAdapter) log.listView.getAdapter();
        // The entries arrive asynchronously, so the test waits for exactly 4 rows.
        assertTrue(AppHost.waitFor(() -> ad.getCount() == 4, 30000));
        assertEquals("Washing machine finished", ad.items.get(1).name);

        // the entry with a snapshot shows it in its popup
        row(log.listView, 2).performClick();
        ImageView image = popup().getContentView().findViewById(R.id.popupImage);
        assertEquals("Doorbell", ((TextView) popup().getContentView().findViewById(R.id.popupText2)).getText().toString());
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null, 30000));
        popup().getContentView().findViewById(R.id.popupButtonOK).performClick();

        // kept with the account it belongs to
        pa.loadComponentsFromFile();
        assertEquals(3, pa.allAlerts.get(0).alerts.size());
        assertEquals(0, pa.allAlerts.get(1).alerts.size());

        // cleared, the log loads only what came since
        row(log.listView, 0).performClick();
        assertEquals(1, ad.getCount());
        pa.onBackPressed();
        // Two backs leave the log and the menu, so menu() can open the log again from the page.
        pa.onBackPressed();
        SetupController log2 = menu(R.string.ls_alerts_log);
        SetupAdapter ad2 = (SetupAdapter) log2.listView.getAdapter();
        // The reload counts as finished when the adapter's items list has been replaced by a new
        // object, which is checked by identity rather than by content.
        java.util.ArrayList<?> before = ad2.items;
        assertTrue(AppHost.waitFor(() -> ad2.items != before, 30000));
        assertEquals(1, ad2.getCount());
    }

    /** Taps the row of a list whose name reads text. */
    static void tap(ListView lv, String text) {
        // Each step lays the list out again through row(), and if no row's name matches the text,
        // an AssertionError ends the test.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            TextView t = row(lv, i).findViewById(R.id.name);
            if (t != null && text.equals(t.getText().toString())) {
                row(lv, i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }
}
