package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.wheel.WheelView;
import de.evmevan.controltouch.helperclasses.wheel.adapters.ArrayWheelAdapter;
import de.evmevan.controltouch.pageActivity;
import java.util.Locale;

@SuppressLint({"DefaultLocale", "InflateParams"})
public class ScheduleController extends CTViewController {

    private PopupWindow popup = null; // popup for wheel selection
    public Button time_done_button;
    public LinearLayout time_action_row, time_wday_row, time_ontime_row, time_time_row;
    public TextView time_action_text, time_wday_text, time_ontime_text, time_time_text;
    public SetupController parentSC = null;
    // Closed together with popup when done is clicked.
    private PopupWindow popuptime = null;

    // wheelRow names the row being edited. curWheelValue is the single-wheel index, and
    // curWheelValue1 and curWheelValue2 are the hour and minute indexes.
    private int wheelRow, curWheelValue, curWheelValue1, curWheelValue2;
    // wheelValues backs the single wheels, wheelValues1 holds the 24 hours and wheelValues2 the 60
    // minutes.
    private String[] wheelValues, wheelValues1, wheelValues2;

    // Cancel closes the wheel popup and clears focET; popup must be set when this runs.
    private View.OnClickListener popupCancelWheelListener = new View.OnClickListener() {
        public void onClick(View v) {
            popup.dismiss();
            focET = null;
        }
    };

    public SetupRow scheduleRow; // reference to selected scheduleRow
    // An id below 0 marks a time not yet in scheduleRow.times; an actionnr below 1 means no
    // action.
    public SetupRow currentEditTime = null; // currently edited time

    private View.OnClickListener PopupCellListener = new View.OnClickListener() {
        public void onClick(View v) {
            // context must be a pageActivity for this cast to hold.
            pageActivity uthis = (pageActivity)context;
            Resources r = uthis.getResources();

            // reset fonts
            time_ontime_text.setTypeface(null, android.graphics.Typeface.NORMAL);
            time_action_text.setTypeface(null, android.graphics.Typeface.NORMAL);
            time_time_text.setTypeface(null, android.graphics.Typeface.NORMAL);
            time_wday_text.setTypeface(null, android.graphics.Typeface.NORMAL);

            // Done commits the edit to scheduleRow.times and refreshes the cells in every case.
            // The row checks below then see no match.
            if (v == time_done_button) {
                if (popup != null) popup.dismiss();
                popup = null;
                // popuptime is dismissed with no null check, so it must be set before the done
                // button can be clicked. popup was cleared just above, so a later done does not
                // dismiss it again.
                popuptime.dismiss();
                // A time counts as new while its id is negative, and it is only added once an
                // action is picked. A new time left at no action goes to the lookup below instead.
                // That lookup finds nothing unless a stored time shares its negative id, so the
                // time is dropped.
                if (currentEditTime.id < 0 && currentEditTime.actionnr > 0) {
                    // add new time
                    int nextid = 0;
                    for (SetupRow s : scheduleRow.times) {
                        if (s.id > nextid) nextid = s.id;
                    }

                    currentEditTime.id = nextid+1;
                    scheduleRow.times.add(currentEditTime);
                } else {
                    // get current time
                    SetupRow curTime = null;
                    // If ids repeat, the last matching entry wins. When nothing matches, the edit
                    // is discarded without notice.
                    for (SetupRow s : scheduleRow.times) {
                        if (s.id == currentEditTime.id) curTime = s;
                    }
                    if (curTime != null) {
                        // delete or apply current time
                        if (currentEditTime.actionnr < 1) {
                            scheduleRow.times.remove(curTime);
                        } else {
                            curTime.copy(currentEditTime);
                        }
                    }
                }
                updateCells();
            }

            float sf = uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM;
            int pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * sf, r.getDisplayMetrics()) + 0.5);

            if (v == time_action_row) {
                time_action_text.setTypeface(null, android.graphics.Typeface.BOLD);
                LayoutInflater layoutInflater = (LayoutInflater) uthis
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // Older PopupWindow versions only dismiss on outside touches when a background
                // drawable is set; the empty BitmapDrawable supplies one.
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                // Slot 0 is the no-action entry and action i sits at i+1, so the wheel index
                // equals actionnr, with 0 meaning none. An empty action list gives a wheel with
                // one entry.
                wheelValues = new String[scheduleRow.actions.size()+1];
                wheelValues[0] = context.getResources().getString(R.string.ls_no_action);
                for (int i = 0; i < scheduleRow.actions.size(); i++) {
                    wheelValues[i+1] = scheduleRow.actions.get(i).name;
                }
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                        context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                // applyDimension turns 12 sp times GSF into pixels; with GSF 1 and a scaled
                // density of 2 that is 24.
                float fs = 12 * uthis.iKNX.appSettings.GSF;
                int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                adapter.setTextSize(fs2);

                // wheelRow records which row the open popup edits: 51 action, 52 trigger, 53
                // offset, 54 clock time, 55 weekday. curWheelValue starts at the stored value
                // before the wheel is scrolled.
                wheelRow = 51;
                curWheelValue = currentEditTime.actionnr;
                wheel.setViewAdapter(adapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(currentEditTime.actionnr);

                Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                popupButton.setText(R.string.ls_cancel);
                popupButton.setOnClickListener(popupCancelWheelListener);
                // Button width is 130 dp scaled by GSF, and margins and padding are 0.5 dp scaled
                // by GSF and BJEREM. Adding 0.5 before the cast rounds to the nearest pixel. With
                // GSF 1, BJEREM 16 and density 2, that gives 260 px width and 16 px margins.
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                // The button text size is sf rounded to a whole number and passed as sp. The
                // button converts it itself, unlike the wheel text, which is converted with
                // applyDimension.
                fs = 1 * sf;
                fs2 = (int)(fs + 0.5);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                popupButton.setText(R.string.ls_ok);
                popupButton.setOnClickListener(popupOKWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popup.showAtLocation(uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }

            if (v == time_wday_row) {
                time_wday_text.setTypeface(null, android.graphics.Typeface.BOLD);
                LayoutInflater layoutInflater = (LayoutInflater) uthis
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                wheelValues = new String[7];
                wheelValues[0] = parentSC.getLocalWDay2(1);
                wheelValues[1] = parentSC.getLocalWDay2(2);
                wheelValues[2] = parentSC.getLocalWDay2(3);
                wheelValues[3] = parentSC.getLocalWDay2(4);
                wheelValues[4] = parentSC.getLocalWDay2(5);
                wheelValues[5] = parentSC.getLocalWDay2(6);
                wheelValues[6] = parentSC.getLocalWDay2(7);
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                        context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fs = 12 * uthis.iKNX.appSettings.GSF;
                int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                adapter.setTextSize(fs2);

                wheelRow = 55;
                // wday runs 1 to 7 while the wheel index runs 0 to 6, so a stored wday of 3 opens
                // at index 2.
                curWheelValue = currentEditTime.wday-1;
                wheel.setViewAdapter(adapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                wheel.setCurrentItem(currentEditTime.wday-1);

                Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                popupButton.setText(R.string.ls_cancel);
                popupButton.setOnClickListener(popupCancelWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                fs = 1 * sf;
                fs2 = (int)(fs + 0.5);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                popupButton.setText(R.string.ls_ok);
                popupButton.setOnClickListener(popupOKWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popup.showAtLocation(uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }

            if (v == time_ontime_row) {
                time_ontime_text.setTypeface(null, android.graphics.Typeface.BOLD);
                LayoutInflater layoutInflater = (LayoutInflater) uthis
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popup.setBackgroundDrawable(new BitmapDrawable());
                popup.setOutsideTouchable(true);
                WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                wheelValues = new String[3];
                wheelValues[0] = context.getResources().getString(R.string.ls_on_time);
                wheelValues[1] = context.getResources().getString(R.string.ls_on_sunrise);
                wheelValues[2] = context.getResources().getString(R.string.ls_on_sunset);
                ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                        context, wheelValues);
                adapter.setItemResource(R.layout.wheel_text_item);
                adapter.setItemTextResource(R.id.text);
                float fs = 12 * uthis.iKNX.appSettings.GSF;
                int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                adapter.setTextSize(fs2);

                wheelRow = 52;
                wheel.setViewAdapter(adapter);
                wheel.n = 0;
                wheel.addChangingListener(wheelChangeListener);
                // Index 0 is a fixed time, 1 is sunrise and 2 is sunset. If both flags are set,
                // sunset wins.
                int wp = currentEditTime.sunrise?1:0;
                wp = currentEditTime.sunset?2:wp;
                curWheelValue = wp;
                wheel.setCurrentItem(wp);

                Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                popupButton.setText(R.string.ls_cancel);
                popupButton.setOnClickListener(popupCancelWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                fs = 1 * sf;
                fs2 = (int)(fs + 0.5);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                popupButton.setText(R.string.ls_ok);
                popupButton.setOnClickListener(popupOKWheelListener);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                pLP.setMargins(pL, pL, pL, pL);
                popupButton.setPadding(pL, pL, pL, pL);
                popupButton.setLayoutParams(pLP);
                popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                popup.showAtLocation(uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
            }

            if (v == time_time_row) {
                time_time_text.setTypeface(null, android.graphics.Typeface.BOLD);
                // Sunrise and sunset times get one offset wheel, while fixed times get separate
                // hour and minute wheels.
                if (currentEditTime.sunrise || currentEditTime.sunset) {
                    LayoutInflater layoutInflater = (LayoutInflater) uthis
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_single, null, false),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setOutsideTouchable(true);
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.single);

                    // Nine offsets, in the order the index table below expects.
                    wheelValues = new String[9];
                    wheelValues[0] = parentSC.getLocalOffset(8);
                    wheelValues[1] = parentSC.getLocalOffset(68);
                    wheelValues[2] = parentSC.getLocalOffset(98);
                    wheelValues[3] = parentSC.getLocalOffset(113);
                    wheelValues[4] = parentSC.getLocalOffset(128);
                    wheelValues[5] = parentSC.getLocalOffset(143);
                    wheelValues[6] = parentSC.getLocalOffset(158);
                    wheelValues[7] = parentSC.getLocalOffset(188);
                    wheelValues[8] = parentSC.getLocalOffset(248);
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                            context, wheelValues);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    float fs = 12 * uthis.iKNX.appSettings.GSF;
                    int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                    adapter.setTextSize(fs2);

                    wheelRow = 53;
                    wheel.setViewAdapter(adapter);
                    wheel.n = 0;
                    wheel.addChangingListener(wheelChangeListener);

                    // Maps the offset in minutes to a wheel index: -120, -60, -30, -15 give 0 to
                    // 3, and 15, 30, 60, 120 give 5 to 8. Any other value, 0 included, lands on
                    // the middle index 4, so a stored -45 opens at index 4. This table and the
                    // nine entries above must keep the same order.
                    int wp = currentEditTime.diffmin == -120?0:4;
                    wp = currentEditTime.diffmin == -60?1:wp;
                    wp = currentEditTime.diffmin == -30?2:wp;
                    wp = currentEditTime.diffmin == -15?3:wp;
                    wp = currentEditTime.diffmin == 15?5:wp;
                    wp = currentEditTime.diffmin == 30?6:wp;
                    wp = currentEditTime.diffmin == 60?7:wp;
                    wp = currentEditTime.diffmin == 120?8:wp;
                    wheel.setCurrentItem(wp);
                    curWheelValue = wp;

                    Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                    popupButton.setText(R.string.ls_cancel);
                    popupButton.setOnClickListener(popupCancelWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    fs = 1 * sf;
                    fs2 = (int)(fs + 0.5);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                    popupButton.setText(R.string.ls_ok);
                    popupButton.setOnClickListener(popupOKWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popup.showAtLocation(uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                } else {
                    LayoutInflater layoutInflater = (LayoutInflater) uthis
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    popup = new PopupWindow(layoutInflater.inflate(R.layout.wheel_double, null, false),
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popup.setBackgroundDrawable(new BitmapDrawable());
                    popup.setOutsideTouchable(true);
                    // tri1 carries the hours and tri2 the minutes.
                    WheelView wheel = (WheelView) popup.getContentView().findViewById(R.id.tri1);

                    wheelValues1 = new String[24];
                    int cv = 0;
                    for (int i = 0; i < 24; i++) {
                        if (i < 10) {
                            // Locale.ENGLISH keeps ASCII digits whatever the device locale. Values
                            // under 10 get a leading zero, so 7 shows as "07".
                            wheelValues1[i] = String.format(Locale.ENGLISH, "0%d",i);
                        } else {
                            wheelValues1[i] = String.format(Locale.ENGLISH, "%d",i);
                        }
                        // cv ends up as the stored hour when it lies in 0 to 23; any other hour
                        // leaves the wheel at index 0.
                        if (currentEditTime.hour == i) cv = i;
                    }
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                            context, wheelValues1);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    float fs = 12 * uthis.iKNX.appSettings.GSF;
                    int fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                    adapter.setTextSize(fs2);

                    curWheelValue1 = cv;
                    wheel.setViewAdapter(adapter);
                    wheel.n = 1;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(cv);

                    wheel = (WheelView) popup.getContentView().findViewById(R.id.tri2);

                    wheelValues2 = new String[60];
                    int cv2 = 0;
                    for (int i = 0; i < 60; i++) {
                        if (i < 10) {
                            wheelValues2[i] = String.format(Locale.ENGLISH, "0%d",i);
                        } else {
                            wheelValues2[i] = String.format(Locale.ENGLISH, "%d",i);
                        }
                        // cv2 ends up as the stored minute when it lies in 0 to 59; any other
                        // minute leaves the wheel at index 0.
                        if (currentEditTime.minute == i) cv2 = i;
                    }
                    adapter = new ArrayWheelAdapter<>(
                            context, wheelValues2);
                    adapter.setItemResource(R.layout.wheel_text_item);
                    adapter.setItemTextResource(R.id.text);
                    fs2 = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fs, r.getDisplayMetrics()) + 0.5);
                    adapter.setTextSize(fs2);

                    curWheelValue2 = cv2;
                    wheel.setViewAdapter(adapter);
                    wheel.n = 2;
                    wheel.addChangingListener(wheelChangeListener);
                    wheel.setCurrentItem(cv2);

                    wheelRow = 54;

                    Button popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton1);
                    popupButton.setText(R.string.ls_cancel);
                    popupButton.setOnClickListener(popupCancelWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    LinearLayout.LayoutParams pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    // fs switches to the button size only after the minute wheel has been sized at
                    // 392, which still needs the wheel size of 12 * GSF. Moving this line above
                    // 392 would shrink the minute digits to the button text size.
                    fs = 1 * sf;
                    fs2 = (int)(fs + 0.5);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popupButton = (Button) popup.getContentView().findViewById(R.id.popupButton2);
                    popupButton.setText(R.string.ls_ok);
                    popupButton.setOnClickListener(popupOKWheelListener);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130*uthis.iKNX.appSettings.GSF, r.getDisplayMetrics()) + 0.5);
                    pLP = new LinearLayout.LayoutParams(pL, ViewGroup.LayoutParams.WRAP_CONTENT);
                    pL = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * uthis.iKNX.appSettings.GSF * uthis.iKNX.BJEREM, r.getDisplayMetrics()) + 0.5);
                    pLP.setMargins(pL, pL, pL, pL);
                    popupButton.setPadding(pL, pL, pL, pL);
                    popupButton.setLayoutParams(pLP);
                    popupButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, fs2);

                    popup.showAtLocation(uthis.findViewById(R.id.panelslayout), Gravity.BOTTOM, 0, 0);
                }
            }
        }
    };

}
