/*
 * Runs on the UI thread after a successful load and passes the decoded mutable bitmap, with the
 * load task's original width and height, to its callback.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.graphics.Bitmap;

class BitmapDeliveryTask implements Runnable
{
    final Bitmap bitmap;
    final BitmapLoadTask loadTask;

    BitmapDeliveryTask(BitmapLoadTask loadTask,Bitmap bitmap) {
        this.loadTask = loadTask;
        this.bitmap = bitmap;
    }
    @Override
    public void run()
    {
        loadTask.callback.onBitmapLoaded(bitmap, loadTask.originalWidth, loadTask.originalHeight);
    }

}
