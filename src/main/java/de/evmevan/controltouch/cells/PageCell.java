/*
 * Builds a list cell that stands for a page link, with an optional custom image, the page name and
 * a page indicator icon. The constructor reads Image, PIN, IInv and IconID from the component's
 * extra string, then sizes the views from the global scale factor. Selection switches a checkable
 * background, the indicator's drawable state and the text colour between the two foreground
 * colours, and redraws the custom image. A click is handed to the listener given at construction,
 * with the inflated view, which carries the component as its tag.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.helperclasses.CheckableLinearLayout;
import de.evmevan.controltouch.iKNX.iKNXController;
import de.evmevan.controltouch.pageActivity;

@SuppressLint("ViewConstructor")
public class PageCell extends BaseCell
{
    /**
     * Set to true only when a "PIN" pair with a value is in the extras, together with PIN.
     */
    public boolean PINreq = false;
    public String PIN = "";
    CheckableLinearLayout llm;
    TextView name = null;
    /**
     * Icon number from "IconID"; stays 0 if missing or not an integer.
     */
    private int IconID = 0;
    private String Image = "";
    private boolean iinv = false;
    View.OnClickListener mlistener = null;
    ImageView pageicon;
    ImageView customicon;

    @SuppressLint("InflateParams")
    public PageCell(Context context, CTPageController pctl, PageComponent component,
                    int fontColor, int FGColor2, View.OnClickListener listener)
    {
        super(context, pctl, component, fontColor, FGColor2);

        // Runs before the extra string is read, so the parsing below sees whatever this call
        // leaves in component.extra.
        component.setLocalExtras();

        if (component.extra != null && component.extra.length() > 0)
        {
            String[] parts = component.extra.split(",");

            for (int i = 0; i < parts.length; i++)
            {
                String[] pararts = parts[i].split("=");

                if (pararts.length > 1)
                {
                    if (pararts[0].equals("Image"))
                        Image = pararts[1];

                    // The PIN keeps the text after the first "=", up to any second "=", since
                    // split drops the rest.
                    if (pararts[0].equals("PIN"))
                    {
                        PIN = pararts[1];
                        PINreq = true;
                    }

                    // Only the key's presence matters; any non-empty value turns inversion on.
                    if (pararts[0].compareTo("IInv") == 0)
                        iinv = true;

                    try
                    {
                        // A non-numeric IconID is swallowed and leaves the previous value.
                        if (pararts[0].equals("IconID"))
                            IconID = Integer.valueOf(pararts[1]);
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }

        Resources resources = getResources();

        iKNXController piKNX = pageAct.iKNX;
        // All dimensions below are multiples of this factor in dp, rounded to pixels by adding 0.5
        // before the int cast; e.g. with gsf 10 the icons are 30 dp square.
        float gsf = piKNX.appSettings.GSF * piKNX.BJEREM;

        // The same square size is used for both the custom icon and the page indicator.
        int height = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3 * gsf, resources.getDisplayMetrics()) + 0.5);
        int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, gsf, resources.getDisplayMetrics()) + 0.5);
        int innerlPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f * gsf, resources.getDisplayMetrics()) + 0.5);
        int leftPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.8f * gsf, resources.getDisplayMetrics()) + 0.5);
        int rightPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.2f * gsf, resources.getDisplayMetrics()) + 0.5);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout.LayoutParams lparams;
        v = inflater.inflate(R.layout.cell_page, null);
        this.addView(v);

        llm = (CheckableLinearLayout) v.findViewById(R.id.pagecell_llm);
        // The outer layout is 2 dp taller than the inner row, e.g. 42 dp against 40 dp for gsf 10.
        int llmHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4 * gsf + 2, resources.getDisplayMetrics()) + 0.5);
        llm.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, llmHeight));

        LinearLayout rowlayout = (LinearLayout) v.findViewById(R.id.pagecell_ll);
        int rowHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4 * gsf, resources.getDisplayMetrics()) + 0.5);
        rowlayout.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, rowHeight, 1));

        View leftline = v.findViewById(R.id.cellLeftLine);
        leftline.setBackgroundColor(component.getLLColor());

        name = (TextView) v.findViewById(R.id.name);
        if (name != null)
        {
            name.setText(component.name);
            // set color
            name.setTextColor(fontColor);
            name.setPadding(leftPadding, 0, innerlPadding, 0);
            // Text size is gsf rounded to a whole number of sp, e.g. gsf 10.4 gives 10 sp.
            name.setTextSize(TypedValue.COMPLEX_UNIT_SP, (int) (1.0f * gsf + 0.5));
        }
        pageicon = (ImageView) v.findViewById(R.id.pageicon);
        customicon = (ImageView) v.findViewById(R.id.icon);

        // A state list is built only for a non-zero font colour; otherwise the indicator keeps its
        // layout drawable.
        if (fontColor != 0)
        {
            // Set background images for custom state
            StateListDrawable states = new StateListDrawable();
            // mutate keeps the colour filter on this drawable instead of the shared state of other
            // pageindicator drawables; unselected, the indicator is tinted with FGColor2 through
            // SRC_IN.
            Drawable front = context.getResources().getDrawable(R.drawable.pageindicator).mutate();
            front.setColorFilter(new PorterDuffColorFilter(FGColor2, PorterDuff.Mode.SRC_IN));
            Drawable frontSelected = context.getResources().getDrawable(R.drawable.pageindicator);
            // The selected state uses the untinted drawable; the empty state list added last
            // matches every other state.
            states.addState(new int[]{android.R.attr.state_selected}, frontSelected);
            states.addState(new int[]{}, front);

            pageicon.setImageDrawable(states);

        }

        lparams = new LinearLayout.LayoutParams(height, height);
        lparams.setMargins(leftPadding, innerlPadding, rightPadding, innerlPadding);
        customicon.setLayoutParams(lparams);

        lparams = new LinearLayout.LayoutParams(height, height);
        lparams.setMargins(0, innerlPadding, padding, innerlPadding);
        pageicon.setLayoutParams(lparams);

        updateCustomImages();

        // The component is stored as the view's tag so the click listener can read it from the
        // view it receives.
        v.setTag(component);
        mlistener = listener;
    }

    @Override
    public void setSelected(boolean selected)
    {
        // Must be computed before super.setSelected updates isSelected, or it would always be
        // false.
        boolean needsFontUpdate = (selected != isSelected);
        super.setSelected(selected);

        // The checked state of the background follows every call, even when selection did not
        // change.
        llm.setChecked(isSelected);

        if (needsFontUpdate)
        {
            if (pageicon != null)
                pageicon.setSelected(isSelected);

            name.setTextColor(isSelected ? fgColor2 : fgColor);
            updateCustomImages();
        }
    }

    @Override
    public void onCellClickEx(boolean longPress)
    {
        // The listener runs after the base class handling, for both short and long presses.
        super.onCellClickEx(longPress);
        if (mlistener != null)
            mlistener.onClick(v);
    }

    @Override
    public void updateCustomImages()
    {
        if (customicon == null)
            return;

        Bitmap bm = null;
        pageActivity pa = (pageActivity) context;
        // An empty Image hides the custom icon, so it takes no space in the row.
        if (this.Image.equals(""))
            customicon.setVisibility(View.GONE);
        else
        {
            try
            {
                // The first two characters are skipped and the rest must be an integer, e.g.
                // "ab17" gives image id 17; any failure leaves the icon's bitmap and visibility as
                // they were.
                int imageId = Integer.valueOf(this.Image.substring(2));

                if (pageController != null && pageController instanceof CTPageController && ((CTPageController) pageController).page.isNavPage)
                {
                    if (this.isSelected)
                        bm = pa.localImages.iconImage(imageId, this.IconID, iinv, this.customicon);
                    else
                        bm = pa.localImages.iconImage(imageId, this.IconID, iinv, this.customicon);
                }

                // Covers cells outside a navigation page and any null result from the lookup
                // above.
                if (bm == null)
                    bm = pa.localImages.iconImage(imageId, this.IconID, iinv, this.customicon);

                customicon.setImageBitmap(bm);

                customicon.setVisibility(View.VISIBLE);
            }
            catch (Exception ignored)
            {
            }
        }
    }
}
