// Stands in for ExoPlayer's AdaptiveTrackSelection (obfuscated trackselection.a_2) and its Factory (a_3).
package com.google.android.exoplayer2.trackselection;

public class a_2 {
    public static class a_3 {
    }
}
