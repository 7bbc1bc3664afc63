// Stand-in for veinhorn's ScrollGalleryView: an image pager above a strip of thumbnails.
package com.veinhorn.scrollgalleryview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** Holds no anonymous classes: the app's own top-level ScrollGalleryView$5 must not collide. */
public class ScrollGalleryView extends LinearLayout {
    public Object a;                        // the fragment manager handed in by the activity
    public Context b;
    public c c;
    public List<b> d = new ArrayList<>();
    public int e;                           // thumbnail size, px
    public boolean f;                       // zoom
    public boolean g;                       // thumbnails hidden
    public boolean h;                       // hide thumbnails on click
    public Integer i;                       // hide thumbnails after this delay, ms
    public LinearLayout j;                  // thumbnails
    public HackyViewPager k;
    public boolean l;                       // default thumbnails transition
    public boolean m_2;                     // first item added
    public HackyViewPager.OnPageChangeListener n = this::scrollToThumbnail;
    public View.OnClickListener o = v -> a(v.getId());
    public View.OnClickListener p;
    public View.OnLongClickListener q;
    private final HorizontalScrollView thumbnails;

    public ScrollGalleryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        b = context;
        setOrientation(VERTICAL);
        k = new HackyViewPager(context);
        k.setId(R.id.viewPager);
        addView(k, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        thumbnails = new HorizontalScrollView(context);
        j = new LinearLayout(context);
        thumbnails.addView(j);
        addView(thumbnails, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Shows the thumbnails. */
    public void a() {
        thumbnails.setVisibility(VISIBLE);
    }

    /** Hides the thumbnails after delayMs. */
    public void b(int delayMs) {
        postDelayed(() -> thumbnails.setVisibility(GONE), delayMs);
    }

    /** Shows the item at position. */
    public void a(int position) {
        k.setCurrentItem(position, false);
    }

    private void scrollToThumbnail(int position) {
        View thumbnail = j.getChildAt(position);
        if (thumbnail != null) thumbnails.smoothScrollTo(thumbnail.getLeft(), 0);
    }

    public Bitmap getDefaultThumbnail() {
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.LTGRAY);
        return bitmap;
    }
}
