// Stand-in for the billing SDK's static facade (net.melsafen.jhub.CharkhoneSdkApp).
package net.melsafen.jhub;

import android.content.Context;

public final class CharkhoneSdkApp {

    /** A host's veto on the phone number; false ends the purchase with RESPONSE_CODE 9. */
    public interface Callback {
        boolean nextStep(String msisdn);
    }

    private static Context context;
    private static String[] secrets;
    private static Callback callback;

    public static void initSdk(Context app, String[] keys) {
        context = app.getApplicationContext();
        secrets = keys;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getInstance() {
        return context;
    }

    /** No host in this app registers a callback. */
    public static Callback getCallback() {
        return callback;
    }

    /** The host configures no colours: each key reads as null and the layouts' own colours stay. */
    public static String getConfig(String key) {
        return null;
    }

    public static String getThemeValue(String key) {
        return getConfig(key);
    }
}
