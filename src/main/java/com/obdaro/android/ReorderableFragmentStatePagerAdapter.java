package com.obdaro.android;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager adapter of platform fragments that, like a fragment state pager adapter, keeps only the
 * pages near the current one and saves the state of the others; fragments and states are kept by
 * {@link #getItemId(int)} instead of position, so pages can move without losing their state.
 * Subclasses call {@link #init()} at the end of their constructor.
 */
public abstract class ReorderableFragmentStatePagerAdapter extends PagerAdapter {

    private static final String KEY_STATE_IDS = "stateIds";
    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager mFragmentManager;
    private final LongSparseArray<Fragment> mFragments = new LongSparseArray<>();
    private final LongSparseArray<Fragment.SavedState> mSavedStates = new LongSparseArray<>();
    /** The item ids by position, as of the last init or notifyDataSetChanged. */
    private final List<Long> mItemIds = new ArrayList<>();
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public ReorderableFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * Reads the current item ids; needs getCount and getItemId to work.
     */
    protected void init() {
        refreshItemIds();
    }

    /**
     * A new fragment for the item at this position.
     */
    public abstract Fragment getItem(int position);

    /**
     * An id unique to the item at this position that stays with the item when it moves.
     */
    public abstract long getItemId(int position);

    @Override
    public void notifyDataSetChanged() {
        refreshItemIds();
        super.notifyDataSetChanged();
    }

    private void refreshItemIds() {
        mItemIds.clear();
        for (int i = 0; i < getCount(); i++) {
            mItemIds.add(getItemId(i));
        }
        // The saved state of an item that is gone is no longer needed.
        for (int i = mSavedStates.size() - 1; i >= 0; i--) {
            if (!mItemIds.contains(mSavedStates.keyAt(i))) {
                mSavedStates.removeAt(i);
            }
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final long id = getItemId(position);
        Fragment fragment = mFragments.get(id);
        if (fragment != null) {
            return fragment;
        }
        fragment = getItem(position);
        final Fragment.SavedState state = mSavedStates.get(id);
        if (state != null) {
            fragment.setInitialSavedState(state);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.put(id, fragment);
        transaction().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        // Found by identity: during a reorder the position may be the page's old one.
        final int index = mFragments.indexOfValue(fragment);
        if (index >= 0) {
            final long id = mFragments.keyAt(index);
            mFragments.removeAt(index);
            if (fragment.isAdded() && mItemIds.contains(id)) {
                mSavedStates.put(id, mFragmentManager.saveFragmentInstanceState(fragment));
            }
        }
        if (fragment == mCurrentPrimaryItem) {
            mCurrentPrimaryItem = null;
        }
        transaction().remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        final Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        final Bundle state = new Bundle();
        final long[] ids = new long[mSavedStates.size()];
        final Fragment.SavedState[] states = new Fragment.SavedState[mSavedStates.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = mSavedStates.keyAt(i);
            states[i] = mSavedStates.valueAt(i);
        }
        state.putLongArray(KEY_STATE_IDS, ids);
        state.putParcelableArray(KEY_STATES, states);
        for (int i = 0; i < mFragments.size(); i++) {
            final Fragment fragment = mFragments.valueAt(i);
            if (fragment.isAdded()) {
                mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + mFragments.keyAt(i), fragment);
            }
        }
        return state;
    }

    /**
     * Takes back the saved states and the fragments the fragment manager re-created, for the ids
     * the adapter still has; re-created fragments of other ids are removed.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }
        final Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);
        mSavedStates.clear();
        mFragments.clear();
        final long[] ids = bundle.getLongArray(KEY_STATE_IDS);
        final Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        if (ids != null && states != null) {
            for (int i = 0; i < ids.length && i < states.length; i++) {
                if (mItemIds.contains(ids[i])) {
                    mSavedStates.put(ids[i], (Fragment.SavedState) states[i]);
                }
            }
        }
        FragmentTransaction stale = null;
        for (String key : bundle.keySet()) {
            if (!key.startsWith(KEY_FRAGMENT_PREFIX)) {
                continue;
            }
            final Fragment fragment = mFragmentManager.getFragment(bundle, key);
            if (fragment == null) {
                continue;
            }
            final long id = Long.parseLong(key.substring(KEY_FRAGMENT_PREFIX.length()));
            if (mItemIds.contains(id)) {
                fragment.setMenuVisibility(false);
                mFragments.put(id, fragment);
            } else {
                if (stale == null) {
                    stale = mFragmentManager.beginTransaction();
                }
                stale.remove(fragment);
            }
        }
        if (stale != null) {
            stale.commitAllowingStateLoss();
        }
    }

    private FragmentTransaction transaction() {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        return mCurTransaction;
    }
}
