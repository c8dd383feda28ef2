/*
 * Keeps a timer running for the lifetime of the service that every refreshtime seconds posts
 * message 0 to a static handler, which calls onBackgroundWake on the static listener when one is
 * set. Binding returns a LocalBinder exposing the service instance; onDestroy cancels the timer.
 */
package de.evmevan.controltouch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class backgroundWakeService extends Service {
    private Timer timer;
    /**
     * Seconds between wakes: 900 s, multiplied by 1000 for the timer as 900000 ms; changes take
     * effect only for services created afterwards.
     */
    public static int refreshtime = 60 * 15;

    public static String WAKE_ID = "backgroundWake";
    Context context = null;
    public final IBinder localBinder = new LocalBinder();
    public static IActivity listener;

    /**
     * The timer thread only posts a message; onWake runs on the thread whose looper this handler
     * captured.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int message = msg.what;
            switch (message) {
                case 0:
                    onWake();
                    break;
            }
        }
    };

    public class LocalBinder extends Binder {
        backgroundWakeService getService() {
            return backgroundWakeService.this;
        }
    }

    /**
     * With no listener set, wakes are ignored.
     */
    public static void onWake() {
        if (listener != null)
            listener.onBackgroundWake();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
        timer = new Timer();

        // The first wake comes after one full period, not at start.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Post a Message
                handler.sendEmptyMessage(0);
            }
        }, refreshtime * 1000, refreshtime * 1000);
    }

    @Override
    public void onDestroy()
    {
        if (timer != null)
            timer.cancel();
        super.onDestroy();
    }

}
