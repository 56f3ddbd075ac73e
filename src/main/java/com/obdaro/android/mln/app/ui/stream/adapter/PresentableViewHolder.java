package com.obdaro.android.mln.app.ui.stream.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A view holder that is itself the view (V) of the presenter (P) it is bound to. A subclass must
 * implement V.
 */
public abstract class PresentableViewHolder<V, P extends PresentableViewHolder.Presenter<V>> extends RecyclerView.ViewHolder {

    /**
     * Drives one view at a time; detachView ignores a view that is no longer the attached one.
     */
    public interface Presenter<V> {
        void attachView(V view);

        void detachView(V view);
    }

    @Nullable
    private P presenter;

    public PresentableViewHolder(View itemView) {
        super(itemView);
    }

    @Nullable
    public P getPresenter() {
        return presenter;
    }

    /**
     * Detaches from the current presenter, if any, then attaches to this one (a rebind of the same
     * presenter attaches again).
     */
    @SuppressWarnings("unchecked")
    public void bindPresenter(P newPresenter) {
        unbindPresenter();
        presenter = newPresenter;
        newPresenter.attachView((V) this);
    }

    @SuppressWarnings("unchecked")
    public void unbindPresenter() {
        if (presenter != null) {
            presenter.detachView((V) this);
            presenter = null;
        }
    }
}
