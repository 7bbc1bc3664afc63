// Stand-in for the billing SDK's foreground tracker (net.melsafen.jhub.jstore.activity.ForegroundTracker).
package net.melsafen.jhub.jstore.activity;

import android.app.Activity;

public class ForegroundTracker {

    /** The SDK screen now in the foreground, or null. */
    public static Activity foreground;

    public ForegroundTracker(Activity activity) {
    }

    public void onResumed(Activity activity) {
        foreground = activity;
    }

    public void onPaused(Activity activity) {
        if (foreground == activity)
            foreground = null;
    }
}
