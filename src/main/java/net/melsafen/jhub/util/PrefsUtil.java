/*
 * Thin wrappers over the SDK's private SharedPreferences, fetched through CharkhoneSdkApp's
 * context on every call. Writes use apply, so they update memory at once and reach disk in the
 * background.
 */
package net.melsafen.jhub.util;

import android.content.SharedPreferences;

import net.melsafen.jhub.CharkhoneSdkApp;

public final class PrefsUtil {

    /**
     * One hour in milliseconds: 60*60*1000 = 3,600,000.
     */
    public static long cacheTimeMillis = 1 * 60 * 60 * 1000;
    private static SharedPreferences getPrefs() {
        return CharkhoneSdkApp.getContext().getSharedPreferences("charkhone_inapp_sdk", android.content.Context.MODE_PRIVATE);
    }

    public static String getString2(String name) {
        return getPrefs().getString(name, null);
    }

    public static void putString2(String name, String value) {
        getPrefs().edit().putString(name, value).apply();
    }

    public static void putLong2(String name, long value) {
        getPrefs().edit().putLong(name, value).apply();
    }

    public static long getLong2(String name) {
        // A missing key reads as 0, just as a missing string reads as null in getString2.
        return getPrefs().getLong(name, 0);
    }

    public static void remove2(String name) {
        getPrefs().edit().remove(name).apply();
    }

    public static String getStringWithDefault(String name, String defaultValue) {
        return getPrefs().getString(name, defaultValue);
    }


}
