/*
 * The tests fill the account screen reached from the startup Setup button and tap the right bar
 * button to check the account against HomeServer; the result is the profile list, a warning or a
 * validation-code popup. Setting appcert to HomeServer.fingerprint beforehand makes the server's
 * certificate known; the two certificate tests leave it out, so trust comes from a confirmed code
 * or from the relay.
 */
package de.evmevan.controltouch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;

import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.pageActivity;
import homeserver.HomeServer;
import xcsrelay.XCSRelay;

/** The account screen and its check against the stand-in, the profile list, and the account slots. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppUser {

    @Before
    public void setUp() throws Exception {
        start(false);
    }

    /** On a new install the startup screen's Setup button leads to the account screen, filled in by the user. */
    AccountSetupController account(String password, String local, String remote) {
        // Username is always demo; an empty local or remote host leaves that field empty.
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        AccountSetupController acc = top();
        type(acc.usernamevalue, "demo");
        type(acc.passwordvalue, password);
        type(acc.iphostvalue, local);
        type(acc.iphostexvalue, remote);
        return acc;
    }

    boolean profileListShows(String name) {
        // Returns false while anything other than the profile list, a SetupController of mtype 3,
        // is on top, so waitFor keeps polling.
        if (!(top() instanceof SetupController) || ((SetupController) top()).mtype != 3) return false;
        for (SetupRow r : ((SetupAdapter) ((SetupController) top()).listView.getAdapter()).items) if (r.name.equals(name)) return true;
        return false;
    }

    @Test
    public void checkRunsOnTheLocalAndTheRemoteHostAndOneSuccessListsTheProfiles() {
        // The local host at port 1 is not the server, the remote host is; only the reachable
        // host's check icon shows, and one success is enough for the profile list.
        AccountSetupController acc = account("demo", "127.0.0.1:1", "127.0.0.1:" + port);
        pa.iKNX.appSettings.appcert = HomeServer.fingerprint;
        bar(R.id.barButtonRight);
        assertTrue(waitFor(() -> profileListShows("Home")));
        assertEquals(View.INVISIBLE, acc.iphostcheck.getVisibility());
        assertEquals(View.VISIBLE, acc.iphostexcheck.getVisibility());
    }

    @Test
    public void checkReportsWrongCredentials() {
        AccountSetupController acc = account("wrong", "127.0.0.1:" + port, "");
        pa.iKNX.appSettings.appcert = HomeServer.fingerprint;
        bar(R.id.barButtonRight);
        assertTrue(waitFor(() -> warning().equals(pa.getString(R.string.ls_credentials_failed))));
        // The reachable host's icon shows even though the credentials fail.
        assertEquals(View.VISIBLE, acc.iphostcheck.getVisibility());
    }

    @Test
    public void deviceCertificateIsTrustedAfterTheUserConfirmsItsCode() {
        account("demo", "127.0.0.1:" + port, "");
        bar(R.id.barButtonRight);
        assertTrue(waitFor(() -> popup() != null && popup().isShowing() && ((TextView) popup().getContentView()
                .findViewById(R.id.popupText1)).getText().toString().equals(pa.getString(R.string.ls_mvc_validation_code))));
        // The popup expects the code HomeServer.mvc derives from the fingerprint; answering it
        // lists the profiles and stores the fingerprint as appcert.
        answer("" + HomeServer.mvc(HomeServer.fingerprint));
        assertTrue(waitFor(() -> profileListShows("Home")));
        assertEquals(HomeServer.fingerprint, pa.iKNX.appSettings.appcert);
    }

    @Test
    public void certificateServicePinsTheDeviceOfTheExternalHostOnceSetupIsLeft() throws Exception {
        // The relay takes the remote host and the users from users.txt; appCertURL points the app
        // at its tokenPort.
        XCSRelay relay = new XCSRelay("127.0.0.1:" + port, 0, 0, new File("stubs/homeserver/data/users.txt"), Collections.emptyList());
        AppSettings.appCertURL = "http://127.0.0.1:" + relay.tokenPort + "/getAppCert.php";
        try {
            account("demo", "", "127.0.0.1:" + port);
            // Three back presses leave the setup screens; the fingerprint is checked once the app
            // is connected after them.
            for (int i = 0; i < 3; i++) pa.onBackPressed();
            assertTrue(waitFor(() -> pa.currentStatus == pageActivity.CONSTATUS_CONNECTED));
            assertEquals(HomeServer.fingerprint, pa.iKNX.appSettings.appcert);
        } finally {
            relay.stop();
        }
    }

    @Test
    public void profileIsChosenFromTheListAndLoaded() {
        account("demo", "127.0.0.1:" + port, "");
        pa.iKNX.appSettings.appcert = HomeServer.fingerprint;
        pa.onBackPressed();
        ((ConfigSetupController) top()).profileselectcell.performClick();
        tapRow(R.string.ls_get_profiles);
        assertTrue(waitFor(() -> profileListShows("Home")));
        tapRow("Home");
        // The popup's second button confirms the choice; the Home page loads and its number and
        // name are kept in the settings.
        popup().getContentView().findViewById(R.id.popupButton2).performClick();
        assertTrue(waitFor(() -> top() instanceof PageListController && "Home".equals(((PageListController) top()).page.name)));
        assertEquals(1, pa.iKNX.appSettings.Profile);
        assertEquals("Home", pa.iKNX.appSettings.ProfileName);
    }

    @Test
    public void accountSlotsAreSwitchedFromTheMenu() {
        loadHome();
        bar(R.id.barButtonRight);
        tapRow(R.string.ls_setup);
        ((ConfigSetupController) top()).multiconfigswitch.performClick();
        // With multiple accounts turned on, the menu's first row is an account row carrying plus
        // and minus buttons.
        pa.onBackPressed();
        SetupController menu = top();
        View row = menu.listView.getAdapter().getView(0, null, menu.listView);
        assertEquals(pa.getString(R.string.ls_account) + " 1", ((TextView) row.findViewById(R.id.name)).getText().toString());

        // Plus moves to slot 1, which has no username; top() is read again and row 0 rebuilt, so
        // minus acts on the menu shown after the switch and returns to slot 0.
        row.findViewById(R.id.plusbutton).performClick();
        assertEquals(1, pa.iKNX.selectedAccount);
        assertEquals("", pa.iKNX.appSettings.Username);
        menu = top();
        menu.listView.getAdapter().getView(0, null, menu.listView).findViewById(R.id.minbutton).performClick();
        pa.onBackPressed();
        assertEquals("Home", ((PageListController) top()).page.name);
        assertEquals("demo", pa.iKNX.appSettings.Username);
        // Reloading the settings file shows the multiple-accounts switch and the selected slot 0
        // were saved.
        pa.loadSettingsFromFile();
        assertTrue(pa.iKNX.multipleAccounts);
        assertEquals(0, pa.iKNX.selectedAccount);
    }
}
