// Stands in for ExoPlayer's SimpleExoPlayer (obfuscated af): keeps the media source, play state, position and listeners; renders nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.exoplayer2.b.d;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class af extends a_2 {
    /** The media source last prepared. */
    public MediaSource s;
    public com.google.android.exoplayer2.a.a_2 k_3 = new com.google.android.exoplayer2.a.a_2();
    public Handler d = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    public d l = new d();
    public Impl c = new Impl();
    /** The video format; stays null, as nothing is decoded. */
    public Object m;
    public final Context context;
    public final DefaultTrackSelector trackSelector;
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private int windowIndex;
    private long positionMs;

    public af(Context context, DefaultTrackSelector trackSelector) {
        this.context = context;
        this.trackSelector = trackSelector;
    }

    /** addListener() */
    public void a(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** setPlayWhenReady() */
    public void a(boolean playWhenReady) {
        a(playWhenReady, l.a == null ? 1 : playWhenReady ? l.a() : -1);
    }

    /** updatePlayWhenReady(): command -1 means "do not play". */
    public void a(boolean playWhenReady, int playerCommand) {
        boolean play = playWhenReady && playerCommand != -1;
        if (play != this.playWhenReady) {
            this.playWhenReady = play;
            notifyState();
        }
    }

    /** getPlayWhenReady() */
    public boolean l() {
        return playWhenReady;
    }

    /** getCurrentPosition() */
    public long w() {
        return positionMs;
    }

    @Override
    public void a(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
    }

    @Override
    public int p() {
        return windowIndex;
    }

    /** release() */
    public void C() {
        state = STATE_IDLE;
        listeners.clear();
    }

    /** verifyApplicationThread() */
    public void D() {
        if (Looper.myLooper() != d.getLooper()) {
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

        public void a(MediaSource mediaSource) {
            source = mediaSource;
            windowIndex = 0;
            positionMs = 0;
            state = STATE_READY;
            notifyState();
        }
    }
}
