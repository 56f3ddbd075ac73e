/*
 * Turns a GmAdAdapter's callback-based load into a blocking Callable for the selector. Each call
 * posts the attach, listener and load steps to the main thread. It then waits on a
 * ResponseListener latch until the view reports loaded or failed, or until the load cannot start.
 * busy is set for the duration of the wait, so getState reports BUSY. If a load reaches the main
 * thread after destroy, the destroyed flag makes it answer ERROR without touching the view.
 * Lifecycle calls go straight to the wrapped view.
 */
package com.obdaro.android.mln.ads.adapters;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.common.base.Strings;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import timber.log.Timber;

/**
 * A mediation adapter over one Google ad view (AdMob or DFP, see MediatorFactory). Its ad
 * requests run the view on the main thread and wait on the caller's thread for the view's answer.
 */
public class GoogleMediationAdapter extends BaseClientAdapter {

    /**
     * One Google ad view. attachMediationTargeting comes before loadAdRequest; all run on the main thread.
     */
    public interface GmAdAdapter {
        void attachMediationTargeting(AppAdvisor appAdvisor, Map<String, String> extraMap, @Nullable Location location);

        View getAdView();

        void setAdListener(AdListener listener);

        void loadAdRequest();

        void onResume();

        void onPause();

        void onDestroy();
    }

    private final GmAdAdapter gmAdapter;
    private final MediatorId mediatorId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by the worker thread inside call() and read by getState, which can run on another
     * thread, hence volatile.
     */
    private volatile boolean busy = false;
    /**
     * Written by destroy and read by the posted load on the main thread.
     */
    private volatile boolean destroyed = false;

    public GoogleMediationAdapter(GmAdAdapter gmAdapter, MediatorId mediatorId) {
        this.gmAdapter = gmAdapter;
        this.mediatorId = mediatorId;
    }

    @Override
    public AdapterState getState() {
        // A null or empty mediator id means there is no ad unit, so the adapter is UNCONFIGURED
        // and never READY.
        if (Strings.isNullOrEmpty(mediatorId.getValue())) {
            return AdapterState.UNCONFIGURED;
        }
        return busy ? AdapterState.BUSY : AdapterState.READY;
    }

    @Override
    public String getDescription() {
        return mediatorId.getValue();
    }

    @Override
    public Callable<AdResponse> makeAdRequest(final AppAdvisor appAdvisor, final Map<String, String> advice,
                                              @Nullable final Location location) {
        return new Callable<AdResponse>() {
            @Override
            public AdResponse call() throws InterruptedException {
                // Each request gets a fresh listener, and setAdListener replaces the previous one
                // on the view. An earlier request's listener therefore cannot complete this wait.
                final ResponseListener listener = new ResponseListener();
                final Runnable load = new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            listener.finish(AdResponse.ERROR);
                            return;
                        }
                        try {
                            gmAdapter.attachMediationTargeting(appAdvisor, advice, location);
                            gmAdapter.setAdListener(listener);
                            gmAdapter.loadAdRequest();
                        } catch (RuntimeException e) {
                            Timber.e(e, "Ad request for %s could not start", getDescription());
                            listener.finish(AdResponse.ERROR);
                        }
                    }
                };
                // Set before posting, so the adapter already reads BUSY while the load waits in
                // the main queue.
                busy = true;
                try {
                    mainHandler.post(load);
                    // There is no timeout here: only an answer, a failed start or an interrupt
                    // ends the wait.
                    return listener.await();
                } catch (InterruptedException e) {
                    // Cancelled (the selector's timeout): a load not yet started is dropped.
                    mainHandler.removeCallbacks(load);
                    throw e;
                } finally {
                    // Cleared on every exit, whether by answer or by interrupt.
                    busy = false;
                }
            }
        };
    }

    @Override
    public View getAdView() {
        return gmAdapter.getAdView();
    }

    @Override
    public void pause() {
        gmAdapter.onPause();
    }

    @Override
    public void resume() {
        gmAdapter.onResume();
    }

    @Override
    public void destroy() {
        destroyed = true;
        gmAdapter.onDestroy();
    }

    /**
     * Keeps the first answer of the ad view (given on the main thread) for the waiting thread.
     */
    private static final class ResponseListener extends AdListener {
        /**
         * The count of one lets the first finish release the waiter. Later calls see a zero count
         * and change nothing.
         */
        private final CountDownLatch done = new CountDownLatch(1);
        /**
         * Holds ERROR until finish sets it, and is read by the waiting thread once the latch
         * opens.
         */
        private volatile AdResponse response = AdResponse.ERROR;

        @Override
        public void onAdLoaded() {
            finish(AdResponse.FILLED);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Timber.d("Ad failed to load with error code %d", errorCode);
            // ERROR_CODE_NO_FILL becomes NOT_FILLED; every other error code becomes ERROR.
            finish(errorCode == AdRequest.ERROR_CODE_NO_FILL ? AdResponse.NOT_FILLED : AdResponse.ERROR);
        }

        void finish(AdResponse answer) {
            if (done.getCount() > 0) {
                response = answer;
                done.countDown();
            }
        }

        AdResponse await() throws InterruptedException {
            done.await();
            return response;
        }
    }
}
