package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Mobile Ads' CustomEventExtras: one value per custom-event network label. */
public final class CustomEventExtras implements NetworkExtras {
    private final Map<String, Object> extras = new HashMap<>();

    public void setExtra(String label, Object value) {
        extras.put(label, value);
    }

    public Object getExtra(String label) {
        return extras.get(label);
    }
}
