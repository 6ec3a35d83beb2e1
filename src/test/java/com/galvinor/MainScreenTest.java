/*
 * Exercises the main screen end to end under Robolectric. Tests seed status files with chosen
 * ages, launch through the permission prompt, and then check listing order, the empty text and
 * pull-to-refresh. They also cover the viewers and the tab reload on return, selection counting in
 * the action mode, and the save, repost and delete actions. The last test checks that the banner
 * hides. Each test builds on the shared AppTest helpers, and the static action modes are cleared
 * after every test so that no selection leaks between tests.
 */
package com.galvinor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.VideoView;

import com.galvinor.act.stock.core.MainActivity;
import com.galvinor.act.stock.core.Splash;
import com.galvinor.act.viewers.ImageViewer;
import com.galvinor.act.viewers.VideoPlayer;
import com.galvinor.frags.base.BaseImageFragment;
import com.galvinor.frags.base.BaseVideoFragment;
import com.galvinor.utils.HelperMethods;

import org.apache.commons.io.IOUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MainScreenTest extends AppTest {

    /**
     * The text both tabs show when no status is listed; the helper that reads a tab returns it as
     * the tab's only entry.
     */
    private static final String EMPTY = "No Statuses Found! View some in WhatsApp, then pull down to refresh.";

    /** The action modes are static: one left open must not carry over into the next test's activity. */
    @After
    public void closeActionModes() {
        BaseImageFragment.actionMode = null;
        BaseVideoFragment.actionMode = null;
    }

    /**
     * Seeds two images 30 and 10 minutes old, one video 20 minutes old and a text file 5 minutes
     * old. The images tab should list new.png before old.jpg, and no tab should list notes.txt.
     */
    private MainActivity withStatuses() throws Exception {
        status("old.jpg", 30);
        status("new.png", 10);
        status("clip.mp4", 20);
        status("notes.txt", 5);
        return launch(app).get();
    }

    /**
     * Clicks the tab first so its grid is visible and lays out children. The wait needs more
     * children than the position, so asking for a position beyond the items times out after 15
     * seconds.
     */
    private static View item(MainActivity main, int tab, int position) {
        main.findViewById(tab == R.id.images ? R.id.tab_images : R.id.tab_videos).performClick();
        waitFor(() -> grid(main, tab).getChildCount() > position);
        return grid(main, tab).getChildAt(position);
    }

    /**
     * Assumes the tab bar background is a ColorDrawable; the selection test compares this colour
     * before, during and after the action mode.
     */
    private static int tabColour(MainActivity main) {
        return ((ColorDrawable) main.getTabLayout().getBackground()).getColor();
    }

    /**
     * Sends a down at y 10, a move to y 200 and an up at y 300 within 100 ms, a 290-pixel downward
     * drag on the refresh layout.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    @Test
    public void storagePermissionGatesTheMainScreen() throws Exception {
        // Denying storage starts nothing after the prompt and leaves only a toast.
        assertNull(answerPrompt(app, false));
        assertEquals("Storage access is needed to show the statuses", ShadowToast.getTextOfLatestToast());

        ActivityController<MainActivity> main = launch(app);
        // Storage is revoked while the screen runs; on the next resume it must send the user back
        // to Splash and finish.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.pause().resume();
        assertEquals(Splash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void tabsListTheirStatusesNewestFirst() throws Exception {
        MainActivity main = withStatuses();
        // The text file is in neither list, and both images are ordered by modification time,
        // newest first.
        assertEquals(Arrays.asList("new.png", "old.jpg"), listed(main, R.id.images));
        assertEquals(Collections.singletonList("clip.mp4"), listed(main, R.id.videos));
    }

    @Test
    public void emptyFolderShowsEmptyTextAndPullDownReloads() throws Exception {
        MainActivity main = launch(app).get();
        assertEquals(Collections.singletonList(EMPTY), listed(main, R.id.images));
        assertEquals(Collections.singletonList(EMPTY), listed(main, R.id.videos));

        // A file aged 0 minutes appears only after the pull-down reload, since the tab was loaded
        // while the folder was empty.
        status("fresh.jpg", 0);
        pullDown(main.findViewById(R.id.images).findViewById(R.id.ref));
        waitForTabs(main);
        assertEquals(Collections.singletonList("fresh.jpg"), listed(main, R.id.images));
    }

    @Test
    public void tappingAnItemOpensItsViewerAndBackReloadsTheTab() throws Exception {
        MainActivity main = withStatuses();
        // Position 1 of the images tab is old.jpg, because new.png sorts first.
        item(main, R.id.images, 1).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        ActivityController<ImageViewer> viewer = Robolectric.buildActivity(ImageViewer.class, open).setup();
        ImageView image = (ImageView) ((ViewGroup) viewer.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(storage("WhatsApp/Media/.Statuses/old.jpg").getPath(),
                shadowOf(((BitmapDrawable) image.getDrawable()).getBitmap()).getCreatedFromPath());

        status("newer.gif", 0);
        viewer.get().onBackPressed();
        // The viewer's result is handed to the main screen by hand. The RESULT_OK set in the
        // viewer's onCreate triggers the reload that puts newer.gif at the top.
        shadowOf(main).receiveResult(open, shadowOf(viewer.get()).getResultCode(), null);
        waitForTabs(main);
        assertEquals(Arrays.asList("newer.gif", "new.png", "old.jpg"), listed(main, R.id.images));

        // The videos tab holds only clip.mp4, so position 0 is that file.
        item(main, R.id.videos, 0).performClick();
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, shadowOf(app).getNextStartedActivity()).setup().get();
        VideoView video = (VideoView) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(storage("WhatsApp/Media/.Statuses/clip.mp4").getPath(), shadowOf(video).getVideoPath());
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
    }

    @Test
    public void selectionCountsInTheActionModeAndSelectAllToggles() throws Exception {
        MainActivity main = withStatuses();
        // The default tab colour is captured before any selection, to check it is restored when
        // the action mode ends.
        int primary = tabColour(main);
        // A long click starts the action mode with one item. The title shows the count, and both
        // the tab bar and the status bar switch to the action-mode colours.
        item(main, R.id.images, 0).performLongClick();
        assertEquals("1", BaseImageFragment.actionMode.getTitle());
        assertEquals(main.getColor(R.color.actionMode), tabColour(main));
        assertEquals(main.getColor(R.color.darkActionMode), main.getWindow().getStatusBarColor());
        item(main, R.id.images, 1).performClick();
        assertEquals("2", BaseImageFragment.actionMode.getTitle());
        // Unselecting both items brings the count to zero, which must close the mode and restore
        // the primary colours.
        item(main, R.id.images, 0).performClick();
        item(main, R.id.images, 1).performClick();
        assertNull(BaseImageFragment.actionMode);
        assertEquals(primary, tabColour(main));
        assertEquals(main.getColor(R.color.colorPrimaryDark), main.getWindow().getStatusBarColor());

        item(main, R.id.images, 0).performLongClick();
        // With one of two items selected, the toggle selects all, so the title is 2. A second
        // press clears the selection and closes the mode.
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.chk_unchk, 0);
        assertEquals("2", BaseImageFragment.actionMode.getTitle());
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.chk_unchk, 0);
        assertNull(BaseImageFragment.actionMode);
    }

    @Test
    public void saveCopiesTheSelectedStatusesIntoStorySaver() throws Exception {
        MainActivity main = withStatuses();
        item(main, R.id.videos, 0).performLongClick();
        // Save copies the selected video byte for byte into StorySaver, shows a toast and closes
        // the action mode.
        BaseVideoFragment.actionMode.getMenu().performIdentifierAction(R.id.save, 0);
        assertArrayEquals("clip.mp4".getBytes(), Files.readAllBytes(storage("StorySaver/clip.mp4").toPath()));
        assertEquals("Saved :)", ShadowToast.getTextOfLatestToast());
        assertNull(BaseVideoFragment.actionMode);
    }

    @Test
    public void repostSharesContentUrisOfTheSelection() throws Exception {
        MainActivity main = withStatuses();
        item(main, R.id.images, 1).performLongClick();
        // With one item selected, repost sends a single content URI from the app's provider;
        // reading it back must give the file's bytes, which the status helper wrote as its name.
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.repost, 0);
        Intent one = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, one.getAction());
        assertEquals("image/*", one.getType());
        Uri uri = one.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.galvinor.provider", uri.getAuthority());
        assertArrayEquals("old.jpg".getBytes(), IOUtils.toByteArray(app.getContentResolver().openInputStream(uri)));

        // A click while the mode is open adds to the selection, so two items go out with
        // ACTION_SEND_MULTIPLE.
        item(main, R.id.images, 0).performClick();
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.repost, 0);
        Intent several = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, several.getAction());
        ArrayList<Uri> uris = several.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());

        // The same action on the videos tab sets a video MIME type instead of an image one.
        item(main, R.id.videos, 0).performLongClick();
        BaseVideoFragment.actionMode.getMenu().performIdentifierAction(R.id.repost, 0);
        assertEquals("video/*", shadowOf(app).getNextStartedActivity().getType());
    }

    @Test
    public void deleteAsksUntilToldNotTo() throws Exception {
        MainActivity main = withStatuses();
        File newest = storage("WhatsApp/Media/.Statuses/new.png");
        item(main, R.id.images, 0).performLongClick();
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Cancelling leaves both the file and the listing unchanged.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(newest.exists());
        assertEquals(Arrays.asList("new.png", "old.jpg"), listed(main, R.id.images));

        item(main, R.id.images, 0).performLongClick();
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(R.id.notice_checkbox)).setChecked(true);
        // Confirming with the notice box ticked deletes the file and, as the next step shows,
        // stops later deletes from asking.
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(newest.exists());
        assertEquals(Collections.singletonList("old.jpg"), listed(main, R.id.images));

        // The dialog record is reset, so a non-null result below would mean a new dialog was
        // shown.
        ShadowAlertDialog.reset();
        item(main, R.id.images, 0).performLongClick();
        BaseImageFragment.actionMode.getMenu().performIdentifierAction(R.id.delete, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(storage("WhatsApp/Media/.Statuses/old.jpg").exists());
        assertEquals(Collections.singletonList(EMPTY), listed(main, R.id.images));
    }

    @Test
    public void noAdIsServedSoTheBannerHides() throws Exception {
        MainActivity main = launch(app).get();
        View banner = main.findViewById(R.id.adView);
        // No ad is loaded in the test environment, so the banner stays hidden; removeAds must then
        // detach it from its parent.
        assertEquals(View.GONE, banner.getVisibility());
        new HelperMethods(main).removeAds((ViewGroup) banner.getParent(), (com.google.android.gms.ads.AdView) banner);
        assertNull(banner.getParent());
    }
}
