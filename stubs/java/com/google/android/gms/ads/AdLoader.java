package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

/**
 * Stand-in for Google Mobile Ads' AdLoader: a native load completes later on the main looper (no
 * network). With an ad unit it fills with a plain ad of the requested format (a custom template ad
 * when a template was asked for, else a content ad); with an empty unit, no request or no format it
 * fails with ERROR_CODE_INVALID_REQUEST.
 */
public class AdLoader {
    private final Builder config;

    private AdLoader(Builder config) {
        this.config = config;
    }

    public void loadAd(final PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deliver(request != null && !TextUtils.isEmpty(config.adUnitId));
            }
        });
    }

    private void deliver(boolean valid) {
        // When both formats were asked for, the template listener always wins here; the real
        // loader lets the served ad decide which listener is called.
        if (valid && config.templateListener != null) {
            config.templateListener.onCustomTemplateAdLoaded(new NativeCustomTemplateAd(
                    config.context, config.adUnitId, config.templateId, config.clickListener));
        } else if (valid && config.contentListener != null) {
            config.contentListener.onContentAdLoaded(new NativeContentAd(config.context, config.adUnitId));
        } else if (config.adListener != null) {
            config.adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private String templateId;
        private NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener templateListener;
        private NativeCustomTemplateAd.OnCustomClickListener clickListener;
        private AdListener adListener;
        private NativeAdOptions nativeAdOptions;

        public Builder(Context context, String adUnitId) {
            if (context == null) {
                throw new NullPointerException("Context cannot be null");
            }
            this.context = context.getApplicationContext();
            this.adUnitId = adUnitId;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder forCustomTemplateAd(String templateId,
                                           NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener listener,
                                           NativeCustomTemplateAd.OnCustomClickListener clickListener) {
            this.templateId = templateId;
            this.templateListener = listener;
            this.clickListener = clickListener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            // Kept but never read, so unlike the real loader these options change nothing about
            // the delivered ad.
            nativeAdOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
