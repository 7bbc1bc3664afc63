// Stands in for Glide's RequestManager: starts a request for a URL, as a drawable or as a bitmap.
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {
    private final Context context;

    public RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(String url) {
        return new RequestBuilder(context, false).load(url);
    }

    public RequestBuilder asBitmap() {
        return new RequestBuilder(context, true);
    }
}
