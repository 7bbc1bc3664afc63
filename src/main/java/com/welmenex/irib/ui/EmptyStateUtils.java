/*
 * Fills the shared empty view of a list layout: the type picks a text from texts, and an optional
 * button is shown and wired. It only shows the view; hiding list_empty_info is left to the caller,
 * as ChannelListFragment does.
 */
package com.welmenex.irib.ui;

import android.view.View;
import android.widget.TextView;

import com.welmenex.irib.R;

/**
 * Shows the empty state of a list layout (list_empty_info in list_states) with the text of its type.
 */
public final class EmptyStateUtils {

    /** Kinds of empty list; the value indexes the texts below. */
    public static final class EmptyStateType {
        public static final int DEFAULT = 0, SEARCH = 1, CATEGORY = 2, COMMENTS = 3, PHOTOS = 4;
        /**
         * NO_ITEMS and NO_SEARCH_RESULTS are aliases of 0 and 1 and pick the same texts.
         */
        public static final int NO_ITEMS = DEFAULT, NO_SEARCH_RESULTS = SEARCH;
    }

    /**
     * Order must match the EmptyStateType values: type 3 reads the comments text, and a type above
     * 4 throws ArrayIndexOutOfBoundsException.
     */
    private static final int[] texts = {R.string.empty_state_default, R.string.empty_state_search,
            R.string.empty_state_category, R.string.empty_state_comments, R.string.empty_state_photos};

    /**
     * Makes the empty view visible with the type's text. A non-zero buttonId shows that button and
     * gives it the listener. Does nothing without a root view.
     */
    public static void show(View root, int buttonId, View.OnClickListener listener, int type) {
        if (root == null) return;
        root.findViewById(R.id.list_empty_info).setVisibility(View.VISIBLE);
        ((TextView) root.findViewById(R.id.list_empty_text)).setText(texts[type]);
        if (buttonId != 0) {
            View button = root.findViewById(buttonId);
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(listener);
        }
    }
}
