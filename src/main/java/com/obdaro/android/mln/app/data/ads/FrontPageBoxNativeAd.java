package com.obdaro.android.mln.app.data.ads;

import android.content.Context;
import android.net.Uri;

/**
 * The native ad shown as a box in the front page stream.
 */
public interface FrontPageBoxNativeAd {
    Uri getImageUri();

    /**
     * Opens the ad's click target.
     */
    void performClick(Context context);
}
