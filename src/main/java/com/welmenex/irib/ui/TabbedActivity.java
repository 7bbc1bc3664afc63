/*
 * Base for activities with tabs; setupViewPager searches the whole window, so it must run after
 * setContentView, and it keeps the pager and tabs in fields for subclasses.
 */
package com.welmenex.irib.ui;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.irib.R;

import ir.privavik.BetterActivity;

/**
 * Screen whose content view holds a ViewPager (view_pager) with its tabs (tab_layout).
 */
public abstract class TabbedActivity extends BetterActivity {
    protected ViewPager viewPager;
    protected TabLayout tabLayout;

    /** Shows the adapter's pages in the content view's pager and links the tabs to it. */
    public void setupViewPager(PagerAdapter adapter) {
        ViewPagerUtils.setup(getWindow().getDecorView(), adapter, false, 0);
        // The fields get the same two views that setup has just joined.
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
    }
}
