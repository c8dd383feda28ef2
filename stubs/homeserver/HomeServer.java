/*
 * Stand-in for the home-automation device that the app controls (the server on the device's TLS
 * port), because that device is outside hardware. It listens on 127.0.0.1 with server.p12 (signed by
 * the CA in res/raw/xxter) and speaks both transports of the app on one port: the N protocol of
 * NSocketThread and the HTTPS POSTs of xxterConnector (request paths and bodies: iKNXController;
 * framing: NSocketThread). It answers from the files of its
 * data directory and keeps values, scenes, schedules and the simulation in memory; values the app
 * sets are pushed to every connected app as status lines. Plain JDK only.
 * It also answers the app's LAN search (UDPserver) on UDP at the same port number.
 * Run: java -cp <classes> homeserver.HomeServer [port, 2199] [data dir, stubs/homeserver/data]
 * (server.p12 is read from the data dir's parent). It prints the device validation code (MVC).
 */
package homeserver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HomeServer {

	static File dir;
	static final long started = System.currentTimeMillis() / 1000;
	/** group address or key -> value */
	public static final Map<String, String> values = new ConcurrentHashMap<>();
	/** group -> groups that follow it (actuator feedback) */
	static final Map<String, String[]> linked = new HashMap<>();
	/** user -> {failed logins in a row, time of the last} */
	static final Map<String, long[]> failures = new ConcurrentHashMap<>();
	static final List<OutputStream> apps = new CopyOnWriteArrayList<>();
	static Document scenes, components, schedules, simulation;

	static ServerSocket server;
	/** SHA-256 of the server certificate, as the certificate service pins it for an account */
	public static String fingerprint;
	static final List<Socket> open = new CopyOnWriteArrayList<>();
	/** port of the camera stand-in; a camera cell's url "{camera}" in a profile is served as the hex of http://127.0.0.1:<port>/ */
	public static int cameraPort = 8090;
	/** what a search answer names: the device's external host name and its firmware */
	public static String deviceName = "home.example", firmware = "1.3.5";
	static DatagramSocket udp;

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 2199, new File(args.length > 1 ? args[1] : "stubs/homeserver/data"));
	}

	/** Starts serving on 127.0.0.1 (port 0: any free one) and returns the port. */
	public static synchronized int start(int port, File dataDir) throws Exception {
		dir = dataDir.getAbsoluteFile();
		values.clear();
		linked.clear();
		failures.clear();
		char[] pw = "homeserver".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir.getParentFile(), "server.p12"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);

		for (String l : lines("values.txt")) {
			String[] f = l.split(" ", 3);
			values.put(f[0], f.length > 2 ? f[2] : "");
			if (!f[1].equals("-")) linked.put(f[0], f[1].split(","));
		}
		scenes = load("scenes.xml");
		components = load("components.xml");
		schedules = load("schedules.xml");
		simulation = load("simulation.xml");

		Certificate cert = ks.getCertificate(ks.aliases().nextElement());
		String fp = hex(MessageDigest.getInstance("SHA-256").digest(cert.getEncoded()));
		fingerprint = fp;
		// the device search is answered on UDP at the same port number: take a number free for both
		ServerSocket ss;
		DatagramSocket ds;
		for (int tries = 0; ; tries++) {
			ss = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			try {
				ds = new DatagramSocket(ss.getLocalPort(), InetAddress.getByName("127.0.0.1"));
				break;
			} catch (java.net.BindException e) {
				ss.close();
				if (port != 0 || tries > 20) throw e;
			}
		}
		System.out.println("homeserver on 127.0.0.1:" + ss.getLocalPort() + ", data " + dir);
		System.out.println("certificate SHA-256 " + fp + ", validation code (MVC) " + mvc(fp));
		server = ss;
		ServerSocket listening = ss;
		Thread t = new Thread(() -> {
			try {
				while (true) {
					Socket s = listening.accept();
					open.add(s);
					new Thread(() -> serve(s)).start();
				}
			} catch (IOException e) {
				// stopped
			}
		});
		t.start();
		udp = ds;
		int bound = ss.getLocalPort();
		DatagramSocket uds = ds;
		new Thread(() -> search(uds, bound)).start();
		return bound;
	}

	/** Stops listening and drops every connection, as a device that goes away. */
	public static synchronized void stop() throws IOException {
		if (server != null) server.close();
		server = null;
		if (udp != null) udp.close();
		for (Socket s : open) s.close();
		open.clear();
	}

	/** answers "Searching bcts" to its sender as UDPserver reads it: "Here I am # <port>-<name>", "CT <firmware>" */
	static void search(DatagramSocket ds, int port) {
		byte[] b = new byte[300];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(b, b.length);
				ds.receive(p);
				if (!new String(b, 0, p.getLength(), StandardCharsets.UTF_8).startsWith("Searching bcts")) continue;
				byte[] a = ("Here I am # " + port + "-" + deviceName + "\nCT " + firmware + "\n").getBytes(StandardCharsets.UTF_8);
				ds.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
			}
		} catch (IOException e) {
			// stopped
		}
	}

	/** the code the app's trust manager derives from the fingerprint, for the user to type in */
	public static int mvc(String fp) {
		long v = 0;
		for (int i = 0; i < 32; i++) v += Long.parseLong(fp.substring(i * 2, i * 2 + 2), 16) * (int) Math.pow(10, i % 5);
		return (int) ((v ^ 2041676966L) % 10000000);
	}

	// ---------------------------------------------------------------- transports

	static void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = new BufferedOutputStream(s.getOutputStream());
			in.mark(8);
			byte[] b = new byte[5];
			int n = in.readNBytes(b, 0, 5);
			in.reset();
			String first = new String(b, 0, n, StandardCharsets.ISO_8859_1);
			if (first.startsWith("POST ") || first.startsWith("GET ")) http(in, out);
			else nprot(in, out);
		} catch (Exception e) {
			// the app closed the connection
		}
		open.remove(s);
	}

	/** N protocol: handshake frame, then requests; answers and pushed status lines as frames */
	static void nprot(InputStream in, OutputStream out) throws Exception {
		String[] h = readLine(in).split(" ");
		byte[] body = readN(in, Integer.parseInt(h[h.length - 1]));
		if (!h[0].equals("N")) return;
		int code = h[1].equals("1.2") ? login(form(str(body))) : 501;
		frame(out, "H " + code, new byte[0]);
		if (code >= 300) return;
		apps.add(out);
		try {
			while (true) {
				h = readLine(in).split(" ", 3);
				String post = str(readN(in, Integer.parseInt(h[1])));
				Object[] a = handle(h.length > 2 ? h[2] : "", form(post));
				String simu = text(simulation.getDocumentElement(), "status");
				byte[] ab = (byte[]) a[1];
				frame(out, "A " + a[0] + " " + (simu.equals("1") || simu.equals("3") ? 1 : 0), ab);
			}
		} finally {
			apps.remove(out);
		}
	}

	/** a header line ending in the body length, then the body */
	static void frame(OutputStream out, String head, byte[] body) throws IOException {
		synchronized (out) {
			out.write((head + " " + body.length + "\n").getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
		}
	}

	/** legacy path: one HTTP request per connection, login in the X-Login header */
	static void http(InputStream in, OutputStream out) throws Exception {
		String[] req = readLine(in).split(" ");
		int len = 0;
		String login = "", line;
		while ((line = readLine(in)).length() > 0) {
			String l = line.toLowerCase();
			if (l.startsWith("content-length:")) len = Integer.parseInt(line.substring(15).trim());
			if (l.startsWith("x-login:")) login = line.substring(8).trim();
		}
		String path = req[1].replaceFirst("^[a-z]+://[^/]*", "");
		String post = str(readN(in, len));
		Object[] a;
		int code = path.startsWith("/image/") ? 200 : login(form(login));
		if (code >= 300) a = new Object[] { code, new byte[0] };
		else {
			a = handle(path, form(post));
			if (code == 202 && (Integer) a[0] == 200) a[0] = 202;
		}
		byte[] ab = (byte[]) a[1];
		String type = path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") || path.equals("/app/snapshot") ? "image/jpeg" : "text/plain; charset=UTF-8";
		out.write(("HTTP/1.1 " + a[0] + " X\r\nContent-Type: " + type + "\r\nContent-Length: " + ab.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(ab);
		out.flush();
	}

	/** 200, 202 (md5 of the profile differs), 401, 429, 406/407 (no profile / unknown profile), from users.txt and profiles.txt */
	static int login(Map<String, List<String>> p) throws Exception {
		String user = one(p, "user");
		long[] f = failures.computeIfAbsent(user, k -> new long[2]);
		if (f[0] >= 5 && System.currentTimeMillis() - f[1] < 60000) return 429;
		if (!checkUser(user, one(p, "password"), one(p, "sharedkey"))) {
			f[0]++;
			f[1] = System.currentTimeMillis();
			return 401;
		}
		f[0] = 0;
		if (lines("profiles.txt").isEmpty()) return 406;
		String prof = one(p, "profile");
		if (prof.length() < 1 || Integer.parseInt(prof) < 1) return 200;
		String xml = profile(prof);
		if (xml == null) return 407;
		String md5 = one(p, "md5");
		return md5.length() < 1 || md5.equals("?") || xml.contains("<md5>" + md5 + "</md5>") ? 200 : 202;
	}

	static boolean checkUser(String user, String password, String key) throws Exception {
		for (String l : lines("users.txt")) {
			String[] f = l.split(" ");
			if (f[0].equals(user) && f[1].equals(password) && (f[2].equals("-") || f[2].equals(key))) return true;
		}
		return false;
	}

	// ---------------------------------------------------------------- requests

	/** answers one request: {status, body} */
	static Object[] handle(String url, Map<String, List<String>> p) throws Exception {
		String path = url.replaceFirst("\\?.*", "");
		String r = null;
		byte[] bin = null;
		synchronized (HomeServer.class) {
			switch (path) {
			case "/app/setvalue":
				List<String> ga = p.get("ga"), dpt = p.get("dpt"), v = p.get("value");
				for (int i = 0; ga != null && i < ga.size(); i++) setValue(ga.get(i), v.get(i), dpt.get(i));
				r = "OK";
				break;
			case "/app/getvalue":
				StringBuilder sb = new StringBuilder();
				if (p.get("ga") != null) for (String k : p.get("ga")) sb.append(URLEncoder.encode(getValue(k), "UTF-8")).append('\n');
				r = sb.toString();
				break;
			case "/app/profiles":
				r = String.join("\n", lines("profiles.txt")) + "\n";
				break;
			case "/app/profile":
				r = profile(one(p, "profile"));
				break;
			case "/app/scenes":
				Document d = (Document) scenes.cloneNode(true);
				for (Element c : list(d.getDocumentElement(), "components")) c.getParentNode().removeChild(c);
				r = xml(d);
				break;
			case "/app/scene":
				r = scene(one(p, "id"));
				break;
			case "/app/commands":
				r = file("commands.xml");
				break;
			case "/app/addscene":
				r = addScene();
				break;
			case "/app/deletescene":
				Element del = findScene(one(p, "id"));
				if (del != null) del.getParentNode().removeChild(del);
				r = del == null ? null : "OK";
				break;
			case "/app/renamescene":
				Element ren = findScene(one(p, "id"));
				if (ren != null) list(ren, "name").get(0).setTextContent(one(p, "name"));
				r = ren == null ? null : "OK";
				break;
			case "/app/savescene":
				r = saveScene(one(p, "xml"));
				break;
			case "/app/previewscene":
				for (String l : one(p, "data").split("\n")) {
					String[] f = l.trim().split(" ");
					if (f.length >= 7 && !f[1].equals("-10")) apply(f[0], Integer.parseInt(f[1]), f[2], f[3], f[4], f[5], f[6]);
				}
				r = "OK";
				break;
			case "/app/learnscene":
				r = learnScene(one(p, "id"));
				break;
			case "/app/schedules":
				r = xml(schedules);
				break;
			case "/app/scheduleactions":
				r = scheduleActions();
				break;
			case "/app/saveschedule":
				r = saveSchedule(one(p, "xml"));
				break;
			case "/app/simulation":
				r = xml(simulation);
				break;
			case "/app/setsimulation":
				Element sim = simulation.getDocumentElement();
				for (Element id : list(sim, "id")) sim.removeChild(id);
				for (Element id : list(parse(one(p, "xml")).getDocumentElement(), "id")) add(sim, "id", id.getTextContent().trim());
				r = "OK";
				break;
			case "/app/simulationstatus":
				String st = one(p, "status");
				list(simulation.getDocumentElement(), "status").get(0).setTextContent(st.equals("-2") ? "0" : st);
				r = "OK";
				break;
			case "/app/alerts":
				r = alerts(one(p, "since"));
				break;
			case "/app/stats":
				r = stats(one(p, "id"));
				break;
			case "/app/snapshot":
				bin = image("snapshot" + one(p, "snapshot") + ".jpg");
				break;
			case "/app/productids":
				r = String.join("\n", lines("products.txt")) + "\n";
				break;
			case "/app/remoteaccess":
				values.put("remoteaccess", one(p, "enable"));
				r = "OK";
				break;
			case "/app/devicetoken":
				values.put("devicetoken-" + one(p, "clientid"), one(p, "token"));
				r = "OK";
				break;
			case "/app/check":
				if (!checkUser(one(p, "user"), one(p, "password"), one(p, "sharedkey"))) return new Object[] { 401, new byte[0] };
				r = "OK";
				break;
			case "/app/cacert":
				r = checkUser(one(p, "user"), one(p, "password"), "") ? "0" : "-1";
				break;
			default:
				if (path.startsWith("/image/")) bin = image(path.substring(7));
				else return new Object[] { 400, new byte[0] };
			}
		}
		if (bin == null && r == null) return new Object[] { 404, new byte[0] };
		return new Object[] { 200, bin != null ? bin : r.getBytes(StandardCharsets.UTF_8) };
	}

	// ---------------------------------------------------------------- values

	static String getValue(String key) {
		if (key.startsWith("-")) return "" + System.currentTimeMillis() / 1000;
		if (key.startsWith("ga")) key = key.substring(2);
		if (key.startsWith("sonosext-") || key.startsWith("sonosbas-")) key = "sonos-" + key.substring(9);
		String v = values.get(key);
		if (v == null && key.matches("\\d+")) {
			Element c = component(key);
			if (c != null) v = values.get(text(c, "group").split(",")[0]);
		}
		if (v == null) return "";
		if (key.startsWith("rtc") || key.startsWith("sonos-")) return Base64.getEncoder().encodeToString(v.getBytes(StandardCharsets.UTF_8));
		return v;
	}

	/** writes a group (and the groups that follow it) and pushes the change; scenes, rtc and Sonos commands act on their state */
	public static void setValue(String ga, String value, String dpt) throws Exception {
		if (ga.equals("0/0/0")) {
			Element sc = findScene(value);
			if (sc != null) for (Element c : list(sc, "component"))
				apply(text(c, "id"), Integer.parseInt(text(c, "type")), text(c, "ivalue"), text(c, "fvalue"), text(c, "rvalue"), text(c, "gvalue"), text(c, "bvalue"));
			return;
		}
		if (ga.startsWith("rtc")) {
			rtc(ga.split(","));
			return;
		}
		if (ga.startsWith("execcommandSONOS")) {
			sonos(ga.substring(16), value);
			return;
		}
		StringBuilder push = new StringBuilder();
		values.put(ga, value);
		push.append("G ").append(ga).append(' ').append(dpt).append(' ').append(value).append('\n');
		push.append("S ").append(ga).append(' ').append(dpt).append(' ').append(value).append('\n');
		for (String f : linked.getOrDefault(ga, new String[0])) {
			values.put(f, value);
			push.append("S ").append(f).append(' ').append(dpt).append(' ').append(value).append('\n');
		}
		byte[] b = push.toString().getBytes(StandardCharsets.UTF_8);
		for (OutputStream out : apps) {
			try {
				frame(out, "S", b);
			} catch (IOException e) {
				apps.remove(out);
			}
		}
	}

	/** sets the groups of catalogue component id from a scene row (type 5: r/g/b groups, 3x: float) */
	static void apply(String id, int type, String ival, String fval, String r, String g, String b) throws Exception {
		Element c = component(id);
		if (c == null) return;
		String[] groups = text(c, "group").split(",");
		if (type == 5 && groups.length > 2) {
			setValue(groups[0], r, "5.010");
			setValue(groups[1], g, "5.010");
			setValue(groups[2], b, "5.010");
		} else if (type == 32) setValue(groups[0], "" + Float.parseFloat(fval), "9.001");
		else setValue(groups[0], ival, type == 0 ? "1.001" : "5.001");
	}

	/** rtc<id>,<cmd>,<dir>,<value>: 1 on/off, 2 eco, 3 comfort, 4 setpoint, 5 unit, 6 heat/cool, 7 fan */
	static void rtc(String[] c) {
		Map<String, String> st = new java.util.LinkedHashMap<>();
		for (String kv : values.getOrDefault(c[0], "").split(",")) if (kv.contains("=")) st.put(kv.split("=")[0], kv.split("=", 2)[1]);
		int dir = Integer.parseInt(c[2]);
		switch (c[1]) {
		case "1": st.put("iconState", st.get("iconState").equals("1") ? "0" : "1"); break;
		case "2": st.put("iconState", "2"); break;
		case "3": st.put("iconState", "0"); break;
		case "4": st.put("setPoint", "" + (Float.parseFloat(st.get("setPoint")) + dir * 0.5f)); break;
		case "5": st.put("fahrenheit", "" + dir); break;
		case "6": st.put("heatCoolState", "" + dir); break;
		case "7": st.put("setFanSpeed", "" + Math.max(0, Integer.parseInt(st.get("setFanSpeed")) + dir)); break;
		}
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : st.entrySet()) sb.append(sb.length() > 0 ? "," : "").append(e.getKey()).append('=').append(e.getValue());
		values.put(c[0], sb.toString());
	}

	/** <udn>§<VERB>[arg]: MUTE, UNMUTE, SVOLUME (value), PLAY, PAUSE (first status character); other verbs are taken without effect */
	static void sonos(String cmd, String value) {
		String udn = cmd.substring(0, cmd.indexOf('§')), verb = cmd.substring(cmd.indexOf('§') + 1), key = "sonos-" + udn;
		String js = values.getOrDefault(key, "");
		if (verb.equals("MUTE") || verb.equals("UNMUTE")) js = js.replaceFirst("\"device_muted\":(true|false)", "\"device_muted\":" + verb.equals("MUTE"));
		if (verb.equals("SVOLUME")) js = js.replaceFirst("\"volume\":\\d+", "\"volume\":" + value);
		if (verb.equals("PLAY") || verb.equals("PAUSE")) js = js.replaceFirst("\"status\":\".", "\"status\":\"" + (verb.equals("PLAY") ? "X" : "x"));
		values.put(key, js);
	}

	// ---------------------------------------------------------------- profile, scenes, schedules, logs

	/** profile file of number nr from profiles.txt ("<nr> <name>"), md5 filled in; null if unknown */
	static String profile(String nr) throws Exception {
		for (String l : lines("profiles.txt")) {
			if (!l.split(" ")[0].equals(nr)) continue;
			String x = file("profile" + nr + ".xml").replace("{camera}", hex(("http://127.0.0.1:" + cameraPort + "/").getBytes(StandardCharsets.UTF_8)));
			String md5 = hex(MessageDigest.getInstance("MD5").digest(x.getBytes(StandardCharsets.UTF_8)));
			return x.replaceFirst("<md5>[^<]*</md5>", "<md5>" + md5 + "</md5>");
		}
		return null;
	}

	static Element findScene(String id) {
		for (Element s : list(scenes.getDocumentElement(), "scene")) if (text(s, "id").equals(id)) return s;
		return null;
	}

	static Element component(String id) {
		for (Element c : list(components.getDocumentElement(), "component")) if (text(c, "id").equals(id)) return c;
		return null;
	}

	/** every catalogue component, enabled with the scene's values where the scene has it; the scene's commands */
	static String scene(String id) {
		Element sc = findScene(id);
		if (sc == null) return null;
		StringBuilder sb = new StringBuilder("<components>\n");
		for (Element c : list(sc, "command")) sb.append(el("command", c.getTextContent()));
		for (Element c : list(components.getDocumentElement(), "component")) {
			Element in = null;
			for (Element s : list(sc, "component")) if (text(s, "id").equals(text(c, "id"))) in = s;
			Element v = in != null ? in : c;
			sb.append("<component>").append(el("id", text(c, "id"))).append(el("name", text(c, "name"))).append(el("type", text(c, "type")));
			for (String t : new String[] { "ivalue", "fvalue", "rvalue", "gvalue", "bvalue" }) sb.append(el(t, text(v, t).isEmpty() ? "0" : text(v, t)));
			sb.append(el("enabled", in != null ? "1" : "0")).append(el("options", text(c, "options"))).append(el("parent", text(c, "parent"))).append("</component>\n");
		}
		return sb.append("</components>\n").toString();
	}

	static String addScene() {
		int max = 0;
		for (Element s : list(scenes.getDocumentElement(), "scene")) max = Math.max(max, Integer.parseInt(text(s, "id")));
		Element s = add(scenes.getDocumentElement(), "scene", null);
		add(s, "id", "" + (max + 1));
		add(s, "name", "Scene " + (max + 1));
		add(s, "candelete", "");
		add(s, "components", null);
		return "<scene>" + el("id", "" + (max + 1)) + el("name", "Scene " + (max + 1)) + "</scene>\n";
	}

	/** the posted <scene> replaces the components and commands of the stored one */
	static String saveScene(String x) throws Exception {
		Element posted = parse(x).getDocumentElement();
		Element sc = findScene(text(posted, "id"));
		if (sc == null) return null;
		for (Element c : list(sc, "components")) sc.removeChild(c);
		sc.appendChild(scenes.importNode(list(posted, "components").get(0), true));
		return "OK";
	}

	/** takes the current group values into the scene */
	static String learnScene(String id) {
		Element sc = findScene(id);
		if (sc == null) return null;
		for (Element s : list(sc, "component")) {
			Element c = component(text(s, "id"));
			if (c == null) continue;
			String[] g = text(c, "group").split(",");
			if (text(s, "type").equals("5") && g.length > 2) {
				list(s, "rvalue").get(0).setTextContent(values.getOrDefault(g[0], "0"));
				list(s, "gvalue").get(0).setTextContent(values.getOrDefault(g[1], "0"));
				list(s, "bvalue").get(0).setTextContent(values.getOrDefault(g[2], "0"));
			} else list(s, text(s, "type").equals("32") ? "fvalue" : "ivalue").get(0).setTextContent(values.getOrDefault(g[0], "0"));
		}
		return "OK";
	}

	/** catalogue components (type >= 0) and scenes (type -1) as schedule / simulation actions */
	static String scheduleActions() {
		StringBuilder sb = new StringBuilder("<actions>\n");
		for (Element c : list(components.getDocumentElement(), "component"))
			sb.append("<action>").append(el("id", text(c, "id"))).append(el("name", text(c, "name"))).append(el("type", text(c, "type")))
					.append(el("options", text(c, "options"))).append(el("parent", text(c, "parent"))).append("</action>\n");
		for (Element s : list(scenes.getDocumentElement(), "scene"))
			sb.append("<action>").append(el("id", text(s, "id"))).append(el("name", text(s, "name"))).append(el("type", "-1")).append("</action>\n");
		return sb.append("</actions>\n").toString();
	}

	/** stores a posted <schedule> under its nr (a new one gets the next nr), or deletes it */
	static String saveSchedule(String x) throws Exception {
		Element posted = (Element) schedules.importNode(parse(x).getDocumentElement(), true);
		Element root = schedules.getDocumentElement(), old = null;
		int max = -1;
		for (Element s : list(root, "schedule")) {
			max = Math.max(max, Integer.parseInt(text(s, "nr")));
			if (text(s, "nr").equals(text(posted, "nr"))) old = s;
		}
		if (!list(posted, "delete").isEmpty()) {
			if (old != null) root.removeChild(old);
			return "OK";
		}
		// the app writes enabledFrom/enabledTo and reads fromdd/todd
		for (Element e : list(posted, "enabledFrom")) schedules.renameNode(e, null, "fromdd");
		for (Element e : list(posted, "enabledTo")) schedules.renameNode(e, null, "todd");
		if (old != null) root.replaceChild(posted, old);
		else {
			if (Integer.parseInt(text(posted, "nr")) < 0 || max >= Integer.parseInt(text(posted, "nr")))
				list(posted, "nr").get(0).setTextContent("" + (max + 1));
			root.appendChild(posted);
		}
		return "OK";
	}

	/** alerts.xml with <ago> (seconds before the server started) turned into <when>; only those after since */
	static String alerts(String since) throws Exception {
		Document d = load("alerts.xml");
		Element root = d.getDocumentElement();
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long s = since.isEmpty() ? 0 : Long.parseLong(since);
		for (Element a : list(root, "alert")) {
			long t = started - Long.parseLong(text(a, "ago"));
			if (t <= s) {
				root.removeChild(a);
				continue;
			}
			a.removeChild(list(a, "ago").get(0));
			add(a, "when", f.format(new Date(t * 1000)));
		}
		return xml(d);
	}

	/** the statgroup of id from statistics.xml, shifted by whole days so that its last point is today */
	static String stats(String id) throws Exception {
		for (Element g : list(load("statistics.xml").getDocumentElement(), "statgroup")) {
			if (!text(g, "id").equals(id)) continue;
			List<Element> t = list(g, "time");
			long last = Long.parseLong(t.get(t.size() - 1).getTextContent().trim());
			list(g, "timedif").get(0).setTextContent("" + (System.currentTimeMillis() / 1000 - last) / 86400 * 86400);
			return xml(g);
		}
		return null;
	}

	// ---------------------------------------------------------------- files and helpers

	static List<String> lines(String name) throws IOException {
		List<String> r = new ArrayList<>();
		for (String l : Files.readAllLines(new File(dir, name).toPath(), StandardCharsets.UTF_8))
			if (!l.startsWith("#") && l.trim().length() > 0) r.add(l.trim());
		return r;
	}

	static String file(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	static byte[] image(String name) throws IOException {
		File f = new File(new File(dir, "images"), new File(name).getName());
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	static Document load(String name) throws Exception {
		return parse(file(name));
	}

	static Document parse(String x) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(x)));
	}

	static String xml(Node n) throws Exception {
		javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter w = new StringWriter();
		t.transform(new DOMSource(n), new StreamResult(w));
		return w.toString();
	}

	/** descendants named tag */
	static List<Element> list(Element e, String tag) {
		List<Element> r = new ArrayList<>();
		NodeList nl = e.getElementsByTagName(tag);
		for (int i = 0; i < nl.getLength(); i++) r.add((Element) nl.item(i));
		return r;
	}

	/** text of the first descendant named tag, "" if none */
	static String text(Element e, String tag) {
		List<Element> l = list(e, tag);
		return l.isEmpty() ? "" : l.get(0).getTextContent().trim();
	}

	static Element add(Element parent, String tag, String text) {
		Element e = parent.getOwnerDocument().createElement(tag);
		if (text != null) e.setTextContent(text);
		parent.appendChild(e);
		return e;
	}

	static String el(String tag, String text) {
		return "<" + tag + ">" + text.replace("&", "&amp;").replace("<", "&lt;") + "</" + tag + ">";
	}

	static Map<String, List<String>> form(String s) throws Exception {
		Map<String, List<String>> m = new HashMap<>();
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			String[] f = kv.split("=", 2);
			m.computeIfAbsent(URLDecoder.decode(f[0], "UTF-8"), k -> new ArrayList<>()).add(f.length > 1 ? URLDecoder.decode(f[1], "UTF-8") : "");
		}
		return m;
	}

	static String one(Map<String, List<String>> p, String k) {
		return p.containsKey(k) ? p.get(k).get(0) : "";
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != '\n') {
			if (c < 0) throw new EOFException();
			b.write(c);
		}
		return b.toString(StandardCharsets.UTF_8).trim();
	}

	static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = in.readNBytes(n);
		if (b.length < n) throw new EOFException();
		return b;
	}

	static String str(byte[] b) {
		return new String(b, StandardCharsets.UTF_8);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}
}
