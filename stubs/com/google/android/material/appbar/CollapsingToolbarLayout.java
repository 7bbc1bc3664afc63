// Stand-in for com.google.android.material.appbar.CollapsingToolbarLayout: a FrameLayout showing its title at the bottom.
package com.google.android.material.appbar;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class CollapsingToolbarLayout extends FrameLayout {
    private final TextView mTitleView;
    private Typeface mCollapsedTypeface;

    public CollapsingToolbarLayout(Context context) {
        this(context, null);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTitleView = new TextView(context);
        mTitleView.setTextSize(22);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        mTitleView.setPadding(pad, pad, pad, pad);
        // The title stays hidden until setTitleEnabled(true), unlike CollapsingToolbarLayout,
        // where the title is enabled by default.
        mTitleView.setVisibility(GONE);
        addView(mTitleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    @Override
    public void onViewAdded(android.view.View child) {
        super.onViewAdded(child);
        if (mTitleView != null && child != mTitleView) mTitleView.bringToFront();
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitleEnabled(boolean enabled) {
        mTitleView.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setExpandedTitleTypeface(Typeface typeface) {
        mTitleView.setTypeface(typeface);
    }

    public void setCollapsedTitleTypeface(Typeface typeface) {
        // The typeface is only kept and never shown, since this title never collapses.
        mCollapsedTypeface = typeface;
    }
}
