// Stands in for androidx.core NotificationCompat and its Builder, backed by Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

public class NotificationCompat {
    public static class Builder {
        public PendingIntent mContentIntent;
        public int mColor;
        public boolean mLocalOnly;
        private final Notification.Builder builder;

        public Builder(Context context) {
            // Always uses the channel "default", where the library's Builder(Context) leaves the
            // channel unset.
            builder = new Notification.Builder(context, NotificationManagerCompat.CHANNEL);
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        public Notification build() {
            return builder.setContentIntent(mContentIntent).setColor(mColor).setLocalOnly(mLocalOnly).build();
        }
    }
}
