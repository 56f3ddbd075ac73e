/*
 * Runs the app's startup screen and the staged loading pipeline behind it, showing either a cached
 * splash image or a branded logo with status text while loading runs. Loading goes in three stages
 * on the main thread: app settings are fetched first, then the weather, push and ad module loaders
 * run in parallel beside a shared location request, then a set of config loaders runs, and after
 * all of them complete the views fade and the next activity is launched. A watchdog timer whose
 * length doubles with each failure, and any loader error, cancel the pipeline and show a retry
 * dialog holding the log lines captured by BlackBoxTree. Each LoadingResult is handed this
 * activity through applyResult, and the activity exposes apply and request methods that store
 * modules on the shared MobileLocalNews instance or ask the user about an update.
 */
package com.obdaro.android.mln.application.loading;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.MlnAdType;
import com.obdaro.android.mln.app.activity.WarmWelcomeActivity;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.application.Persistence;
import com.obdaro.android.mln.application.location.ObservableLocationService;
import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.android.mln.images.CoreImageUtils;
import com.obdaro.android.tools.data.AppColorUtils;
import com.obdaro.android.tools.data.UpdateUtils;
import com.obdaro.mlndata.ContentRetriever;
import com.obdaro.mlndata.ContentWarden;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.mlndata.utils.RxDataUtils;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.base.Stopwatch;
import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Splash and loading screen that must be resumed to load: onResume starts the whole pipeline and
 * onPause cancels it, so it restarts from settings after every pause.
 */
public class AppLoadingActivity extends AppCompatActivity {
    public static final String TAG = AppLoadingActivity.class.getSimpleName();
    /**
     * Result code set by onBackPressed when no fragment is on the back stack, so the caller can
     * tell that the user left during loading.
     */
    public static final int RC_USER_EXIT = 42;
    /**
     * Extra key built from the class name, under which newIntent stores the optional referring
     * intent.
     */
    private static final String EXTRA_REFERRING_INTENT = TAG + ".EXTRA_REFERRING_INTENT";
    /**
     * Base watchdog timeout; startWatchdog multiplies it by 2 to the power of appErrorCount,
     * giving 60 s, then 120 s after one failure and 240 s after two.
     */
    private static final int TIMEOUT_FACTOR = 60; // in seconds.

    /**
     * Static, so one stopwatch serves every instance and the static getElapsedMs;
     * startAppInitialization resets and restarts it on each attempt, and the shown code never
     * stops it.
     */
    private static final Stopwatch loadingStopwatch = Stopwatch.createUnstarted();
    /**
     * Static handler for the background core image update, whose subscription is handed to
     * MobileLocalNews rather than to this activity; being static, it holds no reference to the
     * activity.
     */
    private static final Action1<LoadingResult> DEFERRED_LOADER_ACTION = new Action1<LoadingResult>() {
        @Override
        public void call(LoadingResult loadingResult) {
            Timber.i("Deferred loading result > %s", loadingResult.getCompletionMessage(getElapsedMs()));
        }
    };
    /**
     * Error side of the deferred core image update; failures there are only logged and never reach
     * the error dialog.
     */
    private static final Action1<Throwable> DEFERRED_LOADER_ERROR = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            Timber.e(throwable, "Failed to complete deferred loaders");
        }
    };
    /**
     * Built lazily on the first error and set back to null by dismissErrorDialog, so a dismissed
     * dialog is never reused.
     */
    private AppCompatDialog mErrorDialog = null;

    /**
     * Set while the update dialog is open; fadeLoadingViews then skips the fade and launch until
     * the user picks Ignore.
     */
    private boolean waitForAppUpdateRequest = false;

    private View mLogoLayout;
    private View mLoadingLayout;
    private View mLoadingProgressBar;
    private TextView mLoadingStatusText;
    private ImageView mSplashImageView;
    private ImageView mBrandingView;

    /**
     * Pending timeout timer; null when no watchdog is running.
     */
    private Subscription watchdogSubscription;
    /**
     * Intent passed through newIntent; when present, launchApp starts it after loading.
     */
    private Optional<Intent> referIntentOptional;

    /**
     * Failure count for this activity instance; reset only in onCreate and raised by
     * showLoadingError, so each retry waits twice as long before timing out.
     */
    private int appErrorCount;
    /**
     * Log recorder planted in onCreate and uprooted in onDestroy; its trace is cleared at the
     * start of each loading attempt.
     */
    private BlackBoxTree blackBoxTree;

    /**
     * Shared location stream of the current attempt; the location subscriber sets it to null once
     * a location arrives, which tells startConfigLoaders to use the stored location instead.
     */
    private Observable<Location> locationObservable = null;

    /**
     * Recreated in each onResume and unsubscribed in onPause; an unsubscribed
     * CompositeSubscription cancels anything added later, so it cannot be reused.
     */
    @Nullable
    private CompositeSubscription initializationSubscriptions = null;
    /**
     * Holds every subscription of the current loading attempt; null after pause or failure, and
     * cleared and replaced by startAppInitialization.
     */
    @Nullable
    private CompositeSubscription loadingSubscriptions = null;
    /**
     * Toggled by a long press on the dialog's debug frame to show or hide the full error text.
     */
    private boolean showingDebugErrorText = false;

    /**
     * Builds a launch intent with no referring intent.
     */
    public static Intent newIntent(Context context) {
        return newIntent(context, null);
    }

    /**
     * Stores the referring intent as a parcelable extra only when it is non-null, so absence reads
     * back as null in onCreate.
     */
    public static Intent newIntent(Context context, @Nullable Intent referringIntent) {
        Intent intent = new Intent(context, AppLoadingActivity.class);
        if (referringIntent != null) {
            intent.putExtra(EXTRA_REFERRING_INTENT, referringIntent);
        }
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent intent = getIntent();
        // getParcelableExtra returns null when the extra is missing, which fromNullable turns into
        // an absent Optional.
        Intent referringIntent = intent.getParcelableExtra(EXTRA_REFERRING_INTENT);
        referIntentOptional = Optional.fromNullable(referringIntent);
        appErrorCount = 0;
        blackBoxTree = new BlackBoxTree();
        // From here on every Timber call at INFO or above in the app is also recorded in the trace
        // until onDestroy uproots the tree.
        Timber.plant(blackBoxTree);

        setContentView(R.layout.loading_page);
        mSplashImageView = findViewById(R.id.splashLogo);
        mLoadingLayout = findViewById(R.id.loadingLayout);
        mLoadingProgressBar = findViewById(R.id.loadingProgressBar);
        mLogoLayout = findViewById(R.id.logoLayout);
        mLoadingStatusText = findViewById(R.id.loadingStatusText);
        mBrandingView = findViewById(R.id.brandingLogo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Drops an error dialog left over from before the activity was stopped; onResume starts a
        // fresh attempt anyway.
        dismissErrorDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A new container each resume, because onPause unsubscribes and discards the previous one.
        initializationSubscriptions = new CompositeSubscription();

        final CoreImageUtils coreImageUtils = MobileLocalNews.getCoreImageUtils();
        // Chooses the whole screen mode: splash image when one is cached, otherwise the logo with
        // spinner and status text.
        final boolean useSplash = coreImageUtils.hasCachedSplash();
        setImageMode(useSplash, coreImageUtils);

        // Loads the chosen image into the view once it arrives on the main thread; setImageMode
        // has already subscribed to the same image source.
        Subscription imageLoadingSub;
        if (useSplash) {
            imageLoadingSub = coreImageUtils.getSplashLogoFromCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Optional<Bitmap>>() {
                    @Override
                    public void call(Optional<Bitmap> bitmapOptional) {
                        AppLoadingActivity.this.setSplashImage(bitmapOptional);
                    }
                });
        } else {
            imageLoadingSub = coreImageUtils.getTabletLogoFromCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Optional<Bitmap>>() {
                    @Override
                    public void call(Optional<Bitmap> bitmapOptional) {
                        AppLoadingActivity.this.setTabletImage(bitmapOptional);
                    }
                });
        }

        initializationSubscriptions.add(imageLoadingSub);
        // Every resume starts loading from the settings stage, including after a pause in the
        // middle of an attempt.
        startAppInitialization();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels image loads for this resume; onResume always creates the container first, so it
        // is non-null here.
        initializationSubscriptions.unsubscribe();
        initializationSubscriptions = null;

        if (loadingSubscriptions != null) {
            // Cancels all running loaders; the next onResume starts them over.
            loadingSubscriptions.clear();
            loadingSubscriptions = null;
        }

        // Without this the timer could fire while paused and raise a timeout dialog for a paused
        // attempt.
        stopWatchdog("Screen pause");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (blackBoxTree != null) {
            Timber.uproot(blackBoxTree);
            blackBoxTree = null;
        }
    }

    @Override
    public void onBackPressed() {
        // Only a back press that would leave the activity itself reports RC_USER_EXIT; popping a
        // fragment does not.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            setResult(RC_USER_EXIT);
        }
        super.onBackPressed();
    }

    /**
     * Shows either the splash view alone or the logo, spinner and status text, then subscribes to
     * the matching cached image.
     */
    private void setImageMode(boolean useSplash, CoreImageUtils coreImageUtils) {
        // The two visibilities are always opposite, so exactly one presentation is shown.
        int splashVis = useSplash ? View.VISIBLE : View.GONE;
        int logoVis = useSplash ? View.GONE : View.VISIBLE;
        mSplashImageView.setVisibility(splashVis);
        mLoadingProgressBar.setVisibility(logoVis);
        mLoadingStatusText.setVisibility(logoVis);
        mLogoLayout.setVisibility(logoVis);

        Subscription loadingSub;
        if (useSplash) {
            loadingSub = coreImageUtils.getSplashLogoFromCache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Optional<Bitmap>>() {
                    @Override
                    public void call(Optional<Bitmap> bitmapOptional) {
                        AppLoadingActivity.this.setSplashImage(bitmapOptional);
                    }
                });
        } else {
            // Logo mode only: sets the first status message and slides in the loading area.
            setLoadingText(R.string.front_page_loading);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading_spinner_slideout);
            mLoadingLayout.startAnimation(animation);
            // The logo read is moved to the io scheduler; results return to the main thread before
            // touching the view.
            loadingSub = coreImageUtils.getTabletLogoFromCache()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Optional<Bitmap>>() {
                    @Override
                    public void call(Optional<Bitmap> bitmapOptional) {
                        AppLoadingActivity.this.setTabletImage(bitmapOptional);
                    }
                });
        }

        // Added to the per-resume container so onPause cancels it; this requires onResume to have
        // created the container first.
        initializationSubscriptions.add(loadingSub);
    }

    /**
     * Returns -1 when the stopwatch is not running, which is the case before the first loading
     * attempt starts.
     */
    public static long getElapsedMs() {
        long timeElapsed = -1;

        if (loadingStopwatch != null && loadingStopwatch.isRunning()) {
            timeElapsed = loadingStopwatch.elapsed(TimeUnit.MILLISECONDS);
        }

        return timeElapsed;
    }

    /**
     * Clears any running animation first so a new image does not inherit it; an absent image hides
     * the view and drops its drawable.
     */
    private void setSplashImage(final Optional<Bitmap> splashImage) {
        mSplashImageView.clearAnimation();

        if (!splashImage.isPresent()) {
            mSplashImageView.setVisibility(View.GONE);
            mSplashImageView.setImageDrawable(null);
        } else {
            mSplashImageView.setVisibility(View.VISIBLE);
            mSplashImageView.setImageBitmap(splashImage.get());
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_in);
            mSplashImageView.startAnimation(animation);
        }
    }

    /**
     * An absent logo leaves whatever the branding view already shows.
     */
    private void setTabletImage(Optional<Bitmap> tabletLogo) {
        if (tabletLogo.isPresent()) {
            mBrandingView.setImageBitmap(tabletLogo.get());
        }
    }

    /**
     * Also logs at INFO so each completed step appears in the black box trace shown on failure.
     */
    private void setLoadingText(@StringRes int messageId) {
        mLoadingStatusText.setText(messageId);
        Timber.i("Completed step %s", getString(messageId));
    }

    /**
     * Stops any earlier timer first, so at most one watchdog is ever pending.
     */
    private void startWatchdog() {
        stopWatchdog("Reset due to watchdog start");
        // Example: after two failures appErrorCount is 2, so timeout is 60 * 4 = 240 seconds.
        int timeout = (int) (TIMEOUT_FACTOR * Math.pow(2, appErrorCount));

        Timber.d("Setting watchdog with timeout of %d (error count is %d)", timeout, appErrorCount);
        // Fires once after the timeout; observing on the main thread lets showLoadingError touch
        // the views, and it then cancels all loaders.
        watchdogSubscription = Observable.timer(timeout, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Long>() {
                @Override
                public void call(Long aLong) {
                    showLoadingError("Loading timeout", new TimeoutException("Failed to load app after " + timeout + "  seconds"));
                }
            });
    }

    /**
     * Safe to call repeatedly; only logs when a timer was actually cancelled.
     */
    private void stopWatchdog(String reason) {
        if (watchdogSubscription != null) {
            watchdogSubscription.unsubscribe();
            watchdogSubscription = null;
            Timber.d("Canceling app load watchdog (%s)", reason);
        }
    }

    /**
     * Entry point for each attempt, called from onResume and from the dialog's retry button.
     */
    private void startAppInitialization() {
        // Cancels loaders still running from an earlier attempt before new ones start.
        if (loadingSubscriptions != null) {
            loadingSubscriptions.clear();
        }
        startWatchdog();
        // Empties the trace so an error dialog shows only this attempt's log lines.
        blackBoxTree.clear();
        loadingStopwatch.reset().start();
        // Logged at INFO, so the trace always opens with this line at t+0.
        Timber.i("[t+%5d ms] %s", 0, "Starting app initialization");
        loadingSubscriptions = new CompositeSubscription();
        final MobileLocalNews mobileLocalNews = MobileLocalNews.getInstance(this);
        // Stage one: onNext stores the fetched content on the application object, and only
        // completion moves on to the module loaders, so they can rely on the settings being in
        // place.
        final Subscription subscription = mobileLocalNews.updateAppSettings()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<ContentWarden>() {
                @Override
                public void onCompleted() {
                    AppLoadingActivity.this.setLoadingText(R.string.settings_loaded);
                    startAppModuleLoaders();
                }

                @Override
                public void onError(Throwable e) {
                    AppLoadingActivity.this.showLoadingError("startAppInitialization", e);
                }

                @Override
                public void onNext(ContentWarden contentWarden) {
                    mobileLocalNews.setAppContent(contentWarden);
                }
            });
        loadingSubscriptions.add(subscription);
    }

    /**
     * Stage two: runs the weather, push and ad module loaders in parallel and, when all have
     * completed, starts the config loaders.
     */
    private void startAppModuleLoaders() {
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        final ContentRetriever content = MobileLocalNews.getContentRetriever();
        final SettingRetriever settings = MobileLocalNews.getSettingRetriever();
        final MobileLocalNews mln = MobileLocalNews.getInstance(this);

        ImmutableList.Builder<Observable<LoadingResult>> loaderBuilder = new ImmutableList.Builder<>();

        ObservableLocationService locationService = new ObservableLocationService(this);
        // Waits up to 5 s for a location; any error, including that timeout, becomes a default
        // location, so this stream does not fail, and share lets the weather loader and the
        // subscriber below use one request.
        locationObservable = locationService.getLocation(5, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(new Func1<Throwable, Location>() {
                @Override
                public Location call(Throwable throwable) {
                    Timber.i("Did not receive detected location, using default.");
                    // Default coordinates come from settings parsed as doubles; an absent value
                    // falls back to BuildConfig in createDefaultLocation.
                    Optional<Double> lat = settings.getSettingForKey("DEFAULT_LATITUDE", RxDataUtils.STRING_AS_DOUBLE);
                    Optional<Double> lng = settings.getSettingForKey("DEFAULT_LONGITUDE", RxDataUtils.STRING_AS_DOUBLE);
                    return AppLoadingActivity.this.createDefaultLocation(lat, lng, "MLN-SETTINGS");
                }
            })
            .share();

        Observable<LoadingResult> wxModuleObservable = WeatherModuleLoader.create(this, prefs, settings, locationObservable);
        loaderBuilder.add(wxModuleObservable);

        Observable<LoadingResult> pushModuleObservable = PushModuleLoader.create(this, content, settings);
        loaderBuilder.add(pushModuleObservable);

        Observable<LoadingResult> adModuleObservable = AdModuleLoader.create(this, settings);
        loaderBuilder.add(adModuleObservable);
        Timber.i("Starting app module loaders");
        // Stores the detected location on the application object, then nulls the field so later
        // stages know the location has already arrived.
        Subscription locationSub = locationObservable.subscribe(new Action1<Location>() {
            @Override
            public void call(Location location) {
                Timber.i("Received Location and setting on MobileLocalNews (elapsed is %s)", getElapsedMs());
                mln.setDetectedLocation(location);
                locationObservable = null;
            }
        });
        loadingSubscriptions.add(locationSub);
        // The merged stream completes only after all three loaders complete; the first error from
        // any of them ends it and goes to onError.
        Subscription subscription = Observable.merge(loaderBuilder.build())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<LoadingResult>() {
                @Override
                public void onCompleted() {
                    Timber.i("Finished app module loaders");
                    startConfigLoaders();
                }

                @Override
                public void onError(Throwable e) {
                    // If showing the error dialog throws, the activity finishes rather than stay
                    // on a screen with no loaders running.
                    try {
                        AppLoadingActivity.this.showLoadingError("AppModuleLoaders", e);
                    } catch (Throwable throwable) {
                        Timber.e(throwable, "Failed to show loading error due");
                        finish();
                    }
                }

                @Override
                public void onNext(LoadingResult loadingResult) {
                    // Each result is applied to this activity first, then logged with the elapsed
                    // time.
                    loadingResult.applyResult(AppLoadingActivity.this);
                    logLoadingResult(loadingResult);
                }
            });
        loadingSubscriptions.add(subscription);
    }

    /**
     * Builds a location with zero accuracy, bearing, speed and altitude, stamped with the current
     * time and tagged with the given provider name.
     */
    private Location createDefaultLocation( Optional<Double> lat, Optional<Double> lng,  String providerName) {
        Location location = new Location(providerName);
        location.setLatitude(lat.or(BuildConfig.DEFAULT_LATITUDE));
        location.setLongitude(lng.or(BuildConfig.DEFAULT_LONGITUDE));
        location.setAltitude(0.0);
        location.setAccuracy(0);
        location.setBearing(0);
        location.setSpeed(0);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Stage three: starts the core image update in the background, then runs the remaining config
     * loaders and finishes loading when all of them complete.
     */
    private void startConfigLoaders() {
        final OkNetwork network = MobileLocalNews.getNetworkService();
        final SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        final SettingRetriever settings = MobileLocalNews.getSettingRetriever();

        // Not added to loadingSubscriptions, so a pause, failure or finish does not cancel it; its
        // outcome is only logged.
        final Subscription coreImageSub = CoreImageUpdateLoader.create(MobileLocalNews.getCoreImageUtils(), settings)
            .subscribe(DEFERRED_LOADER_ACTION, DEFERRED_LOADER_ERROR);
        MobileLocalNews.addBackgroundSub(coreImageSub);

        ImmutableList.Builder<Observable<LoadingResult>> configLoaders = new ImmutableList.Builder<>();

        configLoaders.add(StartSessionLoader.create(this));
        configLoaders.add(AppUpdateCheckLoader.create(this));
        configLoaders.add(ArticleTemplateLoader.loadArticle(network, settings));
        configLoaders.add(PushRegistoryLoader.create(this, prefs, settings));
        configLoaders.add(ThemeLoader.create(this, settings));

        // Ad requests need a location: the still-pending shared stream when the location has not
        // arrived, otherwise the stored detected location.
        Observable<Location> location = locationObservable;
        if (location == null) {
            Timber.d("Location update completed before ad request, using cached location");
            location = Observable.just(MobileLocalNews.getDetectedLocation());
        }
        // Both ad requests get the same location source.
        configLoaders.add(NativeAdRequestLoader.create(this, location, MlnAdType.MOBILE_OPEN));
        configLoaders.add(NativeAdRequestLoader.create(this, location, MlnAdType.MOBILE_FRONT_BOX));
        configLoaders.add(AmazonA9Loader.create(settings));
        configLoaders.add(RevealLoader.create(this, settings));

        List<Observable<LoadingResult>> loaders = configLoaders.build();
        Timber.i("Starting application %d loaders", loaders.size());
        // Loaders are subscribed on the io scheduler while results and completion are observed on
        // the main thread, where they touch views and the application object.
        Subscription subscription = Observable.merge(loaders)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber<LoadingResult>() {
                @Override
                public void onCompleted() {
                    // Reached only when every config loader has completed without an error.
                    AppLoadingActivity.this.setLoadingActivityComplete();
                }

                @Override
                public void onError(Throwable e) {
                    AppLoadingActivity.this.showLoadingError("ConfigLoaders", e);
                }

                @Override
                public void onNext(LoadingResult loadingResult) {
                    loadingResult.applyResult(AppLoadingActivity.this);
                    logLoadingResult(loadingResult);
                }
            });

        loadingSubscriptions.add(subscription);
    }

    /**
     * Prefixes the result's own message with the elapsed milliseconds, for example [t+ 1234 ms].
     */
    private void logLoadingResult(final LoadingResult loadingResult) {
        final String logMessage = loadingResult.getCompletionMessage(getElapsedMs());
        Timber.i("[t+%5d ms] %s", getElapsedMs(), logMessage);
    }

    /**
     * Cancels the watchdog before the fade so a slow fade cannot trigger a timeout error.
     */
    private void setLoadingActivityComplete() {
        stopWatchdog("Loading complete");
        MobileLocalNews.getInstance(this).setLoadingComplete();
        fadeLoadingViews();
    }

    /**
     * Called on loading completion and again from the update dialog's Ignore button; it does
     * nothing while that dialog waits for an answer.
     */
    private void fadeLoadingViews() {
        if (waitForAppUpdateRequest) {
            Timber.d("Attempt to start app launch delayed because we are waiting for user to respond to app update");
        } else {
            // A visible splash gets its exit animation; otherwise the logo area fades out.
            if (mSplashImageView.getVisibility() == View.VISIBLE) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_out);
                mSplashImageView.startAnimation(animation);
            } else {
                // 500 ms fade from opaque to transparent; fill-after keeps the logo hidden after
                // it ends instead of snapping back.
                AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                alphaAnimation.setDuration(500);
                alphaAnimation.setFillEnabled(true);
                alphaAnimation.setFillAfter(true);
                mLogoLayout.startAnimation(alphaAnimation);
            }

            Timber.i("[t+%5d ms] %s", getElapsedMs(), "App load Complete, starting fade animation");
            // Launches 750 ms after the fade starts; kept in loadingSubscriptions so a pause
            // during the fade cancels the launch.
            Subscription timerSub = Observable.timer(750, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .single()
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        AppLoadingActivity.this.launchApp();
                    }
                });
            loadingSubscriptions.add(timerSub);
        }
    }

    /**
     * Collects up to two intents, the referring intent then the welcome screen when
     * WarmWelcomeActivity provides one; one is started directly, two go through MlnUriIntents, and
     * with none the activity only finishes.
     */
    private void launchApp() {
        ImmutableList.Builder<Intent> launchIntents = ImmutableList.builder();

        if (referIntentOptional.isPresent()) {
            launchIntents.add(referIntentOptional.get());
        }

        SharedPreferences prefs = MobileLocalNews.getSharedPreferences(this);
        Optional<Intent> welcomeIntent = WarmWelcomeActivity.newIntent(this, prefs);

        if(welcomeIntent.isPresent()) {
            launchIntents.add(welcomeIntent.get());
        }

        final List<Intent> launchList = launchIntents.build();
        if (launchList.size() == 1) {
            startActivity(launchList.get(0));
        } else if (launchList.size() > 1) {
            MlnUriIntents.launchIntents(this, launchList);
        }

        // Each successful launch counts as one app open, and RESULT_OK tells the caller that
        // loading finished.
        Persistence.incrementAppOpenCount(prefs);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Cancels all loaders and the watchdog, raises the error count so the next watchdog waits
     * twice as long, and fills the dialog with the failing action, the trace and the stack trace.
     */
    private void showLoadingError(final String action, final Throwable throwable) {
        if (loadingSubscriptions != null) {
            loadingSubscriptions.clear();
            loadingSubscriptions = null;
        }
        stopWatchdog("Loading Failed");
        appErrorCount += 1;
        if (mErrorDialog == null) {
            mErrorDialog = createErrorDialog();
        }
        // The dialog's debug text view, which setDebugTextState shows or hides through its
        // scroller.
        TextView debugText = mErrorDialog.findViewById(R.id.debug_text);

        final String msgText = throwable.getMessage();
        // An exception with a null or empty message falls back to toString, which gives at least
        // the class name.
        final String message = Strings.isNullOrEmpty(msgText) ? throwable.toString() : msgText;
        final String header = String.format("Action %s failed with message: %s\n\n", action, message);
        StringBuilder builder = new StringBuilder(header);
        builder.append("Log: \n");

        // Snapshot of the log lines recorded for this attempt, one per line in the dialog.
        ImmutableList<String> logTrace = ImmutableList.copyOf(blackBoxTree.getTrace());
        for (String line : logTrace) {
            builder.append(line).append("\n");
        }

        builder.append("\n\nException:  \n");
        builder.append(Throwables.getStackTraceAsString(throwable));

        debugText.setText(builder.toString());
        setDebugTextState();

        // Showing a dialog for an activity that is already finishing is skipped; the text is still
        // filled in.
        if (! isFinishing()) {
            mErrorDialog.show();
        }

        Timber.e(throwable, "%s failed with the exception", action);
    }

    /**
     * The dialog is cancelable, and cancelling it finishes the activity; retry starts a fresh
     * attempt and report shares the debug text by email.
     */
    private AppCompatDialog createErrorDialog() {
        AppCompatDialog dialog = new AppCompatDialog(this, R.style.MLNStyle);
        dialog.setContentView(R.layout.loading_failed_dialog);
        dialog.setCancelable(true);
        dialog.getSupportActionBar().hide(); //get rid of the title bar.

        dialog.findViewById(R.id.retry_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restarts loading and then dismisses, which also nulls the field so the next
                // error builds a new dialog.
                startAppInitialization();
                dismissErrorDialog();
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        final TextView debugText = dialog.findViewById(R.id.debug_text);
        dialog.findViewById(R.id.report_issue_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //this shouldn't happen...
                Preconditions.checkNotNull(debugText, "Failed to find DebugText dialog, did the layout change?");

                // Fallback address used when the SUPPORT_EMAIL setting cannot be read; any
                // exception in the lookup keeps it.
                String supportEmail = "help@support.example"; //default value here.
                try {
                    supportEmail = MobileLocalNews.getSettingRetriever().getSettingForKey("SUPPORT_EMAIL").get();
                } catch (Exception e) {
                    //ignore and use default
                }

                // Sends the full debug text, the same text that the long press shows, as the email
                // body.
                String error = (String) debugText.getText();
                ShareCompat.IntentBuilder.from(AppLoadingActivity.this)
                    .addEmailTo(supportEmail)
                    .setType("message/rfc822")
                    .setSubject(AppLoadingActivity.this.getString(R.string.app_start_support_title, "Example News", "v" + BuildConfig.VERSION_NAME))
                    .setText(error)
                    .startChooser();
            }
        });

        // Returning true consumes the long press, and each one flips between showing and hiding
        // the debug text.
        dialog.findViewById(R.id.debug_frame).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                showingDebugErrorText = !showingDebugErrorText;
                setDebugTextState();
                return true;
            }
        });

        return dialog;
    }

    /**
     * While the debug text is visible the wifi icon is dimmed to 30 percent opacity; otherwise the
     * icon is opaque and the text is gone.
     */
    private void setDebugTextState() {
        final View wifiIcon = mErrorDialog.findViewById(R.id.wifi_icon);
        final View debugText = mErrorDialog.findViewById(R.id.debug_text_scroller);
        if (showingDebugErrorText) {
            wifiIcon.setAlpha(.3f);
            debugText.setVisibility(View.VISIBLE);
        } else {
            wifiIcon.setAlpha(1f);
            debugText.setVisibility(View.GONE);
        }
    }

    /**
     * Safe when no dialog exists; nulling the field makes the next error create a new dialog.
     */
    private void dismissErrorDialog() {
        if (mErrorDialog != null) {
            mErrorDialog.dismiss();
            mErrorDialog = null;
        }
    }

    /**
     * Blocks launch with a dialog that cannot be cancelled: Update opens the given URL and
     * finishes this activity, while Ignore clears the wait flag and resumes the fade.
     */
    protected void requestAppUpdate(final UpdateUtils.UpdateVersionInfo info) {
        waitForAppUpdateRequest = true;
        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.update_avaialble)
            .setCancelable(false)
            .setMessage(getString(R.string.update_message))
            .setPositiveButton(
                getString(R.string.update),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent i = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(info.url));
                        startActivity(i);
                        finish();

                    }
                })
            .setNegativeButton(
                getString(R.string.ignore),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // just continue
                        waitForAppUpdateRequest = false;
                        AppLoadingActivity.this.fadeLoadingViews();

                    }
                }).create();

        if (!isFinishing()) {
            alertDialog.show();
        }
    }

    /**
     * Stores the loaded article template on the application object for later article pages.
     */
    protected void primeArticleTemplate(final ArticleTemplate template) {
        final MobileLocalNews mln = MobileLocalNews.getInstance(this);
        mln.setArticleTemplate(template);
    }

    /**
     * Stores the weather module on the shared MobileLocalNews instance.
     */
    public void applyWeatherModule(WeatherModule weatherModule) {
        MobileLocalNews mln = MobileLocalNews.getInstance(this);
        mln.setWeatherModule(weatherModule);
    }

    /**
     * Stores the push module on the shared MobileLocalNews instance.
     */
    public void applyPushModule(PushModule pushModule) {
        MobileLocalNews mln = MobileLocalNews.getInstance(this);
        mln.setPushModule(pushModule);
    }

    /**
     * Stores the ad module on the shared MobileLocalNews instance.
     */
    public void applyAdModule(AdModule adModule) {
        MobileLocalNews mln = MobileLocalNews.getInstance(this);
        mln.setAdModule(adModule);
    }

    /**
     * Sets the app-wide default tint through AppColorUtils, a static setting rather than activity
     * state.
     */
    public void applyColorTint(AppColorUtils.Tint tint) {
        AppColorUtils.setDefaultTint(tint);
    }

    /**
     * Timber tree that keeps log lines in memory so the error dialog can show what happened during
     * the failed attempt.
     */
    private static class BlackBoxTree extends Timber.Tree {
        private final static String MSG_FORMAT = "[%6d] %s";

        private List<String> trace;

        private BlackBoxTree() {
            trace = new ArrayList<>();
        }

        public void clear() {
            trace.clear();
        }

        /**
         * Returns a copy, so callers can read the trace while logging continues to add to it.
         */
        public Iterable<String> getTrace() {
            return ImmutableList.copyOf(trace);
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Only INFO and above are kept, so Timber.d lines such as the watchdog messages never
            // appear in the dialog.
            if (priority >= Log.INFO) {
                // Each line is prefixed with elapsed milliseconds, for example [  1234] message,
                // or [    -1] before the stopwatch first starts.
                this.trace.add(String.format(Locale.getDefault(), MSG_FORMAT, AppLoadingActivity.getElapsedMs(), message));

                // A logged throwable adds a separator line and its full stack trace as one more
                // entry.
                if (t != null) {
                    StringWriter excWriter = new StringWriter();
                    t.printStackTrace(new PrintWriter(excWriter));
                    this.trace.add("--------------- Exception --------------");
                    this.trace.add(excWriter.toString());
                }
            }
        }
    }
}
