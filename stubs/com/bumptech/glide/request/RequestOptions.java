// Stands in for Glide's RequestOptions: placeholder, error, crop and scale.
package com.bumptech.glide.request;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;

public class RequestOptions implements Cloneable {
    /** Flags: 0x10 = errorPlaceholder is set, 0x20 = errorId is set. */
    public int fields;
    public Drawable errorPlaceholder;
    public int errorId;
    /** Set while the options must be cloned before a change. */
    public boolean isAutoCloneEnabled;
    public int placeholderId;
    public CircleCrop transformation;
    public ImageView.ScaleType scaleType;

    public RequestOptions placeholder(int resId) {
        placeholderId = resId;
        return this;
    }

    /** The bitmap goes through transformation once decoded. */
    public RequestOptions transform(DownsampleStrategy strategy, CircleCrop transformation) {
        this.transformation = transformation;
        return this;
    }

    @Override
    public RequestOptions clone() {
        try {
            RequestOptions copy = (RequestOptions) super.clone();
            copy.isAutoCloneEnabled = false;
            return copy;
        } catch (CloneNotSupportedException ex) {
            throw new AssertionError(ex);
        }
    }

    /** The options themselves, once changed. */
    public RequestOptions selfOrThrowIfLocked() {
        // This never throws, while Glide throws when the options are locked.
        return this;
    }

    public RequestOptions centerCrop() {
        // centerCrop and fitCenter here only set the ImageView scale type that is applied on
        // success, while Glide's versions transform the bitmap.
        scaleType = ImageView.ScaleType.CENTER_CROP;
        return this;
    }

    public RequestOptions fitCenter() {
        scaleType = ImageView.ScaleType.FIT_CENTER;
        return this;
    }
}
