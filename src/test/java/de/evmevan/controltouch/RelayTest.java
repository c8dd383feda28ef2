/*
 * Checks that when only the remote side can be reached, the app reaches its device and camera
 * through a relay. The test starts a camera server, the home server and an XCSRelay that serves
 * the token and certificate services, and it points the static AppSettings service URLs at that
 * relay. The account's local host is a port with nothing listening on it, so the connection comes
 * up only through the relay, with useXCS set. The relay records each tunnelled request line, and
 * the test reads that record to confirm that the stream and the zoom command passed through it.
 * tearDown pauses the activity and stops all three servers.
 */
package de.evmevan.controltouch;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.widget.ImageButton;

import camera.Camera;
import de.evmevan.controltouch.cells.CameraTest;
import de.evmevan.controltouch.helperclasses.CamView;
import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.testsupport.AppHost;
import de.evmevan.controltouch.testsupport.TestServer;
import homeserver.HomeServer;
import xcsrelay.XCSRelay;

/** Only the remote side is reachable: the app and its camera go through the cloud relay stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class RelayTest {
	ActivityController<pageActivity> ac;
	Camera camera;
	XCSRelay relay;

	@After
	public void tearDown() throws Exception {
		ac.pause();
		HomeServer.stop();
		relay.stop();
		camera.stop();
	}

	@Test
	public void appAndCameraConnectThroughTheRelay() throws Exception {
		// The camera server renders its frames with AWT, which needs headless mode when no display
		// is present.
		System.setProperty("java.awt.headless", "true");
		camera = new Camera(0, "cam", "campw");
		HomeServer.cameraPort = camera.port;
		int port = TestServer.start();
		relay = new XCSRelay("127.0.0.1:" + port, 0, 0, new File("stubs/homeserver/data/users.txt"), Collections.emptyList());
		String service = "http://127.0.0.1:" + relay.tokenPort + "/";
		AppSettings.tokenURL = AppSettings.tokenURLstaging = service + "getXCSClientToken.php";
		AppSettings.appCertURL = AppSettings.appCertURLstaging = service + "getAppCert.php";
		int closed;
		// The socket is opened on a free port and closed again at once, so nothing listens on
		// closed and any direct connection to the device fails.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}

		ac = AppHost.start(null);
		pageActivity pa = ac.get();
		pa.startupController.mview.findViewById(R.id.startupSetup).performClick();
		// The remote host, the shared key and useXCS must all be set before getProfile, so the
		// profile comes through the relay.
		AppSettings as = TestServer.useAccount(pa, closed, "alice", "secret");
		as.SharedKey = "5f4dcc3b5aa765d61d8327deb882cf99";
		as.DeviceHostRemote = "home.example";
		as.useXCS = true;
		pa.iKNX.getProfile(1);
		CameraTest.open(pa, "Home");
		// The test waits for status 3 together with the cloud connection flag.
		assertTrue(AppHost.waitFor(() -> pa.currentStatus == 3 && pa.iKNX.cloudconnected, 15000));

		CameraTest.open(pa, "Media");
		CameraTest.open(pa, "Cameras");
		CamView cv = CameraTest.cam(pa, "Driveway", 1);
		assertTrue(CameraTest.streams(cv));
		// Each tunnel entry is the camera's address followed by the HTTP request line that passed
		// through the relay.
		String tunnel = "127.0.0.1:" + camera.port + " GET /";
		assertTrue(relay.tunnels.contains(tunnel + "video.mjpg HTTP/1.0"));
		// A tap shows the camera controls, and the first ImageButton is the zoom button, whose 11
		// must reach both the relay and the camera.
		CameraTest.tap(cv.getChildAt(0), 10, 10, 1);
		CameraTest.child(cv, ImageButton.class, true).performClick();
		assertTrue(AppHost.waitFor(() -> relay.tunnels.contains(tunnel + "ptz?zoom=11 HTTP/1.0") && camera.requests.contains("zoom=11"), 30000));
	}
}
