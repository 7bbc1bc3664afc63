// Stands in for ExoPlayer's SimpleExoPlayer: keeps the media source, play state, position and listeners; renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioFocusManager;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer extends BasePlayer {
    /** The media source last prepared. */
    public MediaSource mediaSource;
    public AnalyticsCollector analyticsCollector = new AnalyticsCollector();
    public Handler eventHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    public AudioFocusManager audioFocusManager = new AudioFocusManager();
    public Impl player = new Impl();
    /** The video format; stays null, as nothing is decoded. */
    public Object videoFormat;
    public final Context context;
    public final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int windowIndex;
    private long positionMs;

    public SimpleExoPlayer(Context context, DefaultTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        updatePlayWhenReady(playWhenReady, audioFocusManager.audioManager == null
                ? AudioFocusManager.PLAYER_COMMAND_PLAY_WHEN_READY
                : playWhenReady ? audioFocusManager.requestAudioFocus() : AudioFocusManager.PLAYER_COMMAND_DO_NOT_PLAY);
    }

    public void updatePlayWhenReady(boolean playWhenReady, int playerCommand) {
        boolean play = playWhenReady && playerCommand != AudioFocusManager.PLAYER_COMMAND_DO_NOT_PLAY;
        if (play != this.playWhenReady) {
            this.playWhenReady = play;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public long getCurrentPosition() {
        // The position never advances during play, so this returns the last seek or prepare value.
        return positionMs;
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void release() {
        state = STATE_IDLE;
        listeners.clear();
    }

    public void verifyApplicationThread() {
        if (Looper.myLooper() != eventHandler.getLooper()) {
            Log.w("ExoPlayer", "Player is accessed on the wrong thread");
        }
    }

    private void notifyState() {
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** The internal player: prepare() starts the source from its beginning. */
    public class Impl {
        public MediaSource source;

        public void prepare(MediaSource mediaSource) {
            source = mediaSource;
            windowIndex = 0;
            positionMs = 0;
            // The state jumps straight to STATE_READY and listeners are told at once, whereas
            // ExoPlayer passes through STATE_BUFFERING and reports after media loads.
            state = STATE_READY;
            notifyState();
        }
    }
}
