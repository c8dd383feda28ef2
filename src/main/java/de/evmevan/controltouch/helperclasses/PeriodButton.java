/*
 * Builds a tab-like chart period button: a horizontal strip with a thin line at each edge and a
 * flexible gap between them, overlaid by an inset ImageView. InitImages loads a selected and an
 * unselected image chosen by bid, setSelected swaps between them, and a click passes id1 and id2
 * to the parent MyChartView. Callers set parent, the ids and bid before calling InitImages and
 * before the first click. They pick setFirstButton, setMiddleButton or setLastButton by the
 * button's place in the row.
 */
package de.evmevan.controltouch.helperclasses;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import de.evmevan.controltouch.pageActivity;

public class PeriodButton extends FrameLayout {


    /**
     * Must be set before the button is clicked, since buttonClick calls into it.
     */
    public MyChartView parent;
    /**
     * Both ids default to -1 and are passed unchanged to parent.setChartIDs.
     */
    public int id1;
    public int id2;

    /**
     * Selects the image pair in InitImages; the default -1 and any value outside 1 to 4 fall
     * through to the calyear images.
     */
    public int bid;

    ImageView iv;
    View v1;
    View v2;

    BitmapDrawable fgBitmapDrawable1;
    BitmapDrawable fgBitmapDrawable0;

    /**
     * Shows the resource ending in w when selected and the one ending in b otherwise; before
     * InitImages has run, both drawables are null and the image is cleared.
     */
    @Override
    public void setSelected(boolean selected)
    {
        if (selected)
        {
            iv.setImageDrawable(fgBitmapDrawable1);

        }
        else{
            iv.setImageDrawable(fgBitmapDrawable0);

        }
    }
    /**
     * Each bid maps to two drawable resources looked up by name; for example, bid 3 gives calweekw
     * as the selected image and calweekb as the unselected one. A nonzero color tints only the
     * unselected image via SRC_IN, which keeps the image's shape and replaces its colour; 0 leaves
     * it untinted. The method ends by showing the unselected image.
     */
    public void InitImages (int color)
    {
        Bitmap fgImag1=null;
        Bitmap fgImag0=null;
        if (bid == 1)
        {
            fgImag1= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calhourw","drawable",context.getPackageName()));

            fgImag0= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calhourb","drawable",context.getPackageName()));
        }else if (bid == 2)
        {
            fgImag1= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("caldayw","drawable",context.getPackageName()));

            fgImag0= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("caldayb","drawable",context.getPackageName()));
        }
        else if (bid==3)
        {
            fgImag1= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calweekw","drawable",context.getPackageName()));

            fgImag0= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calweekb","drawable",context.getPackageName()));

        }else if (bid==4)
        {
            fgImag1= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calmonthw","drawable",context.getPackageName()));

            fgImag0= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calmonthb","drawable",context.getPackageName()));

        }else{
            fgImag1= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calyearw","drawable",context.getPackageName()));

            fgImag0= BitmapFactory.decodeResource(context.getResources(),context.getResources().getIdentifier("calyearb","drawable",context.getPackageName()));

        }
        fgBitmapDrawable1 = new BitmapDrawable(context.getResources(),fgImag1);
        fgBitmapDrawable0 = new BitmapDrawable(context.getResources(),fgImag0);


        if (color != 0)
            fgBitmapDrawable0.setColorFilter(new PorterDuffColorFilter(color,PorterDuff.Mode.SRC_IN));


        iv.setImageDrawable(fgBitmapDrawable0);
    }

    /**
     * Cast from the constructor's Context, so the button can only be built inside a pageActivity;
     * the no-argument constructor leaves it null.
     */
    private pageActivity context =null;


    public PeriodButton()
    {
        super(null);
        initLocals();
    }

    public PeriodButton (Context cont)
    {
        super(cont);
        context=(pageActivity)cont;
        initLocals();

    }

    public PeriodButton(Context context, AttributeSet attrs)
    {

        super(context, attrs);
        this.context=(pageActivity)context;
        initLocals();
    }

    public PeriodButton(Context context, AttributeSet attrs, int defStyle)
    {

        super(context, attrs, defStyle);
        this.context=(pageActivity)context;
        initLocals();
    }


    /**
     * Creates the child views and the click listener shared by every constructor.
     */
    public void initLocals()
    {
        id1=-1;
        id2=-1;
        bid=-1;

        LinearLayout ll = new LinearLayout(context);
        FrameLayout.LayoutParams ll2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        ll.setLayoutParams(ll2);

        ll.setOrientation(LinearLayout.HORIZONTAL);

        // defWidth is 1 dp in pixels, rounded to nearest by adding 0.5 before truncation: 2.0 px
        // becomes 2 and 1.5 px becomes 2. It sets both the edge line width and the image margin.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, this.getResources().getDisplayMetrics());
        double density=px;
        density+=0.5;
        int defWidth= (int) ( density);

        v1 = new View(context);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(defWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        v1.setLayoutParams(lp1);
        v1.setBackgroundColor(0x26697C96);
        ll.addView(v1);

        View v3 = new View(context);
        // Zero width with weight 1 lets this spacer take all the width left between the two edge
        // lines.
        LinearLayout.LayoutParams vlp3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT ,1.0f);

        v3.setLayoutParams(vlp3);


        ll.addView(v3);
        v2 = new View(context);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(defWidth, LinearLayout.LayoutParams.MATCH_PARENT);

        v2.setLayoutParams(lp);
        v2.setBackgroundColor(0x66020204);

        ll.addView(v2);
        addView(ll);
        setPadding(0,0,0,0);

        iv = new ImageView(context);
        FrameLayout.LayoutParams flp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The strip is added first, so it lies under the image in the FrameLayout; this margin
        // keeps the image off the edge lines.
        flp.setMargins(defWidth,defWidth,defWidth,defWidth);
        iv.setLayoutParams(flp);
        addView(iv);

        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClick();
            }
        });
    }

    /**
     * The first button hides its left line and keeps the right one; setLastButton does the reverse
     * and setMiddleButton shows both.
     */
    public void setFirstButton()
    {
        v1.setVisibility(View.INVISIBLE);
        v2.setVisibility(View.VISIBLE);
    }

    public void setMiddleButton()
    {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.VISIBLE);
    }

    public void setLastButton()
    {
        v1.setVisibility(View.VISIBLE);
        v2.setVisibility(View.INVISIBLE);
    }

    public void buttonClick ()
    {
        parent.setChartIDs(id1,id2);
    }
}
