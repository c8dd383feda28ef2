package de.evmevan.controltouch;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

//
//  Get instanceID from google
//  Pass to implementation via local broadcast message
//

public class CTInstanceIDListenerService extends FirebaseInstanceIdService {

    private LocalBroadcastManager broadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before onTokenRefresh sends through it.
        broadcaster = LocalBroadcastManager.getInstance(this);
    }

    // new token
    @Override
    public void onTokenRefresh() {
        String token = FirebaseInstanceId.k().e();

        // pass updated token to the app via local broadcast
        Intent intent = new Intent("FCMIDReceiver");
        intent.putExtra("token", token);
        broadcaster.sendBroadcast(intent);
    }
}
