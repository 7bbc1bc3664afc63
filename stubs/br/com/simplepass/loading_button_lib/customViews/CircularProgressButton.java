// Stand-in for the loading button lib's CircularProgressButton: a button that turns into a spinner.
package br.com.simplepass.loading_button_lib.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

public class CircularProgressButton extends Button {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;
    private boolean loading;

    public CircularProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    /** Back to the normal button. */
    public void revertAnimation() {
        if (!loading) return;
        loading = false;
        setText(text);
        setEnabled(true);
    }

    /** Into the spinner: no text, not clickable. */
    public void startAnimation() {
        // The button keeps its size with a spinning arc drawn over it, unlike the library's
        // button, which morphs into a circle with an animation.
        if (loading) return;
        loading = true;
        text = getText();
        setText("");
        setEnabled(false);
    }

    /** Stops the spinner for good. */
    public void dispose() {
        loading = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loading) return;
        float size = Math.min(getWidth(), getHeight()) * 0.3f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(getCurrentTextColor());
        canvas.drawArc(cx - size, cy - size, cx + size, cy + size,
                SystemClock.uptimeMillis() / 3 % 360, 270, false, paint);
        postInvalidateOnAnimation();
    }
}
