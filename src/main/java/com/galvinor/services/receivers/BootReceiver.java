package com.galvinor.services.receivers;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;

import com.galvinor.services.NotificationService;

/**
 * BroadcastReceiver that starts the notification service when notifications or auto save are enabled
 */
public class BootReceiver extends BroadcastReceiver {
    /**
     * Handles every intent delivered to it, including the service's destroy broadcast. The
     * defaults match the service: notify on, auto-save off.
     */
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    @Override
    public void onReceive(Context context, Intent intent) {
        //Grab the preference for the notification
        boolean notify = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("notify", true);
        boolean auto_save = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("auto_save", false);
        // On API 26+ the started service must call startForeground soon, and NotificationService
        // does so in onStartCommand.
        if (notify || auto_save)
            ContextCompat.startForegroundService(context, new Intent(context, NotificationService.class));

    }
}
