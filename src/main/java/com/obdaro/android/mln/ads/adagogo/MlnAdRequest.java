package com.obdaro.android.mln.ads.adagogo;

import android.content.Context;
import android.location.Location;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.application.AppDataUtils;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.utils.url.ModifiableURL;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.util.Map;

import timber.log.Timber;

/**
 * A request to the MLN ad server for one ad position, sent to the MLN_ADAGOGO_URL_4 setting's URL.
 */
public class MlnAdRequest {
    public static final String URL_SETTING = "MLN_ADAGOGO_URL_4";

    private final MlnAdType type;
    @Nullable
    private final Location location;

    private MlnAdRequest(MlnAdType type, @Nullable Location location) {
        this.type = Preconditions.checkNotNull(type);
        this.location = location;
    }

    /**
     * The ad server URL carries no advice parameters, so the advice is not sent.
     */
    public static MlnAdRequest createRequest(MlnAdType type, Map<String, String> advice, @Nullable Location location) {
        return new MlnAdRequest(type, location);
    }

    /**
     * Blocks until the server answers; a failed request throws. Without the URL setting the
     * response is unfilled.
     */
    public MlnAdResponse getResponse(Context context) {
        Optional<String> template = MobileLocalNews.getSettingRetriever().getSettingForKey(URL_SETTING);
        if (!template.isPresent()) {
            Timber.d("No %s setting, %s stays unfilled", URL_SETTING, type);
            return new MlnAdResponse();
        }
        ModifiableURL url = new ModifiableURL(template.get());
        url.replaceFirstMatchingValue("_POSITION_", type.name());
        AppDataUtils.applyAppAndPhoneData(context, url, true);
        if (location != null) {
            AppDataUtils.applyLocationData(url, location);
        } else {
            AppDataUtils.applyDefaultLocationData(url);
        }
        AppDataUtils.applyRunData(url, context);
        String json = MobileLocalNews.getNetworkService().getString(url.toString()).toBlocking().single();
        MlnAdResponse response = DataUtils.gson().fromJson(json, MlnAdResponse.class);
        return response != null ? response : new MlnAdResponse();
    }
}
