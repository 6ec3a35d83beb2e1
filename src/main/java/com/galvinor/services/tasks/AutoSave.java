/*
 * Copies each new image or video from a watched directory into StorySaver on external storage and
 * posts a notice for each copy. start() runs synchronously. It needs both storage permissions,
 * makes sure the directory exists and lists it. For each media file modified after the stored
 * timestamp, it builds a notification, stores the directory's newest modification time, and calls
 * transfer. transfer copies the file, has the media scanner index it and posts the notice. The
 * static dismissal receiver cancels a notice when its content intent fires.
 */
package com.galvinor.services.tasks;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galvinor.R;
import com.galvinor.modal.FileObserverModal;
import com.galvinor.utils.HelperMethods;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Date;

public class AutoSave {

    /**
     * Static, so shared by every AutoSave instance; holds the length of the last listing that was
     * not null.
     */
    private static int count;
    /**
     * Static builder replaced for each copied file and returned by getBuilder.
     */
    private static NotificationCompat.Builder notification;
    /**
     * Created and registered once per process on the application context, so its registration
     * outlives the Context passed to any one instance.
     */
    private static AutoSaveDismissalReceiver dismissalReceiver;
    private FileObserverModal modal;
    private Context c;
    private NotificationManager mNM;
    private Notification notif;
    private HelperMethods helperMethods;

    public AutoSave(Context c, NotificationManager mNM, FileObserverModal modal) {
        this.c = c;
        this.modal = modal;
        this.helperMethods = new HelperMethods(c);
        this.mNM = mNM;
        //One dismissal receiver for the app, not a new one on every check
        if (dismissalReceiver == null) {
            dismissalReceiver = new AutoSaveDismissalReceiver();
            c.getApplicationContext().registerReceiver(dismissalReceiver, new IntentFilter());
        }
    }

    public AutoSave start() {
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
        // Both read and write are needed because files are copied out; without either, the check
        // does nothing and the stored timestamp stays as it was.
        if (readPermission != PackageManager.PERMISSION_GRANTED || writePermission != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        //Check if the path we want to access actually exists... if not then make it.
        File fileStatus = new File(modal.getPath());
        // A plain file sitting at the directory path is deleted so mkdirs can create the directory
        // in its place.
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
        // Read once before the loop. With no stored value the default is now, so on a first run
        // only files modified after this moment count, and older files already present are not
        // copied.
        Date lastModDate = new Date(sharedPref.getLong(modal.getSharedPrefName(), System.currentTimeMillis()));
        if (statusFiles != null) {
            count = statusFiles.length;
        }
        if (statusFiles != null) {
            if (count > 0) {
                for (File statusFile : statusFiles) {
                    Date fileDate = new Date(statusFile.lastModified());
                    // compareTo above 0 means strictly newer, so a file whose time equals the
                    // stored value, such as the newest one recorded last time, is skipped.
                    if (fileDate.compareTo(lastModDate) > 0) {
                        if (HelperMethods.isImage(statusFile) || HelperMethods.isVideo(statusFile)) {
                            try {
                                Intent dismissIntent = new Intent(c, AutoSaveDismissalReceiver.class);
                                dismissIntent.putExtra("notifId", modal.getNumber());
                                // The request code is the current millisecond count cut to an int,
                                // so successive copies get different codes and their own
                                // PendingIntents.
                                PendingIntent intent = PendingIntent.getBroadcast(c, (int) System.currentTimeMillis(), dismissIntent, 0);

                                // The channel id must match the "3333" given to the builder below;
                                // creating a channel that already exists again just updates it, so
                                // doing this per file is allowed.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    String CHANNEL_ONE_ID = "3333";
                                    String CHANNEL_ONE_NAME = "Auto Save Status";
                                    NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_LOW);
                                    notificationChannel.enableVibration(false);
                                    mNM.createNotificationChannel(notificationChannel);
                                }
                                notification = new NotificationCompat.Builder(c, "3333");
                                notification.setContentTitle(modal.getNotifTitle())
                                        .setContentText("New Status Saved (Auto Save)")
                                        .setContentIntent(intent)
                                        .setSmallIcon(modal.getIcon())
                                        .setShowWhen(true)
                                        .setVibrate(new long[]{0, 100, 100, 100})
                                        .setColor(ContextCompat.getColor(c, R.color.colorAccent));
                                notif = notification.build();
                                notif.flags |= Notification.FLAG_ONLY_ALERT_ONCE;

                                // Stores the newest time in the whole directory, not this file's.
                                // Later files in the same loop still pass, because they are
                                // compared against lastModDate read before the loop.
                                File latestFile = HelperMethods.getLatestFileFromDir(modal.getPath());
                                long date = 0;
                                if (latestFile != null) {
                                    date = latestFile.lastModified();
                                }
                                c.getSharedPreferences(modal.getSharedPrefName(), Context.MODE_PRIVATE)
                                        .edit()
                                        .putLong(modal.getSharedPrefName(), date)
                                        .apply();

                                // An IOException from the copy is caught below, so the loop goes
                                // on with the next file.
                                transfer(statusFile, notif, modal.getNumber());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Copies statusFile into StorySaver under the same name; FileOutputStream truncates, so an
     * earlier copy with that name is overwritten. It then makes the copy visible to media apps and
     * posts the notification under notifId.
     */
    private void transfer(File statusFile, Notification notification, int notifId) throws IOException {
        String destinationPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/StorySaver/";

        String name = statusFile.getName();

        File dest = new File(destinationPath + name);

        if (!dest.getParentFile().exists()) {
            dest.getParentFile().mkdirs();
        }

        if (!dest.exists()) {
            dest.createNewFile();
        }

        FileChannel inChannel = null, outChannel = null;

        try {
            inChannel = new FileInputStream(statusFile).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();

            outChannel.transferFrom(inChannel, 0, inChannel.size());

            // From KitKat on the scanner is called directly; older versions get the scan broadcast
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                MediaScannerConnection.scanFile(c, new String[]{destinationPath + statusFile.getName()}, null, null);
            } else {
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(destinationPath + statusFile.getName())));
                c.sendBroadcast(scanIntent);
            }

            // Posted only after the copy and scan request succeed; an exception skips the notice.
            mNM.notify(notifId, notification);
        } catch (Throwable t) {
            // Rethrown unchanged; the finally block closes whichever channels were opened either
            // way.
            throw t;
        } finally {

            if (inChannel != null) {
                inChannel.close();
            }

            if (outChannel != null) {
                outChannel.close();
            }
        }
    }

    /**
     * Cancels the notification whose id arrives in the notifId extra, the same key AutoSave puts
     * in the dismiss intent, and then closes system dialogs.
     */
    public static class AutoSaveDismissalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Get the NotificationManager
            NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNM.cancel(intent.getExtras().getInt("notifId"));

            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        }
    }
}
