/*
 * Sends one GET to the content API through JsonRequester and turns its outcome into calls on an
 * ApiListener. execute optionally shows a progress dialog or view, builds the URL from the
 * endpoint for the request code plus the params, and records the tag for bulk cancelling. A
 * received answer is parsed and sorted into data, empty lists or error. A failed request may fall
 * back to the cached copy, read before the fetch, when the server could not be reached. done hides
 * any progress UI on every path, success or failure.
 */
package com.welmenex.irib.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welmenex.network.JsonRequester;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * One request to the content API: the request code picks the endpoint under the server_url
 * setting, the params go as the query, and the JSON object answered goes to the listener.
 */
public class ApiRequest {

    /**
     * Callers implement one name of each shape; the defaults hand each call down its chain, and
     * ApiRequest calls only the head of each chain.
     */
    public interface ApiListener {
        // The answer, a JSON object.
        default void onResponse(int requestCode, JSONObject json) { onRequestSuccess(requestCode, json); }
        /**
         * An implementer that overrides only onDataLoaded still receives onResponse, passed
         * through onRequestSuccess. Overriding none of these makes a success do nothing.
         */
        default void onRequestSuccess(int requestCode, JSONObject json) { onDataLoaded(requestCode, json); }
        default void onDataLoaded(int requestCode, JSONObject json) { onTransactionsLoaded(requestCode, json); }
        default void onTransactionsLoaded(int requestCode, JSONObject json) { }

        // The request ended without data; error is false when the answer held only empty lists,
        // true for an error, empty or unreadable answer.
        // The return value tells whether the listener handled it.
        default boolean onFinished(int requestCode, boolean error) { return onRequestFailed(requestCode, error); }
        /**
         * Each link passes error on unchanged; the final false means the call was not handled.
         */
        default boolean onRequestFailed(int requestCode, boolean error) { return onError(requestCode, error); }
        default boolean onError(int requestCode, boolean error) { return onLoadError(requestCode, error); }
        default boolean onLoadError(int requestCode, boolean error) { return onRequestFailure(requestCode, error); }
        default boolean onRequestFailure(int requestCode, boolean error) { return onPageLoaded(requestCode, error); }
        default boolean onPageLoaded(int requestCode, boolean error) { return false; }

        // No answer reached the app (connection error).
        default boolean onPageSelected(int requestCode) { return onConnectionError(requestCode); }
        default boolean onConnectionError(int requestCode) { return onRequestError(requestCode); }
        default boolean onRequestError(int requestCode) { return onEmptyState(requestCode); }
        default boolean onEmptyState(int requestCode) { return onRequestFailed(requestCode); }
        default boolean onRequestFailed(int requestCode) { return onRequestCancelled(requestCode); }
        default boolean onRequestCancelled(int requestCode) { return onPageError(requestCode); }
        /**
         * The end of the connection-error chain reports the call as not handled.
         */
        default boolean onPageError(int requestCode) { return false; }

        // The server could not be reached and the request allowed the saved copy: success tells
        // whether a copy saved within its minutes answered (after onResponse) or there was none.
        default boolean onRequestCached(int requestCode, boolean success) { return false; }
    }

    /**
     * Several request codes share these two paths; in the table, each START entry is directly
     * followed by a CONFIRM.
     */
    private static final String START = "api/purchase/start", CONFIRM = "api/purchase/confirm";
    /**
     * Endpoint per request code (the index), under the server_url setting.
     */
    private static final String[] PATHS = {"api/categories", "api/products", "api/product", "api/home", null,
            "api/provider", "api/play", null, "api/genres", "api/persons", "api/person", "api/person/like",
            "api/person/photos", "api/comments", "api/rating", "api/rate", "api/comment/vote", "api/comment/report",
            "api/payment/methods", START, CONFIRM, START, CONFIRM, START, CONFIRM, null, null, "api/subscriptions",
            "api/favorite/add", "api/favorite/remove", "api/payment/products", START, CONFIRM, START, CONFIRM,
            "api/transactions", START, CONFIRM, "api/review", null, "api/channels"};

    /**
     * Every tag requests went out under, for RequestCanceller.cancelAll.
     */
    static final Set<String> TAGS = new HashSet<>();

    private final Context context;
    private final Map<String, String> params;
    private final int requestCode;
    private final ApiListener listener;
    private final boolean showLoading;
    private final View progressView;
    /**
     * Created only when showLoading is set; done dismisses it.
     */
    private ProgressDialog dialog;

    /**
     * @param showLoading shows a blocking progress dialog while the request runs
     */
    public ApiRequest(Context context, Map<String, String> params, int requestCode, ApiListener listener, boolean showLoading) {
        this(context, params, requestCode, listener, showLoading, null);
    }

    /**
     * The person detail request (code 10); progressView is shown while it runs.
     */
    public ApiRequest(Context context, Map<String, String> params, ApiListener listener, View progressView) {
        // Fixes the code to 10, where PATHS[10] is api/person, and never shows the blocking
        // dialog.
        this(context, params, 10, listener, false, progressView);
    }

    private ApiRequest(Context context, Map<String, String> params, int requestCode, ApiListener listener, boolean showLoading, View progressView) {
        this.context = context;
        this.params = params;
        this.requestCode = requestCode;
        this.listener = listener;
        this.showLoading = showLoading;
        this.progressView = progressView;
    }

    /**
     * GETs url under tag; the answer is cached for cacheMinutes.
     */
    static void get(Context context, String url, String tag, int cacheMinutes, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        // The tag is recorded before the fetch, so RequestCanceller.cancelAll reaches it even if
        // no answer ever arrives. The set only grows here.
        TAGS.add(tag);
        JsonRequester.requester(context).fetch(url, new HashMap<String, String>(), tag, url, cacheMinutes, listener, errorListener);
    }

    /**
     * The answer without error, or null for an empty, unreadable or error answer.
     */
    static JSONObject parse(String body) {
        try {
            JSONObject json = new JSONObject(body);
            // An object with no keys, or with an error key, counts as no data: {} and
            // {"error":"x"} both give null, while {"items":[]} is returned for noItems to judge.
            return json.length() == 0 || json.has("error") ? null : json;
        } catch (JSONException e) {
            // A body that is not a JSON object, such as an array or an HTML page, also gives null.
            return null;
        }
    }

    /**
     * @param tag          the tag RequestCanceller cancels by
     * @param useCache     every request asks the server; true lets the answer saved less than its
     *                     minutes ago answer when the server can't be reached
     * @param cacheMinutes how long the answer stays saved
     */
    public void execute(String tag, boolean useCache, int cacheMinutes) {
        if (showLoading) {
            // The dialog is indeterminate and cannot be cancelled by the user, so it stays up
            // until done runs.
            dialog = ProgressDialog.show(context, null, null, true, false);
        }
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        // PATHS[requestCode] is looked up directly, so the code must lie within the table.
        String url = JsonRequester.url(context, PATHS[requestCode], params);
        // Read before the fetch drops it.
        final Cache.Entry cached = useCache ? JsonRequester.requester(context).getRequestQueue().cache.get(url) : null;
        get(context, url, tag, cacheMinutes, this::answer, error -> fail(error, useCache, cached));
    }

    private void done() {
        if (dialog != null) {
            dialog.dismiss();
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    private void answer(String body) {
        // The progress UI is cleared before parsing, so it is hidden on every outcome below.
        done();
        JSONObject json = parse(body);
        if (json == null) {
            // The answer was an error, empty or unreadable.
            listener.onFinished(requestCode, true);
        } else if (noItems(json)) {
            listener.onFinished(requestCode, false);
        } else {
            listener.onResponse(requestCode, json);
        }
    }

    /**
     * An answer holding only empty lists (a page past the end) brings no data: the request
     * finished without error.
     */
    static boolean noItems(JSONObject json) {
        // Every key is checked: any value that is not an array, or any non-empty array, means
        // there is data. {"items":[],"more":[]} gives true, while {"items":[],"page":2} gives
        // false because page is a number.
        for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            Object value = json.opt(keys.next());
            if (!(value instanceof org.json.JSONArray) || ((org.json.JSONArray) value).length() > 0) return false;
        }
        return true;
    }

    private void fail(VolleyError error, boolean useCache, Cache.Entry cached) {
        // networkResponse is null only when no HTTP answer came back; an HTTP error status skips
        // the cache and goes to onFinished with error true.
        if (error.networkResponse == null && useCache) {
            // softTtl is a time in milliseconds; once it has passed, the saved copy is not used.
            if (cached != null && cached.softTtl > System.currentTimeMillis()) {
                // answer hides the progress UI and runs the copy through the same parse and empty
                // checks as a live answer, so onRequestCached(true) comes after onResponse or
                // onFinished.
                answer(new String(cached.data));
                listener.onRequestCached(requestCode, true);
                return;
            }
            // No usable copy: the request then falls through to the connection-error path below.
            listener.onRequestCached(requestCode, false);
        }
        done();
        if (error.networkResponse == null) {
            // The head of the connection-error chain.
            listener.onPageSelected(requestCode);
        } else {
            listener.onFinished(requestCode, true);
        }
    }
}
