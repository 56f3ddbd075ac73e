package com.obdaro.android.mln.app.data.ads.mlnads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.google.common.base.Preconditions;

/**
 * An ad from the MLN ad server shown natively: its image, and its click URL opened on a tap.
 */
abstract class NativeMLNAd {
    private final MlnAd ad;

    NativeMLNAd(MlnAd ad) {
        this.ad = Preconditions.checkNotNull(ad);
    }

    public Uri getImageUri() {
        return Uri.parse(ad.getImageUrl());
    }

    public void performClick(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getClickUrl()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
