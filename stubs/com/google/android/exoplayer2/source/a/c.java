// Stands in for ExoPlayer's AdsMediaSource (obfuscated source.a.c): the content with an ads loader; no ad is inserted.
package com.google.android.exoplayer2.source.a;

import android.os.Handler;

import com.google.android.exoplayer2.ext.ima.a_2;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.n;
import com.google.android.exoplayer2.ui.PlayerView;

public class c implements n {
    public final n content;
    public final a_2 adsLoader;
    public final PlayerView adViewProvider;

    public c(n content, DefaultHttpDataSourceFactory dataSourceFactory, a_2 adsLoader, PlayerView adViewProvider) {
        this.content = content;
        this.adsLoader = adsLoader;
        this.adViewProvider = adViewProvider;
    }

    @Override
    public void a(MediaSourceEventListener listener) {
        content.a(listener);
    }

    @Override
    public void a(Handler handler, MediaSourceEventListener listener) {
        content.a(handler, listener);
    }
}
