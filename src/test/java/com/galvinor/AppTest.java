package com.galvinor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galvinor.act.stock.core.MainActivity;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

/** What the tests share: the statuses folder, the user's way in, and waiting for the app's background work. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Robolectric gives each test its own application, so preferences and files start empty.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    protected static File storage(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    /** A status file, made minutesAgo minutes ago. */
    protected static File status(String name, int minutesAgo) throws Exception {
        // Every status goes under this folder in emulated external storage, which the tabs list.
        File file = storage("WhatsApp/Media/.Statuses/" + name);
        file.getParentFile().mkdirs();
        // The content is the file's own name, so tests can compare a saved copy against it.
        Files.write(file.toPath(), name.getBytes());
        // The long literal keeps the product from overflowing int; 30 minutes gives 1,800,000 ms
        // back. These times decide the listing order.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60_000L);
        return file;
    }

    /** Starts the launcher activity and answers its storage prompt; returns what it then started. */
    protected static Intent answerPrompt(Application app, boolean allow) throws Exception {
        // The launcher activity is resolved from the manifest rather than named here.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<?> splash = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), launch).setup();
        ShadowActivity.PermissionsRequest request = shadowOf(splash.get()).getLastRequestedPermission();
        // Grant before delivering the result, so the app's own permission check already sees it.
        if (allow)
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cleared so the intent returned is only what the answer started; it is null when nothing
        // was started.
        shadowOf(app).clearNextStartedActivities();
        // 0 is PERMISSION_GRANTED and -1 is PERMISSION_DENIED, one entry per requested permission.
        int result = allow ? 0 : -1;
        splash.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result, result});
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the app as a new user would, allowing storage, and waits for both tabs to load. */
    protected static ActivityController<MainActivity> launch(Application app) throws Exception {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, answerPrompt(app, true)).setup();
        waitForTabs(main.get());
        return main;
    }

    protected static void waitForTabs(final MainActivity main) {
        //the tabs load on AsyncTask's serial executor: a mark queued behind them runs once they are read
        final CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        waitFor(() -> read.getCount() == 0);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Both adapters being set means both tabs have bound their results.
                return grid(main, R.id.images).getAdapter() != null && grid(main, R.id.videos).getAdapter() != null;
            }
        });
    }

    protected static void waitFor(BooleanSupplier condition) {
        // Gives up after 15 seconds with an AssertionError.
        long end = System.currentTimeMillis() + 15_000;
        do {
            // Idling runs what background work posted to the main thread before the condition is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    /** Presses a dialog's button, whose click the dialog hands on through the main looper. */
    protected static void press(android.app.AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static GridView grid(MainActivity main, int tab) {
        // Both tabs use the same grid id, so the search has to start inside the tab's container.
        return main.findViewById(tab).findViewById(R.id.recycler_view);
    }

    /** What a tab lists: its items' names, or its empty text. */
    protected static List<String> listed(MainActivity main, int tab) {
        List<String> names = new ArrayList<>();
        GridView grid = grid(main, tab);
        TextView empty = main.findViewById(tab).findViewById(R.id.empty_view);
        // The empty text counts only while it is visible.
        if (empty.getVisibility() == View.VISIBLE)
            names.add(empty.getText().toString());
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++)
            names.add(grid.getAdapter().getView(i, null, grid).getContentDescription().toString());
        return names;
    }
}
