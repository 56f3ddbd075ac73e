package com.obdaro.android.tools.data;

import android.os.Looper;

public class Preconditions {
    /**
     * Throws IllegalStateException unless called on the main thread.
     */
    public static void checkOnMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Must be called on the main thread");
        }
    }
}
