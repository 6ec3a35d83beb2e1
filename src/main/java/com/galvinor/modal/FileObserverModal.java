/*
 * Holds the settings for one watched directory: its path, the SharedPreferences name used as both
 * file and key for the last seen modification time, the notification id, title and small icon, and
 * the activity class a notification opens.
 */
package com.galvinor.modal;

import android.support.annotation.DrawableRes;

public class FileObserverModal {

    public String path;
    public String sharedPrefName;
    public int number;
    public String notifTitle;
    public int icon;
    public Class intentClass;

    public FileObserverModal(String path, String sharedPrefName, int number, String notifTitle, @DrawableRes int icon, Class<?> intentClass) {
        this.path = path;
        this.sharedPrefName = sharedPrefName;
        this.number = number;
        this.notifTitle = notifTitle;
        this.icon = icon;
        this.intentClass = intentClass;
    }

    public String getPath() {
        return path;
    }

    public String getSharedPrefName() {
        return sharedPrefName;
    }

    public int getNumber() {
        return number;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public int getIcon() {
        return icon;
    }

    public Class getIntentClass() {
        return intentClass;
    }
}
