package com.obdaro.android.mln.ads.mediation;

/**
 * The ad unit id of one banner ad source; empty when the settings name none.
 */
public class MediatorId {
    private final String value;

    public MediatorId(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
