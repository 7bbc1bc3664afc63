// Stands in for Crashlytics Answers (analytics): logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers instance;
    /** Set when Firebase mode is on; events are then not logged. */
    public boolean firebaseEnabled;
    public SessionAnalyticsManager analyticsManager = new SessionAnalyticsManager();

    public Answers() {
        instance = this;
    }

    public static synchronized Answers getInstance() {
        // The first call here makes an instance, while real Answers comes from Fabric, which
        // throws if Fabric was not initialised.
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    /** Warns that method is not logged in Firebase mode. */
    public static void logFirebaseModeEnabledWarning(String method) {
        Log.w(TAG, method + " is not logged: Firebase mode is on");
    }

    public void logCustom(CustomEvent event) {
        if (firebaseEnabled) {
            logFirebaseModeEnabledWarning("logCustom");
        } else {
            analyticsManager.onCustom(event);
        }
    }

    /** The session's event log. */
    public static class SessionAnalyticsManager {
        public void onCustom(CustomEvent event) {
            Log.i(TAG, "Event " + event);
        }

        public void onPredefined(PredefinedEvent event) {
            Log.i(TAG, "Event " + event);
        }
    }
}
