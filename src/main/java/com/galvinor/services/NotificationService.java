/*
 * Runs a sticky service that polls the status directory through a Timer. On each tick the
 * FileObserver task reads the notify and auto_save preferences. It then runs a CheckForFiles
 * notice check with the NORMAL settings, an AutoSave copy with the AUTO_SAVE settings, or both. On
 * API 26 and later onStartCommand keeps the service in the foreground with a low-importance
 * ongoing notification. onDestroy broadcasts to BootReceiver, which starts the service again while
 * either preference is on, and then stops the timer.
 */
package com.galvinor.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galvinor.R;
import com.galvinor.act.stock.core.MainActivity;
import com.galvinor.modal.FileObserverModal;
import com.galvinor.services.receivers.BootReceiver;
import com.galvinor.services.tasks.AutoSave;
import com.galvinor.services.tasks.CheckForFiles;

import java.util.Timer;
import java.util.TimerTask;

public class NotificationService extends Service {

    private NotificationManager mNM;
    /**
     * Its single background thread runs every FileObserver tick; created in onCreate and cancelled
     * in onDestroy.
     */
    private Timer observer;

    /**
     * The status directory path for a normal device
     */
    private final String NORMAL_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";
    /**
     * Both settings watch the same directory but keep separate stored timestamps, latestFile and
     * autoSaveLatestFile, so notifying and auto-saving track new files independently. The numbers
     * give notification ids 1 and 2 for image and video notices and 3 for auto-save notices.
     */
    public final FileObserverModal NORMAL = new FileObserverModal(NORMAL_PATH, "latestFile", 1, "Status Saver", R.drawable.notif, MainActivity.class);
    public final FileObserverModal AUTO_SAVE = new FileObserverModal(NORMAL_PATH, "autoSaveLatestFile", 3, "Status Saver", R.drawable.notif, MainActivity.class);

    public class ServiceBinder extends Binder {
        NotificationService getService() {
            return NotificationService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service runs only by being started.
        return null;
    }

    /**
     * The first check runs at once with delay 0 and then every 10000 ms; with fixed-rate
     * scheduling a late run is followed by quicker ones to hold the average rate.
     */
    @Override
    public void onCreate() {
        //Get the NotificationManager
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        //Create a new Timer() object to handle the file checking functions.
        observer = new Timer();

        //Tell the timer to start the fileobserver task we created.
        observer.scheduleAtFixedRate(new FileObserver(), 0, 10000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On API 26+ the channel must exist before the notification is posted. startForeground
        // must follow soon after startForegroundService, which BootReceiver uses.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ONE_ID = "4896";
            String CHANNEL_ONE_NAME = "Status Saver Notification";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            mNM.createNotificationChannel(notificationChannel);

            boolean notify = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("notify", true);
            boolean auto_save = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("auto_save", false);
            Intent notificationIntent = new Intent(this, MainActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ONE_ID);
            builder.setContentTitle("Status Saver");
            // With both preferences off no content text is set; with both on the notify text is
            // used.
            if (notify)
                builder.setContentText("You will be Notified when a New Status is available!");
            else if (auto_save)
                builder.setContentText("New Statuses will be Saved whenever available!");
            builder.setSmallIcon(R.drawable.notif);
            builder.setColor(ContextCompat.getColor(this, R.color.colorAccent));
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            // Id 101 is distinct from ids 1, 2 and 3 used by the check notices, so posting those
            // never replaces this one.
            startForeground(101, notification);
        }
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the timer.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Explicit broadcast to BootReceiver, which starts the service again if notify or
        // auto_save is still enabled.
        sendBroadcast(new Intent(this, BootReceiver.class).setAction("com.statussaver.notif.onDestroyed"));
        observer.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            stopForeground(true);
    }

    /**
     * Returns the builder last set by any CheckForFiles check; null until an image or video notice
     * has been shown in this process.
     */
    public static NotificationCompat.Builder getBuilder() {
        return CheckForFiles.notification;
    }

    /**
     * Each tick builds fresh check objects. Their start() methods run synchronously on the timer
     * thread, so a slow copy delays later ticks.
     */
    private class FileObserver extends TimerTask {

        /**
         * TimerTask to asynchronously check if there are new files
         */
        @Override
        public void run() {
            //Grab the preference for the notification
            boolean notify = PreferenceManager.getDefaultSharedPreferences(NotificationService.this).getBoolean("notify", true);
            boolean auto_save = PreferenceManager.getDefaultSharedPreferences(NotificationService.this).getBoolean("auto_save", false);

            if (notify) {
                // Checks for files on every timely task execution
                new CheckForFiles(NotificationService.this, mNM, NORMAL).start();
            }

            if (auto_save) {
                // Checks for files on every timely task execution
                new AutoSave(NotificationService.this, mNM, AUTO_SAVE).start();
            }
        }
    }
}
