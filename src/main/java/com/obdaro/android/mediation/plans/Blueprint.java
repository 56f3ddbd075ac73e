package com.obdaro.android.mediation.plans;

import com.obdaro.android.mln.ads.mediation.MediatorId;
import com.google.android.gms.ads.AdSize;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The plan of a mediated banner: its ad sources in the order they are tried, the ad size, and the
 * seconds between rotations (0 or less: no rotation).
 */
public class Blueprint {
    private final ImmutableList<MediatorId> mediatorIds;
    private final AdSize adSize;
    private final int rotationDelay;

    public Blueprint(List<MediatorId> mediatorIds, AdSize adSize, int rotationDelay) {
        this.mediatorIds = ImmutableList.copyOf(mediatorIds);
        this.adSize = adSize;
        this.rotationDelay = rotationDelay;
    }

    public ImmutableList<MediatorId> getMediatorIds() {
        return mediatorIds;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * In seconds.
     */
    public int getRotationDelay() {
        return rotationDelay;
    }
}
