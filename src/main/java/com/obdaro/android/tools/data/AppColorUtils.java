package com.obdaro.android.tools.data;

import android.support.annotation.ColorInt;

/**
 * Holds the tint that the app's colours use by default.
 */
public class AppColorUtils {
    private static final Tint APP_TINT = new Tint(0xFF1565C0, false);
    private static Tint defaultTint = APP_TINT;

    public static Tint getDefaultTint() {
        return defaultTint;
    }

    public static void setDefaultTint(Tint tint) {
        defaultTint = tint;
    }

    public static class Tint {
        @ColorInt
        public final int color;
        /**
         * True for the tint that the app's settings give, false for one chosen on the device.
         */
        public final boolean fromSettings;

        public Tint(@ColorInt int color, boolean fromSettings) {
            this.color = color;
            this.fromSettings = fromSettings;
        }
    }
}
