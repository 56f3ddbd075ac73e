/*
 * Holds process-wide state in static fields that onCreate resets to empty defaults: empty
 * settings, ContentWarden.EMPTY, a new network service, image utilities on the cache directory,
 * and no modules, template or location. Loading code then fills this state through the instance
 * setters and updateAppSettings, and the rest of the app reads it through the static getters. The
 * module and template getters return null until their setter has run, so callers depend on loading
 * order. isLoadingComplete is the flag ExpirableActivity checks for that. The app id is read from
 * the default SharedPreferences, with BuildConfig.APP_ID as the fallback.
 */
package com.obdaro.android.mln.application;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.BuildConfig;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.injection.PushModule;
import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.articles.web.ArticleTemplate;
import com.obdaro.android.mln.images.CoreImageUtils;
import com.obdaro.android.mln.tester.AdvancedSettingsFragment;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.ContentRetriever;
import com.obdaro.mlndata.ContentWarden;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.utils.url.ModifiableURL;
import com.google.common.collect.ImmutableMap;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.util.Map;

import okhttp3.OkHttpClient;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * The application. Loading fills its shared state, which the screens read through the static
 * getters; each start of the process begins with none of it.
 */
public class MobileLocalNews extends Application {
    private static final String PREF_APP_ID = "app_id";

    private static SettingRetriever settingRetriever;
    private static ContentRetriever contentRetriever;
    private static OkNetwork networkService;
    private static CoreImageUtils coreImageUtils;
    private static CompositeSubscription backgroundSubs;
    private static boolean loadingComplete;
    @Nullable
    private static Location detectedLocation;
    private static AdModule adModule;
    private static PushModule pushModule;
    private static WeatherModule weatherModule;
    private static ArticleTemplate articleTemplate;

    @Override
    public void onCreate() {
        super.onCreate();
        // Planting only when no tree exists keeps each log line from being printed twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }
        // An empty map rather than null, so lookups made before loading return absent instead of
        // failing.
        settingRetriever = new SettingRetriever(ImmutableMap.<String, String>of());
        contentRetriever = ContentWarden.EMPTY;
        networkService = new OkNetwork(new OkHttpClient());
        // The image utilities share the same network service that the getters hand out.
        coreImageUtils = new CoreImageUtils(getCacheDir(),
                                            new CoreImageUtils.PicassoBitmapDecoder(Picasso.with(this)),
                                            networkService);
        backgroundSubs = new CompositeSubscription();
        // Every loaded value is reset here, so a new process starts from a known empty state
        // before loading.
        loadingComplete = false;
        detectedLocation = null;
        adModule = null;
        pushModule = null;
        weatherModule = null;
        articleTemplate = null;
    }

    public static MobileLocalNews getInstance(Context context) {
        // The cast throws ClassCastException unless the manifest's application class is this one.
        return (MobileLocalNews) context.getApplicationContext();
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SettingRetriever getSettingRetriever() {
        return settingRetriever;
    }

    public static ContentRetriever getContentRetriever() {
        return contentRetriever;
    }

    public static OkNetwork getNetworkService() {
        return networkService;
    }

    public static CoreImageUtils getCoreImageUtils() {
        return coreImageUtils;
    }

    public static AdModule getAdModule() {
        return adModule;
    }

    public static PushModule getPushModule() {
        return pushModule;
    }

    public static WeatherModule getWeatherModule() {
        return weatherModule;
    }

    public static ArticleTemplate getArticleTemplate() {
        return articleTemplate;
    }

    @Nullable
    public static Location getDetectedLocation() {
        return detectedLocation;
    }

    public static boolean isLoadingComplete() {
        return loadingComplete;
    }

    /**
     * Keeps work that may outlive the screen that started it.
     */
    public static void addBackgroundSub(Subscription subscription) {
        // Held by the app-wide CompositeSubscription rather than by a screen. A subscription added
        // after that composite is unsubscribed would be unsubscribed at once.
        backgroundSubs.add(subscription);
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The app whose settings and content load: BuildConfig's until a tester picks another.
     */
    public String getAppId() {
        // A value written by setAppId survives restarts, because it lives in the default
        // SharedPreferences.
        return getSharedPreferences(this).getString(PREF_APP_ID, BuildConfig.APP_ID);
    }

    public void setAppId(String appId) {
        getSharedPreferences(this).edit().putString(PREF_APP_ID, appId).apply();
    }

    /**
     * Fetches the settings of the app id, which the setting retriever then holds, and then the
     * content index they name. Emits the content once, on the io scheduler.
     */
    public Observable<ContentWarden> updateAppSettings() {
        // The URL carries placeholder tokens such as _DEVICE_UUID_. It is passed to
        // AppDataUtils.applyAppAndPhoneData before its string form is requested.
        ModifiableURL url = new ModifiableURL(BuildConfig.BACKEND_URL + "apps/" + getAppId()
                + "/settings?device=_DEVICE_TYPE_ID_&version=_APP_VERSION_&os=_DEVICE_VERSION_"
                + "&uuid=_DEVICE_UUID_&ws=_WS_VERSION_&model=_DEVICE_DESC_");
        AppDataUtils.applyAppAndPhoneData(this, url, false);
        // Read once when this method is called, not when the Observable is subscribed.
        final boolean showHidden = AdvancedSettingsFragment.shouldShowHiddenContent(getSharedPreferences(this));
        // The chain is settings JSON, then a new SettingRetriever, then a fetch of the content
        // index, then ContentWarden.parse. subscribeOn puts the whole chain, network calls
        // included, on the io scheduler.
        return networkService.getString(url.toString())
                .doOnNext(new Action1<String>() {
                    @Override
                    public void call(String json) {
                        Map<String, String> settings =
                                DataUtils.gson().fromJson(json, new TypeToken<Map<String, String>>() {}.getType());
                        // Replaces the static retriever as a side effect before the content is
                        // fetched. If a later step fails, the new settings stay in place.
                        settingRetriever = new SettingRetriever(settings);
                    }
                })
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String json) {
                        // Relies on the settings just stored on the line before. A missing
                        // CONTENT_FEEDS_INDEX_URL makes get() throw IllegalStateException, which
                        // reaches the subscriber as onError.
                        String contentUrl = settingRetriever.getSettingForKey("CONTENT_FEEDS_INDEX_URL").get();
                        return networkService.getString(contentUrl);
                    }
                })
                .map(new Func1<String, ContentWarden>() {
                    @Override
                    public ContentWarden call(String json) {
                        return ContentWarden.parse(json, showHidden);
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    public void setAppContent(ContentWarden content) {
        contentRetriever = content;
    }

    public void setDetectedLocation(Location location) {
        detectedLocation = location;
    }

    public void setLoadingComplete() {
        // Once set, ExpirableActivity screens open normally instead of handing their intent to the
        // loading screen. Only onCreate sets it back to false.
        loadingComplete = true;
    }

    public void setArticleTemplate(ArticleTemplate template) {
        articleTemplate = template;
    }

    public void setWeatherModule(WeatherModule module) {
        weatherModule = module;
    }

    public void setPushModule(PushModule module) {
        pushModule = module;
    }

    public void setAdModule(AdModule module) {
        adModule = module;
    }
}
