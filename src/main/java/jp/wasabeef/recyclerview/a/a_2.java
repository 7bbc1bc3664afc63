package jp.wasabeef.recyclerview.a;

import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Base class for animations applied to items when they are bound. It decorates another
 * adapter and forwards all calls to it.
 * <p>
 * Extend it and return new {@link Animator}s for the properties to animate.
 * While only the first showing is animated, items at or before the last animated
 * position are reset to their default look instead.
 * </p>
 */
public abstract class a_2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // decorated adapter
    private RecyclerView.Adapter<RecyclerView.ViewHolder> c;
    // animation duration in milliseconds
    private int d = 300;
    /**
     * One interpolator instance is shared by every animator this adapter creates.
     */
    private Interpolator e = new LinearInterpolator();
    // last animated adapter position
    private int f = -1;
    // animate each item only the first time it is shown
    private boolean g = true;

    /**
     * Takes the adapter to be decorated. Use the decorated adapter when notifying
     * for example inserted or removed items.
     *
     * @param adapter the adapter to be decorated
     */
    public a_2(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        c = adapter;
    }

    protected abstract Animator[] a(View view);

    @Override
    public final void a(RecyclerView.ViewHolder holder, int position) {
        // The decorated adapter binds first, so the animation or reset applies to the bound
        // content.
        c.a(holder, position);

        int adapterPosition = holder.e();
        // When g is false every bind animates. Otherwise only positions beyond f animate; f starts
        // at -1, so position 0 animates the first time, and going back to a seen position resets
        // it instead.
        if (!g || adapterPosition > f) {
            Animator[] animators = a(holder.a);
            // Exactly two animators run: a(View) must return at least two, or an
            // ArrayIndexOutOfBoundsException is thrown, and any extra ones are ignored.
            for (int i = 0; i < 2; i++) {
                Animator anim = animators[i];
                anim.setDuration(d).start();
                anim.setInterpolator(e);
            }
            f = adapterPosition;
        } else {
            View view = holder.a;
            ViewCompat.setAlpha(view, 1.0F);
            ViewCompat.setScaleY(view, 1.0F);
            ViewCompat.setScaleX(view, 1.0F);
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setRotation(view, 0);
            ViewCompat.setRotationY(view, 0);
            ViewCompat.setRotationX(view, 0);
            // The pivot is put back at the centre using integer division, e.g. a height of 101
            // gives 50.
            ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
            ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
            ViewCompat.animate(view).setInterpolator(null).setStartDelay(0L);
        }
    }

    @Override
    public final RecyclerView.ViewHolder a(ViewGroup parent, int viewType) {
        return c.a(parent, viewType);
    }

    @Override
    public final void a(RecyclerView.ViewHolder holder) {
        c.a(holder);
        super.a(holder);
    }

    /**
     * The observer is registered on this adapter and on the decorated one, so changes notified on
     * either reach it; unregistering mirrors this.
     */
    @Override
    public final void a(RecyclerView.AdapterDataObserver observer) {
        super.a(observer);
        c.a(observer);
    }

    @Override
    public final void b(RecyclerView.AdapterDataObserver observer) {
        super.b(observer);
        c.b(observer);
    }

    @Override
    public final int a(int position) {
        return c.a(position);
    }

    @Override
    public final long b(int position) {
        return c.b(position);
    }

    @Override
    public final int a() {
        return c.a();
    }
}
