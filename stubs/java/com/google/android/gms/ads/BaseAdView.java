package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for Google Mobile Ads' BaseAdView, the shared part of AdView and PublisherAdView. A load
 * completes later on the main looper (no network): with an ad unit and a request it fills the view
 * with a solid placeholder box naming the unit, else it fails with ERROR_CODE_INVALID_REQUEST.
 * A result that arrives while paused is held until resume(); a destroyed view reports nothing.
 */
public abstract class BaseAdView extends FrameLayout {
    private static final int PLACEHOLDER_COLOR = Color.rgb(255, 224, 130);

    private final TextView label;
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;
    private boolean paused;
    private boolean destroyed;
    /** Outcome held while paused (true = filled), null when none is waiting. */
    private Boolean pendingResult;

    protected BaseAdView(Context context) {
        super(context);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.BLACK);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /** Keeps the size and makes the view at least that large. */
    protected void applyAdSize(AdSize size) {
        adSize = size;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(size.getWidth() * density));
        setMinimumHeight(Math.round(size.getHeight() * density));
    }

    /** Starts a load; the outcome is posted to the main looper. */
    protected void startLoad(boolean hasRequest) {
        final boolean filled = hasRequest && !TextUtils.isEmpty(adUnitId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(filled);
            }
        });
    }

    private void deliver(boolean filled) {
        if (destroyed) {
            return;
        }
        if (paused) {
            pendingResult = filled;
            return;
        }
        if (filled) {
            setBackgroundColor(PLACEHOLDER_COLOR);
            label.setText("Ad: " + adUnitId + (adSize == null ? "" : " (" + adSize + ")"));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        } else if (adListener != null) {
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        if (pendingResult != null) {
            boolean filled = pendingResult;
            pendingResult = null;
            deliver(filled);
        }
    }

    public void destroy() {
        destroyed = true;
        pendingResult = null;
        adListener = null;
        removeAllViews();
    }
}
