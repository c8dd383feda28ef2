/*
 * Builds a list cell showing up to six tappable icons in one row, sized from the app's global
 * scale factor. The constructor inflates the layout, wires each icon and its holder, then parses
 * the component's comma-separated extra string to set each icon's action, images, status group and
 * read-only flag. Clicks on a holder are forwarded to its icon, and icons report selection back
 * through setBGSelectedbv to tint their holder. Status updates and value replies reach icons by
 * group id or by index, but only for indexes below the count set by "nroficons".
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.RowIcon;
import de.evmevan.controltouch.iKNX.iKNXController;

public class IconRowCell extends BaseCell
{
    /**
     * Icon views taken from the inflated layout; each gets this cell as parent, so icon and holder
     * share an index.
     */
    RowIcon[] icons;
    /**
     * Holder layouts around the icons; holder i is the click target and background for icons[i].
     */
    LinearLayout[] iconholders;

    /**
     * Count of active icons from "nroficons"; index checks in parsing, status handling and value
     * requests use it as the bound, and it stays 0 if the key is missing or not an integer.
     */
    int numberoficons;

    @SuppressLint("InflateParams")
    public IconRowCell(Context context, CTPageController pctl, PageComponent component, int FGColor, int BGColor)
    {
        super(context, pctl, component, FGColor, BGColor);

        Resources r=getResources();
        iKNXController piKNX=pageAct.iKNX;
        // Combined scale factor; every size below is a multiple of it in dp, rounded to pixels by
        // adding 0.5 before the int cast.
        float GSFR = piKNX.appSettings.GSF*piKNX.BJEREM;

        // Example: with GSFR 10 on a display of density 2, 4*10 = 40 dp gives 80 px here, and the
        // padding below is 0.5*10 = 5 dp, or 10 px.
        int iconSize = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*GSFR, r.getDisplayMetrics())+0.5);
        int padding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f*GSFR, r.getDisplayMetrics())+0.5);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v=inflater.inflate(R.layout.cell_iconrow, null);
        this.addView(v);

        LinearLayout llm=(LinearLayout)v.findViewById(R.id.iconrow_llm);
        // The outer layout is 2 dp taller than the 4*GSFR row inside it, e.g. 42 dp against 40 dp
        // for GSFR 10.
        int llmHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*GSFR+2, r.getDisplayMetrics())+0.5);
        llm.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, llmHeight));

        LinearLayout rowlayout=(LinearLayout)v.findViewById(R.id.iconrow_ll);
        // Weight 1 lets the row fill the outer layout's remaining space along its axis.
        int rowHeight = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4*GSFR, r.getDisplayMetrics())+0.5);
        rowlayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight, 1));

        View leftline=v.findViewById(R.id.cellLeftLine);
        leftline.setBackgroundColor(component.getLLColor());

        // Both arrays have exactly six slots, matching the six icon and holder ids in the layout.
        numberoficons=0;
        icons=new RowIcon[6];
        iconholders=new LinearLayout[6];

        icons[0]=(RowIcon)v.findViewById(R.id.rowicon1);
        icons[1]=(RowIcon)v.findViewById(R.id.rowicon2);
        icons[2]=(RowIcon)v.findViewById(R.id.rowicon3);
        icons[3]=(RowIcon)v.findViewById(R.id.rowicon4);
        icons[4]=(RowIcon)v.findViewById(R.id.rowicon5);
        icons[5]=(RowIcon)v.findViewById(R.id.rowicon6);
        // Each icon gets a reference to this cell.
        for (int i=0;i<6;i++)
        {
            icons[i].parent=this;
        }

        iconholders[0]=(LinearLayout)v.findViewById(R.id.rowiconh1);
        iconholders[1]=(LinearLayout)v.findViewById(R.id.rowiconh2);
        iconholders[2]=(LinearLayout)v.findViewById(R.id.rowiconh3);
        iconholders[3]=(LinearLayout)v.findViewById(R.id.rowiconh4);
        iconholders[4]=(LinearLayout)v.findViewById(R.id.rowiconh5);
        iconholders[5]=(LinearLayout)v.findViewById(R.id.rowiconh6);

        // Zero width with weight 1 splits the row's width equally among the holders that take part
        // in the layout.
        iconholders[0].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
        iconholders[1].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
        iconholders[2].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
        iconholders[3].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
        iconholders[4].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));
        iconholders[5].setLayoutParams(new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT,1));

        // All holders share one listener, which works out the icon index by comparing the clicked
        // view.
        iconholders[0].setOnClickListener(bgclicklistener);
        iconholders[1].setOnClickListener(bgclicklistener);
        iconholders[2].setOnClickListener(bgclicklistener);
        iconholders[3].setOnClickListener(bgclicklistener);
        iconholders[4].setOnClickListener(bgclicklistener);
        iconholders[5].setOnClickListener(bgclicklistener);


        // Icons get a fixed square size and equal padding on all sides, independent of their
        // holder's width.
        icons[0].setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        icons[0].setPadding(padding, padding, padding, padding);
        icons[1].setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        icons[1].setPadding(padding, padding, padding, padding);
        icons[2].setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        icons[2].setPadding(padding, padding, padding, padding);
        icons[3].setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        icons[3].setPadding(padding, padding, padding, padding);
        icons[4].setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        icons[4].setPadding(padding, padding, padding, padding);
        icons[5].setLayoutParams(new LinearLayout.LayoutParams(iconSize,iconSize));
        icons[5].setPadding(padding, padding, padding, padding);

        // Extras are "key=value" pairs joined by commas; a pair without "=" or without a value is
        // skipped.
        if (component.extra != null && component.extra.length() > 0)
        {
            String [] parts=component.extra.split(",");

            if (parts.length > 0)
            {
                for (int ip=0;ip<parts.length;ip++)
                {
                    // Splitting on "=" keeps only the text before a second "=" in pararts[1], so
                    // values cannot contain "=".
                    String[] pararts=parts[ip].split("=");
                    if (pararts.length > 1)
                    {
                        // The count must appear before any icon key in the string, because each
                        // icon key is checked against the count parsed so far; a non-numeric value
                        // leaves the count as it was.
                        if (pararts[0].compareTo("nroficons") == 0)
                        {
                            try
                            {
                                numberoficons=Integer.valueOf(pararts[1]);
                            }
                            catch (Exception ignored)
                            {

                            }
                        }

                        // Icon keys have the form "icon" + one digit + parameter name, e.g.
                        // "icon2type=x" gives index 2 and parameter "type".
                        int iconnr = -1;
                        if (pararts[0].startsWith("icon"))
                        {
                            try
                            {
                                // Only the single character after "icon" is read; if it is not a
                                // digit the index stays -1 and the pair is ignored.
                                iconnr = Integer.valueOf(pararts[0].substring(4, 5));
                            }
                            catch (Exception ignored)
                            {
                            }
                        }

                        // Indexes at or above the current count are dropped, so with "nroficons=3"
                        // a key such as "icon3type" is ignored.
                        if ((iconnr > -1) && (iconnr < numberoficons))
                        {
                            // Everything after the digit names the parameter; each comparison
                            // below is exact, and unknown names change nothing.
                            String iconpar=pararts[0].substring(5);
                            if (iconpar.contentEquals("type"))
                                icons[iconnr].buttontype = pararts[1];
                            if (iconpar.contentEquals("gpv"))
                                icons[iconnr].actionv = pararts[1];
                            if (iconpar.contentEquals("gmv"))
                                icons[iconnr].actionv = pararts[1];
                            if (iconpar.contentEquals("gav"))
                                icons[iconnr].actionv = pararts[1];
                            if (iconpar.contentEquals("sceneid"))
                                icons[iconnr].actionv = pararts[1];
                            if (iconpar.contentEquals("scv"))
                                icons[iconnr].actionv = pararts[1];
                            if (iconpar.contentEquals("scev"))
                                icons[iconnr].actionev = pararts[1];
                            // The "gwv" value goes through decodeFromHexidecimal before being
                            // stored as the action value, unlike the other action keys.
                            if (iconpar.contentEquals("gwv"))
                                icons[iconnr].actionv = decodeFromHexidecimal(pararts[1]);
                            if (iconpar.contentEquals("bgcs"))
                                icons[iconnr].setBGCS(pararts[1]);
                            if (iconpar.contentEquals("bgcu"))
                            {
                                icons[iconnr].setBGCU(pararts[1]);
                                // Among the parameters, only "bgcu" changes a holder's visibility,
                                // making it visible.
                                iconholders[iconnr].setVisibility(View.VISIBLE);
                            }
                            if (iconpar.contentEquals("icim"))
                                icons[iconnr].setICIM(pararts[1]);
                            if (iconpar.contentEquals("isim"))
                                icons[iconnr].setISIM(pararts[1]);

                            if (iconpar.contentEquals("stat"))
                                icons[iconnr].setSTAT(pararts[1]);

                            if (iconpar.contentEquals("usgr"))
                                icons[iconnr].setUSGR(pararts[1]);
                            if (iconpar.contentEquals("uses"))
                                icons[iconnr].setUSES(pararts[1]);
                            if (iconpar.contentEquals("usva"))
                                icons[iconnr].setUSVA(pararts[1]);

                            if (iconpar.contentEquals("slgr"))
                                icons[iconnr].setSLGR(pararts[1]);
                            if (iconpar.contentEquals("sles"))
                                icons[iconnr].setSLES(pararts[1]);
                            if (iconpar.contentEquals("slva"))
                                icons[iconnr].setSLVA(pararts[1]);
                            if (iconpar.contentEquals("stopshutter"))
                                icons[iconnr].stopshutter=pararts[1];
                            // The three read-only keys set the flag whatever their value, as long
                            // as some value is present.
                            if (iconpar.contentEquals("svro"))
                                icons[iconnr].readonly=true;
                            if (iconpar.contentEquals("swro"))
                                icons[iconnr].readonly=true;
                            if (iconpar.contentEquals("shro"))
                                icons[iconnr].readonly=true;

                        }
                    }
                }
            }
        }
    }

    /**
     * Matches the clicked view against each holder by identity and calls buttonClick on the icon
     * at the same index, so a tap anywhere in a holder triggers its icon.
     */
    View.OnClickListener bgclicklistener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v == iconholders[0])
                icons[0].buttonClick();
            if (v == iconholders[1])
                icons[1].buttonClick();
            if (v == iconholders[2])
                icons[2].buttonClick();
            if (v == iconholders[3])
                icons[3].buttonClick();
            if (v == iconholders[4])
                icons[4].buttonClick();
            if (v == iconholders[5])
                icons[5].buttonClick();
        }
    };

    /**
     * Sets the background of the single holder at idx; an idx outside 0 to 5 changes nothing.
     */
    void setBGSelected(int idx, boolean selected)
    {
        // One fixed colour marks a selected holder and the other constant marks an unselected one.
        int bgcol = selected ? 0x51020204 : 0x00000000;

        if (iconholders[0] != null)
            if (idx == 0)
                iconholders[0].setBackgroundColor(bgcol);
        if (iconholders[1] != null)
            if (idx == 1)
                iconholders[1].setBackgroundColor(bgcol);
        if (iconholders[2] != null)
            if (idx == 2)
                iconholders[2].setBackgroundColor(bgcol);
        if (iconholders[3] != null)
            if (idx == 3)
                iconholders[3].setBackgroundColor(bgcol);
        if (iconholders[4] != null)
            if (idx == 4)
                iconholders[4].setBackgroundColor(bgcol);
        if (iconholders[5] != null)
            if (idx == 5)
                iconholders[5].setBackgroundColor(bgcol);
    }

    /**
     * Maps an icon view to its index by identity and updates that holder's background; a sender
     * that is not one of the six icons changes nothing.
     */
    public void setBGSelectedbv(View sender, boolean selected)
    {
        if (sender == icons[0])
            setBGSelected(0,selected);
        if (sender == icons[1])
            setBGSelected(1,selected);
        if (sender == icons[2])
            setBGSelected(2,selected);
        if (sender == icons[3])
            setBGSelected(3,selected);
        if (sender == icons[4])
            setBGSelected(4,selected);
        if (sender == icons[5])
            setBGSelected(5,selected);
    }

    @Override
    public void processGroupString(String group, String source, String value)
    {
    }

    @Override
    public void processStatusString(String group, String source, String value)
    {
        // Each active icon whose statusid equals the group is given the source argument as its
        // status string.
        for (int i=0;i < numberoficons;i++)
        {
            if(icons[i].statusid.equals(group))
            {
                icons[i].setStatusStr(source);
            }
        }
    }

    @Override
    public void setValue(String value, String type, int iconnr)
    {
        // Indexes at or above the active count are ignored; a negative index is not checked here.
        if (iconnr >= numberoficons)
            return;

        icons[iconnr].setStatusStr(value);
    }

    @Override
    public void updateValue()
    {
        // Asks the controller for the current value of every active icon that has a non-empty
        // statusid, passing this cell and the icon's index.
        for (int i=0;i < numberoficons;i++)
        {
            if (icons[i].statusid.length() > 0)
            {
                pageAct.iKNX.getValueForGroup(icons[i].statusid, this, i);
            }
        }
    }

}
