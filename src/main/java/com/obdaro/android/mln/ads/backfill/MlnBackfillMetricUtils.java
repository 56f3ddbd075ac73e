/*
 * Logs one backfill ad impression as an event in the existing session, stamped by that session's
 * clock and tagged with the network, ad type and category ids.
 */
package com.obdaro.android.mln.ads.backfill;

import android.content.Context;

import com.obdaro.android.mln.ads.AdNetworkType;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.Event;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

/**
 * Records impressions of backfill ads in the current session.
 */
public class MlnBackfillMetricUtils {
    public static final String BACKFILL_IMPRESSION = "backfill_impression";

    public static void logBackfillImpression(Context context, AdNetworkType network, MlnAdType adType,
                                             String catId, String subId) {
        MLNSession session = MLNSession.getExistingInstance(context);
        // ImmutableMap.of rejects null values, so a null catId or subId is logged as an empty
        // string; network and adType must be non-null because name() is called on them.
        session.recordEvent(new Event(BACKFILL_IMPRESSION, session.getClock().timestamp(),
                ImmutableMap.of("network", network.name(),
                                "adType", adType.name(),
                                "catId", Strings.nullToEmpty(catId),
                                "subId", Strings.nullToEmpty(subId))));
    }
}
