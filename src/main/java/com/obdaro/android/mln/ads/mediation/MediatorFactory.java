/*
 * Picks the Google mediation adapter for the given activity, mediator id and ad size from the
 * stored ad-network fill option. The option DFP_ONLY yields a DFP adapter. Any other option,
 * including a null result (since DFP_ONLY.equals(null) is false), yields an AdMob adapter.
 */
package com.obdaro.android.mln.ads.mediation;

import android.app.Activity;
import android.content.SharedPreferences;

import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adapters.AdMobMediationAdapter;
import com.obdaro.android.mln.ads.adapters.DfpMediationAdapter;
import com.obdaro.android.mln.ads.adapters.GoogleMediationAdapter;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.SettingRetriever;
import com.google.android.gms.ads.AdSize;

import timber.log.Timber;

public class MediatorFactory {
    public static GoogleMediationAdapter.GmAdAdapter getMediatorForId(
            Activity activity,
            MediatorId mediatorId,
            AdSize adSize) {
        // Preferences and settings are read again on every call, so a changed fill option applies
        // to the next adapter created without restarting anything.
        SharedPreferences sharedPreferences = MobileLocalNews.getSharedPreferences(
                activity);
        SettingRetriever settingRetriever = MobileLocalNews.getSettingRetriever();

        AdNetworkFillOption fillOption = AdNetworkFillOption.getFillOption(
                sharedPreferences,
                settingRetriever);
        GoogleMediationAdapter.GmAdAdapter ret;
        if (AdNetworkFillOption.DFP_ONLY.equals(fillOption)) {
            Timber.d("Creating mediation adapter for DFP");
            ret = new DfpMediationAdapter(activity, mediatorId, adSize);
        } else {
            Timber.d("Creating mediation adapter for AdMob");
            ret = new AdMobMediationAdapter(activity, mediatorId, adSize);
        }
        return ret;
    }
}
