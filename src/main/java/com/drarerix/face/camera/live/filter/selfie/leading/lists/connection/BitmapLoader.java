/*
 * Starts a new background thread for each load call to run BitmapLoadTask. The callback later runs
 * on the activity's UI thread with the bitmap, or null, plus the given dimensions.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.app.Activity;
import android.graphics.Bitmap;

public class BitmapLoader {

    public interface LoadCallback {
        void onBitmapLoaded(Bitmap bitmap, int originalWidth, int originalHeight);
    }

    public static void load(int originalWidth, int originalHeight,
                            String fileName,
                            LoadCallback callback,
                            Activity activity) {

        new Thread(new BitmapLoadTask(callback,
                originalWidth, originalHeight,
                activity, fileName)).start();
    }
}
