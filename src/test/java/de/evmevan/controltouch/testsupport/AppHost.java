package de.evmevan.controltouch.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import androidkeystore.AndroidKeyStoreProvider;
import de.evmevan.controltouch.backgroundWakeService;
import de.evmevan.controltouch.helperclasses.UDPserver;
import de.evmevan.controltouch.pageActivity;

/**
 * Robolectric as the app's host: the device's key store provider, the bound wake service, and
 * the activity started as the launcher starts it.
 */
public final class AppHost {
    private AppHost() {
    }

    public static ActivityController<pageActivity> start(Intent intent) {
        AndroidKeyStoreProvider.install();
        // the device search stays on this machine
        UDPserver.broadcastAddress = "127.0.0.1";
        UDPserver.localPort = 0;
        if (Boolean.getBoolean("applog")) org.robolectric.shadows.ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        backgroundWakeService wake = Robolectric.buildService(backgroundWakeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, backgroundWakeService.class), wake.onBind(null));
        ActivityController<pageActivity> ac = intent == null
                ? Robolectric.buildActivity(pageActivity.class) : Robolectric.buildActivity(pageActivity.class, intent);
        ac.setup();
        // onPostExecute of the start task has run once the gesture listener exists
        waitFor(() -> ac.get().mGestureListener != null, 30000);
        return ac;
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) return true;
                Thread.sleep(20);
            }
            shadowOf(Looper.getMainLooper()).idle();
            return condition.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
