package com.obdaro.android.tools.data;

import android.content.Context;

import java.io.File;

public class CacheUtils {
    /**
     * A folder of the app's internal cache, made when missing.
     */
    public static File getInternalCacheDir(Context context, String name) {
        File dir = new File(context.getCacheDir(), name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IllegalStateException("Unable to make cache folder " + dir);
        }
        return dir;
    }
}
