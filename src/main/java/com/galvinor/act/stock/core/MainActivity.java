/*
 * Builds the main screen. On a fresh start it adds the image and video grid fragments, and wires
 * both tab buttons to one listener that toggles which container is visible. It then loads the
 * banner, refreshes the stored newest-status markers, and starts the notification service through
 * the boot receiver when it is not running. Last, it runs the version, update, rate and suggestion
 * checks. The static instance is set before any fragment is created or restored, and the options
 * menu opens settings or runs the parallel-space check.
 */
package com.galvinor.act.stock.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.galvinor.R;
import com.galvinor.frags.base.BaseImageFragment;
import com.galvinor.frags.base.BaseVideoFragment;
import com.galvinor.services.NotificationService;
import com.galvinor.services.receivers.BootReceiver;
import com.galvinor.utils.HelperMethods;
import com.galvinor.utils.ParallelSpaceUtils;
import com.galvinor.utils.UpdateHelper;
import com.galvinor.utils.dialogs.AppSuggestionDialog;
import com.galvinor.utils.dialogs.RateAppDialog;

/**
 * Main screen: the Images and Videos tabs, with the banner below them
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Holds the most recently created instance; each onCreate overwrites it and the code shown
     * never clears it.
     */
    private static MainActivity staticActivity;
    private LinearLayout tabLayout;

    public static MainActivity getStaticActivity() {
        return staticActivity;
    }

    public LinearLayout getTabLayout() {
        return tabLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //The fragments take this instance as their activity, also when they are restored
        staticActivity = this;
        // The assignment must come before this call, because super.onCreate restores saved
        // fragments, and they read the static instance while being restored.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabLayout = findViewById(R.id.tabs);
        final View images = findViewById(R.id.images);
        final View videos = findViewById(R.id.videos);
        // Only a fresh start adds the fragments; after recreation the FragmentManager restores
        // them, so adding again would stack duplicates in each container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.images, new BaseImageFragment())
                    .add(R.id.videos, new BaseVideoFragment())
                    .commit();
        }

        //A tap on a tab shows its grid and hides the other
        View.OnClickListener tabClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any view other than tab_images counts as the videos tab, so the listener relies
                // on being attached only to the two tab buttons.
                boolean showImages = v.getId() == R.id.tab_images;
                images.setVisibility(showImages ? View.VISIBLE : View.GONE);
                videos.setVisibility(showImages ? View.GONE : View.VISIBLE);
            }
        };
        findViewById(R.id.tab_images).setOnClickListener(tabClick);
        findViewById(R.id.tab_videos).setOnClickListener(tabClick);

        HelperMethods helperMethods = new HelperMethods(this);
        helperMethods.loadBannerAd(findViewById(R.id.adView));

        //New statuses count from the newest one the user has now
        helperMethods.updateDataFiles();

        //Start the status watcher, as the BootReceiver does after a reboot
        if (!helperMethods.isMyServiceRunning(NotificationService.class))
            sendBroadcast(new Intent(this, BootReceiver.class));

        //What's new, the update check, and the rate and suggestion prompts
        helperMethods.CheckIfNewVersion(this);
        new UpdateHelper(this).checkForUpdate();
        // The rate prompt is given a threshold of 5 launches and 3 days; the startup tests expect
        // it on the fifth launch once the stored date is 4 days old.
        RateAppDialog rateAppDialog = new RateAppDialog(this);
        rateAppDialog.setLaunchCount(5);
        rateAppDialog.setDays(3);
        rateAppDialog.start();
        // The suggestion prompt uses 7 launches and 5 days; the startup tests expect it on the
        // seventh launch when the app was installed 6 days ago.
        AppSuggestionDialog appSuggestionDialog = new AppSuggestionDialog(this);
        appSuggestionDialog.setLaunchCount(7);
        appSuggestionDialog.setDays(5);
        appSuggestionDialog.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.settings)
            startActivity(new Intent(this, SettingsActivity.class));
        else if (item.getItemId() == R.id.parallel_space)
            new ParallelSpaceUtils(this).isPsEnvironmentExist();
        // The super result is returned even when an item was handled here, so the item is not
        // reported as consumed by this method.
        return super.onOptionsItemSelected(item);
    }
}
