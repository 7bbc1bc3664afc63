// Stand-in for veinhorn's ScrollGalleryView: an image pager above a strip of thumbnails.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;
import java.util.List;

public class ScrollGalleryView extends LinearLayout {
    public Object fragmentManager;          // handed in by the activity
    public Context context;
    public ScreenSlidePagerAdapter pagerAdapter;
    public List<MediaInfo> mListOfMedia = new ArrayList<>();
    public int thumbnailSize;               // px
    public boolean zoomEnabled;
    public boolean isThumbnailsHidden;
    public boolean hideThumbnailsOnClick;
    public Integer hideThumbnailsAfterDelay; // ms
    public LinearLayout thumbnailsContainer;
    public HackyViewPager viewPager;
    public boolean useDefaultThumbnailsTransition;
    public boolean initOnce;                // first item added
    public HackyViewPager.OnPageChangeListener viewPagerChangeListener = this::scrollToThumbnail;
    public View.OnClickListener thumbnailOnClickListener = v -> setCurrentItem(v.getId());
    public View.OnClickListener innerOnImageClickListener;
    public View.OnLongClickListener innerOnImageLongClickListener;
    private final HorizontalScrollView thumbnails;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
        viewPager = new HackyViewPager(context);
        viewPager.setId(R.id.viewPager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        thumbnails = new HorizontalScrollView(context);
        thumbnailsContainer = new LinearLayout(context);
        thumbnails.addView(thumbnailsContainer);
        addView(thumbnails, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void showThumbnails() {
        thumbnails.setVisibility(VISIBLE);
    }

    public void hideThumbnailsAfterDelay(int delayMs) {
        postDelayed(() -> thumbnails.setVisibility(GONE), delayMs);
    }

    /** Shows the item at position. */
    public void setCurrentItem(int position) {
        viewPager.setCurrentItem(position, false);
    }

    private void scrollToThumbnail(int position) {
        View thumbnail = thumbnailsContainer.getChildAt(position);
        if (thumbnail != null) thumbnails.smoothScrollTo(thumbnail.getLeft(), 0);
    }

    public Bitmap getDefaultThumbnail() {
        // A plain 64x64 light gray square takes the place of the library's placeholder image.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }

    /** Crops a thumbnail to its square once its image has loaded; the app hands one to each loader. */
    public static class ThumbnailLoadedCallback implements MediaLoader.SuccessCallback {
        private final ImageView thumbnail;

        public ThumbnailLoadedCallback(ScrollGalleryView gallery, ImageView thumbnail) {
            this.thumbnail = thumbnail;
        }

        @Override
        public void onSuccess() {
            thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
