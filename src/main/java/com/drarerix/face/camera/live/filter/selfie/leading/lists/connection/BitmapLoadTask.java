/*
 * Decodes a file from the activity's private files directory into a mutable bitmap on the thread
 * that runs it, then hands the result to the callback on the UI thread through runOnUiThread. On
 * success BitmapDeliveryTask carries the bitmap. On a null decode or an IOException, one of the
 * two inner tasks passes null instead. Every path passes the caller's width and height through
 * unchanged.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class BitmapLoadTask implements Runnable
{
    final BitmapLoader.LoadCallback callback;
    /**
     * Not used to size the decode; only echoed back to the callback.
     */
    final int originalWidth;
    final int originalHeight;
    final Activity activity;
    final String fileName;


    BitmapLoadTask(BitmapLoader.LoadCallback callback,
                   int originalWidth, int originalHeight,
                   Activity activity, String fileName) {

        this.callback = callback;
        this.originalWidth = originalWidth;
        this.originalHeight = originalHeight;
        this.activity = activity;
        this.fileName = fileName;
    }
    @Override
    public void run()
    {
        try
        {
            File file = new File(activity.getFilesDir(), fileName);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Asks the decoder for an editable bitmap so callers can draw into it; the isMutable
            // check below covers a decoder that ignores the request.
            options.inMutable = true;
            FileInputStream inputStream = new FileInputStream(file);

            // decodeStream returns null when the bytes are not a decodable image, which takes the
            // NullBitmapTask path.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            if (bitmap == null)
            {
                activity.runOnUiThread(new NullBitmapTask());
                return;
            }
            if (!bitmap.isMutable())
            {

                // The ARGB_8888 copy is created mutable, and the immutable original is recycled
                // since only this local refers to it.
                Bitmap mutableCopy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                bitmap.recycle();
                bitmap = mutableCopy;

            }
            activity.runOnUiThread(new BitmapDeliveryTask(this,bitmap));
        }
        catch (IOException e)
        {
           // A missing or unreadable file is reported the same way as a failed decode.
           activity.runOnUiThread(new FileNotFoundTask());
            e.printStackTrace();

        }
    }
    class NullBitmapTask implements Runnable
    {

        @Override
        public void run()
        {
            callback.onBitmapLoaded(null, originalWidth, originalHeight);

        }
    }

    class FileNotFoundTask implements Runnable
    {

        @Override
        public void run()
        {
            callback.onBitmapLoaded(null, originalWidth, originalHeight);

        }
    }
}
