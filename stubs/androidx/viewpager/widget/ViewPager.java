// Stand-in for androidx.viewpager.widget.ViewPager: a ViewGroup that shows the adapter's current page.
package androidx.viewpager.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class ViewPager extends FrameLayout {

    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private PagerAdapter mAdapter;
    private int mCurItem;
    private static final int OFFSCREEN_LIMIT = 1;
    private final SparseArray<Object> mItems = new SparseArray<>();
    private final ArrayList<OnPageChangeListener> mListeners = new ArrayList<>();
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter.startUpdate(this);
            for (int i = 0; i < mItems.size(); i++) mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
            mAdapter.finishUpdate(this);
            mItems.clear();
        }
        mAdapter = adapter;
        mCurItem = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            populate();
        }
    }

    public PagerAdapter getAdapter() {
        return mAdapter;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /**
     * smoothScroll is ignored: the page switches at once and onPageScrolled and
     * onPageScrollStateChanged are never called, unlike ViewPager, which animates when asked and
     * reports scroll states.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        if (mAdapter == null || mAdapter.getCount() == 0) return;
        item = Math.max(0, Math.min(item, mAdapter.getCount() - 1));
        boolean changed = item != mCurItem;
        mCurItem = item;
        populate();
        if (changed) {
            for (OnPageChangeListener l : new ArrayList<>(mListeners)) l.onPageSelected(item);
        }
    }

    public int getCurrentItem() {
        return mCurItem;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.add(listener);
    }

    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        mListeners.remove(listener);
    }

    private void dataSetChanged() {
        mAdapter.startUpdate(this);
        // Only pages answering POSITION_NONE are dropped, and any other answer keeps the page
        // under its old key, while ViewPager moves a page to the new index that getItemPosition
        // returns.
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mAdapter.getItemPosition(mItems.valueAt(i)) == PagerAdapter.POSITION_NONE) {
                mAdapter.destroyItem(this, mItems.keyAt(i), mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        mAdapter.finishUpdate(this);
        mCurItem = Math.max(0, Math.min(mCurItem, mAdapter.getCount() - 1));
        populate();
    }

    /** Keeps the pages within the offscreen limit of the current one, drops the others. */
    private void populate() {
        if (mAdapter == null) return;
        int count = mAdapter.getCount();
        int first = mCurItem - OFFSCREEN_LIMIT, last = Math.min(count - 1, mCurItem + OFFSCREEN_LIMIT);
        mAdapter.startUpdate(this);
        for (int i = mItems.size() - 1; i >= 0; i--) {
            int pos = mItems.keyAt(i);
            if (pos < first || pos > last) {
                mAdapter.destroyItem(this, pos, mItems.valueAt(i));
                mItems.removeAt(i);
            }
        }
        for (int pos = Math.max(0, first); pos <= last; pos++) {
            if (mItems.indexOfKey(pos) < 0) mItems.put(pos, mAdapter.instantiateItem(this, pos));
        }
        Object current = mItems.get(mCurItem);
        if (current != null) mAdapter.setPrimaryItem(this, mCurItem, current);
        mAdapter.finishUpdate(this);
        showCurrent();
    }

    /**
     * Only the current page shows and the others are GONE, and there is no touch handling, so
     * pages change only through setCurrentItem, not by swiping as in ViewPager.
     */
    private void showCurrent() {
        Object current = mAdapter != null ? mItems.get(mCurItem) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(current != null && mAdapter.isViewFromObject(child, current) ? VISIBLE : GONE);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (mAdapter != null) showCurrent();
    }
}
