// Stand-in for the Amaroid analytics tracker (net.melsafen.amaroid.AmaroidTracker): records the screens it is told of.
package net.melsafen.amaroid;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AmaroidTracker {

    private static final AmaroidTracker instance = new AmaroidTracker();

    public final List<String> screens = new ArrayList<>();

    public static AmaroidTracker getInstance() {
        return instance;
    }

    public synchronized void trackScreen(Context context, String screen) {
        screens.add(screen);
    }
}
