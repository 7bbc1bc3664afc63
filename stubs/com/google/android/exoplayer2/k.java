// Stands in for ExoPlayerFactory (obfuscated k): newSimpleInstance(context, trackSelector).
package com.google.android.exoplayer2;

import android.content.Context;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

public class k {
    public static af a(Context context, DefaultTrackSelector trackSelector) {
        return new af(context, trackSelector);
    }
}
