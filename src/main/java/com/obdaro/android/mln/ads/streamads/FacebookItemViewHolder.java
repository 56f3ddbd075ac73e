package com.obdaro.android.mln.ads.streamads;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.ui.stream.adapter.ViewHolderFactory;
import com.obdaro.android.mln.categoryviewer.articlestream.recyclerview.ImpressionViewHolder;

/**
 * Holds a FacebookStreamItemView. FacebookStreamItem.bindHolder fills it; recycle() releases the
 * ad's registration so that the next ad bound here owns the view alone.
 */
public class FacebookItemViewHolder extends ImpressionViewHolder {
    public static final ViewHolderFactory<FacebookItemViewHolder> FACTORY = new ViewHolderFactory<FacebookItemViewHolder>() {
        @Override
        public FacebookItemViewHolder createViewHolder(ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new FacebookItemViewHolder(
                    (FacebookStreamItemView) inflater.inflate(R.layout.stream_facebook_item, parent, false));
        }

        @Override
        public Class<FacebookItemViewHolder> getViewHolderType() {
            return FacebookItemViewHolder.class;
        }
    };

    @Nullable
    private FacebookAdSupplier.FacebookStreamItem streamItem;

    public FacebookItemViewHolder(FacebookStreamItemView itemView) {
        super(itemView);
    }

    public void setStreamItem(FacebookAdSupplier.FacebookStreamItem item) {
        streamItem = item;
        ((FacebookStreamItemView) itemView).setStreamItem(item.getStreamItem());
    }

    /**
     * Called when the holder goes back to the pool. The ad's views are this holder's views now;
     * without this, a later unregisterView of that ad would clear the listeners of the next ad
     * bound here.
     */
    public void recycle() {
        if (streamItem != null) {
            streamItem.getNativeAd().unregisterView();
            streamItem = null;
        }
        setVisibilityListener(null);
    }
}
