// Stands in for ExoPlayer's BasePlayer: seekTo and the current window.
package com.google.android.exoplayer2;

public abstract class BasePlayer implements Player {
    public abstract void seekTo(int windowIndex, long positionMs);

    public abstract int getCurrentWindowIndex();
}
