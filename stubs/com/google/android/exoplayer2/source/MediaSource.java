// Stands in for ExoPlayer's MediaSource: event listeners are added and removed.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public interface MediaSource {
    void removeEventListener(MediaSourceEventListener listener);

    void addEventListener(Handler handler, MediaSourceEventListener listener);
}
