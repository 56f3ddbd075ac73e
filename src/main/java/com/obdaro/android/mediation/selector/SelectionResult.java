/*
 * Records the outcome of one selector run over a fixed candidate list: which adapter won and why
 * each other one lost. The candidates are copied when the result is built, and both selectAdapter
 * and rejectAdapter throw IllegalArgumentException for an adapter outside that list. Only one
 * adapter can be selected, so a second selectAdapter throws IllegalStateException. Rejections keep
 * the order in which they were first made, and toString lists them in that order.
 */
package com.obdaro.android.mediation.selector;

import android.support.annotation.Nullable;

import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The outcome of one selection: at most one selected adapter and, in the order they were tried,
 * the rejected ones with their reasons.
 */
public class SelectionResult {

    public enum Reason {
        NOT_READY, ON_COOLDOWN, BUSY, NO_FILL, TIMEOUT, FAILURE
    }

    private final ImmutableList<BaseClientAdapter> candidates;
    /**
     * Each adapter's place in the LinkedHashMap is set by its first rejection. Rejecting the same
     * adapter again overwrites its reason but keeps that place.
     */
    private final Map<BaseClientAdapter, Reason> rejections = new LinkedHashMap<>();
    @Nullable
    private BaseClientAdapter selected;

    public SelectionResult(List<? extends BaseClientAdapter> candidates) {
        this.candidates = ImmutableList.copyOf(candidates);
    }

    public void selectAdapter(BaseClientAdapter adapter) {
        Preconditions.checkArgument(candidates.contains(adapter), "Not a candidate: %s", adapter.getDescription());
        // The candidacy check runs first, so a non-candidate fails with IllegalArgumentException
        // even when an adapter is already selected.
        Preconditions.checkState(selected == null, "An adapter was already selected");
        selected = adapter;
    }

    public void rejectAdapter(BaseClientAdapter adapter, Reason reason) {
        Preconditions.checkArgument(candidates.contains(adapter), "Not a candidate: %s", adapter.getDescription());
        // Nothing here stops an adapter from being both rejected and selected.
        rejections.put(adapter, reason);
    }

    public Optional<BaseClientAdapter> getSelectedAdapter() {
        return Optional.fromNullable(selected);
    }

    public Map<BaseClientAdapter, Reason> getRejections() {
        return Collections.unmodifiableMap(rejections);
    }

    @Override
    public String toString() {
        // The result reads like "selected: A, rejected B: TIMEOUT, rejected C: NO_FILL", where the
        // names come from getDescription.
        StringBuilder text = new StringBuilder("selected: ").append(selected == null ? "none" : selected.getDescription());
        for (Map.Entry<BaseClientAdapter, Reason> rejection : rejections.entrySet()) {
            text.append(", rejected ").append(rejection.getKey().getDescription()).append(": ").append(rejection.getValue());
        }
        return text.toString();
    }
}
