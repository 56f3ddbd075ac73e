package com.obdaro.android.mln.app.data.ads;

/**
 * Told by a shown native ad what the user does with it.
 */
public interface NativeAdListener {
    void adShown();

    void adClicked();

    void adCloseRequested();
}
