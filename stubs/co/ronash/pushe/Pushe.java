// Stands in for Pushe (push notifications): logs the start and keeps a per-install id in SharedPreferences.
package co.ronash.pushe;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class Pushe {
    private static final String PREFS = "pushe";

    public static void initialize(Context context, boolean showGooglePlayDialog) {
        // Only logs the id here, showGooglePlayDialog is ignored, and nothing registers for push
        // messages as Pushe's own initialize does.
        Log.i("Pushe", "Initialized, id " + getPusheId(context));
    }

    public static String getPusheId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = "pid_" + UUID.randomUUID().toString().replace("-", "").substring(0, 20);
            prefs.edit().putString("id", id).apply();
        }
        return id;
    }
}
