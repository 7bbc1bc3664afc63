// Stands in for ExoPlayer's AudioFocusManager (obfuscated b.d): no audio manager, so focus is never asked.
package com.google.android.exoplayer2.b;

import android.media.AudioManager;

public class d {
    public AudioManager a;

    /** requestAudioFocus(): 1 = play when ready. */
    public int a() {
        return 1;
    }
}
