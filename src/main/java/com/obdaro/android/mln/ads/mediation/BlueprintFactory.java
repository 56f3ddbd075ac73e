package com.obdaro.android.mln.ads.mediation;

import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.ads.config.types.Settings;
import com.obdaro.android.mediation.plans.Blueprint;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.android.gms.ads.AdSize;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableList;

/**
 * Builds the banner plan from the settings and the ad configuration.
 */
public class BlueprintFactory {
    public static final int DEFAULT_ROTATION_DELAY = 15;

    /**
     * DFP_ONLY takes its ad units from DFP_AD_UNIT_ID, every other option from
     * BANNER_MEDIATION_ID_ANDROID; a comma-separated value gives several sources, tried in that order.
     * A missing setting gives one source without a unit, which stays unconfigured.
     */
    public static Blueprint getInstance(AdNetworkFillOption fillOption) {
        String key = AdNetworkFillOption.DFP_ONLY.equals(fillOption) ? "DFP_AD_UNIT_ID" : "BANNER_MEDIATION_ID_ANDROID";
        String units = MobileLocalNews.getSettingRetriever().getSettingForKey(key).or("");
        ImmutableList.Builder<MediatorId> mediators = ImmutableList.builder();
        for (String unit : Splitter.on(',').trimResults().split(units)) {
            mediators.add(new MediatorId(unit));
        }
        return new Blueprint(mediators.build(), AdSize.BANNER, getRotationDelay());
    }

    /**
     * The front page BANNER slot's rotation delay in seconds; DEFAULT_ROTATION_DELAY without that slot.
     */
    private static int getRotationDelay() {
        AdModule adModule = MobileLocalNews.getAdModule();
        SlotConfiguration slot = adModule == null ? null
                : adModule.getAdConfiguration().getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.BANNER);
        if (slot != null && slot.getSettings() instanceof Settings.BannerSettings) {
            return ((Settings.BannerSettings) slot.getSettings()).getRotationDelay();
        }
        return DEFAULT_ROTATION_DELAY;
    }
}
