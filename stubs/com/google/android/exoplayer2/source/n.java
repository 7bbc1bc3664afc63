// Stands in for ExoPlayer's MediaSource (obfuscated source.n): event listeners are added and removed.
package com.google.android.exoplayer2.source;

import android.os.Handler;

public interface n {
    /** removeEventListener() */
    void a(MediaSourceEventListener listener);

    /** addEventListener() */
    void a(Handler handler, MediaSourceEventListener listener);
}
