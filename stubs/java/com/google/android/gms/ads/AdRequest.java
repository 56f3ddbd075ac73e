package com.google.android.gms.ads;

import android.location.Location;

import com.google.android.gms.ads.mediation.NetworkExtras;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Google Mobile Ads' AdRequest: the network extras and location of a banner request. */
public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private final List<NetworkExtras> networkExtras;
    private final Location location;

    private AdRequest(Builder builder) {
        networkExtras = new ArrayList<>(builder.networkExtras);
        location = builder.location;
    }

    public Location getLocation() {
        return location;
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
     * Only network extras and a location can be set here, unlike the Google Mobile Ads builder,
     * which also takes keywords and test devices.
     */
    public static final class Builder {
        private final List<NetworkExtras> networkExtras = new ArrayList<>();
        private Location location;

        public Builder addNetworkExtras(NetworkExtras extras) {
            networkExtras.add(extras);
            return this;
        }

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
