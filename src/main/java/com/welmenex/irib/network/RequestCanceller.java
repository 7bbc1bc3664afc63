/*
 * Stops network work through the shared JsonRequester queue: requests are cancelled by tag, either
 * one tag or every tag in ApiRequest.TAGS, and the queue's cache can be emptied.
 */
package com.welmenex.irib.network;

import android.content.Context;

import com.welmenex.network.JsonRequester;

/**
 * Cancels the app's requests and clears Volley's disk cache.
 */
public final class RequestCanceller {

    private RequestCanceller() {
    }

    /**
     * Cancels the requests sent under tag.
     */
    public static void cancel(Context context, String tag) {
        JsonRequester.requester(context).getRequestQueue().cancelAll(tag);
    }

    public static void cancelAll(Context context) {
        // Requests sent under a tag that is not listed in TAGS keep running.
        for (String tag : ApiRequest.TAGS) {
            cancel(context, tag);
        }
    }

    public static void clearCache(Context context) {
        JsonRequester.requester(context).getRequestQueue().cache.clear();
    }
}
