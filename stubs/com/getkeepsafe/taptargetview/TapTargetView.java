// Stand-in for TapTargetView: an overlay on the activity's decor view that circles a target view.
package com.getkeepsafe.taptargetview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TapTargetView extends FrameLayout {
    private final TapTarget target;
    private final Listener listener;
    private final TextView titleView;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int radius;
    private float cx, cy;

    public TapTargetView(Context context, TapTarget target, Listener listener) {
        super(context);
        this.target = target;
        this.listener = listener;
        radius = (int) (target.targetRadius * getResources().getDisplayMetrics().density);
        setWillNotDraw(false);
        if (target.dimColorRes != 0) setBackgroundColor((context.getColor(target.dimColorRes) & 0xFFFFFF) | 0x99000000);
        titleView = new TextView(context);
        titleView.setText(target.title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, target.titleTextSize);
        titleView.setTextColor(target.titleTextColorRes != 0 ? context.getColor(target.titleTextColorRes) : Color.WHITE);
        if (target.titleTypeface != null) titleView.setTypeface(target.titleTypeface);
        addView(titleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * The overlay appears at once, with no opening animation as in TapTargetView.
     */
    public static TapTargetView showFor(Activity activity, TapTarget target, Listener listener) {
        TapTargetView view = new TapTargetView(activity, target, listener);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void dismiss() {
        if (getParent() != null) ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int[] at = new int[2], own = new int[2];
        target.target.getLocationInWindow(at);
        getLocationInWindow(own);
        cx = at[0] - own[0] + target.target.getWidth() / 2f;
        cy = at[1] - own[1] + target.target.getHeight() / 2f;
        boolean below = cy < getHeight() / 2f;
        titleView.setTranslationY(below ? cy + radius * 1.5f : cy - radius * 1.5f - titleView.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(target.outerCircleColorRes != 0 ? getContext().getColor(target.outerCircleColorRes) : Color.DKGRAY);
        paint.setAlpha((int) (target.outerCircleAlpha * 255));
        // The outer circle is fixed at three target radii, and drawShadow and tintTarget are never
        // read. TapTargetView sizes its circle to enclose the text.
        canvas.drawCircle(cx, cy, radius * 3, paint);
        paint.setColor(target.targetCircleColorRes != 0 ? getContext().getColor(target.targetCircleColorRes) : Color.WHITE);
        paint.setAlpha(target.transparentTarget ? 80 : 255);
        canvas.drawCircle(cx, cy, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap outside a cancelable target dismisses the overlay with no listener call,
            // unlike TapTargetView, which routes it through Listener.onTargetCancel.
            if (Math.hypot(event.getX() - cx, event.getY() - cy) <= radius) listener.onTargetClick(this);
            else if (target.cancelable) dismiss();
        }
        return true;
    }

    /** Callbacks of the overlay; a tap on the target dismisses it unless overridden. */
    public static class Listener {
        public void onTargetClick(TapTargetView tapTargetView) {
            tapTargetView.dismiss();
        }
    }
}
