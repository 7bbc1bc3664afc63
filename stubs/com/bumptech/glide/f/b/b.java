// Stands in for Glide's Transition (obfuscated f.b.b); images are shown without one.
package com.bumptech.glide.f.b;

public interface b {
}
