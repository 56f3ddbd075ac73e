package com.obdaro.android.mln.articles.web;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.ads.adagogo.MlnAd;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;

import timber.log.Timber;

/**
 * A gallery page showing an MLN ad's image; a tap opens its click url. The ad is held in a field:
 * a copy the system re-creates without one shows nothing (the gallery's adapter drops such pages).
 */
public class MlnInterstitialAdFragment extends Fragment implements View.OnClickListener {

    private MlnAd mAd;

    public static MlnInterstitialAdFragment newInstance(MlnAd ad) {
        final MlnInterstitialAdFragment fragment = new MlnInterstitialAdFragment();
        fragment.mAd = ad;
        return fragment;
    }

    public MlnAd getAd() {
        return mAd;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.gallery_ad_page, container, false);
        if (mAd != null && !Strings.isNullOrEmpty(mAd.getImageUrl())) {
            Picasso.with(getActivity()).load(mAd.getImageUrl()).into((ImageView) view.findViewById(R.id.gallery_ad_image));
        }
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (mAd == null || Strings.isNullOrEmpty(mAd.getClickUrl())) {
            return;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mAd.getClickUrl())));
        } catch (ActivityNotFoundException e) {
            Timber.w(e, "Nothing can open ad click url %s", mAd.getClickUrl());
        }
    }
}
