/*
 * Sends one uncached profile GET through ApiRequest.get and maps its outcome onto
 * ApiRequest2.ApiListener. An unreadable or error answer calls handleResultCode; a logout clears
 * the stored user preferences and reports onLoginRequired; any other answer goes to onResponse. A
 * missing connection is retried once if the listener agrees, a 401 ends the session, and any other
 * HTTP error is handled as a result-code failure.
 */
package com.welmenex.irib.network;

import android.content.Context;

import com.android.volley.VolleyError;
import com.welmenex.network.JsonRequester;

import org.json.JSONObject;

import java.util.Map;

/**
 * A profile request: the request code picks the endpoint under the server_url setting, the params
 * go as the query, and the outcome goes to the listener.
 */
public class ApiRequest2 {

    /**
     * Callers implement one name of each shape; the defaults hand each call down its chain, and
     * ApiRequest2 calls only the head of each chain.
     */
    public interface ApiListener {
        // The answer, a JSON object.
        default void onResponse(int requestCode, JSONObject json) { onDataLoaded(requestCode, json); }
        default void onDataLoaded(int requestCode, JSONObject json) { }

        // No answer reached the app (connection error); true sends the request once more.
        default boolean shouldRetry() { return onConnectionError(); }
        default boolean onConnectionError() { return false; }

        // An error, empty or unreadable answer; the return value tells whether it was handled.
        default boolean handleResultCode(int requestCode) { return onErrorResponse(requestCode); }
        default boolean onErrorResponse(int requestCode) { return onEmptyResponse(requestCode); }
        default boolean onEmptyResponse(int requestCode) { return false; }

        // The session is over: the server asks for a login, or the logout went through.
        default void onLoginRequired(int requestCode) { handleAction(requestCode); }
        default void handleAction(int requestCode) { onSkipped(requestCode); }
        default void onSkipped(int requestCode) { }
    }

    private static final String LOGOUT = "api/logout";
    /**
     * Endpoint per request code (the index): 1 the profile after a login, 2 the profile, 5 save
     * the profile, 6 log out.
     */
    private static final String[] PATHS = {null, "api/profile", "api/profile", null, null, "api/profile/save", LOGOUT};

    private final Context context;
    private final Map<String, String> params;
    private final int requestCode;
    private final ApiListener listener;
    /**
     * Never reset, so each ApiRequest2 object retries at most once across all its execute calls.
     */
    private boolean retried;

    public ApiRequest2(Context context, Map<String, String> params, int requestCode, ApiListener listener) {
        this.context = context;
        this.params = params;
        this.requestCode = requestCode;
        this.listener = listener;
    }

    public void execute(final String tag) {
        // The answer is cached for 0 minutes, and the tag also goes into ApiRequest.TAGS for bulk
        // cancelling.
        ApiRequest.get(context, JsonRequester.url(context, PATHS[requestCode], params), tag, 0, body -> {
            JSONObject json = ApiRequest.parse(body);
            if (json == null) {
                listener.handleResultCode(requestCode);
            } else if (LOGOUT.equals(PATHS[requestCode])) {
                // The stored login is dropped with the server's session.
                context.getSharedPreferences("user", Context.MODE_PRIVATE).edit().clear().commit();
                // A logout reports onLoginRequired instead of onResponse, so listeners see the
                // session end the same way as after a 401.
                listener.onLoginRequired(requestCode);
            } else {
                listener.onResponse(requestCode, json);
            }
        }, (VolleyError error) -> {
            if (error.networkResponse == null) {
                // The listener is asked only on the first connection failure. When it declines, or
                // after the retry has run, nothing more is reported for that failure.
                if (!retried && listener.shouldRetry()) {
                    retried = true;
                    // Runs again with the same URL, tag and listener.
                    execute(tag);
                }
            } else if (error.networkResponse.statusCode == 401) {
                // A 401 means the server wants a login, whatever the endpoint.
                listener.onLoginRequired(requestCode);
            } else {
                listener.handleResultCode(requestCode);
            }
        });
    }
}
