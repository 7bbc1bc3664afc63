// Stands in for androidx.core ViewPropertyAnimatorCompat, the type ViewCompat.animate returns, backed by ViewPropertyAnimator.
package androidx.core.view;

import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class ViewPropertyAnimatorCompat {
    /**
     * Holds the animator strongly; androidx keeps only a weak view reference.
     */
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    public ViewPropertyAnimatorCompat setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    public ViewPropertyAnimatorCompat setStartDelay(long delay) {
        animator.setStartDelay(delay);
        return this;
    }
}
