package com.obdaro.android.mln.application.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's anonymous id: a random uuid kept in the preferences, sent only as a hash.
 */
public class UserID {
    private static final String PREF_UUID = "user_uuid";

    /**
     * Ad requests get a hash of their own, so ad networks cannot join it with the app's.
     */
    public static synchronized String getUuidHash(Context context, boolean isAdRelated) {
        SharedPreferences preferences = MobileLocalNews.getSharedPreferences(context);
        String uuid = preferences.getString(PREF_UUID, null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            preferences.edit().putString(PREF_UUID, uuid).apply();
        }
        String salted = isAdRelated ? uuid + ":ads" : uuid;
        return Hashing.sha256().hashString(salted, StandardCharsets.UTF_8).toString();
    }
}
