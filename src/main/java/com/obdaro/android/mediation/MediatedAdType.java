package com.obdaro.android.mediation;

/**
 * The kinds of ad a mediated view can show.
 */
public enum MediatedAdType {
    BANNER
}
