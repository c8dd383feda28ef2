/*
 * Drives the two demos in a Robolectric-started pageActivity, with real draw traversals and view
 * animations so pages slide in as on a device. Each test starts from the new install's startup
 * screen, starts a demo with its button, and then clicks cells or menu rows. Each action is
 * followed by a poll on the main looper until the demo number, page name or demo value expected
 * shows. One test instead regenerates the demo trees by handing each profile XML to parseDemoXML
 * through swapped Resources and compares the output with the committed raw resources.
 */
package de.evmevan.controltouch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Resources;
import android.os.Environment;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.concurrent.Callable;

import de.evmevan.controltouch.cells.BaseCell;
import de.evmevan.controltouch.cells.DimmerCell;
import de.evmevan.controltouch.cells.GraphCell;
import de.evmevan.controltouch.cells.PageCell;
import de.evmevan.controltouch.cells.SendValueCell;
import de.evmevan.controltouch.cells.SwitchCell;
import de.evmevan.controltouch.config.SetupController;
import de.evmevan.controltouch.helperclasses.MyChartView;
import de.evmevan.controltouch.testsupport.AppHost;

/**
 * The two demos: their page trees, starting and stopping them, their values, statistics, scenarios
 * and scheduler, and what a demo refuses. No server: a demo plays it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoModeTest {
    pageActivity pa;

    @Before
    public void setUp() {
        // as on a device, a page's slide-in starts when it is drawn, after its cells are laid out
        ShadowView.setUseRealDrawTraversals(true);
        ShadowView.setUseRealViewAnimations(true);
        pa = AppHost.start(null).get();
        assertTrue(waitFor(() -> pa.startupController != null)); // a new install
    }

    @After
    public void tearDown() {
        // Both shadow switches are static and would outlast this test, so they are turned off
        // again for tests that expect the default.
        ShadowView.setUseRealDrawTraversals(false);
        ShadowView.setUseRealViewAnimations(false);
    }

    /**
     * The committed trees are what the app's CREATE_DEMO step (DemoController.parseDemoXML) makes
     * of src/main/demo/xdemoN.xml; the made ones are left in the build directory's demo/.
     */
    @Test
    public void demoTreesAreMadeFromTheProfiles() throws Exception {
        // The buildDir system property chooses the output root; without it the trees go under
        // target/demo.
        File out = new File(System.getProperty("buildDir", "target"), "demo");
        out.mkdirs();
        String[] names = {"xdemo1", "xdemo2"};
        for (String n : names) Files.write(new File(out, n + "_components_objects").toPath(), makeTree(n));
        // All trees are written before any comparison, so a mismatch still leaves every made tree
        // for inspection; the message names the demo that differs.
        for (String n : names)
            assertArrayEquals(n, Files.readAllBytes(Paths.get("src/main/res/raw", n + "_components_objects")),
                    Files.readAllBytes(new File(out, n + "_components_objects").toPath()));
    }

    @Test
    public void demosStartAndStopFromStartupScreenAndMenu() {
        View startup = pa.startupController.mview;
        startup.findViewById(R.id.demobut1).performClick();
        assertShows(1, "Demo house");
        // the startup screen is gone and the demo page's cells are on screen
        assertNull(startup.getParent());
        assertTrue(waitFor(() -> page().listView.getChildCount() > 0 && page().listView.isShown()));
        menuRow(R.string.ls_stop_demo_1);
        assertShows(0, pa.getString(R.string.app_name));
        assertTrue(waitFor(() -> pa.startupController != null)); // the new install's screen again
        pa.startupController.mview.findViewById(R.id.demobut2).performClick();
        assertShows(2, "Demo office");
        // Starting demo 1 while demo 2 runs switches straight to it, with no stop row in between.
        menuRow(R.string.ls_start_demo_1);
        assertShows(1, "Demo house");
        menuRow(R.string.ls_start_demo_2);
        assertShows(2, "Demo office");
        menuRow(R.string.ls_stop_demo_2);
        assertShows(0, pa.getString(R.string.app_name));
    }

    @Test
    public void switchAndDimmerChangeAndReadBackTheirDemoValues() {
        pa.startupController.mview.findViewById(R.id.demobut1).performClick();
        assertShows(1, "Demo house");
        // the dimmer goes to 100 %; the switch on its line sets it back to 50 %
        cell(DimmerCell.class, 0).onCellClick();
        // waitFor gives the main looper time to carry out the click before the demo value is read.
        assertTrue(waitFor(() -> pa.demoC.getDemoI(390) == 100));
        cell(SwitchCell.class, 0).findViewById(R.id.buttonright).performClick();
        assertTrue(waitFor(() -> pa.demoC.getDemoI(26) == 1 && pa.demoC.getDemoI(390) == 50));
        // shown again, the cells read the demo's values
        menuRow(R.string.ls_stop_demo_1);
        menuRow(R.string.ls_start_demo_1);
        assertTrue(waitFor(() -> "50 %".equals(text(cell(DimmerCell.class, 0), R.id.valueinput))));
        assertTrue(((ToggleButton) cell(SwitchCell.class, 0).findViewById(R.id.buttonright)).isChecked());
    }

    @Test
    public void graphShowsDemoStatistics() {
        pa.startupController.mview.findViewById(R.id.demobut2).performClick();
        assertShows(2, "Demo office");
        ((PageCell) cell(PageCell.class, 2)).onCellClickEx(false);
        assertTrue(waitFor(() -> "Statistics".equals(page().page.name)));
        MyChartView chart = find(cell(GraphCell.class, 0), MyChartView.class);
        // Passes only once the chart has a series whose first data adapter holds more than ten
        // entries.
        assertTrue(waitFor(() -> chart.chart.getSeries().size() > 0
                && chart.chart.getSeries().get(0).getDataAdapter().size() > 10));
    }

    @Test
    public void scenariosAndSchedulerOpenInADemo() {
        pa.startupController.mview.findViewById(R.id.demobut1).performClick();
        assertShows(1, "Demo house");
        // The fourth SendValueCell is taken from the demo page now, to be clicked after the
        // scenario screens have opened.
        SendValueCell scheduler = (SendValueCell) cell(SendValueCell.class, 3);
        ((SendValueCell) cell(SendValueCell.class, 2)).onClick();
        // mtype tells the setup screens apart: the test waits for 5 after the scenario cell, for 7
        // after the first list row, titled Evening, and for 11 after the scheduler cell.
        SetupController sc = (SetupController) pa.layoutController.currentCTViewController();
        assertTrue(waitFor(() -> sc.mtype == 5));
        sc.listView.getAdapter().getView(0, null, sc.listView).performClick();
        SetupController scene = (SetupController) pa.layoutController.currentCTViewController();
        assertTrue(waitFor(() -> scene.mtype == 7));
        assertEquals("Evening", scene.title);
        scheduler.onClick();
        SetupController sched = (SetupController) pa.layoutController.currentCTViewController();
        assertTrue(waitFor(() -> sched.mtype == 11));
    }

    @Test
    public void profileLoadIsRefusedInADemo() {
        pa.iKNX.appSettings.Username = "demo"; // an account is set up: warnings need one
        pa.startupController.mview.findViewById(R.id.demobut2).performClick();
        assertShows(2, "Demo office");
        menuRow(R.string.ls_load_profile_configuration);
        // The refusal comes as a popup window; its text tree is searched for the not-available
        // message, and the demo must still be 2 afterwards.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(texts(popup).contains(pa.getString(R.string.ls_This_option_is_not_available_for_demonstration)));
        assertEquals(2, pa.iKNX.demo);
    }

    /** Runs parseDemoXML with src/main/demo/name.xml served as the raw resource demo2 it reads. */
    byte[] makeTree(String name) throws Exception {
        Resources app = pa.getResources();
        // An id that getIdentifier hands out for demo2 and openRawResource recognises, so the XML
        // file is served in place of a packaged resource.
        int demo2 = 0x7f7f0002;
        Resources res = new Resources(app.getAssets(), app.getDisplayMetrics(), app.getConfiguration()) {
            @Override
            public int getIdentifier(String n, String type, String pkg) {
                return "demo2".equals(n) ? demo2 : super.getIdentifier(n, type, pkg);
            }

            @Override
            public InputStream openRawResource(int id) {
                if (id != demo2) return super.openRawResource(id);
                try {
                    return new FileInputStream("src/main/demo/" + name + ".xml");
                } catch (Exception e) {
                    // Any failure opening the file is turned into NotFoundException, the exception
                    // openRawResource throws for a resource it cannot supply.
                    throw new NotFoundException(e.toString());
                }
            }
        };
        // Replaces the Resources field that ContextThemeWrapper holds, so the activity's resource
        // lookups reach the wrapper during the parse; the finally puts the app's Resources back
        // even when the parse fails.
        ReflectionHelpers.setField(ContextThemeWrapper.class, pa, "mResources", res);
        try {
            // A result of 0 is required; the tree is then read from the demoXCT.components.objects
            // file on external storage.
            assertEquals(0, pa.demoC.parseDemoXML());
        } finally {
            ReflectionHelpers.setField(ContextThemeWrapper.class, pa, "mResources", app);
        }
        return Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "demoXCT.components.objects").toPath());
    }

    /** Runs the main looper, its clock going on with time, until the condition holds. */
    boolean waitFor(Callable<Boolean> condition) {
        try {
            // The limit is 5 s of wall time with a 20 ms sleep per round, and each round also
            // moves the looper's clock by 50 ms. At most about 5000 / 20 = 250 rounds fit, so up
            // to 12.5 s of looper time can pass.
            for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                if (condition.call()) return true;
            }
            return false;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the menu and taps the row with that label. */
    void menuRow(int label) {
        // Opens the menu; each row is then built from the adapter and matched on its name text
        // against the label's string.
        pa.layoutController.gotoMenu(0);
        SetupController menu = (SetupController) pa.layoutController.currentCTViewController();
        for (int i = 0; i < menu.listView.getAdapter().getCount(); i++) {
            View v = menu.listView.getAdapter().getView(i, null, menu.listView);
            if (pa.getString(label).equals(text(v, R.id.name))) {
                v.performClick();
                // 300 ms of looper time lets the row's action run before the caller checks its
                // effect.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
                return;
            }
        }
        throw new AssertionError("no menu row " + pa.getString(label));
    }

    void assertShows(int demo, String pageName) {
        assertTrue(pageName, waitFor(() -> pa.iKNX.demo == demo && page() != null
                && pageName.equals(page().page.name)));
    }

    PageListController page() {
        CTPageController pc = pa.layoutController.currentPageController();
        // Yields null while the page shown is not a page list, so assertShows keeps waiting
        // instead of failing on a cast.
        return pc instanceof PageListController ? (PageListController) pc : null;
    }

    /** The n-th cell of that kind on the page shown. */
    BaseCell cell(Class<? extends BaseCell> kind, int n) {
        PageAdapter ad = page().pageAdapter;
        for (int i = 0; i < ad.getCount(); i++) {
            View v = ad.getView(i, null, page().listView);
            // n counts down over matching cells only, because n-- runs only after isInstance
            // succeeds: with n 0 the first match returns, with n 2 the third.
            if (kind.isInstance(v) && n-- == 0) return (BaseCell) v;
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static <T> T find(View v, Class<T> kind) {
        // Depth-first, the root itself included, returning the first view of that kind, or null if
        // there is none.
        if (kind.isInstance(v)) return kind.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), kind);
                if (t != null) return t;
            }
        return null;
    }

    static String texts(View v) {
        // Each TextView adds its text and a newline in depth-first order; views that are neither a
        // TextView nor a group add nothing.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder s = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }
}
