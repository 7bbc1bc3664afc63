// Stands in for ExoPlayer's AnalyticsCollector (obfuscated a.a_2): tracks the media periods it is told of.
package com.google.android.exoplayer2.a;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.util.ArrayList;

public class a_2 implements MediaSourceEventListener {
    public final Tracker b = new Tracker();

    /** onMediaPeriodReleased() */
    public void b(int windowIndex, Object mediaPeriodId) {
        b.a.removeIf(info -> info.c == windowIndex && info.a == mediaPeriodId);
    }

    /** MediaPeriodInfo */
    public static class b {
        public int c;
        public Object a;
    }

    /** The media periods in play. */
    public static class Tracker {
        public final ArrayList<b> a = new ArrayList<>();
    }
}
