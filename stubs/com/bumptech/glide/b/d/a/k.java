// Stands in for Glide's DownsampleStrategy (obfuscated b.d.a.k); e is CENTER_OUTSIDE. Images are not downsampled.
package com.bumptech.glide.b.d.a;

public class k {
    public static final k e = new k();
}
