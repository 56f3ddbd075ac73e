package com.obdaro.android.mln.articles;

import android.app.Fragment;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;

import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.obdaro.android.mln.ads.adagogo.MlnAdRequest;
import com.obdaro.android.mln.ads.adagogo.MlnAdResponse;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.data.ads.dfp.NativeDfpArticleSwipeAd;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.interactor.utils.DfpRequestUtils;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;
import com.google.common.base.Function;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * The pages of a pager: the items, into which ads are mixed one at a time. An ad that arrives is
 * kept "on deck" until {@link #placeOnDeckAd()} puts it right after the active page. Pages are
 * bound to fragments by the three binders; each page has a stable id (an item's index, or a
 * negative number per ad).
 */
public class InterstitialItemMixer<T> {

    /**
     * Told, on the thread that loaded it, when an ad went on deck.
     */
    public interface MixUpdateCallback {
        void beforeMixUpdate();

        void onMixUpdated();
    }

    private static final int ITEM = 0;
    private static final int MLN_AD = 1;
    private static final int DFP_AD = 2;
    private static final long DFP_TIMEOUT_SECONDS = 10;

    private static final class Page {
        final Object value;
        final int kind;
        final long id;

        Page(Object value, int kind, long id) {
            this.value = value;
            this.kind = kind;
            this.id = id;
        }
    }

    private final Context mContext;
    private final String mCategoryName;
    private final String mSubcategoryName;
    private final MixUpdateCallback mCallback;
    private final Function<? super T, ? extends Fragment> mItemBinder;
    private final Function<? super MlnAd, ? extends Fragment> mAdBinder;
    private final Function<? super NativeCustomTemplateAd, ? extends Fragment> mDfpBinder;
    private final List<Page> mPages = new ArrayList<>();
    private int mActivePosition;
    @Nullable
    private Page mOnDeck;
    private long mNextAdId = -1;
    @Nullable
    private Subscription mRequest;

    /**
     * The category and subcategory name the DFP request with; the ids are not needed.
     */
    public InterstitialItemMixer(Context context,
                                 String categoryId,
                                 String categoryName,
                                 String subcategoryId,
                                 String subcategoryName,
                                 List<T> items,
                                 MixUpdateCallback callback,
                                 Function<? super T, ? extends Fragment> itemBinder,
                                 Function<? super MlnAd, ? extends Fragment> adBinder,
                                 Function<? super NativeCustomTemplateAd, ? extends Fragment> dfpBinder) {
        mContext = context.getApplicationContext();
        mCategoryName = Strings.nullToEmpty(categoryName);
        mSubcategoryName = Strings.nullToEmpty(subcategoryName);
        mCallback = callback;
        mItemBinder = itemBinder;
        mAdBinder = adBinder;
        mDfpBinder = dfpBinder;
        for (int i = 0; i < items.size(); i++) {
            mPages.add(new Page(items.get(i), ITEM, i));
        }
    }

    public void setActivePosition(int position) {
        mActivePosition = position;
    }

    public int getActivePosition() {
        return mActivePosition;
    }

    public int getCount() {
        return mPages.size();
    }

    public long getItemId(int position) {
        return mPages.get(position).id;
    }

    /**
     * The position of this item or ad, or {@link PagerAdapter#POSITION_NONE} when it is not mixed in.
     */
    public int getItemPosition(Object itemOrAd) {
        for (int i = 0; i < mPages.size(); i++) {
            if (mPages.get(i).value == itemOrAd) {
                return i;
            }
        }
        return PagerAdapter.POSITION_NONE;
    }

    @SuppressWarnings("unchecked")
    public Fragment getItem(int position) {
        final Page page = mPages.get(position);
        switch (page.kind) {
            case MLN_AD:
                return mAdBinder.apply((MlnAd) page.value);
            case DFP_AD:
                return mDfpBinder.apply((NativeCustomTemplateAd) page.value);
            default:
                return mItemBinder.apply((T) page.value);
        }
    }

    /**
     * Moves the on-deck ad, if any, right after the active page.
     */
    public synchronized void placeOnDeckAd() {
        if (mOnDeck != null) {
            mPages.add(Math.min(mActivePosition + 1, mPages.size()), mOnDeck);
            mOnDeck = null;
        }
    }

    /**
     * Requests one ad off the main thread, unless a request is running or ads are off: with DFP_ONLY
     * a DFP custom template ad (none without a MOBILE_INTERSTITIAL template), else an MLN ad.
     */
    public void requestAds() {
        final AdModule adModule = MobileLocalNews.getAdModule();
        if ((mRequest != null && !mRequest.isUnsubscribed())
                || AdNetworkFillOption.NO_ADS.equals(adModule.getAdNetworkFillOption())) {
            return;
        }
        mRequest = Observable.fromCallable(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        return loadAd(adModule);
                    }
                })
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean loaded) {
                        if (loaded) {
                            mCallback.onMixUpdated();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.w(throwable, "Interstitial ad request failed");
                    }
                });
    }

    /**
     * Blocking; puts the ad on deck and returns true when one was loaded.
     */
    private boolean loadAd(AdModule adModule) {
        final Optional<String> templateId = adModule.getDfpCustomTemplateId(MlnAdType.MOBILE_INTERSTITIAL);
        if (AdNetworkFillOption.DFP_ONLY.equals(adModule.getAdNetworkFillOption())) {
            if (!templateId.isPresent()) {
                Timber.d("No DFP template id for %s: no interstitial ad", MlnAdType.MOBILE_INTERSTITIAL);
                return false;
            }
            final NativeCustomTemplateAd ad = DfpRequestUtils.loadTemplateAd(mContext,
                                                                             adModule.getAppAdvisor(),
                                                                             adModule.getDfpAdUnit().or("INVALID"),
                                                                             templateId.get(),
                                                                             mCategoryName,
                                                                             mSubcategoryName,
                                                                             ImmutableMap.<String, String>of())
                    .timeout(DFP_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .toBlocking()
                    .firstOrDefault(null);
            // Only an ad the gallery can show as an article swipe ad is mixed in.
            return ad != null && NativeDfpArticleSwipeAd.create(ad).isPresent() && putOnDeck(ad, DFP_AD);
        }
        final MlnAdResponse response = MlnAdRequest.createRequest(MlnAdType.MOBILE_INTERSTITIAL,
                                                                  ImmutableMap.<String, String>of(),
                                                                  MobileLocalNews.getDetectedLocation())
                .getResponse(mContext);
        return response.wasFilled() && !response.getAds().isEmpty() && putOnDeck(response.getAds().get(0), MLN_AD);
    }

    private boolean putOnDeck(Object ad, int kind) {
        mCallback.beforeMixUpdate();
        synchronized (this) {
            mOnDeck = new Page(ad, kind, mNextAdId--);
        }
        return true;
    }
}
