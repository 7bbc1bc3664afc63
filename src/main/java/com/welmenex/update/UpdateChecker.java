/*
 * Turns an update-server JSON reply into a VersionInfo and compares its version number with the
 * current build. When the reply is newer and the checker is enabled, it posts a notification that
 * opens the update link. The result then goes to the optional UpdateCallback listener whether or
 * not an update was found. The constructor sets neither listener nor enabled, so enabled starts
 * false until a caller sets these public fields.
 */
package com.welmenex.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.welmenex.api.UpdateResponses;
import com.welmenex.api.notification.NotificationSettings;
import com.welmenex.services.R;

import org.json.JSONObject;

public final class UpdateChecker implements UpdateResponses.JsonResponseListener {

    public UpdateCallback listener;
    /**
     * Controls only the notification, not the listener call.
     */
    public boolean enabled;
    public Context context;
    public String label;
    private int currentVersion;

    public UpdateChecker(Context context, String label, int currentVersion) {
        this.context = context;
        this.label = label;
        this.currentVersion = currentVersion;
    }

    @Override
    public final void handleResponse(JSONObject response) {
        try {
            final VersionInfo versionInfo = new VersionInfo();
            // optInt returns 0 for a missing or non-numeric key, so a reply with no "version" is
            // never counted as newer.
            versionInfo.id = response.optInt("id");
            versionInfo.code = response.optString("code");
            versionInfo.version = response.optInt("version");
            versionInfo.versionName = response.optString("version_name");
            versionInfo.name = response.optString("name");
            versionInfo.latestChanges = response.optString("latest_changes");
            versionInfo.updateLink = response.optString("update_link");
            versionInfo.forceUpdateVersion = response.optInt("force_update_version");
            // The comparison is strict: with currentVersion 822, a reply version of 823 notifies
            // and 822 does not.
            final boolean updateAvailable = versionInfo.version > currentVersion;
            if (updateAvailable && this.enabled) {
                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(versionInfo.updateLink));
                // Tapping the notification opens the update link in whichever app handles it.
                final PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, viewIntent, 0);
                final NotificationCompat.Builder builder = new NotificationCompat.Builder(this.context)
                        .setContentTitle(this.context.getString(R.string.notification_update_notify_title))
                        .setContentText(this.context.getString(R.string.notification_update_notify_content))
                        .setAutoCancel(true);
                builder.mContentIntent = contentIntent;
                final NotificationCompat.Builder iconBuilder = builder
                        .setSmallIcon(R.drawable.ic_notification_update)
                        .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher));
                // Sets a blue accent, and local-only keeps the notification off bridged devices.
                iconBuilder.mColor = Color.BLUE;
                iconBuilder.mLocalOnly = true;
                final Notification notification = iconBuilder.build();
                // The global notification settings can still suppress the notification even when
                // enabled is true.
                final NotificationSettings settings = NotificationSettings.SettingsHolder.get();
                if (this.context != null && notification != null && settings.enabled) {
                    final NotificationManagerCompat manager = NotificationManagerCompat.from(this.context);
                    try {
                        // The fixed id 1 makes a newer notification replace an earlier one instead
                        // of adding another.
                        manager.notify(1, notification);
                    } catch (SecurityException e) {
                        // Retry with sound and lights only
                        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
                        manager.notify(1, notification);
                    }
                }
            }
            // Reached whether or not a notification was shown, as long as nothing above has
            // thrown.
            if (this.listener != null) {
                this.listener.onUpdateResult(updateAvailable, versionInfo);
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is only printed, and if it
            // happens before the listener call the listener is never told.
            e.printStackTrace();
        }
    }

    /**
     * Returns the same answer as isListenerSet.
     */
    @Override
    public final boolean hasListener() {
        return this.listener != null;
    }

    @Override
    public final boolean isListenerSet() {
        return this.listener != null;
    }
}
