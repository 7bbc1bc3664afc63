// Stand-in for com.google.android.material.appbar.AppBarLayout: a vertical LinearLayout (nothing scrolls it without a CoordinatorLayout).
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toolbar;

import java.util.ArrayList;

public class AppBarLayout extends LinearLayout {

    public interface OnOffsetChangedListener {
        void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset);
    }

    private final ArrayList<OnOffsetChangedListener> mListeners = new ArrayList<>();
    private boolean mExpanded = true;

    public AppBarLayout(Context context) {
        this(context, null);
    }

    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setExpanded(boolean expanded, boolean animate) {
        // Only recorded: the bar does not move, unlike AppBarLayout, which scrolls itself open or
        // collapsed.
        mExpanded = expanded;
    }

    /** The height that would scroll away when collapsed: all but the pinned toolbar. */
    public int getTotalScrollRange() {
        View toolbar = findToolbar(this);
        return Math.max(0, getHeight() - (toolbar != null ? toolbar.getHeight() : 0));
    }

    private static View findToolbar(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof Toolbar) return child;
            if (child instanceof ViewGroup) {
                View found = findToolbar((ViewGroup) child);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Listeners are only stored and never called, as nothing here changes the offset.
     */
    public void addOnOffsetChangedListener(OnOffsetChangedListener listener) {
        mListeners.add(listener);
    }
}
