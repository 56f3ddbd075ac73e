/*
 * Drives a WeatherView from WeatherModule.getWeather(), keeping at most one pending load and one
 * cached result. attachView either replays the cache through showWeather or calls load. detachView
 * cancels the pending subscription so no callback reaches a view that has gone. A load reports to
 * the view it was started for, on the Android main thread. Success stores the data with the
 * channel it was requested for; failure clears the data. changeLocation and launchWeatherView
 * forward to the attached view and do nothing while none is attached.
 */
package com.obdaro.android.mln.app.ui.stream.presenters;

import android.support.annotation.Nullable;

import com.obdaro.android.mln.app.injection.WeatherModule;
import com.obdaro.android.mln.app.ui.stream.adapter.PresentableViewHolder;
import com.obdaro.mlndata.content.SubcategoryType;
import com.obdaro.mlndata.uri.MlnJumpUri;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.base.Objects;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import timber.log.Timber;

/**
 * Presents the WeatherModule's weather in the stream's weather widget. The loaded weather is kept
 * for the location it was loaded for, so a reattached view shows it at once; a changed location
 * (a channel picked in ChannelSelectionActivity) or an earlier failure loads again on attach.
 */
public class WeatherStreamPresenter implements PresentableViewHolder.Presenter<WeatherStreamPresenter.WeatherView> {

    public interface WeatherView {
        void showLoading(boolean isError);

        void hideLoading();

        void animateLoading(boolean animate);

        void setWeatherLocation(@Nullable String location);

        void setWeatherData(@Nullable WeatherWidgetData data);

        void setHasCurrentWeather(boolean hasCurrentWeather);

        void launchWeatherChooser();

        void launchCurrentWeather(MlnUri weatherUri);
    }

    private final WeatherModule weatherModule;
    @Nullable
    private WeatherView view;
    @Nullable
    private Subscription subscription;
    @Nullable
    private WeatherWidgetData data;
    /**
     * The selected channel's name when data was loaded; null for the detected location.
     */
    @Nullable
    private String dataChannel;

    public WeatherStreamPresenter(WeatherModule weatherModule) {
        // Fails at construction with a NullPointerException carrying this message, so every later
        // method can use weatherModule without a null check.
        this.weatherModule = Preconditions.checkNotNull(weatherModule, "The weather module is not loaded");
    }

    @Override
    public void attachView(WeatherView newView) {
        // Detaching the previous view first unsubscribes its load, so its callbacks stop before
        // the new view takes its place.
        if (view != null) {
            detachView(view);
        }
        view = newView;
        String channel = currentChannel();
        // Objects.equal counts two nulls as equal, so data for the detected location is reused
        // while no channel is selected. If data was loaded for "Boston" and "Chicago" is now
        // selected, the names differ and a new load starts.
        if (data != null && Objects.equal(channel, dataChannel)) {
            showWeather(newView, data);
        } else {
            load(newView, channel);
        }
    }

    /**
     * Stops a load in progress; a view other than the attached one is ignored.
     */
    @Override
    public void detachView(WeatherView oldView) {
        // Compared by identity, so a stale detach from a view that was already replaced leaves the
        // current view and its load alone.
        if (view == oldView) {
            if (subscription != null) {
                subscription.unsubscribe();
                subscription = null;
            }
            view = null;
        }
    }

    public void changeLocation() {
        if (view != null) {
            view.launchWeatherChooser();
        }
    }

    public void launchWeatherView() {
        if (view != null) {
            view.launchCurrentWeather(new MlnJumpUri(SubcategoryType.WEATHER));
        }
    }

    @Nullable
    private String currentChannel() {
        Optional<WeatherModule.Channel> selected = weatherModule.getSelectedChannel();
        return selected.isPresent() ? selected.get().name : null;
    }

    /**
     * The channel is captured when the load starts, so the cache records the channel that was
     * asked for, even if the selection changes while the request is in flight.
     */
    private void load(final WeatherView target, @Nullable final String channel) {
        // The non-error loading state, which the failure path later swaps for the error state.
        target.showLoading(false);
        target.animateLoading(true);
        // Replaces any earlier subscription without unsubscribing it. attachView detaches first,
        // so at most one load is live.
        subscription = weatherModule.getWeather()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<WeatherWidgetData>() {
                    @Override
                    public void call(WeatherWidgetData loaded) {
                        // The cache is filled before the view is updated, so a reattach after this
                        // point finds matching data and skips the network.
                        data = loaded;
                        dataChannel = channel;
                        showWeather(target, loaded);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.w(throwable, "Unable to load the weather");
                        // Clearing the data makes the next attach load again, even when the
                        // channel is unchanged.
                        data = null;
                        target.hideLoading();
                        target.showLoading(true);
                        // The channel name is shown because there is no data to read a location
                        // from; it is null for the detected location.
                        target.setWeatherLocation(channel);
                        target.setWeatherData(null);
                        target.setHasCurrentWeather(false);
                    }
                });
    }

    /**
     * The location shown comes from the weather data itself, not from the selected channel's name.
     */
    private static void showWeather(WeatherView target, WeatherWidgetData weather) {
        target.hideLoading();
        target.setWeatherLocation(weather.getLocation());
        target.setWeatherData(weather);
        target.setHasCurrentWeather(true);
    }
}
