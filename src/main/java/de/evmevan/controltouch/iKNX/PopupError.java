/*
 * A modal popup that shows a caption and a message, with an OK button and, in one constructor, a
 * Cancel button with custom captions. When a snapshot id is given, it also shows an image that
 * arrives later through imageReceived. Every constructor calls init first, which inflates the
 * layout, sets activity and builds the window. Other steps rely on that. Callers may set
 * controller, then call show. A button press stores buttonresult (1 for OK, -1 for Cancel),
 * dismisses the window and passes the result to popupResult when the controller is an
 * AccountSetupController or a SimulationController. All sizes scale by appSettings.GSF, and text
 * sizes also scale by BJEREM.
 */
package de.evmevan.controltouch.iKNX;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.config.AccountSetupController;
import de.evmevan.controltouch.config.SimulationController;
import de.evmevan.controltouch.pageActivity;

public class PopupError {

    public PopupWindow win;
    public int buttonresult;
    private ImageView imageView;
    public Object controller = null;
    private pageActivity activity;

    /**
     * This is a plain message with OK only: modoid -1 skips the snapshot request in init.
     */
    public PopupError(pageActivity aktivitaet, String Caption, String Text) {
        init(aktivitaet, Caption, Text, -1, -1, "");
    }

    /**
     * This is a two-button confirmation. Both captions come from the caller and replace the
     * default OK text that init sets.
     */
    public PopupError(pageActivity aktivitaet, String Caption, String Text,
                      String okcaption, String cancelcaption) {
        init(aktivitaet, Caption, Text, -1, -1, "");
        // This uses the activity field, which init has just set.
        Resources r = activity.getResources();
        // The button width is 200 dp scaled by GSF, capped at the screen width divided by 2.3. For
        // example, at density 3 with GSF 1, the width is 600 px; on a 1080 px wide screen the cap
        // is (int)469.56 = 469, so 469 is used.
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                200 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
        DisplayMetrics metrics = new DisplayMetrics();
        aktivitaet.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        if (px > (metrics.widthPixels / 2.3))
            px = (int) (metrics.widthPixels / 2.3);

        // One params object serves both buttons, so they get the same size and margins (2, 1, 10,
        // 1 dp, scaled).
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px,
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        40 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5));
        params.setMargins(
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        2 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        10 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5));
        Button b = win.getContentView().findViewById(R.id.popupButtonOK);
        b.setLayoutParams(params);
        b.setText(okcaption);
        b.setOnClickListener(popupOkListener);
        // For example, with GSF 1 and BJEREM 12 the size is (int)(14.4 + 0.5) = 14 sp.
        b.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (int) (1.2 * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));

        b = win.getContentView().findViewById(R.id.popupButtonCancel);
        b.setLayoutParams(params);
        b.setText(cancelcaption);
        b.setOnClickListener(popupCancelListener);
        b.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                (int) (1.2 * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));
        // Only this constructor makes the Cancel button visible; init does not touch it.
        b.setVisibility(View.VISIBLE);

        // This stays 0 until a button is pressed, so 0 means no answer yet.
        this.buttonresult = 0;
    }

    /**
     * This shows the message plus a snapshot; a modoid above -1 starts the image request in init.
     */
    public PopupError(pageActivity aktivitaet, String Caption, String Text, int modoid,
                      int modusindex, String modustyp) {
        init(aktivitaet, Caption, Text, modoid, modusindex, modustyp);
    }

    /**
     * This closes the popup from code. Unlike the buttons, it leaves buttonresult unchanged and
     * does not call the controller. It first passes this popup to setConnectionsToNoReturn.
     */
    public void hide() {
        this.activity.iKNX.setConnectionsToNoReturn(this);

        if (win != null) {
            InputMethodManager imm = (InputMethodManager) this.activity
                    .getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(win.getContentView()
                        .getWindowToken(), 0);

            win.dismiss();
        }
    }

    /**
     * This is the callback target for the getSnapShot request made in init. It hides the loading
     * panel and puts the bitmap into the image view. It relies on win and imageView having been
     * set by init.
     */
    public void imageReceived(Bitmap b) {
        Log.d("xwl", "received Bitmap");
        View lp = win.getContentView().findViewById(R.id.loadingPanel);
        lp.setVisibility(View.GONE);
        imageView.setImageBitmap(b);
    }

    /**
     * show also calls this listener with a null view when the window cannot be displayed, so the
     * controller gets -1 in that case too.
     */
    private View.OnClickListener popupCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The result is set before dismissing and notifying, so the controller reads -1.
            buttonresult = -1;
            if (win != null)
                win.dismiss();

            // Controllers of any other type are stored but never notified.
            if (controller != null) {
                if (controller instanceof AccountSetupController)
                    ((AccountSetupController) controller).popupResult(buttonresult);
                if (controller instanceof SimulationController)
                    ((SimulationController) controller).popupResult(buttonresult);
            }
        }
    };

    private View.OnClickListener popupOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // OK sets 1, then follows the same dismiss-and-notify steps as Cancel.
            buttonresult = 1;
            if (win != null)
                win.dismiss();
            if (controller != null) {
                if (controller instanceof AccountSetupController)
                    ((AccountSetupController) controller).popupResult(buttonresult);
                if (controller instanceof SimulationController)
                    ((SimulationController) controller).popupResult(buttonresult);
            }
        }
    };

    /**
     * This builds the window content and wires OK. The image part runs only for modoid > -1, and
     * its result arrives later in imageReceived.
     */
    @SuppressLint("InflateParams")
    public void init(pageActivity aktivitaet, String Caption, String Text, int modoid,
                     int modusindex, String modustyp) {
        this.activity = aktivitaet;

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = layoutInflater.inflate(R.layout.popup_error, null, false);
        // The last argument makes the popup focusable, so it takes input focus while shown.
        win = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        win.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        TextView tv = win.getContentView().findViewById(R.id.popupText1);
        tv.setText(Caption);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1.0f * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));

        tv = win.getContentView().findViewById(R.id.popupText2);
        tv.setText(Text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1.0f * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));

        imageView = win.getContentView().findViewById(R.id.popupImage);
        // The loading panel stays visible until imageReceived hides it.
        if (modoid > -1) {
            View lp = win.getContentView().findViewById(R.id.loadingPanel);
            lp.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            // This popup is passed as the receiver of the snapshot.
            this.activity.iKNX.getSnapShot(modoid, modusindex, modustyp, this);
        }

        Resources r = activity.getResources();
        // OK is 100 by 40 dp, scaled by GSF, with margins left 2, top 1, right 10 and bottom 1 dp.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5)
        );
        params.setMargins(
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5)
        );

        Button b = win.getContentView().findViewById(R.id.popupButtonOK);
        b.setLayoutParams(params);
        // This default text is replaced by okcaption in the two-button constructor.
        b.setText(R.string.ls_ok);
        b.setOnClickListener(popupOkListener);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , (int) (1.2 * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));
    }

    /**
     * The window is shown only if init has built it.
     */
    public void show() {
        if (win != null) {
            try {
                View panelslayout = activity.findViewById(R.id.panelslayout);
                // When the image is in use, it is sized to a square 80% of the shorter side of
                // panelslayout. For example, 1000 by 600 px gives (int)(0.8 * 600) = 480 px.
                if (imageView.getVisibility() != View.GONE) {
                    int shorter = panelslayout.getWidth();
                    if (shorter > panelslayout.getHeight())
                        shorter = panelslayout.getHeight();
                    int size = (int) (0.8f * shorter);
                    RelativeLayout.LayoutParams params = new
                            RelativeLayout.LayoutParams(
                            size, size);
                    imageView.setLayoutParams(params);
                }
                // The popup is centred on panelslayout. If showing fails, the error is logged and
                // the controller gets the Cancel result.
                win.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
                // The soft keyboard is hidden after the window appears.
                InputMethodManager imm = (InputMethodManager) activity
                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(win.getContentView()
                            .getWindowToken(), 0);
            } catch (Exception e2) {
                Log.e("PopupError", "popup could not be shown", e2);
                popupCancelListener.onClick(null);
            }
        }
    }
}
