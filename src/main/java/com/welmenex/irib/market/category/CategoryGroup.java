/*
 * Parses a main category and builds one plain Category for each object in its "children" array,
 * giving a two-level list.
 */
package com.welmenex.irib.market.category;

import android.content.Context;

import com.welmenex.irib.market.models.Category;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A main category of the categories list, with its subcategories from "children" as the group's
 * children.
 */
public final class CategoryGroup extends Category {

    @Override
    public void parse(Context context, JSONObject json) {
        super.parse(context, json);
        // Cleared first, so parsing the same group again does not duplicate subcategories. A
        // missing array leaves the group with none, so isExpandable is false.
        children.clear();
        JSONArray items = json.optJSONArray("children");
        if (items == null) {
            return;
        }

        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            // Entries that are not JSON objects are skipped.
            if (item != null) {
                Category subCategory = new Category();
                subCategory.parse(context, item);
                children.add(subCategory);
            }
        }
    }
}
