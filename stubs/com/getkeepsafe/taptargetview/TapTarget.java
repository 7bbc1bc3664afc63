// Stand-in for TapTargetView's TapTarget: the view to highlight, its title and how to draw them.
package com.getkeepsafe.taptargetview;

import android.graphics.Typeface;
import android.view.View;

public class TapTarget {
    public final View target;
    public final CharSequence title;
    public Typeface typeface;

    public float c = 0.96f;      // outer circle alpha
    public int d_3 = 44;         // target radius, dp
    public int i;                // outer circle colour resource
    public int j;                // target circle colour resource
    public int k;                // dim colour resource
    public int l;                // title colour resource
    public int u = 20;           // title size, sp
    public boolean x;            // draw shadow
    public boolean y = true;     // cancelable
    public boolean z = true;     // tint target
    public boolean A;            // transparent target

    protected TapTarget(View target, CharSequence title) {
        this.target = target;
        this.title = title;
    }

    public static TapTarget forView(View view, CharSequence title) {
        return new TapTarget(view, title);
    }

    public TapTarget a(Typeface typeface) {
        this.typeface = typeface;
        return this;
    }
}
