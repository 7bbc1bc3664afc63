// Stand-in for androidx.drawerlayout.widget.DrawerLayout: children with a start/end layout_gravity are drawers shown over the content.
package androidx.drawerlayout.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class DrawerLayout extends FrameLayout {

    /**
     * Only the opened and closed callbacks exist, and they fire at once because there is no slide;
     * the library's listener also has onDrawerSlide and onDrawerStateChanged and reports opened or
     * closed once the slide settles.
     */
    public interface DrawerListener {
        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);
    }

    private final ArrayList<DrawerListener> mListeners = new ArrayList<>();

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int absoluteGravity(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        if (gravity == LayoutParams.UNSPECIFIED_GRAVITY) return 0;
        return Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int g = absoluteGravity(child);
        return g == Gravity.LEFT || g == Gravity.RIGHT;
    }

    private View findDrawer(int gravity) {
        int wanted = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && absoluteGravity(getChildAt(i)) == wanted) return getChildAt(i);
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (isDrawer(child)) child.setVisibility(GONE);
    }

    public void addDrawerListener(DrawerListener listener) {
        mListeners.add(listener);
    }

    public void openDrawer(View drawerView) {
        if (isDrawerOpen(drawerView)) return;
        drawerView.setVisibility(VISIBLE);
        drawerView.bringToFront();
        for (DrawerListener l : new ArrayList<>(mListeners)) l.onDrawerOpened(drawerView);
    }

    public void openDrawer(int gravity) {
        // When no drawer matches the gravity, this and closeDrawer(int) do nothing, while the
        // library throws IllegalArgumentException.
        View drawer = findDrawer(gravity);
        if (drawer != null) openDrawer(drawer);
    }

    public void closeDrawer(View drawerView) {
        if (!isDrawerOpen(drawerView)) return;
        drawerView.setVisibility(GONE);
        for (DrawerListener l : new ArrayList<>(mListeners)) l.onDrawerClosed(drawerView);
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) closeDrawer(drawer);
    }

    public void closeDrawers() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) closeDrawer(getChildAt(i));
        }
    }

    /** There is no peeking here, so every drawer closes. */
    public void closeDrawers(boolean peekingOnly) {
        closeDrawers();
    }

    public boolean isDrawerOpen(View drawerView) {
        return drawerView.getVisibility() == VISIBLE;
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && isDrawerOpen(drawer);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        if (isDrawer(child) && child.getVisibility() == VISIBLE) canvas.drawColor(0x99000000);
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                Rect r = new Rect();
                child.getHitRect(r);
                if (isDrawer(child) && isDrawerOpen(child) && !r.contains((int) ev.getX(), (int) ev.getY())) {
                    closeDrawers();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
