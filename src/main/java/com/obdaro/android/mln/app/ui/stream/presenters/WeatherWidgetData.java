/*
 * An immutable weather value, built by parse from a JSON string or directly through the
 * constructor. parse needs a "conditions" object with a numeric "temperature"; "high" and "low"
 * become Optional, and every icon URL goes through Strings.emptyToNull. Forecasts are read only
 * when "forecasts" is an array, and each element must be an object with a temperature. The string
 * and integer helpers treat a missing key and a JSON null alike, as null or absent. withLocation
 * copies the value under a new name and shares the same conditions and forecasts.
 */
package com.obdaro.android.mln.app.ui.stream.presenters;

import android.support.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * The weather of one place: its name, the current conditions and the forecast days. Parsed from
 * the backend's weather JSON, for example {"location":"Springfield","conditions":{"condition":
 * "Sunny","temperature":72,"high":80,"low":61,"iconUrl":"..."},"forecasts":[{"dayOfWeek":"Mon",
 * "temperature":75,"iconUrl":"..."}]}; "high", "low" and "forecasts" may be missing.
 */
public class WeatherWidgetData {
    @Nullable
    private final String location;
    private final Conditions conditions;
    private final List<Forecast> forecasts;

    public WeatherWidgetData(@Nullable String location, Conditions conditions, List<Forecast> forecasts) {
        this.location = location;
        this.conditions = conditions;
        // Guava's copyOf throws a NullPointerException for a null list or a null element, so
        // getForecasts never returns a list the caller can change.
        this.forecasts = ImmutableList.copyOf(forecasts);
    }

    /**
     * An empty icon url counts as none (Picasso refuses empty paths). Throws a RuntimeException
     * (from Gson, or IllegalStateException / NullPointerException) for JSON without conditions.
     */
    public static WeatherWidgetData parse(String json) {
        // getAsJsonObject throws IllegalStateException when the top-level JSON is an array or a
        // primitive.
        JsonObject root = new JsonParser().parse(json).getAsJsonObject();
        JsonObject current = root.getAsJsonObject("conditions");
        // Calling get() makes temperature required. high and low stay Optional, so
        // {"temperature":72} alone gives high and low absent.
        Conditions conditions = new Conditions(string(current, "condition"),
                                               integer(current, "temperature").get(),
                                               integer(current, "high"),
                                               integer(current, "low"),
                                               Strings.emptyToNull(string(current, "iconUrl")));
        ImmutableList.Builder<Forecast> forecasts = ImmutableList.builder();
        // A "forecasts" value that is missing, null or not an array gives an empty list, not an
        // error.
        if (root.has("forecasts") && root.get("forecasts").isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray("forecasts")) {
                JsonObject day = element.getAsJsonObject();
                forecasts.add(new Forecast(string(day, "dayOfWeek"),
                                           integer(day, "temperature").get(),
                                           Strings.emptyToNull(string(day, "iconUrl"))));
            }
        }
        return new WeatherWidgetData(string(root, "location"), conditions, forecasts.build());
    }

    @Nullable
    private static String string(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // getAsString also works on a number, turning 72 into "72". It throws for an object or an
        // array.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    /**
     * Rounds a number such as 72.6 to 73; absent for a missing or null value.
     */
    private static Optional<Integer> integer(JsonObject object, String key) {
        JsonElement element = object.get(key);
        // Math.round rounds halves upward, so 72.5 gives 73 and -2.5 gives -2. A non-numeric
        // string such as "warm" makes getAsDouble throw a NumberFormatException.
        return element == null || element.isJsonNull()
                ? Optional.<Integer>absent()
                : Optional.of((int) Math.round(element.getAsDouble()));
    }

    /**
     * The same weather under another place name.
     */
    public WeatherWidgetData withLocation(String locationName) {
        return new WeatherWidgetData(locationName, conditions, forecasts);
    }

    @Nullable
    public String getLocation() {
        return location;
    }

    public Conditions getConditions() {
        return conditions;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public static class Conditions {
        public final String condition;
        public final int temperature;
        public final Optional<Integer> high;
        public final Optional<Integer> low;
        @Nullable
        public final String iconUrl;

        public Conditions(String condition, int temperature, Optional<Integer> high, Optional<Integer> low,
                          @Nullable String iconUrl) {
            this.condition = condition;
            this.temperature = temperature;
            this.high = high;
            this.low = low;
            this.iconUrl = iconUrl;
        }
    }

    public static class Forecast {
        public final String dayOfWeek;
        public final int temperature;
        @Nullable
        public final String iconUrl;

        public Forecast(String dayOfWeek, int temperature, @Nullable String iconUrl) {
            this.dayOfWeek = dayOfWeek;
            this.temperature = temperature;
            this.iconUrl = iconUrl;
        }
    }
}
