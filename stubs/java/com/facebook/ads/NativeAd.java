package com.facebook.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Facebook Audience Network's NativeAd (no network). loadAd() posts the outcome to the
 * main looper: for a placement id it fills with values built from that id (an empty id gets no fill,
 * error 1001). Registered clickable views open https://ads.example/fb?placement=<id> and report the
 * click to the listener.
 */
public class NativeAd implements Ad {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** An image asset of the ad. */
    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final Context context;
    private final String placementId;
    private final List<View> registeredViews = new ArrayList<>();
    private AdListener adListener;
    private String id;
    private String title;
    private String body;
    private String callToAction;
    private Image coverImage;

    public NativeAd(Context context, String placementId) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                fill();
            }
        });
    }

    private void fill() {
        if (TextUtils.isEmpty(placementId)) {
            if (adListener != null) {
                adListener.onError(this, new AdError(1001, "No fill for an empty placement id"));
            }
            return;
        }
        id = placementId + "-" + SEQUENCE.incrementAndGet();
        title = "Sponsored: " + placementId;
        body = "Placeholder native ad for placement " + placementId;
        callToAction = "Learn More";
        coverImage = new Image("http://localhost:18080/images/ad.png");
        if (adListener != null) {
            adListener.onAdLoaded(this);
        }
    }

    /** These values are null until the ad has loaded. */
    public String getId() {
        return id;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdBody() {
        return body;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdCoverImage() {
        return coverImage;
    }

    /** Makes the clickable views (or the ad view itself when none are given) open the ad's target. */
    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        registeredViews.addAll(clickableViews == null || clickableViews.isEmpty()
                ? Collections.singletonList(view) : clickableViews);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri target = Uri.parse("https://ads.example/fb").buildUpon()
                        .appendQueryParameter("placement", placementId).build();
                Intent intent = new Intent(Intent.ACTION_VIEW, target);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        };
        for (View v : registeredViews) {
            v.setOnClickListener(click);
        }
    }

    public void unregisterView() {
        for (View v : registeredViews) {
            v.setOnClickListener(null);
        }
        registeredViews.clear();
    }
}
