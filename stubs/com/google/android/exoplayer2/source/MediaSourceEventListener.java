// Stands in for ExoPlayer's MediaSourceEventListener; no media events happen here.
package com.google.android.exoplayer2.source;

public interface MediaSourceEventListener {
}
