/*
 * Checks what MainActivity starts besides the grids. It covers the what's-new dialog and the
 * stored latest-status markers, the launch and day thresholds of the rate and suggestion prompts
 * and what their buttons do, and the parallel-space check dialogs. It also covers the update check
 * against a local HTTP server, which posts an ongoing notification. Launches are counted by
 * building fresh activities until a dialog with a given positive label shows, and background work
 * is awaited by draining AsyncTask's thread pool and the main looper.
 */
package com.galvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.galvinor.act.stock.core.MainActivity;
import com.galvinor.utils.UpdateHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.ThreadPoolExecutor;

import updateserver.UpdateServer;

public class StartupTest extends AppTest {

    /**
     * The notification id under which the update notice is posted; the tests only look it up by
     * this id.
     */
    private static final int UPDATE_NOTICE = 489610298;

    /**
     * The package manager's mutable record, so changing versionCode or firstInstallTime here
     * changes what the app reads on its next launch.
     */
    private PackageInfo packageInfo() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    /** The showing dialog whose positive button says so, if any. */
    private static AlertDialog dialog(String positive) {
        // Returns the first shown AlertDialog that is still showing and whose positive button
        // label equals the given text.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && positive.equals(((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).getText().toString()))
                return (AlertDialog) dialog;
        return null;
    }

    /** Opens the app up to max times; returns the launch that shows the dialog, or 0. */
    private int launchesUntil(String positive, int max) {
        // Each pass resets the dialog record so a dialog from an earlier launch is not counted,
        // then builds a new activity with no intent. For example, the rate prompt first shows on
        // pass 5.
        for (int i = 1; i <= max; i++) {
            ShadowDialog.reset();
            Robolectric.buildActivity(MainActivity.class).setup();
            if (dialog(positive) != null)
                return i;
        }
        return 0;
    }

    /**
     * Waits until the pool has no running or queued task, then idles the main looper so results
     * posted back from the update check are applied.
     */
    private void waitForUpdateCheck() {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void whatsNewShowsOnFirstRunAndAfterAnUpdate() throws Exception {
        // A status exists only in the business folder. After launch, that file's time is stored
        // under businessLatestFile, and gbLatestFile is never written because its folder is
        // absent.
        File business = storage("WhatsApp Business/Media/.Statuses/b.jpg");
        business.getParentFile().mkdirs();
        Files.write(business.toPath(), new byte[]{1});
        launch(app);
        assertNotNull(dialog("Great!"));
        assertEquals(business.lastModified(), app.getSharedPreferences("businessLatestFile", Context.MODE_PRIVATE).getLong("businessLatestFile", 0));
        assertFalse(app.getSharedPreferences("gbLatestFile", Context.MODE_PRIVATE).contains("gbLatestFile"));

        // A second launch at the same version shows nothing; raising versionCode by one makes the
        // next launch show the dialog again.
        assertEquals(0, launchesUntil("Great!", 1));
        packageInfo().versionCode++;
        assertEquals(1, launchesUntil("Great!", 1));
    }

    @Test
    public void rateDialogNeedsLaunchesAndDays() throws Exception {
        // With the install time set to now, the days threshold is not met, so five launches show
        // nothing.
        packageInfo().firstInstallTime = System.currentTimeMillis();
        assertEquals(0, launchesUntil("Rate", 5));

        // A stored date 4 days back meets the 3-day threshold, so the fifth launch shows the
        // prompt. Pressing negative restarts the count, while positive opens the store and stops
        // it.
        app.getSharedPreferences("rateThreshold", Context.MODE_PRIVATE).edit().putLong("date", System.currentTimeMillis() - 4 * 86_400_000L).commit();
        assertEquals(5, launchesUntil("Rate", 5));
        press(dialog("Rate"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, launchesUntil("Rate", 5));
        press(dialog("Rate"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=com.galvinor"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, launchesUntil("Rate", 10));
    }

    @Test
    public void rateDialogNeverStopsIt() throws Exception {
        // With the default install time, five launches are enough; the neutral button then stops
        // the prompt for good.
        assertEquals(5, launchesUntil("Rate", 5));
        press(dialog("Rate"), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, launchesUntil("Rate", 10));
    }

    @Test
    public void suggestionDialogShowsAfterItsLaunchesUntilShown() throws Exception {
        // An install 6 days old meets the 5-day threshold, so the seventh launch shows the prompt;
        // negative restarts the count and positive opens the store search and stops it.
        packageInfo().firstInstallTime = System.currentTimeMillis() - 6 * 86_400_000L;
        assertEquals(7, launchesUntil("Show Now", 7));
        press(dialog("Show Now"), DialogInterface.BUTTON_NEGATIVE);
        assertEquals(7, launchesUntil("Show Now", 7));
        press(dialog("Show Now"), DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://search?q=pub:examplepublisher"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals(0, launchesUntil("Show Now", 14));
    }

    @Test
    public void parallelSpaceCheckFindsItOnlyWithItsStatuses() throws Exception {
        MainActivity main = launch(app).get();
        shadowOf(main).clickMenuItem(R.id.parallel_space);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(checking.isShowing());
        // The checking dialog closes after 3.5 seconds. Without the package, the result dialog has
        // no Purchase button but shows its negative button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertFalse(checking.isShowing());
        assertNull(dialog("Purchase"));
        assertEquals(View.VISIBLE, ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());

        // Installing the package and creating its statuses folder make the check offer Purchase.
        PackageInfo parallelSpace = new PackageInfo();
        parallelSpace.packageName = "com.lbe.parallel.intl";
        shadowOf(app.getPackageManager()).installPackage(parallelSpace);
        storage("parallel_intl/0/WhatsApp/Media/.Statuses").mkdirs();
        shadowOf(main).clickMenuItem(R.id.parallel_space);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        press(dialog("Purchase"), DialogInterface.BUTTON_POSITIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the app while the update server stand-in, at the app's setting, offers this version. */
    private void launchWithServerOffering(int versionCode, String versionName) throws Exception {
        // The server offers this JSON on the port taken from the update_url resource; the finally
        // block stops it even when launch or the wait fails.
        File json = File.createTempFile("version", ".json");
        Files.write(json.toPath(), ("{\"version_code\": " + versionCode + ", \"version_name\": \"" + versionName + "\"}").getBytes());
        HttpServer server = UpdateServer.start(json, Uri.parse(app.getString(R.string.update_url)).getPort());
        try {
            launch(app);
            waitForUpdateCheck();
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void newerVersionOnTheServerPostsAnUpdateNotice() throws Exception {
        // A higher version code makes the check post an ongoing notice whose title includes the
        // offered version name, and isupdateAvailable reports true.
        launchWithServerOffering(packageInfo().versionCode + 1, "9.9");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification update = shadowOf(manager).getNotification(UPDATE_NOTICE);
        assertEquals("Update Available! (9.9)", update.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue((update.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(new UpdateHelper(app).isupdateAvailable());

        // After the notices are cancelled, a plain launch with no server posts the notice again.
        manager.cancelAll();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNotNull(shadowOf(manager).getNotification(UPDATE_NOTICE));

        //The tap goes to a receiver that the manifest declares, which opens the store in a new task
        app.getPackageManager().getReceiverInfo(shadowOf(update.contentIntent).getSavedIntent().getComponent(), 0);
        update.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(manager).getNotification(UPDATE_NOTICE));
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.galvinor"), store.getData());
        assertTrue((store.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void noNewerVersionOrNoServerPostsNothing() throws Exception {
        // An equal version code posts nothing and stores no version_code.
        launchWithServerOffering(packageInfo().versionCode, "1.0");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(manager).getNotification(UPDATE_NOTICE));
        assertFalse(app.getSharedPreferences("isAppUpdated", Context.MODE_PRIVATE).contains("version_code"));

        // A launch with no server also posts nothing, and the tabs still load.
        status("a.jpg", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTabs(main);
        waitForUpdateCheck();
        assertNull(shadowOf(manager).getNotification(UPDATE_NOTICE));
        assertEquals(java.util.Collections.singletonList("a.jpg"), listed(main, R.id.images));
    }
}
