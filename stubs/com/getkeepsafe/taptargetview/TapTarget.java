// Stand-in for TapTargetView's TapTarget: the view to highlight, its title and how to draw them.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    public final View target;
    public final CharSequence title;
    public Typeface titleTypeface;

    public float outerCircleAlpha = 0.96f;
    public int targetRadius = 44;        // dp
    public int outerCircleColorRes;
    public int targetCircleColorRes;
    public int dimColorRes;
    public int titleTextColorRes;
    public int titleTextSize = 20;       // sp
    public boolean drawShadow;
    public boolean cancelable = true;
    public boolean tintTarget = true;
    public boolean transparentTarget;

    protected TapTarget(View target, CharSequence title) {
        this.target = target;
        this.title = title;
    }

    public static TapTarget forView(View view, CharSequence title) {
        return new TapTarget(view, title);
    }

    /**
     * A null typeface is accepted here, unlike TapTargetView, which throws
     * IllegalArgumentException.
     */
    public TapTarget textTypeface(Typeface typeface) {
        this.titleTypeface = typeface;
        return this;
    }
}
