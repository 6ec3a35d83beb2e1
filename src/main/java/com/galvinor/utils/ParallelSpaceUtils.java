/*
 * Checks for either Ps app and its status folder behind a brief waiting dialog, then offers a
 * purchase dialog or shows a not-found dialog. The check and the follow-up dialog run on a Handler
 * 3.5 seconds after the waiting dialog appears. A purchase click is handed to the CallBack given
 * to setCallback, which is read at click time, so setting it any time before the click is enough.
 */
package com.galvinor.utils;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.galvinor.R;

import java.io.File;

public class ParallelSpaceUtils {

    private AppCompatActivity mActivity;
    private CallBack mCallBack;


    public ParallelSpaceUtils(AppCompatActivity activity) {
        mActivity = activity;
    }

    /**
     * Starts the dialog flow and returns nothing; the result reaches the user only through the
     * dialogs.
     */
    public void isPsEnvironmentExist() {
        start();
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, normally the UI thread.
     */
    @SuppressLint("InflateParams")
    private void start() {
        LayoutInflater inflater = mActivity.getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        View view = inflater.inflate(R.layout.ps_check, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();


        Handler handler = new Handler();
        // After 3500 ms the waiting dialog is closed if it is still showing, then the packages and
        // folders are checked.
        handler.postDelayed(new Runnable() {
            public void run() {
                if (dialog.isShowing())
                    dialog.dismiss();

                File psDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.Ps_Path);
                File psLiteDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.Ps_Lite_Path);


                // Either variant qualifies, but only when its package is installed and its status
                // folder exists as a directory.
                if ((isPsInstalled() && psDirectory.exists() && psDirectory.isDirectory())
                        ||
                        (isPsLiteInstalled() && psLiteDirectory.exists() && psLiteDirectory.isDirectory())
                        ) {
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    // Not cancelable by back press or outside touch, so the user has to pick a
                    // button.
                    builder.setCancelable(false);
                    builder.setView(inflater.inflate(R.layout.buy_ps, null));

                    builder.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // With no callback set, Purchase does nothing beyond the dialog's
                            // default closing on a button click.
                            if (mCallBack != null)
                                mCallBack.onPurchaseClick(dialog);
                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();


                } else {
                    LayoutInflater inflater = LayoutInflater.from(mActivity);
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setView(inflater.inflate(R.layout.ps_not_found, null));
                    // A null listener still closes the dialog when the button is clicked.
                    builder.setNegativeButton("Cancel", null);

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }

            }
        }, 3500);
    }


    public void setCallback(CallBack callBack) {
        this.mCallBack = callBack;
    }

    public interface CallBack {
        void onPurchaseClick(DialogInterface dialog);
    }

    /**
     * Looks up the Ps package; NameNotFoundException means it is not installed.
     */
    private boolean isPsInstalled() {
        try {
            mActivity.getPackageManager().getPackageInfo("com.lbe.parallel.intl", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    private boolean isPsLiteInstalled() {
        try {
            mActivity.getPackageManager().getPackageInfo("com.parallel.space.lite", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }

    }
}
