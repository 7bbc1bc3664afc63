// Stands in for ExoPlayer's TransferListener: told of data transfers (none happen here).
package com.google.android.exoplayer2.upstream;

public interface TransferListener {
}
