// Stand-in for clans' FloatingActionMenu: a toggle button that shows or hides the buttons inside it.
package com.github.clans.fab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class FloatingActionMenu extends LinearLayout {
    private final FloatingActionButton toggle;
    private boolean opened;
    private boolean closeOnTouchOutside;

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        toggle = new FloatingActionButton(context);
        toggle.setImageResource(android.R.drawable.ic_input_add);
        toggle.setOnClickListener(v -> {
            if (opened) close(true);
            else open();
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        addView(toggle);
        showItems(false);
    }

    private void open() {
        opened = true;
        showItems(true);
    }

    /**
     * The animate flag is ignored: items vanish at once rather than animating out as in the clans
     * menu.
     */
    public void close(boolean animate) {
        opened = false;
        showItems(false);
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != toggle) getChildAt(i).setVisibility(show ? VISIBLE : GONE);
        }
    }

    public void setClosedOnTouchOutside(boolean close) {
        closeOnTouchOutside = close;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (opened && closeOnTouchOutside) {
            if (event.getAction() == MotionEvent.ACTION_UP) close(true);
            return true;
        }
        return super.onTouchEvent(event);
    }
}
