// Stands in for ExoPlayer's AudioFocusManager: no audio manager, so focus is never asked.
package com.google.android.exoplayer2.audio;

import android.media.AudioManager;

public class AudioFocusManager {
    public static final int PLAYER_COMMAND_DO_NOT_PLAY = -1;
    public static final int PLAYER_COMMAND_WAIT_FOR_CALLBACK = 0;
    public static final int PLAYER_COMMAND_PLAY_WHEN_READY = 1;

    public AudioManager audioManager;

    public int requestAudioFocus() {
        // Always grants focus without asking the system.
        return PLAYER_COMMAND_PLAY_WHEN_READY;
    }
}
