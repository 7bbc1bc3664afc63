/*
 * Restarts the app in one call that must be a caller's last step: it starts the launch intent,
 * finishes the calling activity if there is one, then kills the process, so nothing after it runs.
 */
package com.welmenex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

/**
 * Restarts the app: its launcher activity starts in a new task and this process ends.
 */
public final class ProcessPhoenix {

    private ProcessPhoenix() {
    }

    public static void triggerRebirth(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Without a launch intent nothing is started, yet the process is still killed.
        if (intent != null) {
            // CLEAR_TASK with NEW_TASK drops the old task's activities, so the launcher activity
            // starts alone.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        Process.killProcess(Process.myPid());
    }
}
