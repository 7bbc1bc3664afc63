// Stands in for androidx.core NavUtils, backed by the platform Activity's up navigation.
package androidx.core.app;

import android.app.Activity;
import android.content.Intent;

public class NavUtils {
    public static Intent getParentActivityIntent(Activity activity) {
        return activity.getParentActivityIntent();
    }

    public static boolean shouldUpRecreateTask(Activity activity, Intent upIntent) {
        return activity.shouldUpRecreateTask(upIntent);
    }

    public static void navigateUpTo(Activity activity, Intent upIntent) {
        activity.navigateUpTo(upIntent);
    }
}
