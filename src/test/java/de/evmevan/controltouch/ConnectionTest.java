package de.evmevan.controltouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
    public void profileLoadsAndShowsMainPageCells() {
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        assertNull(pa.startupController);
        TestServer.useAccount(pa, port, "demo", "demo");
        pa.iKNX.getProfile(1);
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentPageController() instanceof PageListController
                && "Home".equals(pa.layoutController.currentPageController().page.name), 10000));
        PageListController plc = (PageListController) pa.layoutController.currentPageController();
        System.out.println("page " + plc.page.name + " cells " + plc.pageAdapter.getCount());
        assertEquals("Home", plc.page.name);
        assertTrue(plc.pageAdapter.getCount() > 3);
    }
}
