package compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import bitmap.BitmapLoader;

/**
 * Shrinks a camera picture in place so its longest side is at most maxSize.
 */
public class ImageCompressor {

    /**
     * The file, rewritten as JPEG when it was larger (its EXIF orientation is kept), or null when
     * it can't be read or written.
     */
    public static File compress(File file, int maxSize) {
        if (file == null || !file.isFile()) {
            return null;
        }
        String path = file.getAbsolutePath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0) {
            return null;
        }
        if (Math.max(bounds.outWidth, bounds.outHeight) <= maxSize) {
            return file;
        }
        Bitmap bitmap = BitmapLoader.loadFile(path, maxSize);
        if (bitmap == null) {
            return null;
        }
        String orientation = null;
        try {
            orientation = new ExifInterface(path).getAttribute(ExifInterface.TAG_ORIENTATION);
        } catch (IOException | RuntimeException e) {
            // no orientation to keep
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        } finally {
            bitmap.recycle();
        }
        if (orientation != null) {
            try {
                ExifInterface exif = new ExifInterface(path);
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation);
                exif.saveAttributes();
            } catch (IOException | RuntimeException e) {
                // the picture stays usable without it
            }
        }
        return file;
    }
}
