/*
 * Adds one menu item to its host activity and, when it is chosen, opens the MlnUri it was created
 * with; it has no view. It must be made through newInstance, because onOptionsItemSelected reads
 * the uri from the arguments bundle.
 */
package com.obdaro.android.mln.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.mlndata.uri.MlnUri;

/**
 * A view-less fragment that adds the "Alerts" item to its activity's menu; the item opens the
 * given uri (the push alerts page).
 */
public class AlertIconOptionsFragment extends Fragment {
    private static final String ARG_URI = "uri";

    public static AlertIconOptionsFragment newInstance(MlnUri uri) {
        Bundle args = new Bundle();
        // Keeping the uri in the arguments lets it survive when the framework recreates the
        // fragment.
        args.putSerializable(ARG_URI, uri);
        AlertIconOptionsFragment fragment = new AlertIconOptionsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the framework never calls onCreateOptionsMenu or onOptionsItemSelected on
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.add(Menu.NONE, R.id.menu_alerts, Menu.NONE, R.string.alerts_menu)
            .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_alerts) {
            MlnUri uri = (MlnUri) getArguments().getSerializable(ARG_URI);
            startActivity(MlnUriIntents.forUri(getActivity(), uri));
            return true;
        }
        // Other items fall through to the default, which returns false, so the activity or other
        // fragments can still handle them.
        return super.onOptionsItemSelected(item);
    }
}
