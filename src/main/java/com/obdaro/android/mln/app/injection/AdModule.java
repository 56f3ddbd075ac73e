/*
 * Built once by create from stored preferences and server settings, then read through getters. The
 * fill option falls back to DEFAULT_FILL_OPTION when neither source names one. The DFP unit and
 * the template map come straight from settings, and template lookups use MlnAdType.name() as the
 * key. The only mutable state is the two native ad slots, which are read and written under the
 * instance lock so one thread can store an ad and another can take it.
 */
package com.obdaro.android.mln.app.injection;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;

import com.obdaro.ads.config.AdConfiguration;
import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;
import com.obdaro.android.mln.app.data.ads.FrontPageBoxNativeAd;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * Everything the app's ads are built from: the ad configuration, the fill option, the targeting
 * advisor, the DFP unit and templates, and the native ads that loading fetched.
 */
public class AdModule {
    /**
     * Used when the settings name no fill option.
     */
    public static final AdNetworkFillOption DEFAULT_FILL_OPTION = AdNetworkFillOption.ADAGOGO_ONLY;

    private final AdConfiguration adConfiguration;
    private final AdNetworkFillOption fillOption;
    private final AppAdvisor appAdvisor;
    private final Optional<String> dfpAdUnit;
    /**
     * An immutable copy, so later changes to the caller's map do not reach the module.
     */
    private final Map<String, String> customTemplateIds;
    /**
     * Null when no app-open ad was fetched or once a reader has set it back to null after taking
     * it.
     */
    @Nullable
    private AppOpenNativeAd appOpenNativeAd;
    @Nullable
    private FrontPageBoxNativeAd frontPageBoxNativeAd;

    public AdModule(AdConfiguration adConfiguration, AdNetworkFillOption fillOption, AppAdvisor appAdvisor,
                    Optional<String> dfpAdUnit, Map<String, String> customTemplateIds) {
        this.adConfiguration = adConfiguration;
        this.fillOption = fillOption;
        this.appAdvisor = appAdvisor;
        this.dfpAdUnit = dfpAdUnit;
        this.customTemplateIds = ImmutableMap.copyOf(customTemplateIds);
    }

    /**
     * DFP_CUSTOM_TEMPLATE_CONFIG maps MlnAdType names to template ids, for example
     * {"MOBILE_OPEN": "10063"}; a position listed with an empty id wants a template but has none.
     */
    public static AdModule create(Context context, SharedPreferences preferences, SettingRetriever settings,
                                  AdConfiguration configuration) {
        // Null means neither the preferences nor the settings name a fill option.
        AdNetworkFillOption option = AdNetworkFillOption.getFillOption(preferences, settings);
        // Without the setting the map stays empty, so shouldUseCustomTemplate is false for every
        // ad type.
        Map<String, String> templates = ImmutableMap.of();
        Optional<String> templateJson = settings.getSettingForKey("DFP_CUSTOM_TEMPLATE_CONFIG");
        if (templateJson.isPresent()) {
            // No exception is caught here, so JSON that Gson cannot parse makes create throw.
            templates = DataUtils.gson().fromJson(templateJson.get(), new TypeToken<Map<String, String>>() {}.getType());
        }
        return new AdModule(configuration,
                            option == null ? DEFAULT_FILL_OPTION : option,
                            AppAdvisor.create(context),
                            settings.getSettingForKey("DFP_AD_UNIT_ID"),
                            templates);
    }

    /**
     * Keeps the list's order; of repeated keys, the later value wins.
     */
    public static Map<String, String> convertTargetingListToMap(List<Pair<String, String>> targeting) {
        // A LinkedHashMap keeps first-insertion order: [(a,1),(b,2),(a,3)] gives {a=3, b=2}, with
        // a still first.
        Map<String, String> result = new LinkedHashMap<>();
        for (Pair<String, String> pair : targeting) {
            result.put(pair.getFirst(), pair.getSecond());
        }
        return Collections.unmodifiableMap(result);
    }

    public AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    public AdNetworkFillOption getAdNetworkFillOption() {
        return fillOption;
    }

    public AppAdvisor getAppAdvisor() {
        return appAdvisor;
    }

    public Optional<String> getDfpAdUnit() {
        return dfpAdUnit;
    }

    /**
     * Checks only that the key is present, so a type listed with "" returns true here while
     * getDfpCustomTemplateId returns absent for it.
     */
    public boolean shouldUseCustomTemplate(MlnAdType adType) {
        return customTemplateIds.containsKey(adType.name());
    }

    public Optional<String> getDfpCustomTemplateId(MlnAdType adType) {
        String id = customTemplateIds.get(adType.name());
        // An unlisted type (null) and an empty id both give absent; {"MOBILE_OPEN": "10063"} gives
        // Optional.of("10063") for MOBILE_OPEN.
        return Strings.isNullOrEmpty(id) ? Optional.<String>absent() : Optional.of(id);
    }

    /**
     * Each get and set holds the instance lock, but a get followed by a separate set is two lock
     * holds, not one.
     */
    public synchronized Optional<AppOpenNativeAd> getAppOpenNativeAd() {
        return Optional.fromNullable(appOpenNativeAd);
    }

    public synchronized void setAppOpenNativeAd(@Nullable AppOpenNativeAd appOpenNativeAd) {
        this.appOpenNativeAd = appOpenNativeAd;
    }

    /**
     * Uses the same instance lock as the app-open ad slot.
     */
    @Nullable
    public synchronized FrontPageBoxNativeAd getFrontPageBoxNativeAd() {
        return frontPageBoxNativeAd;
    }

    public synchronized void setFrontPageBoxNativeAd(@Nullable FrontPageBoxNativeAd frontPageBoxNativeAd) {
        this.frontPageBoxNativeAd = frontPageBoxNativeAd;
    }
}
