/*
 * Holds the app's identity and location settings, read once when the object is built, plus a count
 * of banner rotations. Ad request code reads these values through the getters to build targeting.
 * incrementBannerRotation and getBannerRotations share one atomic counter, which is the only state
 * that changes after construction.
 */
package com.obdaro.android.mediation;

import android.content.Context;

import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.mlndata.SettingRetriever;
import com.google.common.base.Optional;

import java.util.concurrent.atomic.AtomicInteger;

public class AppAdvisor {
    private final String linkId;
    private final String appGroup;
    private final String appDMA;
    private final String postalCode;
    private final String appName;
    private final String appId;
    private String revealKey;

    /**
     * Atomic so that increments and reads from different threads see one consistent count; each
     * instance starts at 0.
     */
    private AtomicInteger bannerRotations = new AtomicInteger(0);

    /**
     * Stores the values exactly as given, with no Unknown fallback, unlike create.
     */
    public AppAdvisor(String linkId, String appGroup, String appDMA, String postalCode, String appName, String appId, String revealKey) {
        this.linkId = linkId;
        this.appGroup = appGroup;
        this.appDMA = appDMA;
        this.postalCode = postalCode;
        this.appName = appName;
        this.appId = appId;
        this.revealKey = revealKey;
    }

    /**
     * Reads each setting from the shared retriever; any missing value becomes "Unknown" except the
     * reveal key, which stays null so getRevealKey can report it as absent.
     */
    public static AppAdvisor create(Context context) {
        SettingRetriever settings = MobileLocalNews.getSettingRetriever();
        final String linkId = settings.getSettingForKey("linkid").or("Unknown");
        final String appGroup = settings.getSettingForKey("COMPANY_ID").or("Unknown");
        final String appDMA = settings.getSettingForKey("DMA").or("Unknown");
        final String postalCode = settings.getSettingForKey("DEFAULT_ZIPCODE").or("Unknown");
        final String appName = settings.getSettingForKey("name").or("Unknown");
        final String appId = settings.getSettingForKey("id").or("Unknown");
        final String revealKey = settings.getSettingForKey("REVEAL_API_KEY").orNull();


        return new AppAdvisor(linkId,
                appGroup,
                appDMA,
                postalCode,
                appName,
                appId,
                revealKey
        );
    }


    public String getLinkId() {
        return linkId;
    }

    public String getAppGroup() {
        return appGroup;
    }

    public String getAppDMA() {
        return appDMA;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppId() {
        return appId;
    }

    public int getBannerRotations() {
        return bannerRotations.get();
    }

    /**
     * Returns the count after incrementing, so the first call on a new instance returns 1.
     */
    public int incrementBannerRotation() {
        return bannerRotations.incrementAndGet();
    }

    /**
     * Absent whenever REVEAL_API_KEY was not set when create ran.
     */
    public Optional<String> getRevealKey() {
        return Optional.fromNullable(revealKey);
    }


}
