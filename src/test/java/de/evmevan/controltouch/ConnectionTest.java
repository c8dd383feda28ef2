/*
 * Runs the app against a test server started before each test. Each test points the account at
 * that server's port with fixed credentials, loads profile 1 and waits up to 30 s until its Home
 * page shows. One test goes through the startup screen's setup button, then checks the page list,
 * the custom icon in the Lights cell and the boot counter. The other loads with useNprot switched
 * off. HomeServer.stop after each test shuts the server down.
 */
package de.evmevan.controltouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    pageActivity pa;
    int port;

    @Before
    public void setUp() throws Exception {
        port = TestServer.start();
        pa = AppHost.start(null).get();
    }

    @After
    public void tearDown() throws Exception {
        HomeServer.stop();
    }

    @Test
    public void profileLoadsWithItsCustomImages() {
        // The setup button hides the startup screen, and with it pa.startupController becomes
        // null, as the next line asserts.
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        assertNull(pa.startupController);
        TestServer.useAccount(pa, port, "demo", "demo");
        pa.iKNX.getProfile(1);
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentPageController() instanceof PageListController
                && "Home".equals(pa.layoutController.currentPageController().page.name), 30000));
        PageListController plc = (PageListController) pa.layoutController.currentPageController();
        assertTrue(plc.pageAdapter.getCount() > 3);

        // the profile's custom image 1 (the icon of "Lights") arrives and shows in its cell
        assertTrue(AppHost.waitFor(() -> pa.localImages.getImage(1, null) != null, 30000));
        // Rows are built through the adapter instead of read from listView's children, so the
        // check does not depend on which rows are laid out. The loop stops at the first row whose
        // name text is Lights.
        View lights = null;
        for (int i = 0; i < plc.pageAdapter.getCount() && lights == null; i++) {
            View v = plc.pageAdapter.getView(i, null, plc.listView);
            if (v.findViewById(R.id.name) instanceof TextView && "Lights".equals(((TextView) v.findViewById(R.id.name)).getText().toString())) lights = v;
        }
        ImageView icon = (ImageView) lights.findViewById(R.id.icon);
        // The icon is checked only after image 1 is in localImages, so a freshly built row must
        // already show it as a bitmap with a non-zero width.
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() > 0);
        // with every image in, the start is complete: the next launch is not counted as failed
        assertTrue(AppHost.waitFor(() -> pa.getSharedPreferences(pageActivity.PREFS_NAME, 0).getInt("bootnr", -1) == 0, 30000));
    }

    @Test
    public void accountWithoutPersistentConnectionLoadsOverHttps() {
        pa.hideStartupScreen();
        // useNprot is switched off on the object useAccount returns before getProfile runs, so the
        // profile load starts with that setting in place.
        TestServer.useAccount(pa, port, "demo", "demo").useNprot = false;
        pa.iKNX.getProfile(1);
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentPageController() != null
                && "Home".equals(pa.layoutController.currentPageController().page.name), 30000));
    }
}
