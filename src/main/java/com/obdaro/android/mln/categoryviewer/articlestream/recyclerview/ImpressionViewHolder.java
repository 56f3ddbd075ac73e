package com.obdaro.android.mln.categoryviewer.articlestream.recyclerview;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A holder that tells its listener each time its view becomes visible; the adapter calls
 * onVisible when the view is attached to the window.
 */
public abstract class ImpressionViewHolder extends RecyclerView.ViewHolder {

    public interface OnVisibleListener {
        void onHolderVisible(View holder, String catId, String subId);
    }

    @Nullable
    private OnVisibleListener visibilityListener;

    public ImpressionViewHolder(View itemView) {
        super(itemView);
    }

    public void setVisibilityListener(@Nullable OnVisibleListener listener) {
        visibilityListener = listener;
    }

    public void onVisible(String catId, String subId) {
        if (visibilityListener != null) {
            visibilityListener.onHolderVisible(itemView, catId, subId);
        }
    }
}
