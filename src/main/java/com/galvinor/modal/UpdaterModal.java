/*
 * Plain holder for a version code and a version name, with a getter and setter for each and no
 * checks on the values set.
 */
package com.galvinor.modal;

public class UpdaterModal {

    private int versionCode;
    private String versionName;

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
