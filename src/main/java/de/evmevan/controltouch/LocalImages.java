package de.evmevan.controltouch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import de.evmevan.controltouch.iKNX.xxterTrustManager;
import de.evmevan.controltouch.iKNX.xxterTrustManagerApp;

//
//  The profile's custom images: fetched one at a time, kept in the app's files, looked up by id.
//  Icon font 999 means a custom image; other icon fonts are not part of the app and are shown as a
//  plain placeholder.
//

@SuppressWarnings("unchecked")
public class LocalImages {
    public static final int CUSTOM_IMAGE_FONT = 999;

    private final pageActivity pa;
    private final File dir;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ArrayList<LocalImage> images = new ArrayList<>();
    private final HashMap<Integer, ArrayList<ImageView>> waiting = new HashMap<>();
    private boolean loading = false;

    public LocalImages(pageActivity activity) {
        pa = activity;
        dir = new File(activity.getFilesDir(), "limages");
        dir.mkdirs();
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "list")))) {
            images = (ArrayList<LocalImage>) in.readObject();
        } catch (Exception e) {
            // no profile loaded yet
        }
    }

    /** The images that the loaded profile lists (kept for the next start); missing ones are fetched by tryLoadNextImage. */
    public synchronized void setLocalImages(ArrayList<LocalImage> list) {
        images = list != null ? new ArrayList<>(list) : new ArrayList<LocalImage>();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, "list")))) {
            out.writeObject(images);
        } catch (Exception e) {
            Log.d("xwl", "Saving the image list failed: " + e);
        }
    }

    private File fileFor(LocalImage li) {
        return new File(dir, li.identifier + "_" + li.version);
    }

    private synchronized LocalImage find(int id) {
        for (LocalImage li : images) {
            if (li.identifier == id) return li;
        }
        return null;
    }

    /** Starts fetching the next image that is listed but not stored yet. */
    public synchronized void tryLoadNextImage() {
        if (loading) return;
        LocalImage next = null;
        for (LocalImage li : images) {
            if (!fileFor(li).exists()) {
                next = li;
                break;
            }
        }
        if (next == null) {
            // the last stage of a start is done: the next launch is a normal one (see pageActivity's bootnr)
            pa.getSharedPreferences(pageActivity.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("bootnr", 0).commit();
            return;
        }
        loading = true;
        final LocalImage li = next;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = download(li);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (LocalImages.this) {
                            loading = false;
                        }
                        if (ok) {
                            imageArrived(li.identifier);
                            tryLoadNextImage();
                        }
                    }
                });
            }
        }).start();
    }

    private boolean download(LocalImage li) {
        File tmp = new File(dir, li.identifier + ".part");
        try {
            String url = li.URL;
            // A path without a host is fetched from the account's device.
            if (url.startsWith("/")) {
                url = "https://" + pa.iKNX.appSettings.getDeviceHostWithPort(true) + url;
            }
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            if (con instanceof HttpsURLConnection) {
                SSLContext sc = SSLContext.getInstance("TLS");
                // The account's device is trusted by its pinned certificate, as its connection is.
                TrustManager tm = li.URL.startsWith("/") ? xxterTrustManagerApp.getInstance(pa.iKNX.appSettings.appcert, pa) : xxterTrustManager.getInstance();
                sc.init(null, new TrustManager[]{tm}, null);
                ((HttpsURLConnection) con).setSSLSocketFactory(sc.getSocketFactory());
                ((HttpsURLConnection) con).setHostnameVerifier((h, s) -> true);
            }
            con.setConnectTimeout(12000);
            con.setReadTimeout(12000);
            if (con.getResponseCode() != 200) return false;
            try (InputStream in = con.getInputStream(); FileOutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            }
            return tmp.renameTo(fileFor(li));
        } catch (Exception e) {
            Log.d("xwl", "Loading image " + li.identifier + " failed: " + e);
            tmp.delete();
            return false;
        }
    }

    private void imageArrived(int id) {
        ArrayList<ImageView> targets;
        synchronized (this) {
            targets = waiting.remove(id);
        }
        if (targets == null) return;
        Bitmap bmp = getImage(id, null);
        for (ImageView iv : targets) iv.setImageBitmap(bmp);
    }

    /** The stored image, or null; a given target gets the image when it arrives later. */
    public Bitmap getImage(int imageId, ImageView target) {
        LocalImage li = find(imageId);
        if (li != null) {
            File f = fileFor(li);
            if (f.exists()) return BitmapFactory.decodeFile(f.getPath());
        }
        if (target != null) {
            synchronized (this) {
                ArrayList<ImageView> list = waiting.get(imageId);
                if (list == null) waiting.put(imageId, list = new ArrayList<>());
                list.add(target);
            }
        }
        return null;
    }

    public Bitmap getImageEx(Integer imageId, int variant, ImageView target) {
        return getImage(imageId, target);
    }

    public Bitmap iconImage(int font, int iconId, boolean inverted, ImageView target) {
        if (font == CUSTOM_IMAGE_FONT) return getImage(iconId, target);
        return placeholder(inverted ? Color.WHITE : Color.DKGRAY);
    }

    public Bitmap iconImage(int font, int iconId, boolean insetActive, ImageView target, int fillColor) {
        if (font == CUSTOM_IMAGE_FONT) return getImage(iconId, target);
        return placeholder(insetActive ? Color.WHITE : fillColor);
    }

    public boolean isImageFullColor(int iconId) {
        LocalImage li = find(iconId);
        return li != null && li.fc;
    }

    // A solid disc for an icon of a font that the app does not carry
    private Bitmap placeholder(int color) {
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(color);
        new Canvas(bmp).drawCircle(32, 32, 28, p);
        return bmp;
    }
}
