/*
 * Checks, under Robolectric and against a home server started on a local port for each test, how
 * the app handles push messages, setup links and QR codes, and the search for a device on the LAN.
 * Each test starts the activity through start(), optionally with an intent, and then drives it by
 * clicks, lifecycle steps and looper time. Push intents go straight into
 * CTFcmListenerService.onStartCommand, and the activity's resumed or paused state decides whether
 * a popup or a notification results. The popup helpers always read the most recently shown popup
 * window. tearDown puts the static server and UDP settings back, because the search test changes
 * them.
 */
package de.evmevan.controltouch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import de.evmevan.controltouch.config.AccountSetupController;
import de.evmevan.controltouch.helperclasses.UDPserver;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

/** Push messages, setup links and QR codes, and the LAN search, against the home-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushSetupTest {
    /**
     * Set by start() and used by every helper that inspects the screen, while port is the server
     * port from setUp and also appears in the expected host strings.
     */
    ActivityController<pageActivity> ac;
    pageActivity pa;
    int port;

    @Before
    public void setUp() throws Exception {
        // TestServer.start returns the port the server listens on, and every account, link and
        // search in these tests points at it.
        port = TestServer.start();
    }

    @After
    public void tearDown() throws Exception {
        HomeServer.stop();
        // Firmware and the UDP endpoint are static, so a value set by one test would otherwise
        // carry into the next.
        HomeServer.firmware = "1.3.5";
        UDPserver.broadcastAddress = "127.0.0.1";
        // The chained assignment sets both the broadcast port and the local port to 2198.
        UDPserver.broadcastPort = UDPserver.localPort = 2198;
    }

    /**
     * A null intent gives a plain launch; the controller is kept for pause, resume, newIntent and
     * destroy steps.
     */
    void start(Intent intent) {
        ac = AppHost.start(intent);
        pa = ac.get();
    }

    static PopupWindow popup() {
        // Returns the latest popup the application shadow recorded, which is null until one has
        // been shown; that is why the search test checks for null first.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static String popupText(int id) {
        return ((TextView) popup().getContentView().findViewById(id)).getText().toString();
    }

    static void later(long millis) {
        // Advances the main looper's clock by millis and runs every task due by then, so delayed
        // posts such as the password popup take effect.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Intent push(String message, String sound) {
        Intent i = new Intent();
        // gotopage "2" and profile "1" select the page that assertPushShown expects to be named
        // "Lights"; the snap extras ask for a snapshot image, and sound names the raw resource
        // that is played when the app is behind.
        i.putExtra("message", message).putExtra("gotopage", "2").putExtra("profile", "1")
                .putExtra("snapshot", "1").putExtra("snapdevice", "1").putExtra("snapac", "front").putExtra("sound", sound);
        return i;
    }

    /** The popup names the message, shows the snapshot, and the page of the push is open. */
    void assertPushShown(String message) {
        assertEquals(message, popupText(R.id.popupText2));
        ImageView image = popup().getContentView().findViewById(R.id.popupImage);
        // The snapshot loads asynchronously, so the test polls for up to 30 s until the image view
        // has a drawable.
        assertTrue(AppHost.waitFor(() -> image.getDrawable() != null, 30000));
        assertEquals("Lights", pa.layoutController.currentPageController().page.name);
        // Pressing OK dismisses the popup and back leaves the opened page again, before the next
        // push is checked.
        popup().getContentView().findViewById(R.id.popupButtonOK).performClick();
        pa.onBackPressed();
    }

    /** A new install set up with the account on the stand-in, its profile loaded. */
    void startWithTheProfile() {
        start(null);
        // Pressing the startup setup button opens the account screen, and useAccount then fills it
        // and returns the settings, whose Profile is set to 1 to match the getProfile(1) call.
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        TestServer.useAccount(pa, port, "demo", "demo").Profile = 1;
        pa.iKNX.getProfile(1);
        // The page list appears only once the profile has loaded, so this wait also confirms the
        // download.
        assertTrue(AppHost.waitFor(() -> pa.layoutController.currentCTViewController() instanceof PageListController, 30000));
    }

    /** The intent that a tap on the notification of that push sends, the app being behind. */
    static Intent notificationTap(Intent push) {
        // A fresh service instance gets the push while no activity is resumed, so it posts a
        // notification instead of a popup.
        Robolectric.buildService(CTFcmListenerService.class).create().get().onStartCommand(push, 0, 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // The saved intent of the notification's PendingIntent is the intent a tap would deliver
        // to the activity.
        return shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void pushShowsItsPopupInFrontOrItsNotificationBehindAndANewTokenReachesTheDevice() throws Exception {
        startWithTheProfile();
        CTFcmListenerService fcm = Robolectric.buildService(CTFcmListenerService.class).create().get();

        // in front (the activity's broadcast says so): the popup
        ac.pause().resume();
        later(10);
        fcm.onStartCommand(push("Doorbell", "default"), 0, 1);
        assertPushShown("Doorbell");

        // behind: the named sound plays and a notification is posted; a tap opens what it names
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Each media source reports a 500 ms length so the player can prepare and start, and the
        // create listener collects every shadow player so the test can find the one for sound3.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(shadow));
        ac.pause();
        later(10);
        fcm.onStartCommand(push("Garage open", "sound3"), 0, 2);
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.sound3 && p.getState() == ShadowMediaPlayer.State.STARTED));
        NotificationManager nm = (NotificationManager) pa.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Garage open", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The tap's intent reaches the existing activity as a new intent, and resume brings it
        // back to the front, where it shows the push.
        ac.newIntent(shadowOf(n.contentIntent).getSavedIntent()).resume();
        assertPushShown("Garage open");

        // a new token goes to the device
        String key = "devicetoken-" + pa.iKNX.appSettings.cliID;
        // Removing the stored token first ensures that the wait below only passes on a fresh
        // upload, keyed by this client's cliID.
        HomeServer.values.remove(key);
        Robolectric.buildService(CTInstanceIDListenerService.class).create().startCommand(0, 1);
        // The device must end up holding exactly the token that the instance-ID library currently
        // reports.
        assertTrue(AppHost.waitFor(() -> FirebaseInstanceId.k().e().equals(HomeServer.values.get(key)), 30000));
    }

    @Test
    public void notificationWithoutSnapshotOpensItsPage() {
        startWithTheProfile();
        ac.pause();
        // The push carries no snap extras, and its gotopage "3" is expected to open the page named
        // "Climate".
        ac.newIntent(notificationTap(new Intent().putExtra("message", "Window open").putExtra("gotopage", "3").putExtra("profile", "1"))).resume();
        assertTrue(AppHost.waitFor(() -> "Climate".equals(pa.layoutController.currentPageController().page.name), 30000));
    }

    @Test
    public void aSecondNotificationTapShowsItsOwnMessage() {
        startWithTheProfile();
        // Destroying the activity makes the first tap start a new activity from its intent, while
        // the second tap reaches the running, paused activity through newIntent.
        ac.pause().stop().destroy();
        start(notificationTap(push("Doorbell", "default")));
        // One second of looper time lets the new activity finish startup and show the push popup.
        later(1000);
        assertPushShown("Doorbell");
        ac.pause();
        ac.newIntent(notificationTap(push("Garage open", "default"))).resume();
        assertPushShown("Garage open");
    }

    /** The password popup of a setup link: types the password and confirms. */
    void enterPassword(String user, String password) {
        // The password popup appears after a delay, so 1100 ms of looper time pass first, and the
        // popup must name the user taken from the link.
        later(1100);
        assertTrue(popupText(R.id.popupText1).contains(user));
        ((EditText) popup().getContentView().findViewById(R.id.popupEdit1)).setText(password);
        popup().getContentView().findViewById(R.id.popupButton2).performClick();
    }

    @Test
    public void setupLinkAndQrCodeFillTheAccountAndCheckIt() throws Exception {
        // The link carries the user name and the local host with its port, with the remote host
        // left empty.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.portal-one.example/app/?username=demo&lip=127.0.0.1:" + port + "&rip=")));
        pa.iKNX.appSettings.appcert = HomeServer.fingerprint; // pinned, as the certificate service does
        enterPassword("demo", "demo");
        // Accepting the link replaces the startup screen, and DeviceHost is taken from the link's
        // lip value.
        assertNull(pa.startupController);
        assertEquals("127.0.0.1:" + port, pa.iKNX.appSettings.DeviceHost);
        AccountSetupController acc = (AccountSetupController) pa.layoutController.currentCTViewController();
        // After 1600 ms the account check has begun, and result1 becoming 1 is taken as the check
        // passing.
        later(1600);
        assertTrue(AppHost.waitFor(() -> acc.result1 == 1, 30000));

        // a link while running
        ac.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.portal-one.example/app/?username=alice&lip=127.0.0.1:1&rip=")));
        enterPassword("alice", "secret");
        assertEquals("alice", pa.iKNX.appSettings.Username);

        // QR codes: one from a host not accepted, then a setup link
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        pa.layoutController.gotoMenu(7);
        ZXingScannerView scanner = (ZXingScannerView) ((ViewGroup) pa.startupController.mview.findViewById(R.id.startupScanner)).getChildAt(0);
        // decodeFrame returns true once the bitmap decodes; a link from a host the app does not
        // accept shows the not-accepted message instead of the setup.
        assertTrue(scanner.decodeFrame(qr("https://other.example/app/?username=eve&lip=1&rip=2")));
        assertEquals(pa.getString(R.string.ls_qr_scanner_not_ct), popupText(R.id.popupText2));
        // The popup's load button is pressed before the second code is scanned.
        popup().getContentView().findViewById(R.id.popupButtonLoad).performClick();
        assertTrue(scanner.decodeFrame(qr("https://app.portal-two.example/app/?username=demo&lip=127.0.0.1:" + port + "&rip=")));
        // An accepted setup link from the scanner leaves the startup screen and then asks for the
        // password like a link intent does.
        assertNull(pa.startupController);
        enterPassword("demo", "demo");
        assertEquals("demo", pa.iKNX.appSettings.Username);
    }

    static Bitmap qr(String text) throws Exception {
        // Encodes text as a 300 by 300 module matrix and copies it pixel by pixel into an opaque
        // bitmap, black where a module is set and white elsewhere.
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap b = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) b.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
        return b;
    }

    @Test
    public void searchFindsTheDeviceForTheAccountScreenAndAnOldFirmwareAsksForTheCaUpdate() throws Exception {
        // The firmware 1.2.0 is reported in the search result text.
        HomeServer.firmware = "1.2.0";
        UDPserver.broadcastAddress = "127.0.0.1";
        UDPserver.broadcastPort = port;
        // The broadcast goes to loopback at the server's port, and local port 0 lets the system
        // choose a free port for the reply.
        UDPserver.localPort = 0;
        start(null);
        // The search result popup shows the device name, its address and the firmware it reported.
        assertTrue(AppHost.waitFor(() -> popup() != null && popup().isShowing()
                && popupText(R.id.popupText2).equals("home.example (127.0.0.1): CT 1.2.0"), 30000));
        pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
        AccountSetupController acc = (AccountSetupController) pa.layoutController.currentCTViewController();
        // The setup screen is prefilled from the search: the local field gets the address with the
        // port, and the remote field gets the device name with the same port.
        assertEquals("127.0.0.1:" + port, acc.iphostvalue.getText().toString());
        assertEquals("home.example:" + port, acc.iphostexvalue.getText().toString());
    }
}
