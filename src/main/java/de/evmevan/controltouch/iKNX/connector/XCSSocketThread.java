/*
 * Fetches a camera's HTTP resource through the XCS relay on a background task. Each pass takes a
 * fresh hash from AppSettings, opens a tunnel with a "T" greeting naming the camera's host and
 * port, sends one HTTP/1.0 GET and reads the headers. Bytes and failure codes reach the UI thread
 * through publishProgress. cancelt() closes the shared socket from another thread to break a
 * blocked read. With an MJpegView the passes repeat after a 3 s pause until stopped; with a
 * CamCommand there is one pass.
 */
package de.evmevan.controltouch.iKNX.connector;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import de.evmevan.controltouch.helperclasses.CamCommand;
import de.evmevan.controltouch.helperclasses.MJpegStream;
import de.evmevan.controltouch.helperclasses.MJpegView;
import de.evmevan.controltouch.iKNX.AppSettings;
import de.evmevan.controltouch.pageActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * Camera HTTP through the XCS relay: a tunnel greeting with a fresh hash names the camera's host and
 * port, then one plain HTTP GET with basic auth goes through. For an MJpegView the frames go to
 * setBitmap until cancelt() (a single image is fetched again every 3 s); for a CamCommand the body
 * goes to setData once. Failures reach owner.connectFailedXCS with a connectXCS* code or the
 * camera's HTTP status.
 */
public class XCSSocketThread extends AsyncTask<Void, Object, Void> {

	// the relay's answer when the device grants no tunnel to that camera
	public static final int connectXCSTunnelHasNoAccess = 7;

	public String username = "";
	public String password = "";
	public URL url = null;
	public volatile boolean started = false;

	private MJpegView view = null;
	private CamCommand command = null;
	private Context ctx;
	private volatile boolean stopped = false;
	/**
	 * Volatile because cancelt() closes it from the UI thread while doInBackground may be blocked
	 * reading it.
	 */
	private volatile Socket socket = null;

	private static final int FRAME = 0, FAILED = 1;

	public XCSSocketThread(MJpegView owner, Context context) {
		view = owner;
		ctx = context;
	}

	public XCSSocketThread(CamCommand owner, pageActivity activity) {
		command = owner;
		ctx = activity;
	}

	/**
	 * stopped is set before the close, so the exception the close raises in the worker is not
	 * reported as a failure.
	 */
	public void cancelt() {
		stopped = true;
		closeSocket();
	}

	@Override
	protected void onPreExecute() {
		started = true;
	}

	@Override
	protected Void doInBackground(Void... params) {
		AppSettings s = ((pageActivity) ctx).iKNX.appSettings;
		while (!stopped && !isCancelled()) {
			int code;
			try {
				code = get(s);
			} catch (Exception e) {
				Log.d("xwl", "XCSSocketThread: " + e);
				// Any other exception, including the one caused by cancelt(), counts as
				// connectXCSDeviceNotReachable.
				code = e instanceof UnknownHostException ? NSocketThread.connectXCSHostUnknown : NSocketThread.connectXCSDeviceNotReachable;
			} finally {
				closeSocket();
			}
			if (code != 0 && !stopped) publishProgress(FAILED, code);
			// A CamCommand gets one attempt; for a view only a refused tunnel is final, and other
			// failures and single images are tried again after the pause.
			if (view == null || code == connectXCSTunnelHasNoAccess) break;
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				break;
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Object... v) {
		if ((Integer) v[0] == FRAME) {
			if (view != null) view.setBitmap((byte[]) v[1]);
			else command.setData((byte[]) v[1]);
		} else if (view != null) view.connectFailedXCS(this, (Integer) v[1]);
		else command.connectFailedXCS(this, (Integer) v[1]);
	}

	// one tunnel and one GET; returns 0, a connectXCS* code or the camera's HTTP status
	private int get(AppSettings s) throws IOException {
		byte[] hash = s.getNewXCSHash(false);
		// A hash shorter than 32 bytes carries an error number in its first byte; null means there
		// is no token at all.
		if (hash == null || hash.length < 32) return hash == null ? NSocketThread.connectXCSNoToken : hash[0];
		StringBuilder hex = new StringBuilder();
		for (byte x : hash) hex.append(String.format("%02x", x & 0xff));
		int port = url.getPort() < 0 ? url.getDefaultPort() : url.getPort();

		socket = new Socket();
		// The socket is assigned before this check, so a cancelt() running at any point either
		// sees this socket to close or is caught here, and returning 0 reports nothing.
		if (stopped) return 0;
		socket.connect(new InetSocketAddress(s.XCShost, s.XCSport), 5000);
		socket.setSoTimeout(12000);
		OutputStream out = socket.getOutputStream();
		InputStream in = new BufferedInputStream(socket.getInputStream());
		out.write(("T " + s.XCSdevID + " " + hex + " " + url.getHost() + ":" + port + "\n").getBytes("UTF-8"));
		String a = NSocketThread.readLine(in);
		// The relay answers "OK" or "-<n>"; "-7" yields 7, connectXCSTunnelHasNoAccess.
		if (!a.equals("OK")) return Integer.parseInt(a.substring(1));

		String req = "GET " + (url.getFile().length() > 0 ? url.getFile() : "/") + " HTTP/1.0\r\nHost: " + url.getHost()
				+ "\r\nUser-Agent: XXter/1.0\r\n";
		if (username != null && username.length() > 0 && password != null && password.length() > 0)
			req += "Authorization: Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP) + "\r\n";
		out.write((req + "\r\n").getBytes("UTF-8"));
		out.flush();

		// A status line "HTTP/1.0 401 Unauthorized" splits so that status[1] is "401".
		String[] status = NSocketThread.readLine(in).split(" ");
		int code = Integer.parseInt(status[1]);
		boolean multipart = false;
		// Headers end at the first empty line; readLine's trim drops each trailing carriage
		// return.
		for (String h = NSocketThread.readLine(in); h.length() > 0; h = NSocketThread.readLine(in))
			if (h.toLowerCase().startsWith("content-type:") && h.toLowerCase().contains("multipart")) multipart = true;
		if (code != 200) return code;

		if (view != null && multipart) {
			MJpegStream m = new MJpegStream(in, true);
			while (!stopped && !isCancelled()) publishProgress(FRAME, m.readFrame());
			return 0;
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		// Reads until the camera closes the connection, as HTTP/1.0 without keep-alive ends the
		// body.
		for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
		publishProgress(FRAME, body.toByteArray());
		return 0;
	}

	private void closeSocket() {
		try {
			if (socket != null) socket.close();
		} catch (IOException e) {
		}
	}
}
