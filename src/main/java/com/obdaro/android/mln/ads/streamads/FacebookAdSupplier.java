/*
 * Supplies at most one Facebook native ad per get() call to the article stream by turning the
 * SDK's asynchronous load into a blocking request. get() posts loadAd() to the main looper and
 * then waits up to five seconds on a latch. This object is the ad's listener, and onAdLoaded or
 * onError records the outcome in mSuccess and releases the latch. The fields mNativeAd,
 * mCountDownLatch and mSuccess are shared between the waiting thread and those callbacks. A loaded
 * ad is wrapped in FacebookStreamItem, which turns it into a stream item, registers it on a view
 * holder and logs its first impression.
 */
package com.obdaro.android.mln.ads.streamads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.AdNetworkType;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.ads.backfill.MlnBackfillMetricUtils;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.user.UserID;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.obdaro.android.mln.categoryviewer.articlestream.recyclerview.ImpressionViewHolder;
import com.obdaro.android.mln.categoryviewer.articlestream.recyclerview.StreamItemContainer;
import com.obdaro.android.mln.session.MLNSession;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class FacebookAdSupplier implements StreamAdSupplier, AdListener {
    /**
     * Held weakly so the supplier does not keep the context alive; get() fails its state check
     * once the context has been collected.
     */
    private final WeakReference<Context> wContext;
    /**
     * Read once at construction and null when the setting is missing; in that case every get()
     * returns absent without making a request.
     */
    private final String mPlacement;
    private NativeAd mNativeAd;
    /**
     * Non-null only while get() is waiting, so it also serves as the guard against overlapping
     * get() calls.
     */
    private CountDownLatch mCountDownLatch;
    /**
     * Written by the listener callbacks and read by get() once the wait ends.
     */
    private boolean mSuccess = false;
    private String uuid;

    public FacebookAdSupplier(Context context) {
        wContext = new WeakReference<>(context);
        mPlacement = MobileLocalNews.getSettingRetriever().getSettingForKey(
                "FACEBOOK_PLACEMENT_ID").orNull();
    }

    /**
     * Returns an injector for a freshly loaded ad, or absent when there is no placement id, no
     * fill, an error, or no callback within five seconds.
     */
    @Override
    public Optional<AdInjectable.Injector> get() {
        Optional<AdInjectable.Injector> ret;
        if (null == mPlacement) {
            Timber.d("Refusing to request an ad without a placement id");
            ret = Optional.absent();
        } else {
            Preconditions.checkState(null == mCountDownLatch,
                       "Concurrent calls to get() detected: Supplier is not threadsafe");
            Context context = wContext.get();
            Preconditions.checkState(null != context, "Unable to get ad for context that has been garbage collected");
            // The hashed user id is used only in the debug text of the resulting stream item.
            uuid = UserID.getUuidHash(context, true);
            mCountDownLatch = new CountDownLatch(1);
            // A new NativeAd is created on each call so the listeners can tell this request's
            // callbacks apart from a late one by comparing the ad against mNativeAd.
            mNativeAd = new NativeAd(context, mPlacement);
            mNativeAd.setAdListener(this);
            ret = Optional.absent();
            // Reset before the load is posted, so a success from an earlier call cannot count for
            // this one.
            mSuccess = false;
            Handler handler = new Handler(Looper.getMainLooper());

            //Probably should not be creating a new runnable and Handler each iteration but meh...
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Load a new ad from Facebook's ad server
                    try {
                        mNativeAd.loadAd();
                    } catch (Exception e) {
                        Timber.w(e, "Exception while requesting ad");
                    }
                }
            });
            try {
                // The await result is ignored: after a timeout, mSuccess still holds false unless
                // a callback set it, so the result stays absent. On interruption the interrupt
                // flag is restored for the caller, and the same mSuccess check follows.
                mCountDownLatch.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Timber.d("Interrupted while waiting for ad fill");
                Thread.currentThread().interrupt();
            }
            if (mSuccess) {
                MLNSession current = MLNSession.getExistingInstance(context);
                boolean debug = current.inDebugMode();
                ret = Optional
                        .<AdInjectable.Injector>of(new FacebookStreamItem(
                                mNativeAd,
                                uuid,
                                context.getString(R.string.advertisement),
                                debug));
            }
            // Cleared so the next get() passes the concurrency check. Callbacks that arrive after
            // this point find no latch to count down.
            mCountDownLatch = null;
        }
        return ret;
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        // An earlier request's late error must not end the current one.
        if (!ad.equals(mNativeAd)) {
            Timber.d("Ignoring onError that didn't match our current request");
            return;
        }
        // 1001 is the no-fill error code
        if (1001 == adError.getErrorCode()) {
            Timber.d("No fill found");
        } else {
            Timber.w("Failed to load ad: (code %s) %s",
                     adError.getErrorCode(),
                     adError.getErrorMessage());
        }
        mSuccess = false;
        // The latch is null when the callback arrives after get() has stopped waiting. It is read
        // once, since get() may clear it at any time.
        CountDownLatch latch = mCountDownLatch;
        if (null != latch) {
            latch.countDown();
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Only the ad created by the latest get() may report success; an earlier request's late
        // ad is ignored.
        if (!ad.equals(mNativeAd)) {
            Timber.d("Ignoring onAdLoaded that didn't match our current request");
            return;
        }
        Timber.d("Ad loaded");
        mSuccess = true;
        CountDownLatch latch = mCountDownLatch;
        if (null != latch) {
            latch.countDown();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        Timber.d("Ad was clicked %s", ad);
    }


    /**
     * Adapts one loaded native ad to the stream: it carries the display data, binds to a Facebook
     * view holder, and injects itself into an AdInjectable.
     */
    public static class FacebookStreamItem implements AdInjectable.Injector, ImpressionViewHolder.OnVisibleListener {
        private final NativeAd ad;
        private final StreamItemContainer streamItem;
        private boolean impressionRecorded = false;

        public FacebookStreamItem(NativeAd ad, String uuid, String adTxt, boolean includeDebugInfo) {
            this.ad = ad;
            StreamItemContainer.Builder builder = StreamItemContainer
                    .builder()
                    .id(ad.getId())
                    .title(ad.getAdTitle())
                    .imageUrl(ad.getAdCoverImage().getUrl())
                    .callToAction(ad.getAdCallToAction())
                    .description(ad.getAdBody())
                    .borderMessage(adTxt);
            // With debug info on, the text reads "FB: " plus the ad id, a newline, and "USER:"
            // plus the hashed user id.
            if (includeDebugInfo) {
                builder.debugText("FB: " + ad.getId() + "\nUSER:" + uuid);
            }
            this.streamItem = builder.build();
        }

        public StreamItem getStreamItem() {
            return streamItem;
        }

        /**
         * Detaches the ad from any view it was registered on before, then registers the holder's
         * root view and its clickable views for click handling.
         */
        public void bindHolder(FacebookItemViewHolder holder) {
            //call unregister in case it's been reused
            ad.unregisterView();
            holder.setStreamItem(this);
            holder.setVisibilityListener(this);

            // The holder's item view must be a FacebookStreamItemView; any other view type makes
            // this cast throw.
            FacebookStreamItemView itemView = (FacebookStreamItemView) holder.itemView;
            ad.registerViewForInteraction(holder.itemView, itemView.getClickableViews());
        }

        /**
         * Logs a feed backfill impression for the given category and subcategory only the first
         * time the holder becomes visible. Scrolling the same item back into view logs nothing
         * more.
         */
        @Override
        public void onHolderVisible(View holder, String catId, String subId) {

            if (!impressionRecorded) {
                Context c = holder.getContext();
                MlnBackfillMetricUtils.logBackfillImpression(
                        c,
                        AdNetworkType.FACEBOOK,
                        MlnAdType.FEED,
                        catId,
                        subId);
                impressionRecorded = true;
            }
        }

        /**
         * Calls back into the target's Facebook-specific method, so the target decides how to
         * place this ad at the position.
         */
        @Override
        public void injectAd(int atPosition, AdInjectable insertable) {
            insertable.injectFacebookAd(atPosition, this);
        }

        public NativeAd getNativeAd() {
            return ad;
        }

        /**
         * The id is the ad object's hash code widened to long, not the string id from the network.
         */
        public long getId() {
            return ad.hashCode();
        }
    }
}
