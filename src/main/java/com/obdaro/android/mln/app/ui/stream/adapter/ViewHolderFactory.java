package com.obdaro.android.mln.app.ui.stream.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Makes the view holders of one kind of stream row.
 */
public interface ViewHolderFactory<VH extends RecyclerView.ViewHolder> {
    VH createViewHolder(ViewGroup parent);

    Class<VH> getViewHolderType();
}
