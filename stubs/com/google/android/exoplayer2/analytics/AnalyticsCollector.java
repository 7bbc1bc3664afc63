// Stands in for ExoPlayer's AnalyticsCollector: tracks the media periods it is told of.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.util.ArrayList;

public class AnalyticsCollector implements MediaSourceEventListener {
    public final Tracker mediaPeriodQueueTracker = new Tracker();

    public void onMediaPeriodReleased(int windowIndex, Object mediaPeriodId) {
        mediaPeriodQueueTracker.mediaPeriodInfoQueue.removeIf(
                info -> info.windowIndex == windowIndex && info.mediaPeriodId == mediaPeriodId);
    }

    public static class MediaPeriodInfo {
        public int windowIndex;
        public Object mediaPeriodId;
    }

    /** The media periods in play. */
    public static class Tracker {
        public final ArrayList<MediaPeriodInfo> mediaPeriodInfoQueue = new ArrayList<>();
    }
}
