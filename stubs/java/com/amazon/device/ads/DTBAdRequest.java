package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Amazon A9's DTBAdRequest: a bid request for one slot (no network). loadAd posts the
 * outcome to the main looper: a failure without an app key, else a bid whose targeting is
 * {"amznslots": "<slotUuid>:<w>x<h>"} (plus "amzn_test": "true" in testing mode).
 */
public class DTBAdRequest {
    private final String slotUuid;
    private final int width;
    private final int height;

    public DTBAdRequest(String slotUuid, int width, int height) {
        this.slotUuid = slotUuid;
        this.width = width;
        this.height = height;
    }

    public void loadAd(final DTBAdCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                respond(callback);
            }
        });
    }

    private void respond(DTBAdCallback callback) {
        if (TextUtils.isEmpty(AdRegistration.getAppKey())) {
            callback.onFailure("No app key set: call AdRegistration.setAppKey first");
            return;
        }
        Map<String, String> targeting = new HashMap<>();
        targeting.put("amznslots", slotUuid + ":" + width + "x" + height);
        if (AdRegistration.isTestingEnabled()) {
            targeting.put("amzn_test", "true");
        }
        if (AdRegistration.isLoggingEnabled()) {
            Log.d("DTBAdRequest", "bid for " + slotUuid + ": " + targeting);
        }
        callback.onSuccess(new DTBAdResponse(targeting));
    }
}
