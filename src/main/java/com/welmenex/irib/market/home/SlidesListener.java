/*
 * Callback through which a screen hands on the slides array from its response, together with its
 * scroll interval.
 */
package com.welmenex.irib.market.home;

import org.json.JSONArray;

/**
 * Receives the slides a screen's response carries, with the pager's auto-scroll interval in ms.
 */
public interface SlidesListener {
    void onSlidesLoaded(JSONArray slides, int autoScrollInterval);
}
