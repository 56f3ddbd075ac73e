package com.obdaro.android.mln.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.presenter.HomeScreenPresenter;
import com.obdaro.android.mln.app.ui.stream.adapter.StreamAdapter;
import com.obdaro.android.mln.app.ui.stream.adapter.hookable.StreamTintHook;
import com.obdaro.android.mln.application.MobileLocalNews;

import timber.log.Timber;

/**
 * The front page stream: a grid of the rows that the host's HomeScreenPresenter supplies.
 */
public class HomeScreenFragment extends Fragment {

    public interface HomeScreenHost {
        HomeScreenPresenter getPresenter();
    }

    @Nullable
    private HomeScreenPresenter presenter;
    private RecyclerView streamList;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_screen_fragment, container, false);
        streamList = (RecyclerView) view.findViewById(R.id.stream_list);
        // A fragment restored into a host that is about to expire has no loaded app to show.
        if (!MobileLocalNews.isLoadingComplete()) {
            Timber.d("Not showing the stream: the app is not loaded");
            return view;
        }
        presenter = ((HomeScreenHost) getActivity()).getPresenter();

        final StreamAdapter adapter = new StreamAdapter();
        adapter.addHook(new StreamTintHook());
        final int spanCount = presenter.getSpanCount();
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFullSpan(position) ? spanCount : 1;
            }
        });
        streamList.setLayoutManager(layoutManager);
        // A changed row is bound again in the same holder, so the weather widget keeps its view.
        ((SimpleItemAnimator) streamList.getItemAnimator()).setSupportsChangeAnimations(false);
        streamList.setAdapter(adapter);
        presenter.attach(getContext(), adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.refreshWeather();
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.detach();
            presenter = null;
            // Recycles the holders, which detaches the weather presenter and releases the ads.
            streamList.setAdapter(null);
        }
        super.onDestroyView();
    }
}
