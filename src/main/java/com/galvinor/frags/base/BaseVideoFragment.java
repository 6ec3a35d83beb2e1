package com.galvinor.frags.base;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.GridLayoutManager;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinor.R;
import com.galvinor.act.stock.core.MainActivity;
import com.galvinor.act.viewers.VideoPlayer;
import com.galvinor.adapter.Adapter;
import com.galvinor.loader.LoadStuffs;
import com.galvinor.ui.GridRecyclerView;
import com.galvinor.utils.HelperMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Main functioning and settings for the base Video Fragment
 */

public class BaseVideoFragment extends Fragment implements Adapter.ViewHolder.ClickListener {

    //UI
    private GridRecyclerView gridView;
    private SwipeRefreshLayout ref;
    private TextView empty;
    private Adapter myVideoAdapter;

    //Async Task
    private LoadStuffs LoadFiles;

    //Constants
    private final String sharedPreferenceKey = "show_notice_video";

    /*
     * Path (WhatsApp!)
     * You can change the directory path of the media you want to download
     * keep the Environment.getExternalStorageDirectory().getAbsolutePath()
     * intact and edit the rest as per your needs
     */
    private final String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";

    //Saving the Grid Recycler View State
    private Parcelable gridViewState;

    //Necessary Objects
    private HelperMethods helperMethods;
    private MainActivity mActivity;

    //Empty Constructor
    public BaseVideoFragment() {}

    /**
     * Method primarily used to initialise the static activity when the Fragment is instantiated
     * and also useful in the onResume Overridden method because this particular Fragment's instance
     * is retained thereby resulting in a non-updated mActivity which is essential to launcn the
     * video player
     */
    public void onFragmentInitialised() {
        // The fragment instance can outlive its activity, so the reference is fetched again when
        // it is missing or destroyed.
        if (mActivity == null || mActivity.isDestroyed()) {
            mActivity = MainActivity.getStaticActivity();
        }
        // The helper is rebuilt on every call so it always wraps the activity reference currently
        // held.
        helperMethods = new HelperMethods(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Obtaining the static activity here as well
        onFragmentInitialised();
        // The activity reference is set before super.onCreate, so it exists for everything that
        // follows.
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /*
         * Inflating the layout,, obtaining the activity reference as well as helper
         * methods needed
         */
        onFragmentInitialised();

        //Initializing values
        final View view = inflater.inflate(R.layout.recyclerview, container, false);
        gridView = view.findViewById(R.id.recycler_view);
        ref = view.findViewById(R.id.ref);
        empty = view.findViewById(R.id.empty_view);

        //Setting the observer properties of the SwipeRefreshLayout
        ref.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent),
                ContextCompat.getColor(mActivity, R.color.colorPrimary));

        //Handling the refresh event
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        //Instantiating Adapter
        myVideoAdapter = new Adapter(Adapter.AdapterType.VIDEO, this);

        //Setting the Layout Manager... and also the animation
        gridView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mActivity, R.anim.anim));

        //Loading the contents
        LoadFiles = new LoadStuffs(ref, gridView, empty, myVideoAdapter, directoryPath, false);

        //Executing the Async task
        LoadFiles.execute();
        // Loading runs in the background, so the view is returned while the list may still be
        // empty.
        return view;
    }

    @Override
    public void onItemClicked(int position) {
        // While multi-select mode is active, a tap toggles selection instead of playing the video.
        // The mode ends as soon as nothing is selected.
        if (actionMode != null) {
            //Toggle the current position in the adapter
            myVideoAdapter.toggleSelection(position);
            int count = myVideoAdapter.getSelectedItemCount();
            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        } else {
            //Play the video using the player and send the required parameters
            //Update the gridView parcelable
            gridViewState = gridView.getLayoutManager().onSaveInstanceState();
            // The grid scroll state is captured before leaving so it can be restored when the
            // player returns RESULT_OK. The player receives the full path list and the tapped
            // position.
            Intent intent = new Intent(mActivity, VideoPlayer.class);
            intent.putExtra("position", position);
            intent.putExtra("list", myVideoAdapter.getList());
            startActivityForResult(intent, 101);
            mActivity.overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_enter);
        }
    }

    @Override
    public boolean onItemLongClicked(int position) {
        //Toggle the current position
        myVideoAdapter.toggleSelection(position);
        int count = myVideoAdapter.getSelectedItemCount();
        if (actionMode == null) {
            //Start the Contextual Action Bar
            actionMode = mActivity.startActionMode(callback);
            actionMode.setTitle(String.valueOf(count));
        } else {
            actionMode.setTitle(String.valueOf(count));
        }

        // Long-pressing the only selected item toggles it off, which leaves a count of 0, so the
        // mode is finished at once.
        if (count == 0) {
            actionMode.finish();
        }

        return true;
    }

    /**
     * Callback so as to set the multi-select mode in a nicer manner
     */
    ActionMode.Callback callback = new ActionMode.Callback() {

        //Colors
        int statusBarColor, tabLayoutColor, actionModeColor, actionModeDarkColor;

        @Override
        public boolean onCreateActionMode(ActionMode mode, android.view.Menu menu) {
            //Inflate the menu
            mode.getMenuInflater().inflate(R.menu.cab, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, android.view.Menu menu) {
            //Initializing color values
            statusBarColor = ContextCompat.getColor(mActivity, R.color.colorPrimaryDark);
            // The colours read here are the ones onDestroyActionMode restores when the mode ends.
            tabLayoutColor = ContextCompat.getColor(mActivity, R.color.colorPrimary);
            actionModeColor = ContextCompat.getColor(mActivity, R.color.actionMode);
            actionModeDarkColor = ContextCompat.getColor(mActivity, R.color.darkActionMode);

            //Changing the color of the status bar and tab layout
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.getWindow().setStatusBarColor(actionModeDarkColor);
            }
            mActivity.getTabLayout().setBackgroundColor(actionModeColor);
            // The colours are applied each time the mode is prepared, including after
            // invalidate(). Returning false tells the framework the menu itself was not changed.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.delete:
                    //Show an AlertDialog box
                    View view = mActivity.getLayoutInflater().inflate(R.layout.multi_delete_notice, null);
                    final TextView noticeText = view.findViewById(R.id.notice_text);
                    final AppCompatCheckBox appCompatCheckBox = view.findViewById(R.id.notice_checkbox);

                    //Set the properties of the check box
                    appCompatCheckBox.setChecked(false);
                    appCompatCheckBox.setTextColor(noticeText.getCurrentTextColor());

                    //Initializing Shared Preferences
                    final SharedPreferences sharedPreferences = mActivity.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
                    // The key defaults to true, so the notice shows until a user ticks the
                    // checkbox and presses Yes. Pressing Nope never stores the choice.
                    if (sharedPreferences.getBoolean(sharedPreferenceKey, true)) {
                        //Building the AlertDialog
                        AlertDialog alertDialog = new AlertDialog.Builder(mActivity)
                                .setView(view)
                                .setCancelable(false)
                                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    if (appCompatCheckBox.isChecked()) {
                                        sharedPreferences.edit().putBoolean(sharedPreferenceKey, false).apply();
                                    }

                                    //PERFORM DELETION PROCEDURE HERE
                                    myVideoAdapter.deleteFiles(myVideoAdapter.getSelectedItems());
                                    // Files are deleted before the items are removed because both
                                    // calls use the same selected positions. Removing first would
                                    // shift the list, so the positions would point at other
                                    // entries.
                                    myVideoAdapter.removeItems(myVideoAdapter.getSelectedItems());
                                    myVideoAdapter.toogleEmptyView(empty);
                                    Toast.makeText(mActivity, "Done! :)", Toast.LENGTH_SHORT).show();

                                    //Removing the action bar
                                    actionMode.finish();
                                    }
                                }).setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                actionMode.finish();
                                }
                            }).create();

                            //Showing the dialog
                            alertDialog.show();
                    } else {
                        //PERFORM DELETION PROCEDURE HERE
                        //THE SAME BLOCK OF CODE AS ABOVE

                        myVideoAdapter.deleteFiles(myVideoAdapter.getSelectedItems());
                        myVideoAdapter.removeItems(myVideoAdapter.getSelectedItems());
                        myVideoAdapter.toogleEmptyView(empty);
                        Toast.makeText(mActivity, "Done! :)", Toast.LENGTH_SHORT).show();

                        //Removing the action bar
                        actionMode.finish();
                    }
                    break;

                case R.id.chk_unchk:
                    // If everything is already selected, this option clears the selection and ends
                    // the mode. Otherwise it selects the rest. With 5 items and 2 selected, the
                    // other 3 are toggled on and the title becomes "5".
                    if (myVideoAdapter.getItemCount() == myVideoAdapter.getSelectedItemCount()) {
                        //Reset the entire list
                        myVideoAdapter.clearSelection();
                        actionMode.finish();
                    } else {
                        //Check/mark all items
                        for (int i = 0, length = myVideoAdapter.getItemCount(); i < length; i++) {
                            // Only unselected positions are toggled, because toggling a selected
                            // one would deselect it.
                            if (!myVideoAdapter.isSelected(i)) {
                                myVideoAdapter.toggleSelection(i);
                            }
                        }
                        actionMode.setTitle(String.valueOf(myVideoAdapter.getSelectedItemCount()));
                    }
                    break;

                case R.id.save:
                    //The method to save the selected files goes here!
                    myVideoAdapter.saveFiles(mActivity, myVideoAdapter.getSelectedItems());
                    Toast.makeText(mActivity, "Saved :)", Toast.LENGTH_SHORT).show();
                    actionMode.finish();
                    break;

                case R.id.repost:
                    //get the list of all the selected files
                    List<Integer> integerList = myVideoAdapter.getSelectedItems();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        //Android Nought
                        //Create a file provider and send a list of uris to multiple activities
                        ArrayList<Uri> uriFiles = new ArrayList<>();

                        for(Integer i : integerList) {
                            //Obtaining the required file content provider
                            final File file = new File(myVideoAdapter.getList().get(i));
                            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file);
                            uriFiles.add(uri);
                        }

                        Intent multiRepostIntent = new Intent();

                        multiRepostIntent.setType("video/*");

                        // ACTION_SEND carries one Uri in EXTRA_STREAM and ACTION_SEND_MULTIPLE
                        // carries a list. One selected video takes the first branch, and three
                        // selected take the second.
                        if (uriFiles.size() == 1) {
                            multiRepostIntent.setAction(Intent.ACTION_SEND);
                            multiRepostIntent.putExtra(Intent.EXTRA_STREAM, uriFiles.get(0));
                        } else {
                            multiRepostIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            multiRepostIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriFiles);
                        }

                        //Add extra flags
                        multiRepostIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        //Start the new activity
                        startActivity(multiRepostIntent);
                    } else {
                        //Below Android Nougat
                        //Simply send a list of Uri Files to any activity that can receive multiple
                        //content types at once

                        ArrayList<Uri> uriFiles = new ArrayList<>();

                        for(Integer i : integerList) {
                            //Obtaining the required file contents
                            final File file = new File(myVideoAdapter.getList().get(i));
                            Uri uri = Uri.parse("file://" + file.getAbsolutePath());
                            uriFiles.add(uri);
                        }

                        Intent multiRepostIntent = new Intent();

                        multiRepostIntent.setType("video/*");

                        if (uriFiles.size() == 1) {
                            multiRepostIntent.setAction(Intent.ACTION_SEND);
                            multiRepostIntent.putExtra(Intent.EXTRA_STREAM, uriFiles.get(0));
                        } else {
                            multiRepostIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                            multiRepostIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriFiles);
                        }

                        //Start the new Activity
                        startActivity(Intent.createChooser(multiRepostIntent, "Share Image(s) Via"));
                    }
                    break;
            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            myVideoAdapter.clearSelection();

            //Revert to the previous colors
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mActivity.getWindow().setStatusBarColor(statusBarColor);
            }

            mActivity.getTabLayout().setBackgroundColor(tabLayoutColor);
            // actionMode is static and shared. Clearing it lets the next long click start a new
            // mode, and ordinary clicks go back to playing videos.
            actionMode = null;
        }
    };

    /**
     * Static variable storing the reference to the currently active
     * Contextual Action Bar (Multi-Select Mode)
     */
    public static ActionMode actionMode;

    /**
     * Method to handle the refresh event
     */
    public void refresh() {

        if (actionMode != null) {
            // Finishing the mode runs onDestroyActionMode, which clears the selection and restores
            // the bar colours before the reload.
            actionMode.finish();
        }

        //Reset the adapter if it is not in the multi select mode
        if (myVideoAdapter.getSelectedItemCount() == 0) {
            myVideoAdapter.clearSelection();
        }

        //Executing the Async Task again
        LoadFiles.cancel(true);
        // The running load is cancelled before a fresh adapter and a new task replace it. The new
        // task then fills the grid from directoryPath again.
        myVideoAdapter = new Adapter(Adapter.AdapterType.VIDEO, this);
        LoadFiles = new LoadStuffs(ref, gridView, empty, myVideoAdapter, directoryPath, false);
        LoadFiles.execute();

        //Turning off the refresh indicator
        ref.setRefreshing(false);
    }

    @Override
    public void onPause() {
        //Finish the actionMode here
        if (actionMode != null) {
            // The mode is ended on pause so that the static actionMode does not outlive this
            // screen. Its destroy callback also resets the colours.
            actionMode.finish();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        //Obtain the reference to the mActivity again, Well in other words
        //re-instantiate the current activity attached to the Fragment
        onFragmentInitialised();

        super.onResume();

        // Permissions are checked on every resume, because they can be revoked while the app is in
        // the background. Without them the user is sent back to the splash screen.
        if (!helperMethods.arePermsGranted()) {
            helperMethods.navigateToSplash();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the started activity triggers a reload.
        if (resultCode == Activity.RESULT_OK) {
            this.refresh();
            // refresh() rebuilds the adapter and reloads the files, so the saved layout state is
            // reapplied afterwards to bring back the earlier scroll position.
            gridView.getLayoutManager().onRestoreInstanceState(gridViewState);
        }
    }
}
