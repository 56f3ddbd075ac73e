/*
 * Shows one Facebook native ad row. onFinishInflate looks up the child views once. setStreamItem
 * copies a StreamItem's text and image into them. getClickableViews hands the call-to-action and
 * image views to whatever registers the ad for clicks. Both methods need onFinishInflate to have
 * run first; until then the fields are null.
 */
package com.obdaro.android.mln.ads.streamads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.android.mln.categoryviewer.articlestream.StreamItem;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The row of a Facebook native ad (layout stream_facebook_item): border message, title, body,
 * cover image and call to action.
 */
public class FacebookStreamItemView extends LinearLayout {
    private TextView borderView;
    private TextView titleView;
    private TextView bodyView;
    private ImageView imageView;
    private TextView callToActionView;
    private TextView debugView;

    public FacebookStreamItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each id must exist in stream_facebook_item. findViewById returns null otherwise, and
        // setStreamItem would then throw.
        borderView = (TextView) findViewById(R.id.fb_border_message);
        titleView = (TextView) findViewById(R.id.fb_title);
        bodyView = (TextView) findViewById(R.id.fb_body);
        imageView = (ImageView) findViewById(R.id.fb_cover_image);
        callToActionView = (TextView) findViewById(R.id.fb_call_to_action);
        debugView = (TextView) findViewById(R.id.fb_debug_text);
    }

    public void setStreamItem(StreamItem item) {
        borderView.setText(item.getBorderMessage());
        titleView.setText(item.getTitle());
        bodyView.setText(item.getDescription());
        callToActionView.setText(item.getCallToAction());
        debugView.setText(item.getDebugText());
        // Null and empty debug text both hide the debug line entirely, so it takes no space in
        // normal rows.
        debugView.setVisibility(Strings.isNullOrEmpty(item.getDebugText()) ? View.GONE : View.VISIBLE);
        // Picasso refuses an empty path; a null one just clears the image.
        Picasso.with(getContext()).load(Strings.emptyToNull(item.getImageUrl())).into(imageView);
    }

    /**
     * The views that open the ad when tapped.
     */
    public List<View> getClickableViews() {
        // Only the call to action and the cover image are offered as clickable; the border, title,
        // body and debug text are left out.
        return ImmutableList.<View>of(callToActionView, imageView);
    }
}
