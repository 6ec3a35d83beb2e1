/*
 * Decides on each start() call whether to show a dialog that opens a store search, and shows it.
 * handleCounts keeps a launch counter, a first-install time and a never-suggest flag in the
 * "suggestionsThreshold" preferences. The counter cycles from 0 up to mCount and then resets. Only
 * the call that reaches mCount can show the dialog, and only if the flag is unset and at least
 * mDays have passed since install. setLaunchCount and setDays must be called before start for
 * their values to apply.
 */
package com.galvinor.utils.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import com.galvinor.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class AppSuggestionDialog {

    private Context mActivity;
    private int mCount = 0;
    private int mDays = 0;
    private SharedPreferences sp;

    public AppSuggestionDialog(Context context) {
        this.mActivity = context;
    }

    /**
     * Stores count minus one because the stored counter starts at 0: setLaunchCount(3) gives
     * mCount 2, so the counter runs 0, 1, 2 and every third start call is eligible.
     */
    public void setLaunchCount(int count) {
        mCount = count-1;
    }

    public void setDays(int days) {
        mDays = days;
    }

    public void start() {
        handleCounts();
    }

    private void handleCounts() {
        sp = mActivity.getSharedPreferences("suggestionsThreshold", Context.MODE_PRIVATE);
        int c = sp.getInt("count", 0);
        boolean neverSuggest = sp.getBoolean("neverSuggest", false);

        // A stored date of 0 means none has been recorded yet; the package's first install time is
        // used instead, or the current time if the package lookup fails.
        if (sp.getLong("date", 0) == 0) {
            Date date = new Date();
            try {
                PackageInfo packageInfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
                date = new Date(packageInfo.firstInstallTime);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            sp.edit().putLong("date", date.getTime()).apply();
            Log.d("First install: ", "" + date.toString());
        }

        // c was read before this write, so the test below uses the value that matched rather than
        // the reset one.
        if (c == mCount) {
            sp.edit()
                    .putInt("count", 0)
                    .apply();
        } else {
            sp.edit()
                    .putInt("count", c + 1)
                    .apply();
        }

        Date firstInstallDate = new Date(sp.getLong("date", 0));
        // For example, setDays(7) gives 604,800,000 ms; with the default of 0 the age test passes
        // whenever the clock is not behind the install time.
        long diff = TimeUnit.DAYS.toMillis(mDays);

        if (c == mCount && !neverSuggest && (new Date().getTime() - firstInstallDate.getTime()) >= diff) {
            checkAndShowDialog();
        }
    }


    private void checkAndShowDialog() {
        final LayoutInflater inflater = LayoutInflater.from(mActivity);
        AlertDialog.Builder dialog = new AlertDialog.Builder(mActivity);
        dialog.setCancelable(false);
        dialog.setView(inflater.inflate(R.layout.suggestion_dialog, null));
        dialog.setPositiveButton("Show Now", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    Toast.makeText(mActivity, "Thank You", Toast.LENGTH_SHORT).show();
                    sp = mActivity.getSharedPreferences("suggestionsThreshold", Context.MODE_PRIVATE);
                    // The flag is saved before the store is launched, so it stays set even if no
                    // activity handles the market link.
                    sp.edit().putBoolean("neverSuggest", true).apply();
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:examplepublisher")));
                    dialog.dismiss();
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(mActivity, "Ehh!, Seems like PlayStore is Disabled or is not Found", Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }
}
