package com.obdaro.android.mln.app.data.ads;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The A9_CONFIG setting: whether Amazon A9 bids are used, its app key and its ad slots.
 */
public class ANineConfig {
    private boolean enabled;
    private String platformUuid;
    private List<Slot> slots;

    public boolean isEnabled() {
        return enabled;
    }

    public String getPlatformUuid() {
        return platformUuid;
    }

    /**
     * Never null; a config without slots has none.
     */
    public List<Slot> getSlots() {
        return slots == null ? ImmutableList.<Slot>of() : slots;
    }

    public static class Slot {
        private String uuid;
        private int width;
        private int height;

        public String getUuid() {
            return uuid;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
