// Stands in for androidx RecyclerView: a scrolling list or grid that creates and binds one view per adapter item.
package androidx.recyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends FrameLayout {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private ViewGroup scroller;
    private LinearLayout content;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            bindAll();
        }
    };

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignored in this stub, unlike RecyclerView, which uses the flag to skip a full relayout when
     * adapter changes leave its size the same.
     */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        layout = layoutManager;
        layoutManager.rv = this;
        arrange();
    }

    public LayoutManager getLayoutManager() {
        return layout;
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) adapter.unregisterAdapterDataObserver(observer);
        for (ViewHolder h : holders) h.position = NO_POSITION;
        holders.clear();
        adapter = newAdapter;
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
        bindAll();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    /** Called after the list scrolls, and with (0, 0) after its items are laid out anew. */
    public void onScrolled(int dx, int dy) {
    }

    public void smoothScrollToPosition(int position) {
        if (scroller == null || position < 0 || position >= holders.size()) return;
        View v = holders.get(position).itemView;
        if (scroller instanceof ScrollView) ((ScrollView) scroller).smoothScrollTo(0, offset(v, false));
        else ((HorizontalScrollView) scroller).smoothScrollTo(offset(v, true), 0);
    }

    /** Creates (or reuses, when the type matches) one holder per item and binds it. */
    @SuppressWarnings("unchecked")
    void bindAll() {
        // Every item gets its own holder and view at once, and any notify rebinds all items,
        // unlike RecyclerView, which creates holders only for the items on screen and recycles
        // them as they scroll out.
        List<ViewHolder> old = new ArrayList<>(holders);
        holders.clear();
        int n = adapter == null ? 0 : adapter.getItemCount();
        for (int i = 0; i < n; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder h = i < old.size() && old.get(i).mItemViewType == type ? old.set(i, null) : null;
            if (h == null) {
                h = adapter.onCreateViewHolder(this, type);
                h.mItemViewType = type;
            }
            h.position = i;
            adapter.onBindViewHolder(h, i);
            holders.add(h);
        }
        for (ViewHolder h : old) {
            if (h == null) continue;
            h.position = NO_POSITION;
            adapter.onViewRecycled(h);
        }
        arrange();
    }

    /** Places the holders' views: one line for a linear layout, rows of spans for a grid. */
    void arrange() {
        if (layout == null) return;
        boolean horizontal = layout.orientation == LinearLayoutManager.HORIZONTAL;
        if (scroller == null || (scroller instanceof HorizontalScrollView) != horizontal) {
            // All item views sit in a plain LinearLayout inside a ScrollView or
            // HorizontalScrollView, so none of RecyclerView's own measuring, view recycling or
            // item animation takes place.
            removeAllViews();
            scroller = horizontal ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
            content = new LinearLayout(getContext());
            content.setOrientation(horizontal ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            scroller.addView(content, horizontal ? new LayoutParams(-2, -1) : new LayoutParams(-1, -2));
            scroller.setOnScrollChangeListener((v, x, y, oldX, oldY) -> onScrolled(x - oldX, y - oldY));
            content.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> post(() -> onScrolled(0, 0)));
            addView(scroller, new LayoutParams(-1, -1));
        }
        layout.onLayoutChildren(new Recycler(), new State());
        for (ViewHolder h : holders) detach(h.itemView);
        content.removeAllViews();
        int span = layout.span();
        LinearLayout row = null;
        int used = 0;
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            if (span <= 1) {
                content.addView(v, layout.reverse ? 0 : content.getChildCount());
                continue;
            }
            int size = Math.max(1, Math.min(span, layout.spanSize(i)));
            if (row == null || used + size > span) {
                row = new LinearLayout(getContext());
                row.setWeightSum(span);
                content.addView(row, new LinearLayout.LayoutParams(-1, -2));
                used = 0;
            }
            ViewGroup.LayoutParams lp = v.getLayoutParams();
            LinearLayout.LayoutParams cell = lp instanceof MarginLayoutParams
                    ? new LinearLayout.LayoutParams((MarginLayoutParams) lp) : new LinearLayout.LayoutParams(0, -2);
            cell.width = 0;
            cell.weight = size;
            row.addView(v, cell);
            used += size;
        }
        if (horizontal && layout.reverse) post(() -> scroller.scrollTo(content.getWidth(), 0));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(this::arrange);
    }

    /** The last adapter position whose view shows in the scrolled window, or NO_POSITION. */
    int lastVisible() {
        // Rows placed anew have no bounds until the next layout, which calls onScrolled again.
        if (scroller == null || content.isLayoutRequested()) return NO_POSITION;
        boolean horizontal = scroller instanceof HorizontalScrollView;
        int start = horizontal ? scroller.getScrollX() : scroller.getScrollY();
        int end = start + (horizontal ? scroller.getWidth() : scroller.getHeight());
        int last = NO_POSITION;
        for (int i = 0; i < holders.size(); i++) {
            View v = holders.get(i).itemView;
            int from = offset(v, horizontal);
            int to = from + (horizontal ? v.getWidth() : v.getHeight());
            if (to > start && from < end && v.getVisibility() == VISIBLE) last = i;
        }
        return last;
    }

    private int offset(View v, boolean horizontal) {
        int off = horizontal ? v.getLeft() : v.getTop();
        if (v.getParent() instanceof View && v.getParent() != content) {
            View row = (View) v.getParent();
            off += horizontal ? row.getLeft() : row.getTop();
        }
        return off;
    }

    private static void detach(View v) {
        if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<AdapterDataObserver> observers = new ArrayList<>();

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        /** The holder no longer shows an item. */
        public void onViewRecycled(VH holder) {
        }

        public void registerAdapterDataObserver(AdapterDataObserver observer) {
            observers.add(observer);
        }

        public void unregisterAdapterDataObserver(AdapterDataObserver observer) {
            observers.remove(observer);
        }

        public void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mItemViewType;
        private int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The adapter position, or NO_POSITION. */
        public final int getAdapterPosition() {
            return position;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {
        }
    }

    /**
     * Recycler and State are empty here, unlike RecyclerView's, which hold the scrapped views and
     * the state of the layout pass given to onLayoutChildren.
     */
    public static class Recycler {
    }

    public static class State {
    }

    /** Decides orientation and spans; subclasses may change spans in onLayoutChildren. */
    public abstract static class LayoutManager {
        RecyclerView rv;
        int orientation = LinearLayoutManager.VERTICAL;
        boolean reverse;

        int span() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        public int getWidth() {
            return rv == null ? 0 : rv.getWidth();
        }

        public int getPaddingLeft() {
            return rv == null ? 0 : rv.getPaddingLeft();
        }

        public int getPaddingRight() {
            return rv == null ? 0 : rv.getPaddingRight();
        }

        /** Runs before the items are placed. */
        public void onLayoutChildren(Recycler recycler, State state) {
        }
    }
}
