package com.obdaro.android.mln.app.data.ads;

import android.content.Context;
import android.net.Uri;

/**
 * The native ad shown over the first screen after loading.
 */
public interface AppOpenNativeAd {
    Uri getImageUri();

    /**
     * Opens the ad's click target.
     */
    void performClick(Context context);
}
