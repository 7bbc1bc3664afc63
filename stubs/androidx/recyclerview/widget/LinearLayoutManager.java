// Stands in for androidx LinearLayoutManager: items in one vertical or horizontal line.
package androidx.recyclerview.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        this.orientation = orientation;
        reverse = reverseLayout;
    }

    /** The last visible adapter position, or NO_POSITION. */
    public int findLastVisibleItemPosition() {
        return rv == null ? RecyclerView.NO_POSITION : rv.lastVisible();
    }
}
