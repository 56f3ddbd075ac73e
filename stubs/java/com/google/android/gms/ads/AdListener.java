package com.google.android.gms.ads;

import android.util.Log;

/** Stand-in for Google Mobile Ads' AdListener: the callbacks of an ad load. The defaults only log. */
public abstract class AdListener {
    private static final String TAG = "AdListener";

    public void onAdLoaded() {
        Log.d(TAG, "ad loaded");
    }

    public void onAdFailedToLoad(int errorCode) {
        Log.d(TAG, "ad failed to load, error " + errorCode);
    }
}
