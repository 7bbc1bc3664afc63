package com.welmenex.update;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import androidx.core.app.g;
import androidx.core.app.j;

import com.welmenex.api.UpdateResponses;
import com.welmenex.api.notification.NotificationSettings;
import com.welmenex.services.R;

import org.json.JSONObject;

public final class UpdateChecker implements UpdateResponses.JsonResponseListener {

    public UpdateCallback listener;
    public boolean enabled;
    public Context context;
    public String label;
    private int currentVersion;

    /**
     * Holds the version the server's "version" field is compared against in handleResponse.
     */
    public UpdateChecker(Context context, String label, int currentVersion) {
        this.context = context;
        this.label = label;
        this.currentVersion = currentVersion;
    }

    @Override
    public final void handleResponse(JSONObject response) {
        try {
            // optInt and optString return 0 and "" for missing keys. A response without "version"
            // therefore counts as no update unless currentVersion is below 0.
            final VersionInfo currentAppVersionInfo = new VersionInfo();
            currentAppVersionInfo.id = response.optInt("id");
            currentAppVersionInfo.code = response.optString("code");
            currentAppVersionInfo.version = response.optInt("version");
            currentAppVersionInfo.versionName = response.optString("version_name");
            currentAppVersionInfo.name = response.optString("name");
            currentAppVersionInfo.latestChanges = response.optString("latest_changes");
            currentAppVersionInfo.updateLink = response.optString("update_link");
            currentAppVersionInfo.forceUpdateVersion = response.optInt("force_update_version");
            // The check is strictly greater: 823 against currentVersion 822 is an update, but 822
            // against 822 is not.
            final boolean updateAvailable = currentAppVersionInfo.version > currentVersion;
            // enabled only gates the notification. The listener below still gets the result either
            // way.
            if (updateAvailable && this.enabled) {
                final Intent viewIntent = new Intent(Intent.ACTION_VIEW);
                viewIntent.setData(Uri.parse(currentAppVersionInfo.updateLink));
                final PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, viewIntent, 0);
                final g.d builder = new g.d(this.context)
                        .a(this.context.getString(R.string.notification_update_notify_title))
                        .b(this.context.getString(R.string.notification_update_notify_content))
                        .a(true);
                builder.f = contentIntent;
                final g.d iconBuilder = builder
                        .a(R.drawable.ic_notification_update)
                        .a(BitmapFactory.decodeResource(this.context.getResources(), R.mipmap.ic_launcher));
                iconBuilder.C = -16776961;
                iconBuilder.x = true;
                final Notification version = iconBuilder.c();
                final NotificationSettings settings = NotificationSettings.SettingsHolder.get();
                // The notification is built before NotificationSettings is read, and it is posted
                // only when those settings are enabled.
                if (this.context != null && version != null && settings.enabled) {
                    final j manager = j.a(this.context);
                    try {
                        manager.a(version);
                    } catch (SecurityException e) {
                        // Retry with sound and lights only
                        version.defaults = 5;
                        manager.a(version);
                    }
                }
            }
            // Runs whether or not an update exists or a notification was posted. It is skipped
            // only when an earlier step threw.
            if (this.listener != null) {
                this.listener.onUpdateResult(updateAvailable, currentAppVersionInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean hasListener() {
        return this.listener != null;
    }

    @Override
    public final boolean isListenerSet() {
        return this.listener != null;
    }
}
