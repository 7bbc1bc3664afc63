/*
 * Works with any layout holding view_pager and tab_layout; both must exist under root, since they
 * are cast and used with no null check.
 */
package com.welmenex.irib.ui;

import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welmenex.irib.R;

/**
 * Joins a pager adapter to the ViewPager (view_pager) and the tabs (tab_layout) of a layout.
 */
public final class ViewPagerUtils {

    /**
     * @param scrollableTabs tabs scroll instead of sharing the width
     * @param startPage the page shown first
     */
    public static void setup(View root, PagerAdapter adapter, boolean scrollableTabs, int startPage) {
        ViewPager viewPager = (ViewPager) root.findViewById(R.id.view_pager);
        TabLayout tabLayout = (TabLayout) root.findViewById(R.id.tab_layout);
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(scrollableTabs ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_FIXED);
        // Runs after setAdapter because setupWithViewPager builds the tabs from the adapter's page
        // titles.
        tabLayout.setupWithViewPager(viewPager);
        // The page is selected last, once tabs and pages exist; a startPage of 0 shows the first
        // tab.
        viewPager.setCurrentItem(startPage);
    }
}
