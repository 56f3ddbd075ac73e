package com.obdaro.android.mln.ads;

import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.obdaro.mlndata.SettingRetriever;

/**
 * Which networks fill the app's ads, chosen by the id in the "ad_option_id" setting.
 */
public enum AdNetworkFillOption {
    NO_ADS("0", false),
    ADAGOGO_ONLY("1", true),
    ADAGOGO_AND_BFILL("2", true),
    DFP_ONLY("3", true);

    public static final String AD_FILL_OPTION = "ad_option_id";

    private final String id;
    private final boolean bannerAds;

    AdNetworkFillOption(String id, boolean bannerAds) {
        this.id = id;
        this.bannerAds = bannerAds;
    }

    /**
     * A value stored in the preferences under the same key overrides the setting. Null when
     * neither names an option.
     */
    @Nullable
    public static AdNetworkFillOption getFillOption(SharedPreferences preferences, SettingRetriever settings) {
        String id = preferences.getString(AD_FILL_OPTION, settings.getSettingForKey(AD_FILL_OPTION).orNull());
        for (AdNetworkFillOption option : values()) {
            if (option.id.equals(id)) {
                return option;
            }
        }
        return null;
    }

    public boolean enableBannerAds() {
        return bannerAds;
    }
}
