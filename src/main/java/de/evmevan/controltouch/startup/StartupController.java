package de.evmevan.controltouch.startup;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.R;

//
//  First run screen: set up by QR code or by hand, or look at a demo
//

public class StartupController extends StartupBaseController {

    public StartupController(Activity activity, RelativeLayout container) {
        super(activity, container, R.layout.startup);
        mview.findViewById(R.id.startupQR).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pa.showStartupQRScreen(true);
            }
        });
        mview.findViewById(R.id.startupSetup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pa.hideStartupScreen();
                pa.layoutController.gotoMenu(11);
            }
        });
        mview.findViewById(R.id.startupDemo1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pa.hideStartupScreen();
                pa.gotoAccount(-1, false, true);
            }
        });
        mview.findViewById(R.id.startupDemo2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pa.hideStartupScreen();
                pa.gotoAccount(-2, false, true);
            }
        });
    }
}
