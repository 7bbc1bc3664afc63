// Stands in for ExoPlayer's DefaultHttpDataSourceFactory (obfuscated g.l): keeps the user agent and the listener.
package com.google.android.exoplayer2.g;

public class l {
    public final String userAgent;
    public final TransferListener listener;

    public l(String userAgent, TransferListener listener) {
        this.userAgent = userAgent;
        this.listener = listener;
    }
}
