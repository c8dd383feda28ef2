/*
 * Shows a full-screen popup with a colour wheel and sends the colour under a tap to an RGBCell. A
 * touch-down is mapped from view coordinates to the wheel drawable's bitmap, assuming the image
 * fills a centred square whose side is the view's shorter dimension. Opaque wheel pixels become
 * the chosen colour. In extended mode, a tap outside the wheel is looked up in the wheel's own
 * bitmap at unscaled view coordinates, and any other tap dismisses the popup. show must be called
 * to display it over the panels layout.
 */
package de.evmevan.controltouch.helperclasses;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.RGBCell;
import de.evmevan.controltouch.pageActivity;

public class PopupWheel {

    public PopupWheel(pageActivity pa, RGBCell rgb, boolean extend)
    {
        this.pa=pa;
        rgbcell=rgb;
        ext=extend;
        LayoutInflater inflater = (LayoutInflater) pa.getSystemService(pa.LAYOUT_INFLATER_SERVICE);
        // The last argument makes the window focusable; width and height fill the parent.
        win = new PopupWindow(inflater.inflate(R.layout.popup_wheel, null, false),ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        View view = win.getContentView();
        wheel = (TriImageView) view.findViewById(R.id.colorwheel);
        wheel.setOnTouchListener(wheelTouchListener);
        win.setBackgroundDrawable(new BitmapDrawable(pa.getResources()));

        win.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }

    public RGBCell rgbcell=null;
    public PopupWindow win;
    private boolean ext;
    private pageActivity pa;
    private TriImageView wheel;



    private View.OnTouchListener wheelTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View view, final MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Relative x and y of view

                int[] location = {0, 0};
                view.getLocationOnScreen(location);
                double x = event.getRawX() - location[0];
                double y = event.getRawY() - location[1];
                int px = (int) event.getRawX() - location[0];
                int py = (int) event.getRawY() - location[1];


                Bitmap bm = ((BitmapDrawable)wheel.getDrawable()).getBitmap();
                // Removes the horizontal offset of the centred square and scales by its side. For
                // a 1000x600 view with a 300x300 bitmap, a touch at (500,300) gives x = 500 - 200
                // = 300, then 300*300/600 = 150, and y = 300*300/600 = 150, the bitmap centre.
                if (view.getWidth() > view.getHeight())
                {
                    x = x - ( ( (view.getWidth() - view.getHeight()) / 2));
                    x = (x * bm.getWidth()) / view.getHeight();
                    y = (y * bm.getHeight()) / view.getHeight();
                }else{
                    x = (x * bm.getWidth()) / view.getWidth();
                    y = y - ((view.getHeight() - view.getWidth()) / 2) ;
                    y = (y * bm.getHeight()) / view.getWidth();

                }
                // Points outside the bitmap are never read; pixel then stays 0, and its alpha of 0
                // sends the tap to the else branch.
                boolean takeRightColor=true;
                if (x<0)
                    takeRightColor=false;
                if (x>= bm.getWidth())
                    takeRightColor=false;
                if (y<0)
                    takeRightColor=false;
                if (y>= bm.getHeight())
                    takeRightColor=false;
                int pixel=0;
                if (takeRightColor)
                    pixel = bm.getPixel((int) x, (int) y);

                int alpha = Color.alpha(pixel);
                // In extended mode a hit also becomes the wheel's main and current colour and
                // triggers a redraw.
                if (alpha > 100 ) {
                    //takeColor!
                    if (rgbcell!=null) rgbcell.setToColor(pixel);
                    if (ext)
                    {
                        wheel.mainColor=pixel;
                        wheel.cColor = pixel;
                        wheel.invalidate();
                    }
                }else{
                    //take daytimeColor
                    int setPixel=0x00;
                    if (ext)
                    {
                        //check if pixel is in mask
                        if (wheel.bitmap!=null)
                        {
                            try {
                                // Uses the unscaled view coordinates, so wheel.bitmap is read in
                                // view pixels; getPixel throws for points outside it, which leaves
                                // setPixel at 0 and leads to dismissal.
                                setPixel = wheel.bitmap.getPixel(px, py);
                            } catch (Exception ex) {
                            }
                            if (Color.alpha(setPixel) > 100)
                            {
                                int redValue = Color.red(setPixel);
                                int blueValue = Color.blue(setPixel);
                                int greenValue = Color.green(setPixel);
                                // Near-black picks are snapped to opaque black; for example, red
                                // 20, green 25, blue 10 becomes 0xFF000000.
                                if (redValue < 30 && greenValue < 30 && blueValue < 30) setPixel = 0xFF000000;
                                //take color!
                                if (rgbcell!=null) rgbcell.setToColor(setPixel);
                                wheel.cColor = setPixel;
                                wheel.invalidate();

                            }else{
                                if (win != null) win.dismiss();
                            }

                        }
                    }else{
                        // Without extended mode, any miss on the wheel closes the popup.
                        if (win != null) win.dismiss();
                    }
                }
            }
            // Every touch event is consumed, including moves and releases that are otherwise
            // ignored.
            return true;
        }
    };

    public void show()
    {
        // Shown centred over the activity's panelslayout; does nothing if win is null.
        if (win !=null) win.showAtLocation((View) pa.findViewById(R.id.panelslayout), Gravity.CENTER, 0,0);
    }
}
