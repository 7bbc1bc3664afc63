// Stand-in for the Glide image loader plug-in of ScrollGalleryView: fetches an image URL into an ImageView.
package ogbe.ozioma.com.glideimageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GlideImageLoader implements MediaLoader {
    private final String url;

    public GlideImageLoader(String url) {
        this.url = url;
    }

    /** Downloads off the main thread; sets the bitmap and calls back on the main looper. */
    @Override
    public void loadThumbnail(Context context, ImageView imageView, SuccessCallback callback) {
        // Unlike Glide, which caches images and cancels an older load into the same ImageView,
        // this downloads the image again on every call and sets each bitmap whenever it arrives.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                Bitmap bitmap;
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
                if (bitmap == null) throw new IOException("Not an image: " + url);
                main.post(() -> {
                    imageView.setImageBitmap(bitmap);
                    callback.onSuccess();
                });
            } catch (IOException e) {
                Log.w("GlideImageLoader", "Cannot load " + url, e);
            }
        }).start();
    }
}
