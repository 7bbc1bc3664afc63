// Stand-in for androidx.fragment.app.FragmentPagerAdapter: pages are fragments added to the pager through a FragmentManager.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager mManager;
    private FragmentTransaction mTransaction;

    public FragmentPagerAdapter(FragmentManager fm) {
        mManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) mTransaction = mManager.beginTransaction();
        // The tag always uses the position, while the library builds it from getItemId(position),
        // which subclasses there can override.
        String tag = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (fragment != null) {
            mTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            mTransaction.add(container, fragment, tag);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) mTransaction = mManager.beginTransaction();
        mTransaction.detach((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            FragmentTransaction t = mTransaction;
            mTransaction = null;
            t.commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
