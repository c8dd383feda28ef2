/*
 * Feeds the presence-simulation list from a SimulationController, whose loading, readonly,
 * simuStatus and action list decide which rows exist and how getView draws each one. While
 * loading, the list shows a single spinner row. Once loaded, it shows a status row, a header and
 * one row per action in items. When the simulation is editable, a second header and an add row
 * follow. Taps on the status and add rows go to one shared listener that either opens a
 * confirmation dialog or pushes a SetupController, and all sizes scale with the activity's iKNX
 * settings.
 */
package de.evmevan.controltouch.config;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.pageActivity;

import java.util.ArrayList;

@SuppressLint("InflateParams") public class SimulationAdapter extends ArrayAdapter<SetupRow> {
    /**
     * Activity used for inflating, for resources, for its gesture listener and for pushing
     * controllers.
     */
    private pageActivity context;
    /**
     * Actions shown between the two headers, read by index as position - 2; the controller assigns
     * the loaded list here.
     */
    public ArrayList<SetupRow> items;
    /**
     * Most recent add row built by getView; CellListener matches a tap against it by identity.
     */
    private View addView;
    /**
     * Most recent status row built by getView, matched by identity in CellListener.
     */
    private View statusView;
    public RelativeLayout container;
    private SimulationController simulationController;
    /**
     * Title text colour; 0 is fully transparent until the controller sets it.
     */
    public int fgColor = 0;

    @Override
    public int getCount() {
        // The count follows the layout that getView expects: one spinner row while loading, then
        // status, header and items when readonly, plus a second header and the add row when
        // editable. With 3 items and editing allowed this gives 7 rows: 0 status, 1 header, 2 to 4
        // actions, 5 header and 6 add.
        if (simulationController.loading)
            return 1;
        else if (simulationController.readonly)
            return items.size() + 2;
        else
            return items.size() + 4;
    }

    /**
     * listItem may be null, as the controller passes it, because getCount does not read items
     * while loading and completelyLoaded assigns the list before clearing loading.
     */
    public SimulationAdapter(Context context, SimulationController simulationController, ArrayList<SetupRow> listItem) {
        super(context, R.layout.cell_empty, listItem);
        items = listItem;
        this.context = (pageActivity) context;
        this.simulationController = simulationController;
    }

    /**
     * Each call inflates a fresh row and ignores convertView, so statusView and addView always
     * point at the most recently built rows. The branch is chosen first by loading, then by
     * position compared with items.size().
     */
    @SuppressLint({"CutPasteId", "InflateParams"})
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Activity activity = context;
        LayoutInflater inflater = activity.getLayoutInflater();

        final Resources res = activity.getResources();
        // Scale factor from the app settings; each size below is a dp count multiplied by it.
        final float densityMultiplier = this.context.iKNX.appSettings.GSF * this.context.iKNX.BJEREM;
        // Converts dp times the factor into pixels, adding 0.5 before the int cast so the result
        // rounds. With a factor of 10 and a screen density of 2.0, the value 4.2 becomes 42 dp,
        // which is 84 px and stays 84 after rounding.
        final int CELL_HEIGHT = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 4.2  * densityMultiplier, res.getDisplayMetrics()) + 0.5);
        final int CELL_HEIGHT2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 3.0  * densityMultiplier, res.getDisplayMetrics()) + 0.5);
        final int LSPACE = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)1*densityMultiplier, res.getDisplayMetrics()) + 0.5);
        final int DSPACE = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)0.5*densityMultiplier, res.getDisplayMetrics()) + 0.5);
        final int IMGSIZE  = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)2*densityMultiplier, res.getDisplayMetrics()) + 0.5);
        final int ICONSIZE  = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float)4  *densityMultiplier, res.getDisplayMetrics()) + 0.5);

        // Sets the height of whole rows; the header rows are returned without it.
        AbsListView.LayoutParams relativeParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CELL_HEIGHT);
        // The 3f weight lets the title take the free width beside the icon.
        LinearLayout.LayoutParams paramsI = new LinearLayout.LayoutParams(CELL_HEIGHT2, CELL_HEIGHT2, 3f);
        paramsI.setMargins(LSPACE, 0, DSPACE, 0);

        LinearLayout.LayoutParams paramsII = new LinearLayout.LayoutParams(CELL_HEIGHT2, CELL_HEIGHT2);
        paramsII.setMargins(LSPACE, 0, DSPACE, 0);


        //Loading
        if (simulationController.loading) {
            // While loading, getCount returns 1, so only position 0 is requested and this spinner
            // row is returned.
            View rowView = inflater.inflate(R.layout.cell_indicator, null, true);
            rowView.setLayoutParams(relativeParams);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
            txtTitle.setText(this.context.getResources().getString(R.string.ls_loadingppp));
            txtTitle.setTextColor(fgColor);
            txtTitle.setLayoutParams(paramsI);
            // The text size in sp is the factor rounded to a whole number, so 10.4 becomes 10.
            double dimSmall = (int) (densityMultiplier * 1.0f + 0.5);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) dimSmall);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.indicator);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(IMGSIZE, IMGSIZE);
            lp.setMargins(LSPACE, DSPACE, DSPACE, DSPACE);
            imageView.setLayoutParams(paramsII);

            // Spins the indicator about its centre once every 1200 ms with a steady speed and
            // never stops, for as long as the row exists.
            RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1200);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setRepeatMode(Animation.RESTART);
            rotate.setRepeatCount(Animation.INFINITE);
            imageView.setVisibility(View.VISIBLE);
            imageView.startAnimation(rotate);

            return rowView;
        }

        //Simulation
        if (position == 0) {
            // Status row whose text and icon follow simuStatus. Values 1 and 3 both show the
            // playing state. Any other value, such as the -1 set before loading, shows the unknown
            // text with image resource 0, so no image appears.
            View rowView = inflater.inflate(R.layout.cell_indicator, null, true);
            rowView.setLayoutParams(relativeParams);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
            int imgResourceParam = 0;
            if (simulationController.simuStatus == 0) {
                txtTitle.setText(this.context.getResources().getString(R.string.ls_simu_status_stopped));
                imgResourceParam = R.drawable.absence_plane_stop1;
            } else if (simulationController.simuStatus == 2) {
                txtTitle.setText(this.context.getResources().getString(R.string.ls_simu_status_recording));
                imgResourceParam = R.drawable.presence_home_record;
            } else if (simulationController.simuStatus == 1 || simulationController.simuStatus == 3) {
                txtTitle.setText(this.context.getResources().getString(R.string.ls_simu_status_playing));
                imgResourceParam = R.drawable.absence_plane_play1;
            } else {
                txtTitle.setText(this.context.getResources().getString(R.string.ls_simu_status_unknown));
            }
            txtTitle.setTextColor(fgColor);
            txtTitle.setLayoutParams(paramsI);
            double dimSmall = (int) (densityMultiplier * 1.0f + 0.5);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) dimSmall);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.indicator);
            imageView.setLayoutParams(paramsII);

            imageView.setImageResource(imgResourceParam);
            imageView.setVisibility(View.VISIBLE);

            // Kept so CellListener can recognise a tap on this row.
            statusView = rowView;
            rowView.setClickable(true);
            rowView.setOnClickListener(CellListener);
            return rowView;
        }
        // Position 1 is always the first header. items.size() + 2 is the second header, which is
        // reached only when the simulation is not readonly.
        if (position == 1 || position == (items.size() + 2)) {
            View rowView = inflater.inflate(R.layout.cell_header, null, true);
            return rowView;
        } else  if (position == items.size() + 3){
            View rowView = inflater.inflate(R.layout.cell_page, null, true);
            rowView.setLayoutParams(relativeParams);

            TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
            txtTitle.setText(this.context.getResources().getString(R.string.ls_add_action));
            txtTitle.setTextColor(fgColor);
            double dimSmall = (int) (densityMultiplier * 1.0f + 0.5);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) dimSmall);

            LinearLayout.LayoutParams paramsXX = new LinearLayout.LayoutParams(CELL_HEIGHT2, CELL_HEIGHT2, 3f);
            paramsXX.setMargins(LSPACE, DSPACE, DSPACE, DSPACE);
            txtTitle.setLayoutParams(paramsXX);

            ImageView imageView = (ImageView) rowView.findViewById(R.id.pageicon);
            // This changes paramsII, but paramsII is rebuilt on every getView call, so other rows
            // are not affected.
            paramsII.setMargins(LSPACE, DSPACE, DSPACE, DSPACE);
            imageView.setLayoutParams(paramsII);
            addView = rowView;
            rowView.setClickable(true);
            rowView.setOnClickListener(CellListener);
            return rowView;
        } else {

            // action rows start after the status row and the first header
            int rowIndex = position - 2;
            // Positions that reach this branch run from 2 to items.size() + 1, which gives indexes
            // 0 to size - 1.
            SetupRow i = items.get(rowIndex);

            LayoutInflater inflater2 = context.getLayoutInflater();

            View rowView = inflater2.inflate(R.layout.cell_titlesubtitlearrow, null, true);
            TextView txtTitle = (TextView) rowView.findViewById(R.id.name);
            txtTitle.setText(i.name);
            txtTitle.setTextColor(fgColor);
            LinearLayout.LayoutParams parmsxx = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, IMGSIZE);
            txtTitle.setLayoutParams(parmsxx);
            double dimSmall = (int) (densityMultiplier * 1.0f + 0.5);
            txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) dimSmall);
            txtTitle.setPadding(LSPACE, 0, LSPACE, 0);


            TextView subTitle = (TextView) rowView.findViewById(R.id.subname);
            subTitle.setTextColor(Color.rgb(70, 70, 70));
            subTitle.setLayoutParams(parmsxx);
            subTitle.setPadding(LSPACE, 0, LSPACE, 0);
            subTitle.setLayoutParams(parmsxx);
            // The subtitle size is the factor times 0.9, rounded, so a factor of 10 gives 9 sp.
            dimSmall = densityMultiplier;
            subTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (dimSmall * 0.9 + 0.5));

            ImageView imageView = (ImageView) rowView.findViewById(R.id.pageicon);
            imageView.setVisibility(View.GONE);

            // The delete button is only sized here; the controller's swipeLeft and swipeRight make
            // it visible and attach its handler.
            final ImageButton delButton = (ImageButton) rowView.findViewById(R.id.buttonDelete);
            LinearLayout.LayoutParams layoutParamsButton = new LinearLayout.LayoutParams(ICONSIZE, ICONSIZE);
            layoutParamsButton.setMargins(0, 0, DSPACE, 0);
            delButton.setLayoutParams(layoutParamsButton);

            // The subtitle names the kind of action from its type. Type 0 with options 2 reads as
            // a shutter and type 0 otherwise as a switch; types without a case keep the layout's
            // default text.
            if (i.type == 0) {
                if (i.options == 2)
                    subTitle.setText(R.string.ls_shutter);
                else
                    subTitle.setText(R.string.ls_switch);
            } else if (i.type == 1) {
                subTitle.setText(R.string.ls_dimmer);
            } else if (i.type == 2 || i.type == 3 || i.type == 4) {
                subTitle.setText(R.string.ls_send_value);
            } else if (i.type == 5) {
                subTitle.setText(R.string.ls_color_control);
            } else if (i.type == -1) {
                subTitle.setText(R.string.ls_scenario);
            } else if (i.type == -5) {
                subTitle.setText(R.string.ls_script);
            } else if (i.type == -6) {
                subTitle.setText(R.string.ls_start_script);
            } else if (i.type == -7) {
                subTitle.setText(R.string.ls_restart_script);
            } else if (i.type == -8) {
                subTitle.setText(R.string.ls_stop_script);
            } else if (i.type == 31) {
                subTitle.setText(R.string.ls_hvac_mode);
            } else if (i.type == 32) {
                subTitle.setText(R.string.ls_temperature);
            }

            rowView.setClickable(true);
            rowView.setOnClickListener(CellListener);
            // The view id is the index into items.
            rowView.setId(rowIndex);
            // Touches go to the activity's gesture listener, the same listener the controller sets
            // on the whole list.
            rowView.setOnTouchListener(context.mGestureListener);
            return rowView;

        }

    }

    /**
     * Shared by the status, add and action rows, but only the first two are matched, so a tap on
     * an action row does nothing here.
     */
    private View.OnClickListener CellListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            pageActivity activity = context;
            if (v == addView) {
                // Opens a SetupController over this screen with the pickable action list and a
                // link back through parentSimuC.
                SetupController detailsController = new SetupController(activity, 8, ((CTViewController) simulationController).container, simulationController.actions);
                detailsController.parentSimuC = simulationController;
                activity.layoutController.pushCTViewController(detailsController, simulationController, true);
            }
            if (v == statusView) {

                // A readonly simulation shows no dialog. Otherwise the prompt depends on
                // simuStatus: 0 and 2 ask to start, 1 and 3 ask to stop, and any other value keeps
                // the stop text.
                if (!simulationController.readonly) {
                    String textModal = context.getResources().getString(R.string.ls_simu_sure_stop_simu);
                    if (simulationController.simuStatus == 0)
                        textModal = context.getResources().getString(R.string.ls_simu_sure_start_simu);
                    else if (simulationController.simuStatus == 1)
                        textModal = context.getResources().getString(R.string.ls_simu_sure_stop_simu);
                    else if (simulationController.simuStatus == 2)
                        textModal = context.getResources().getString(R.string.ls_simu_sure_start_simu);
                    else if (simulationController.simuStatus == 3)
                        textModal = context.getResources().getString(R.string.ls_simu_sure_stop_simu);

                    // The object returned by showWarning is given this controller, which has
                    // popupResult for handling the answer.
                    activity.showWarning(context.getResources().getString(R.string.ls_presence_simulation), textModal, context.getResources().getString(R.string.ls_yes), context.getResources().getString(R.string.ls_no)).controller = simulationController;

                }
            }
        }
    };

    /**
     * Delegates to the controller, which owns the list being saved.
     */
    public void saveChanges() {
        simulationController.saveChanges();
    }
}
