// Stands in for ExoPlayer's AdsMediaSource: the content with an ads loader; no ad is inserted.
package com.google.android.exoplayer2.source.ads;

import android.os.Handler;

import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class AdsMediaSource implements MediaSource {
    public final MediaSource content;
    public final ImaAdsLoader adsLoader;
    public final PlayerView adViewProvider;

    /**
     * dataSourceFactory is dropped and the ads loader is never started, so no ad plays, unlike
     * ExoPlayer.
     */
    public AdsMediaSource(MediaSource content, DefaultHttpDataSourceFactory dataSourceFactory, ImaAdsLoader adsLoader, PlayerView adViewProvider) {
        this.content = content;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }

    @Override
    public void removeEventListener(MediaSourceEventListener listener) {
        content.removeEventListener(listener);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        content.addEventListener(handler, listener);
    }
}
