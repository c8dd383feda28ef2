package de.evmevan.controltouch;

//
//  Callbacks that pageActivity hands to backgroundWakeService
//

public interface IActivity {
    void onPushMessage(String message, int profile, int page, int options, int snapshot, int snapdevice, String snapac);
    void onRegister(String username, String token);
    void onBackgroundWake();
}
