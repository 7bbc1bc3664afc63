// Stand-in for clans' FloatingActionButton: an image button with a progress ring, shown and hidden.
package com.github.clans.fab;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class FloatingActionButton extends ImageButton {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean indeterminate;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    /** A spinning ring around the button while true. */
    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        invalidate();
    }

    /**
     * The animate flag is ignored, unlike the clans button, which plays its show or hide animation
     * when the flag is true.
     */
    public void show(boolean animate) {
        setVisibility(VISIBLE);
    }

    public void hide(boolean animate) {
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!indeterminate) return;
        float inset = paint.getStrokeWidth();
        canvas.drawArc(inset, inset, getWidth() - inset, getHeight() - inset,
                SystemClock.uptimeMillis() / 3 % 360, 90, false, paint);
        postInvalidateOnAnimation();
    }
}
