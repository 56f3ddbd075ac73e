/*
 * Keeps one process-wide current session, made by start() and fetched by getExistingInstance(). A
 * session owns a Clock; its EventFactory uses that same clock, so events built through the factory
 * are stamped on the session's time. recordEvent appends to an in-memory list and logs each event,
 * and getEvents hands back a snapshot of that list.
 */
package com.obdaro.android.mln.session;

import android.content.Context;

import com.obdaro.android.mln.session.events.Event;
import com.obdaro.android.mln.session.events.EventFactory;
import com.obdaro.time.Clock;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

/**
 * One run of the app, started while it loads. It keeps the events recorded in it and logs each.
 */
public class MLNSession {
    /**
     * Read and written only inside the static synchronized methods, so all threads see the same
     * session.
     */
    private static MLNSession current;

    private final String sessionId;
    private final Clock clock;
    private final boolean debugMode;
    private final EventFactory eventFactory;
    /**
     * Guarded by this session's lock; recordEvent and getEvents are synchronized on the instance.
     */
    private final List<Event> events = new ArrayList<>();

    private MLNSession(String sessionId, Clock clock, boolean debugMode) {
        this.sessionId = sessionId;
        this.clock = clock;
        this.debugMode = debugMode;
        // Shares this session's clock, so a factory's timestamps come from the same source as
        // getClock().
        this.eventFactory = new EventFactory(clock);
    }

    /**
     * Replaces the current session with a new one.
     */
    public static synchronized MLNSession start(boolean debugMode) {
        // Each start gets a new random UUID and a new Clock; the old session's recorded events
        // stay with the old instance.
        current = new MLNSession(UUID.randomUUID().toString(), new Clock(), debugMode);
        Timber.i("Started session %s (debug %b)", current.sessionId, debugMode);
        return current;
    }

    /**
     * Throws IllegalStateException before the first session has started.
     */
    public static synchronized MLNSession getExistingInstance(Context context) {
        // Fails instead of returning null, so callers need no null check once start() has run.
        Preconditions.checkState(current != null, "No session has been started");
        return current;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Clock getClock() {
        return clock;
    }

    public boolean inDebugMode() {
        return debugMode;
    }

    public EventFactory getEventFactory() {
        return eventFactory;
    }

    public synchronized void recordEvent(Event event) {
        events.add(event);
        Timber.i("Session %s recorded %s", sessionId, event);
    }

    public synchronized List<Event> getEvents() {
        // A copy made under the lock: later recordEvent calls don't change the returned list, and
        // callers can't add to it.
        return ImmutableList.copyOf(events);
    }
}
