/*
 * Supplies AnimationAdapter with two animators that grow the item's scaleX and scaleY from mFrom
 * to 1, so newly shown items zoom in over the base class's duration.
 */
package jp.wasabeef.recyclerview.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Animates views so that they scale in from a quarter of their size to their full size.
 */
public final class ScaleInAnimationAdapter extends AnimationAdapter {

    // initial scale
    private final float mFrom;

    public ScaleInAnimationAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
        // Items grow from 25% to full size on both axes.
        mFrom = 0.25f;
    }

    /**
     * ObjectAnimator finds the setters by property name, so "scaleX" and "scaleY" must match
     * View's setScaleX and setScaleY.
     */
    @Override
    protected final Animator[] getAnimators(View view) {
        // Two animators, matching the two the base class starts on each bind.
        return new ObjectAnimator[]{
                ObjectAnimator.ofFloat(view, "scaleX", mFrom, 1f),
                ObjectAnimator.ofFloat(view, "scaleY", mFrom, 1f)
        };
    }
}
