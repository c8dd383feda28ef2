/*
 * Drives the scenario screens the way a user does and checks what the HomeServer keeps in its
 * in-memory "scenes" document. Each test starts from home(), opens the scenario area with
 * gotoMenu(2), and edits a scenario through taps, plus/minus buttons, popup wheels and the page
 * title. It saves with the bar's right button, waits until an XPath query over that document shows
 * the change, and reopens the scenario to prove the app reads it back. The static helpers read
 * rows through the list adapter rather than through laid-out views, and SchedulerTest imports them
 * too. HomeServer.stop in tearDown ends the server after each test.
 */
package de.evmevan.controltouch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.xml.xpath.XPathFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.SendValueCell;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.pageActivity;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

/** Scenarios from the menu against the home-server stand-in, driven through the screens as a user does. */
@RunWith(RobolectricTestRunner.class)
public class ScenariosTest {
    /**
     * The activity of the current test, created anew by setUp through home().
     */
    pageActivity pa;

    @Before
    public void setUp() throws Exception {
        // Every test begins on the loaded Home page.
        pa = home();
    }

    /** starts the app beside the stand-in and loads its profile, as the startup screen's Setup leads a user */
    static pageActivity home() throws Exception {
        int port = TestServer.start();
        pageActivity pa = AppHost.start(null).get();
        // The startup screen's controller can still be unset when start returns, so its Setup
        // button is clicked only after this wait.
        waitFor(() -> pa.startupController != null);
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        TestServer.useAccount(pa, port, "demo", "demo");
        pa.iKNX.getProfile(1);
        // Ready only when the current page is a PageListController named "Home"; if that takes
        // over 30 s, the assertion in waitFor fails the test here.
        waitFor(() -> pa.layoutController.currentPageController() instanceof PageListController
                && "Home".equals(pa.layoutController.currentPageController().page.name));
        return pa;
    }

    @After
    public void tearDown() throws Exception {
        HomeServer.stop();
    }

    // ---------------------------------------------------------------- helpers, shared with SchedulerTest

    static CTViewController top(pageActivity pa) {
        return pa.layoutController.currentCTViewController();
    }

    static void waitFor(Callable<Boolean> c) {
        // Unlike AppUser.waitFor, which returns the result, this asserts it, so a timeout fails at
        // the wait itself.
        assertTrue(AppHost.waitFor(c, 30000));
    }

    /** opens menu entry n and waits until its list has loaded (mtype loaded) */
    static SetupController menu(pageActivity pa, int n, int loaded) {
        // The controller on top right after gotoMenu is the one whose mtype is polled. In these
        // tests area 2 reaches mtype 5 and area 3 reaches mtype 11 once loaded.
        pa.layoutController.gotoMenu(n);
        SetupController sc = (SetupController) top(pa);
        waitFor(() -> sc.mtype == loaded);
        return sc;
    }

    static SetupRow row(SetupController sc, int i) {
        SetupAdapter ad = (SetupAdapter) sc.listView.getAdapter();
        // Adapters with SType 8 keep their rows in a tree read by getTreeItem(0, i); all others
        // are read from the items list by position.
        return ad.SType == 8 ? sc.getTreeItem(0, i) : ad.items.get(i);
    }

    static List<String> names(SetupController sc) {
        List<String> l = new ArrayList<>();
        // Names come in adapter position order, so indexOf on this list gives the position that
        // row, swipeDelete and getChildAt expect.
        for (int i = 0; i < sc.listView.getAdapter().getCount(); i++) l.add(row(sc, i).name);
        return l;
    }

    static SetupRow item(SetupController sc, String name) {
        // A name that is absent gives index -1, which the items list rejects with an
        // IndexOutOfBoundsException.
        return row(sc, names(sc).indexOf(name));
    }

    /** taps the row whose name starts with name, as the list shows it */
    static void tap(SetupController sc, String name) {
        // Matches by prefix and stops at the first hit. For example, "Add" would hit "Add
        // scenario", so callers pass a prefix that is unique in the list.
        for (int i = 0; i < sc.listView.getAdapter().getCount(); i++) {
            if (row(sc, i).name.startsWith(name)) {
                // getView makes a row view for position i and clicks it, so the row's click runs
                // even if that row is not on screen.
                sc.listView.getAdapter().getView(i, null, sc.listView).performClick();
                AppHost.waitFor(() -> true, 0);
                return;
            }
        }
        // Reached only when no row matched; the message lists what the list held.
        fail(name + " not in " + names(sc));
    }

    /** swipes the shown row called name and taps its delete button */
    static void swipeDelete(SetupController sc, String name) {
        // Waits until every adapter row has a child view. Only then does a child index equal the
        // adapter position, as long as the list shows its first row at the top.
        waitFor(() -> sc.listView.getChildCount() == sc.listView.getAdapter().getCount());
        View v = sc.listView.getChildAt(names(sc).indexOf(name));
        // The swipe shows the row's delete button, which is then clicked.
        sc.swipeLeft(v);
        v.findViewById(R.id.buttonDelete).performClick();
    }

    /**
     * The most recently shown PopupWindow as tracked by Robolectric's application shadow, whether
     * or not it is still showing.
     */
    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** scrolls wheel id of the open popup to item, as a user's scroll ends */
    static void wheel(int id, int item) {
        ((WheelView) popup().getContentView().findViewById(id)).setCurrentItem(item);
    }

    static void popupOK() {
        // Confirms the open popup with its OK button.
        popup().getContentView().findViewById(R.id.popupButton2).performClick();
    }

    static void done(pageActivity pa) {
        // In an editor the bar's right button saves and returns to the list, as
        // addRenameByTitleAndDeleteScenario checks.
        pa.findViewById(R.id.barButtonRight).performClick();
    }

    /** XPath over the stand-in's in-memory document (scenes, schedules) */
    static String stored(String doc, String path) {
        try {
            // The document is a private static field of HomeServer named by doc, such as "scenes"
            // or "schedules", so it is read by reflection with a null receiver.
            Field f = HomeServer.class.getDeclaredField(doc);
            f.setAccessible(true);
            // The XPath result is returned as a trimmed string, so count() gives "0", and a
            // missing node gives the empty string.
            return XPathFactory.newInstance().newXPath().evaluate(path, f.get(null)).trim();
        } catch (Exception e) {
            // A failed lookup also yields the empty string, which is the same value the tests use
            // to tell that a node is gone.
            return "";
        }
    }

    /**
     * Tapping a scenario row puts its editor on top; it is usable once its mtype reaches 7.
     */
    SetupController open(SetupController list, String name) {
        tap(list, name);
        SetupController ed = (SetupController) top(pa);
        waitFor(() -> ed.mtype == 7);
        return ed;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void listOpenChangeWithToggleButtonAndWheelSaveAndReload() {
        // Lists the two stored scenarios followed by the add row.
        SetupController list = menu(pa, 2, 5);
        assertEquals("[Evening, All off, Add scenario]", names(list).toString());
        SetupController ed = open(list, "All off");
        assertEquals("[Live preview, Get current settings, Ceiling light, Table lamp, Garden light, Alarm system, Add action]", names(ed).toString());
        // Starting state of "All off": ceiling light off and alarm at "1".
        assertFalse(item(ed, "Ceiling light").onoff);
        assertEquals("1", item(ed, "Alarm system").sval);

        // A tap on the switch row flips the ceiling light on, which is later stored as ivalue 1
        // for component 11.
        tap(ed, "Ceiling light");
        ((View) item(ed, "Table lamp").ref4).performClick(); // the dimmer row's plus button: 0 -> 5 -> 10
        ((View) item(ed, "Table lamp").ref4).performClick();
        tap(ed, "Alarm system");
        // Wheel item 1 in the alarm's popup is the choice that is stored as "disarmed".
        wheel(R.id.single, 1);
        popupOK();
        done(pa);
        // Saving is asynchronous; the wait is on the alarm's command, and the other two components
        // are then checked once that change is visible.
        waitFor(() -> stored("scenes", "//scene[id=2]//command").equals("2,disarmed"));
        assertEquals("1", stored("scenes", "//scene[id=2]//component[id=11]/ivalue"));
        assertEquals("10", stored("scenes", "//scene[id=2]//component[id=12]/ivalue"));

        // Reopening reads the scenario again, so the values shown must match what was saved.
        SetupController again = open(list, "All off");
        assertTrue(item(again, "Ceiling light").onoff);
        assertEquals(10, item(again, "Table lamp").ival);
        assertEquals("disarmed", item(again, "Alarm system").sval);
    }

    @Test
    public void actionPickerAddsAndSwipeRemovesActions() {
        SetupController list = menu(pa, 2, 5);
        SetupController ed = open(list, "Evening");
        // Starting values of "Evening": table lamp 30, setpoint 21.5 and LED strip 80.
        assertEquals(30, item(ed, "Table lamp").ival);
        assertEquals(21.5f, item(ed, "Setpoint").fval, 0);
        assertEquals(80, item(ed, "LED strip").gvalue);
        tap(ed, "Add action");
        SetupController picker = (SetupController) top(pa);
        // "Add action" opens a picker with mtype 8. Picking a row returns to the same editor and
        // adds the action before "Add action".
        assertEquals(8, picker.mtype);
        tap(picker, "Ceiling light");
        assertEquals(ed, top(pa));
        swipeDelete(ed, "LED strip");
        // The new ceiling light follows Setpoint, and LED strip is gone.
        assertEquals("[Live preview, Get current settings, Table lamp, Setpoint, Ceiling light, Add action]", names(ed).toString());
        done(pa);
        // The added ceiling light is stored as component 11 with type "0", and component 13 no
        // longer has an id.
        waitFor(() -> stored("scenes", "//scene[id=1]//component[id=11]/type").equals("0"));
        assertEquals("", stored("scenes", "//scene[id=1]//component[id=13]/id"));

        SetupController again = open(list, "Evening");
        assertTrue(names(again).contains("Ceiling light"));
        assertFalse(names(again).contains("LED strip"));
    }

    @Test
    public void addRenameByTitleAndDeleteScenario() {
        SetupController list = menu(pa, 2, 5);
        tap(list, "Add scenario");
        SetupController ed = (SetupController) top(pa);
        waitFor(() -> ed.mtype == 7);
        // A new scenario gets the title "Scene 3" and is already on the server under id 3 before
        // anything is saved.
        assertEquals("Scene 3", ed.title);
        assertEquals("Scene 3", stored("scenes", "//scene[id=3]/name"));

        // Tapping the page title opens a popup to rename the scenario.
        pa.findViewById(R.id.pagetitle).performClick();
        ((EditText) popup().getContentView().findViewById(R.id.popupEdit1)).setText("Night");
        popupOK();
        // The rename must reach both the server document and the list behind the editor.
        waitFor(() -> stored("scenes", "//scene[id=3]/name").equals("Night") && names(list).contains("Night"));
        assertEquals("Night", ((TextView) pa.findViewById(R.id.pagetitle)).getText().toString());
        done(pa);
        assertEquals(list, top(pa));

        swipeDelete(list, "Night");
        // An empty name means scene 3 has left the document.
        waitFor(() -> stored("scenes", "//scene[id=3]/name").isEmpty());
        // A freshly opened list is read so that the result does not depend on the old one.
        assertFalse(names(menu(pa, 2, 5)).contains("Night"));
    }

    @Test
    public void currentStateThenLivePreview() {
        SetupController ed = open(menu(pa, 2, 5), "Evening");
        // "Get current settings" replaces the action values with the devices' present state: table
        // lamp 40 and setpoint 21.0.
        tap(ed, "Get current settings");
        waitFor(() -> item(ed, "Table lamp").ival == 40);
        assertEquals(21.0f, item(ed, "Setpoint").fval, 0);

        ((View) item(ed, "Table lamp").ref3).performClick(); // minus button, 40 -> 35, not sent while preview is off
        // Switching preview on sends every action. The keys checked hold the lamp's 35, the LED
        // strip's 80 and the setpoint as "21.0".
        tap(ed, "Live preview");
        waitFor(() -> "35".equals(HomeServer.values.get("1/2/1")) && "80".equals(HomeServer.values.get("1/3/2")));
        assertEquals("21.0", HomeServer.values.get("2/2/1"));
    }

    @Test
    public void longTouchOnSceneCellLearnsTheScene() {
        PageListController home = (PageListController) pa.layoutController.currentPageController();
        int i = 0;
        while (!"Evening".equals(home.pageAdapter.getItem(i).name)) i++;
        int p = i;
        // Scrolls until the "Evening" row is visible, since only laid-out rows have a child view.
        home.listView.setSelection(p);
        waitFor(() -> home.listView.getFirstVisiblePosition() <= p && p <= home.listView.getLastVisiblePosition());
        // Child indices count from the first visible position, so that offset is subtracted.
        View cell = home.listView.getChildAt(p - home.listView.getFirstVisiblePosition());
        assertTrue(cell instanceof SendValueCell);
        // Down and up share downTime t, and the up is dated 1500 ms later.
        long t = SystemClock.uptimeMillis();
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        AppHost.waitFor(() -> false, 1300); // held longer than a tap
        cell.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, 5, 5, 0));
        // The long touch asks for confirmation; the positive button makes the scene learn the
        // devices' current values.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The learned values are the lamp's current 40 and gvalue 120 for component 13.
        waitFor(() -> stored("scenes", "//scene[id=1]//component[id=12]/ivalue").equals("40"));
        assertEquals("120", stored("scenes", "//scene[id=1]//component[id=13]/gvalue"));

        // The scenario editor must show the learned value too.
        assertEquals(40, item(open(menu(pa, 2, 5), "Evening"), "Table lamp").ival);
    }
}
