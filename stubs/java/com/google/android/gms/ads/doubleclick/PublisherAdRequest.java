package com.google.android.gms.ads.doubleclick;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Mobile Ads' PublisherAdRequest: extras, location, content url and custom targeting of a DFP request. */
public class PublisherAdRequest {
    private final List<NetworkExtras> networkExtras;
    private final Location location;
    private final String contentUrl;
    private final Bundle customTargeting;

    private PublisherAdRequest(Builder builder) {
        networkExtras = new ArrayList<>(builder.networkExtras);
        location = builder.location;
        contentUrl = builder.contentUrl;
        customTargeting = new Bundle(builder.customTargeting);
    }

    public Location getLocation() {
        return location;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    /** A copy of the custom targeting key/values. */
    public Bundle getCustomTargeting() {
        return new Bundle(customTargeting);
    }

    /** The first extras added of the given type, or null. */
    public <T extends NetworkExtras> T getNetworkExtras(Class<T> type) {
        for (NetworkExtras extras : networkExtras) {
            if (type.isInstance(extras)) {
                return type.cast(extras);
            }
        }
        return null;
    }

    /**
     * Only network extras, location, content url and single-value custom targeting can be set
     * here, unlike the Google Mobile Ads builder, which also takes keywords, test devices and
     * list-valued targeting.
     */
    public static final class Builder {
        private final List<NetworkExtras> networkExtras = new ArrayList<>();
        private final Bundle customTargeting = new Bundle();
        private Location location;
        private String contentUrl;

        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public Builder setContentUrl(String contentUrl) {
            this.contentUrl = contentUrl;
            return this;
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.putString(key, value);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
