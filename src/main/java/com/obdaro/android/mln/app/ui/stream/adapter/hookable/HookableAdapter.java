/*
 * Base RecyclerView adapter that lets attached hooks observe view holder creation and binding,
 * while subclasses supply the real work through onHookedCreateViewHolder and
 * onHookedBindViewHolder. The hook list is an immutable list replaced on every change, so a hook
 * added or removed during a dispatch loop does not alter the list that loop is walking. On
 * creation the subclass builds the holder before hooks see it; on binding the hooks run before the
 * subclass binds.
 */
package com.obdaro.android.mln.app.ui.stream.adapter.hookable;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

public abstract class HookableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {


    public interface AdapterHook<VH extends RecyclerView.ViewHolder> {
        void onAttached(HookableAdapter adapter);

        void onViewHolderCreated(VH viewHolder);

        void onBindViewHolder(VH viewHolder, int position);

        void onRemoved(HookableAdapter adapter);

        /**
         * Empty implementations of every callback, so a hook overrides only those it needs.
         */
        abstract class Base<VH extends RecyclerView.ViewHolder> implements AdapterHook<VH> {
            @Override
            public void onAttached(HookableAdapter adapter) {
                //does nothing by default
            }

            @Override
            public void onViewHolderCreated(VH viewHolder) {
                //does nothing by default
            }

            @Override
            public void onBindViewHolder(VH viewHolder, int position) {
                //does nothing by default
            }

            @Override
            public void onRemoved(HookableAdapter adapter) {
                //does nothing by default
            }
        }
    }


    private ImmutableList<AdapterHook<? super VH>> adapterHookList = ImmutableList.of();

    /**
     * Appends without checking for duplicates, so the same hook added twice is called twice per
     * event; onAttached runs after the hook is already in the list.
     */
    public void addHook(AdapterHook<? super VH> adapterHook) {
        final ImmutableList.Builder<AdapterHook<? super VH>> builder = ImmutableList.builder();
        this.adapterHookList = builder.addAll(adapterHookList).add(adapterHook).build();
        adapterHook.onAttached(this);
    }

    /**
     * Matches by equals and removes only the first equal entry; returns false, with no callback,
     * when the hook is absent.
     */
    public boolean removeHook(AdapterHook<VH> vhAdapterHook) {
        int index = adapterHookList.indexOf(vhAdapterHook);
        final boolean removed = index > -1;
        if(removed){
            AdapterHook<? super VH> removal = adapterHookList.get(index);
            removal.onRemoved(this);
            // Copied after the callback, so hooks that it added or removed stay as it left them.
            final ArrayList<AdapterHook<? super VH>> hooks = new ArrayList<>(adapterHookList);
            hooks.remove(removal);
            adapterHookList = ImmutableList.copyOf(hooks);
        }
        return removed;
    }

    /**
     * Empties the list before notifying, so a hook that calls removeHook from onRemoved finds
     * nothing and gets false.
     */
    public void clearHooks(){
        final List<AdapterHook<? super VH>> removedHooks = ImmutableList.copyOf(adapterHookList);
        adapterHookList = ImmutableList.of();
        for(AdapterHook<? super VH> hook : removedHooks){
            hook.onRemoved(this);
        }
    }

    @Override
    final public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        VH viewHolder = onHookedCreateViewHolder(parent, viewType);
        for (AdapterHook<? super VH> hook : adapterHookList) {
            hook.onViewHolderCreated(viewHolder);
        }
        return viewHolder;
    }

    @Override
    final public void onBindViewHolder(VH holder, int position) {
        for (AdapterHook<? super VH> hook : adapterHookList) {
            hook.onBindViewHolder(holder, position);
        }
        onHookedBindViewHolder(holder, position);
    }

    abstract public VH onHookedCreateViewHolder(ViewGroup parent, int viewType);

    abstract public void onHookedBindViewHolder(VH holder, int position);
}
