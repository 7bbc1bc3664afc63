/*
 * Home screen pager whose tab count and titles come from SectionConfig.sectionsCategoriesNews.
 * onCreate builds the adapter on the child fragment manager, so the tab fragments belong to this
 * fragment. getItem maps position 1 to categories for provider 6 and position 2 to a list of the
 * newest products in category 138 with sorting turned off. Every other position gets a
 * ClipsFragment.
 */
package com.welmenex.irib.market.home;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.welmenex.irib.SectionConfig;
import com.welmenex.irib.market.category.CategoriesFragment;
import com.welmenex.irib.market.models.ListParams;
import com.welmenex.irib.market.product.ProductListFragment;
import com.welmenex.irib.ui.PagerFragment;

public final class HomeFragment extends PagerFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pager = new HomePagerAdapter(getChildFragmentManager());
    }


    public final class HomePagerAdapter extends FragmentPagerAdapter {
        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            return SectionConfig.sectionsCategoriesNews.length;
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return getString(SectionConfig.sectionsCategoriesNews[position]);
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment frag;
            Bundle args = new Bundle();

            switch (position) {
                case 1:
                    frag = new CategoriesFragment();
                    args.putInt("providerID", 6);
                    break;
                case 2:
                    frag = new ProductListFragment();
                    ListParams params = new ListParams();
                    params.sort = "newest";
                    params.category = "138";
                    args.putParcelable("productsParams", params);
                    args.putBoolean("productsSortable", false);
                    break;
                default:
                    // Returning directly skips setArguments, so ClipsFragment gets no arguments;
                    // position 0 and any position past 2 land here.
                    return new ClipsFragment();
            }

            frag.setArguments(args);
            return frag;
        }
    }
}
