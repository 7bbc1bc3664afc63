/*
 * Summary of a market product read from JSON, with a display price. readJson fills the fields and
 * a plain grouped price text, and fromJson calls it and then converts that text with
 * AppUtils.toLocalDigits.
 */
package com.welmenex.irib.market.models;

import android.content.Context;

import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;

import java.util.Locale;

import org.json.JSONObject;

public class Product {
    public int id = 0;
    public int colorRes = R.color.md_grey800;
    public String thumb = null;
    public String name = null;
    public String category = null;
    public String priceText;
    public int price;
    public String occupation;

    public Product() {
    }

    public Product(int id) {
        this.id = id;
    }

    private static String formatNumber(int num) {
        return String.format(Locale.US, "%,d", num);
    }

    public void fromJson(Context context, JSONObject json) {
        readJson(json);
        // Replaces the text readJson just set. For example, price 1500 becomes "1,500" and is then
        // converted to its local-digit form.
        priceText = AppUtils.toLocalDigits(formatNumber(price));
    }

    public final void readJson(JSONObject json) {
        id = json.optInt("id");
        name = json.optString("name");
        category = json.optString("category");
        thumb = json.optString("thumb");
        price = json.optInt("price");
        priceText = formatNumber(price);
        occupation = json.optString("occupation");
    }

    /**
     * A missing price reads as 0, so such a product also counts as free.
     */
    public final boolean isFree() {
        return price <= 0;
    }
}
