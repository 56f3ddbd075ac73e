package com.obdaro.android.mediation.adapters;

import android.location.Location;
import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Gives a mediated view the targeting of the screen it is shown on.
 */
public interface AdAdvisor {
    Map<String, String> getAdRequestParams();

    String getContentTag();

    @Nullable
    Location getLocation();
}
