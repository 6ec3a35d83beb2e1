/*
 * Shows the main screen if HelperMethods reports storage permission; otherwise it requests read
 * and write storage access and repeats the same check when the answer arrives. If access is
 * refused, it shows a toast and stays open.
 */
package com.galvinor.act.stock.core;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.galvinor.utils.HelperMethods;

/**
 * Launcher: asks for the storage permissions and opens the main screen once they are granted
 */
public class Splash extends AppCompatActivity {

    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (new HelperMethods(this).arePermsGranted())
            openMainActivity();
        else
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST_CODE)
            return;

        // Repeats the same test as onCreate instead of reading grantResults.
        if (new HelperMethods(this).arePermsGranted())
            openMainActivity();
        else
            Toast.makeText(this, "Storage access is needed to show the statuses", Toast.LENGTH_LONG).show();
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        // Finishing drops the splash from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }
}
