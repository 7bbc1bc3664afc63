// Stands in for ExoPlayer's Assertions (obfuscated h.a_2).
package com.google.android.exoplayer2.h;

public class a_2 {
    /** checkState() */
    public static void b(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }

    /** checkArgument() */
    public static void a(boolean argument) {
        if (!argument) {
            throw new IllegalArgumentException();
        }
    }

    /** checkNotNull() */
    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        }
        return reference;
    }
}
