package com.obdaro.mlndata;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import rx.functions.Func1;

import timber.log.Timber;

/**
 * The app's settings: string keys (the values of AppSettings) and string values. An empty value
 * counts as absent.
 */
public class SettingRetriever {
    private final ImmutableMap<String, String> settings;

    public SettingRetriever(Map<String, String> settings) {
        this.settings = ImmutableMap.copyOf(settings);
    }

    public Optional<String> getSettingForKey(String key) {
        String value = settings.get(key);
        return Strings.isNullOrEmpty(value) ? Optional.<String>absent() : Optional.of(value);
    }

    /**
     * A value the converter cannot read counts as absent.
     */
    public <T> Optional<T> getSettingForKey(String key, Func1<String, T> converter) {
        Optional<String> value = getSettingForKey(key);
        if (!value.isPresent()) {
            return Optional.absent();
        }
        try {
            return Optional.fromNullable(converter.call(value.get()));
        } catch (RuntimeException e) {
            Timber.w(e, "Setting %s has an unreadable value %s", key, value.get());
            return Optional.absent();
        }
    }
}
