// Stands in for Calligraphy's TypefaceUtils: loads a font from the assets once and keeps it.
package io.github.inflationx.calligraphy3;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtils {
    private static final Map<String, Typeface> CACHE = new HashMap<>();

    /** The font at the asset path, or null when it cannot be loaded. */
    public static synchronized Typeface load(AssetManager assets, String path) {
        if (!CACHE.containsKey(path)) {
            Typeface font = null;
            try {
                font = Typeface.createFromAsset(assets, path);
            } catch (RuntimeException ex) {
                Log.w("Calligraphy", "Cannot load font " + path, ex);
            }
            CACHE.put(path, font);
        }
        return CACHE.get(path);
    }
}
