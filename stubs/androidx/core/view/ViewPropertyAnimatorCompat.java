// Stands in for androidx.core ViewPropertyAnimatorCompat, the type ViewCompat.o returns, backed by ViewPropertyAnimator.
package androidx.core.view;

import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

public class ViewPropertyAnimatorCompat {
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(ViewPropertyAnimator animator) {
        this.animator = animator;
    }

    /** setInterpolator. */
    public ViewPropertyAnimatorCompat a(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /** setStartDelay. */
    public ViewPropertyAnimatorCompat b(long delay) {
        animator.setStartDelay(delay);
        return this;
    }
}
