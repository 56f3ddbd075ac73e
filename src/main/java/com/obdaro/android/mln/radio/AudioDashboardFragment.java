package com.obdaro.android.mln.radio;

import android.app.Fragment;
import android.app.FragmentManager;

/**
 * The audio dashboard, added by tag {@code R.string.audio_dashboard} on the platform fragment
 * manager. It gets the first chance at Back.
 */
public class AudioDashboardFragment extends Fragment {

    /**
     * Pops the dashboard's own (child) back stack, else the platform back stack it lives on.
     *
     * @return whether Back was consumed
     */
    public boolean onBackPressed() {
        if (isAdded() && getChildFragmentManager().popBackStackImmediate()) {
            return true;
        }
        FragmentManager manager = getFragmentManager();
        return manager != null && manager.popBackStackImmediate();
    }
}
