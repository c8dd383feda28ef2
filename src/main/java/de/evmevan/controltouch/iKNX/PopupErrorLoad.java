/*
 * A popup with a caption, a message and two buttons, built entirely in the constructor and
 * displayed by show. OK only dismisses it. Load dismisses it and asks iKNX to fetch the profile
 * named in appSettings.Profile. Text sizes scale by GSF and BJEREM, and button sizes by GSF.
 * Unlike PopupError, it has no result field and no controller callback.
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
public class PopupErrorLoad {
    public PopupWindow win;
    private pageActivity activity;
    public PopupErrorLoad(pageActivity aktivitaet, String Caption, String Text) {
        this.activity = aktivitaet;

        LayoutInflater layoutInflater = (LayoutInflater) aktivitaet
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View v = layoutInflater.inflate(R.layout.popup_errorload, null, false);
        // The last argument makes the popup focusable.
        win = new PopupWindow(v, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

        TextView tv = win.getContentView().findViewById(R.id.popupText1);
        tv.setText(Caption);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1.0f * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));

        tv = win.getContentView().findViewById(R.id.popupText2);
        tv.setText(Text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1.0f * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));

        Resources r = aktivitaet.getResources();
        // Both buttons share one params object: 100 by 30 dp scaled by GSF, with margins left 2,
        // top 1, right 10 and bottom 1 dp.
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
        b.setText(R.string.ls_ok);
        b.setOnClickListener(popupOkListener);
        // For example, with GSF 1 and BJEREM 10 the size is (int)(12 + 0.5) = 12 sp.
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , (int) (1.2 * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));

        b = win.getContentView().findViewById(R.id.popupButtonLoad);
        b.setLayoutParams(params);
        b.setText(R.string.ls_load);
        b.setOnClickListener(popupLoadListener);
        b.setTextSize(TypedValue.COMPLEX_UNIT_SP
                , (int) (1.2 * activity.iKNX.appSettings.GSF * activity.iKNX.BJEREM + 0.5));
    }

    private View.OnClickListener popupOkListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (win != null)
                win.dismiss();
        }
    };
    /**
     * The popup is dismissed before the profile request starts. The profile name is read when the
     * button is clicked, not when the popup is built.
     */
    private View.OnClickListener popupLoadListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (win != null)
                win.dismiss();
            activity.iKNX.getProfile(activity.iKNX.appSettings.Profile);
        }
    };

    /**
     * The popup is centred on panelslayout. Any exception while showing is swallowed, so nothing
     * is logged and no listener runs.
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
