/*
 * Embeds a web page in a page cell. The URL comes from hex-encoded local ("url") and external
 * ("urlex") entries in the component's extra string. When both are set, the app's localHost
 * setting decides which one is loaded. The component's value, divided by 1000, is used both as the
 * WebView's initial zoom and as the cell's height-to-width ratio in onMeasure. It defaults to 0.5
 * when the value is not an integer.
 */
package de.evmevan.controltouch.cells;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import de.evmevan.controltouch.CTPageController;
import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;

@SuppressLint("SetJavaScriptEnabled")
public class URLCell extends BaseCell {
    public WebView webv;
    private String urli;
    private String urle;
    /**
     * Height-to-width ratio and zoom factor. It keeps 0.5 unless the component value parses as an
     * integer.
     */
    private double scale = 0.5;

    public URLCell(Context ctx, CTPageController pa, PageComponent pc,
            int grColor, int bjereim) {
        super(ctx, pa, pc, grColor, bjereim);
        LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        v =  layoutInflater.inflate(R.layout.cell_weburl, null);

        addView(v);

        urli = "";
        urle = "";

        v.findViewById(R.id.cellLeftLine).setBackgroundColor(pc.getLLColor());

        Resources res = this.getResources();
        float gsfl = pageAct.iKNX.appSettings.GSF;
        // Margins are derived from this unit: left 0.8x, top and bottom 0.5x, right 1x.
        float padding = pageAct.iKNX.BJEREM*gsfl;
        float vpadding = padding*0.5f;
        float hpadding = padding*0.8f;
        
        int padpx = (int) (0.5 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, padding, res.getDisplayMetrics())); 

        int vpadpx = (int) (0.5 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, vpadding, res.getDisplayMetrics())); 

        int ppadpx = (int) (0.5 + TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, hpadding, res.getDisplayMetrics()));        

        webv = (WebView) v.findViewById(R.id.webv);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(ppadpx, vpadpx, padpx, vpadpx);
        webv.setLayoutParams(lp);
        webv.getSettings().setAllowFileAccess(false);
        webv.getSettings().setJavaScriptEnabled(true);
        webv.setWebViewClient(new WebViewClient() {
            // Loading the link in this same view and returning true keeps navigation inside the
            // cell instead of handing the URL to another app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });


        // The "url" (local) and "urlex" (external) entries of extra are hex encoded and decoded
        // here. Entries without "=" are skipped.
        if ( pageComponent.extra != null && pageComponent.extra.length() > 0 ) {
            String[] args = pageComponent.extra.split(",");
            for (String arg : args) {
                String[] argl = arg.split("=");
                if ( argl.length > 1 ) {
                    if ( argl[0].compareTo("url") == 0 ) {
                        urli = decodeFromHexidecimal(argl[1]);
                    }

                    if ( argl[0].compareTo("urlex") == 0 ) {
                        urle = decodeFromHexidecimal(argl[1]);
                    }
                }
            }
        }

        // For example, a value of "750" gives a scale of 0.75: an initial zoom of 75 percent and a
        // height of 0.75 times the width.
        try {
            scale = Integer.valueOf(pageComponent.value);
            scale /= 1000.0;
        } catch (Exception e) {}

        webv.setInitialScale((int) (scale*100.0));

        // Preference order: the local URL, the external one if the local one is empty or null, and
        // when both are non-empty the localHost setting picks between them.
        String url = urli;

        if ( urli == "" ) { url = urle; }
        if ( urli == null ) { url = urle; }

        if ( urli != null && urle != null && !urli.equals("") && !urle.equals("")) {
            if ( pageAct.iKNX.appSettings.localHost == true ) {
                url = urli;
            } else {
                url = urle;
            }
        }
        // Nothing is loaded when neither entry gave a URL, so the WebView stays blank.
        if ( url != null && !url.equals("")) {
            webv.loadUrl(url);
        }
    }

    /**
     * The height follows the width instead of the parent's height spec. For example, width 800 px
     * with scale 0.75 gives exactly 600 px, and both sizes are passed on as EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (((double) width)*scale);

        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        super.onMeasure(childWidthSpec, childHeightSpec);
    }
}
