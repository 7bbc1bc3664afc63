// Stands in for ExoPlayer's Assertions.
package com.google.android.exoplayer2.util;

public class Assertions {
    /**
     * These always check, whereas ExoPlayer skips them when its assertions flag is off.
     */
    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
