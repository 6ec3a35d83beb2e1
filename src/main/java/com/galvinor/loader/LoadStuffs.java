/*
 * Fills a grid adapter with media file paths from one directory, doing the file work off the UI
 * thread. onPreExecute empties the adapter and starts the refresh spinner. doInBackground lists
 * the directory newest first and adds each matching path. onPostExecute attaches the adapter,
 * animates the grid, toggles the empty view and stops the spinner.
 */
package com.galvinor.loader;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.TextView;

import com.galvinor.adapter.Adapter;
import com.galvinor.ui.GridRecyclerView;
import com.galvinor.utils.HelperMethods;

import java.io.File;
import java.util.Arrays;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

@SuppressLint("StaticFieldLeak")
public class LoadStuffs extends AsyncTask<Void, String, Void> {

    private SwipeRefreshLayout srl;
    private GridRecyclerView recyclerView;
    private TextView emptyView;
    private Adapter myTaskAdapter;
    private String directoryPath;
    /**
     * Chooses the filter: true keeps only files HelperMethods.isImage accepts, false only those
     * isVideo accepts, so one run never mixes the two.
     */
    private boolean isImage;

    public LoadStuffs(SwipeRefreshLayout srl, GridRecyclerView recyclerView, TextView emptyView, Adapter myTaskAdapter, String directoryPath, boolean isImage) {
        this.srl = srl;
        this.recyclerView = recyclerView;
        this.emptyView = emptyView;
        this.myTaskAdapter = myTaskAdapter;
        this.directoryPath = directoryPath;
        this.isImage = isImage;
    }

    @Override
    protected void onPreExecute() {
        myTaskAdapter.clear();
        srl.setRefreshing(true);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // listFiles returns null when the path is not a directory or cannot be read; the checks
        // below then add nothing and the grid shows as empty.
        File[] files = new File(directoryPath).listFiles();

        if (files != null && files.length >= 1) {
            try {
                // Newest modification time first, e.g. files changed at 300 and 100 are added in
                // that order.
                Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (files != null) {
            for (File file : files) {
                if (isImage) {
                    if (HelperMethods.isImage(file)) {
                        myTaskAdapter.addItem(file.getAbsolutePath());
                    }
                } else {
                    if (HelperMethods.isVideo(file)) {
                        myTaskAdapter.addItem(file.getAbsolutePath());
                    }
                }

                // Checked after each file so a cancelled task stops adding paths; AsyncTask then
                // calls onCancelled instead of onPostExecute.
                if (isCancelled()) {
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        recyclerView.setAdapter(myTaskAdapter);
        recyclerView.scheduleLayoutAnimation();
        myTaskAdapter.toogleEmptyView(emptyView);
        if (srl != null && srl.isRefreshing()) {
            srl.setRefreshing(false);
        }
    }
}
