package com.obdaro.android.mln.app.ui.stream.adapter.hookable;

import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;

import com.obdaro.android.tools.data.AppColorUtils;

/**
 * Tints every Tintable holder with the app's default tint each time it is bound.
 */
public class StreamTintHook extends HookableAdapter.AdapterHook.Base<RecyclerView.ViewHolder> {

    public interface Tintable {
        void setTint(@ColorInt int tint);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof Tintable) {
            ((Tintable) viewHolder).setTint(AppColorUtils.getDefaultTint().color);
        }
    }
}
