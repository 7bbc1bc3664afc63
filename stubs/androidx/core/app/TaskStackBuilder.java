// Stands in for androidx.core TaskStackBuilder, backed by the platform TaskStackBuilder.
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    /** The source context. */
    public Context mSourceContext;
    private final android.app.TaskStackBuilder stack;

    private TaskStackBuilder(Context context) {
        mSourceContext = context;
        stack = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
        stack.addParentStack(sourceActivityName);
        return this;
    }

    public TaskStackBuilder addNextIntent(Intent nextIntent) {
        stack.addNextIntent(nextIntent);
        return this;
    }

    public void startActivities() {
        stack.startActivities();
    }
}
