/*
 * Reads the channel list and the URL template from settings once in create, and stores the user's
 * chosen channel as Gson JSON in SharedPreferences. getWeather reads the chosen channel again on
 * every call, puts its coordinates (or the detected location when none is chosen) into the URL,
 * fetches the text and parses it into widget data. Because of that, a selectChannel call affects
 * the next getWeather call, not requests already running. Unreadable settings or stored JSON fall
 * back to empty or absent values and are logged rather than thrown.
 */
package com.obdaro.android.mln.app.injection;

import android.content.SharedPreferences;
import android.location.Location;
import android.support.annotation.Nullable;

import com.obdaro.android.mln.app.ui.stream.presenters.WeatherWidgetData;
import com.obdaro.android.mln.application.AppDataUtils;
import com.obdaro.android.tools.data.DataUtils;
import com.obdaro.mlndata.SettingRetriever;
import com.obdaro.mlndata.network.OkNetwork;
import com.obdaro.utils.url.ModifiableURL;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonParseException;

import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Where the weather comes from: the WEATHER_URL template, the channels (places) of
 * DEFAULT_CHANNELS, and the location detected at loading. A channel the user picked (kept in the
 * preferences) wins over the detected location.
 */
public class WeatherModule {
    /**
     * Preference key whose value is the Gson JSON of a Channel, written by selectChannel.
     */
    static final String PREF_SELECTED_CHANNEL = "weather_selected_channel";

    /**
     * One place of DEFAULT_CHANNELS, e.g. {"name":"Springfield","latitude":39.78,"longitude":-89.65}.
     */
    public static class Channel {
        /**
         * Public fields that Gson fills by name from the channel JSON.
         */
        public String name;
        public double latitude;
        public double longitude;

        /**
         * Gives a channel the same Location form as the detected location, so getWeather can pass
         * either to applyLocationData; only latitude and longitude are set, and the provider
         * string is just a label.
         */
        Location toLocation() {
            Location location = new Location("weather-channel");
            location.setLatitude(latitude);
            location.setLongitude(longitude);
            return location;
        }
    }

    private final OkNetwork network;
    @Nullable
    private final String weatherUrl;
    private final List<Channel> channels;
    private final SharedPreferences preferences;
    /**
     * Used for the request whenever no channel has been selected.
     */
    private final Location detectedLocation;

    public WeatherModule(OkNetwork network, @Nullable String weatherUrl, List<Channel> channels,
                         SharedPreferences preferences, Location detectedLocation) {
        this.network = network;
        this.weatherUrl = weatherUrl;
        this.channels = ImmutableList.copyOf(channels);
        this.preferences = preferences;
        this.detectedLocation = detectedLocation;
    }

    /**
     * Unreadable DEFAULT_CHANNELS give no channels rather than failing the loading.
     */
    public static WeatherModule create(OkNetwork network, SharedPreferences preferences, SettingRetriever settings,
                                       Location detectedLocation) {
        // Stays empty when the setting is missing, parses to null or cannot be read.
        List<Channel> channels = ImmutableList.of();
        Optional<String> channelJson = settings.getSettingForKey("DEFAULT_CHANNELS");
        if (channelJson.isPresent()) {
            try {
                Channel[] parsed = DataUtils.gson().fromJson(channelJson.get(), Channel[].class);
                // Gson returns null for JSON such as "null", which keeps the empty list.
                channels = parsed == null ? channels : ImmutableList.copyOf(parsed);
            } catch (JsonParseException e) {
                Timber.w(e, "Unreadable DEFAULT_CHANNELS %s", channelJson.get());
            }
        }
        // A missing WEATHER_URL becomes null here; the failure only appears when getWeather is
        // called.
        return new WeatherModule(network, settings.getSettingForKey("WEATHER_URL").orNull(), channels,
                                 preferences, detectedLocation);
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public Optional<Channel> getSelectedChannel() {
        // With no stored choice, getWeather falls back to the detected location.
        String json = preferences.getString(PREF_SELECTED_CHANNEL, null);
        if (json == null) {
            return Optional.absent();
        }
        try {
            // fromNullable covers Gson returning null for stored text such as "null".
            return Optional.fromNullable(DataUtils.gson().fromJson(json, Channel.class));
        } catch (JsonParseException e) {
            Timber.w(e, "Ignoring unreadable weather channel %s", json);
            return Optional.absent();
        }
    }

    public void selectChannel(Channel channel) {
        // apply() updates the in-memory preferences at once and writes to disk later, so the next
        // getSelectedChannel already sees the new channel.
        preferences.edit().putString(PREF_SELECTED_CHANNEL, DataUtils.gson().toJson(channel)).apply();
    }

    /**
     * The weather of the selected channel (named after it), else of the detected location (named
     * as the JSON says). Requests on the io scheduler; fails without a WEATHER_URL setting.
     */
    public Observable<WeatherWidgetData> getWeather() {
        // Returned as an error observable rather than thrown, so it reaches the subscriber's
        // onError.
        if (weatherUrl == null) {
            return Observable.error(new IllegalStateException("The settings have no WEATHER_URL"));
        }
        // Read once and captured, so the name applied in map always belongs to the location that
        // was requested.
        final Optional<Channel> channel = getSelectedChannel();
        ModifiableURL url = new ModifiableURL(weatherUrl);
        // For example, a selected Springfield channel puts 39.78 and -89.65 into the URL, and the
        // result is then named "Springfield".
        AppDataUtils.applyLocationData(url, channel.isPresent() ? channel.get().toLocation() : detectedLocation);
        return network.getString(url.toString())
                .map(new Func1<String, WeatherWidgetData>() {
                    @Override
                    public WeatherWidgetData call(String json) {
                        WeatherWidgetData data = WeatherWidgetData.parse(json);
                        return channel.isPresent() ? data.withLocation(channel.get().name) : data;
                    }
                })
                .subscribeOn(Schedulers.io());
    }
}
