package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/** Stand-in for Google Mobile Ads' AdMobExtras: key/values sent to AdMob with a request. */
public final class AdMobExtras implements NetworkExtras {
    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public Bundle getExtras() {
        return extras;
    }
}
