// Stands in for androidx.core NavUtils (obfuscated members), backed by the platform Activity's up navigation.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {
    /** The parent activity's intent (getParentActivityIntent). */
    public static Intent a(Activity activity) {
        return activity.getParentActivityIntent();
    }

    /** Whether going up must start a new task (shouldUpRecreateTask). */
    public static boolean a(Activity activity, Intent upIntent) {
        return activity.shouldUpRecreateTask(upIntent);
    }

    /** Goes up to the parent (navigateUpTo). */
    public static void b(Activity activity, Intent upIntent) {
        activity.navigateUpTo(upIntent);
    }
}
