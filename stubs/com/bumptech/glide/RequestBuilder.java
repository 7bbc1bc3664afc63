// Stands in for Glide's RequestBuilder: fetches the URL's bytes off the main thread, decodes them and hands the image to the target on the main looper.
package com.bumptech.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RequestBuilder {
    private static final ExecutorService LOADERS = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "glide");
        t.setDaemon(true);
        return t;
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Only raw bytes are cached, keyed by URL, up to 4 << 20 = 4,194,304 bytes in memory; unlike
     * Glide there is no disk cache and no cache of decoded images.
     */
    private static final LruCache<String, byte[]> BYTES = new LruCache<String, byte[]>(4 << 20) {
        @Override
        protected int sizeOf(String key, byte[] value) {
            return value.length;
        }
    };
    /** The latest load started for each view; an older one that finishes later is dropped. */
    private static final Map<ImageView, Object> CURRENT = new WeakHashMap<>();

    private final Context context;
    private final boolean asBitmap;
    private String model;
    private RequestOptions options = new RequestOptions();
    private RequestListener<Object> listener;

    RequestBuilder(Context context, boolean asBitmap) {
        this.context = context;
        this.asBitmap = asBitmap;
    }

    public RequestBuilder load(String url) {
        model = url;
        return this;
    }

    public RequestBuilder apply(RequestOptions options) {
        this.options = options;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RequestBuilder listener(RequestListener<?> listener) {
        this.listener = (RequestListener<Object>) listener;
        return this;
    }

    /** Loads for the listener only. */
    public void submit() {
        start(null);
    }

    public DrawableImageViewTarget into(ImageView view) {
        return into(new DrawableImageViewTarget(view));
    }

    public DrawableImageViewTarget into(DrawableImageViewTarget target) {
        start(target);
        return target;
    }

    private void start(DrawableImageViewTarget target) {
        Object token = new Object();
        Resources res = context.getResources();
        RequestOptions opts = options;
        String url = model;
        if (target != null) {
            // A newer load for the same view only replaces the token, so the older fetch still
            // runs and finish drops its result, whereas Glide cancels the earlier request.
            CURRENT.put(target.getView(), token);
            target.onLoadStarted(drawable(opts.placeholderId));
        }
        if (url == null) {
            finish(target, token, opts, null, new IOException("No URL"));
            return;
        }
        LOADERS.execute(() -> {
            Object image = null;
            Exception error = null;
            try {
                byte[] bytes = fetch(url);
                // The bitmap is decoded at full size, while Glide downsamples to the target's
                // size.
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (bitmap == null) {
                    throw new IOException("Cannot decode the image at " + url);
                }
                if (opts.transformation != null) {
                    bitmap = opts.transformation.transform(bitmap);
                }
                image = asBitmap ? bitmap : new BitmapDrawable(res, bitmap);
            } catch (Exception ex) {
                error = ex;
            }
            Object loaded = image;
            Exception failure = error;
            MAIN.post(() -> finish(target, token, opts, loaded, failure));
        });
    }

    private static byte[] fetch(String url) throws IOException {
        byte[] bytes = BYTES.get(url);
        if (bytes == null) {
            URLConnection con = new URL(url).openConnection();
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            try (InputStream in = con.getInputStream()) {
                bytes = in.readAllBytes();
            }
            BYTES.put(url, bytes);
        }
        return bytes;
    }

    private void finish(DrawableImageViewTarget target, Object token, RequestOptions opts, Object image, Exception error) {
        if (target != null) {
            if (CURRENT.get(target.getView()) != token) {
                return;
            }
            CURRENT.remove(target.getView());
        }
        if (image == null) {
            Log.w("Glide", "Load failed for " + model + ": " + error);
            if ((listener == null || !listener.onLoadFailed(error, model)) && target != null) {
                boolean useErrorId = (opts.fields & 0x20) != 0 && opts.errorId != 0;
                Drawable shown = useErrorId ? drawable(opts.errorId) : (opts.fields & 0x10) != 0 ? opts.errorPlaceholder : drawable(opts.placeholderId);
                target.onLoadFailed(shown);
            }
        } else if ((listener == null || !listener.onResourceReady(image, model)) && target != null) {
            if (opts.scaleType != null) {
                target.getView().setScaleType(opts.scaleType);
            }
            Drawable shown = image instanceof Bitmap ? new BitmapDrawable(context.getResources(), (Bitmap) image) : (Drawable) image;
            target.onResourceReady(shown, null);
        }
    }

    private Drawable drawable(int id) {
        return id == 0 ? null : context.getDrawable(id);
    }
}
