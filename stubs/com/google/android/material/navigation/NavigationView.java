// Stand-in for com.google.android.material.navigation.NavigationView: a header (app:headerLayout) above a clickable list of menu items.
package com.google.android.material.navigation;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class NavigationView extends FrameLayout {

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout mList;
    private final ArrayList<View> mHeaders = new ArrayList<>();
    private final ArrayList<View> mRows = new ArrayList<>();
    private final Menu mMenu;
    private OnNavigationItemSelectedListener mListener;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() == null) setBackgroundColor(Color.WHITE);
        ScrollView scroll = new ScrollView(context);
        mList = new LinearLayout(context);
        mList.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(mList, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenu = new PopupMenu(context, this).getMenu();
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                View header = LayoutInflater.from(context).inflate(attrs.getAttributeResourceValue(i, 0), mList, false);
                mList.addView(header, mHeaders.size());
                mHeaders.add(header);
            }
        }
    }

    public View getHeaderView(int index) {
        // A negative index throws here, where the library passes the index to ViewGroup.getChildAt
        // and gets null back.
        return index < mHeaders.size() ? mHeaders.get(index) : null;
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, mMenu);
        for (View row : mRows) mList.removeView(row);
        mRows.clear();
        addRows(mMenu);
    }

    private void addRows(Menu menu) {
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) continue;
            TextView row = new TextView(getContext());
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
            row.setMinHeight((int) (48 * density));
            row.setPadding((int) (16 * density), 0, (int) (16 * density), 0);
            row.setCompoundDrawablePadding((int) (24 * density));
            if (item.hasSubMenu()) {
                row.setAlpha(0.6f);
                mRows.add(row);
                mList.addView(row);
                addRows(item.getSubMenu());
                continue;
            }
            row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.getIcon(), null, null, null);
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's return value is ignored and no row is ever marked checked,
                    // whereas the library checks a checkable item when its listener returns true.
                    if (mListener != null) mListener.onNavigationItemSelected(item);
                }
            });
            mRows.add(row);
            mList.addView(row);
        }
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        mListener = listener;
    }
}
