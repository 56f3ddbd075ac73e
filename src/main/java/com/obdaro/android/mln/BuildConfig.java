package com.obdaro.android.mln;

/**
 * Written by hand: the build that runs here is the tester build, and its backend is this machine.
 */
public final class BuildConfig {
    public static final boolean TEST_MODE = true;
    public static final String VERSION_NAME = "4.20.0.4";
    /**
     * The app whose settings load until a tester picks another one.
     */
    public static final String APP_ID = "1001";
    public static final String BACKEND_URL = "http://localhost:18080/";
    public static final double DEFAULT_LATITUDE = 39.78;
    public static final double DEFAULT_LONGITUDE = -89.65;
}
