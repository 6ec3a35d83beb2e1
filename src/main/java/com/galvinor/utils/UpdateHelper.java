/*
 * Tells the user about a newer app version through a notification. checkForUpdate first trusts a
 * version code cached in the isAppUpdated preferences. Only when nothing is cached, or the cached
 * code is not newer than the installed one, does it fetch a JSON document from the update_url
 * resource on an AsyncTask. That task caches a newer code and name and posts the notification.
 * forceUpdate decides whether the notification is ongoing, so it must be set before the
 * notification is built.
 */
package com.galvinor.utils;

import android.annotation.SuppressLint;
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.galvinor.R;
import com.galvinor.modal.UpdaterModal;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class UpdateHelper {

    /**
     * Defaults to true, so the update notification is ongoing unless forceUpdate(false) is called
     * first.
     */
    private boolean forceUpdate = true;
    private SharedPreferences sp;
    private Context classContext;

    public UpdateHelper(Context context) {
        classContext = context;
        // Holds version_code and version_name from the last server reply that was newer than the
        // installed app.
        sp = classContext.getSharedPreferences("isAppUpdated", Context.MODE_PRIVATE);
        context.getApplicationContext().registerReceiver(new NotifActionReceiver(), new IntentFilter());
    }

    public void forceUpdate(boolean force) {
        this.forceUpdate = force;
    }

    public void checkForUpdate() {

        // Example: cached 20 and installed 18 posts the notification without touching the network.
        // Cached 18 after upgrading to 18 falls through to the server check.
        int updateCode = sp.getInt("version_code", 0);
        String updateName = sp.getString("version_name","");

        //if there is update code saved in sp, check if its newer than current installed vers
        if(updateCode != 0) {
            try {
                int currentAppVers = classContext.getPackageManager().getPackageInfo(classContext.getPackageName(), 0).versionCode;

                // if new version is available, show update notif
                if(updateCode > currentAppVers)
                {
                    showUpdateNotif(classContext,updateCode,updateName);
                    return;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // A failed lookup of the app's own package skips both the notification and the
                // server check.
                return;
            }

        }

        //otherwise check server for updates
        new ScanUrlTask(classContext).execute();

    }

    /**
     * Rechecks the code against the installed version, so callers may pass any code; an equal or
     * older code posts nothing.
     */
    private void showUpdateNotif(Context context, int updateCode, final String updateName) {

        int currentAppVersion = 0;
        try {
            currentAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }

        //Show update prompt
        if ( updateCode > currentAppVersion) {
            // The same id serves as the notification id, the PendingIntent request code and the
            // notifID extra, so posting again replaces the earlier notification.
            final int notifID = 489610298;
            Intent intent = new Intent(context, com.galvinor.services.receivers.NotifActionReceiver.class);
            intent.putExtra("notifID", notifID);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notifID, intent, 0);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final String CHANNEL_ID = "2222";
            NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID );
            b.setContentTitle("Update Available! (" + updateName + ")")
                    .setContentIntent(pendingIntent)
                    .setContentText("Update App for New Features & Bug Fixes!")
                    .setSmallIcon(R.drawable.notif)
                    .setVibrate(new long[]{0L, 100L, 100L, 100L})
                    .setOngoing(forceUpdate)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent));

            // Channels exist only from Android O. Creating one again with the same id does not
            // duplicate it, and low importance keeps it silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Status Saver Updater", NotificationManager.IMPORTANCE_LOW);
                channel.enableVibration(false);
                notificationManager.createNotificationChannel(channel);

            }
            Notification notification = b.build();
            // Alerts only once: a repeat notify with the same id updates the notification without
            // sounding again.
            notification.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
            notificationManager.notify(notifID, notification);
        }

    }

    private class NotifActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(intent.getExtras().getInt("notifID"));

            String packName = context.getPackageName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=" + packName));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }

    }

    /**
     * Downloads the update document with a 3 second timeout and browser-like headers, reads the
     * body text as JSON, and copies version_code and version_name into a new UpdaterModal. A JSON
     * error is only logged and the modal is returned without those fields set. Network errors
     * propagate as IOException.
     */
    private UpdaterModal parseJsonObject() throws IOException {

        UpdaterModal modal = new UpdaterModal();

        try {

            // trim drops surrounding whitespace from the URL resource before connecting.
            String jsonString = Jsoup.connect(classContext.getString(R.string.update_url).trim())
                    .ignoreContentType(true)
                    .timeout(3000)
                    .header("Connection", "keep-alive")
                    .header("Cache-Control", "max-age=0")
                    .header("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8")
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.125 Safari/537.36")
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .header("Referer", "Status Saver (App)")
                    .header("Accept-Encoding", "gzip,deflate,sdch")
                    .header("Accept-Language", "en-US,en;q=0.8,ru;q=0.6")
                    .get().body().text();

            JSONObject jsonObject = new JSONObject(jsonString);

            modal.setVersionCode(jsonObject.getInt("version_code"));
            modal.setVersionName(jsonObject.getString("version_name"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return modal;

    }

    @SuppressLint("StaticFieldLeak")
    private class ScanUrlTask extends AsyncTask<String, UpdaterModal, UpdaterModal> {

        private Context context;

        ScanUrlTask(Context context) {
            this.context = context;
        }

        /**
         * Runs off the UI thread. A network failure yields null, which onPostExecute ignores.
         */
        @Override
        protected UpdaterModal doInBackground(String... params) {

            UpdaterModal modal = null;

            try {
                modal = parseJsonObject();
            } catch (IOException ignored) {
            }

            return modal;
        }

        /**
         * Runs on the UI thread. Example: server 15 and installed 14 caches 15 and posts the
         * notification; server 14 caches nothing and showUpdateNotif posts nothing.
         */
        @Override
        protected void onPostExecute(UpdaterModal modal) {

            if(modal!=null) {

                //check if deployed code is newer than current apk
                try {
                    int currentAppVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                    if (modal.getVersionCode() > currentAppVersion)
                    {
                        sp.edit().putInt("version_code", modal.getVersionCode()).putString("version_name",modal.getVersionName()).apply();
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                showUpdateNotif(context,modal.getVersionCode(),modal.getVersionName());
            }

            super.onPostExecute(modal);

        }
    }

    /**
     * Reads only the cache, with no network: true when a cached code exceeds the installed one.
     * Nothing cached, or a failed package lookup, gives false.
     */
    public boolean isupdateAvailable()
    {

        int storedVersion = sp.getInt("version_code", 0);
        int currentVersion = 0;

        if(storedVersion == 0)
        {
            return false;
        }

        try {
              currentVersion = classContext.getPackageManager().getPackageInfo(classContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        return storedVersion > currentVersion;
    }


}
