// Stands in for Fabric: starts the kits it is given; logs them.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

public class Fabric {
    private static Fabric instance;
    public final List<Object> kits;

    private Fabric(List<Object> kits) {
        this.kits = kits;
    }

    public static Fabric with(Context context, Object... kits) {
        // Each call replaces the instance, while the library keeps the first one and ignores later
        // calls.
        instance = new Fabric(Arrays.asList(kits));
        Log.i("Fabric", "Started with " + instance.kits.size() + " kit(s)");
        return instance;
    }
}
