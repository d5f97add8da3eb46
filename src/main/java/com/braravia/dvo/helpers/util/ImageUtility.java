/*
 * Loads remote images into an ImageView with Picasso. The incoming URL first goes through
 * getSizedImageUrl. The request is then fitted to the view, optionally given placeholder and error
 * drawables, and scaled with either center-crop or center-inside before being loaded into the view
 * with the caller's callback.
 */
package com.braravia.dvo.helpers.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Image-specific utility methods.
 */
public final class ImageUtility {
    private static final String LOG_TAG = "ImageUtility";

    private ImageUtility() {
    }

    /**
     * Null stays null, but any non-null input, whatever its contents, comes back as an empty
     * string. That result is what the loader passes to Picasso.
     */
    @Nullable
    public static String getSizedImageUrl(@Nullable  String imageUrl) {
        String ret = null;
        if(imageUrl != null) {
            ret = "";
        }

        return ret;
    }

    public static void loadRemoteImageIntoViewWithoutSize(
            @NonNull Picasso picasso,
            @Nullable  String image,
            @NonNull ImageView imageView,
            boolean centerCrop,
            @Nullable Callback callback) {
        // Passes null for both drawables, so the full overload sets neither a placeholder nor an
        // error image.
        loadRemoteImageIntoViewWithoutSize(picasso, image, imageView, centerCrop, null, null, callback);
    }

    public static void loadRemoteImageIntoViewWithoutSize(
            @NonNull Picasso picasso,
            @Nullable  String image,
            @NonNull ImageView imageView,
            boolean centerCrop,
            @Nullable Drawable placeHolder,
            @Nullable Drawable errorDrawable,
            @Nullable Callback callback) {
        String imageUrl = getSizedImageUrl(image);

        // fit() resizes the image to the ImageView's measured bounds, so the request waits until
        // the view has been laid out.
        RequestCreator rc = picasso.load(imageUrl).fit();

        // Each drawable is applied only when provided, which leaves Picasso's own behaviour for
        // the missing ones.
        if(placeHolder != null) {
            rc.placeholder(placeHolder);
        }
        if(errorDrawable != null) {
            rc.error(errorDrawable);
        }

        ((centerCrop) ? rc.centerCrop():rc.centerInside())
                .into(imageView, callback);
    }
}
