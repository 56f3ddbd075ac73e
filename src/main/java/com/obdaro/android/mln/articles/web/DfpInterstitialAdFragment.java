package com.obdaro.android.mln.articles.web;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.app.data.ads.dfp.NativeDfpArticleSwipeAd;
import com.obdaro.android.mln.app.injection.AdModule;
import com.squareup.picasso.Picasso;

/**
 * A gallery page showing a DFP article swipe ad's image; a tap performs the ad's click. The ad is
 * held in a field: a copy the system re-creates without one shows nothing (the gallery's adapter
 * drops such pages).
 */
public class DfpInterstitialAdFragment extends Fragment implements View.OnClickListener {

    private NativeDfpArticleSwipeAd mAd;

    /**
     * The ad carries everything the page needs; the module is not kept.
     */
    public static DfpInterstitialAdFragment newInstance(AdModule adModule, NativeDfpArticleSwipeAd ad) {
        final DfpInterstitialAdFragment fragment = new DfpInterstitialAdFragment();
        fragment.mAd = ad;
        return fragment;
    }

    public NativeDfpArticleSwipeAd getAd() {
        return mAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gallery_ad_page, container, false);
        if (mAd != null) {
            Picasso.with(getActivity()).load(mAd.getImageUri()).into((ImageView) view.findViewById(R.id.gallery_ad_image));
        }
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mAd != null) {
            mAd.performClick(getActivity());
        }
    }
}
