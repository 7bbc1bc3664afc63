/*
 * Builds request URLs from the server_url resource and sends them as GETs through one shared
 * VolleyRequester. get parses the body as a JSON object and calls either onJson or onFailure,
 * never both, and turns network errors and unparsable bodies alike into a text reason.
 */
package com.welmenex.network;

import android.content.Context;
import android.net.Uri;

import com.welmenex.services.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * GETs a path under the server_url setting through VolleyRequester and hands back the JSON object.
 */
public final class JsonRequester {

    public interface Callback {
        void onJson(JSONObject json);

        void onFailure(String reason);
    }

    private static VolleyRequester requester;
    private static Context requesterContext;

    private JsonRequester() {
    }

    /**
     * The path is appended straight after server_url and each query entry is URL-encoded, so
     * "service/gift" with code "a b" ends in "service/gift?code=a%20b"; query must not be null.
     */
    public static String url(Context context, String path, Map<String, String> query) {
        Uri.Builder builder = Uri.parse(context.getString(R.string.server_url) + path).buildUpon();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    // One queue per application, so every client shares Volley's threads and disk cache.
    public static synchronized VolleyRequester requester(Context context) {
        Context app = context.getApplicationContext();
        // A new queue is built only when none exists or the application context has changed;
        // synchronized keeps two first callers from building two queues.
        if (requester == null || requesterContext != app) {
            requester = new VolleyRequester(app);
            requesterContext = app;
        }
        return requester;
    }

    public static void get(Context context, String path, Map<String, String> query, String tag, final Callback callback) {
        String url = url(context, path, query);
        requester(context).fetch(url, new HashMap<String, String>(), tag, url, body -> {
            JSONObject json;
            try {
                json = new JSONObject(body);
            } catch (JSONException e) {
                // Parse errors and Volley errors both end in onFailure; a null error message
                // arrives as the text "null".
                callback.onFailure("bad response: " + e.getMessage());
                return;
            }
            callback.onJson(json);
        }, error -> callback.onFailure(String.valueOf(error.getMessage())));
    }
}
