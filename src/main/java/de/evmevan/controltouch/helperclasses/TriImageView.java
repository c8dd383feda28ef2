/*
 * Paints two optional marks over the normal ImageView content. onDraw lets ImageView draw first,
 * then draws a filled circle at the centre if cColor is non-zero, and last a new bitmap that holds
 * a triangle if mainColor is non-zero; a value of 0 turns either mark off.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TriImageView extends ImageView {
    /* Ablage für neu errechnetes Bitmap */
    public Bitmap bitmap;
    private Canvas bitmapCanvas;
    public int mainColor = 0;
    public int cColor = 0;
    public TriImageView(Context context) {
        super(context);
    }
    public TriImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public TriImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);
    }

    /**
     * The triangle is equilateral, with its corners on a circle of radius 0.8 times the smaller
     * half-side around the centre (0.866 is cos 30°); for a 100×60 view r is 30 and mark 24,
     * giving corners (50,6), (29.2,42) and (70.8,42).
     */
    public void drawTriOnCanvas(Canvas c) {
        if (mainColor==0) {
            return;
        }
        int h = (int) (getHeight() * .5);
        int w = (int) (getWidth() * .5);
        int r = h;
        if (w < h) {
            r = w;
        }
        double mark = r * .8;
        int[] colors = new int[]{mainColor, Color.WHITE, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK};
        float[] pos = new float[]{w, (float) (h - mark), (float) (w - mark * .866), (float) (h + mark * .5), (float) (w + mark * .866), (float) (h + mark * .5)};
        Paint p = new Paint();
        // vertexCount counts floats, so 6 means three corners, and the colors are blended from
        // mainColor at the top to white at lower left and black at lower right.
        c.drawVertices(Canvas.VertexMode.TRIANGLES, 6, pos, 0, null, 0, colors, 0, null, 0, 0, p);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // A bitmap the size of the canvas is created on every draw and drawn last, so the triangle
        // sits above the circle.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // bitmap width, height and format
        bitmapCanvas = new Canvas(bitmap);
        drawTriOnCanvas(bitmapCanvas);
        if (cColor!=0) {
            double px = (canvas.getHeight() > getWidth())?getWidth(): canvas.getHeight();
            Paint paint = new Paint();
            paint.setColor(cColor);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, (float) (px / 3.5), paint);
        }
        Paint paint = new Paint();
        canvas.drawBitmap(bitmap, 0, 0, paint);
    }

}
