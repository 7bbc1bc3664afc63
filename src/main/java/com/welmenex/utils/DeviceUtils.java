/*
 * Supplies a per-device identifier, preferring the system ANDROID_ID and otherwise a UUID stored
 * in private preferences, so repeated calls on one device agree.
 */
package com.welmenex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The device's ANDROID_ID, or, where it has none, a random id made once and kept in prefs.
     */
    public static String getUniqueId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An empty ANDROID_ID is treated like a missing one and falls through to the stored id.
        if (androidId != null && !androidId.isEmpty()) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("uniqueId", null);
        // Only the first call without ANDROID_ID creates a UUID; apply() writes in the background,
        // but the prefs object already returns the new value to later calls.
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("uniqueId", id).apply();
        }
        return id;
    }
}
