/*
 * Chooses one ad adapter by trying a priority-ordered list one at a time, and returns a
 * SelectionResult that records the winner and why others were rejected. newInstance copies the
 * adapters, advice and location into immutable state; call then walks the adapters in list order.
 * Each READY adapter's request callable runs on a private single-thread executor and is waited on
 * with a timeout. The first FILLED response ends the search.
 */
package com.obdaro.android.mediation.selector;

import android.location.Location;

import com.obdaro.android.mediation.AppAdvisor;
import com.obdaro.android.mediation.adapters.BaseClientAdapter;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdResponse;
import com.obdaro.android.mediation.adapters.BaseClientAdapter.AdapterState;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import timber.log.Timber;

public class AdapterMediationSelector implements Callable<SelectionResult> {

    private AppAdvisor appAdvisor;
    private ImmutableList<BaseClientAdapter> mAdapters;
    private ImmutableMap<String, String> mAdvice = ImmutableMap.of();
    private Location mAdviceLocation = null;
    /**
     * Per-adapter wait in milliseconds, passed to the future's get.
     */
    private int mAdapterTimeout = 10 * 1000; /*10 seconds */
    private ListeningExecutorService mExecutor = null;

    public AdapterMediationSelector(AppAdvisor appAdvisor){
        this.appAdvisor = appAdvisor;
    }

    /**
     * List order is the order in which call tries adapters, so the first entry has the highest
     * priority.
     */
    public static AdapterMediationSelector newInstance(List<? extends BaseClientAdapter> orderedAdapterList,
                                                       AppAdvisor appAdvisor,
                                                       Map<String, String> advice,
                                                       Location location) {
        AdapterMediationSelector selector = new AdapterMediationSelector(appAdvisor);
        ImmutableList<BaseClientAdapter> adapters = ImmutableList.<BaseClientAdapter>builder().addAll(orderedAdapterList).build();
        selector.setAdapters(adapters);
        selector.setAdvice(advice);
        selector.setLocation(location);
        return selector;
    }

    public void setAdapters(List<? extends BaseClientAdapter> orderedAdapterList) {
        Preconditions.checkNotNull(orderedAdapterList);
        // Lists compare by content, so an equal list leaves the current one in place.
        if (!orderedAdapterList.equals(mAdapters)) {
            mAdapters = ImmutableList.copyOf(orderedAdapterList);
        }
    }

    /**
     * Null and empty both become an empty map, so call never passes null advice to adapters;
     * Guava's copy rejects null keys or values.
     */
    public void setAdvice(Map<String, String> advice) {
        if (advice == null || advice.isEmpty()) {
            mAdvice = ImmutableMap.of();
        } else {
            mAdvice = ImmutableMap.copyOf(advice);
        }
    }

    public void setLocation(Location location) {
        // Clearing first means a null argument removes any earlier location.
        mAdviceLocation = null;
        if (location != null) { //Don't store NULL, and
            mAdviceLocation = new Location(location); //Defensive copy instance
        }
    }

    @Override
    public SelectionResult call() throws Exception {
        Timber.d("call: starting");
        // Created on the first call and reused by later calls on the same instance.
        if (mExecutor == null) {
            //Grab the single thread executor
            mExecutor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        }
        ImmutableList<BaseClientAdapter> adapters = ImmutableList.copyOf(mAdapters);
        SelectionResult pendingResults = new SelectionResult(mAdapters);
        for (BaseClientAdapter candidate : adapters) {
            AdapterState state = candidate.getState();
            if (!AdapterState.READY.equals(state)) {
                Timber.d("Ignoring adapter for " + candidate.getDescription() + " because it was in state:" + state);
                SelectionResult.Reason rejectedReason = SelectionResult.Reason.FAILURE;
                // States not listed here keep the FAILURE reason.
                switch (state) {

                    case UNCONFIGURED:
                        rejectedReason = SelectionResult.Reason.NOT_READY;
                        break;
                    case COOLING_DOWN:
                        rejectedReason = SelectionResult.Reason.ON_COOLDOWN;
                        break;
                    case BUSY:
                        rejectedReason = SelectionResult.Reason.BUSY;
                        break;
                    case UNINITIALIZED:
                        rejectedReason = SelectionResult.Reason.NOT_READY;
                        break;
                }
                pendingResults.rejectAdapter(candidate, rejectedReason);
                continue;
            }

            final Callable<AdResponse> adRequestFuture =
                    candidate.makeAdRequest(appAdvisor, mAdvice, mAdviceLocation);
            ListenableFuture<AdResponse> adapterResponse = mExecutor.submit(adRequestFuture);
            // Stays FAILURE for a response that is neither FILLED nor NOT_FILLED, including null.
            SelectionResult.Reason reason = SelectionResult.Reason.FAILURE;
            try {
                // Blocks this thread until the adapter answers or the timeout runs out; with the
                // default 10000 ms, a silent adapter costs up to ten seconds before the next one
                // is tried.
                AdResponse response = adapterResponse.get(mAdapterTimeout, TimeUnit.MILLISECONDS);
                Timber.d("AdResponse returned " + response);
                if (Objects.equal(AdResponse.FILLED, response)) {
                    //The given adapter has returned a successful response and will be the
                    //primary adapter
                    pendingResults.selectAdapter(candidate);
                    // Adapters after the winner are neither requested nor rejected.
                    break; //Success, done searching, bail out!
                } else if (Objects.equal(AdResponse.NOT_FILLED, response)) {
                    pendingResults.rejectAdapter(candidate, SelectionResult.Reason.NO_FILL);
                } else {
                    pendingResults.rejectAdapter(candidate, reason);
                }
            } catch (TimeoutException toe) {
                reason = SelectionResult.Reason.TIMEOUT;
                pendingResults.rejectAdapter(candidate, reason);
                // Passing true interrupts the worker thread; with one worker, a task that ignores
                // the interrupt keeps the thread busy, and the next adapter's request waits behind
                // it while its own timeout is already counting.
                boolean cancelSucceeded = adapterResponse.cancel(true);
                Timber.w(toe, "Ad request caught timout exception, cancel attempt " + (cancelSucceeded ? "succeeded" : "failed"));
            } catch (Throwable error) {
                pendingResults.rejectAdapter(candidate, SelectionResult.Reason.FAILURE);
                boolean cancelSucceeded = adapterResponse.cancel(true);
                Timber.e(error, "Exception caught while trying to request ad.  Request cancel " + (cancelSucceeded ? "succeeded" : "failed"));
            }
        }
        // Returned even when no adapter filled; in that case every adapter appears as rejected.
        return pendingResults;
    }

    /**
     * Applies to each adapter separately, so three adapters that all time out at 10000 ms hold
     * call for about 30 seconds.
     */
    public void setAdapterTimeout(int adapterTimeout) {
        mAdapterTimeout = adapterTimeout;
    }
}
