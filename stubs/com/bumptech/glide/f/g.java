// Stands in for Glide's RequestOptions under its obfuscated name f.g: placeholder, error, crop and scale.
package com.bumptech.glide.f;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.b.d.a.i;
import com.bumptech.glide.b.d.a.k;

public class g implements Cloneable {
    /** Flags: 0x10 = error drawable e is set, 0x20 = error resource f is set. */
    public int a;
    public Drawable e;
    public int f;
    /** Set while the options must be cloned before a change. */
    public boolean v;
    public int placeholderId;
    public i transformation;
    public ImageView.ScaleType scaleType;

    /** placeholder(resId) */
    public g a(int resId) {
        placeholderId = resId;
        return this;
    }

    /** transform(): the bitmap goes through transformation once decoded. */
    public g b(k strategy, i transformation) {
        this.transformation = transformation;
        return this;
    }

    /** clone() */
    public g c() {
        try {
            g copy = (g) clone();
            copy.v = false;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The options themselves, once changed. */
    public g h() {
        return this;
    }

    /** centerCrop() */
    public g e() {
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    /** fitCenter() */
    public g d() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }
}
