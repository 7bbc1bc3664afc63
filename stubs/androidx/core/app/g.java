// Stands in for androidx.core NotificationCompat (obfuscated g) and its Builder d, backed by Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class g {
    public static class d {
        /** Content intent. */
        public PendingIntent f;
        /** Accent colour. */
        public int C;
        /** Local only. */
        public boolean x;
        private final Notification.Builder builder;

        public d(Context context) {
            builder = new Notification.Builder(context, j.CHANNEL);
        }

        /** setContentTitle. */
        public d a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** setContentText. */
        public d b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        /** setAutoCancel. */
        public d a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** setSmallIcon. */
        public d a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** setLargeIcon. */
        public d a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** build. */
        public Notification c() {
            return builder.setContentIntent(f).setColor(C).setLocalOnly(x).build();
        }
    }
}
