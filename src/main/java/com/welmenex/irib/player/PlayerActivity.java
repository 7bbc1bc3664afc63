/*
 * Plays one stream full screen with ExoPlayer, optionally preceded by IMA ads. onCreate reads the
 * stream link, image, caption, ad flag and product data from the extras, chooses the resume key
 * and, when a product id is present, sends API request 6, whose result callbacks here do nothing.
 * Each onResume builds a new player and media source through the PlaybackController, seeks to a
 * saved position for products and starts playback. Each onPause saves the position and releases
 * the player, so the two calls must stay paired. A Handler runs delayed runnables that toggle the
 * action bar and the immersive system UI, and every touch restarts a three-second hide timer.
 */
package com.welmenex.irib.player;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsCollector;
import com.google.android.exoplayer2.audio.AudioFocusManager;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;
import com.welmenex.irib.App;
import com.welmenex.irib.AppUtils;
import com.welmenex.irib.R;
import com.welmenex.irib.network.ApiRequest;
import com.welmenex.irib.profile.ProfileHelper;

import ir.privavik.BetterActivity;
import ir.privavik.BuildFlags;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PlayerActivity extends BetterActivity implements View.OnClickListener, AdEvent.AdEventListener, ApiRequest.ApiListener {

    private PlayerView playerView;
    private PlaybackController playbackController;

    private View titleLayout;

    private String productId;
    private long productStartTime;
    /**
     * Key under which the playback position is stored in preferences: the product id when
     * BuildFlags.resumeByProductId is set, otherwise the stream link.
     */
    private String resumeKey;
    private String streamLink, streamSubtitle, streamImage;
    /**
     * adWatched is set by ad events and stops ads from being added again on later onResume calls
     * of this activity instance. hasProduct controls the seek in onResume.
     */
    private boolean controlsVisible, showAds, adWatched, hasProduct;

    private View touchTarget;
    // A Handler allows you to send and process Message and Runnable objects
    // associated with a thread's MessageQueue. Each Handler instance is
    // associated with a single thread and that thread's message queue.
    private final Handler handler = new Handler();
    /**
     * Posted 300 ms after hideControls, and cancelled when a tap shows the controls again within
     * that delay.
     */
    private final Runnable hideUiRunnable = new Runnable() {
        // Task to hide the system UI.
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            touchTarget.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LOW_PROFILE
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    };
    /**
     * Posted 300 ms after a tap shows the controls, and cancelled by hideControls so the bar
     * cannot come back after a quick second tap.
     */
    private final Runnable showActionBarRunnable = new Runnable() {

        // Task to show the ActionBar
        @Override
        public void run() {
            ActionBar action_bar = getSupportActionBar();
            if (action_bar != null) {
                action_bar.show();
            }
        }
    };

    // Hide ControlsAndInfo
    private final Runnable hideControlsRunnable = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    /**
     * Returns false so the touch is not consumed and the click listener set in onCreate still
     * receives it.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // (Re)start the timer to hide the controls each time the user touches the screen.
        @Override
        public boolean onTouch(View v, MotionEvent motionEvent) {
            scheduleHideControls(3000);
            return false;
        }
    };

    private void hideControls() {
        ActionBar action_bar = getSupportActionBar();
        if (action_bar != null) {
            action_bar.hide();
        }

        // The click listener reads this flag to decide whether a tap hides or shows the controls.
        controlsVisible = false;

        // Schedule a runnable to hide the UI after a short delay.
        handler.removeCallbacks(showActionBarRunnable);
        handler.postDelayed(hideUiRunnable, 300);
    }

    private void scheduleHideControls(int delayMillis) {
        // Removing before posting keeps a single pending hide, so each touch moves the deadline
        // instead of adding another one.
        handler.removeCallbacks(hideControlsRunnable);
        handler.postDelayed(hideControlsRunnable, delayMillis);
    }


    @Override
    public void onAdEvent(AdEvent adEvent) {

        AdEvent.AdEventType eventType = adEvent.getType();

        // STARTED hides the title over the ad. SKIPPED and COMPLETED have no break, so they fall
        // into CLICKED: all three set adWatched and show the title again.
        switch (eventType) {
            case STARTED:
                titleLayout.setVisibility(View.GONE);
                break;
            case SKIPPED:
            case COMPLETED:
                titleLayout.setVisibility(View.VISIBLE);
            case CLICKED:
                adWatched = true;
                titleLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public final void onDataLoaded(int requestID, JSONObject response) {}

    @Override
    public final boolean onLoadError(int requestID, boolean connectionError) {return false;}

    @Override
    public final boolean onConnectionError(int requestID) {return false;}

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.player_title_layout) {
            // A tap on the title calls applyLayoutDirection with 2, while onCreate set it up with
            // 0.
            applyLayoutDirection(view, 2);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_player);

        playerView = (PlayerView) findViewById(R.id.player_view);
        playbackController = new PlaybackController(this, playerView, this);

        // Controls start visible; the scheduleHideControls(100) at the end of onResume hides them
        // shortly after playback begins.
        controlsVisible = true;
        touchTarget = playerView;
        touchTarget.setOnTouchListener(touchListener);


        titleLayout = findViewById(R.id.player_title_layout);
        applyLayoutDirection(titleLayout, 0);
        titleLayout.setOnClickListener(this);

        hasProduct = false;

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            streamLink = extras.getString("streamLink");
            streamImage = extras.getString("streamImage");
            streamSubtitle = extras.getString("streamSubtitle");
            showAds = extras.getBoolean("streamShowAds");

            String caption = extras.getString("caption");
            if (caption != null) {
                AppUtils.setOrHide((TextView) findViewById(R.id.player_title), caption);
                setTitle(caption);
            }

            // When no positive start time is passed, the position saved under resumeKey is used.
            // For example, a missing extra gives 0, so the stored value from the last onPause is
            // loaded.
            productStartTime = extras.getLong("productStartTime", 0);
            productId = extras.getString("productID", "");

            resumeKey = (BuildFlags.resumeByProductId) ? productId : streamLink;

            // productID defaults to "" so the length check is enough. An empty id means no API
            // request, no resume preference lookup and no seek in onResume.
            if (productId.length() > 0) {
                hasProduct = true;
                if (productStartTime <= 0) {
                    productStartTime = AppUtils.getPreferenceLong(PlayerActivity.this, resumeKey);
                }

                Map<String, String> params = new HashMap<>();
                params.put("product", productId);
                Map<String, String> apiParams = ProfileHelper.addUserParams(this, params);
                new ApiRequest(this, apiParams, 6, this, false).execute(BetterActivity.TAG, false, 0);
            }
        }

        touchTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (controlsVisible) {
                    hideControls();
                } else {
                    // Showing the controls clears only the hiding flags and keeps the layout
                    // flags, so the layout does not jump while the bars return.
                    touchTarget.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                    controlsVisible = true;
                    // Schedule a runnable to show the action bar after a delay
                    handler.removeCallbacks(hideUiRunnable);
                    handler.postDelayed(showActionBarRunnable, 300);
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        // The controller is released before the activity's own teardown.
        playbackController.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        PlaybackController controller = playbackController;

        // Remember where playback stopped
        if (controller.player != null) {
            AppUtils.putPreferenceLong(this, resumeKey, controller.player.getCurrentPosition());
        }

        if (controller.player != null) {
            controller.resumePosition = controller.player.getCurrentPosition();
            new StringBuilder("reset current position: ").append(controller.resumePosition);
            controller.prepareForRelease();
            // The player is released and set to null here, so onResume must always build a new
            // one; player calls between onPause and onResume would find null.
            controller.player.release();
            controller.player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        PlaybackController controller = playbackController;
        // Ads play only when the extras asked for them and no ad has been started-and-finished,
        // skipped or clicked yet.
        boolean playAds = !adWatched && showAds;

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(
                new AdaptiveTrackSelection.Factory());
        controller.player = ExoPlayerFactory.newSimpleInstance(controller.context, trackSelector);
        controller.player.addListener(controller);

        // Without a player view the controller is released and no source is prepared, but the hide
        // timer below is still scheduled.
        if (controller.playerView == null) {
            controller.release();
        } else {
            controller.playerView.setPlayer(controller.player);
            controller.playerView.setShowBuffering(PlayerView.SHOW_BUFFERING_WHEN_PLAYING);

            DefaultHttpDataSourceFactory dataSourceFactory = new DefaultHttpDataSourceFactory(
                    Util.getUserAgent(controller.context, App.getAppLabel(controller.context)),
                    PlaybackController.BANDWIDTH_METER);

            MediaSource mediaSource;
            // Only a link ending in ".m3u8" takes the HLS path, with chunkless preparation
            // allowed. For example "a/live.m3u8" goes to HLS, while "a/live.m3u8?t=1" goes to the
            // extractor source.
            if (streamLink.endsWith(".m3u8")) {
                HlsMediaSource.Factory hlsFactory = new HlsMediaSource.Factory(dataSourceFactory);
                // Settings on the factory must be made before it has created a source, which this
                // state check enforces.
                Assertions.checkState(!hlsFactory.isCreateCalled);
                hlsFactory.allowChunklessPreparation = true;
                mediaSource = hlsFactory.createMediaSource(Uri.parse(streamLink));
            } else {
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(streamLink));
            }

            // Wrap the stream with the IMA ads source
            if (playAds) {
                // The ads loader is assembled from builder fields: 5000 ms VAST load timeout, the
                // controller's ad event listener and a fixed ad tag URI. The content source is
                // then wrapped so the ads play through the same player view.
                ImaSdkSettings settings = ImaSdkFactory.getInstance().createImaSdkSettings();
                settings.setLanguage("fa");

                ImaAdsLoader.Builder adsLoaderBuilder = new ImaAdsLoader.Builder(controller.context);
                adsLoaderBuilder.imaSdkSettings = Assertions.checkNotNull(settings);
                Assertions.checkArgument(true);
                adsLoaderBuilder.vastLoadTimeoutMs = 5000;
                adsLoaderBuilder.adEventListener = Assertions.checkNotNull(controller.adEventListener);

                Uri adTagUri = Uri.parse("http://ads.example/vast/vast-v1.php?client=DemoClient");
                controller.adsLoader = new ImaAdsLoader(adsLoaderBuilder.context, adTagUri,
                        adsLoaderBuilder.imaSdkSettings, adsLoaderBuilder.vastLoadTimeoutMs,
                        adsLoaderBuilder.mediaLoadTimeoutMs, adsLoaderBuilder.mediaBitrate,
                        adsLoaderBuilder.focusSkipButtonWhenAvailable, adsLoaderBuilder.adUiElements,
                        adsLoaderBuilder.adEventListener, adsLoaderBuilder.imaFactory);
                mediaSource = new AdsMediaSource(mediaSource, dataSourceFactory, controller.adsLoader, controller.playerView);
            }

            SimpleExoPlayer exoPlayer = controller.player;
            // Prepares the player by hand. It detaches the previous source's analytics listener
            // and reports its queued media periods as released, attaches the new source, then
            // works out the audio focus command before preparing the underlying player.
            exoPlayer.verifyApplicationThread();
            if (exoPlayer.mediaSource != null) {
                exoPlayer.mediaSource.removeEventListener(exoPlayer.analyticsCollector);
                AnalyticsCollector eventCollector = exoPlayer.analyticsCollector;
                // Iterates over a copy of the queue, so releasing periods does not change the list
                // being looped over.
                for (AnalyticsCollector.MediaPeriodInfo periodInfo : new ArrayList<>(eventCollector.mediaPeriodQueueTracker.mediaPeriodInfoQueue)) {
                    eventCollector.onMediaPeriodReleased(periodInfo.windowIndex, periodInfo.mediaPeriodId);
                }
            }
            exoPlayer.mediaSource = mediaSource;
            mediaSource.addEventListener(exoPlayer.eventHandler, exoPlayer.analyticsCollector);
            AudioFocusManager focusHelper = exoPlayer.audioFocusManager;
            boolean playWhenReady = exoPlayer.getPlayWhenReady();
            // With no audio manager the player may play when ready. Otherwise focus is requested
            // only if playWhenReady is set, and without it the command is not to play.
            int command = focusHelper.audioManager == null ? AudioFocusManager.PLAYER_COMMAND_PLAY_WHEN_READY
                    : playWhenReady ? focusHelper.requestAudioFocus() : AudioFocusManager.PLAYER_COMMAND_DO_NOT_PLAY;
            exoPlayer.updatePlayWhenReady(exoPlayer.getPlayWhenReady(), command);
            exoPlayer.player.prepare(mediaSource);

            // Continue from the last known position
            if (hasProduct) {
                BasePlayer basePlayer = controller.player;
                // The in-memory position from onPause wins over the start time from onCreate. For
                // example, a pause at 42000 ms resumes at 42000; with no pause yet and
                // productStartTime 90000 it seeks to 90000, in the current window.
                long startPosition = controller.resumePosition > 0L ? controller.resumePosition : productStartTime;
                basePlayer.seekTo(basePlayer.getCurrentWindowIndex(), startPosition);
            }

            controller.player.setPlayWhenReady(true);
            // Keeping content on reset leaves the last frame or artwork in the view instead of
            // clearing it.
            controller.playerView.setKeepContentOnPlayerReset(true);

            // When no video format is known yet and an image link was passed, the image is loaded
            // as a bitmap and handed to the controller's callback.
            if (controller.player.videoFormat == null && streamImage != null) {
                Glide.with(controller.context).asBitmap().load(streamImage)
                        .listener(new PlaybackController.StreamImageCallback(controller)).submit();
            }
        }

        // Hides the controls 100 ms after every resume, including the first one.
        scheduleHideControls(100);
    }

}
