package com.google.android.gms.ads.formats;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for Google Mobile Ads' NativeAd: the shared part of the native formats. A stand-in ad
 * belongs to the ad unit it was loaded for; its image is the backend's ad picture and a click opens
 * https://ads.example/click?unit=<unit> with ACTION_VIEW from the loading context.
 */
public abstract class NativeAd {
    static final String IMAGE_URL = "http://localhost:18080/images/ad.png";

    /** An image asset of a native ad. */
    public abstract static class Image {
        public abstract Uri getUri();
    }

    private final Context context;
    final String adUnitId;
    final Image image;

    NativeAd(Context context, String adUnitId) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.image = new Image() {
            @Override
            public Uri getUri() {
                return Uri.parse(IMAGE_URL);
            }
        };
    }

    String getClickUrl() {
        return Uri.parse("https://ads.example/click").buildUpon()
                .appendQueryParameter("unit", adUnitId).build().toString();
    }

    /** Opens the click target in a new task. */
    void openClickTarget() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getClickUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
