// Stands in for Glide's Transition; images are shown without one.
package com.bumptech.glide.request.transition;

public interface Transition<R> {
}
