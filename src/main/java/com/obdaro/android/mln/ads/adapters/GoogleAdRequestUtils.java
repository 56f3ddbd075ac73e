/*
 * Turns the app settings held by AppAdvisor, together with per-request advice, into the two
 * network-extras objects a Google ad request carries. One is a custom-event extras object holding
 * the same map of app values under four network labels. The other is an AdMob extras bundle of
 * advice entries, sanitized category names, app values and optional persona targeting. The public
 * overload folds the category names into the advice before delegating; sanitize and the content
 * URL lookup are small standalone helpers.
 */
package com.obdaro.android.mln.ads.adapters;

import android.os.Bundle;

import com.obdaro.android.mediation.AppAdvisor;
import com.google.android.gms.ads.mediation.NetworkExtras;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.ads.mediation.customevent.CustomEventExtras;
import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds the network extras used for Google mobile ads mediation requests.
 */
public class GoogleAdRequestUtils {
    /**
     * Labels under which the custom-event map is registered.
     */
    public static final String FLURRY_NETWORK_LABEL = "Flurry";
    public static final String ADMARVEL_NETWORK_LABEL = "AdMarvel";
    public static final String MOBCLIX_NETWORK_LABEL = "Mobclix";
    public static final String DFP_NETWORK_LABEL    = "DFP";
    public static final String LINK_ID_KEY = "linkId";
    public static final String GROUP_KEY = "appGroup";
    public static final String DMA_KEY = "appDMA";
    public static final String APP_NAME_KEY = "appName";
    public static final String UNKNOWN_VALUE = "Unknown";
    public static final String APP_ID_KEY = "appId";
    public static final String REVEAL_SDK_LABEL = "reveal";
    public static final String CATEGORY_NAME = "category";
    public static final String SUBCATEGORY_NAME = "subcategory";
    public static final String POSTAL_CODE_KEY = "postalCode";
    public static final String SESSION_AD_COUNTER_KEY = "SESSION_AD_COUNTER";


    /**
     * Guava's builder rejects null values and duplicate keys, so both names must be non-null and
     * advice must not already hold catName or subcatName.
     */
    public static List<NetworkExtras> getMediationExtras(AppAdvisor advisor,
                                                         final String categoryName,
                                                         final String subcategoryName,
                                                         Map<String, String> advice) {
        ImmutableMap<String, String> result = ImmutableMap.<String, String>builder()
                .putAll(advice)
                .put("catName", categoryName)
                .put("subcatName", subcategoryName)
                .build();
        return getMediationExtras(advisor, result);
    }
    /**
     * The returned list always has two entries: the custom-event extras first and the AdMob extras
     * second.
     */
    static List<NetworkExtras> getMediationExtras(AppAdvisor advisor, Map<String, String> requestAdvice) {
        ImmutableList.Builder<NetworkExtras> result = ImmutableList.builder();
        // One map instance is registered under all four labels, so they share identical values.
        HashMap<String, String> customExtras = new HashMap<>();
        customExtras.put("linkId", advisor.getLinkId());
        customExtras.put("appGroup", advisor.getAppGroup());
        customExtras.put("appDMA", advisor.getAppDMA());
        customExtras.put("postalCode", advisor.getPostalCode());
        customExtras.put("appName", advisor.getAppName());
        customExtras.put("appId", advisor.getAppId());
        // Read when the request is built, so after three incrementBannerRotation calls the value
        // is "3".
        customExtras.put("SESSION_AD_COUNTER", Integer.toString(advisor.getBannerRotations()));
        CustomEventExtras customEventExtras = new CustomEventExtras();
        customEventExtras.setExtra(FLURRY_NETWORK_LABEL, customExtras);
        customEventExtras.setExtra(ADMARVEL_NETWORK_LABEL, customExtras);
        customEventExtras.setExtra(MOBCLIX_NETWORK_LABEL, customExtras);
        customEventExtras.setExtra(DFP_NETWORK_LABEL, customExtras);
        result.add(customEventExtras);
        Bundle bundle = new Bundle();
        // Advice keys pass through unchanged except catName and subcatName, which become category
        // and subcategory after sanitizing; entries with null or empty values are skipped.
        for (Map.Entry<String, String> entry : requestAdvice.entrySet()) {
            String key = entry.getKey();
            if ("catName".equals(key)) {
                if (!Strings.isNullOrEmpty(entry.getValue())) {
                    bundle.putString(CATEGORY_NAME, sanitize(entry.getValue()));
                }
                continue;
            }
            if ("subcatName".equals(key)) {
                if (!Strings.isNullOrEmpty(entry.getValue())) {
                    bundle.putString(SUBCATEGORY_NAME, sanitize(entry.getValue()));
                }
                continue;
            }
            if (!Strings.isNullOrEmpty(entry.getValue())) {
                bundle.putString(key, entry.getValue());
            }
        }
        // Written after the advice loop, so these app values overwrite any advice entry with the
        // same key; for example, an advice entry appId is replaced by the advisor's value.
        bundle.putString(LINK_ID_KEY, advisor.getLinkId());
        bundle.putString(GROUP_KEY, advisor.getAppGroup());
        bundle.putString(DMA_KEY, advisor.getAppDMA());
        bundle.putString(POSTAL_CODE_KEY, advisor.getPostalCode());
        bundle.putString(APP_NAME_KEY, advisor.getAppName());
        bundle.putString(APP_ID_KEY, advisor.getAppId());
        Optional<String> revealKey = advisor.getRevealKey();
        if (revealKey.isPresent()) {
            // Persona targeting is added to the same bundle only when a reveal key was configured.
            RevealUtils.addPersonaTargeting(revealKey.get(), bundle);
        }
        AdMobExtras adMobExtras = new AdMobExtras(bundle);
        result.add(adMobExtras);
        return result.build();
    }
    /**
     * Keeps only letters, digits and whitespace, then turns each whitespace character into an
     * underscore: "Sports & Weather" loses the ampersand to become "Sports  Weather", then
     * "Sports__Weather".
     */
    public static String sanitize(String itemName) {
        String t = CharMatcher.JAVA_LETTER_OR_DIGIT.or(CharMatcher.WHITESPACE).retainFrom(itemName);
        return CharMatcher.WHITESPACE.replaceFrom(t, '_');
    }


    /**
     * Returns null both for a null map and for one with no contentUrl entry.
     */
    public static String getContentUrlFromAdvice(Map<String, String> advice) {
        if(null == advice) {
            return null;
        }
        return advice.get("contentUrl");
    }
}
