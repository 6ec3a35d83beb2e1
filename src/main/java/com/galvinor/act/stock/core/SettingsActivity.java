package com.galvinor.act.stock.core;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.galvinor.R;

/**
 * Settings: "notify" and "auto_save", which the NotificationService and the BootReceiver read
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }
}
