// Stands in for ExoPlayer's HlsMediaSource (obfuscated hls.j): an HLS (.m3u8) stream.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;

public class j extends BaseMediaSource {
    public final boolean allowChunklessPreparation;

    public j(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory, boolean allowChunklessPreparation) {
        super(uri, dataSourceFactory);
        this.allowChunklessPreparation = allowChunklessPreparation;
    }

    /** HlsMediaSource.Factory: b_3 = a source was created, a = allow chunkless preparation. */
    public static class a_2 {
        public boolean b_3;
        public boolean a;
        private final DefaultHttpDataSourceFactory dataSourceFactory;

        public a_2(DefaultHttpDataSourceFactory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        /** createMediaSource() */
        public j a(Uri uri) {
            b_3 = true;
            return new j(uri, dataSourceFactory, a);
        }
    }
}
