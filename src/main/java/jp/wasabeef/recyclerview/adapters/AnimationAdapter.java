/*
 * Wraps another RecyclerView adapter. Creation, view types, ids, counts and recycling are
 * forwarded, while binding first delegates and then either starts subclass-supplied animators or
 * resets the item's transform. mLastPosition is the state that decides which branch runs; with
 * isFirstOnly true the only assignment raises it, so scrolling back shows items without animation.
 * Data observers are registered on both adapters so that notifications sent to the decorated
 * adapter still reach the RecyclerView.
 */
package jp.wasabeef.recyclerview.adapters;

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
public abstract class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    // decorated adapter
    private RecyclerView.Adapter<RecyclerView.ViewHolder> mAdapter;
    // animation duration in milliseconds
    private int mDuration = 300;
    /**
     * One interpolator instance is shared by every animator this adapter creates.
     */
    private Interpolator mInterpolator = new LinearInterpolator();
    // last animated adapter position
    private int mLastPosition = -1;
    // animate each item only the first time it is shown
    private boolean isFirstOnly = true;

    /**
     * Takes the adapter to be decorated. Use the decorated adapter when notifying
     * for example inserted or removed items.
     *
     * @param adapter the adapter to be decorated
     */
    public AnimationAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        // Every forwarding method dereferences this adapter, so it must be non-null before the
        // first call.
        mAdapter = adapter;
    }

    /**
     * Called once per animated bind with the holder's item view, which the returned animators
     * should target.
     */
    protected abstract Animator[] getAnimators(View view);

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The decorated adapter binds first, so the animation or reset applies to the bound
        // content.
        mAdapter.onBindViewHolder(holder, position);

        // The holder's current adapter position is used, not the bind argument; NO_POSITION (-1)
        // never exceeds mLastPosition, which starts at -1, so such a holder is reset rather than
        // animated.
        int adapterPosition = holder.getAdapterPosition();
        // When isFirstOnly is false every bind animates. Otherwise only positions beyond
        // mLastPosition animate; mLastPosition starts at -1, so position 0 animates the first time,
        // and going back to a seen position resets it instead.
        if (!isFirstOnly || adapterPosition > mLastPosition) {
            Animator[] animators = getAnimators(holder.itemView);
            // Exactly two animators run: getAnimators(View) must return at least two, or an
            // ArrayIndexOutOfBoundsException is thrown, and any extra ones are ignored.
            for (int i = 0; i < 2; i++) {
                Animator anim = animators[i];
                anim.setDuration(mDuration).start();
                anim.setInterpolator(mInterpolator);
            }
            // For example, binding positions 0, 1 and 2 leaves mLastPosition at 2; rebinding 1
            // after scrolling back takes the reset branch.
            mLastPosition = adapterPosition;
        } else {
            // Every property an animator may change is restored, because a recycled view can still
            // carry a partial scale or offset from another position.
            View view = holder.itemView;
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
            // Clears the view's ViewPropertyAnimator interpolator and start delay so that later
            // animations on it begin without them.
            ViewCompat.animate(view).setInterpolator(null).setStartDelay(0L);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Holders come unchanged from the decorated adapter, so its own onBindViewHolder receives
        // its own holder type.
        return mAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // The decorated adapter cleans up first, then the base implementation runs.
        mAdapter.onViewRecycled(holder);
        super.onViewRecycled(holder);
    }

    /**
     * The observer is registered on this adapter and on the decorated one, so changes notified on
     * either reach it; unregistering mirrors this.
     */
    @Override
    public final void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        mAdapter.registerAdapterDataObserver(observer);
    }

    @Override
    public final void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
        super.unregisterAdapterDataObserver(observer);
        mAdapter.unregisterAdapterDataObserver(observer);
    }

    /**
     * Type, id and count come from the decorated adapter, so positions map one to one and this
     * wrapper adds no items.
     */
    @Override
    public final int getItemViewType(int position) {
        return mAdapter.getItemViewType(position);
    }

    @Override
    public final long getItemId(int position) {
        return mAdapter.getItemId(position);
    }

    @Override
    public final int getItemCount() {
        return mAdapter.getItemCount();
    }
}
