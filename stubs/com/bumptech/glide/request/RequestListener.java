// Stands in for Glide's RequestListener: told when a load fails or its image is ready; true means it handled the result.
package com.bumptech.glide.request;

public interface RequestListener<R> {
    boolean onLoadFailed(Exception error, Object model);

    boolean onResourceReady(R resource, Object model);
}
