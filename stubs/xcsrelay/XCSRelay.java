/*
 * Stand-in for the cloud relay ("XCS") and its web services, because they are outside servers.
 * On 127.0.0.1 it runs:
 *  - the token and app-certificate service (HTTP; point AppSettings.tokenURL / appCertURL at it):
 *    POST clientID, host, username, password (checked against the users file). A path ending in
 *    getAppCert.php answers "OK<sha-256 of the home server's certificate>"; any other path issues a
 *    token: "<200 hex> <validTo s> <devID> <relay host> <relay port>", or "- <n>" on an error.
 *  - the relay (TCP): one greeting line "X <devID> <hash>" (device connection) or
 *    "T <devID> <hash> <host>:<port>" (camera tunnel); hash = hex SHA-256("X<n>X" + token bytes)
 *    of an issued, unexpired token, each hash once. Answers "OK" and then passes the bytes both
 *    ways (to the home server, or to the camera), or "-<n>": 3 not reachable, 4 not authorized,
 *    6 bad greeting, 7 no tunnel to that camera.
 * Plain JDK only. Run: java -cp <classes> xcsrelay.XCSRelay <home server host:port>
 *   [token port, 8089] [relay port, 2200] [users file, stubs/homeserver/data/users.txt]
 *   [camera host:port the tunnel may reach ..., default any]
 */
package xcsrelay;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class XCSRelay {

	public static final int DEVID = 1;
	public final int tokenPort, relayPort;
	final String home;
	final File users;
	final List<String> cameras;
	/** issued tokens -> valid to (unix s) */
	final Map<byte[], Long> tokens = new ConcurrentHashMap<>();
	final Set<String> usedHashes = ConcurrentHashMap.newKeySet();
	/** each camera tunnel: "<camera host:port> <first request line>", e.g. "127.0.0.1:8090 GET /video.mjpg HTTP/1.0" */
	public final List<String> tunnels = new CopyOnWriteArrayList<>();
	final HttpServer http;
	final ServerSocket relay;

	public static void main(String[] args) throws Exception {
		XCSRelay r = new XCSRelay(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 8089, args.length > 2 ? Integer.parseInt(args[2]) : 2200,
				new File(args.length > 3 ? args[3] : "stubs/homeserver/data/users.txt"), Arrays.asList(args).subList(Math.min(4, args.length), args.length));
		System.out.println("xcs token service http://127.0.0.1:" + r.tokenPort + "/getXCSClientToken.php (certificate: /getAppCert.php)");
		System.out.println("xcs relay 127.0.0.1:" + r.relayPort + " -> home server " + args[0]);
		Thread.currentThread().join();
	}

	/** starts both services (port 0: a free one); cameras empty: the tunnel may reach any */
	public XCSRelay(String home, int tokenPort, int relayPort, File users, List<String> cameras) throws IOException {
		this.home = home;
		this.users = users;
		this.cameras = cameras;
		relay = new ServerSocket(relayPort, 50, InetAddress.getByName("127.0.0.1"));
		this.relayPort = relay.getLocalPort();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), tokenPort), 50);
		http.createContext("/", this::service);
		http.start();
		this.tokenPort = http.getAddress().getPort();
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = relay.accept();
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
		http.stop(0);
		relay.close();
	}

	// ---------------------------------------------------------------- token and certificate service

	void service(HttpExchange x) throws IOException {
		String answer;
		try {
			Map<String, String> p = new HashMap<>();
			for (String kv : new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] f = kv.split("=", 2);
				if (f.length == 2) p.put(f[0], URLDecoder.decode(f[1], "UTF-8"));
			}
			boolean user = checkUser(p.get("username"), p.get("password"));
			if (x.getRequestURI().getPath().endsWith("getAppCert.php")) {
				answer = user ? "OK" + homeCertificate() : "ERROR";
			} else if (!user) {
				answer = "- 4";
			} else {
				byte[] token = new byte[100];
				new SecureRandom().nextBytes(token);
				long validTo = System.currentTimeMillis() / 1000 + 3600;
				tokens.put(token, validTo);
				answer = hex(token) + " " + validTo + " " + DEVID + " 127.0.0.1 " + relayPort;
			}
		} catch (Exception e) {
			answer = "- 6";
		}
		System.out.println("xcs service " + x.getRequestURI().getPath() + ": " + (answer.length() > 20 ? answer.substring(0, 20) + "..." : answer));
		byte[] b = (answer + "\n").getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		x.sendResponseHeaders(200, b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	boolean checkUser(String user, String password) throws IOException {
		for (String l : Files.readAllLines(users.toPath())) {
			String[] f = l.trim().split("\\s+");
			if (!l.startsWith("#") && f.length > 1 && f[0].equals(user) && f[1].equals(password)) return true;
		}
		return false;
	}

	/** the SHA-256 fingerprint of the certificate the home server shows, as the app's trust manager writes it */
	String homeCertificate() throws Exception {
		X509TrustManager any = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] c, String a) {}
			public void checkServerTrusted(X509Certificate[] c, String a) {}
			public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
		};
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { any }, null);
		int i = home.lastIndexOf(':');
		try (SSLSocket s = (SSLSocket) ctx.getSocketFactory().createSocket(home.substring(0, i), Integer.parseInt(home.substring(i + 1)))) {
			s.startHandshake();
			return hex(MessageDigest.getInstance("SHA-256").digest(s.getSession().getPeerCertificates()[0].getEncoded()));
		}
	}

	// ---------------------------------------------------------------- relay

	void serve(Socket s) {
		try (Socket client = s) {
			s.setSoTimeout(10000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] g = line(in).split(" ");
			String target = g.length == 3 && g[0].equals("X") ? home : g.length == 4 && g[0].equals("T") ? g[3] : null;
			int error = 0;
			if (target == null) error = 6;
			else if (!g[1].equals("" + DEVID) || !hashOK(g[2])) error = 4;
			else if (g[0].equals("T") && !cameras.isEmpty() && !cameras.contains(target)) error = 7;
			Socket t = null;
			if (error == 0) {
				try {
					int i = target.lastIndexOf(':');
					t = new Socket();
					t.connect(new InetSocketAddress(target.substring(0, i), Integer.parseInt(target.substring(i + 1))), 5000);
				} catch (Exception e) {
					error = 3;
				}
			}
			System.out.println("xcs relay " + g[0] + " " + target + ": " + (error == 0 ? "OK" : "-" + error));
			out.write((error == 0 ? "OK\n" : "-" + error + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			if (error != 0) return;
			if (g[0].equals("T")) {
				in.mark(1000);
				tunnels.add(target + " " + line(in));
				in.reset();
			}
			s.setSoTimeout(0);
			try (Socket other = t) {
				Thread up = new Thread(() -> {
					try {
						in.transferTo(other.getOutputStream());
						other.shutdownOutput();
					} catch (IOException e) {
						// one side closed
					}
				});
				up.start();
				other.getInputStream().transferTo(out);
			}
		} catch (Exception e) {
			// one side closed
		}
	}

	/** an unused hash SHA-256("X<n>X" + token) of an unexpired token */
	boolean hashOK(String hash) throws Exception {
		if (!usedHashes.add(hash)) return false;
		long now = System.currentTimeMillis() / 1000;
		tokens.values().removeIf(v -> v < now);
		MessageDigest sha = MessageDigest.getInstance("SHA-256");
		for (int n = 0; n < 1000; n++)
			for (byte[] token : tokens.keySet()) {
				sha.update(("X" + n + "X").getBytes(StandardCharsets.UTF_8));
				if (hex(sha.digest(token)).equals(hash)) return true;
			}
		return false;
	}

	static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) s.append(String.format("%02x", x & 0xff));
		return s.toString();
	}

	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) throw new IOException("closed");
			b.write(c);
		}
		return b.toString("UTF-8").trim();
	}
}
