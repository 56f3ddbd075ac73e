package com.amazon.device.ads;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for Amazon A9's DTBAdResponse: the bid as custom targeting key/values for the ad server. */
public class DTBAdResponse {
    private final Map<String, String> customTargeting;

    public DTBAdResponse(Map<String, String> customTargeting) {
        this.customTargeting = Collections.unmodifiableMap(new HashMap<>(customTargeting));
    }

    public Map<String, String> getCustomTargeting() {
        return customTargeting;
    }
}
