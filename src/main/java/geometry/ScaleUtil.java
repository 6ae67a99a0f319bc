package geometry;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ScaleUtil {

    /**
     * The scale a matrix applies, whatever its rotation.
     */
    public static float getScale(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * A fresh matrix that fits the bitmap inside width x height and centres it.
     */
    public static Matrix fitToScreen(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    public static Matrix computeMatrix(Bitmap bitmap, int height, int width) {
        return fitToScreen(bitmap, width, height);
    }
}
