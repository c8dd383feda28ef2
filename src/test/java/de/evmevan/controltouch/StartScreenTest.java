package de.evmevan.controltouch;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.evmevan.controltouch.startup.StartupController;
import de.evmevan.controltouch.testsupport.AppHost;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void newInstallShowsStartupScreenOverMainLayout() {
        pageActivity pa = AppHost.start(null).get();
        assertTrue(pa.startupController instanceof StartupController);
        assertNotNull(pa.startupController.mview.findViewById(R.id.startupQR));
        assertNotNull(pa.findViewById(R.id.completeframe));
        assertNotNull(pa.findViewById(R.id.panelslayout));
        assertNotNull(pa.findViewById(R.id.pagetitle));
    }
}
