// Stands in for ExoPlayer's AudioFocusManager: no audio manager, so focus is never asked.
package com.google.android.exoplayer2.audio;

import android.media.AudioManager;

public class AudioFocusManager {
    public AudioManager audioManager;

    /** 1 = play when ready. */
    public int requestAudioFocus() {
        return 1;
    }
}
