// Stands in for androidx.core TaskStackBuilder, backed by the platform TaskStackBuilder.
package androidx.core.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
    /** The source context. */
    public Context a;
    private final android.app.TaskStackBuilder stack;

    private TaskStackBuilder(Context context) {
        a = context;
        stack = android.app.TaskStackBuilder.create(context);
    }

    public static TaskStackBuilder create(Context context) {
        return new TaskStackBuilder(context);
    }

    public TaskStackBuilder addParentStack(ComponentName sourceActivityName) {
        stack.addParentStack(sourceActivityName);
        return this;
    }

    /** addNextIntent. */
    public TaskStackBuilder a(Intent nextIntent) {
        stack.addNextIntent(nextIntent);
        return this;
    }

    /** startActivities. */
    public void a() {
        stack.startActivities();
    }
}
