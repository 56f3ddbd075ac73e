package com.obdaro.utils.url;

import java.util.ArrayList;
import java.util.List;

import okhttp3.HttpUrl;

/**
 * A URL whose query values can be replaced one at a time. Placeholder tokens such as
 * "_LATITUDE_" stand as query values until they are filled.
 */
public class ModifiableURL {
    private final HttpUrl base;
    private final List<String> names = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public ModifiableURL(String url) {
        HttpUrl parsed = HttpUrl.parse(url);
        if (parsed == null) {
            throw new IllegalArgumentException("Not a URL: " + url);
        }
        base = parsed;
        for (int i = 0; i < parsed.querySize(); i++) {
            names.add(parsed.queryParameterName(i));
            values.add(parsed.queryParameterValue(i));
        }
    }

    /**
     * Replaces the first query value equal to token. Returns false, changing nothing, when no
     * value matches.
     */
    public boolean replaceFirstMatchingValue(String token, String value) {
        int index = values.indexOf(token);
        if (index < 0) {
            return false;
        }
        values.set(index, value);
        return true;
    }

    @Override
    public String toString() {
        HttpUrl.Builder builder = base.newBuilder().query(null);
        for (int i = 0; i < names.size(); i++) {
            builder.addQueryParameter(names.get(i), values.get(i));
        }
        return builder.build().toString();
    }
}
