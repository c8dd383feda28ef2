/*
 * An image button for one icon in a row cell. Its settings come in as dash-separated strings
 * through the set* methods. A click either runs a one-shot action chosen by buttontype or toggles
 * between the select and unselect writes sent through the activity's iKNX object. Incoming status
 * values are compared against a threshold to pick the selected or unselected bitmap and tint. The
 * constructors cast the Context to pageActivity. parent must be assigned before clicks or the
 * image setters run, because both read its colours and methods.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import de.evmevan.controltouch.cells.IconRowCell;
import de.evmevan.controltouch.pageActivity;

public class RowIcon extends AppCompatImageView {
    private pageActivity context = null;
    /**
     * Lets the anonymous Runnable in delayedUpBg pass this view, since inside the Runnable "this"
     * is the Runnable itself.
     */
    RowIcon self;

    public String statusid; //statusid = group address
    String statuscondition, statusvaluetype; //statuscondition = eq gt lt (anything else means not equal), statusvaluetype = type of value i = int, f = float
    /**
     * Threshold for status comparisons. statusvaluetype selects whether the float or the int one
     * is used.
     */
    float statusvaluefloat;
    int statusvalueint;
    public String buttontype, actionv, actionev, stopshutter;
    /**
     * True only when usgr, uses and usva are all non-empty. The setUS* setters recompute it, so
     * the order of those calls does not matter.
     */
    boolean unsl;
    /**
     * Sent on deselect as the value, group and third argument of setValueForGroup.
     */
    String usgr, uses, usva;
    /**
     * Same rule as unsl, for the select write built from slgr, sles and slva.
     */
    boolean slsl;
    String slgr, sles, slva;
    /**
     * Index 0 is the unselected image and index 1 the selected one. setSelStat swaps between them.
     */
    BitmapDrawable fgBitmapDrawable0, fgBitmapDrawable1;

    /**
     * Epoch seconds of the last click that reached the toggle logic. Only the "sh" stop window
     * reads it.
     */
    long lastaction = 0;
    /**
     * Current selection. On a click it decides whether the unselect or the select write is sent.
     */
    boolean sel;
    public IconRowCell parent;
    /**
     * When a flag is true, the matching image is shown without the SRC_IN tint.
     */
    public boolean isFCimage0 = false;
    public boolean isFCimage1 = false;
    public boolean readonly = false;

    public RowIcon() {
        super(null);
        this.initLocals();
    }

    public RowIcon(Context context) {
        super(context);
        this.context = (pageActivity) context;
        this.initLocals();
    }

    public RowIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = (pageActivity) context;
        this.initLocals();
    }

    public RowIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = (pageActivity) context;
        this.initLocals();
    }

    /**
     * Resets every setting to its default. The default buttontype "sv" matches none of the
     * one-shot branches, so clicks go to the toggle logic.
     */
    public void initLocals() {
        self = this;
        statusvaluetype = "";
        statuscondition = "";
        statusvaluefloat = 0f;
        statusvalueint = 0;
        statusid = "";
        readonly = false;

        buttontype = "sv";
        actionv = "";
        actionev = "";

        unsl = false;
        usgr = "";
        uses = "";
        usva = "";

        slsl = false;
        slgr = "";
        sles = "";
        slva = "";

        stopshutter = "";


        lastaction = 0;
        sel = false;

        this.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
    }

    public void buttonClick() {

            if (readonly)
                return;
            // Highlights the cell background at once. delayedUpBg clears it one second later.
            parent.setBGSelectedbv(this, true);
            delayedUpBg();
            if(!"".equals(buttontype)){
                // actionv is parsed for the navigation types. Non-numeric text becomes 0, and an
                // empty actionv skips the navigation call entirely.
                int actionint = 0;
                if (!"".equals(actionv)){
                    try {
                        actionint = Integer.valueOf(actionv);
                    } catch (NumberFormatException nfe){
                        actionint = 0;
                    }
                }
                // Each navigation type flashes the selected image and delayedUp reverts it after
                // one second.
                if(buttontype.equals("ga")){
                    if (!"".equals(actionv))
                        context.gotoAccount(actionint,false);
                    setSelStat(true);
                    delayedUp();
                    return;
                } else if(buttontype.equals("gm")){
                    if (!"".equals(actionv))
                        context.layoutController.gotoMenu(actionint);
                    setSelStat(true);
                    delayedUp();
                    return;
                } else if(buttontype.equals("gp")){
                    if (!"".equals(actionv))
                        context.layoutController.gotoPage(actionint);
                    setSelStat(true);
                    delayedUp();
                    return;
                } else if(buttontype.equals("gw")){
                    // Opens actionv as a URI. Failures are only logged, and this type does not
                    // flash the selected image.
                    try {
                        Intent clicked = new Intent(Intent.ACTION_VIEW, Uri.parse(actionv));
                        context.startActivity(clicked);
                    } catch (Exception e){
                        Log.w("RowIcon", "Cannot open link: " + actionv, e);
                    }
                    return;
                }else if(buttontype.equals("se")){
                    // Writes slva to slgr when a select group is set; otherwise it writes actionv
                    // to the fixed group "0/0/0" with "5.010". Nothing is sent while actionv is
                    // empty.
                    if (!"".equals(actionv)){
                        if(!"".equals(slgr)) {
                            context.iKNX.setValueForGroup(slva, slgr, sles, this);
                        } else {
                            context.iKNX.setValueForGroup(actionv, "0/0/0", "5.010", this);
                        }
                    }
                    setSelStat(true);
                    delayedUp();
                    return;
                }else if(buttontype.equals("sc")){
                    // Writes actionev, or the literal "x" when actionev is empty, to group actionv
                    // with "x" as the third argument.
                    if (!"".equals(actionv)){
                        if(!"".equals(actionev)){
                            context.iKNX.setValueForGroup(actionev, actionv, "x", this);
                        } else {
                            context.iKNX.setValueForGroup("x", actionv, "x", this);
                        }
                    }
                    setSelStat(true);
                    delayedUp();
                    return;
                }
            }
            // a second shutter click within 60 seconds stops the shutter
            if ((lastaction > 0) && (buttontype.equals("sh"))){
                long sysseconds = System.currentTimeMillis()/1000;
                if ( (sysseconds - lastaction) < 60) {
                    lastaction = 0;
                    if (!"".equals(stopshutter)){
                        context.iKNX.setValueForGroup("0",stopshutter, "1.001", this);
                    }
                    return;
                } else {
                    lastaction = 0;
                }
            }
            // Recorded for every type that reaches this point, but only the "sh" check above reads
            // it.
            lastaction = System.currentTimeMillis()/1000;
            // When selected, the unselect write is sent (if configured) with parent as the last
            // argument and the view deselects at once. Otherwise the select write is sent, but the
            // view only shows the selected image when statusid is non-empty and not "0". Without
            // that, sel stays false and every click resends the select value.
            if(sel){
                if(unsl){
                    parent.plusIndicatorCount();
                    context.iKNX.setFiredByChange();
                    context.iKNX.setValueForGroup(usva, usgr, uses, parent);
                    setSelStat(false);
                }
            }else {
                if(slsl) {
                    parent.plusIndicatorCount();
                    context.iKNX.setFiredByChange();
                    context.iKNX.setValueForGroup(slva, slgr, sles, parent);
                    if(statusid.length() > 0) {
                        if (statusid.compareTo("0") != 0) {
                            setSelStat(true);
                        }
                    }
                }
            }
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must be called from a thread
     * that has one, such as the UI thread. After 1000 ms it reverts to the unselected image.
     */
    public void delayedUp(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setSelStat(false);
            }
        }, 1000);
    }
    /**
     * Same one-second delay as delayedUp, but it clears the parent's background highlight for this
     * view.
     */
    public void delayedUpBg(){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.setBGSelectedbv(self,false);
            }
        }, 1000);
    }

    /**
     * Any of the three select setters disables the select write when its field is empty. A null
     * argument throws on length().
     */
    public void setSLVA(String sv){
            slva = sv;
            if ((slgr.length() > 0) && (sles.length() > 0) && (slva.length() > 0) ){
                slsl = true;
            } else {
                slsl = false;
            }
    }

    public void setSLGR(String sv){
            slgr = sv ;
            if ((slgr.length() > 0) && (sles.length() > 0) && (slva.length() > 0) ){
                slsl = true;
            } else {
                slsl = false;
            }
    }
    public void setSLES(String sv){
            sles = sv;
            if ((slgr.length() > 0) && (sles.length() > 0) && (slva.length() > 0) ){
                slsl = true;
            } else {
                slsl = false;
            }
    }

    /**
     * Expects "id-condition-value-type". For example, "12-gt-20-i" sets statusid 12, condition gt
     * and int threshold 20. Strings with fewer than four parts are ignored, and a non-numeric
     * value part throws NumberFormatException. The current value is then applied at once.
     */
    public void setSTAT(String sv){
            String[] valueParts = sv.split("-");
            if(valueParts.length > 3) {
                statusid = valueParts[0];
                statuscondition = valueParts[1];
                statusvaluetype = valueParts[3];
                if (statusvaluetype.contentEquals("i")) {
                    statusvalueint = Integer.valueOf(valueParts[2]);
                    // Only the int path reads demo values when iKNX.demo is non-zero; the float
                    // path always reads getCurrentFValue.
                    if (context.iKNX.demo != 0){
                        setStatusInt(context.demoC.getDemoI(valueParts[0]));
                    } else {
                        setStatusInt(context.iKNX.getCurrentIValue(valueParts[0]));
                    }
                }else if(statusvaluetype.contentEquals("f")){
                    statusvaluefloat = Float.valueOf(valueParts[2]);
                    setStatusFloat(context.iKNX.getCurrentFValue(valueParts[0]));
                }
            }
    }

    /**
     * Accepts "font-id-inset", such as "3-15-0" (font 3, id 15, no inset), or a four-part form
     * such as "999-x-7-1". In the four-part form part 1 is skipped, the id becomes -7 and inset is
     * true. isFCimage0 changes only for font 999, so other fonts keep its previous value.
     */
    public void setICIM(String sv){
            String[] imageParts = sv.split("-");
            if (imageParts.length > 2){
                int iconfont = Integer.valueOf(imageParts[0]);
                int iconid = 0;
                boolean insetactive = false;
                if (imageParts.length > 3){
                    String bookmarkid = imageParts[2];
                    iconid = Integer.valueOf(bookmarkid) * -1;
                    String activeinset = imageParts[3];
                    if (Integer.valueOf(activeinset)>0){
                        insetactive = true;
                    } else {
                        insetactive = false;
                    }
                } else {
                    String bookmarkid = imageParts[1];
                    iconid = Integer.valueOf(bookmarkid);
                    String activeinset = imageParts[2];
                    if (Integer.valueOf(activeinset)>0){
                        insetactive = true;
                    } else {
                        insetactive = false;
                    }
                }
                int fillcolor = parent.fgColor2;
                Bitmap unselectedBitmap = context.localImages.iconImage(iconfont,iconid,insetactive,this,fillcolor);
                if(iconfont == 999){
                    isFCimage0 = context.localImages.isImageFullColor(iconid);
                }
                fgBitmapDrawable0 = new BitmapDrawable(context.getResources(),unselectedBitmap);
                // The unselected image is shown right away, tinted with parent.fgColor2 unless it
                // is full colour.
                this.setImageDrawable(fgBitmapDrawable0);
                if (!isFCimage0) {
                    this.setColorFilter(new PorterDuffColorFilter(
                            parent.fgColor2,
                            PorterDuff.Mode.SRC_IN));
                } else {
                    this.clearColorFilter();
                }
            }

    }

    /**
     * Parses exactly like setICIM but builds the selected image with parent.fgColor. It is only
     * displayed when setSelStat(true) runs.
     */
    public void setISIM(String sv){
            String[] imageParts = sv.split("-");
            if (imageParts.length > 2){
                int iconfont = Integer.valueOf(imageParts[0]);
                int iconid = 0;
                boolean insetactive = false;
                if (imageParts.length > 3){
                    String bookmarkid = imageParts[2];
                    iconid = Integer.valueOf(bookmarkid) * -1;
                    String activeinset = imageParts[3];
                    if (Integer.valueOf(activeinset)>0){
                        insetactive = true;
                    } else {
                        insetactive = false;
                    }
                } else {
                    String bookmarkid = imageParts[1];
                    iconid = Integer.valueOf(bookmarkid);
                    String activeinset = imageParts[2];
                    if (Integer.valueOf(activeinset)>0){
                        insetactive = true;
                    } else {
                        insetactive = false;
                    }
                }
                int fillcolor = parent.fgColor;
                Bitmap selectedBitmap = context.localImages.iconImage(iconfont,iconid,insetactive,this,fillcolor);
                if(iconfont == 999){
                    isFCimage1 = context.localImages.isImageFullColor(iconid);
                }
                fgBitmapDrawable1 = new BitmapDrawable(context.getResources(),selectedBitmap);
            }
    }

    public void setBGCU(String sv){
    }

    public void setBGCS(String sv){
    }


    /**
     * Same all-three-non-empty rule as the select setters, here enabling the unselect write.
     */
    public void setUSVA(String sv){
            usva = sv;
            if ((usgr.length() > 0) && (uses.length() > 0) && (usva.length() > 0) ){
                unsl = true;
            } else {
                unsl = false;
            }
    }

    public void setUSGR(String sv){
            usgr = sv;
            if ((usgr.length() > 0) && (uses.length() > 0) && (usva.length() > 0) ){
                unsl = true;
            } else {
                unsl = false;
            }
    }
    public void setUSES(String sv){
            uses = sv;
            if ((usgr.length() > 0) && (uses.length() > 0) && (usva.length() > 0) ){
                unsl = true;
            } else {
                unsl = false;
            }
    }

    /**
     * If setISIM or setICIM has not run, the matching drawable is null and setImageDrawable(null)
     * leaves the view empty.
     */
    public void setSelStat(boolean sel) {
            this.sel = sel;
            if (sel){
                this.setImageDrawable(fgBitmapDrawable1);
                if (isFCimage1){
                    this.clearColorFilter();
                } else {
                    this.setColorFilter(new PorterDuffColorFilter(
                            parent.fgColor,
                            PorterDuff.Mode.SRC_IN));
                }

            } else {
                this.setImageDrawable(fgBitmapDrawable0);
                if (isFCimage0){
                    this.clearColorFilter();
                } else {
                    this.setColorFilter(new PorterDuffColorFilter(
                            parent.fgColor2,
                            PorterDuff.Mode.SRC_IN));
                }
            }
    }

    /**
     * Returns while statusid is empty. Otherwise it stores the value in iKNX and compares it
     * against the threshold. Example with threshold 20 and gt: 25 selects, 20 deselects. Any
     * condition other than gt, lt or eq means not-equal.
     */
    public void setStatusInt(int i) {

            int sidl = statusid.length();
            if (sidl < 1) return;

            context.iKNX.setCurrentIValue(i,statusid);
            if (statuscondition.contentEquals("gt")) {
                setSelStat(i > statusvalueint);
                return;
            } else if (statuscondition.contentEquals("lt")) {
                setSelStat(i < statusvalueint);
                return;
            } else if (statuscondition.contentEquals("eq")) {
                setSelStat(i == statusvalueint);
                return;
            } else    {
                setSelStat(i != statusvalueint);
                return;
            }
    }

    public void setStatusFloat(float f){

            int sidl = statusid.length();
            if (sidl < 1) return;

            // eq uses exact float equality, so a value must match statusvaluefloat bit for bit to
            // select.
            context.iKNX.setCurrentFValue(f,statusid);
            if (statuscondition.contentEquals("gt")) {
                setSelStat(f > statusvaluefloat);
                return;
            } else if (statuscondition.contentEquals("lt")) {
                setSelStat(f < statusvaluefloat);
                return;
            } else if (statuscondition.contentEquals("eq")) {
                setSelStat(f == statusvaluefloat);
                return;
            } else    {
                setSelStat(f != statusvaluefloat);
                return;
            }
    }

    /**
     * Parses s according to statusvaluetype. Types other than i and f are ignored, and unparsable
     * text throws NumberFormatException.
     */
    public void setStatusStr(String s){
            if (statusid.length() < 1) return;
            if (statusvaluetype.contentEquals("i")) {
                setStatusInt(Integer.valueOf(s));
            } else if (statusvaluetype.contentEquals("f"))   {
                setStatusFloat(Float.valueOf(s));
            }
    }


}
