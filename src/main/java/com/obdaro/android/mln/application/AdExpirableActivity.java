/*
 * Base activity that sets up banner and app-open ads and supplies ad request parameters. Unless
 * the activity is finishing or isExpiring is true, onCreate fetches the AdModule and the fill
 * option, and it may add an app-open ad fragment. preparedForAds must run after that, because it
 * reads the fill option. It then inflates the banner from the adStub ViewStub when banners are
 * enabled, marks the activity prepared and calls onPrepareForAdsComplete. onResume and onPause
 * resume and pause the banner and attach and detach its rotation listener, onDestroy releases it,
 * and getAdRequestParams merges the subclass's category data with slot targeting.
 */
package com.obdaro.android.mln.application;

import android.app.FragmentManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;

import com.obdaro.ads.config.AdConfiguration;
import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.MediatedAdType;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.plans.Blueprint;
import com.obdaro.android.mediation.views.MediatedBannerView;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.mediation.BlueprintFactory;
import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;
import com.obdaro.android.mln.app.data.ads.NativeAdListener;
import com.obdaro.android.mln.app.fragment.NativedAppOpenAdDialogFragment;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.session.MLNSession;
import com.obdaro.android.mln.session.events.internal.BannerAdRotationEvent;
import com.obdaro.time.Clock;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public abstract class AdExpirableActivity extends ExpirableActivity implements AdAdvisor, MediatedBannerView.OnBannerAdRotationListener, NativeAdListener {

    protected MediatedBannerView mAdView;
    /**
     * Holds no fragment at first, so adCloseRequested does nothing when no app-open dialog was
     * added. The weak reference does not keep a removed fragment reachable.
     */
    private WeakReference<NativedAppOpenAdDialogFragment> nativeAdDialog = new WeakReference<>(null);

    private AdModule adModule;
    /**
     * Stays null when onCreate skipped ad setup for a finishing or expiring activity;
     * getAdNetworkFillOption then throws IllegalStateException.
     */
    private AdNetworkFillOption mAdOption = null;

    /**
     * Set only by preparedForAds, so a second call logs and returns without inflating the stub
     * again.
     */
    private boolean mPrepared = false;

    protected final boolean areAdsPrepared() {
        return mPrepared;
    }

    @NonNull
    protected AdNetworkFillOption getAdNetworkFillOption() {
        if (mAdOption == null) {
            throw new IllegalStateException("Cannot call for ad fill option without first completing onCreate");
        }
        return mAdOption;
    }

    @Override
    public Map<String, String> getAdRequestParams() {
        // Category and subcategory ids go in as given, and null names become empty strings. Slot
        // targeting is added last with putAll, so a targeting key such as "catId" overwrites the
        // value set here.
        Map<String, String> advice = new HashMap<>();
        advice.put("catId", getCategoryId());
        advice.put("feedId", getSubcategoryId());
        String categoryName = getCategoryName();
        if (categoryName == null) {
            categoryName = "";
        }
        advice.put("catName", categoryName);
        String subcategoryName = getSubcategoryName();
        if (subcategoryName == null) {
            subcategoryName = "";
        }
        advice.put("subcatName", subcategoryName);
        // adModule is assigned only in onCreate's non-expiring branch. Calling this before then,
        // or in an expiring session, dereferences null.
        AdModule adModule = getAdModule();
        AdConfiguration adConfiguration = adModule.getAdConfiguration();
        SlotConfiguration slotConfiguration = getSlotConfigurationForContext(adConfiguration);
        Map<String, String> targetingMap;
        if (slotConfiguration != null) {
            targetingMap = AdModule.convertTargetingListToMap(slotConfiguration.getTargeting());
        } else {
            targetingMap = ImmutableMap.of();
        }
        advice.putAll(targetingMap);
        return advice;
    }

    public abstract String getCategoryId();

    /**
     * The subclass may return null here.
     */
    @Nullable
    public abstract String getCategoryName();

    /**
     * Return an SlotConfiguration for the context this activity is displaying.
     */
    @Nullable
    protected abstract SlotConfiguration getSlotConfigurationForContext(AdConfiguration configuration);

    public abstract String getSubcategoryId();

    /**
     * The subclass may return null here.
     */
    @Nullable
    public abstract String getSubcategoryName();

    private AdModule getAdModule() {
        return adModule;
    }

    @Override
    public final String getContentTag() {
        return "default";
    }

    @Override
    public final Location getLocation() {
        return MobileLocalNews.getDetectedLocation();
    }

    protected void hideAd() {
        if (mAdView != null) {
            Timber.d("hideAd setting to Gone");
            mAdView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAdRotationWithoutSelection() {
        // ignore
    }

    @Override
    public void onRotationWithSelection(String adId) {
        // Each banner rotation that selected an ad records a BannerAdRotationEvent carrying the
        // session clock's timestamp and the ad id.
        MLNSession session = MLNSession.getExistingInstance(this);
        Clock clock = session.getClock();
        BannerAdRotationEvent rotEvent = new BannerAdRotationEvent(clock.timestamp(), adId, true);
        session.recordEvent(rotEvent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the activity is finishing or expiring, adModule and mAdOption stay null and no
        // app-open ad is considered.
        if (!isFinishing()) {
            if (isExpiring()) {
                Timber.d("onCreate: Expiring session so skiping ad config");
            } else {
                // initialize our user preferences
                MobileLocalNews.getSharedPreferences(this);
                // initialize our settings retrieval system
                MobileLocalNews.getSettingRetriever();
                // retrieve our ad module to pull our ad option
                adModule = MobileLocalNews.getAdModule();

                // Every later use of mAdOption, including the banner decision in preparedForAds,
                // depends on this assignment.
                mAdOption = adModule.getAdNetworkFillOption();

                // An app-open ad is shown only when the module currently holds one.
                Optional<AppOpenNativeAd> appOpenNativeAd = adModule.getAppOpenNativeAd();
                if (appOpenNativeAd.isPresent()) {
                    showAppOpenAd(appOpenNativeAd.get());
                }

                Timber.d("onCreate: Detecting ad preference for activity: " + mAdOption);
            }
        }

    }

    private void showAppOpenAd(AppOpenNativeAd appOpenNativeAd) {
        Configuration configuration = getResources().getConfiguration();
        // The dialog fragment is added only in portrait. In landscape the module's app-open ad is
        // set to null instead of being kept for later.
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            FragmentManager fragmentManager = getFragmentManager();
            NativedAppOpenAdDialogFragment fragment = new NativedAppOpenAdDialogFragment();
            // The weak reference is stored before the transaction is committed, so
            // adCloseRequested can later find and remove the fragment added under the "openad"
            // tag.
            nativeAdDialog = new WeakReference<>(fragment);
            fragmentManager.beginTransaction().add(android.R.id.content, fragment, "openad").commit();
        } else {
            Timber.d("Vacating app open ad because we have detected we are in landscape mode");
            AdModule adModule = MobileLocalNews.getAdModule();
            adModule.setAppOpenNativeAd(null);
        }
    }

    @Override
    public void adShown() {
        //noop
    }

    @Override
    public void adClicked() {
        //noop
    }

    @Override
    public void adCloseRequested() {
        // When the reference has been cleared or was never set, the close request does nothing.
        NativedAppOpenAdDialogFragment nativedAppOpenAdDialogFragment = nativeAdDialog.get();
        if (nativedAppOpenAdDialogFragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction().remove(nativedAppOpenAdDialogFragment).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling mAdView after destroy makes showAd, hideAd and the lifecycle methods skip the
        // released view.
        if (null != mAdView) {
            mAdView.destroy();
            mAdView = null;
        }
    }

    @Override
    protected void onPause() {
        Timber.d("onPause");
        super.onPause();
        if (isExpiring()) {
            Timber.d("onPause: Expiring session so skiping ad config");
        } else {
            // While paused, the rotation listener is detached so no rotation events are recorded.
            // Only a VISIBLE banner becomes INVISIBLE, so a banner set to GONE by hideAd stays
            // GONE across pause and resume.
            if (null != mAdView) {
                mAdView.pause();
                mAdView.setOnAdRotationListener(null);
                if (mAdView.getVisibility() == View.VISIBLE) {
                    Timber.d("onPause: setting to invisible in onPause");
                    mAdView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called once ads have been prepared in {@link #preparedForAds()}.
     */
    protected void onPrepareForAdsComplete(AdNetworkFillOption fillOption) {
        //noop place holder method here
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isExpiring()) {
            Timber.d("onResume: Expiring session so skiping ad config");
        } else {
            if (null != mAdView) {
                MLNSession session = MLNSession.getExistingInstance(this);
                mAdView.setDebugMode(session.inDebugMode());
                mAdView.setOnAdRotationListener(this);
                // onResume restores only INVISIBLE, the state onPause sets, so a GONE banner stays
                // hidden.
                if (mAdView.getVisibility() == View.INVISIBLE) {
                    Timber.d("onResume: setting to visible in onResume");
                    mAdView.setVisibility(View.VISIBLE);
                }
                mAdView.resume();
            }
        }
    }

    /**
     * Helper method to facilitate setting ads and showing them.
     */
    protected void preparedForAds() {
        // The checks run in order: expiring, already prepared, then an existing view. Only an
        // activity that is not expiring, not yet prepared and has no banner view reaches the
        // setup.
        if (isExpiring()) {
            Timber.d("preparedForAds: Expiring session so skiping ad config");
        } else if (mPrepared) {
            Timber.d("preparedForAds: Already prepared session so skiping ad config");
        } else if (null == mAdView) {

            // When banners are disabled, no view is inflated, but the activity is still marked
            // prepared and the completion callback still runs. ViewStub.inflate removes the stub,
            // so the mPrepared and mAdView guards prevent a second inflate, which would fail.
            if (mAdOption.enableBannerAds()) {
                ViewStub adStub = (ViewStub) findViewById(R.id.adStub);
                mAdView = (MediatedBannerView) adStub.inflate();
                MLNSession session = MLNSession.getExistingInstance(this);
                mAdView.setDebugMode(session.inDebugMode());

                AdModule adModule = getAdModule();
                AppAdvisor appAdvisor = adModule.getAppAdvisor();

                Blueprint blueprint = BlueprintFactory.getInstance(mAdOption);

                // The banner is initialized with the blueprint for the fill option, this activity
                // as its advisor and the module's AppAdvisor before the listener is set and start
                // is called.
                mAdView.initialize(blueprint, MediatedAdType.BANNER, this, appAdvisor);
                mAdView.setOnAdRotationListener(this);

                mAdView.start();
                Timber.d("postSetContentView: configured ad view");
            }
            mPrepared = true;
            onPrepareForAdsComplete(mAdOption);
        } else {
            Timber.d("postSetContentView: no ad view to configure");
        }
    }

    protected void showAd() {
        if (mAdView != null) {
            Timber.d("showAd setting to Visible");
            mAdView.setVisibility(View.VISIBLE);
        }
    }
}
