package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: what an ad tells its owner.
 */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
