/*
 * Reads the A9 setting once into a requester bound to one slot. request() turns a bid for that
 * slot into a PublisherAdRequest.Builder. The Single always succeeds: with the bid's custom
 * targeting, or with an empty builder when the bid fails. A caller can therefore build its DFP
 * request the same way whether or not a bid came.
 */
package com.obdaro.android.mln.app.ui.article;

import android.content.Context;

import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.obdaro.android.mln.app.data.ads.ANineConfig;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.util.Map;

import rx.Single;
import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import timber.log.Timber;

/**
 * Asks Amazon A9 for a bid on one slot and starts a DFP request that carries the bid as custom
 * targeting.
 */
public class A9AdRequester {
    /**
     * Chosen in create() and used for every request.
     */
    private final ANineConfig.Slot slot;

    private A9AdRequester(ANineConfig.Slot slot) {
        this.slot = slot;
    }

    /**
     * Present when A9_CONFIG is enabled with a platform uuid and at least one slot. The first
     * 300x250 slot is used, else the first slot.
     */
    public static Optional<A9AdRequester> create(SettingRetriever settings) {
        // The setting's JSON is parsed into ANineConfig with the shared Gson; an absent setting
        // gives an absent config.
        Optional<ANineConfig> config = settings.getSettingForKey("A9_CONFIG", new Func1<String, ANineConfig>() {
            @Override
            public ANineConfig call(String json) {
                return DataUtils.gson().fromJson(json, ANineConfig.class);
            }
        });
        if (!config.isPresent() || !config.get().isEnabled()
                || Strings.isNullOrEmpty(config.get().getPlatformUuid()) || config.get().getSlots().isEmpty()) {
            return Optional.absent();
        }
        // Falls back to the first slot when no slot is 300x250. The loop stops at the first match,
        // so later 300x250 slots are ignored.
        ANineConfig.Slot chosen = config.get().getSlots().get(0);
        for (ANineConfig.Slot slot : config.get().getSlots()) {
            if (slot.getWidth() == 300 && slot.getHeight() == 250) {
                chosen = slot;
                break;
            }
        }
        return Optional.of(new A9AdRequester(chosen));
    }

    /**
     * Succeeds on the main thread; without a bid the builder carries no A9 targeting.
     */
    public Single<PublisherAdRequest.Builder> request(Context context) {
        return Single.create(new Single.OnSubscribe<PublisherAdRequest.Builder>() {
            @Override
            public void call(final SingleSubscriber<? super PublisherAdRequest.Builder> subscriber) {
                // A new DTBAdRequest is made for each subscription, so each subscribe asks for a
                // fresh bid.
                new DTBAdRequest(slot.getUuid(), slot.getWidth(), slot.getHeight()).loadAd(new DTBAdCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse response) {
                        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
                        // Each targeting key and value of the bid is copied as-is into the
                        // builder.
                        for (Map.Entry<String, String> entry : response.getCustomTargeting().entrySet()) {
                            builder.addCustomTargeting(entry.getKey(), entry.getValue());
                        }
                        // Nothing is delivered to a subscriber that has already unsubscribed.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onSuccess(builder);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        Timber.i("A9 bid for slot %s failed: %s", slot.getUuid(), message);
                        if (!subscriber.isUnsubscribed()) {
                            // A failed bid still succeeds, with a builder that has no A9
                            // targeting, so the ad request can go on without it.
                            subscriber.onSuccess(new PublisherAdRequest.Builder());
                        }
                    }
                });
            }
        }).subscribeOn(AndroidSchedulers.mainThread());
    }
}
