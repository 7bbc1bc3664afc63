/*
 * Lets a host activity hear when the category list finishes loading without error.
 */
package com.welmenex.irib.market.category;

public interface ReloadListener {
    void onReload();
}
