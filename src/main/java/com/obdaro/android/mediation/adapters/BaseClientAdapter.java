package com.obdaro.android.mediation.adapters;

import android.location.Location;
import android.support.annotation.Nullable;
import android.view.View;

import com.obdaro.android.mediation.AppAdvisor;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One ad source that a selector can ask for an ad. Only a READY adapter is asked; the lifecycle
 * methods follow the host view's lifecycle and run on the main thread.
 */
public abstract class BaseClientAdapter {

    public enum AdResponse {
        FILLED, NOT_FILLED, ERROR
    }

    public enum AdapterState {
        UNINITIALIZED, UNCONFIGURED, READY, BUSY, COOLING_DOWN
    }

    public abstract AdapterState getState();

    public abstract String getDescription();

    /**
     * The returned Callable runs on a worker thread and blocks until the ad source answers; an
     * interrupt (the caller's cancel) ends it with an InterruptedException.
     */
    public abstract Callable<AdResponse> makeAdRequest(AppAdvisor appAdvisor, Map<String, String> advice,
                                                       @Nullable Location location);

    public abstract View getAdView();

    public abstract void pause();

    public abstract void resume();

    public abstract void destroy();
}
