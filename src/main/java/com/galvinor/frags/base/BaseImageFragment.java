/*
 * Shows the images in a fixed statuses folder on external storage in a two-column grid, and lets
 * the user open, save, share or delete them. A LoadStuffs loader fills a fresh Adapter. A swipe
 * refresh, or a RESULT_OK returned from the viewer, replaces both the loader and the adapter. A
 * long click starts a contextual action mode that is kept in the static actionMode field. While
 * that mode exists, clicks toggle selection instead of opening the viewer, and the mode's menu
 * acts on the adapter's selected positions. onFragmentInitialised must run before mActivity or
 * helperMethods are used, so onCreate, onCreateView and onResume each call it first.
 */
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.galvinor.R;
import com.galvinor.act.stock.core.MainActivity;
import com.galvinor.act.viewers.ImageViewer;
import com.galvinor.adapter.Adapter;
import com.galvinor.loader.LoadStuffs;
import com.galvinor.ui.GridRecyclerView;
import com.galvinor.utils.HelperMethods;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BaseImageFragment extends Fragment implements Adapter.ViewHolder.ClickListener{
    /**
     * Static, so it is shared by every instance of this fragment. A null value means no selection
     * mode is active, and onDestroyActionMode sets it back to null.
     */
    public static ActionMode actionMode;

    /**
     * Used both as the preferences file name and as the key inside that file. A stored false skips
     * the delete confirmation dialog.
     */
    private final String sharedPreferenceKey = "show_notice_image";
    private LoadStuffs LoadFiles;
    private Adapter myAdapter;
    private GridRecyclerView gridView;
    private TextView empty;
    private SwipeRefreshLayout ref;
    /**
     * Holds the grid's scroll position, captured just before the viewer opens and reapplied in
     * onActivityResult after the reload.
     */
    private Parcelable gridViewState;
    private MainActivity mActivity;
    /**
     * Resolved once, when the fragment object is constructed, and then handed to every loader.
     */
    private final String directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/";
    private HelperMethods helperMethods;

    /*
    * Makes sure the activity reference and the helper methods are available.
    */
    public void onFragmentInitialised(){
        // Fetches the activity again when none is held or the held one has been destroyed. The
        // helper is rebuilt on every call, so it always wraps the activity currently held.
        if (mActivity == null || mActivity.isDestroyed()){
            mActivity = MainActivity.getStaticActivity();
        }
        helperMethods = new HelperMethods(mActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onFragmentInitialised();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        onFragmentInitialised();

        View v = inflater.inflate(R.layout.recyclerview, container, false);
        gridView = v.findViewById(R.id.recycler_view);
        ref = v.findViewById(R.id.ref);
        empty = v.findViewById(R.id.empty_view);
        ref.setColorSchemeColors(ContextCompat.getColor(inflater.getContext(),R.color.colorAccent),
                ContextCompat.getColor(inflater.getContext(), R.color.colorPrimary));
        ref.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        // The adapter reports clicks back to this fragment through the ClickListener interface.
        myAdapter = new Adapter(Adapter.AdapterType.IMAGE, this);
        gridView.setLayoutManager(new GridLayoutManager(mActivity, 2));
        gridView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(mActivity, R.anim.anim));
        // The loader gets the refresh layout, grid, empty view and adapter, so it can work with
        // these views itself. refresh cancels this instance and builds a new one.
        LoadFiles = new LoadStuffs(ref, gridView, empty, myAdapter, directoryPath, true);
        LoadFiles.execute();
        return v;
    }

    @Override
    public void onItemClicked(int position)
    {
        //In selection mode a click toggles the item; otherwise it opens the viewer.
        if(actionMode != null) {
            // If this toggles off the last selected item, count is 0 and the mode ends.
            // onDestroyActionMode then clears the selection and nulls actionMode.
            myAdapter.toggleSelection(position);
            int count = myAdapter.getSelectedItemCount();

            if (count == 0) {
                actionMode.finish();
            } else {
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
            }
        }
        else
        {
            // Saved before leaving so that, after the reload in onActivityResult, the grid returns
            // to the same scroll spot.
            gridViewState = gridView.getLayoutManager().onSaveInstanceState();
            Intent intent = new Intent(mActivity, ImageViewer.class);
            intent.putExtra("position", position);
            // Both the full path list and the tapped index are passed, so the viewer receives the
            // whole list together with its starting position.
            intent.putExtra("list", myAdapter.getList());
            // Uses request code 101. onActivityResult does not check it and acts on any RESULT_OK.
            startActivityForResult(intent, 101);
            mActivity.overridePendingTransition(R.anim.slide_right_enter, R.anim.slide_left_enter);
        }
    }

    @Override
    public boolean onItemLongClicked(int position)
    {
        // Toggles before counting, so the first long click yields count 1 and the title shows "1".
        myAdapter.toggleSelection(position);
        int count = myAdapter.getSelectedItemCount();

        if (actionMode == null) {
            // startActionMode runs onCreateActionMode and then onPrepareActionMode, which
            // recolours the status bar and tabs.
            actionMode = mActivity.startActionMode(callback);
            actionMode.setTitle(String.valueOf(count));
        } else
            actionMode.setTitle(String.valueOf(count));

        // Long-clicking the only selected item deselects it and gives 0, so the mode that was just
        // retitled closes straight away.
        if (count == 0)
            actionMode.finish();

        return true;
    }

    public void refresh(){
        // Finishing the mode clears the current adapter's selection through onDestroyActionMode
        // before that adapter is replaced.
        if(actionMode != null)
            actionMode.finish();
        if(myAdapter.getSelectedItemCount() == 0)
            myAdapter.clearSelection();
        // Cancels the running loader before the new adapter and loader are built, because each
        // loader is constructed with one specific adapter.
        LoadFiles.cancel(true);
        myAdapter = new Adapter(Adapter.AdapterType.IMAGE, this);
        LoadFiles = new LoadStuffs(ref, gridView, empty, myAdapter, directoryPath, true);
        LoadFiles.execute();
        // Hides the spinner right after starting the new load, without waiting for the load to
        // complete.
        ref.setRefreshing(false);
    }

    // We have the CAB here
    ActionMode.Callback callback = new ActionMode.Callback() {
        // Filled in onPrepareActionMode. statusBarColor and tabLayoutColor are kept so that
        // onDestroyActionMode can restore the normal look.
        int statusBarColor, tabLayoutColor, actionModeColor, actionModeDarkColor;

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.cab, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            statusBarColor = ContextCompat.getColor(mActivity, R.color.colorPrimaryDark);
            tabLayoutColor = ContextCompat.getColor(mActivity, R.color.colorPrimary);
            actionModeColor = ContextCompat.getColor(mActivity, R.color.actionMode);
            actionModeDarkColor = ContextCompat.getColor(mActivity, R.color.darkActionMode);

            // Window.setStatusBarColor exists only from API 21, so older versions keep their
            // status bar colour. The tab layout is recoloured on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mActivity.getWindow().setStatusBarColor(actionModeDarkColor);
            mActivity.getTabLayout().setBackgroundColor(actionModeColor);

            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode actionMode, MenuItem item) {
            int id = item.getItemId();
            if (id == R.id.save) {
                // Saves the files at the selected positions. The toast is shown as soon as the
                // call returns.
                myAdapter.saveFiles(mActivity, myAdapter.getSelectedItems());
                Toast.makeText(mActivity, "Saved :)", Toast.LENGTH_SHORT).show();
                actionMode.finish();
            } else if (id == R.id.chk_unchk) {
                // Works as a select-all toggle. If every item is already selected, it clears the
                // selection and ends the mode. Otherwise it selects the rest: with 3 of 5
                // selected, the other 2 are toggled and the title becomes 5.
                if (myAdapter.getItemCount() == myAdapter.getSelectedItemCount()) {
                    myAdapter.clearSelection();
                    actionMode.finish();
                } else {
                    for (int i = 0, s = myAdapter.getItemCount(); i < s; i++) {
                        // toggleSelection flips the state, so items that are already selected are
                        // skipped to keep them selected.
                        if (!myAdapter.isSelected(i))
                            myAdapter.toggleSelection(i);
                    }
                    actionMode.setTitle(String.valueOf(myAdapter.getSelectedItemCount()));
                }
            } else if (id == R.id.repost) {
                final List<Integer> selectedItemPositions = myAdapter.getSelectedItems();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                    ArrayList<Uri> images = new ArrayList<>();

                    for (int k: selectedItemPositions)
                    {
                        File file = new File(myAdapter.getList().get(k));
                        // The authority must match a FileProvider declared in the manifest under
                        // the package name plus ".provider", or getUriForFile throws.
                        images.add(FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".provider", file));
                    }

                    Intent shareIntent = new Intent();
                    shareIntent.setType("image/*");
                    // One image is sent with ACTION_SEND and a single stream extra. Several images
                    // use ACTION_SEND_MULTIPLE with a list extra.
                    if(images.size() == 1)
                    {
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, images.get(0));
                    }
                    else
                    {
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
                    }
                    // Grants the receiving app temporary read access to the content URIs; without
                    // it, the receiver cannot open them.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(shareIntent);
                }
                else {

                    ArrayList<Uri> imageUri = new ArrayList<>();

                    for (int k : selectedItemPositions) {
                        File file = new File(myAdapter.getList().get(k));
                        // Below API 24, a plain file URI built from the absolute path can be
                        // shared directly.
                        imageUri.add(Uri.parse("file://" + file.getAbsolutePath()));
                    }

                    Intent shareIntent = new Intent();
                    shareIntent.setType("image/*");

                    if(imageUri.size() == 1)
                    {
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri.get(0));
                    }
                    else
                    {
                        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUri);
                    }
                    startActivity(Intent.createChooser(shareIntent, "Share Image(s) Via"));
                }
            } else if (id == R.id.delete) {
                // Inflated with no parent because the view becomes the dialog's content.
                final View multiView = getLayoutInflater().inflate(R.layout.multi_delete_notice, null);
                TextView textView = multiView.findViewById(R.id.notice_text);
                final AppCompatCheckBox dontShowAgain = multiView.findViewById(R.id.notice_checkbox);
                dontShowAgain.setChecked(false);
                // Gives the checkbox label the same colour as the notice text.
                dontShowAgain.setTextColor(textView.getCurrentTextColor());
                final SharedPreferences sharedPreferences = mActivity.getSharedPreferences(sharedPreferenceKey, Context.MODE_PRIVATE);
                // Defaults to true, so the dialog keeps appearing until the user confirms with the
                // box ticked.
                if (sharedPreferences.getBoolean(sharedPreferenceKey, true)) {
                    new AlertDialog.Builder(mActivity)
                            .setView(multiView)
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int i) {
                                    // The preference is stored only when the user confirms with
                                    // the box ticked. "Nope" never stores it.
                                    if (dontShowAgain.isChecked())
                                        sharedPreferences.edit().putBoolean(sharedPreferenceKey, false).apply();
                                    // The same selected positions are read twice: first to delete
                                    // the files, then to remove the items. The selection is
                                    // cleared only afterwards, when finish() triggers
                                    // onDestroyActionMode.
                                    myAdapter.deleteFiles(myAdapter.getSelectedItems());
                                    myAdapter.removeItems(myAdapter.getSelectedItems());
                                    // Hands the adapter the empty-state view after the items have
                                    // been removed.
                                    myAdapter.toogleEmptyView(empty);
                                    Toast.makeText(mActivity, "Done! :)", Toast.LENGTH_SHORT).show();
                                    actionMode.finish();
                                }
                            })
                            .setNegativeButton("Nope", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int i) {
                                    actionMode.finish();
                                }
                            })
                            .create()
                            .show();
                } else {
                    // The same steps as the dialog's "Yes" button, run without asking because the
                    // notice was turned off.
                    myAdapter.deleteFiles(myAdapter.getSelectedItems());
                    myAdapter.removeItems(myAdapter.getSelectedItems());
                    myAdapter.toogleEmptyView(empty);
                    Toast.makeText(mActivity, "Done! :)", Toast.LENGTH_SHORT).show();
                    actionMode.finish();
                }
            }
            // Reports every menu click as handled, including ids that match no branch.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing here covers every way the mode can end: finish calls, back navigation and
            // onPause.
            myAdapter.clearSelection();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mActivity.getWindow().setStatusBarColor(statusBarColor);
            mActivity.getTabLayout().setBackgroundColor(tabLayoutColor);
            // Resetting to null makes clicks open the viewer again and lets the next long click
            // start a new mode.
            actionMode = null;
        }
    };

    @Override
    public void onPause() {
        // Ends selection mode when the fragment leaves the foreground, which also restores the bar
        // colours and clears the selection.
        if (actionMode != null)
            actionMode.finish();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Makes sure helperMethods exists before the permission check below.
        onFragmentInitialised();

        super.onResume();

        // If the helper reports that permissions are missing, the user is sent to the splash
        // screen.
        if (!helperMethods.arePermsGranted())
            helperMethods.navigateToSplash();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any RESULT_OK, whatever its request code, reloads the grid and then reapplies the scroll
        // state saved before the viewer opened.
        if(resultCode == Activity.RESULT_OK) {
            refresh();
            gridView.getLayoutManager().onRestoreInstanceState(gridViewState);
        }
    }
}
