/*
 * A two-button popup that reuses the layout of PopupErrorLoad; the modus argument chooses the
 * button captions and actions. Modus 1 gives OK and Load, which fetches the profile from
 * appSettings.Profile. Modus 2 gives OK and a button that calls setSimulationStatus(-2). Modus 3
 * gives Cancel and a button that restarts the QR scanner. Every listener dismisses the window
 * before acting. Text here scales by GSF alone, without BJEREM.
 */
package de.evmevan.controltouch.iKNX;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

@SuppressLint("InflateParams")
public class PopupErrorTwo {
    public PopupWindow win;
    private pageActivity activity;

    public PopupErrorTwo(pageActivity aktivitaet, String Caption, String Text, int modus) {
        this.activity = aktivitaet;

        LayoutInflater layoutInflater = (LayoutInflater) aktivitaet
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // This uses the same layout file as PopupErrorLoad, so the second button is the
        // popupButtonLoad view whatever its caption.
        View v = layoutInflater.inflate(R.layout.popup_errorload, null, false);
        win = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        TextView tv = win.getContentView().findViewById(R.id.popupText1);
        tv.setText(Caption);
        // The size is 14 sp scaled by GSF and rounded. For example, GSF 1.5 gives (int)(21 + 0.5)
        // = 21 sp.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * activity.iKNX.appSettings.GSF + 0.5));

        tv = win.getContentView().findViewById(R.id.popupText2);
        tv.setText(Text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (14 * activity.iKNX.appSettings.GSF + 0.5));

        Resources r = aktivitaet.getResources();
        // Both buttons share this 100 by 30 dp size, scaled by GSF.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5)
        );
        params.setMargins(
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5),
                (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1 * activity.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5)
        );

        Button b = win.getContentView().findViewById(R.id.popupButtonOK);
        b.setLayoutParams(params);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , (int) (14 * activity.iKNX.appSettings.GSF + 0.5));

        // For modus values other than 1, 2 and 3, neither button gets text or a listener from this
        // code.
        Button b1 = win.getContentView().findViewById(R.id.popupButtonLoad);
        b1.setLayoutParams(params);
        b1.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , (int) (14 * activity.iKNX.appSettings.GSF + 0.5));

        // 1==ok/load
        // 2==ok/disable
        // 3==cancel/scanagain

        if (modus==1){
            b.setText(R.string.ls_ok);
            b.setOnClickListener(popupOkListener);
            b1.setText(R.string.ls_load);
            b1.setOnClickListener(popupLoadListener);
        }
        // Modus 2 keeps OK and replaces Load with the simulation turn-off action.
        if (modus==2){
            b.setText(R.string.ls_ok);
            b.setOnClickListener(popupOkListener);
            b1.setText(R.string.ls_simu_turn_off);
            b1.setOnClickListener(popupTurnOffListener);
        }
        // In modus 3, Cancel reuses the OK listener, so it only dismisses.
        if (modus==3){
            b.setText(R.string.ls_cancel);
            b.setOnClickListener(popupOkListener); // cancel
            b1.setText(R.string.ls_qr_scan_again);
            b1.setOnClickListener(popupScanAgainListener);
        }
    }

    private View.OnClickListener popupOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (win != null)
                win.dismiss();
        }
    };
    private View.OnClickListener popupLoadListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (win != null)
                win.dismiss();
            activity.iKNX.getProfile(activity.iKNX.appSettings.Profile);
        }
    };
    /**
     * This dismisses the popup, then passes -2 to setSimulationStatus.
     */
    private View.OnClickListener popupTurnOffListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (win != null)
                win.dismiss();
            activity.iKNX.setSimulationStatus(-2);
        }
    };

    /**
     * This dismisses the popup, then calls startQRScanner on the activity.
     */
    private View.OnClickListener popupScanAgainListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (win != null)
                win.dismiss();
            activity.startQRScanner();
        }
    };

    /**
     * The popup is centred on panelslayout. Failures are silently ignored, as in PopupErrorLoad.
     */
    public void show() {
        if (win != null) {
            try {
                win.showAtLocation((View) activity.findViewById(R.id.panelslayout), Gravity.CENTER, 0, 0);
            } catch (Exception e2) {
            }
        }
    }
}
