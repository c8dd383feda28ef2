package de.evmevan.controltouch;

import android.app.Application;

//
//  Application object: remembers the activity that is shown, for the push service and AppSettings
//

public class ControlTouch extends Application {
    public static pageActivity mCurrentActivity = null;

    public pageActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(pageActivity activity) {
        mCurrentActivity = activity;
    }
}
