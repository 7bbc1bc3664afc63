/*
 * Base for tabbed fragments: onCreateView inflates fragment_pager and hands pager to
 * ViewPagerUtils with fixed tabs on the first page, so subclasses must set pager earlier, as
 * BaseActivity does in onCreate.
 */
package com.welmenex.irib.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;

import com.welmenex.irib.R;

/**
 * Fragment of tabbed pages: subclasses set {@link #pager} in onCreate, and its pages show under
 * tabs in the view.
 */
public class PagerFragment extends Fragment {
    protected PagerAdapter pager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        ViewPagerUtils.setup(view, pager, false, 0);
        return view;
    }
}
