/*
 * Builds one gallery page from the MediaItem stored under ARG_MEDIA_ITEM. onCreateView inflates
 * the page, sets and shows the caption only when there is one, and loads the item's image url into
 * the image view through Picasso.
 */
package com.obdaro.android.mln.gallery;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdaro.android.mln.R;
import com.obdaro.mlndata.content.impl.MediaItem;
import com.google.common.base.Strings;
import com.squareup.picasso.Picasso;

/**
 * One gallery page: the image of the {@link MediaItem} in its arguments, with its caption.
 */
public class ImageGalleryFragment extends Fragment {

    /**
     * Prefixed with the class's simple name, so it reads "ImageGalleryFragment.ARG_MEDIA_ITEM".
     */
    public static final String ARG_MEDIA_ITEM = ImageGalleryFragment.class.getSimpleName() + ".ARG_MEDIA_ITEM";

    public MediaItem getMediaItem() {
        final Bundle args = getArguments();
        // Gives null when the fragment was made without arguments, or when the arguments hold
        // nothing under ARG_MEDIA_ITEM.
        return args == null ? null : (MediaItem) args.getSerializable(ARG_MEDIA_ITEM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the pager adds the returned view to the container itself.
        final View view = inflater.inflate(R.layout.gallery_image_page, container, false);
        final MediaItem item = getMediaItem();
        // With no item, the page is shown as inflated, with nothing in the caption or the image.
        if (item != null) {
            final TextView caption = (TextView) view.findViewById(R.id.gallery_caption);
            caption.setText(item.getCaption());
            // An empty or null caption hides the view, so it takes no room; otherwise it is made
            // visible again.
            caption.setVisibility(Strings.isNullOrEmpty(item.getCaption()) ? View.GONE : View.VISIBLE);
            // Picasso is asked to load only when there is a url, so an item without one leaves the
            // image view blank.
            if (!Strings.isNullOrEmpty(item.getUrl())) {
                Picasso.with(getActivity()).load(item.getUrl()).into((ImageView) view.findViewById(R.id.gallery_image));
            }
        }
        return view;
    }
}
