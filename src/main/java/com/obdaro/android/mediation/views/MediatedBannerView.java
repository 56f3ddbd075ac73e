/*
 * Shows a rotating banner whose ad comes from adapters built out of a Blueprint. initialize builds
 * the adapters once, and start enables selection. Each select runs the selector's Callable on the
 * io scheduler and hands the SelectionResult back on the main thread. There, onSelection swaps the
 * shown ad view and schedules the next rotation through the handler. The started, paused and
 * destroyed flags, together with the in-flight selection subscription, gate both select and
 * scheduleRotation. As a result only one selection runs at a time, and nothing is posted while the
 * banner is paused or destroyed.
 */
package com.obdaro.android.mediation.views;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.MediatedAdType;
import com.obdaro.android.mediation.adapters.AdAdvisor;
import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.obdaro.android.mediation.plans.Blueprint;
import com.obdaro.android.mediation.selector.AdapterMediationSelector;
import com.obdaro.android.mediation.selector.SelectionResult;
import com.obdaro.android.mln.ads.adapters.GoogleMediationAdapter;
import com.obdaro.android.mln.ads.mediation.MediatorFactory;
import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * A banner that shows the ad of the first of its blueprint's sources to fill, and selects again
 * after the blueprint's rotation delay. Selection runs off the main thread; everything else, and the
 * listener calls, run on it.
 */
public class MediatedBannerView extends FrameLayout {

    public interface OnBannerAdRotationListener {
        void onAdRotationWithoutSelection();

        void onRotationWithSelection(String adId);
    }

    /**
     * Bound to the main looper, so a rotation always runs select on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Posted by scheduleRotation. select removes any pending copy first, so a direct call and a
     * timer never stack up.
     */
    private final Runnable rotation = new Runnable() {
        @Override
        public void run() {
            select();
        }
    };
    private ImmutableList<BaseClientAdapter> adapters = ImmutableList.of();
    private Blueprint blueprint;
    private MediatedAdType adType;
    private AdAdvisor advisor;
    private AppAdvisor appAdvisor;
    @Nullable
    private AdapterMediationSelector selector;
    /**
     * Non-null only while a selection is in flight. select will not start another one while it is
     * set, and both result callbacks clear it.
     */
    @Nullable
    private Subscription selection;
    @Nullable
    private OnBannerAdRotationListener listener;
    private boolean debugMode;
    private boolean started;
    private boolean paused;
    private boolean destroyed;

    public MediatedBannerView(Context context) {
        super(context);
    }

    public MediatedBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Builds one adapter per source of the blueprint. The view's context must be (or wrap) an Activity.
     */
    public void initialize(Blueprint blueprint, MediatedAdType adType, AdAdvisor advisor, AppAdvisor appAdvisor) {
        // A non-null blueprint marks the banner as initialized; start checks the same field.
        Preconditions.checkState(this.blueprint == null, "Banner is already initialized");
        this.blueprint = blueprint;
        this.adType = adType;
        this.advisor = advisor;
        this.appAdvisor = appAdvisor;
        // The Activity is resolved before any adapter is built, so a non-Activity context fails
        // with IllegalStateException before any ad view exists.
        Activity activity = findActivity(getContext());
        ImmutableList.Builder<BaseClientAdapter> built = ImmutableList.builder();
        for (MediatorId id : blueprint.getMediatorIds()) {
            built.add(new GoogleMediationAdapter(MediatorFactory.getMediatorForId(activity, id, blueprint.getAdSize()), id));
        }
        adapters = built.build();
    }

    public void start() {
        Preconditions.checkState(blueprint != null, "Banner must be initialized before it starts");
        started = true;
        select();
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(rotation);
        for (BaseClientAdapter adapter : adapters) {
            adapter.pause();
        }
    }

    public void resume() {
        paused = false;
        for (BaseClientAdapter adapter : adapters) {
            adapter.resume();
        }
        // A selection still in flight schedules its own rotation when it finishes, so resume acts
        // only when none is running. If no selector exists yet (for example, start was called
        // while paused), it selects now. Otherwise it restarts the rotation timer that pause
        // cleared.
        if (selection == null) {
            if (selector == null) {
                select();
            } else {
                scheduleRotation();
            }
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(rotation);
        // Unsubscribing stops delivery of a pending result to onSelection.
        if (selection != null) {
            selection.unsubscribe();
            selection = null;
        }
        removeAllViews();
        for (BaseClientAdapter adapter : adapters) {
            adapter.destroy();
        }
    }

    /**
     * Null detaches the listener; rotations are then not reported.
     */
    public void setOnAdRotationListener(@Nullable OnBannerAdRotationListener listener) {
        this.listener = listener;
    }

    /**
     * When on, each selection's outcome (the selected source and the rejections) is logged.
     */
    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    private void select() {
        handler.removeCallbacks(rotation);
        // This guard is what stops rotation: while the banner is not started, paused or destroyed,
        // nothing is selected and nothing is scheduled from here.
        if (!started || paused || destroyed || selection != null) {
            return;
        }
        Map<String, String> advice = advisor.getAdRequestParams();
        Location location = advisor.getLocation();
        // The selector is created on the first selection that passes the guard and reused
        // afterwards. Only the advice and the location are refreshed from the advisor each time.
        if (selector == null) {
            selector = AdapterMediationSelector.newInstance(adapters, appAdvisor, advice, location);
        } else {
            selector.setAdvice(advice);
            selector.setLocation(location);
        }
        // fromCallable runs selector.call() on an io thread, while both subscribe callbacks run on
        // the main thread.
        Subscription running = Observable.fromCallable(selector)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<SelectionResult>() {
                    @Override
                    public void call(SelectionResult result) {
                        selection = null;
                        onSelection(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable error) {
                        // A failed selection leaves the current ad view in place and retries after
                        // the rotation delay. With a delay of 0 or less, no further selection is
                        // scheduled.
                        selection = null;
                        Timber.e(error, "%s selection failed", adType);
                        scheduleRotation();
                    }
                });
        // A synchronous scheduler may already have delivered the result.
        selection = running.isUnsubscribed() ? null : running;
    }

    private void onSelection(SelectionResult result) {
        if (debugMode) {
            Timber.i("%s selection, %s", adType, result);
        }
        Optional<BaseClientAdapter> selected = result.getSelectedAdapter();
        if (selected.isPresent()) {
            View adView = selected.get().getAdView();
            // When the same adapter wins again, its view is already attached, so it is kept rather
            // than removed and re-added.
            if (adView.getParent() != this) {
                removeAllViews();
                addView(adView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
            }
            // The rotation count rises on every selection that has a winner, even when its view
            // was already showing.
            appAdvisor.incrementBannerRotation();
            if (listener != null) {
                listener.onRotationWithSelection(selected.get().getDescription());
            }
        } else {
            // With no winner the banner is emptied rather than left showing the previous ad.
            removeAllViews();
            if (listener != null) {
                listener.onAdRotationWithoutSelection();
            }
        }
        scheduleRotation();
    }

    private void scheduleRotation() {
        handler.removeCallbacks(rotation);
        int delay = blueprint.getRotationDelay();
        // For example, a delay of 30 posts the next selection after 30000 ms. A delay of 0 never
        // posts, so the banner keeps its first result.
        if (started && !paused && !destroyed && delay > 0) {
            handler.postDelayed(rotation, TimeUnit.SECONDS.toMillis(delay));
        }
    }

    private static Activity findActivity(Context context) {
        // Peels off ContextWrapper layers until it reaches an Activity or a context that is not a
        // wrapper.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        Preconditions.checkState(context instanceof Activity, "MediatedBannerView needs an Activity context");
        return (Activity) context;
    }
}
