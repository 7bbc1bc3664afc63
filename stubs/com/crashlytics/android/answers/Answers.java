// Stands in for Crashlytics Answers (analytics): logs the events it is given.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers instance;
    /** Set when Firebase mode is on; events are then not logged. */
    public boolean a;
    public Events b_3 = new Events();

    public Answers() {
        instance = this;
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    /** Warns that method is not logged in Firebase mode. */
    public static void a(String method) {
        Log.w(TAG, method + " is not logged: Firebase mode is on");
    }

    public void logCustom(CustomEvent event) {
        if (a) {
            a("logCustom");
        } else {
            b_3.a(event);
        }
    }

    /** The session's event log; a() records a predefined event. */
    public static class Events {
        public void a(AnswersEvent event) {
            Log.i(TAG, "Event " + event);
        }
    }
}
