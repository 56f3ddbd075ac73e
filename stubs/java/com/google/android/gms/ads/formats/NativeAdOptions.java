package com.google.android.gms.ads.formats;

/** Stand-in for Google Mobile Ads' NativeAdOptions: image preferences of a native request. */
public final class NativeAdOptions {
    public static final int ORIENTATION_ANY = 0;
    public static final int ORIENTATION_PORTRAIT = 1;

    /**
     * Stored with no getter, unlike the library class, which lets them be read back.
     */
    private final int imageOrientation;
    private final boolean requestMultipleImages;

    private NativeAdOptions(Builder builder) {
        imageOrientation = builder.imageOrientation;
        requestMultipleImages = builder.requestMultipleImages;
    }

    public static final class Builder {
        private int imageOrientation = ORIENTATION_ANY;
        private boolean requestMultipleImages;

        public Builder setImageOrientation(int orientation) {
            imageOrientation = orientation;
            return this;
        }

        public Builder setRequestMultipleImages(boolean multiple) {
            requestMultipleImages = multiple;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(this);
        }
    }
}
