/*
 * A LinearLayout set vertical that turns an adapter's items into child views. notifyDataSetChanged
 * clears every child and rebuilds them all, with no reuse of holders or views.
 */
package com.obdaro.android.mln.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A vertical list for a few rows that never scrolls by itself: notifyDataSetChanged makes and
 * binds one holder per adapter item and shows their views in order.
 */
public class StaticListView extends LinearLayout {

    /**
     * getCount is read before each row, so for a count of 3 there are three createHolder and
     * bindHolder calls, with positions 0, 1 and 2.
     */
    public interface SimpleAdapter<H extends Holder> {
        int getCount();

        /**
         * The returned holder's itemView must not already have a parent, since it is added to this
         * list.
         */
        H createHolder(ViewGroup parentView);

        void bindHolder(int position, H holder);
    }

    public static class Holder {
        protected final View itemView;

        public Holder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Null until setAdapter; while null, notifyDataSetChanged only clears the rows.
     */
    @Nullable
    private SimpleAdapter<?> adapter;

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Rebuilds at once, so passing null empties the list.
     */
    public void setAdapter(SimpleAdapter<?> adapter) {
        this.adapter = adapter;
        notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        removeAllViews();
        if (adapter != null) {
            addRows(adapter);
        }
    }

    /**
     * The type parameter ties createHolder's result to bindHolder's argument, which the wildcard
     * field alone can't do.
     */
    private <H extends Holder> void addRows(SimpleAdapter<H> rowAdapter) {
        for (int position = 0; position < rowAdapter.getCount(); position++) {
            H holder = rowAdapter.createHolder(this);
            rowAdapter.bindHolder(position, holder);
            addView(holder.itemView);
        }
    }
}
