// Stands in for androidx.core NotificationManagerCompat (obfuscated j), posting to the platform NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

public class j {
    static final String CHANNEL = "default";
    private static final int ID = 1;
    private final NotificationManager manager;

    private j(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** from. */
    public static j a(Context context) {
        return new j(context);
    }

    /** notify, under one fixed id and the builder's channel. */
    public void a(Notification notification) {
        if (manager.getNotificationChannel(CHANNEL) == null)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT));
        manager.notify(ID, notification);
    }
}
