/*
 * Posts a notice when the watched directory holds image or video files newer than the stored
 * timestamp, without copying anything. start() runs synchronously. After the permission and
 * directory checks it lists the directory. For each media file newer than the stored time it calls
 * the image or video method, which posts a notification and then stores the directory's newest
 * modification time. Image notices use channel 1111 and id number; video notices use channel 2222
 * and id number + 1. Each type therefore keeps one notification that later files replace.
 */
package com.galvinor.services.tasks;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galvinor.R;
import com.galvinor.modal.FileObserverModal;
import com.galvinor.utils.HelperMethods;

import java.io.File;
import java.util.Date;

public class CheckForFiles {

    private Context c;
    private NotificationManager mNM;
    /**
     * Public and static, replaced by every notice, and read through
     * NotificationService.getBuilder.
     */
    public static NotificationCompat.Builder notification;
    private Notification notif;
    private FileObserverModal modal;
    private HelperMethods helperMethods;
    /**
     * Static and shared by every instance; holds only the length of the last listing that was not
     * null.
     */
    private static int count;

    public CheckForFiles(Context c, NotificationManager mNM, FileObserverModal modal) {
        this.c = c;
        this.modal = modal;
        this.helperMethods = new HelperMethods(c);
        this.mNM = mNM;
    }

    public CheckForFiles start() {
        CheckForNewFiles();
        return this;
    }

    public NotificationCompat.Builder getBuilder() {
        return notification;
    }

    /**
     * This is where the actual checking takes place. Checks
     * for permissions first and then checks for the array
     * within the directory to see if files exist.
     */
    private void CheckForNewFiles() {
        //Check for permissions, if no permission, return
        int writePermission = ContextCompat.checkSelfPermission(c, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermission = ContextCompat.checkSelfPermission(c, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Missing either storage permission skips the whole check, so no notice is posted and no
        // timestamp changes.
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        //Check if the path we want to access actually exists... if not then make it.
        File fileStatus = new File(modal.getPath());
        if (fileStatus.isFile()) {
            fileStatus.delete();
        }
        if (!fileStatus.isDirectory()) {
            fileStatus.mkdirs();
        }
        if (!fileStatus.exists()) {
            fileStatus.mkdirs();
        }

        File[] statusFiles = null;

        if (fileStatus.isDirectory()) {
            try {
                statusFiles = new File(modal.getPath()).listFiles();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        SharedPreferences sharedPref = c.getSharedPreferences(modal.getSharedPrefName(), Context.MODE_PRIVATE);
        // Read once before the loop, so timestamps saved by notices inside the loop do not affect
        // it. With three new images, id number is posted three times and the last post stands.
        Date lastModDate = new Date(sharedPref.getLong(modal.getSharedPrefName(), System.currentTimeMillis()));
        if (statusFiles != null) {
            count = statusFiles.length;
        }
        if (statusFiles != null) {
            if (count > 0) {
                for (File statusFile : statusFiles) {
                    Date fileDate = new Date(statusFile.lastModified());
                    if (fileDate.compareTo(lastModDate) > 0) {
                        // The two checks are independent ifs, so a file accepted by both would get
                        // both an image and a video notice.
                        if (HelperMethods.isImage(statusFile))
                            showImageStatusNotification(modal);
                        if (HelperMethods.isVideo(statusFile))
                            showVideoStatusNotification(modal);
                    }
                }
            }
        }
    }

    private void showImageStatusNotification(final FileObserverModal modal) {
        notification = new NotificationCompat.Builder(c, "1111");
        Intent toLaunch = new Intent(c, modal.getIntentClass());
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code number, 1 for NORMAL, with flags 0. A later call with an equal Intent and
        // the same code gets back the existing PendingIntent.
        PendingIntent intentBack = PendingIntent.getActivity(c, modal.getNumber(), toLaunch, 0);


        //Create the notification channel on any device that has API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_SERVICE_ID = "1111";
            String CHANNEL_SERVICE_NAME = "New Image Status";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_SERVICE_ID, CHANNEL_SERVICE_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            mNM.createNotificationChannel(notificationChannel);
        }

        notification.setContentTitle(modal.getNotifTitle())
                .setContentText("New Image Status, Refresh Now!")
                .setContentIntent(intentBack)
                .setSmallIcon(modal.getIcon())
                .setShowWhen(true)
                .setVibrate(new long[]{0, 100, 100, 100})
                .setColor(ContextCompat.getColor(c, R.color.colorAccent));

        notif = notification.build();
        notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        // Posted under id number, so a newer image notice replaces the older one instead of
        // stacking.
        mNM.notify(modal.getNumber(), notif);
        //We need to now update the preferences for the lastModifiedDate
        File latestFile = HelperMethods.getLatestFileFromDir(modal.getPath());

        final long date;

        if (latestFile != null) {
            //if there is a file, we should get its date
            date = latestFile.lastModified();
        } else {
            //But if missing, keep the stored date unchanged
            date = 0;
        }

        final SharedPreferences sharedPref = c.getSharedPreferences(modal.getSharedPrefName(), Context.MODE_PRIVATE);
        // File.lastModified also returns 0 for a file that vanished or cannot be read, so that
        // case keeps the old stored time as well.
        if (date != 0) {
            sharedPref.edit().putLong(modal.getSharedPrefName(), date).apply();
        }
    }

    private void showVideoStatusNotification(final FileObserverModal modal) {
        notification = new NotificationCompat.Builder(c, "2222");
        Intent toLaunch = new Intent(c, modal.getIntentClass());
        toLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // number + 1 keeps the video PendingIntent and notification apart from the image ones,
        // e.g. code and id 2 for NORMAL against 1 and 1 for images.
        PendingIntent intentBack = PendingIntent.getActivity(c, (modal.getNumber() + 1), toLaunch, 0);

        //Create the notification channel on any device that has API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_VIDEO_STATUS_ID = "2222";
            String CHANNEL_VIDEO_STATUS_NAME = "New Video Status";
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_VIDEO_STATUS_ID, CHANNEL_VIDEO_STATUS_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            mNM.createNotificationChannel(notificationChannel);
        }

        notification.setContentTitle(modal.getNotifTitle())
                .setContentText("New Video Status, Refresh Now!")
                .setContentIntent(intentBack)
                .setSmallIcon(modal.getIcon())
                .setShowWhen(true)
                .setVibrate(new long[]{0, 100, 100, 100})
                .setColor(ContextCompat.getColor(c, R.color.colorAccent));

        notif = notification.build();
        notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

        mNM.notify(modal.getNumber() + 1, notif);
        //We need to now update the preferences for the lastModifiedDate
        File latestFile = HelperMethods.getLatestFileFromDir(modal.getPath());

        final long date;

        if (latestFile != null) {
            //if there is a file, we should get its date
            date = latestFile.lastModified();
        } else {
            //But if missing, keep the stored date unchanged
            date = 0;
        }

        final SharedPreferences sharedPref = c.getSharedPreferences(modal.getSharedPrefName(), Context.MODE_PRIVATE);
        if (date != 0) {
            sharedPref.edit().putLong(modal.getSharedPrefName(), date).apply();
        }
    }
}
