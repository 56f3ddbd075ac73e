package com.obdaro.android.mln.ads.streamads;

import com.google.common.base.Optional;

/**
 * Supplies ads for a stream, one per call. get() blocks while the ad loads, so it must be called
 * off the main thread; absent means no ad.
 */
public interface StreamAdSupplier {
    Optional<AdInjectable.Injector> get();
}
