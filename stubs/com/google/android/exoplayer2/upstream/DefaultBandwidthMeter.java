// Stands in for ExoPlayer's DefaultBandwidthMeter; it measures nothing.
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter implements TransferListener {
}
