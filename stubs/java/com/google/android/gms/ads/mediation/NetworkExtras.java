package com.google.android.gms.ads.mediation;

/** Stand-in for Google Mobile Ads' NetworkExtras: marks per-network parameters added to a request. */
public interface NetworkExtras {
}
