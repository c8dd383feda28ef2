/*
 * Drives the main menu and the screens behind it on an app whose "Home" page is already loaded,
 * using the tap, popup and typing helpers of AppUser. Each test opens the menu with the bar's
 * right button or the menu key, taps rows by their string resource, answers PIN popups, and then
 * checks the result in one of three places. These are settings reloaded from the settings file,
 * window flags and orientation on the activity, or values the HomeServer has received. The PIN
 * rules are set up by writing straight into the app's live AppSettings before the screens are
 * used.
 */
package de.evmevan.controltouch.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.evmevan.controltouch.PageListController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.iKNX.AppSettings;
import homeserver.HomeServer;

/** The main menu and the screens behind it, as a user with a loaded profile reaches them. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndSetupTest extends AppUser {
    /**
     * The app's live settings object. Tests write PIN fields here directly and read it back after
     * loadSettingsFromFile has replaced it.
     */
    AppSettings as;

    @Before
    public void setUp() throws Exception {
        // With true, the profile is loaded and the Home page list is on top, so every test starts
        // from the page list.
        start(true);
        as = pa.iKNX.appSettings;
    }

    /** Menu row 0 (Setup), asking for the setup PIN when one is set. */
    ConfigSetupController openSetup() {
        bar(R.id.barButtonRight);
        tapRow(R.string.ls_setup);
        // An empty setupPIN means no popup appears. Otherwise the stored PIN itself is typed, so
        // the Setup screen always opens.
        if (as.setupPIN.length() > 0) answer(as.setupPIN);
        return top();
    }

    @Test
    public void menuOpensFromBarButtonAndMenuKeyAndAsksForItsPIN() {
        bar(R.id.barButtonRight);
        // Opening the menu from the bar button is expected to put a SetupController with mtype 1
        // on top; the menu key below must give the same.
        assertEquals(1, ((SetupController) top()).mtype);
        pa.onBackPressed();
        // Only the key-up event is sent, and that alone must open the menu.
        pa.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(1, ((SetupController) top()).mtype);
        pa.onBackPressed();

        // Setting the PIN and the main-menu flag directly, without screens, makes the next menu
        // open ask for the PIN first.
        as.setupPIN = "4711";
        as.mainmenuRequiresPIN = true;
        bar(R.id.barButtonRight);
        // A wrong PIN (1234 against 4711) must leave the page list on top and not open the menu.
        answer("1234");
        assertTrue(top() instanceof PageListController);
        bar(R.id.barButtonRight);
        answer("4711");
        assertEquals(1, ((SetupController) top()).mtype);
    }

    @Test
    public void setupScreenStoresTheAccountName() {
        ConfigSetupController cs = openSetup();
        type(cs.accountnamevalue, "Holiday home");
        // Reloading from file proves the name typed with the Done action was written out, not only
        // held in memory.
        pa.loadSettingsFromFile();
        assertEquals("Holiday home", pa.iKNX.appSettings.accountName);
    }

    @Test
    public void pinIsSetTwiceAndGuardsTheChosenAreas() {
        openSetup().setuppincell.performClick();
        PINSetupController ps = top();
        // First entry 5678 and confirmation 5679 differ, so setupPIN is expected to stay empty.
        type(ps.setuppinvalue, "5678");
        answer("5679");
        assertEquals("", pa.iKNX.appSettings.setupPIN);

        type(ps.setuppinvalue, "4711");
        answer("4711");
        // With matching entries the PIN is stored; this tap switches on the scenarios guard only.
        ps.reqscenescell.performClick();
        assertEquals("4711", pa.iKNX.appSettings.setupPIN);
        assertTrue(pa.iKNX.appSettings.scenariosRequiresPIN);

        // Area 4 is not guarded, so it opens at once with mtype 9. Area 2 (scenarios) is guarded
        // and shows the PIN popup first.
        pa.layoutController.gotoMenu(4);
        assertEquals(9, ((SetupController) top()).mtype);
        pa.layoutController.gotoMenu(2);
        assertTrue(popup().isShowing());
        answer("4711");
        assertEquals(4, ((SetupController) top()).mtype);
        pa.onBackPressed();
        // Back from the scenarios area, the Setup row also asks for the PIN now that one is set.
        tapRow(R.string.ls_setup);
        answer("4711");
        assertTrue(top() instanceof ConfigSetupController);
    }

    @Test
    public void preferencesAreStoredAndTheRotationLockApplied() {
        bar(R.id.barButtonRight);
        tapRow(R.string.ls_preferences);
        PrefSetupController ps = top();
        // Each control is used once from its loaded state. Rotation becomes locked to portrait
        // (rotationLock 1), the slider at its maximum gives GSF 1.6, and the three switches each
        // flip once.
        ps.rotationcell.performClick();
        ps.scaleslider.setProgress(ps.scaleslider.getMax());
        ps.statusbarswitch.performClick();
        ps.rememberpreviewswitch.performClick();
        ps.wakebackgroundswitch.performClick();
        // The rotation lock is checked after leaving the preferences screen. The second back
        // leaves the menu, after which the status-bar switch must show as FLAG_FULLSCREEN on the
        // window.
        pa.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, pa.getRequestedOrientation());
        pa.onBackPressed();
        assertTrue((pa.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // The values are read from a freshly loaded file, so they show what was persisted.
        pa.loadSettingsFromFile();
        AppSettings s = pa.iKNX.appSettings;
        assertEquals(1, s.rotationLock);
        assertEquals(1.6f, s.GSF, 0.01f);
        assertFalse(s.showStatusBar);
        assertFalse(s.rememberPreview);
        assertTrue(s.wakeBackground);
    }

    @Test
    public void aboutShowsThePrivacyText() {
        bar(R.id.barButtonRight);
        tapRow(R.string.ls_about);
        AboutSetupController ab = top();
        // The about page is given to the WebView through loadDataWithBaseURL; the shadow keeps
        // that last call so its HTML can be searched.
        assertTrue(shadowOf(ab.webv).getLastLoadDataWithBaseURL().data.contains("personal data"));
    }

    @Test
    public void remoteAccessIsSwitchedOnAndOff() {
        ConfigSetupController cs = openSetup();
        cs.remoteaccessenablecell.performClick();
        // The switch reaches the server asynchronously, so the wait polls HomeServer.values under
        // the key "remoteaccess" for "1" and then for "0".
        assertTrue(waitFor(() -> "1".equals(HomeServer.values.get("remoteaccess"))));
        cs.remoteaccessdisablecell.performClick();
        assertTrue(waitFor(() -> "0".equals(HomeServer.values.get("remoteaccess"))));
    }

    @Test
    public void caCertificateUpdateReportsTheDevicesAnswer() {
        openSetup().cacertcell.performClick();
        CACertSetupController cc = top();
        // The user name is prefilled from the account "demo" that setUp signed in with.
        assertEquals("demo", cc.usernamevalue.getText().toString());
        // Points the check at the local HomeServer on the port chosen at start.
        cc.iphostvalue.setText("127.0.0.1:" + port);
        cc.docheckcell.performClick();
        // Success is seen only as the warning popup's text, which must equal the ls_cacert_code0
        // string.
        assertTrue(waitFor(() -> warning().equals(pa.getString(R.string.ls_cacert_code0))));
    }
}
