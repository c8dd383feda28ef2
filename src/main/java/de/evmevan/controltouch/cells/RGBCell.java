/*
 * Shows one colour lamp as a list cell and lets the user set its colour with sliders. There are
 * two modes: an RGB mode with brightness (sl1), hue (sl2) and whiteness (sl3), and a
 * colour-temperature mode with brightness (sl1) and temperature (sl4). Incoming values enter
 * through processStatusString/processGroupString, pass through setValue, then
 * updateColorAndSlidersFromReceivedValues and recalcSliders, and end in updateColor. User slider
 * moves run updateColorBasedOnSliders and updateColor, and releasing a slider calls
 * sendCurrentColor. sendCurrentColor writes to the configured groups through iKNX for a live cell,
 * or into setupRow plus a controller preview in setup use. The shared fields rval/gval/bval,
 * basecolor, resultcolor, onoff, ctmode and lastManualTime tie these paths together, and the
 * static collapse/expand/resize helpers animate the slider panel.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import de.evmevan.controltouch.CTViewController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.config.SetupRow;
import de.evmevan.controltouch.pageActivity;

/**
 * Each instance is fed either by a PageComponent (live cell, values go out through iKNX) or by a
 * SetupRow (setup preview, values stored in the row). When both are given, setupRow's colour wins
 * in the constructor, but the send methods test pageComponent first.
 */
@SuppressLint("ViewConstructor")
public class RGBCell extends BaseCell {

    /**
     * True while the temperature slider row is shown instead of hue and whiteness. It is changed
     * through setToCTMode, which returns early when the value is unchanged.
     */
    boolean ctmode = false;
    /**
     * Set when a WSg group starts with "131" or when setupRow.options is 3. It makes the RGB/CT
     * button row visible and enlarges expsize by one slider row.
     */
    boolean hasctmode = false;

    /**
     * Set when the RSg group starts with "131".
     */
    boolean ishue = false;

    /**
     * Set by an "Ext" key in pComp.extra.
     */
    public boolean ext;
    /**
     * True while bottomframe is expanded. While it is true, setValue stores received values but
     * neither refreshes the sliders nor switches mode.
     */
    boolean open;
    /**
     * Last colour passed to the lamp colour filter, so updateColor only calls setColorFilter when
     * resultcolor differs.
     */
    int prevcolor = -16777216;
    /**
     * Saturated colour picked by the hue slider sl2. sl3 mixes it toward white, and it is also the
     * left end of sl3's gradient.
     */
    int basecolor = -65536;
    /**
     * Colour after whiteness or temperature mixing but before brightness scaling.
     */
    int tintcolor = -65536;
    /**
     * Colour after brightness scaling. It is what the lamp icon shows and what RGB mode sends.
     */
    int resultcolor = -65536;

    /**
     * Written by setToColor. The constructor starts it 120 s in the past.
     */
    long lastManualUpdate;

    /**
     * Time of the last user change or send. For 5000 ms after it, received values are not copied
     * into the sliders.
     */
    long lastManualTime = 0;

    public ImageButton openCloseButton;

    /**
     * Group addresses taken from pComp.extra. Empty means not configured, and most send and read
     * paths test length() > 1 before using a group.
     */
    String rGroup = "", rReadGroup = "", gGroup = "", gReadGroup = "", bGroup = "", bReadGroup = "", wGroup = "", wReadGroup = "", ctGroup = "", ctReadGroup = "", modeGroup = "", swGroup = "", briGroup = "";

    /**
     * Slider panel that openCloseClick expands and collapses. expsize is its expanded height in
     * pixels, recomputed whenever mode or button-row visibility changes.
     */
    public LinearLayout bottomframe;
    public int expsize;

    /**
     * Row holding button1 (RGB mode) and button2 (CT mode). It is made visible only when hasctmode
     * is set.
     */
    public LinearLayout buttonframe;
    public ImageButton button1;
    public ImageButton button2;

    /**
     * Lamp on/off state. It is mirrored into pageComponent.extB4 and forced true by updateColor
     * whenever setupRow is present.
     */
    boolean onoff = true;

    private FrameLayout rgbholder;
    private ImageView rgblampon;
    private ImageView rgblampoff;
    private ImageView rgblampcolor;

    /**
     * Last known channel values, 0..255. They come from pComp, setupRow, received status, or from
     * resultcolor in sendCurrentColor.
     */
    int rval, gval, bval;

    /**
     * sl1 is brightness, sl3 whiteness and sl4 temperature, each used as a 0..100 percentage. sl2
     * is hue, mapped in six segments of about 167 progress steps.
     */
    private FrameLayout slf1, slf2, slf3, slf4;
    private SeekBar sl1, sl2, sl3, sl4;

    /**
     * Holds this. It is passed to doMultiSend and used for plusIndicatorCount.
     */
    private RGBCell self;

    /**
     * Non-null in setup use. Sends then go into its rvalue/gvalue/bvalue/ival/fval fields and to
     * the pageController preview methods instead of iKNX.
     */
    public SetupRow setupRow;

    /**
     * Builds the cell from the inflated layout and sizes every part from one scale factor. It then
     * reads the group configuration, styles the four sliders, attaches listeners, and finally
     * syncs sliders and mode from the stored values.
     */
    @SuppressLint({"InflateParams", "RtlHardcoded"})
    public RGBCell(Context context, CTViewController pContr, PageComponent pComp, SetupRow setR, String NName, int fg, int fg2) {
        super(context, pContr, pComp, fg, fg2);

        setupRow = setR;
        RGBCell aSwitch = this;
        self = aSwitch;

        Resources r = getResources();


        // Every size below is a multiple of gf in dp, converted to pixels and rounded with +0.5.
        // For example, with gf = 10 on a density-2 screen, dpx = 3 * 10 dp = 60 px.
        float gf = aSwitch.pageAct.iKNX.appSettings.GSF * aSwitch.pageAct.iKNX.BJEREM;

        float dpf = gf * 0.5f;
        int dps = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpf, r.getDisplayMetrics()) + 0.5);

        float dnf = gf * 0.8f;
        int nampp1 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dnf, r.getDisplayMetrics()) + 0.5);
        float dnf2 = gf * 1.0f;
        int nampp2 = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dnf2, r.getDisplayMetrics()) + 0.5);

        float df = gf * 3;
        dpf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df, r.getDisplayMetrics());
        int dpx = (int) (dpf + 0.5);

        df = gf * 4;
        dnf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df, r.getDisplayMetrics());
        int celheight = (int) (dnf + 0.5);
        float df2 = gf * 4;
        // Outer top frame height: the same 4 * gf dp as celheight plus 2 dp.
        float dnf_x_1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df2 + 2f, r.getDisplayMetrics());
        int celheight2 = (int) (dnf_x_1 + 0.5);

        aSwitch.onoff = true;
        aSwitch.rGroup = "";
        aSwitch.rReadGroup = "";
        aSwitch.gGroup = "";
        aSwitch.gReadGroup = "";
        aSwitch.bGroup = "";
        aSwitch.bReadGroup = "";
        aSwitch.wGroup = "";
        aSwitch.wReadGroup = "";
        aSwitch.ctGroup = "";
        aSwitch.ctReadGroup = "";
        aSwitch.modeGroup = "";
        aSwitch.swGroup = "";
        aSwitch.briGroup = "";

        // pComp seeds the channels and on/off state. A non-null setR then overrides them and
        // always starts the cell switched on.
        if (pComp != null) {
            aSwitch.rval = pComp.getCurrentIValue();
            aSwitch.gval = pComp.getCurrentIValue2();
            aSwitch.bval = pComp.getCurrentIValue3();
            aSwitch.onoff = pComp.extB4;
        }
        if (setR != null)
        {
            aSwitch.rval = setR.rvalue;
            aSwitch.gval = setR.gvalue;
            aSwitch.bval = setR.bvalue;
            aSwitch.onoff = true;
        }

        aSwitch.ext = false;

        // Starts the manual-update timestamp two minutes in the past.
        aSwitch.lastManualUpdate = System.currentTimeMillis() - 120000;

        if (pComp != null) {
            // extra is a comma-separated list of key=value pairs. Entries without a value after
            // "=" are skipped, and a repeated key overwrites the earlier value.
            if ((pComp.extra != null) && (pComp.extra.length() > 0)) {

                String[] exa = pComp.extra.split(",");
                for (int i = 0; i < exa.length; i++) {
                    String[] subEx = exa[i].split("=");

                    if (subEx.length > 1) {

                        if (subEx[0].equals("RSt")) {
                            aSwitch.rReadGroup = subEx[1];
                        }

                        if (subEx[0].equals("GSt")) {
                            aSwitch.gReadGroup = subEx[1];
                        }

                        if (subEx[0].equals("BSt")) {
                            aSwitch.bReadGroup = subEx[1];
                        }

                        if (subEx[0].equals("RSg")) {
                            aSwitch.rGroup = subEx[1];
                            // An RSg value starting with "131" marks the cell as hue type. If it
                            // also ends in "/5", the last two characters are dropped and "/0",
                            // "/3" and "/12" are appended to form the switch, brightness and mode
                            // groups.
                            if (subEx[1].startsWith("131")) {
                                aSwitch.ishue = true;
                                if (subEx[1].endsWith("/5")) {
                                    String dp = subEx[1];
                                    dp = dp.substring(0, dp.length() - 2);
                                    aSwitch.swGroup = dp+"/0";
                                    aSwitch.briGroup = dp+"/3";
                                    aSwitch.modeGroup = dp+"/12";
                                }
                            }

                        }


                        if (subEx[0].equals("GSg")) {
                            aSwitch.gGroup = subEx[1];
                        }

                        if (subEx[0].equals("BSg")) {
                            aSwitch.bGroup = subEx[1];
                        }

                        // A "131" prefix routes the white status group to the colour-temperature
                        // channel instead of the white channel.
                        if (subEx[0].equals("WSt")) {
                            if (subEx[1].startsWith("131")) {
                                aSwitch.ctReadGroup = subEx[1];
                            }else {
                                aSwitch.wReadGroup = subEx[1];
                            }
                        }

                        // The same "131" rule for the white write group, which also enables CT
                        // mode. An ending of "/4" derives the switch, brightness and mode groups
                        // like RSg does with "/5".
                        if (subEx[0].equals("WSg")) {
                            if (subEx[1].startsWith("131")) {
                                aSwitch.ctGroup= subEx[1];
                                aSwitch.hasctmode = true;
                                if (subEx[1].endsWith("/4")) {
                                    String dp = subEx[1];
                                    dp = dp.substring(0, dp.length() - 2);
                                    aSwitch.swGroup = dp+"/0";
                                    aSwitch.briGroup = dp+"/3";
                                    aSwitch.modeGroup = dp+"/12";
                                }
                            }else {
                                aSwitch.wGroup= subEx[1];
                            }
                        }

                        if (subEx[0].equals("Ext")) {
                            aSwitch.ext = true;
                        }
                    }


                }
            }
        }


        // Setup rows with options 3 offer CT mode, and a positive ival starts in it.
        if ((setR != null) && (setR.options == 3)) {
            aSwitch.hasctmode = true;
            if (setR.ival > 0)
                aSwitch.ctmode = true;
        }

        //inicializálás
        LayoutInflater vi;
        vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent, then added to this cell as its only content view.
        aSwitch.v = vi.inflate(R.layout.cell_rgb, null);
        aSwitch.addView(aSwitch.v);

        TextView label = aSwitch.v.findViewById(R.id.name);
        if (label != null) {
            label.setPadding(nampp1, 0, nampp2, 0);
            if (pComp != null)
                label.setText(pComp.name);
            else
                label.setText(NName);
            label.setTextColor(fg);
        }

        View cellLeftLine = aSwitch.v.findViewById(R.id.cellLeftLine);
        // The left accent line is coloured only for live cells.
        if (pComp != null) {
            cellLeftLine.setBackgroundColor(pComp.getLLColor());
        }

        aSwitch.open = false;

        aSwitch.openCloseButton = aSwitch.v.findViewById(R.id.buttonOpenClose);
        // -1 is MATCH_PARENT, so the button is dpx wide and as tall as its row.
        aSwitch.openCloseButton.setLayoutParams(new LinearLayout.LayoutParams(dpx, -1));
        aSwitch.openCloseButton.setOnClickListener(opencloselistener);
        // A non-zero fg2 tints the open icon with SRC_IN. The same tinting is repeated in
        // openCloseClick each time the icon changes.
        if (fg2 != 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.openbutton);
            drawable.setColorFilter(new PorterDuffColorFilter(fg2, PorterDuff.Mode.SRC_IN));
            aSwitch.openCloseButton.setImageDrawable(drawable);
        }


        aSwitch.bottomframe = aSwitch.v.findViewById(R.id.rgbbottomframe_ll);

        LinearLayout ll = aSwitch.v.findViewById(R.id.rgbtopframe_llm);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, celheight2));
        // Only the outer top frame gets the inherited touch and click listeners, so tapping the
        // cell body toggles the lamp through onCellClickEx.
        ll.setOnTouchListener(cellTouchListener);
        ll.setOnClickListener(cellClickListener);

        ll = aSwitch.v.findViewById(R.id.rgbtopframe_ll);
        ll.setLayoutParams(new LinearLayout.LayoutParams(-1, celheight));


        float df3 = gf * 11.5f;
        dnf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df3 + 2f, r.getDisplayMetrics());
        // Expanded panel height for RGB mode without the button row: 11.5 * gf + 2 dp. The CT
        // branch below uses 14.5 * gf, adding 3 * gf for the button row, which is dpx high.
        aSwitch.expsize = (int) (dnf + 0.5);

        aSwitch.buttonframe = aSwitch.v.findViewById(R.id.rgbbuttonframe_ll);
        aSwitch.buttonframe.setLayoutParams(new LinearLayout.LayoutParams(-1, dpx));

        aSwitch.button1 = aSwitch.v.findViewById(R.id.rgbleftbutton);
        aSwitch.button2 = aSwitch.v.findViewById(R.id.rgbrightbutton);

        aSwitch.button1.setOnClickListener(buttonlistener);
        aSwitch.button2.setOnClickListener(buttonlistener);

        // RGB mode is the initial selection. setToCTMode flips both buttons.
        aSwitch.button1.setSelected(true);

        if (aSwitch.hasctmode) {
            float df4 = gf * 14.5f;
            dnf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df4 + 2f, r.getDisplayMetrics());
            aSwitch.expsize = (int) (dnf + 0.5);

            aSwitch.buttonframe.setVisibility(View.VISIBLE);
        }

        aSwitch.resultcolor = Color.rgb(aSwitch.rval, aSwitch.gval, aSwitch.bval);

        aSwitch.rgblampon = aSwitch.v.findViewById(R.id.rgblampon);
        aSwitch.rgblampoff = aSwitch.v.findViewById(R.id.rgblampoff);
        aSwitch.rgblampcolor = aSwitch.v.findViewById(R.id.rgblampcolor);

        LinearLayout.LayoutParams fllp = new LinearLayout.LayoutParams(dpx, celheight);
        fllp.rightMargin = dps;
        aSwitch.rgbholder = aSwitch.v.findViewById(R.id.rgbcell_fl);
        aSwitch.rgbholder.setLayoutParams(fllp);

        // Text size uses GSF alone, without BJEREM, rounded to a whole sp value.
        float bh = pageAct.iKNX.appSettings.GSF * 14;
        dnf = (int) (bh + 0.5f);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, dnf);

        ImageButton buttonDelete = aSwitch.v.findViewById(R.id.buttonDelete);
        if (buttonDelete != null) {
            float df5 = gf * 4;
            // Delete button is a 4 * gf dp square with a 0.5 * gf dp right margin.
            int delsize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df5, r.getDisplayMetrics()) + 0.5);
            LinearLayout.LayoutParams dellp = new LinearLayout.LayoutParams(delsize, delsize);
            float df7 = gf * 0.5f;
            int delmargin = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df7, r.getDisplayMetrics()) + 0.5);
            dellp.setMargins(0, 0, delmargin, 0);

            buttonDelete.setLayoutParams(dellp);
        }

        float df8 = 0.4375f * gf;
        int rsize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);
        // rsize is the bar's corner radius. roff insets the background from top and bottom so a
        // thin bar sits centred in the dpx-high track. Example: dpx 60, rsize 9 gives roff 21, so
        // the bar is 60 - 21 - 19 = 20 px = 2 * 9 + 2.
        int roff = (dpx / 2) - rsize;

        aSwitch.slf1 = aSwitch.v.findViewById(R.id.rgbslider1f);
        LinearLayout.LayoutParams sllp = new LinearLayout.LayoutParams(-1, dpx);
        sllp.setMargins(nampp2, nampp2, 0, dps);
        aSwitch.slf1.setLayoutParams(sllp);

        aSwitch.sl1 = aSwitch.v.findViewById(R.id.rgbslider1);

        df8 = 3f * gf;
        int nob = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);
        df8 = gf * 1f;
        int ind = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);
        df8 = 1.5f * gf;
        int knoff = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);

        df8 = 1f;
        int linethickness = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);




        // Handle bitmap scaled to a 3 * gf dp square, the track height. One scaled bitmap backs
        // four separate drawables, one per slider.
        Bitmap btm = BitmapFactory.decodeResource(r, R.drawable.dimmer_handle);
        btm = Bitmap.createScaledBitmap(btm, nob, nob, true);
        Drawable td = new BitmapDrawable(r, btm);
        td.setBounds(0, 0, td.getIntrinsicWidth(), td.getIntrinsicHeight());

        aSwitch.sl1.setThumb(td);
        // Offset and right padding of 1.5 * gf dp, half the thumb, let the thumb centre reach both
        // ends of the bar.
        aSwitch.sl1.setThumbOffset(knoff);
        aSwitch.sl1.setPadding(ind, 0, knoff, 0);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(rsize);
        gd.setColor(-12758938);
        // The first layer is the thin bar. The second covers the track except a bottom line of
        // linethickness.
        Drawable drawableBg = new InsetDrawable(gd, 0, roff, 0, roff - linethickness);
        gd = new GradientDrawable();
        gd.setCornerRadius(rsize);
        gd.setColor(-16777216);
        Drawable drawableBg2 = new InsetDrawable(gd, 0, 0, 0, linethickness);
        int[] co = {-13678493, -14405566};
        gd = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, co);
        gd.setCornerRadius(rsize);
        // The clip layer draws only the left part of its gradient given by the drawable level, so
        // it shows the filled share of brightness.
        Drawable drawableOver = new ClipDrawable(gd, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        Drawable[] layers1 = {drawableBg, drawableBg2, drawableOver};
        LayerDrawable layerDrawable1 = new LayerDrawable(layers1);
        aSwitch.sl1.setProgressDrawable(layerDrawable1);

        // Setting an unchanged progress does nothing, so 1 then 0 forces the new progress drawable
        // to take its level.
        aSwitch.sl1.setProgress(1);
        aSwitch.sl1.setProgress(0);

        aSwitch.slf2 = aSwitch.v.findViewById(R.id.rgbslider2f);
        sllp = new LinearLayout.LayoutParams(-1, dpx);
        sllp.setMargins(nampp2, 0, 0, dps);
        aSwitch.slf2.setLayoutParams(sllp);

        Drawable td2 = new BitmapDrawable(r, btm);
        td2.setBounds(0, 0, td2.getIntrinsicWidth(), td2.getIntrinsicHeight());

        aSwitch.sl2 = aSwitch.v.findViewById(R.id.rgbslider2);
        aSwitch.sl2.setThumb(td2);
        aSwitch.sl2.setThumbOffset(knoff);
        aSwitch.sl2.setPadding(ind, 0, knoff, 0);

        gd = new GradientDrawable();
        gd.setCornerRadius(rsize);
        gd.setColor(-12758938);

        drawableBg = new InsetDrawable(gd, 0, roff, 0, roff - linethickness);
        // Seven-stop hue gradient whose first and last stops are equal, so the bar starts and ends
        // on the same colour. It has no clip layer, so it shows no fill.
        int[] co2 = {-65536, -256, -16711936, -16711681, -16776961, -65281, -65536};
        gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, co2);
        gd.setCornerRadius(rsize);
        drawableBg2 = new InsetDrawable(gd, 0, 0, 0, linethickness);

        Drawable[] layers2 = {drawableBg, drawableBg2};
        layerDrawable1 = new LayerDrawable(layers2);
        aSwitch.sl2.setProgressDrawable(layerDrawable1);

        aSwitch.sl2.setProgress(1);
        aSwitch.sl2.setProgress(0);

        aSwitch.slf3 = aSwitch.v.findViewById(R.id.rgbslider3f);
        // slf3 and slf4 reuse slf2's LayoutParams object, so all three get the same margins.
        aSwitch.slf3.setLayoutParams(sllp);

        Drawable td3 = new BitmapDrawable(r, btm);
        td3.setBounds(0, 0, td3.getIntrinsicWidth(), td3.getIntrinsicHeight());

        aSwitch.sl3 = aSwitch.v.findViewById(R.id.rgbslider3);
        aSwitch.sl3.setThumb(td3);
        aSwitch.sl3.setThumbOffset(knoff);
        aSwitch.sl3.setPadding(ind, 0, knoff, 0);

        aSwitch.slf4 = aSwitch.v.findViewById(R.id.rgbslider4f);
        aSwitch.slf4.setLayoutParams(sllp);

        Drawable td4 = new BitmapDrawable(r, btm);
        td4.setBounds(0, 0, td4.getIntrinsicWidth(), td4.getIntrinsicHeight());

        aSwitch.sl4 = aSwitch.v.findViewById(R.id.rgbslider4);
        aSwitch.sl4.setThumb(td4);
        aSwitch.sl4.setThumbOffset(knoff);
        aSwitch.sl4.setPadding(ind, 0, knoff, 0);

        gd = new GradientDrawable();
        gd.setCornerRadius(rsize);
        gd.setColor(-12758938);

        drawableBg = new InsetDrawable(gd, 0, roff, 0, roff - linethickness);
        // Three-stop gradient behind the temperature slider.
        int[] co3 = {-76169, -1, -8005379};
        gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, co3);
        gd.setCornerRadius(rsize);
        drawableBg2 = new InsetDrawable(gd, 0, 0, 0, linethickness);

        Drawable[] layers4 = {drawableBg, drawableBg2};
        layerDrawable1 = new LayerDrawable(layers4);
        aSwitch.sl4.setProgressDrawable(layerDrawable1);

        aSwitch.sl4.setProgress(1);
        aSwitch.sl4.setProgress(0);

        // sl3's gradient depends on basecolor, so it is built by updateBaseColorSlider and rebuilt
        // whenever the hue changes.
        aSwitch.updateBaseColorSlider();

        // Listeners are attached only after the setProgress calls above, so styling the sliders
        // fires no colour updates or sends.
        aSwitch.sl1.setOnSeekBarChangeListener(sbcl);
        aSwitch.sl2.setOnSeekBarChangeListener(sbcl);
        aSwitch.sl3.setOnSeekBarChangeListener(sbcl);
        aSwitch.sl4.setOnSeekBarChangeListener(sbcl);

        // Moves the sliders to the stored values. Because sbcl now fires on programmatic changes
        // too, this also recomputes tintcolor and resultcolor.
        aSwitch.recalcSliders();

        // ctmode is cleared first because setToCTMode returns early when the mode is unchanged.
        // The call then applies button selection, visibility and expsize.
        if (aSwitch.ctmode) {
            aSwitch.ctmode = false;
            aSwitch.setToCTMode(true);
        }
    }

    /**
     * Shrinks v from its measured height to zero and hides it at the end. Without animation it
     * hides at once.
     */
    public static void collapse(final View v, boolean animated) {
        if (animated) {
            final int initialHeight = v.getMeasuredHeight();

            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The last frame hides the view but leaves the height at the last computed
                    // value. expand sets it again before showing.
                    if (interpolatedTime == 1) {
                        v.setVisibility(View.GONE);
                    } else {
                        v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                        v.requestLayout();
                    }
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Collapse speed of 1dp/ms
            a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        } else {
            v.setVisibility(View.GONE);
            v.requestLayout();
        }

    }

    /**
     * Grows v from 1 px to targetHeight. Without animation it jumps straight to targetHeight.
     */
    public static void expand(final View v, final int targetHeight, boolean animated) {
        if (animated) {
            v.getLayoutParams().height = 1;
            v.setVisibility(View.VISIBLE);
            Animation a = new Animation() {
                @Override
                protected void applyTransformation(float interpolatedTime, Transformation t) {
                    // The final frame uses targetHeight exactly so integer truncation cannot leave
                    // it a pixel short.
                    v.getLayoutParams().height = interpolatedTime == 1
                            ? targetHeight
                            : (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }

                @Override
                public boolean willChangeBounds() {
                    return true;
                }
            };

            // Expansion speed of 1dp/ms
            a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
            v.startAnimation(a);
        } else {
            v.setVisibility(View.VISIBLE);
            v.getLayoutParams().height = targetHeight;
            v.requestLayout();
        }
    }

    /**
     * Animates from the current layout height to targetHeight in either direction. It is used when
     * the panel is open and the mode changes its size.
     */
    public static void resize(final View v, final int targetHeight) {

        final int startHeight = v.getLayoutParams().height;
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                int target;
                if (targetHeight > startHeight) {
                    target = startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
                } else {
                    target = startHeight - (int) ((startHeight - targetHeight) * interpolatedTime);
                }
                v.getLayoutParams().height = interpolatedTime == 1 ? targetHeight : target;
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Duration derived from the target height in dp
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    /**
     * Derives a white-channel value from an RGB triple and clamps it to 0..255. An all-zero colour
     * gives 0.
     */
    public int getWhite(int r, int g, int b) {
        int mn = Math.min(Math.min(r, g), b);
        int mx = Math.max(Math.max(r, g), b);

        if (mx < 0.001)
            return 0;

        // ratio of the smallest to the largest component
        float rat = (float) mn / mx;
        int o;

        // When the smallest channel is under half the largest, the result is floor(mn * mx / (mx -
        // mn)). Example (200, 100, 50): floor(50 * 200 / 150) = 66. Otherwise it is the largest
        // channel: (200, 150, 120) gives 200. The else branch also covers mn == mx, so the
        // division never sees zero.
        if (rat < 0.5) {
            o = (int) Math.floor(mn * mx / (mx - mn));
        } else {
            o = mx;
        }

        return Math.max(0, Math.min(255, o));
    }


    private View.OnClickListener opencloselistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openCloseClick();
        }
    };

    /**
     * A tap on the cell body toggles the lamp after the inherited click handling.
     */
    @Override
    public void onCellClickEx(boolean cl) {
        onUserActivity();
        super.onCellClickEx(cl);
        setOnOff(!onoff);
    }

    /**
     * Toggles the slider panel and swaps the open/close icon. Animation is used only inside a list
     * view, and then the list is re-laid out. Without one, the controller is told through
     * setRGBopen.
     */
    public void openCloseClick() {
        onUserActivity();
        boolean ani = false;
        if ((pageController != null) && (pageController.listView != null))
            ani = true;

        if (open) {
            open = !open;
            if (fgColor2 != 0) {
                Drawable d = context.getResources().getDrawable(R.drawable.openbutton);
                d.setColorFilter(new PorterDuffColorFilter(fgColor2, PorterDuff.Mode.SRC_IN));
                openCloseButton.setImageDrawable(d);
            } else
                openCloseButton.setImageResource(R.drawable.openbutton);
            collapse(bottomframe, ani);
            if ((pageController != null) && (pageController.listView != null))
                pageController.listView.requestLayout();
            else if (pageController!=null)
                pageController.setRGBopen(false);
        } else {
            open = !open;
            if (fgColor2 != 0) {
                Drawable d = context.getResources().getDrawable(R.drawable.closebutton);
                d.setColorFilter(new PorterDuffColorFilter(fgColor2, PorterDuff.Mode.SRC_IN));
                openCloseButton.setImageDrawable(d);
            } else
                openCloseButton.setImageResource(R.drawable.closebutton);
            expand(bottomframe, expsize, ani);
            if ((pageController != null) && (pageController.listView != null))
                pageController.listView.requestLayout();
            else if (pageController!=null)
                pageController.setRGBopen(true);
        }
    }


    /**
     * Mode buttons switch mode and then send immediately in the new mode. lastManualTime is set
     * first so echoed values do not move the sliders back.
     */
    private View.OnClickListener buttonlistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lastManualTime = System.currentTimeMillis();
            onUserActivity();
            if (v == button1) {
                setToCTMode(false);
            } else if (v == button2) {
                setToCTMode(true);
            }

            sendCurrentColor();
        }
    };

    /**
     * onProgressChanged only updates the local preview and also fires for programmatic setProgress
     * calls. Values are sent only in onStopTrackingTouch.
     */
    private SeekBar.OnSeekBarChangeListener sbcl = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            onUserActivity();
            if (seekBar == sl1) {
                updateColorBasedOnSliders();
            } else if (seekBar == sl2) {
                int prog = seekBar.getProgress();
                // Hue progress maps to a saturated colour in six segments. Example: 250 is in the
                // second segment, l = (250 - 167) / 166 = 0.5, giving rgb(127, 255, 0).
                if (prog < 167) {
                    float l = prog / 166.0f;
                    basecolor = Color.rgb(255, (int) (l * 255.0f), 0);
                } else if (prog < 334) {
                    float l = (prog - 167) / 166.0f;
                    basecolor = Color.rgb((int) (255.0f - l * 255.0f), 255, 0);
                } else if (prog < 501) {
                    float l = (prog - 334) / 166.0f;
                    basecolor = Color.rgb(0, 255, (int) (l * 255.0f));
                } else if (prog < 667) {
                    float l = (prog - 500) / 166.0f;
                    basecolor = Color.rgb(0, (int) (255.0f - l * 255.0f), 255);
                } else if (prog < 834) {
                    float l = (prog - 667) / 166.0f;
                    basecolor = Color.rgb((int) (l * 255.0f), 0, 255);
                } else {
                    float l = (prog - 834) / 166.0f;
                    basecolor = Color.rgb(255, 0, (int) (255.0f - l * 255.0f));
                }
                // The whiteness bar is rebuilt for the new base colour before the result is
                // recomputed.
                updateBaseColorSlider();
                updateColorBasedOnSliders();
            } else if (seekBar == sl3) {
                updateColorBasedOnSliders();
            } else if (seekBar == sl4) {
                updateColorBasedOnSliders();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            onUserActivity();
            if (seekBar == sl1) {
                updateColorBasedOnSliders();
            } else if (seekBar == sl2) {
                updateColorBasedOnSliders();
            } else if (seekBar == sl3) {
                updateColorBasedOnSliders();
            } else if (seekBar == sl4) {
                updateColorBasedOnSliders();
            }

            // One send per finished drag, whichever slider was moved.
            sendCurrentColor();
        }
    };

    /**
     * Group write traffic updates the temperature (4), brightness (5), switch (6) and mode (12)
     * channels.
     */
    @Override
    public void processGroupString(String group, String value, String type) {
        if (ctGroup.equals(group)) {
            setValue(value, "", 4);
        }
        if (briGroup.equals(group)) {
            setValue(value, "", 5);
        }
        if (swGroup.equals(group)) {
            setValue(value, "", 6);
        }
        if (modeGroup.equals(group)) {
            setValue(value, "", 12);
        }
    }

    /**
     * Status traffic updates the red, green and blue channels (0 to 2) and temperature (4).
     */
    @Override
    public void processStatusString(String group, String value, String type) {
        if (rReadGroup.equals(group)) {
            setValue(value, "", 0);
        }

        if (gReadGroup.equals(group)) {
            setValue(value, "", 1);
        }

        if (bReadGroup.equals(group)) {
            setValue(value, "", 2);
        }

        if (ctReadGroup.equals(group)) {
            setValue(value, "", 4);
        }
    }



    /**
     * Applies one received integer to the channel numbered chan. A value that does not parse as an
     * integer throws inside the try, and nothing is changed.
     */
    @Override
    public void setValue(String vals2, String typ, int chan) {
        try {

            int val = Integer.valueOf(vals2);

            if (chan == 0) {
                rval = val;
                pageComponent.setCurrentIValue(val);
            }


            if (chan == 1) {
                gval = val;
                pageComponent.setCurrentIValue2(val);
            }


            if (chan == 2) {
                bval = val;
                pageComponent.setCurrentIValue3(val);
            }

            // Temperature is stored as received. recalcSliders shows it as 100 - extI2 on sl4.
            if (chan == 4) {
                pageComponent.extI2 = val;
            }

            if (chan == 5) {

                // In CT mode brightness arrives as 0..255 and is stored as a percentage. For
                // example, 128 becomes 50.
                if (hasctmode && ctmode)
                    val = (100 * val) / 255;
                pageComponent.setCurrentFValue(val);
            }

            // Only 1 means on. In demo mode a change also runs setOnOff, which updates the sliders
            // and sends.
            if (chan == 6) {
                boolean newonoff =  onoff;
                if (val == 1) {
                    onoff = true;
                } else {
                    onoff = false;
                }
                pageComponent.extB4 = onoff;
                if ((((pageActivity) (context)).iKNX.demo != 0) && (newonoff!= onoff)) {
                    setOnOff(onoff);
                }
            }

            // Mode value 3 selects CT mode when the cell supports it. Any other value, or 3 on a
            // cell without CT support, selects RGB mode. The mode is not switched while the panel
            // is open.
            if (chan==12)
            {
                if (val==3)
                {
                    if (hasctmode)
                    {
                        if (!open)
                        setToCTMode(true);
                    }
                    else
                    {
                        if (!open)
                        setToCTMode(false);
                    }
                }
                else
                {
                    if (!open)
                    setToCTMode(false);
                }
            }

            // With the panel open, the stored values change but the user's sliders stay where they
            // are.
            if (!open) {
                updateColorAndSlidersFromReceivedValues();
            }
        } catch (Exception e) {
        }
    }

    public void updateColorAndSlidersFromReceivedValues() {
        // Values arriving within 5000 ms of a user change are not applied, so echoes of the sent
        // value cannot move the sliders while the user works.
        if ((System.currentTimeMillis() - lastManualTime) < 5000)
            return;

        recalcSliders();
        updateColor();
    }

    /**
     * Sets the sliders from the stored state. With a pageComponent it uses its stored slider
     * values; in setup use it uses setupRow. In RGB mode it then derives brightness, hue and
     * whiteness from rval/gval/bval.
     */
    void recalcSliders() {
        float fr = (float) rval;
        float fg = (float) gval;
        float fb = (float) bval;


        if (pageComponent != null) {
            sl1.setProgress((int) (pageComponent.getCurrentFValue()));
            sl2.setProgress((int) (pageComponent.getCurrentFValue2()));
            sl3.setProgress((int) (pageComponent.getCurrentFValue3()));
            sl4.setProgress(100 - (pageComponent.extI2));
        }
        else
        {
            if ((setupRow != null) && (setupRow.options==3))
            {
                if (ctmode) {
                    // Setup CT values are 0..255 and become percentages. For example, ival 255
                    // gives sl4 = 100 - 100 = 0, and fval 51 gives sl1 = 20.
                    sl4.setProgress((int)(100.0-((double)setupRow.ival/2.55)));
                    sl1.setProgress((int)(((double)setupRow.fval)/2.55));
                }
            }

            // resultcolor is refreshed from the channels here only in setup use. A live cell takes
            // it from the slider callbacks.
            resultcolor = Color.rgb((int) Math.floor(fr), (int) Math.floor(fg), (int) Math.floor(fb));
        }

        // CT mode keeps the slider values set above and skips the RGB decomposition.
        if (ctmode) {
            return;
        }

        fr = fr / 255.0f;
        fg = fg / 255.0f;
        fb = fb / 255.0f;

        float ff1 = Math.max(Math.max(fr, fg), fb);
        // An all-zero colour means off. Without a switch group, any non-zero colour turns the
        // cell on, so a received colour also updates onoff and extB4.
        if (ff1 > 0) {
            // Dividing by the largest channel scales the colour to full brightness. ff1 becomes
            // the brightness share.
            fr /= ff1;
            fg /= ff1;
            fb /= ff1;
            if (swGroup.length() <= 1) {
                onoff = true;
                if (pageComponent != null)
                    pageComponent.extB4 = true;
            }
        } else {
            onoff = false;
            if (pageComponent != null)
                pageComponent.extB4 = false;
        }


        // The smallest normalised channel is the white share. Removing it leaves the pure hue
        // part, where at least one channel is zero.
        float surys = Math.min(Math.min(fr, fg), fb);

        fr -= surys;
        fg -= surys;
        fb -= surys;

        if (pageComponent != null) {
            pageComponent.setCurrentFValue(ff1 * 100);
        }

        sl1.setProgress((int) (ff1 * 100));


        // Piecewise hue estimate on a 0..1 scale. Example: channels (255, 128, 0) give fr = 1, fg
        // = 0.502, so hue = 0.502 * 0.15 = 0.075, slider 75, whiteness 0, brightness 100.
        float hue = 0;
        if (fr > 0.001) {
            if (fg > 0.001) {
                if (fr > fg) {
                    hue = fg * 0.15f;
                } else {
                    hue = 0.15f + (1 - fr) * 0.15f;
                }
            } else {
                if (fr < fb) {
                    hue = 0.65f + fr * 0.15f;
                } else {
                    hue = 0.80f + (1 - fb) * 0.2f;
                }
            }
        } else {
            if (fb < fg) {
                hue = 0.30f + fb * 0.20f;
            } else {
                hue = 0.50f + (1 - fg) * 0.15f;
            }
        }

        // scale hue to the slider range 0..1000
        hue = (float) (hue * 1000);

        if (pageComponent != null) {
            pageComponent.setCurrentFValue2(hue);
        }

        sl2.setProgress((int) hue);

        surys *= 100.0f;

        if (pageComponent != null)
            pageComponent.setCurrentFValue3(surys);

        sl3.setProgress((int) surys);

        // updateColor is called without updateColorBasedOnSliders, so the lamp shows the existing
        // resultcolor.
        updateColor();
    }

    /**
     * Applies an on/off request. With a switch group it sends a 1 or 0 with type 1.001. Otherwise
     * it sets brightness to 100 or 0 and sends the whole colour. In setup use, brightness is set
     * to 0 and the resulting colour is previewed.
     */
    void setOnOff(boolean of) {
        onUserActivity();
        onoff = of;


        if (pageComponent == null) {
            if (setupRow!=null) {
                sl1.setProgress(0);
                updateColorBasedOnSliders();
                sendCurrentColor();
            }
            return;
        }
        else
        pageComponent.extB4=onoff;

        pageActivity ac = ((pageActivity) (context));

        // lastManualTime is set before the switch send so the echoed status does not reset the
        // sliders.
        if (swGroup.length()>1) {
            lastManualTime = System.currentTimeMillis();
            if (onoff) {
                ac.iKNX.setValueForGroup("1", swGroup, "1.001", null);
            } else {
                ac.iKNX.setValueForGroup("0", swGroup, "1.001", null);
            }
            updateColorBasedOnSliders();
        } else {
            if (onoff) {
                sl1.setProgress(100);
            } else {
                sl1.setProgress(0);
            }

            updateColorBasedOnSliders();

            sendCurrentColor();
        }
    }

    /**
     * Switches the visible slider set and recomputes the panel height. CT shows one slider fewer,
     * so its height is 3 * gf dp lower in each case: 11.5 vs 14.5 with the button row, 8.5 vs 11.5
     * without. An open panel is resized with animation.
     */
    void setToCTMode(boolean ct) {
        onUserActivity();
        if (ctmode == ct)
            return;

        Resources r = getResources();

        float gf = pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;
        float dpf;

        ctmode = ct;

        if (ct) {
            button1.setSelected(false);
            button2.setSelected(true);
            slf2.setVisibility(View.GONE);
            slf3.setVisibility(View.GONE);
            slf4.setVisibility(View.VISIBLE);

            if (buttonframe.getVisibility()==View.VISIBLE) {
                float df4 = gf * 11.5f;
                dpf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df4 + 2f, r.getDisplayMetrics());
                expsize = (int) (dpf + 0.5);
            }else
            {
                float df4 = gf * 8.5f;
                dpf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df4 + 2f, r.getDisplayMetrics());
                expsize = (int) (dpf + 0.5);
            }
        } else {
            button1.setSelected(true);
            button2.setSelected(false);
            slf2.setVisibility(View.VISIBLE);
            slf3.setVisibility(View.VISIBLE);
            slf4.setVisibility(View.GONE);
            if (buttonframe.getVisibility()==View.VISIBLE) {
                float df4 = gf * 14.5f;
                dpf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df4 + 2f, r.getDisplayMetrics());
                expsize = (int) (dpf + 0.5);
            }else {
                float df4 = gf * 11.5f;
                dpf = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df4 + 2f, r.getDisplayMetrics());
                expsize = (int) (dpf + 0.5);
            }
        }

        if (open) {
            resize(bottomframe, expsize);
        }
    }

    /**
     * Rebuilds sl3's track as a gradient from basecolor to white. It recomputes the same dpx,
     * rsize and roff sizes as the constructor, so both tracks match.
     */
    void updateBaseColorSlider() {
        Resources r = getResources();
        float gf = pageAct.iKNX.appSettings.GSF * pageAct.iKNX.BJEREM;
        float df8 = 3f * gf;
        int dpx = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);

        df8 = 0.4375f * gf;
        int rsize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, df8, r.getDisplayMetrics()) + 0.5);
        int roff = (dpx / 2) - rsize;
        int rlineoff = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) 1.0, r.getDisplayMetrics()) + 0.5);

        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(rsize);
        gd.setColor(-12758938);
        Drawable drawableBg = new InsetDrawable(gd, 0, roff, 0, roff - rlineoff);

        int[] co3 = {basecolor, 0xffffffff};
        gd = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, co3);
        gd.setCornerRadius(rsize);
        Drawable drawableBg2 = new InsetDrawable(gd, 0, 0, 0, rlineoff);

        Drawable[] layers4 = {drawableBg, drawableBg2};
        LayerDrawable layerDrawable1 = new LayerDrawable(layers4);
        // Progress is saved before swapping the drawable and restored after a nudge to a different
        // value. Restoring the same value alone would not redraw.
        int thum = sl3.getProgress();
        sl3.setProgressDrawable(layerDrawable1);
        // nudge the progress so the new drawable gets redrawn
        if (thum>0)
            sl3.setProgress(0);
        else
            sl3.setProgress(1);
        sl3.setProgress(thum);
    }

    /**
     * Derives tintcolor and resultcolor from the current sliders and redraws the lamp. It sends
     * nothing.
     */
    void updateColorBasedOnSliders() {
        int tint;
        int result;

        int lx;
        int r, g, b;

        if (ctmode) {
            lx = sl4.getProgress();

            // Temperature blends linearly between one RGB triple at 0, all 255 at 50, and another
            // triple at 100. Example: lx = 25 gives (12725 / 50, 11725 / 50, 9350 / 50) = (254,
            // 234, 187).
            if (lx < 50) {
                r = (255 * lx + 254 * (50 - lx)) / 50;
                g = (255 * lx + 214 * (50 - lx)) / 50;
                b = (255 * lx + 119 * (50 - lx)) / 50;
            } else {
                r = (133 * (lx - 50) + (255 * (100 - lx))) / 50;
                g = (216 * (lx - 50) + (255 * (100 - lx))) / 50;
                b = (253 * (lx - 50) + (255 * (100 - lx))) / 50;
            }

            tint = Color.rgb(r, g, b);
            lx = sl1.getProgress();
            // Brightness scales the tint by sl1 percent with integer division.
            r = (r * lx) / 100;
            g = (g * lx) / 100;
            b = (b * lx) / 100;
            result = Color.rgb(r, g, b);
        } else {
            lx = sl3.getProgress();

            int ac = basecolor;

            int aR = Color.red(ac);
            int aG = Color.green(ac);
            int aB = Color.blue(ac);

            // Whiteness mixes the base colour toward 255. Example: base (255, 0, 0) at 40 gives
            // (153 + 102, 102, 102) = (255, 102, 102). Brightness 50 then gives (127, 51, 51).
            r = (aR * (100 - lx)) / 100;
            g = (aG * (100 - lx)) / 100;
            b = (aB * (100 - lx)) / 100;
            aR = (255 * lx) / 100;
            aG = (255 * lx) / 100;
            aB = (255 * lx) / 100;
            r = r + aR;
            g = g + aG;
            b = b + aB;

            tint = Color.rgb(r, g, b);

            lx = sl1.getProgress();

            r = (r * lx) / 100;
            g = (g * lx) / 100;
            b = (b * lx) / 100;

            result = Color.rgb(r, g, b);
        }

        tintcolor = tint;
        resultcolor = result;

        updateColor();
    }

    /**
     * Shows the on or off lamp image and tints the colour overlay with MULTIPLY. The controller's
     * icon is updated on every call, even when the colour is unchanged.
     */
    void updateColor() {
        if (setupRow!=null)
        {
            onoff=true;
        }

        if (onoff) {
            rgblampoff.setVisibility(View.INVISIBLE);
            rgblampon.setVisibility(View.VISIBLE);
            if (resultcolor != prevcolor) {
                rgblampcolor.setColorFilter(resultcolor, PorterDuff.Mode.MULTIPLY);
                prevcolor = resultcolor;
            }
            rgblampcolor.setVisibility(View.VISIBLE);
        } else {
            rgblampoff.setVisibility(View.VISIBLE);
            rgblampon.setVisibility(View.INVISIBLE);
            rgblampcolor.setVisibility(View.INVISIBLE);
        }
        if ((pageController != null)) {

            pageController.updateRGBIcon(onoff, resultcolor,pageComponent);
        }
    }


    /**
     * Replaces the label text and reapplies the cell's foreground colour.
     */
    public void setRGBName(String name) {
        TextView label = (TextView) v.findViewById(R.id.name);
        if (label != null) {
            label.setText(name);
            label.setTextColor(fgColor);
        }
    }

    /**
     * Sets the lamp to a given colour. For a live cell, red, green, blue and the derived white are
     * sent in one batch between initMultiSend and doMultiSend. In setup use, the colour is stored
     * in setupRow and previewed. The sliders are not moved here.
     */
    public void setToColor(int col) {
        rval = Color.red(col);
        gval = Color.green(col);
        bval = Color.blue(col);

        int white = getWhite(rval,gval,bval);
        pageActivity ac = ((pageActivity) (context));

        if (pageComponent != null) {

            ac.iKNX.initMultiSend();

            ac.iKNX.setValueForGroup(String.valueOf(rval), rGroup, "5.010", null);
            ac.iKNX.setValueForGroup(String.valueOf(gval), gGroup, "5.010", null);
            ac.iKNX.setValueForGroup(String.valueOf(bval), bGroup, "5.010", null);
            if (wGroup !="")
                ac.iKNX.setValueForGroup(String.valueOf(white), wGroup, "5.010", null);
            // The indicator count is raised only when demo is 0.
            if (ac.iKNX.demo == 0)
                self.plusIndicatorCount();

            ac.iKNX.doMultiSend(self);
        } else {
            setupRow.rvalue = rval;
            setupRow.gvalue = gval;
            setupRow.bvalue = bval;
            if (pageController != null) {
                pageController.previewRGBColor(setupRow);
            }
        }

        self.lastManualUpdate = System.currentTimeMillis();
        self.updateColor();

        if (pageComponent!=null) {
            ac.iKNX.setFiredByChange();
        }
    }

    /**
     * Sends the state the sliders describe. Every path sets lastManualTime first, which holds off
     * received values for 5000 ms.
     */
    public void sendCurrentColor() {
        lastManualTime = System.currentTimeMillis();
        pageActivity ac = ((pageActivity) (context));

        if (ctmode) {
            if (pageComponent != null) {
                // extI2 stores the inverted temperature slider, the same form recalcSliders reads
                // back.
                pageComponent.extI2 = 100 - sl4.getProgress();
                int val = pageComponent.extI2;

                ac.iKNX.initMultiSend();

                if (briGroup.length()>1) {
                    // Brightness percent becomes 0..255 with integer math: 50 becomes 12750 / 100
                    // = 127.
                    int bri = (int) (sl1.getProgress() * 255 / 100);
                    ac.iKNX.setValueForGroup("" + bri, briGroup, "5.010", null);
                }

                if (ctGroup.length()>1)
                ac.iKNX.setValueForGroup(String.valueOf(val), ctGroup, "5.001", null);

                ac.iKNX.doMultiSend(self);
            } else {
                if (setupRow!=null) {
                    // Setup CT values are stored as 0..255. Example: sl4 = 30 gives floor(70 *
                    // 2.55) = 178.
                    setupRow.ival = (int) Math.floor((double) (100 - sl4.getProgress()) * 2.55);
                    int val = (int) (sl1.getProgress() * 255 / 100);
                    setupRow.fval= val;
                    if (pageController!=null)
                        pageController.previewCTColor(setupRow);

                }
            }
        } else {
            // The channels sent are those of resultcolor, so brightness is already included in
            // each colour value.
            rval = Color.red(resultcolor);
            gval = Color.green(resultcolor);
            bval = Color.blue(resultcolor);

            int white = getWhite(rval, gval, bval);

            if (pageComponent != null) {

                ac.iKNX.initMultiSend();

                // Brightness is sent first when a brightness group exists, then each colour
                // channel in the same batch.
                if (briGroup.length()>1) {
                    int val = (int) (sl1.getProgress() * 255 / 100);
                    ac.iKNX.setValueForGroup("" + val, briGroup, "5.010", null);
                }

                ac.iKNX.setValueForGroup(String.valueOf(rval), rGroup, "5.010", null);
                ac.iKNX.setValueForGroup(String.valueOf(gval), gGroup, "5.010", null);
                ac.iKNX.setValueForGroup(String.valueOf(bval), bGroup, "5.010", null);
                if (wGroup !="")
                    ac.iKNX.setValueForGroup(String.valueOf(white), wGroup, "5.010", null);
                if (ac.iKNX.demo == 0)
                    self.plusIndicatorCount();

                ac.iKNX.doMultiSend(self);
            } else {

                setupRow.rvalue=rval;
                setupRow.gvalue=gval;
                setupRow.bvalue=bval;
                // fval and ival are zeroed in the RGB setup path, while the CT path fills them.
                setupRow.fval=0;
                setupRow.ival=0;
                if (pageController != null) {
                    pageController.previewRGBColor(setupRow);
                }
            }
        }
    }

    /**
     * Requests current values for every configured group. Each request passes this and the channel
     * number that setValue handles for it. The three colour status groups are requested
     * unconditionally; the other groups only when longer than one character, and with a "ga"
     * prefix.
     */
    @Override
    public void updateValue() {
            pageAct.iKNX.getValueForGroup(rReadGroup, this, 0);
            pageAct.iKNX.getValueForGroup(gReadGroup, this, 1);
            pageAct.iKNX.getValueForGroup(bReadGroup, this, 2);
            if (ctGroup.length()>1)
                pageAct.iKNX.getValueForGroup("ga" + ctGroup, this, 4);
        if (briGroup.length()>1)
            pageAct.iKNX.getValueForGroup("ga" + briGroup, this, 5);
        if (swGroup.length()>1)
            pageAct.iKNX.getValueForGroup("ga" + swGroup, this, 6);
        if (modeGroup.length()>1)
            pageAct.iKNX.getValueForGroup("ga" + modeGroup, this, 12);
        }



}
