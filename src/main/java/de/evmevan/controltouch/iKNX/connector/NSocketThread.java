package de.evmevan.controltouch.iKNX.connector;

import android.os.AsyncTask;
import android.util.Log;

import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.iKNX.xxterTrustManagerApp;
import de.evmevan.controltouch.pageActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Socket worker of NConnector: a TLS connection to the device that speaks the N protocol (frames:
 * a header line, then a body of the length the header gives). The persistent mode serves
 * NConnector's queue and passes pushed status lines on; the single mode runs sRequest alone.
 * Every NConnector callback runs on the UI thread through onProgressUpdate.
 */
public class NSocketThread extends AsyncTask<Void, Object, Void> {

	// XCS failures: the token service's "-<n>" error numbers and the relay's "-<n>" answers
	public static final int connectXCSNoToken = 1;
	public static final int connectXCSHostUnknown = 2;
	public static final int connectXCSDeviceNotReachable = 3;
	public static final int connectXCSNotAuthorized = 4;
	public static final int connectXCSServiceNotAvailableForUser = 5;
	public static final int connectXCSServiceNotAvailable = 6;

	public boolean local = false;
	public boolean singleRequest = false;
	public boolean forceXCS = false;
	public NRequest sRequest = null;
	public NConnector parent = null;
	public pageActivity pa = null;
	public volatile boolean stop = false;
	public volatile boolean finished = false;

	private static final int SUCCESS = 0, FAILED = 1, FAILEDXCS = 2, NOTSUPPORTED = 3, STATUS = 4, ANSWER = 5;
	// results of open() other than the handshake status
	private static final int IOERROR = -22, NOPROT = -1, XCSERROR = -2;

	private Socket socket = null;
	private DataInputStream in = null;
	private OutputStream out = null;
	private boolean cloud = false;
	private String[] head;

	@Override
	protected Void doInBackground(Void... params) {
		try {
			if (singleRequest) runSingle();
			else runPersistent();
		} catch (Exception e) {
			Log.d("xwl", "NSocketThread: " + e);
		} finally {
			try {
				if (socket != null) socket.close();
			} catch (Exception e) {
			}
			finished = true;
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... v) {
		int what = (Integer) v[0];
		if (what == SUCCESS) parent.connectSucces(this, (Boolean) v[1]);
		else if (what == FAILED) parent.connectFailed(this, (Integer) v[1]);
		else if (what == FAILEDXCS) parent.connectFailedXCS(this, (Integer) v[1]);
		else if (what == NOTSUPPORTED) parent.connectNotSupported(this);
		else if (what == STATUS) parent.statusDataReceived((String) v[1]);
		else parent.processRequest((NRequest) v[1]);
	}

	// one request on its own connection: the preferred host first, then the other one
	private void runSingle() {
		NRequest r = sRequest;
		boolean first = pa.iKNX.appSettings.localHost;
		int code;
		// a host given with the request (account check) replaces the account's hosts
		if (!forceXCS && r.xxreq != null && r.xxreq.useHost != null && r.xxreq.useHost.length() > 0)
			code = open(false, r.xxreq.useHost + ":" + r.xxreq.usePort);
		else {
			code = open(first);
			if (code == IOERROR && !forceXCS) {
				code = open(!first);
				// as the legacy path: the host that answered comes first (cameras pick their URL by it)
				if (code >= 200 && pa.iKNX.appSettings.getLocalAndRemote()) pa.iKNX.appSettings.localHost = !first;
			}
		}
		if (code == NOPROT) publishProgress(NOTSUPPORTED);
		else if (code >= 300) publishProgress(FAILED, code);
		r.statusCode = code >= 300 ? code : IOERROR;
		if (code >= 200 && code < 300) {
			try {
				send(r);
				socket.setSoTimeout(40000);
				while (true) {
					byte[] b = readFrame();
					if (head[0].equals("S")) publishProgress(STATUS, new String(b, "UTF-8"));
					else {
						fill(r, head, b);
						break;
					}
				}
			} catch (Exception e) {
				r.statusCode = IOERROR;
			}
		}
		publishProgress(ANSWER, r);
	}

	// the persistent connection: after the race, serve the queue; a reader thread takes the frames
	private void runPersistent() throws Exception {
		int code = open(local);
		if (code == NOPROT) publishProgress(NOTSUPPORTED);
		if (code < 200 || stop) return;
		// 202, 203 and 204 are warnings, the connection stays
		if (code != 200) publishProgress(FAILED, code);
		if (code >= 300) return;
		publishProgress(SUCCESS, cloud);
		while (parent.connectedSocket != this) {
			if (stop || parent.connectedSocket != null) return;
			Thread.sleep(20);
		}

		final LinkedBlockingQueue<Object> answers = new LinkedBlockingQueue<Object>();
		socket.setSoTimeout(0);
		Thread reader = new Thread() {
			public void run() {
				try {
					while (true) {
						byte[] b = readFrame();
						if (head[0].equals("S")) publishProgress(STATUS, new String(b, "UTF-8"));
						else answers.put(new Object[] { head, b });
					}
				} catch (Exception e) {
					answers.offer(e);
				}
			}
		};
		reader.start();

		while (!stop && reader.isAlive()) {
			NRequest r = parent.getNextRequest(this);
			if (r == null) {
				Thread.sleep(20);
				continue;
			}
			r.statusCode = IOERROR;
			Object a = null;
			try {
				send(r);
				for (int t = 0; a == null && t < 2000 && !stop; t++) a = answers.poll(20, TimeUnit.MILLISECONDS);
				if (a instanceof Object[]) fill(r, (String[]) ((Object[]) a)[0], (byte[]) ((Object[]) a)[1]);
			} catch (IOException e) {
				a = e;
			}
			publishProgress(ANSWER, r);
			if (!(a instanceof Object[])) break;
		}
	}

	// the local or remote host of the account, or the XCS relay when forced or when the remote side uses it
	private int open(boolean useLocal) {
		AppSettings s = pa.iKNX.appSettings;
		if (forceXCS || (!useLocal && s.useXCS)) return open(true, null);
		String hp = s.getDeviceHostWithPort(useLocal);
		// only one host is set: the local thread uses it
		if (!useLocal && hp.equals(s.getDeviceHostWithPort(true))) return IOERROR;
		return open(false, hp);
	}

	/**
	 * Connects to hostport ("host:port"; with xcs to the relay of a fresh token), starts TLS with
	 * the device trust manager and sends the handshake. Returns the handshake status, or IOERROR,
	 * NOPROT (the device answered something else) or XCSERROR (already reported).
	 */
	private int open(boolean xcs, String hostport) {
		AppSettings s = pa.iKNX.appSettings;
		cloud = xcs;
		try {
			if (xcs) {
				byte[] hash = s.getNewXCSHash(false);
				if (hash == null || hash.length < 32) {
					publishProgress(FAILEDXCS, hash == null ? connectXCSNoToken : (int) hash[0]);
					return XCSERROR;
				}
				StringBuilder hex = new StringBuilder();
				for (byte x : hash) hex.append(String.format("%02x", x & 0xff));
				int e = connect(s.XCShost, s.XCSport, "X " + s.XCSdevID + " " + hex + "\n");
				if (e != 0) {
					publishProgress(FAILEDXCS, e);
					return XCSERROR;
				}
			} else {
				int i = hostport.lastIndexOf(':');
				String host = hostport.substring(0, i).replace("[", "").replace("]", "");
				if (host.length() < 1) return IOERROR;
				connect(host, Integer.parseInt(hostport.substring(i + 1)), null);
			}
			byte[] b;
			// a settings save swaps in the encrypted login for a moment (AppSettings.writeObject)
			synchronized (s) {
				b = ("user=" + enc(s.Username) + "&password=" + enc(s.Password) + "&sharedkey=" + enc(s.SharedKey)
						+ "&profile=" + s.Profile + "&md5=" + enc(s.md5) + "&clientid=" + s.cliID).getBytes("UTF-8");
			}
			writeFrame("N 1.2 " + b.length, b);
			readFrame();
			if (!head[0].equals("H")) return NOPROT;
			return Integer.parseInt(head[1]);
		} catch (UnknownHostException e) {
			if (!xcs) return IOERROR;
			publishProgress(FAILEDXCS, connectXCSHostUnknown);
			return XCSERROR;
		} catch (Exception e) {
			Log.d("xwl", "NSocketThread: connect failed " + e);
			// the device's certificate isn't trusted: with an external host, the certificate
			// service pins it (not while the config menu is shown) and the connection is tried again
			String pinned = s.appcert;
			if (pa.iKNX.localAppCertAPUPC && s.DeviceHostRemote.length() > 0) {
				s.getNewAppCert();
				if (s.appcert.length() > 0 && !s.appcert.equals(pinned)) return open(xcs, hostport);
			}
			return IOERROR;
		}
	}

	// TCP connect, the relay greeting if given (answer "OK" or "-<code>"), then TLS on top
	private int connect(String host, int port, String relayHello) throws Exception {
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		socket = new Socket();
		socket.connect(new InetSocketAddress(host, port), 5000);
		socket.setSoTimeout(12000);
		if (relayHello != null) {
			socket.getOutputStream().write(relayHello.getBytes("UTF-8"));
			String a = readLine(socket.getInputStream());
			if (!a.equals("OK")) return Integer.parseInt(a.substring(1));
		}
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(null, new TrustManager[] { xxterTrustManagerApp.getInstance(pa.iKNX.appSettings.appcert, pa) }, null);
		SSLSocket ssl = (SSLSocket) ctx.getSocketFactory().createSocket(socket, host, port, true);
		socket = ssl;
		ssl.startHandshake();
		in = new DataInputStream(new BufferedInputStream(ssl.getInputStream()));
		out = new BufferedOutputStream(ssl.getOutputStream());
		return 0;
	}

	private void send(NRequest r) throws IOException {
		byte[] b = (r.post == null ? "" : r.post).getBytes("UTF-8");
		writeFrame("R " + b.length + " " + r.reqURL, b);
	}

	private void fill(NRequest r, String[] h, byte[] b) throws IOException {
		r.statusCode = Integer.parseInt(h[1]);
		r.simuactive = h[2].equals("1");
		if (r.bin) r.binbuf = b;
		else r.requestResultString = new String(b, "UTF-8");
	}

	private void writeFrame(String header, byte[] body) throws IOException {
		out.write((header + "\n").getBytes("UTF-8"));
		out.write(body);
		out.flush();
	}

	// header fields go to head; only our one-letter frames carry a body
	private byte[] readFrame() throws IOException {
		String[] h = readLine(in).split(" ");
		byte[] b = new byte[h[0].length() == 1 ? Integer.parseInt(h[h.length - 1]) : 0];
		in.readFully(b);
		head = h;
		return b;
	}

	static String readLine(InputStream is) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = is.read()) != '\n') {
			if (c < 0) throw new EOFException();
			line.write(c);
		}
		return new String(line.toByteArray(), "UTF-8").trim();
	}

	private static String enc(String v) throws IOException {
		return URLEncoder.encode(v == null ? "" : v, "UTF-8");
	}
}
