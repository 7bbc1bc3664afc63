// Stand-in for roughike's BottomBar: a row of tabs read from the XML resource named by bb_tabXmlResource.
package com.roughike.bottombar;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

/**
 * The tabs XML holds {@code <tab id="@+id/.." title=".." icon="@drawable/.."/>} elements; each
 * becomes a tab view whose id is the tab id, its title under a 24dp icon. The first tab starts selected.
 */
public class BottomBar extends LinearLayout {
    private OnTabSelectListener selectListener;
    private OnTabReselectListener reselectListener;
    private int current;

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("bb_tabXmlResource".equals(attrs.getAttributeName(i))) {
                addTabs(attrs.getAttributeResourceValue(i, 0));
            }
        }
        if (getChildCount() > 0) mark(0, true);
    }

    private void mark(int position, boolean selected) {
        getChildAt(position).setSelected(selected);
        getChildAt(position).setAlpha(selected ? 1f : 0.6f);
    }

    private void addTabs(int xmlRes) {
        try (XmlResourceParser parser = getResources().getXml(xmlRes)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only id, title and icon are read, so the library's per-tab colour attributes
                // such as activeColor and inActiveColor have no effect here.
                if (event != XmlPullParser.START_TAG || !"tab".equals(parser.getName())) continue;
                TextView tab = new TextView(getContext());
                tab.setId(parser.getAttributeResourceValue(null, "id", View.NO_ID));
                int title = parser.getAttributeResourceValue(null, "title", 0);
                tab.setText(title != 0 ? getResources().getText(title) : parser.getAttributeValue(null, "title"));
                int icon = parser.getAttributeResourceValue(null, "icon", 0), size = (int) (24 * getResources().getDisplayMetrics().density);
                Drawable drawable = icon == 0 ? null : getResources().getDrawable(icon, null);
                if (drawable != null) drawable.setBounds(0, 0, size, size);
                tab.setCompoundDrawables(null, drawable, null, null);
                tab.setTextSize(12);
                tab.setGravity(Gravity.CENTER);
                tab.setAlpha(0.6f);
                final int position = getChildCount();
                tab.setOnClickListener(v -> select(position));
                addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalStateException("Bad tabs XML", e);
        }
    }

    private void select(int position) {
        if (position == current) {
            if (reselectListener != null) reselectListener.onTabReSelected(getChildAt(position).getId());
            return;
        }
        mark(current, false);
        mark(position, true);
        current = position;
        if (selectListener != null) selectListener.onTabSelected(getChildAt(position).getId());
    }

    /** Also reports the tab selected now, as the library does. */
    public void setOnTabSelectListener(OnTabSelectListener listener) {
        selectListener = listener;
        if (listener != null && getChildCount() > 0) listener.onTabSelected(getChildAt(current).getId());
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        reselectListener = listener;
    }

    public void setTabTitleTypeface(Typeface typeface) {
        for (int i = 0; i < getChildCount(); i++) ((TextView) getChildAt(i)).setTypeface(typeface);
    }

    /** The tab view at a position. */
    public View getTabAtPosition(int position) {
        return getChildAt(position);
    }
}
