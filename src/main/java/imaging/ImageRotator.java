package imaging;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Rotates a bitmap by a multiple of 90 degrees.
 */
public class ImageRotator {

    /**
     * A rotated copy, or null when there is nothing to turn (no bitmap, or a whole turn), so the
     * caller keeps its original.
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        if (bitmap == null || degrees % 360 == 0) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
