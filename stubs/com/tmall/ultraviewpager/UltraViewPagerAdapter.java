// Stand-in for UltraViewPager's adapter wrapper around the app's PagerAdapter.
package com.tmall.ultraviewpager;

import android.view.ViewGroup;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Drives the wrapped androidx PagerAdapter through its public PagerAdapter methods, looked up by
 * name, so that these stand-ins compile without the androidx stand-ins.
 */
public class UltraViewPagerAdapter {
    private final Object adapter;
    private final UltraViewPagerView pager;

    public UltraViewPagerAdapter(Object adapter, UltraViewPagerView pager) {
        this.adapter = adapter;
        this.pager = pager;
    }

    public int getCount() {
        // Gives the wrapped count as is, whereas the library's wrapper multiplies it when infinite
        // loop is on.
        return (Integer) call("getCount");
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return call("instantiateItem", container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object page) {
        call("destroyItem", container, position, page);
    }

    /** Tells the app's adapter, then shows the current page again. */
    public void notifyDataSetChanged() {
        call("notifyDataSetChanged");
        if (pager.getAdapter() == this) pager.setCurrentItem(pager.getCurrentItem());
    }

    private Object call(String name, Object... args) {
        for (Method m : adapter.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterCount() != args.length) continue;
            try {
                return m.invoke(adapter, args);
            } catch (InvocationTargetException e) {
                if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
                throw new IllegalStateException(e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("No " + name + " on " + adapter.getClass());
    }
}
