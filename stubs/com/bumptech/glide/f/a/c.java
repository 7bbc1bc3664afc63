// Stands in for Glide's DrawableImageViewTarget (obfuscated f.a.c): shows the placeholder, the error drawable or the loaded image.
package com.bumptech.glide.f.a;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.f.b.b;

public class c {
    private final ImageView imageView;

    public c(ImageView view) {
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

    /** onResourceReady() */
    public void a(Object resource, b transition) {
        if (resource instanceof Bitmap) {
            imageView.setImageBitmap((Bitmap) resource);
        } else {
            imageView.setImageDrawable((Drawable) resource);
        }
    }
}
