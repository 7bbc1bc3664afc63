// Stand-in for ScrollGalleryView's pager adapter: one ImageView page per gallery item.
package com.veinhorn.scrollgalleryview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ScreenSlidePagerAdapter {
    private final List<MediaInfo> items;
    private final List<ImageView> pages = new ArrayList<>();
    private final boolean zoom;
    private final View.OnClickListener click;
    private final View.OnLongClickListener longClick;
    HackyViewPager pager;

    /** fragmentManager is kept for the caller's sake; pages here are plain views. */
    public ScreenSlidePagerAdapter(Object fragmentManager, List<MediaInfo> items, boolean zoom,
             View.OnClickListener click, View.OnLongClickListener longClick) {
        this.items = items;
        this.zoom = zoom;
        this.click = click;
        this.longClick = longClick;
    }

    public int getCount() {
        return items.size();
    }

    /** The page of an item, loaded the first time it is asked for. */
    public ImageView page(ViewGroup container, int position) {
        while (pages.size() <= position) pages.add(null);
        ImageView page = pages.get(position);
        if (page == null) {
            page = new ImageView(container.getContext());
            page.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (click != null) page.setOnClickListener(click);
            if (longClick != null) page.setOnLongClickListener(longClick);
            // Pages load through loadThumbnail with an empty callback, whereas the library loads
            // full pages through the loader's separate media call.
            items.get(position).mLoader.loadThumbnail(container.getContext(), page, () -> { });
            pages.set(position, page);
        }
        return page;
    }

    public void notifyDataSetChanged() {
        if (pager != null) pager.setCurrentItem(pager.getCurrentItem(), false);
    }
}
