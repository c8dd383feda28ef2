package de.evmevan.controltouch.startup;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.PageComponent;
import de.evmevan.controltouch.R;
import de.evmevan.controltouch.cells.StartCell;

//
//  First run screen: set up by QR code or by hand; the start page's cell offers the demos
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
        // the start page's cell, which no page list shows
        ((ViewGroup) mview.findViewById(R.id.startupStartCell)).addView(
                new StartCell(pa, pa.layoutController.currentPageController(), new PageComponent(pa, "start"), Color.DKGRAY, 0));
    }
}
