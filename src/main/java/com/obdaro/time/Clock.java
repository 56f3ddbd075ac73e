package com.obdaro.time;

/**
 * The wall clock that session events are stamped with.
 */
public class Clock {
    /**
     * Milliseconds since the epoch.
     */
    public long timestamp() {
        return System.currentTimeMillis();
    }
}
