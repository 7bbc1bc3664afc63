// Stands in for androidx.core ActivityCompat under its obfuscated name a_2.
package androidx.core.app;

import android.app.Activity;

public class a_2 {
    /** finishAfterTransition. */
    public static void b(Activity activity) {
        activity.finishAfterTransition();
    }
}
