package com.obdaro.android.mln.ads.streamads;

/**
 * A stream that ads can be inserted into, at a position of its rows.
 */
public interface AdInjectable {
    void injectFacebookAd(int atPosition, FacebookAdSupplier.FacebookStreamItem item);

    /**
     * A loaded ad that knows which kind of row it inserts.
     */
    interface Injector {
        void injectAd(int atPosition, AdInjectable insertable);
    }
}
