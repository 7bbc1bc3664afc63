// Stands in for ExoPlayer's DefaultTrackSelector: keeps the track selection factory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
    public final a_2.a_3 factory;

    public DefaultTrackSelector(a_2.a_3 factory) {
        this.factory = factory;
    }
}
