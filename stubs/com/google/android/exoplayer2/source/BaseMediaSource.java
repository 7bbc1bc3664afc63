// Stands in for ExoPlayer's BaseMediaSource: the media URI, its data source factory and the event listeners.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseMediaSource implements MediaSource {
    public final Uri uri;
    public final DefaultHttpDataSourceFactory dataSourceFactory;
    public final List<MediaSourceEventListener> listeners = new CopyOnWriteArrayList<>();

    protected BaseMediaSource(Uri uri, DefaultHttpDataSourceFactory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public void removeEventListener(MediaSourceEventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        // The handler is ignored, whereas ExoPlayer delivers the listener's events on it.
        listeners.add(listener);
    }
}
