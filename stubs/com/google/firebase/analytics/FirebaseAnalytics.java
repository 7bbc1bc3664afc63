// Stands in for Firebase Analytics: one instance per app, logs what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.util.Log;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
            // Only logs; the library also collects and sends analytics from this point on.
            Log.i("FirebaseAnalytics", "Analytics started for " + context.getPackageName());
        }
        return instance;
    }
}
