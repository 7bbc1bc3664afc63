/*
 * A titled group of products. The constructor starts items as an empty list, so it is not null
 * right after construction.
 */
package com.welmenex.irib.market.models;

import java.util.ArrayList;
import java.util.List;

public final class Section {
    public int id;
    public String title;
    public String subtitle;
    public String description = null;
    public List<Product> items;
    public int position = 0;
    public int count;

    public Section(int id) {
        this.id = id;
        items = new ArrayList<>();
    }
}
