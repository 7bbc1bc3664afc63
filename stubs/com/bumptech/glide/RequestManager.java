// Stands in for Glide's RequestManager: starts a request for a URL, as a drawable or (e) as a bitmap.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, false).a(url);
    }

    public RequestBuilder a(String url) {
        return load(url);
    }

    /** asBitmap() */
    public RequestBuilder e() {
        return new RequestBuilder(context, true);
    }
}
