/*
 * Holds the playback objects that PlayerActivity fills in and tears down, and listens to the
 * player so the screen stays awake only while playback runs. release frees them in a fixed order:
 * the ads loader is detached from the player, then released, then the player itself, and each
 * reference is cleared so a second release does nothing more. StreamImageCallback puts a loaded
 * bitmap on the same player view as its default artwork.
 */
package com.welmenex.irib.player;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.RequestListener;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

/**
 * Holds PlayerActivity's player, its view and the ads loader; PlayerActivity builds the player
 * and its source on each resume and drops them on pause. Keeps the screen on while playing.
 */
public final class PlaybackController implements Player.EventListener {
    static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    Context context;
    PlayerView playerView;
    SimpleExoPlayer player;
    long resumePosition;
    ImaAdsLoader adsLoader;
    AdEvent.AdEventListener adEventListener;

    PlaybackController(Context activity, PlayerView view, AdEvent.AdEventListener adListener) {
        context = activity;
        playerView = view;
        adEventListener = adListener;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playerView != null) {
            // Buffering counts as running: with playWhenReady true, STATE_BUFFERING or STATE_READY
            // keeps the screen on, while STATE_IDLE, STATE_ENDED or a pause lets it turn off.
            playerView.setKeepScreenOn(playWhenReady && playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED);
        }
    }

    /**
     * Detaches the ads loader from the player before the player goes.
     */
    void prepareForRelease() {
        if (adsLoader != null) adsLoader.setPlayer(null);
    }

    /**
     * Frees the player and the ads loader.
     */
    void release() {
        // The loader is detached before either object is released, so it does not hold a player
        // that is already freed.
        prepareForRelease();
        if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        if (player != null) {
            player.release();
            player = null;
        }
        // Screen-on is cleared here directly instead of being left to the state listener.
        if (playerView != null) playerView.setKeepScreenOn(false);
    }

    /**
     * Shows the stream's image as the artwork of a stream without video (radio, audio).
     */
    static class StreamImageCallback implements RequestListener<Bitmap> {
        private final PlaybackController controller;

        StreamImageCallback(PlaybackController controller) {
            this.controller = controller;
        }

        @Override
        public boolean onLoadFailed(Exception error, Object model) {
            return false;
        }

        @Override
        public boolean onResourceReady(Bitmap resource, Object model) {
            // Returns false without a view, as on a failed load, and true only once the artwork
            // has been set.
            if (controller.playerView == null) return false;
            controller.playerView.setDefaultArtwork(resource);
            return true;
        }
    }
}
