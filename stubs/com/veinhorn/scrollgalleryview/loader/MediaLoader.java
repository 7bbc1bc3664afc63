// Stand-in for ScrollGalleryView's MediaLoader: loads one gallery item into an ImageView.
package com.veinhorn.scrollgalleryview.loader;

import android.content.Context;
import android.widget.ImageView;

public interface MediaLoader {
    /** Loads the item into imageView (thumbnail or page) and then calls back. */
    void loadThumbnail(Context context, ImageView imageView, SuccessCallback callback);

    interface SuccessCallback {
        void onSuccess();
    }
}
