/*
 * A fixed-name event whose attributes are the ad id and whether the rotation was filled.
 */
package com.obdaro.android.mln.session.events.internal;

import com.obdaro.android.mln.session.events.Event;
import com.google.common.collect.ImmutableMap;

/**
 * A banner rotation that showed the ad adId.
 */
public class BannerAdRotationEvent extends Event {
    public BannerAdRotationEvent(long timestamp, String adId, boolean filled) {
        // filled is stored as the string "true" or "false"; a null adId makes ImmutableMap.of
        // throw.
        super("banner_ad_rotation", timestamp, ImmutableMap.of("adId", adId, "filled", Boolean.toString(filled)));
    }
}
