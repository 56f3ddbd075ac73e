package com.amazon.device.ads;

/** Stand-in for Amazon A9's DTBAdCallback: the outcome of a bid request. */
public interface DTBAdCallback {
    void onSuccess(DTBAdResponse response);

    void onFailure(String error);
}
