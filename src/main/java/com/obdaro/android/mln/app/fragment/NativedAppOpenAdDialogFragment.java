package com.obdaro.android.mln.app.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.data.ads.AppOpenNativeAd;
import com.obdaro.android.mln.app.data.ads.NativeAdListener;
import com.obdaro.android.mln.app.injection.AdModule;
import com.obdaro.android.mln.application.MobileLocalNews;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * Shows the app-open native ad over the host's content. It takes the ad from the AdModule and
 * vacates it there, so the ad shows once. The host must be a {@link NativeAdListener}; it is told
 * when the ad shows, is clicked, and when it should be closed (also at once when there is no ad,
 * e.g. for a fragment restored after the ad was used).
 */
public class NativedAppOpenAdDialogFragment extends Fragment {
    @Nullable
    private AppOpenNativeAd ad;
    private boolean shownReported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdModule module = MobileLocalNews.getAdModule();
        if (module != null) {
            ad = module.getAppOpenNativeAd().orNull();
            module.setAppOpenNativeAd(null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.app_open_ad, container, false);
        view.setVisibility(ad == null ? View.GONE : View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final AppOpenNativeAd shownAd = ad;
        if (shownAd == null) {
            return;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.app_open_ad_image);
        Picasso.with(getActivity()).load(shownAd.getImageUri().toString()).into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shownAd.performClick(getActivity());
                listener().adClicked();
            }
        });
        view.findViewById(R.id.app_open_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener().adCloseRequested();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ad == null) {
            Timber.d("No app open ad to show, asking to close");
            listener().adCloseRequested();
        } else if (!shownReported) {
            shownReported = true;
            listener().adShown();
        }
    }

    private NativeAdListener listener() {
        return (NativeAdListener) getActivity();
    }
}
