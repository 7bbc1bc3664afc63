// Stands in for ExoPlayer's ExtractorMediaSource (obfuscated source.k): a progressive stream (MP4 and the like).
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.g.l;

public class k extends BaseMediaSource {
    public k(Uri uri, l dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    /** ExtractorMediaSource.Factory */
    public static class a_2 {
        private final l dataSourceFactory;

        public a_2(l dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource() */
        public k a(Uri uri) {
            return new k(uri, dataSourceFactory);
        }
    }
}
