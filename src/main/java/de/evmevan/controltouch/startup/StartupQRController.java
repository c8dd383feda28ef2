/*
 * Shows the QR scanner screen for a setup link. Construction inflates the layout and starts the
 * scanner in its scanner view at once. The again button starts scanning anew. Cancel either goes
 * back to the startup screen or closes the startup screens, depending on fromstartup. hide() stops
 * the scanner.
 */
package de.evmevan.controltouch.startup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import de.evmevan.controltouch.R;

//
//  Startup screen with the QR scanner for a setup link
//

public class StartupQRController extends StartupBaseController {
    public boolean fromstartup;

    public StartupQRController(Activity activity, RelativeLayout container, boolean fromstartup) {
        super(activity, container, R.layout.startup_qr);
        this.fromstartup = fromstartup;
        pa.startQRScanner((ViewGroup) mview.findViewById(R.id.startupScanner));
        mview.findViewById(R.id.startupQRAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pa.startQRScanner();
            }
        });
        mview.findViewById(R.id.startupQRCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read when cancel is clicked, so a change to fromstartup after
                // construction still decides where cancel leads.
                if (StartupQRController.this.fromstartup) {
                    pa.showStartupScreen();
                } else {
                    pa.hideStartupScreen();
                }
            }
        });
    }

    @Override
    public void hide() {
        pa.stopQRScanner();
    }
}
