/*
 * App-wide helpers that all share one static Context. They copy a status file into a StorySaver
 * folder and register the copy with the media scanner, load banner and interstitial ads, and check
 * permissions, running services and installed packages. They also record the newest status file
 * time for each source folder in SharedPreferences. CheckIfNewVersion is the upgrade entry point:
 * it shows a what's-new dialog once per version code, then refreshes the business and GB
 * timestamps. Each constructor call overwrites the static context, so the most recently
 * constructed instance decides the context every instance uses.
 */
package com.galvinor.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.galvinor.R;
import com.galvinor.act.stock.core.Splash;
import com.galvinor.utils.callback.InterstitialCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

@SuppressWarnings({"ResultOfMethodCallIgnored", "SpellCheckingInspection"})
public class HelperMethods {


    @SuppressLint("StaticFieldLeak")
    private static Context classContext;
    private static final String PRIVATE_PREF = "myapp";
    private static final String VERSION_KEY = "version_number";

    public HelperMethods(Context context) {
        classContext = context;
    }

    // Copies the file to <external storage>/StorySaver/<same name>, overwriting the contents of a
    // same-named file, then asks the media scanner to index the copy. Any exception, including a
    // failed copy, is only logged, so the caller gets no sign of failure.
    public void transfer(File file) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getAbsolutePath();
            String destinationPath = filePath + "/StorySaver/";
            String fileName = file.getName();
            File destFile = new File(destinationPath + fileName);
            copyFile(file, destFile);
            // let the media scanner pick up the copied file
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // KitKat and later scan through MediaScannerConnection. Older releases get the
                // ACTION_MEDIA_SCANNER_SCAN_FILE broadcast for the same path instead.
                MediaScannerConnection.scanFile(classContext, new String[]{destinationPath + file.getName()}, null,
                        null);
            } else {
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(new File(destinationPath + fileName)));
                classContext.sendBroadcast(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Status Saver", " " + e.getMessage());
        }

    }

    // Creates missing parent folders and the target file, then copies the source bytes in one
    // channel transfer that starts at offset 0 with the whole source size as the count.
    private void copyFile(File src, File dest) throws IOException {

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            if (!dest.getParentFile().exists()) {
                //noinspection ResultOfMethodCallIgnored
                dest.getParentFile().mkdirs();
            }

            if (!dest.exists()) {
                //noinspection ResultOfMethodCallIgnored
                dest.createNewFile();
            }

            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dest).getChannel();
            outChannel.transferFrom(inChannel, 0, inChannel.size());

        } finally {
            // The nested finally closes the output channel even if closing the input channel
            // throws.
            try {
                if (inChannel != null) {
                    inChannel.close();
                }
            } finally {
                if (outChannel != null) {
                    outChannel.close();
                }
            }

        }
    }

    public void loadBannerAd(final AdView adView) {
        // Initializes the Mobile Ads SDK with the app id from resources before each banner
        // request.
        MobileAds.initialize(classContext, classContext.getString(R.string.your_admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The banner is made visible only on a successful load and set to GONE on failure, so it
        // takes no layout space.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

    }

    // Sets the unit id, routes the ad's close event to the callback, then starts loading. This
    // method never shows the ad; that is left to the caller once loading is done.
    public void loadInterstitial(InterstitialAd interstitialAd, @NonNull final InterstitialCallback interstitialCallback) {
        interstitialAd.setAdUnitId(classContext.getString(R.string.your_interstitial_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialCallback.onInterstitialClosed();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    // Same as loadBannerAd, but a successful load also dismisses the given snackbar if it is
    // showing. A null snackbar is allowed.
    public void GB_loadBannerAd(final AdView adView, final Snackbar snackbar) {

        MobileAds.initialize(classContext, classContext.getString(R.string.your_admob_app_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
                if (snackbar != null
                        && snackbar.isShown())
                    snackbar.dismiss();

            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                adView.setVisibility(View.GONE);
            }
        });

    }

    public void removeAds(ViewGroup viewGroup, AdView adView) {
        viewGroup.removeView(adView);
    }

    // Scans the running services linearly and matches them by fully qualified class name.
    // Integer.MAX_VALUE asks for the list without a size limit.
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) classContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Inner listener whose only action is closing the dialog. It is used by the what's-new
    // dialog's button.
    class DismissClickListener implements DialogInterface.OnClickListener
    {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }

    }

    // Example: stored 12 and installed 13 shows the dialog, stores 13, and refreshes the business
    // and GB timestamps; a second call then does nothing. On a first run nothing is stored, so 0
    // is used and the dialog shows. If the package lookup fails, the current version stays 0 and
    // nothing happens.
    public void CheckIfNewVersion(Context context) {

        SharedPreferences sp = context.getSharedPreferences(PRIVATE_PREF, Context.MODE_PRIVATE);

        int savedVersionCode = sp.getInt(VERSION_KEY, 0);

        int appCurrentVersion = 0;

        try {
            // The package name comes from the static context, while the preferences come from the
            // argument.
            appCurrentVersion  = context.getPackageManager().getPackageInfo(classContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(appCurrentVersion > savedVersionCode) {

            showWhatsNewDialog(context);

            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(VERSION_KEY, appCurrentVersion);
            editor.apply();

            //record the newest business and gb status timestamps
            
            updateBusinessDataFiles();
            updateGBDataFiles();

        }

    }

    @SuppressLint("InflateParams")
    private void showWhatsNewDialog(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("Whats New")
                .setCancelable(false)
                .setView(LayoutInflater.from(context).inflate(R.layout.dialog_whatsnew,null))
                .setPositiveButton("Great!", new DismissClickListener())
                .create()
                .show();
    }

    // Returns the entry with the greatest lastModified time. It returns null when the path is
    // missing, not a directory, unreadable or empty, because listFiles gives null or an empty
    // array then. Ties keep the earlier-listed entry, and a subdirectory can be returned, which is
    // why callers check isFile.
    public static File getLatestFileFromDir(String dirPath) {
        File dir = new File(dirPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }
        File lastModifiedFile = files[0];
        for (int i = 1; i < files.length; i++) {
            if (lastModifiedFile.lastModified() < files[i].lastModified()) {
                lastModifiedFile = files[i];
            }
        }

        return lastModifiedFile;
    }


    // True only when both external storage read and write permissions are granted.
    public boolean arePermsGranted() {
        return ((ContextCompat.checkSelfPermission(classContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                (ContextCompat.checkSelfPermission(classContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED));
    }

    // Starts the splash screen in a new task, clearing activities above it and keeping it out of
    // history and recents, then finishes the current activity.
    public void navigateToSplash() {
        Intent intent = new Intent(classContext, Splash.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        classContext.startActivity(intent);
        ((AppCompatActivity) classContext).finish();
    }

    // Stores one timestamp under both latest-file keys. Example: if the newest status was modified
    // at 1000, both entries hold 1000; with an empty or missing folder, both hold the current
    // time.
    public void updateDataFiles() {
        File latestFile = HelperMethods.getLatestFileFromDir(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.Path);
        //with no status yet, every status from this open on is new
        long latest = latestFile == null || !latestFile.isFile() ? System.currentTimeMillis() : latestFile.lastModified();
        //the watcher and the auto save each count a status as new from here
        for (String key : new String[]{Constants.Latest_File_SharedPrefs_Key, Constants.AutoSave_Latest_File_SharedPrefs_Key})
            classContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putLong(key, latest).apply();
    }

    // Records the modified time of the newest business status file. When the newest entry is not a
    // regular file, or the folder is empty or missing, the stored value is left unchanged. The
    // literal key equals the Business_Latest_File_SharedPrefs_Key value.
    private void updateBusinessDataFiles() {

        File statusesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.Business_Path);
        File latestFile = HelperMethods.getLatestFileFromDir(statusesDir.getAbsolutePath());
        if (latestFile == null || !latestFile.isFile())
            return;
        //noinspection ConstantConditions
        classContext.getSharedPreferences(Constants.Business_Latest_File_SharedPrefs_Key, Context.MODE_PRIVATE).edit().
                putLong("businessLatestFile", latestFile.lastModified()).apply();
    }

    // Same as updateBusinessDataFiles, for the GB status folder and the
    // GB_Latest_File_SharedPrefs_Key file, whose value the literal key equals.
    private void updateGBDataFiles() {
        File statusesDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.GB_Path);
        File latestFile = HelperMethods.getLatestFileFromDir(statusesDir.getAbsolutePath());
        if (latestFile == null || !latestFile.isFile())
            return;
        classContext.getSharedPreferences(Constants.GB_Latest_File_SharedPrefs_Key, Context.MODE_PRIVATE).edit().
                putLong("gbLatestFile", latestFile.lastModified()).apply();

    }

    // Checks presence by package name: getPackageInfo throws NameNotFoundException when the
    // package is not installed.
    public boolean isGBInstalled() {
        try {
            classContext.getPackageManager().getPackageInfo("com.gbwhatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }

    }

    public boolean isBusinessInstalled() {
        try {
            classContext.getPackageManager().getPackageInfo("com.whatsapp.w4b", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    // Check the status is image or video
    public static boolean isImage(File file) {
        // The suffix match is case-sensitive, so names ending in .JPG or .PNG are not counted as
        // images.
        return file.getName().endsWith(".jpg") || file.getName().endsWith(".jpeg") || file.getName().endsWith(".gif") || file.getName().endsWith(".png");
    }

    public static boolean isVideo(File file) {
        // The same rule applies to videos, and a file can match neither check.
        return file.getName().endsWith(".mp4") || file.getName().endsWith(".avi") || file.getName().endsWith(".mkv") || file.getName().endsWith(".3gp");
    }



}
