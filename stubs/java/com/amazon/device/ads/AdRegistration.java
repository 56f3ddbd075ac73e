package com.amazon.device.ads;

/** Stand-in for Amazon A9's AdRegistration: the app key and the logging/testing switches, process wide. */
public final class AdRegistration {
    private static volatile String appKey;
    private static volatile boolean loggingEnabled;
    private static volatile boolean testingEnabled;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void enableLogging(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void enableTesting(boolean enabled) {
        testingEnabled = enabled;
    }

    static boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    static boolean isTestingEnabled() {
        return testingEnabled;
    }
}
