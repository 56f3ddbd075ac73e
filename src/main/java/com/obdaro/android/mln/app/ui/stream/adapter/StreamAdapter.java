/*
 * RecyclerView adapter that holds the front page rows as plain objects in one list and derives
 * each row's view type from its class. setRows() replaces all rows, and insertRow() adds one; the
 * push feed and Facebook ad injection both use insertRow(), so any position a caller gives must
 * count every row already present. Binding dispatches on the view type to one holder class per
 * kind, and recycling releases presenter-bound and Facebook holders. Creating and binding go
 * through the HookableAdapter hooks.
 */
package com.obdaro.android.mln.app.ui.stream.adapter;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.streamads.AdInjectable;
import com.obdaro.android.mln.ads.streamads.FacebookAdSupplier;
import com.obdaro.android.mln.ads.streamads.FacebookItemViewHolder;
import com.obdaro.android.mln.app.data.ads.FrontPageBoxNativeAd;
import com.obdaro.android.mln.app.ui.stream.adapter.hookable.HookableAdapter;
import com.obdaro.android.mln.app.ui.stream.adapter.hookable.StreamTintHook;
import com.obdaro.android.mln.app.ui.stream.presenters.WeatherStreamPresenter;
import com.obdaro.android.mln.app.ui.stream.viewholders.WeatherViewHolder;
import com.obdaro.android.mln.categoryviewer.articlestream.recyclerview.ImpressionViewHolder;
import com.obdaro.android.mln.content.data.PushMessage;
import com.obdaro.android.mln.content.navigation.MlnUriIntents;
import com.obdaro.mlndata.uri.MlnUri;
import com.google.common.base.Preconditions;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The front page stream. Each row is one object, and its class gives the row's kind: a
 * WeatherStreamPresenter (the weather widget), a FrontPageBoxNativeAd, a PushMessage, an
 * ArticleRow or a FacebookStreamItem. Every kind but articles spans the full width.
 */
public class StreamAdapter extends HookableAdapter<RecyclerView.ViewHolder> implements AdInjectable {
    /**
     * The front page's category and subcategory id, reported with impressions.
     */
    public static final String FRONT_PAGE_ID = "0";

    /**
     * View type ids. Each must be unique, and any value not matched in onHookedCreateViewHolder
     * gets an article holder.
     */
    private static final int TYPE_WEATHER = 1;
    private static final int TYPE_BOX_AD = 2;
    private static final int TYPE_PUSH = 3;
    private static final int TYPE_ARTICLE = 4;
    private static final int TYPE_FACEBOOK = 5;

    /**
     * The only backing store; positions in every notification are indices into it.
     */
    private final List<Object> rows = new ArrayList<>();

    /**
     * One article of the content: where it opens, its title and its thumbnail, if any.
     */
    public static class ArticleRow {
        final MlnUri uri;
        final String title;
        @Nullable
        final String imageUrl;

        public ArticleRow(MlnUri uri, String title, @Nullable String imageUrl) {
            this.uri = uri;
            this.title = title;
            this.imageUrl = imageUrl;
        }
    }

    /**
     * Replaces every row and rebinds the whole list.
     */
    public void setRows(List<?> newRows) {
        rows.clear();
        rows.addAll(newRows);
        notifyDataSetChanged();
    }

    public void insertRow(int position, Object row) {
        // Accepts 0 to size inclusive, so a row can be appended. Any other position throws
        // IndexOutOfBoundsException before the list changes.
        Preconditions.checkPositionIndex(position, rows.size());
        rows.add(position, row);
        notifyItemInserted(position);
    }

    /**
     * Binds the row again, if it is shown.
     */
    public void notifyRowChanged(Object row) {
        // indexOf matches by equals(), so the first equal row is rebound. A result of -1 means the
        // row is not in the stream, and nothing happens.
        int position = rows.indexOf(row);
        if (position > -1) {
            notifyItemChanged(position);
        }
    }

    @Override
    public void injectFacebookAd(int atPosition, FacebookAdSupplier.FacebookStreamItem item) {
        // An out-of-range position throws from insertRow().
        insertRow(atPosition, item);
    }

    public boolean isFullSpan(int position) {
        // Used together with the presenter's span count: only articles take a single span.
        return getItemViewType(position) != TYPE_ARTICLE;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Object row = rows.get(position);
        // The checks run in this order, and an object that fails all of them throws. setRows() and
        // insertRow() must therefore only be given these five classes.
        if (row instanceof WeatherStreamPresenter) {
            return TYPE_WEATHER;
        } else if (row instanceof FrontPageBoxNativeAd) {
            return TYPE_BOX_AD;
        } else if (row instanceof PushMessage) {
            return TYPE_PUSH;
        } else if (row instanceof FacebookAdSupplier.FacebookStreamItem) {
            return TYPE_FACEBOOK;
        } else if (row instanceof ArticleRow) {
            return TYPE_ARTICLE;
        }
        throw new IllegalStateException("Not a stream row: " + row);
    }

    @Override
    public RecyclerView.ViewHolder onHookedCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case TYPE_WEATHER:
                return WeatherViewHolder.FACTORY.createViewHolder(parent);
            case TYPE_BOX_AD:
                return new BoxAdHolder(inflater.inflate(R.layout.stream_box_ad, parent, false));
            case TYPE_PUSH:
                return new PushHolder(inflater.inflate(R.layout.stream_push, parent, false));
            case TYPE_FACEBOOK:
                return FacebookItemViewHolder.FACTORY.createViewHolder(parent);
            default:
                // TYPE_ARTICLE ends up here, as does any unmatched type.
                return new ArticleHolder(inflater.inflate(R.layout.stream_article, parent, false));
        }
    }

    @Override
    public void onHookedBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object row = rows.get(position);
        // Each cast relies on getItemViewType having mapped the row's class to this branch.
        switch (getItemViewType(position)) {
            case TYPE_WEATHER:
                ((WeatherViewHolder) holder).bindPresenter((WeatherStreamPresenter) row);
                break;
            case TYPE_BOX_AD:
                ((BoxAdHolder) holder).bind((FrontPageBoxNativeAd) row);
                break;
            case TYPE_PUSH:
                ((PushHolder) holder).bind((PushMessage) row);
                break;
            case TYPE_FACEBOOK:
                ((FacebookAdSupplier.FacebookStreamItem) row).bindHolder((FacebookItemViewHolder) holder);
                break;
            default:
                ((ArticleHolder) holder).bind((ArticleRow) row);
                break;
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Impression holders get onVisible with FRONT_PAGE_ID as both ids, since front page rows
        // belong to no category.
        if (holder instanceof ImpressionViewHolder) {
            ((ImpressionViewHolder) holder).onVisible(FRONT_PAGE_ID, FRONT_PAGE_ID);
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // A PresentableViewHolder detaches from its presenter, so a recycled view is no longer
        // driven by it. Facebook holders are released through recycle().
        if (holder instanceof PresentableViewHolder) {
            ((PresentableViewHolder<?, ?>) holder).unbindPresenter();
        } else if (holder instanceof FacebookItemViewHolder) {
            ((FacebookItemViewHolder) holder).recycle();
        }
    }

    private static void open(View view, @Nullable MlnUri uri) {
        // A null uri makes the click do nothing.
        if (uri != null) {
            Context context = view.getContext();
            context.startActivity(MlnUriIntents.forUri(context, uri));
        }
    }

    static class ArticleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private final TextView titleView;
        /**
         * Set by bind(), and read by onClick.
         */
        private ArticleRow row;

        ArticleHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.article_image);
            titleView = (TextView) itemView.findViewById(R.id.article_title);
            itemView.setOnClickListener(this);
        }

        void bind(ArticleRow articleRow) {
            row = articleRow;
            titleView.setText(articleRow.title);
            Picasso picasso = Picasso.with(itemView.getContext());
            if (articleRow.imageUrl == null) {
                // Cancels any pending load for a recycled view, so an earlier article's image
                // cannot land on this one, then hides the image.
                picasso.cancelRequest(imageView);
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.GONE);
            } else {
                imageView.setVisibility(View.VISIBLE);
                // fit() sizes the image to the ImageView, and centerCrop() fills it by cropping
                // the overflow.
                picasso.load(articleRow.imageUrl).fit().centerCrop().into(imageView);
            }
        }

        @Override
        public void onClick(View view) {
            open(view, row.uri);
        }
    }

    static class BoxAdHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView imageView;
        private FrontPageBoxNativeAd ad;

        BoxAdHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.box_ad_image);
            itemView.setOnClickListener(this);
        }

        void bind(FrontPageBoxNativeAd boxAd) {
            ad = boxAd;
            Picasso.with(itemView.getContext()).load(boxAd.getImageUri()).into(imageView);
        }

        @Override
        public void onClick(View view) {
            // The click is handed to the ad itself.
            ad.performClick(view.getContext());
        }
    }

    static class PushHolder extends RecyclerView.ViewHolder implements View.OnClickListener, StreamTintHook.Tintable {
        private final TextView titleView;
        private final TextView messageView;
        private PushMessage message;

        PushHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.push_title);
            messageView = (TextView) itemView.findViewById(R.id.push_message);
            itemView.setOnClickListener(this);
        }

        void bind(PushMessage pushMessage) {
            message = pushMessage;
            titleView.setText(pushMessage.getTitle());
            messageView.setText(pushMessage.getMessage());
        }

        @Override
        public void setTint(@ColorInt int tint) {
            // Only the title takes the tint; the message keeps its own color.
            titleView.setTextColor(tint);
        }

        @Override
        public void onClick(View view) {
            open(view, message.getUri());
        }
    }
}
