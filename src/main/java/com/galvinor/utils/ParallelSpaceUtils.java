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


    public ParallelSpaceUtils(AppCompatActivity Activity) {
        mActivity = Activity;
    }

    public void isPsEnvironmentExist() {
        start();
    }

    @SuppressLint("InflateParams")
    private void start() {
        LayoutInflater inflater_ = mActivity.getLayoutInflater();
        AlertDialog.Builder builder_ = new AlertDialog.Builder(mActivity);
        View viewToInflateZ = inflater_.inflate(R.layout.ps_check, null);
        builder_.setView(viewToInflateZ);
        AlertDialog dialog_ = builder_.create();
        dialog_.show();


        Handler handler_ = new Handler();
        final AlertDialog finalDialog_ = dialog_;
        handler_.postDelayed(new Runnable() {
            public void run() {
                if (finalDialog_.isShowing())
                    finalDialog_.dismiss();

                File psDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.Ps_Path);
                File psLiteDirectory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + Constants.Ps_Lite_Path);


                if ((isPsInstalled() && psDirectory.exists() && psDirectory.isDirectory())
                        ||
                        (isPsLiteInstalled() && psLiteDirectory.exists() && psLiteDirectory.isDirectory())
                        ) {
                    LayoutInflater inflater_ = LayoutInflater.from(mActivity);
                    AlertDialog.Builder builder_ = new AlertDialog.Builder(mActivity);
                    builder_.setCancelable(false);
                    builder_.setView(inflater_.inflate(R.layout.buy_ps, null));

                    builder_.setPositiveButton("Purchase", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mCallBack != null)
                                mCallBack.onPurchaseClick(dialog);
                        }
                    });

                    builder_.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog_, int which) {
                            dialog_.dismiss();
                        }
                    });

                    AlertDialog dialog_ = builder_.create();
                    dialog_.show();


                } else {
                    LayoutInflater inflater_ = LayoutInflater.from(mActivity);
                    AlertDialog.Builder builder_ = new AlertDialog.Builder(mActivity);
                    builder_.setView(inflater_.inflate(R.layout.ps_not_found, null));
                    builder_.setNegativeButton("Cancel", null);

                    AlertDialog dialog_ = builder_.create();
                    dialog_.show();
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
