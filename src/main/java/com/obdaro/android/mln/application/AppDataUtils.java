/*
 * Static helpers that fill placeholder tokens such as _LATITUDE_ in a ModifiableURL with device,
 * app, location and session values by calling replaceFirstMatchingValue. Each method rejects a
 * null URL through Preconditions. When no location is known, the location helpers write -999 for
 * both coordinates.
 */
package com.obdaro.android.mln.application;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.application.user.UserID;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.utils.url.ModifiableURL;
import com.google.common.base.Preconditions;

public class AppDataUtils {
    /**
     * Adds a lot of extra data from the phone and app into the metadata params
     */
    public static void applyAppAndPhoneData(@Nullable Context context, ModifiableURL metaData, boolean isAdRelated) {
        // A null metaData throws NullPointerException before any token is replaced. A null context
        // only skips the device UUID token.
        Preconditions.checkNotNull(metaData);
        metaData.replaceFirstMatchingValue("_DEVICE_TYPE_ID_", "1");
        metaData.replaceFirstMatchingValue("_APP_VERSION_", "v" + BuildConfig.VERSION_NAME);
        metaData.replaceFirstMatchingValue("_DEVICE_VERSION_", MobileLocalNews.getOsVersion());

        if (context != null) {
            // isAdRelated is passed through to the UUID hash, so ad and non-ad requests can carry
            // different device ids.
            metaData.replaceFirstMatchingValue("_DEVICE_UUID_", UserID.getUuidHash(context, isAdRelated));
        }
        metaData.replaceFirstMatchingValue("_WS_VERSION_", "4");
        metaData.replaceFirstMatchingValue("_DEVICE_DESC_", MobileLocalNews.getPhoneModel());
    }

    public static void applyDefaultLocationData(ModifiableURL metaData) {
        Preconditions.checkNotNull(metaData);
        // Writes the same -999 values that applyLocationData uses when no location has been
        // detected.
        metaData.replaceFirstMatchingValue("_LATITUDE_", "-999");
        metaData.replaceFirstMatchingValue("_LONGITUDE_", "-999");
    }

    public static void applyLocationData(ModifiableURL metaData) {
        Preconditions.checkNotNull(metaData);
        // Reads the app-wide detected location; if none is available, it falls back to -999 for
        // both latitude and longitude.
        Location loc = MobileLocalNews.getDetectedLocation();
        if (loc != null) {
            metaData.replaceFirstMatchingValue("_LATITUDE_", Double.toString(loc.getLatitude()));
            metaData.replaceFirstMatchingValue("_LONGITUDE_", Double.toString(loc.getLongitude()));
        } else {
            metaData.replaceFirstMatchingValue("_LATITUDE_", "-999");
            metaData.replaceFirstMatchingValue("_LONGITUDE_", "-999");
        }
    }

    public static void applyLocationData(ModifiableURL metaData, Location location) {
        Preconditions.checkNotNull(metaData);
        // Unlike the overload above, a null location is rejected here instead of falling back to
        // -999.
        Preconditions.checkNotNull(location);
        metaData.replaceFirstMatchingValue("_LATITUDE_", Double.toString(location.getLatitude()));
        metaData.replaceFirstMatchingValue("_LONGITUDE_", Double.toString(location.getLongitude()));
    }

    public static void applyRunData(ModifiableURL metaData, Context context) {
        Preconditions.checkNotNull(metaData);
        Preconditions.checkNotNull(context);
        // Requires an existing session for the context, whose session id fills the run id token.
        metaData.replaceFirstMatchingValue("_RUN_ID_", MLNSession.getExistingInstance(context).getSessionId());
    }
}
