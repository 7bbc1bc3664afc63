/*
 * Keeps the auth token under one key in the SDK's preferences through PrefsUtil; getAuthToken
 * returns null until a token is set, and again after removeAccount.
 */
package net.melsafen.jhub.util;

import androidx.annotation.Keep;

public class AccountUtil {

    private static final String PREFS_AUTH_TOKEN = "PREFS_AUTH_TOKEN";

    public static String getAuthToken() {
        return PrefsUtil.getString2(
                PREFS_AUTH_TOKEN);
    }

    public static void setAuthToken(String authToken) {
        PrefsUtil.putString2(
                PREFS_AUTH_TOKEN, authToken);
    }

    @Keep
    public static void removeAccount() {
        PrefsUtil.remove2(PREFS_AUTH_TOKEN);
    }
}
