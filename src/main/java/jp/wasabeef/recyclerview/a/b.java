package jp.wasabeef.recyclerview.a;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates views so that they scale in from a quarter of their size to their full size.
 */
public final class b extends a_2 {

    // initial scale
    private final float c;

    public b(RecyclerView.Adapter adapter) {
        super(adapter);
        // Items grow from 25% to full size on both axes.
        c = 0.25f;
    }

    @Override
    protected final Animator[] a(View view) {
        // Two animators, matching the two the base class starts on each bind.
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", c, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", c, 1f)
        };
    }
}
