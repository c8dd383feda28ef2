/*
 * Shows one scheduled calendar entry as a horizontal row in a page: an optional sunrise or sunset
 * icon, then a single-line label made of a time or offset prefix and the page name. The
 * constructors run Init, which requires the context to be a pageActivity. setSetupRow rebuilds the
 * row's children from a scheduler row and a page row. It also keeps the scheduler row in time for
 * later use.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.R;
import de.evmevan.controltouch.config.SetupRow;
import de.evmevan.controltouch.pageActivity;

public class CalendarItem extends LinearLayout {
    public SetupRow time;
    public pageActivity pa;
    private ImageView icon=null;
    private TextView text=null;
    public int vsize=20;

    public CalendarItem(Context c) {
        super(c);
        Init(c);
    }
    /**
     * The cast makes any context that is not a pageActivity fail here with a ClassCastException.
     * The icon and text views are created only later, in setSetupRow.
     */
    public void Init(Context c){
        pa=(pageActivity)c;
        setColor(Color.parseColor("#fc0d1b"));
        icon=null;
        text=null;
        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setGravity(Gravity.CENTER);
    }
    public void setColor(int c){

        setBackgroundColor(c);
    }
    public CalendarItem(Context c,AttributeSet a) {
        super(c, a);

        Init(c);

    }


    /**
     * Each call first removes the icon and text added by the previous call, so calling it again
     * replaces the row's content instead of stacking views.
     */
    public void setSetupRow(SetupRow scheduler,SetupRow page) {
        // Converts the GSF setting from dp to pixels. With a density of 2 and GSF 1, scale is 2.
        float scale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pa.iKNX.appSettings.GSF, getResources().getDisplayMetrics());
        if (icon!=null){
            removeView(icon);icon=null;
        }
        if (text!=null){
            removeView(text);
            text=null;
        }
        String min=pa.getResources().getString(R.string.ls_sched_min);
        String hour=pa.getResources().getString(R.string.ls_hour);
        String s="";
        if (scheduler.sunrise){
            icon=new ImageView(pa);
            // With vsize 20 and scale 2, the icon is 32 px wide (8/10 of vsize*scale) and has 4 px
            // margins on every side (1/10).
            LayoutParams p=new LayoutParams((int)( ((float)vsize*scale*8f)/(float)10), LayoutParams.MATCH_PARENT);
            p.setMargins((int)( ((float)vsize*scale)/(float)10), (int)( ((float)vsize*scale)/(float)10),(int)( ((float)vsize*scale)/(float)10),(int)( ((float)vsize*scale)/(float)10) );
            icon.setLayoutParams(p);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.sunriseicon));
            this.addView(icon);
            // The offset in minutes becomes a signed prefix. Hours use integer division, which
            // truncates toward zero: -90 gives "-1 hour - " and 75 gives "+1 hour - ". -30 gives
            // "-30 min - ". An offset of 0 leaves the prefix empty.
            if (scheduler.diffmin<0){
                if (scheduler.diffmin< (-59)  ){
                    s=(scheduler.diffmin/60)+" "+hour+" - ";
                } else {
                    s=scheduler.diffmin+" "+min+" - ";
                }
            } else if (scheduler.diffmin>0){
                if (scheduler.diffmin>59){
                    s="+"+(scheduler.diffmin/60)+" "+hour+" - ";
                } else {
                    s="+"+scheduler.diffmin+" "+min+" - ";
                }
            }
        } else if (scheduler.sunset){
            icon=new ImageView(pa);
            LayoutParams p=new LayoutParams((int)( ((float)vsize*scale*8f)/(float)10), LayoutParams.MATCH_PARENT);
            p.setMargins((int)( ((float)vsize*scale)/(float)10), (int)( ((float)vsize*scale)/(float)10),(int)( ((float)vsize*scale)/(float)10),(int)( ((float)vsize*scale)/(float)10) );
            icon.setLayoutParams(p);
            icon.setImageDrawable(getResources().getDrawable(R.drawable.sunseticon));
            this.addView(icon);
            if (scheduler.diffmin<0){
                if (scheduler.diffmin<-59){
                    s=(scheduler.diffmin/60)+" "+hour+" - ";
                } else {
                    s=scheduler.diffmin+" "+min+" - ";
                }
            } else if (scheduler.diffmin>0){
                if (scheduler.diffmin>59){
                    s="+"+(scheduler.diffmin/60)+" "+hour+" - ";
                } else {
                    s="+"+scheduler.diffmin+" "+min+" - ";
                }
            }
        } else {
            // A fixed time is zero-padded to two digits each; hour 7 and minute 5 give "07:05 - ".
            if (scheduler.hour<10){
                s+="0";
            }
            s+=scheduler.hour+":";
            if (scheduler.minute<10){
                s+="0";
            }
            s+=scheduler.minute+" - ";
        }
        text = new TextView(pa);
        // Width 0 with weight 1 lets the label take all space left beside the icon; long names are
        // cut with an ellipsis on one line.
        LayoutParams pt=new LayoutParams(0, LayoutParams.MATCH_PARENT,(float)1);
        pt.setMargins((int)((float)5*scale), 0,(int)((float)5*scale),0);
        text.setLayoutParams(pt);
        text.setTextSize(10);
        text.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        text.setEllipsize(TextUtils.TruncateAt.END);
        text.setSingleLine();

        text.setText(s+page.name);
        text.setTextColor(Color.BLACK);
        addView(text);


        this.time=scheduler;
        setClickable(true);




    }
}
