/*
 * Handles incoming Firebase data messages. It reads the payload into a message text, page,
 * profile, options and snapshot values and a sound name, then either passes them to the current
 * pageActivity or posts a system notification. A local "FCMActivity" broadcast sets or clears the
 * context field, and that field decides which path runs. The device ringer mode controls vibration
 * and sound; a named sound plays through MediaPlayer, and the "default" sound plays as a ringtone
 * or through the notification defaults. Any MediaPlayer created is passed to releaseWhenDone at
 * the end.
 */
package de.evmevan.controltouch;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

//
//  Received messages from google firebase messaging
//    Show notification if ControlTouch is not active but use pageActivity if active
//

public class CTFcmListenerService extends FirebaseMessagingService {

    /**
     * Every notification is posted with this one ID, so a new notification replaces the one still
     * shown from an earlier message.
     */
    public static final int NOTIFICATION_ID = 1;

    private LocalBroadcastManager broadcaster;
    /**
     * Incremented before each PendingIntent is created, so every notification intent gets a
     * different request code. This keeps FLAG_UPDATE_CURRENT from overwriting the extras of
     * another request code's intent. It is static, so the count is shared across service instances
     * for the life of the process.
     */
    public static int UNIQUE_INT_PER_CALL;

    /**
     * Non-null only while the last "FCMActivity" broadcast said "active". onMessageReceived casts
     * it to ControlTouch to find the current page activity.
     */
    private Context context;

    // local receiver for BroadcastMessage
    private BroadcastReceiver ActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {

            // receiver tell BG/FG state
            Bundle b = intent.getExtras();
            // The broadcast must carry extras, because getExtras is dereferenced directly. Any
            // "active" value other than the exact string "active", including a missing one, clears
            // the context.
            if ("active".equals(b.getString("active"))) {
                CTFcmListenerService.this.context = context;
            }
            else {
                CTFcmListenerService.this.context = null;
            }
        }
    };

    @Override
    public void onCreate() {

        // register receiver
        super.onCreate();
        // The receiver is registered for the lifetime of the service and unregistered in onDestroy
        // with the same broadcaster instance.
        broadcaster = LocalBroadcastManager.getInstance(this);
        broadcaster.registerReceiver(ActivityReceiver, new IntentFilter("FCMActivity"));
    }

    @Override
    public void onDestroy() {
        broadcaster.unregisterReceiver(ActivityReceiver);
        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        remoteMessage.getFrom();

        // Every numeric field below must be a decimal integer string when it is present, because
        // Integer.valueOf throws on anything else. An absent key leaves the value at -1, which
        // later code treats as "not set".
        Map<String, String> extension = remoteMessage.getData();

        String msg       = extension.get("message");

        int pageToShow   = -1;
        if (extension.containsKey("gotopage"))
            pageToShow = Integer.valueOf(extension.get("gotopage"));

        int profileToActivate = -1;
        if (extension.containsKey("profile"))
            profileToActivate = Integer.valueOf(extension.get("profile"));

        int optionsToShow = -1;
        if (extension.containsKey("options"))
            optionsToShow = Integer.valueOf(extension.get("options"));

        int snapShotToShow = -1;
        if (extension.containsKey("snapshot"))
            snapShotToShow = Integer.valueOf(extension.get("snapshot"));

        int snapShotDeviceToShow = -1;
        if (extension.containsKey("snapdevice"))
            snapShotDeviceToShow = Integer.valueOf(extension.get("snapdevice"));

        // The snapshot address defaults to an empty string instead of -1, because it is text and
        // not a number.
        String snapShotAddrToShow = "";

        if (extension.containsKey("snapac"))
            snapShotAddrToShow = extension.get("snapac");

        // app counts as foreground if an activity is known and active
        // (an error while reading the active flag still counts as foreground)
        boolean bringToFront = false;
        // A ClassCastException or any other failure while reading the current activity is caught
        // and treated as "no activity", which leads to the notification path.
        pageActivity currentActivity = null;
        try {
            if (context != null)
                currentActivity = ((ControlTouch) context).getCurrentActivity();
        }
        catch (Exception e) {
            currentActivity = null;
        }
        // The result is foreground only when a context is known, an activity is returned and its
        // appActive flag is true. A failure while reading that flag also counts as foreground.
        if (currentActivity != null) {
            try {
                bringToFront = currentActivity.iKNX.appActive;
            }
            catch (Exception e) {
                bringToFront = true;
            }
        }

        // In the foreground the message goes straight to the activity. The sound and vibration
        // handling below still runs for both paths.
        if (bringToFront) {
            pageActivity current = currentActivity;
            if (current != null) {
                current.onPushMessage(msg, profileToActivate, pageToShow, optionsToShow, snapShotToShow, snapShotDeviceToShow, snapShotAddrToShow);
            }
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        long when = System.currentTimeMillis();

        Intent intent = new Intent(this, pageActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP makes a tap on the notification reuse an existing pageActivity
        // and close any activities above it instead of stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        String soundName = "default";
        if (extension.containsKey("sound"))
            soundName = extension.get("sound");

        // check for quiet-mode
        AudioManager audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        boolean playVibra = false;
        boolean playSound = true;
        // Normal mode plays sound with no vibration, vibrate mode plays both, and silent mode
        // plays neither. Any other value keeps the initial sound-on, vibration-off settings.
        switch (audio.getRingerMode()){

            case AudioManager.RINGER_MODE_NORMAL:
                playVibra = false;
                playSound = true;
                break;

            case AudioManager.RINGER_MODE_VIBRATE:
                playVibra = true;
                playSound = true;
                break;

            case AudioManager.RINGER_MODE_SILENT:
                playVibra = false;
                playSound = false;
                break;
        }

        // play vibra alarm
        if (playVibra) {
            Vibrator V = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
            // The pattern alternates off and on times in milliseconds, starting with a delay of 0,
            // and adds up to 2500 ms. The repeat index -1 plays it once.
            long milliseconds[] = {0, 100, 1000, 300, 200, 100, 500, 200, 100};
            V.vibrate(milliseconds, -1);
        }

        // play special sound
        MediaPlayer mp = null; boolean playDefault = false;
        int mediaWaitCount = 0;
        // The "default" sound plays as a ringtone only in the foreground. In the background,
        // playDefault instead makes the notification use DEFAULT_SOUND.
        if (soundName.compareTo("default") == 0) {
            playDefault = true;
            
            // play sound
            if (bringToFront && playSound) {
                try {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    r.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {

            // play sound
            mp = new MediaPlayer();
            // A named sound plays in both the foreground and the background, but only when the
            // ringer mode allows sound. If sound is off, the empty player created above is still
            // released at the end.
            if (playSound) {
                try {
                    // Raises the music stream to its maximum volume before playing, and does not
                    // restore the earlier level afterwards.
                    int volume = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                    // Keeps the placeholder player so it can be released when one of the named
                    // resources replaces it. An unknown sound name leaves mp as the unstarted
                    // placeholder, which is released at the end.
                    MediaPlayer initial = mp;
                    if (soundName.compareTo("sound1") == 0) mp = MediaPlayer.create(this, R.raw.sound1);
                    if (soundName.compareTo("sound3") == 0) mp = MediaPlayer.create(this, R.raw.sound3);
                    if (soundName.compareTo("sound4") == 0) mp = MediaPlayer.create(this, R.raw.sound4);
                    if (soundName.compareTo("sound5") == 0) mp = MediaPlayer.create(this, R.raw.sound5);
                    if (soundName.compareTo("sound6") == 0) mp = MediaPlayer.create(this, R.raw.sound6);
                    if (soundName.compareTo("sound7") == 0) mp = MediaPlayer.create(this, R.raw.sound7);
                    if (soundName.compareTo("sound8") == 0) mp = MediaPlayer.create(this, R.raw.sound8);
                    if (soundName.compareTo("sound11") == 0) mp = MediaPlayer.create(this, R.raw.sound11);
                    if (soundName.compareTo("sound12") == 0) mp = MediaPlayer.create(this, R.raw.sound12);
                    if (soundName.compareTo("sound6x") == 0) mp = MediaPlayer.create(this, R.raw.sound6x);
                    if (soundName.compareTo("sound12x") == 0) mp = MediaPlayer.create(this, R.raw.sound12x);
                    if (soundName.compareTo("sound13") == 0) mp = MediaPlayer.create(this, R.raw.sound13);
                    if (soundName.compareTo("sound14") == 0) mp = MediaPlayer.create(this, R.raw.sound14);
                    if (mp != initial) initial.release();
					
                    // Any failure here, such as create returning null, is caught and only logged,
                    // so the notification is still posted.
                    mp.setVolume(1.0f, 1.0f);
                    mp.start();
                }
                catch (Exception e) {
                    Log.d("xwl", "problem playing sound");
                }
            }
        }

        // current uikit foreground
        if (bringToFront)
        {
            // wait for sound stop
            if (mp != null) {
                // FirebaseMessagingService calls onMessageReceived off the main thread, so this
                // loop polls once per second. After 31 waits of about 1 s the count exceeds 30 and
                // the loop stops.
                while (mp.isPlaying()) {
                    mediaWaitCount++;

                    try {
                        Log.d("xwl", "waiting for 1 sec for media stop end");
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                    if (mediaWaitCount > 30)
                        break;
                }
            }
        }

        // current uikit background
        else
        {
            // add info to notification
            if (pageToShow >= 0) {
                // Only values of 0 or more are added to the intent, so the -1 defaults never reach
                // the activity.
                intent.putExtra("page", pageToShow);
            }
            if (profileToActivate >= 0) {
                intent.putExtra("profile", profileToActivate);
            }
            if (optionsToShow >= 0) {
                intent.putExtra("options", optionsToShow);
            }
            // Device, address and the message text are only sent along with a snapshot
            // number.
            if (snapShotToShow >= 0) {
                intent.putExtra("snapshot", snapShotToShow);
                intent.putExtra("snapdevice", snapShotDeviceToShow);
                intent.putExtra("snapac", snapShotAddrToShow);
                intent.putExtra("snapmess", msg);
            }

            // create notification instance for android
            PendingIntent pendingIntent = PendingIntent.getActivity(this, ++UNIQUE_INT_PER_CALL, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // Before API 26 the builder takes no channel. From API 26 on, a notification must name
            // a channel, which is created just before use.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.controltouch)
                                .setTicker(msg)
                                .setWhen(when)
                                .setAutoCancel(true)
                                .setContentTitle("ControlTouch")
                                .setContentText(msg)
                                .setDefaults(playDefault ? NotificationCompat.DEFAULT_SOUND : 0);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }
            else {
                // Creating a channel that already has this ID is allowed, so repeating the call on
                // each message does no harm.
                String CHANNEL_ID = "my_channel_01";
                CharSequence name = getString(R.string.notification_channel);
                NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(mChannel);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                                .setContentIntent(pendingIntent)
                                .setSmallIcon(R.drawable.controltouch)
                                .setTicker(msg)
                                .setWhen(when)
                                .setAutoCancel(true)
                                .setContentTitle("ControlTouch")
                                .setChannelId(CHANNEL_ID)
                                .setContentText(msg)
                                .setDefaults(playDefault ? NotificationCompat.DEFAULT_SOUND : 0);
                notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
            }
        }
        // This runs after both paths, so every player created above is released either now or when
        // it finishes playing.
        if (mp != null) releaseWhenDone(mp);
    }

    /**
     * A player that is still playing is released by its completion listener. Otherwise it is
     * released at once. An IllegalStateException from isPlaying falls through to the immediate
     * release.
     */
    private static void releaseWhenDone(MediaPlayer mp) {
        try {
            if (mp.isPlaying()) {
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.release();
                    }
                });
                return;
            }
        }
        catch (IllegalStateException e) {
        }
        mp.release();
    }

}
