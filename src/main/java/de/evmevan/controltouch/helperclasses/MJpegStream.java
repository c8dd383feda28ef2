package de.evmevan.controltouch.helperclasses;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A camera answer over HTTP: an MJPEG stream (multipart, one JPEG per part) or a single JPEG.
 * read() opens the URL with basic auth; a failure throws with the HTTP status as message, which
 * MJpegView takes as its error code. XCSSocketThread reads tunnelled answers the same way.
 */
public class MJpegStream {
    private static final Pattern CONTENT_LENGTH = Pattern.compile("(?i)content-length\\s*:\\s*(\\d+)");
    private InputStream in;
    private boolean multipart;

    public MJpegStream() {
    }

    public MJpegStream(InputStream in, boolean multipart) {
        this.in = in;
        this.multipart = multipart;
    }

    public MJpegStream read(String url, String user, String password) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
        con.setConnectTimeout(7000);
        con.setReadTimeout(10000);
        con.setRequestProperty("User-Agent", "XXter/1.0");
        // like CamCommand: credentials only when both are given
        if (user != null && user.length() > 0 && password != null && password.length() > 0)
            con.setRequestProperty("Authorization", "Basic " + Base64.encodeToString((user + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
        int status = con.getResponseCode();
        if (status != 200) {
            con.disconnect();
            throw new IOException(String.valueOf(status));
        }
        String type = con.getContentType();
        return new MJpegStream(new BufferedInputStream(con.getInputStream()), type != null && type.toLowerCase().startsWith("multipart"));
    }

    /** The next JPEG of a multipart stream; throws when the answer is no stream or has ended. */
    public byte[] readFrame() throws IOException {
        if (!multipart)
            throw new IOException("no stream");
        // boundary and part headers up to the JPEG start marker FF D8
        ByteArrayOutputStream head = new ByteArrayOutputStream();
        int prev = -1, c;
        while ((c = in.read()) >= 0 && !(prev == 0xFF && c == 0xD8)) {
            head.write(c);
            prev = c;
        }
        if (c < 0)
            throw new EOFException();
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        jpg.write(0xFF);
        jpg.write(0xD8);
        Matcher m = CONTENT_LENGTH.matcher(head.toString("ISO-8859-1"));
        if (m.find() && Integer.parseInt(m.group(1)) > 2) {
            byte[] b = new byte[Integer.parseInt(m.group(1)) - 2];
            new DataInputStream(in).readFully(b);
            jpg.write(b);
        } else {
            // no length given: up to the end marker FF D9
            prev = -1;
            while ((c = in.read()) >= 0) {
                jpg.write(c);
                if (prev == 0xFF && c == 0xD9)
                    break;
                prev = c;
            }
            if (c < 0)
                throw new EOFException();
        }
        return jpg.toByteArray();
    }

    public Bitmap readMjpegFrame() throws Exception {
        byte[] f = readFrame();
        return BitmapFactory.decodeByteArray(f, 0, f.length);
    }

    /** The whole answer as one image (the URL gave a single JPEG, not a stream). */
    public Bitmap readSingelBitmap() throws Exception {
        return BitmapFactory.decodeStream(in);
    }

    public void close() throws IOException {
        in.close();
    }
}
