// Stands in for ExoPlayer's BasePlayer (obfuscated a_2): seekTo and the current window.
package com.google.android.exoplayer2;

public abstract class a_2 implements Player {
    /** seekTo(windowIndex, positionMs) */
    public abstract void a(int windowIndex, long positionMs);

    /** getCurrentWindowIndex() */
    public abstract int p();
}
