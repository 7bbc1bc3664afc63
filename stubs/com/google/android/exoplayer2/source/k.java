// Stands in for ExoPlayer's ExtractorMediaSource (obfuscated source.k): a progressive stream (MP4 and the like).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

public class k extends BaseMediaSource {
    public k(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    /** ExtractorMediaSource.Factory */
    public static class a_2 {
        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public a_2(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource() */
        public k a(Uri uri) {
            return new k(uri, dataSourceFactory);
        }
    }
}
