package com.obdaro.android.mln.ads;

/**
 * The networks that backfill the app's own ads.
 */
public enum AdNetworkType {
    FACEBOOK,
}
