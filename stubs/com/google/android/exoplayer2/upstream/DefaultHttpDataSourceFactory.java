// Stands in for ExoPlayer's DefaultHttpDataSourceFactory: keeps the user agent and the listener.
package com.google.android.exoplayer2.upstream;

public class DefaultHttpDataSourceFactory {
    public final String userAgent;
    public final TransferListener listener;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
