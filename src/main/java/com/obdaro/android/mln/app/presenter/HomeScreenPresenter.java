/*
 * Builds the front page stream model once from the content and feeds it to a StreamAdapter between
 * attach() and detach(). attach() lays the static rows into the adapter. Two RxJava subscriptions,
 * held in one composite, then keep inserting rows: push messages as they arrive, and Facebook ads
 * fetched off the main thread. Both work out insert positions from the same layout arithmetic, so
 * the row order must stay in step with firstArticlePosition(). detach() ends both feeds and may be
 * followed by another attach().
 */
package com.obdaro.android.mln.app.presenter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.obdaro.ads.config.SlotConfiguration;
import com.obdaro.ads.config.data.ContextId;
import com.obdaro.ads.config.data.SlotId;
import com.obdaro.ads.config.types.Settings;
import com.obdaro.android.mln.ads.AdNetworkFillOption;
import com.obdaro.android.mln.ads.streamads.AdInjectable;
import com.obdaro.android.mln.ads.streamads.FacebookAdSupplier;
import com.obdaro.android.mln.ads.streamads.StreamAdSupplier;
import com.obdaro.android.mln.app.data.ads.FrontPageBoxNativeAd;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.app.interactor.PushNotificationInteractor;
import com.obdaro.android.mln.app.ui.stream.adapter.StreamAdapter;
import com.obdaro.android.mln.app.ui.stream.presenters.WeatherStreamPresenter;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.mlndata.content.Article;
import com.obdaro.mlndata.content.Category;
import com.obdaro.mlndata.content.Subcategory;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

/**
 * Supplies the front page's rows, in this order: the weather widget, the push messages received
 * while the page showed (newest first), the box ad, and the articles of every category and
 * subcategory in content order. With the ADAGOGO_AND_BFILL fill option, Facebook ads are injected
 * among the articles, spaced by the front page NATIVE slot's minimumSpacing.
 */
public class HomeScreenPresenter {
    /**
     * FRONT_PAGE_STYLE value that lists the articles as titles only, without thumbnails.
     */
    public static final String STYLE_TITLES_ONLY = "titles";
    /**
     * Spacing used when the front page NATIVE slot is missing or has no native settings.
     */
    static final int DEFAULT_MINIMUM_SPACING = 3;

    /**
     * Built once in the constructor and never changed, so its size bounds the backfill loop on
     * every attach.
     */
    private final List<StreamAdapter.ArticleRow> articleRows;
    private final PushNotificationInteractor pushInteractor;
    @Nullable
    private final FrontPageBoxNativeAd boxAd;
    @Nullable
    private final WeatherStreamPresenter weatherPresenter;
    private final boolean useWideLayout;
    /**
     * Newest first; kept across detach() so a later attach() still shows messages received
     * earlier.
     */
    private final List<PushMessage> pushMessages = new ArrayList<>();
    /**
     * Holds the push and backfill subscriptions. clear() in detach() unsubscribes them but leaves
     * the composite usable for the next attach().
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    @Nullable
    private StreamAdapter adapter;

    public HomeScreenPresenter(List<Category> categories, PushNotificationInteractor pushInteractor,
                               @Nullable FrontPageBoxNativeAd boxAd, boolean showWeather,
                               @Nullable String frontPageStyle, boolean useWideLayout) {
        // equalsIgnoreCase returns false for null, so a missing style keeps thumbnails.
        boolean titlesOnly = STYLE_TITLES_ONLY.equalsIgnoreCase(frontPageStyle);
        ImmutableList.Builder<StreamAdapter.ArticleRow> rows = ImmutableList.builder();
        for (Category category : categories) {
            for (Subcategory subcategory : category.getSubcategories()) {
                for (Article article : subcategory.getArticles()) {
                    List<MediaItem> images = article.getMedia(MediaItem.MediaType.IMAGE);
                    // The thumbnail is the url of the first IMAGE media item. A titles-only style
                    // or an article without images gives null, which ArticleHolder shows as no
                    // image.
                    rows.add(new StreamAdapter.ArticleRow(
                            new MlnUri(category.getId(), subcategory.getId(), article.getGuid()),
                            article.getTitle(),
                            titlesOnly || images.isEmpty() ? null : images.get(0).getUrl()));
                }
            }
        }
        this.articleRows = rows.build();
        this.pushInteractor = pushInteractor;
        this.boxAd = boxAd;
        this.weatherPresenter = showWeather ? new WeatherStreamPresenter(MobileLocalNews.getWeatherModule()) : null;
        this.useWideLayout = useWideLayout;
    }

    public int getSpanCount() {
        // Pairs with StreamAdapter.isFullSpan(): in the two-span layout, articles sit two to a
        // line while every other row fills the width.
        return useWideLayout ? 2 : 1;
    }

    /**
     * Fills the adapter and, until detach(), adds push message rows and Facebook ad rows to it.
     */
    public void attach(Context context, final StreamAdapter streamAdapter) {
        // Ends any earlier attachment, so an adapter never gets rows from two sets of
        // subscriptions.
        detach();
        adapter = streamAdapter;
        List<Object> rows = new ArrayList<>();
        if (weatherPresenter != null) {
            rows.add(weatherPresenter);
        }
        // Messages kept from an earlier attachment go right after the weather widget, in the same
        // newest-first order the live feed produces.
        rows.addAll(pushMessages);
        if (boxAd != null) {
            rows.add(boxAd);
        }
        rows.addAll(articleRows);
        streamAdapter.setRows(rows);

        subscriptions.add(pushInteractor.getPushMessages().subscribe(new Action1<PushMessage>() {
            @Override
            public void call(PushMessage message) {
                pushMessages.add(0, message);
                // Inserted just below the weather widget (position 1, or 0 without it), matching
                // the front of pushMessages.
                streamAdapter.insertRow(weatherPresenter == null ? 0 : 1, message);
            }
        }, logError("push messages")));

        AdModule adModule = MobileLocalNews.getAdModule();
        if (adModule.getAdNetworkFillOption() == AdNetworkFillOption.ADAGOGO_AND_BFILL) {
            startBackfill(new FacebookAdSupplier(context), minimumSpacing(adModule), streamAdapter);
        }
    }

    public void detach() {
        subscriptions.clear();
        adapter = null;
    }

    /**
     * Binds the weather widget again, so that a location picked meanwhile shows.
     */
    public void refreshWeather() {
        if (adapter != null && weatherPresenter != null) {
            adapter.notifyRowChanged(weatherPresenter);
        }
    }

    /**
     * Asks the supplier, on the io scheduler, for one ad after every spacing articles (stream
     * positions spacing, 2 * spacing + 1, ... counted from the first article) while an article
     * follows the position and the supplier fills; each ad is injected on the main thread.
     */
    private void startBackfill(final StreamAdSupplier supplier, final int spacing, final StreamAdapter streamAdapter) {
        final int articleCount = articleRows.size();
        subscriptions.add(Observable.create(new Observable.OnSubscribe<Pair<Integer, AdInjectable.Injector>>() {
            @Override
            public void call(Subscriber<? super Pair<Integer, AdInjectable.Injector>> subscriber) {
                // Asks for another ad only while at least one article lies past the next ad. Stops
                // at the supplier's first empty result or once unsubscribed. Example: 10 articles
                // and spacing 3 give counts 1, 2 and 3 (3, 6 and 9 are below 10), so three ads.
                for (int count = 1; count * spacing < articleCount && !subscriber.isUnsubscribed(); count++) {
                    Optional<AdInjectable.Injector> ad = supplier.get();
                    if (!ad.isPresent()) {
                        break;
                    }
                    // The offset counts ads already inserted. With spacing 3, count 1 gives 3
                    // (after articles 0 to 2). Count 2 gives 7, because the first ad moved
                    // articles 3 to 5 down to 4 to 6.
                    subscriber.onNext(Pair.<Integer, AdInjectable.Injector>create(count * (spacing + 1) - 1, ad.get()));
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Pair<Integer, AdInjectable.Injector>>() {
                    @Override
                    public void call(Pair<Integer, AdInjectable.Injector> injection) {
                        // The first article position is read at injection time, so push messages
                        // that arrived meanwhile shift the ad along with the articles.
                        injection.second.injectAd(firstArticlePosition() + injection.first, streamAdapter);
                    }
                }, logError("backfill")));
    }

    private int firstArticlePosition() {
        // Number of rows above the first article; it must follow the row order built in attach().
        return (weatherPresenter == null ? 0 : 1) + pushMessages.size() + (boxAd == null ? 0 : 1);
    }

    private static int minimumSpacing(AdModule adModule) {
        SlotConfiguration slot = adModule.getAdConfiguration().getSlotConfiguration(ContextId.FRONT_PAGE, SlotId.NATIVE);
        int spacing = DEFAULT_MINIMUM_SPACING;
        // No slot, or any other settings type, keeps the default.
        if (slot != null && slot.getSettings() instanceof Settings.NativeSettings) {
            spacing = ((Settings.NativeSettings) slot.getSettings()).getMinimumSpacing();
        }
        // A spacing below one would ask for ads without end.
        return Math.max(1, spacing);
    }

    private static Action1<Throwable> logError(final String what) {
        return new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Timber.w(throwable, "Front page %s failed", what);
            }
        };
    }
}
