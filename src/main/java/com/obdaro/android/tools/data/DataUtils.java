package com.obdaro.android.tools.data;

import com.google.gson.Gson;

public class DataUtils {
    private static final Gson GSON = new Gson();

    /**
     * One shared instance; Gson is thread-safe.
     */
    public static Gson gson() {
        return GSON;
    }
}
