// Stand-in for UltraViewPager's page indicator and its builder: one dot per page.
package com.tmall.ultraviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws dots of radius 4 dp in 16 dp cells, white on the current page, else grey, where
 * UltraViewPager takes colours and radius from its builder; at density 2, five pages measure 160
 * by 32 px.
 */
public class UltraViewPagerIndicator extends android.view.View {
    private final UltraViewPagerView pager;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    UltraViewPager.Orientation orientation = UltraViewPager.Orientation.HORIZONTAL;

    public UltraViewPagerIndicator(Context context, UltraViewPagerView pager) {
        super(context);
        this.pager = pager;
        dot = 8 * getResources().getDisplayMetrics().density;
    }

    public UltraViewPagerIndicator setOrientation(UltraViewPager.Orientation orientation) {
        this.orientation = orientation;
        return this;
    }

    // The builder calls below take no arguments (colours, radius, gravity, margins); the
    // indicator draws with its own fixed look.
    public UltraViewPagerIndicator a() { return this; }
    public UltraViewPagerIndicator b() { return this; }
    public UltraViewPagerIndicator c() { return this; }
    public UltraViewPagerIndicator d() { return this; }
    public UltraViewPagerIndicator e() { return this; }
    public UltraViewPagerIndicator f() { return this; }
    public UltraViewPagerIndicator g() { return this; }

    /** Shows the indicator over the pager. */
    public void build() {
        pager.indicator = this;
        setVisibility(VISIBLE);
        requestLayout();
    }

    private int count() {
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension((int) (dot * 2 * count()), (int) (dot * 2));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < count(); i++) {
            paint.setColor(i == pager.getCurrentItem() ? Color.WHITE : Color.GRAY);
            canvas.drawCircle(dot * (2 * i + 1), dot, dot / 2, paint);
        }
    }
}
