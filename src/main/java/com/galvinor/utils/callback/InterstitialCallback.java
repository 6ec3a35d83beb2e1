/*
 * Declares one callback to run once an interstitial is closed.
 */
package com.galvinor.utils.callback;

public interface InterstitialCallback {
    void onInterstitialClosed();
}
