/*
 * Checks MJpegStream against a local Camera serving on a free port: three frames from the MJPEG
 * stream, a single JPEG that readMjpegFrame rejects but readSingelBitmap reads, and a wrong
 * password.
 */
package de.evmevan.controltouch.helperclasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import camera.Camera;

/** MJpegStream against the camera stand-in: a stream, a single JPEG, a refused login. */
@RunWith(RobolectricTestRunner.class)
public class MJpegStreamTest {

	private Camera camera;
	private String base;

	@Before
	public void start() throws Exception {
		// Camera draws its frames with AWT, which needs headless mode where no display exists.
		System.setProperty("java.awt.headless", "true");
		// Port 0 lets the system pick a free port, which camera.port then reports.
		camera = new Camera(0, "cam", "campw");
		base = "http://127.0.0.1:" + camera.port + "/";
	}

	@After
	public void stop() throws Exception {
		camera.stop();
	}

	@Test
	public void readsStreamFramesAndSingleImage() throws Exception {
		MJpegStream s = new MJpegStream().read(base + "video.mjpg", "cam", "campw");
		for (int i = 0; i < 3; i++) {
			Bitmap b = s.readMjpegFrame();
			assertNotNull(b);
			assertEquals(Camera.WIDTH, b.getWidth());
		}
		s.close();

		s = new MJpegStream().read(base + "image.jpg", "cam", "campw");
		try {
			s.readMjpegFrame();
			fail("a single JPEG is no stream");
		} catch (Exception e) {
		}
		// The stream that refused readMjpegFrame still yields the whole image through
		// readSingelBitmap.
		assertEquals(Camera.HEIGHT, s.readSingelBitmap().getHeight());
		s.close();
	}

	@Test
	public void wrongPasswordGivesTheStatusAsMessage() {
		try {
			// With the wrong password the camera answers 401, which read must throw as the
			// exception message "401".
			new MJpegStream().read(base + "video.mjpg", "cam", "wrong");
			fail();
		} catch (Exception e) {
			// MJpegView takes the message as its error code
			assertEquals(401, (int) Integer.valueOf(e.getMessage()));
		}
	}
}
