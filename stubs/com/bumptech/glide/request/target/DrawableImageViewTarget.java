// Stands in for Glide's DrawableImageViewTarget: shows the placeholder, the error drawable or the loaded image.
package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.request.transition.Transition;

public class DrawableImageViewTarget {
    private final ImageView imageView;

    public DrawableImageViewTarget(ImageView view) {
        imageView = view;
    }

    public ImageView getView() {
        return imageView;
    }

    public void onLoadStarted(Drawable placeholder) {
        imageView.setImageDrawable(placeholder);
    }

    public void onLoadFailed(Drawable error) {
        imageView.setImageDrawable(error);
    }

    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
        // The transition is ignored and an animated drawable is not started, unlike Glide's
        // ImageViewTarget.
        imageView.setImageDrawable(resource);
    }
}
