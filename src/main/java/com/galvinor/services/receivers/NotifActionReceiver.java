/*
 * On each broadcast it cancels the notification whose id comes in the notifID extra and opens the
 * market details page for this app's own package.
 */
package com.galvinor.services.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class NotifActionReceiver extends BroadcastReceiver {

    private final String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    private final String targetPath = ExternalStorageDirectoryPath + "/WhatsApp/Media/.Statuses/";
    private File[] allFiles = new File(targetPath).listFiles();

    @Override
    public void onReceive(Context context, Intent intent) {
        //Get the NotificationManager
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getInt returns 0 for a missing key, so a broadcast without notifID cancels notification
        // 0.
        mNM.cancel(intent.getExtras().getInt("notifID"));
        String myAppPackage = context.getPackageName();
        // FLAG_ACTIVITY_NEW_TASK is required because a receiver's context is not an activity.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myAppPackage)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
