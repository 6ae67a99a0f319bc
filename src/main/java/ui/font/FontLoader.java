/*
 * Loads typefaces from app assets and caches them by asset path in one process-wide table.
 */
package ui.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

/**
 * Utilities for loading font assets
 */
public class FontLoader {
    private static final Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface loadTypeface(Context context, String assetPath) {
        Typeface typeface = null;
        // The check, load and read run under one lock, so concurrent calls for the same path
        // create the typeface once.
        synchronized(fontCache) {
            if (assetPath != null && assetPath.length() != 0 && assetPath.compareTo("") != 0) {
                if (!fontCache.containsKey(assetPath)) {
                    try {
                        // If loading throws, nothing is cached and this call returns null, so the
                        // next call tries again; a null or empty path also returns null.
                        fontCache.put(assetPath, Typeface.createFromAsset(context.getAssets(), assetPath));
                    } catch (Exception e) {
                    }
                }
                typeface = fontCache.get(assetPath);
            }
        }
        return typeface;
    }
}
