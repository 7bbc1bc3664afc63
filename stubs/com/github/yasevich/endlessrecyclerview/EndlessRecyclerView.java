// Stands in for yasevich's EndlessRecyclerView: a RecyclerView that asks its pager for the next page once its last item shows.
package com.github.yasevich.endlessrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class EndlessRecyclerView extends RecyclerView {
    private Pager pager;

    public EndlessRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPager(Pager pager) {
        this.pager = pager;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        Adapter adapter = getAdapter();
        if (pager == null || adapter == null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        int count = adapter.getItemCount();
        if (count > 0 && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= count - 1 && pager.shouldLoad())
            pager.loadNextPage();
    }

    public interface Pager {
        boolean shouldLoad();

        void loadNextPage();
    }
}
