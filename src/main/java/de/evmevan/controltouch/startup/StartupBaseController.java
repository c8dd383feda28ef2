/*
 * Inflates a startup layout and adds it to the container at full size, keeping the inflated view
 * and the activity as pageActivity for subclasses.
 */
package de.evmevan.controltouch.startup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.pageActivity;

//
//  Base of the full screen startup screens shown over the app's frame
//

public abstract class StartupBaseController {
    public View mview;
    protected pageActivity pa;

    protected StartupBaseController(Activity activity, RelativeLayout container, int layout) {
        // The cast throws ClassCastException unless the activity passed in is a pageActivity.
        pa = (pageActivity) activity;
        mview = LayoutInflater.from(activity).inflate(layout, container, false);
        container.addView(mview, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
    }
}
