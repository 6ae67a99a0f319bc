/*
 * Loads the ShortBaby font from the app's assets once, and shares it through a lazily created
 * singleton instance.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceCache {

    private static TypefaceCache instance;
    public Typeface typeface;

    private TypefaceCache(Context context) {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ShortBaby.ttf");
    }

    public static TypefaceCache getInstance(Context context) {
        // Not synchronized. The first caller's context supplies the assets, and later contexts are
        // ignored.
        if (instance == null) {
            instance = new TypefaceCache(context);
        }
        return instance;
    }
}
