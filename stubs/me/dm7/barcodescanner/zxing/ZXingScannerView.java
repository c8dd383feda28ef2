package me.dm7.barcodescanner.zxing;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the camera QR scanner view (not served by any registry; there is no camera
 * here). b() starts and c() stops scanning, as in the minified library. A camera frame is
 * handed in through decodeFrame; while scanning, zxing decodes it and a found code goes to the
 * result handler.
 */
public class ZXingScannerView extends FrameLayout {

    public interface b_2 {
        void handleResult(Result result);
    }

    private b_2 resultHandler;
    private List<BarcodeFormat> formats;
    private boolean autoFocus;
    private boolean scanning;

    public ZXingScannerView(Context context) {
        super(context);
    }

    public void setFormats(List<BarcodeFormat> formats) {
        this.formats = formats;
    }

    public void setResultHandler(b_2 handler) {
        this.resultHandler = handler;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
    }

    public void b() {
        scanning = true;
    }

    public void c() {
        scanning = false;
    }

    /** A frame from the camera: decoded while scanning; true when a code was found and handed on. */
    public boolean decodeFrame(Bitmap frame) {
        if (!scanning || resultHandler == null) return false;
        int w = frame.getWidth(), h = frame.getHeight();
        int[] pixels = new int[w * h];
        frame.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        if (formats != null) hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        try {
            Result result = new MultiFormatReader().decode(
                    new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints);
            scanning = false;
            resultHandler.handleResult(result);
            return true;
        } catch (NotFoundException e) {
            return false;
        }
    }
}
