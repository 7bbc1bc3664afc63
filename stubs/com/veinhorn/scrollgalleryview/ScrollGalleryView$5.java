// Stand-in for ScrollGalleryView's thumbnail-loaded callback, which the app constructs itself.
package com.veinhorn.scrollgalleryview;

import android.widget.ImageView;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

public class ScrollGalleryView$5 implements MediaLoader.SuccessCallback {
    private final ImageView thumbnail;

    public ScrollGalleryView$5(ScrollGalleryView gallery, ImageView thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public void onSuccess() {
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
}
