/*
 * Reads a category's id, caption, description and count from JSON onto an ExpandingGroup row.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import com.expandable.recycler.models.ExpandingGroup;

import org.json.JSONObject;

/**
 * A category row of the expandable categories list; its children, when it has any, are its
 * subcategories.
 */
public class Category extends ExpandingGroup {
    public int id;
    public String caption;
    public String description = "";
    /**
     * The number of products, as the server writes it.
     */
    public String count;

    public void parse(Context context, JSONObject json) {
        // Missing keys read as 0 for id and as empty text for the rest, so description keeps a
        // non-null value.
        id = json.optInt("id");
        caption = json.optString("caption");
        description = json.optString("description");
        count = json.optString("count");
    }

    public final boolean isExpandable() {
        // Uses the children list inherited from ExpandingGroup, which CategoryGroup.parse fills.
        return children.size() > 0;
    }
}
