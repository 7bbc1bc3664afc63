/*
 * Logs usage events under the app key and pusheId held in static fields, and on register starts
 * the update check for the running app. initialize stores both ids, so any event logged before it
 * shows them as null. register reads the installed versionCode and builds an UpdateChecker named
 * with the app's label. It then passes that checker to UpdateResponses.check as the listener for
 * the server's answer.
 */
package com.welmenex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.welmenex.api.UpdateResponses;
import com.welmenex.update.UpdateCallback;
import com.welmenex.update.UpdateChecker;

/**
 * The maker's analytics setup: events are written to the log, keyed by the app key and Pushe id.
 * register also starts the update check whose result goes to the app's UpdateCallback.
 */
public final class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";

    /**
     * Shared by every logEvent call; initialize is the only place that sets them.
     */
    private static String appKey;
    private static String pusheId;

    private AnalyticsHelper() {
    }

    public static void initialize(Context context, String key, String pusheId) {
        AnalyticsHelper.appKey = key;
        AnalyticsHelper.pusheId = pusheId;
        logEvent("initialize", context.getPackageName());
    }

    public static void register(Context context, UpdateCallback app) {
        int version;
        try {
            // If the PackageManager does not find the package, the version falls back to 0, and 0
            // is still sent in the update query.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            version = 0;
        }
        logEvent("register", context.getPackageName() + " " + version);
        UpdateChecker checker = new UpdateChecker(context, context.getApplicationInfo().loadLabel(context.getPackageManager()).toString(), version);
        // The listener and the enabled flag are set before check hands the checker to the request.
        checker.listener = app;
        checker.enabled = true;
        new UpdateResponses(context).check(context.getPackageName(), version, checker);
    }

    private static void logEvent(String name, String value) {
        Log.i(TAG, "event " + name + " [" + appKey + "/" + pusheId + "]: " + value);
    }
}
