/*
 * Holds optional filter values for a product listing and turns them into request parameters or a
 * Parcel. addParams copies each non-empty field into a map the caller supplies, under the matching
 * name from paramNames, while writeToParcel and the Parcel constructor move all fourteen fields as
 * one string array. The field order in paramNames, addParams, writeToParcel and the Parcel
 * constructor must stay the same, since each of them relies on position alone.
 */
package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Map;

public class ListParams implements Parcelable {
    public String category;
    public String noCategory;
    public String provider;
    public String search;
    public String tag;
    public String sort;
    public String owned;
    public String productsInPack;
    public String packsOfProduct;
    public String minPrice;
    public String maxPrice;
    public String person;
    public String group;
    public String favorite;

    /**
     * Keys by position: index 0 is used for category and index 13 for favorite, in the same order
     * as addParams.
     */
    public static final String[] paramNames = new String[]{
            "cat", "nocat", "provider", "search", "tag",
            "sort", "owned", "productsinpack",
            "packsofproduct", "minprice", "maxprice",
            "person", "group", "favorite"
    };

    /**
     * Null or empty values are skipped, so an unset filter adds no key at all rather than an empty
     * one. A value that is present overwrites any entry already in dest under that key.
     */
    private static void putIfNotEmpty(Map<String, String> dest, String key, String value) {
        if(value != null && value.length() > 0) {
            dest.put(key, value);
        }
    }

    /**
     * Adds to the map without clearing it, so the caller's existing entries stay unless a set
     * field uses the same key.
     */
    public final void addParams(Map<String, String> outParams) {
        putIfNotEmpty(outParams, paramNames[0], category);
        putIfNotEmpty(outParams, paramNames[1], noCategory);
        putIfNotEmpty(outParams, paramNames[2], provider);
        putIfNotEmpty(outParams, paramNames[3], search);
        putIfNotEmpty(outParams, paramNames[4], tag);
        putIfNotEmpty(outParams, paramNames[5], sort);
        putIfNotEmpty(outParams, paramNames[6], owned);
        putIfNotEmpty(outParams, paramNames[7], productsInPack);
        putIfNotEmpty(outParams, paramNames[8], packsOfProduct);
        putIfNotEmpty(outParams, paramNames[9], minPrice);
        putIfNotEmpty(outParams, paramNames[10], maxPrice);
        putIfNotEmpty(outParams, paramNames[11], person);
        putIfNotEmpty(outParams, paramNames[12], group);
        putIfNotEmpty(outParams, paramNames[13], favorite);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The array order here must match the reads in ListParams(Parcel).
        dest.writeStringArray(new String[]{
                category, noCategory, provider,
                search, tag, sort, owned,
                productsInPack, packsOfProduct,
                minPrice, maxPrice,
                person, group, favorite
        });
    }

    public ListParams() {
    }

    public ListParams(Parcel in) {
        // The length must equal the fourteen strings written by writeToParcel, because
        // Parcel.readStringArray rejects an array of a different size. Fields that were null come
        // back as null.
        String[] data = new String[14];
        in.readStringArray(data);

        this.category = data[0];
        this.noCategory = data[1];
        this.provider = data[2];
        this.search = data[3];
        this.tag = data[4];
        this.sort = data[5];
        this.owned = data[6];
        this.productsInPack = data[7];
        this.packsOfProduct = data[8];
        this.minPrice = data[9];
        this.maxPrice = data[10];
        this.person = data[11];
        this.group = data[12];
        this.favorite = data[13];
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return new ListParams(source);
        }

        @Override
        public Object[] newArray(int size) {
            return new ListParams[size];
        }
    };
}
