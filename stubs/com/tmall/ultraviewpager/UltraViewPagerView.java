// Stand-in for UltraViewPager's inner view pager: shows the adapter's current page.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class UltraViewPagerView extends FrameLayout {
    private UltraViewPagerAdapter adapter;
    private int current;
    private Object page;
    View indicator;

    public UltraViewPagerView(Context context) {
        super(context);
    }

    public UltraViewPagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(UltraViewPagerAdapter adapter) {
        dropPage();
        this.adapter = adapter;
        setCurrentItem(0);
    }

    public int getCurrentItem() {
        return current;
    }

    /** Replaces the shown page by the one at position (wrapping past the end). */
    public void setCurrentItem(int position) {
        dropPage();
        int count = adapter == null ? 0 : adapter.getCount();
        // Wraps even with infinite loop off, so position 5 of 3 pages shows page 2, where a
        // ViewPager clamps to the last page.
        current = count == 0 ? 0 : position % count;
        if (count > 0) page = adapter.instantiateItem(this, current);
        if (indicator != null) indicator.invalidate();
    }

    private void dropPage() {
        if (page != null) adapter.destroyItem(this, current, page);
        page = null;
    }
}
