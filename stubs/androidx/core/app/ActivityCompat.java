// Stands in for androidx.core ActivityCompat: starts activities with an options bundle and finishes after the transition.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ActivityCompat {
    public static void startActivity(Context context, Intent intent, Bundle options) {
        context.startActivity(intent, options);
    }

    public static void finishAfterTransition(Activity activity) {
        activity.finishAfterTransition();
    }
}
