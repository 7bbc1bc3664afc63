// Stand-in for Tmall's UltraViewPager: a slide pager with an indicator, auto scroll and a size ratio.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class UltraViewPager extends RelativeLayout {
    /** Indicator orientation. */
    public enum Orientation { HORIZONTAL }

    private final UltraViewPagerView pager;
    private UltraViewPagerIndicator indicator;
    private final Runnable scrollStep = this::scrollStep;
    private int autoScrollMs;
    private float ratio;
    double itemRatio;
    float multiScreen = 1f;
    boolean infiniteLoop;
    boolean autoMeasureHeight;

    public UltraViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This inner pager has no swipe gesture, so pages change only through setCurrentItem and
        // auto scroll, unlike the library's swipeable pager.
        pager = new UltraViewPagerView(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public UltraViewPagerView getViewPager() {
        return pager;
    }

    /** Takes the app's androidx PagerAdapter. */
    public void setAdapter(Object adapter) {
        pager.setAdapter(adapter == null ? null : new UltraViewPagerAdapter(adapter, pager));
    }

    public UltraViewPagerIndicator initIndicator() {
        if (indicator != null) removeView(indicator);
        indicator = new UltraViewPagerIndicator(getContext(), pager);
        indicator.setVisibility(GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        params.addRule(CENTER_HORIZONTAL);
        addView(indicator, params);
        return indicator;
    }

    public UltraViewPagerIndicator getIndicator() {
        return indicator;
    }

    /** Moves to the next page (wrapping) every intervalMs while attached. */
    public void setAutoScroll(int intervalMs) {
        autoScrollMs = intervalMs;
        removeCallbacks(scrollStep);
        if (intervalMs > 0) postDelayed(scrollStep, intervalMs);
    }

    private void scrollStep() {
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        postDelayed(scrollStep, autoScrollMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollStep);
        super.onDetachedFromWindow();
    }

    /**
     * This setter and the three below only store their value, which nothing here reads, while the
     * library uses them to size items, show several per screen, loop, and measure height from the
     * page.
     */
    public void setItemRatio(double ratio) {
        itemRatio = ratio;
    }

    /** Width to height ratio of the pager. */
    public void setRatio(float ratio) {
        this.ratio = ratio;
        requestLayout();
    }

    public void setMultiScreen(float ratio) {
        multiScreen = ratio;
    }

    public void setInfiniteLoop(boolean loop) {
        infiniteLoop = loop;
    }

    public void setAutoMeasureHeight(boolean auto) {
        autoMeasureHeight = auto;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (ratio > 0) {
            int height = (int) (MeasureSpec.getSize(widthSpec) / ratio);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
