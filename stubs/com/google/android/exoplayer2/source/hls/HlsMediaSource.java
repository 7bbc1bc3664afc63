// Stands in for ExoPlayer's HlsMediaSource: an HLS (.m3u8) stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class HlsMediaSource extends BaseMediaSource {
    public final boolean allowChunklessPreparation;

    public HlsMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, boolean allowChunklessPreparation) {
        super(uri, dataSourceFactory);
        this.allowChunklessPreparation = allowChunklessPreparation;
    }

    public static class Factory {
        public boolean isCreateCalled;
        /**
         * This can be set after createMediaSource with no check, unlike ExoPlayer, whose setter
         * fails its state check once isCreateCalled is true.
         */
        public boolean allowChunklessPreparation;
        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public Factory(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            isCreateCalled = true;
            return new HlsMediaSource(uri, dataSourceFactory, allowChunklessPreparation);
        }
    }
}
