/*
 * Checks the status-watching NotificationService under Robolectric, from launching the app through
 * to the notices it posts. Each test either opens the app with openApp, which takes the service
 * intent the app started and builds that service, or, in the settings test, builds the service
 * from the intent the boot broadcast started. The test then writes status files and waits for
 * notices by id: 1 for an image, 2 for a video and 3 for an auto-save. The service controller is
 * kept in a field so the @After method can destroy it and wait out the service's timer threads
 * before the next test starts.
 */
package com.galvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;

import com.galvinor.act.stock.core.MainActivity;
import com.galvinor.act.stock.core.SettingsActivity;
import com.galvinor.services.NotificationService;
import com.galvinor.services.tasks.AutoSave;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.nio.file.Files;

public class WatcherTest extends AppTest {

    /**
     * Stays null in a test that builds no service, which is why stopService checks it before
     * calling destroy.
     */
    private ServiceController<NotificationService> service;

    @After
    public void stopService() throws InterruptedException {
        if (service != null)
            service.destroy();
        //a check still running on the stopped service's timer ends before the next test
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().startsWith("Timer-"))
                thread.join(15_000);
    }

    /** Opens the app with one status in the folder, or none, and runs the service that it starts. */
    private NotificationService openApp(boolean withStatus) throws Exception {
        if (withStatus)
            status("seen.jpg", 30);
        // The folder is made even when no status is written, so the empty-folder test opens the
        // app with the folder present but empty.
        storage("WhatsApp/Media/.Statuses").mkdirs();
        launch(app);
        // The intent is the one that launching the app started, so the assertion proves the app
        // itself targets NotificationService.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NotificationService.class.getName(), start.getComponent().getClassName());
        // Robolectric does not run a started service by itself, so create and startCommand drive
        // its lifecycle here.
        service = Robolectric.buildService(NotificationService.class, start).create().startCommand(0, 1);
        return service.get();
    }

    /**
     * The service posts a notice some time after the status file is written, so this polls until
     * that id appears rather than reading it at once.
     */
    private Notification notice(final int id) {
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(manager).getNotification(id) != null);
        return shadowOf(manager).getNotification(id);
    }

    /** The registered dismissal receivers, the manifest's entry among them. */
    private long dismissalReceivers() {
        // Counts the receivers by their class, so the test can compare the count before and after
        // a later check.
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.broadcastReceiver instanceof AutoSave.AutoSaveDismissalReceiver).count();
    }

    private static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    @Test
    public void newStatusesAreAnnouncedAndTheNoticeOpensTheApp() throws Exception {
        NotificationService running = openApp(true);
        // With auto_save off, the foreground notice tells the user that new statuses will be
        // announced.
        assertEquals("You will be Notified when a New Status is available!", text(shadowOf(running).getLastForegroundNotification()));

        status("new.jpg", 0);
        Notification image = notice(1);
        assertEquals("New Image Status, Refresh Now!", text(image));
        //its icon shows: a size and an opaque fill
        GradientDrawable icon = (GradientDrawable) image.getSmallIcon().loadDrawable(app);
        assertTrue(icon.getIntrinsicWidth() > 0 && Color.alpha(icon.getColor().getDefaultColor()) == 255);
        // Sending the notice's content intent must start MainActivity.
        image.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing notice 1 here lets the assertNull below show that the later image file did not
        // post an image notice again.
        manager.cancelAll();
        status("older.jpg", 60);
        status("new.mp4", 0);
        assertEquals("New Video Status, Refresh Now!", text(notice(2)));
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void autoSaveSavesNewStatusesAlongsideTheNotice() throws Exception {
        // commit writes the preference at once, so the service reads auto_save as true when it
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_save", true).commit();
        openApp(true);
        status("new.jpg", 0);
        Notification saved = notice(3);
        assertEquals("New Status Saved (Auto Save)", text(saved));
        assertArrayEquals("new.jpg".getBytes(), Files.readAllBytes(storage("StorySaver/new.jpg").toPath()));
        assertEquals("New Image Status, Refresh Now!", text(notice(1)));
        // Only the status written after the app opened is saved; seen.jpg, present at open, is
        // not.
        assertFalse(storage("StorySaver/seen.jpg").exists());

        // getReceiverInfo throws NameNotFoundException unless the notice's intent names a receiver
        // declared in the manifest, so this line fails the test when none is declared.
        app.getPackageManager().getReceiverInfo(shadowOf(saved.contentIntent).getSavedIntent().getComponent(), 0);
        saved.contentIntent.send();
        // Sending the auto-save notice's intent must remove notice 3.
        waitFor(() -> shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3) == null);

        //a later check saves the next status without registering another dismissal receiver
        long receivers = dismissalReceivers();
        status("next.jpg", 0);
        assertEquals("New Status Saved (Auto Save)", text(notice(3)));
        assertEquals(receivers, dismissalReceivers());
    }

    @Test
    public void aFirstOpenWithAnEmptyFolderCountsTheNextStatusAsNew() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("auto_save", true).commit();
        openApp(false);
        status("new.jpg", 0);
        assertEquals("New Image Status, Refresh Now!", text(notice(1)));
        // With auto_save on, one new status gives both the image notice and the save notice.
        assertEquals("New Status Saved (Auto Save)", text(notice(3)));
        assertTrue(storage("StorySaver/new.jpg").exists());
    }

    @Test
    public void settingsDecideWhetherTheServiceRunsAndWhatItDoes() throws Exception {
        MainActivity main = launch(app).get();
        // The menu click starts SettingsActivity, and the test builds that activity from the
        // intent it started.
        shadowOf(main).clickMenuItem(R.id.settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        SwitchPreference notify = (SwitchPreference) settings.findPreference("notify");
        SwitchPreference autoSave = (SwitchPreference) settings.findPreference("auto_save");
        // Defaults: notify on, auto_save off.
        assertTrue(notify.isChecked());
        assertFalse(autoSave.isChecked());

        // Cleared so that the check below sees only what the boot broadcast starts.
        shadowOf(app).clearStartedServices();
        notify.setChecked(false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> true);
        // With notify off and auto_save off, booting starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        // Turning on auto_save alone makes boot start the service again, and its foreground notice
        // then reports saving.
        autoSave.setChecked(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> true);
        service = Robolectric.buildService(NotificationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        assertEquals("New Statuses will be Saved whenever available!", text(shadowOf(service.get()).getLastForegroundNotification()));
    }
}
