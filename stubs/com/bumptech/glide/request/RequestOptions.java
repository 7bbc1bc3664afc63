// Stands in for Glide's RequestOptions under its plain name; the same options as f.g.
package com.bumptech.glide.request;

import com.bumptech.glide.f.g;

public class RequestOptions extends g {
    public RequestOptions placeholder(int resId) {
        a(resId);
        return this;
    }
}
