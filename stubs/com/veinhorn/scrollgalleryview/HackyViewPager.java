// Stand-in for ScrollGalleryView's HackyViewPager: shows the gallery adapter's current page.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HackyViewPager extends FrameLayout {
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private ScreenSlidePagerAdapter adapter;
    private int current;

    public HackyViewPager(Context context) {
        super(context);
    }

    public void setAdapter(ScreenSlidePagerAdapter adapter) {
        this.adapter = adapter;
        adapter.pager = this;
        setCurrentItem(0, false);
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        if (listener != null) listeners.add(listener);
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int position, boolean smoothScroll) {
        // Out-of-range positions are ignored and smoothScroll has no effect, whereas a ViewPager
        // clamps the position and animates when smoothScroll is true.
        if (adapter == null || position < 0 || position >= adapter.getCount()) return;
        removeAllViews();
        boolean changed = position != current;
        current = position;
        addView(adapter.page(this, position));
        if (changed) for (OnPageChangeListener l : listeners) l.onPageSelected(position);
    }

    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
