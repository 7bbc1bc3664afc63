/*
 * Holds a tag's slug and name, and can travel in a Bundle or Intent as a Parcelable.
 */
package com.welmenex.irib.market.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag or genre of a product: its id, which product lists filter by as "tag", and its name.
 */
public class ProductTag implements Parcelable {
    public String slug;
    public String name;

    /**
     * The id argument is stored as slug.
     */
    public ProductTag(String id, String name) {
        this.slug = id;
        this.name = name;
    }

    public ProductTag(Parcel in) {
        slug = in.readString();
        name = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written slug first, then name. The Parcel constructor reads them in the same order, so
        // the two must change together.
        dest.writeString(slug);
        dest.writeString(name);
    }

    /**
     * Required by Parcelable to rebuild single tags and arrays of tags from a Parcel.
     */
    public static final Creator<ProductTag> CREATOR = new Creator<ProductTag>() {
        @Override
        public ProductTag createFromParcel(Parcel source) {
            return new ProductTag(source);
        }

        @Override
        public ProductTag[] newArray(int size) {
            return new ProductTag[size];
        }
    };
}
