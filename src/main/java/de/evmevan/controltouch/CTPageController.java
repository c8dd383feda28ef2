package de.evmevan.controltouch;

import android.content.Context;
import android.widget.RelativeLayout;

//
//  Page Controller base class for ControlTouch
//

// main
public class CTPageController extends CTViewController {

	public PageComponent page;		// related page
    public boolean isVisible = false;
	
	// some shared vars
	public int focusr = -1;
	/**
	 * Dimmer focus index below stays -1 until setDimmerFocus stores one.
	 */
	public int  indiColor = 0;
	public int fgColor = 0, fgColor2 = 0;
	
	// create main view depending on page's iex type (1 = photo page, otherwise list page)
	public static CTPageController createNewPageController(Context context, PageComponent aPage, RelativeLayout container) {
        // Any iex other than 1, including 0 or negative values, yields a list page.
        if (aPage.iex == 1) {
            return new PagePhotoController(context, aPage, container);
        } else {
            return new PageListController(context, aPage, container);
        }
	}

	// constructor
	public CTPageController(Context context, RelativeLayout cont) {
        super(context, cont);
	}

    // update values from current page
    public void refreshValues() {
        // getFiredByChange() is what subclasses receive as isTimeout in refreshValuesEx.
        refreshValuesEx(pageAct.iKNX.getFiredByChange());
    }

	// ---------------------------------------------------
	// Methods to be implemented by real view impls.
	// ---------------------------------------------------
	
	// some post init actions
	public void refreshValuesEx(boolean isTimeout) {}

	// process page specific status strings
	public void processStatus(String s1, String s2) {}

	public void callSIP() {}
	
	// some page specific stuff
	public void setCameraActive(boolean ac) {}

	public void setRefreshEnabled(boolean ac) {}

    public void setRGBopen(boolean active) {}
    
    public void updateRGBIcon(boolean active, int cellPosition, PageComponent cellPage) {}

    public void updateIconStatus() {}
    
	public void pageSelected(PageComponent p) {}
    
	// process status strings
	public void processStatusString(String s) {}
	
	public void setDimmerFocus(int rt) {
		focusr = rt;
	}
	// ---------------------------------------------------
	
	// hides pulldown
	public void hidePullDown() {}

}
