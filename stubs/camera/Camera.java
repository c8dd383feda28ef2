/*
 * Stand-in for a network camera (the cameras of the camera cells are outside hardware). It listens
 * on 127.0.0.1, asks for HTTP basic auth and serves:
 *   /video.mjpg   an MJPEG stream (multipart/x-mixed-replace, 10 frames a second)
 *   /image.jpg    one JPEG frame
 *   /ptz?pan=<f>&tilt=<f>&zoom=<f>&center=<x>,<y>   moves the camera (any of them); every request
 *                 is recorded (printed and kept in requests); answers "pan=..\ntilt=..\nzoom=.."
 * Frames are drawn live: a cross at the pan/tilt position, a frame the size of the zoom, the last
 * centre point and a bar that grows with the frame count. Plain JDK only.
 * Run: java -Djava.awt.headless=true -cp <classes> camera.Camera [port, 8090] [user, cam] [password, campw]
 */
package camera;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public class Camera {

	public static final int WIDTH = 640, HEIGHT = 360;
	public final int port;
	/** the PTZ requests received, e.g. "pan=12.0", "center=320,180" */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	final String auth;
	final ServerSocket ss;
	double pan, tilt, zoom = 1;
	int cx = -1, cy = -1, frames;

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		Camera c = new Camera(args.length > 0 ? Integer.parseInt(args[0]) : 8090, args.length > 1 ? args[1] : "cam",
				args.length > 2 ? args[2] : "campw");
		System.out.println("camera on http://127.0.0.1:" + c.port + "/ (video.mjpg, image.jpg, ptz)");
		Thread.currentThread().join();
	}

	/** starts serving on port (0: a free one) */
	public Camera(int port, String user, String password) throws IOException {
		auth = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.port = ss.getLocalPort();
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					new Thread(() -> serve(s)).start();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		ss.close();
	}

	void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] req = line(in).split(" ");
			boolean ok = false;
			for (String h = line(in); h.length() > 0; h = line(in))
				if (h.regionMatches(true, 0, "Authorization:", 0, 14) && h.substring(14).trim().equals(auth)) ok = true;
			String path = req[1], query = "";
			if (path.contains("?")) {
				query = path.substring(path.indexOf('?') + 1);
				path = path.substring(0, path.indexOf('?'));
			}
			if (!ok) {
				head(out, "401 Unauthorized", "text/plain", 0, "WWW-Authenticate: Basic realm=\"camera\"\r\n");
			} else if (path.equals("/video.mjpg")) {
				head(out, "200 OK", "multipart/x-mixed-replace; boundary=frame", -1, "");
				while (true) {
					byte[] j = frame();
					out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + j.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
					out.write(j);
					out.write("\r\n".getBytes(StandardCharsets.ISO_8859_1));
					out.flush();
					Thread.sleep(100);
				}
			} else if (path.equals("/image.jpg")) {
				byte[] j = frame();
				head(out, "200 OK", "image/jpeg", j.length, "");
				out.write(j);
			} else if (path.equals("/ptz")) {
				byte[] b = ptz(query).getBytes(StandardCharsets.UTF_8);
				head(out, "200 OK", "text/plain", b.length, "");
				out.write(b);
			} else {
				head(out, "404 Not Found", "text/plain", 0, "");
			}
			out.flush();
		} catch (Exception e) {
			// the client went away
		}
	}

	synchronized String ptz(String query) throws IOException {
		for (String p : query.split("&")) {
			String[] kv = URLDecoder.decode(p, "UTF-8").split("=", 2);
			if (kv.length < 2) continue;
			if (kv[0].equals("pan")) pan = Double.parseDouble(kv[1]);
			else if (kv[0].equals("tilt")) tilt = Double.parseDouble(kv[1]);
			else if (kv[0].equals("zoom")) zoom = Double.parseDouble(kv[1]);
			else if (kv[0].equals("center")) {
				cx = Integer.parseInt(kv[1].split(",")[0]);
				cy = Integer.parseInt(kv[1].split(",")[1]);
			} else continue;
			requests.add(kv[0] + "=" + kv[1]);
			System.out.println("camera: " + kv[0] + "=" + kv[1]);
		}
		return "pan=" + pan + "\ntilt=" + tilt + "\nzoom=" + zoom + "\n";
	}

	synchronized byte[] frame() throws IOException {
		BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(40, 60, 90));
		g.fillRect(0, 0, WIDTH, HEIGHT);
		g.setStroke(new BasicStroke(3));
		g.setColor(Color.YELLOW);
		int x = (int) (WIDTH / 2 + pan * WIDTH / 360), y = (int) (HEIGHT / 2 - tilt * HEIGHT / 180);
		g.drawLine(x - 20, y, x + 20, y);
		g.drawLine(x, y - 20, x, y + 20);
		int w = (int) (WIDTH / Math.max(zoom, 1)), h = (int) (HEIGHT / Math.max(zoom, 1));
		g.setColor(Color.WHITE);
		g.drawRect((WIDTH - w) / 2, (HEIGHT - h) / 2, w - 1, h - 1);
		if (cx >= 0) {
			g.setColor(Color.RED);
			g.fillOval(cx - 6, cy - 6, 12, 12);
		}
		g.setColor(Color.GREEN);
		g.fillRect(0, HEIGHT - 8, frames++ % WIDTH, 8);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}

	static void head(OutputStream out, String status, String type, int length, String more) throws IOException {
		out.write(("HTTP/1.0 " + status + "\r\nContent-Type: " + type + "\r\n" + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
				+ more + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new IOException("closed");
			b.write(c);
		}
		return b.toString("ISO-8859-1").trim();
	}
}
