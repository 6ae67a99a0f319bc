package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * Matrices of one sticker or text layer. canvasMatrix maps the layer onto the screen. The image
 * save matrix is the layer's matrix relative to the collage photo, taken when the layer was last
 * placed: that matrix followed by the photo's current matrix puts the layer back on the same spot
 * of the photo.
 */
public class BaseData {
    public final Matrix canvasMatrix = new Matrix();
    private MyMatrix imageSaveMatrix;

    public Matrix getCanvasMatrix() {
        return canvasMatrix;
    }

    /**
     * Null until setImageSaveMatrix has been called.
     */
    public MyMatrix getImageSaveMatrix() {
        return imageSaveMatrix;
    }

    /**
     * imageMatrix is the photo's matrix at this moment. Callers share one instance, so only a
     * result computed from it is kept.
     */
    public void setImageSaveMatrix(Matrix imageMatrix) {
        Matrix inverse = new Matrix();
        imageMatrix.invert(inverse);
        imageSaveMatrix = new MyMatrix(canvasMatrix);
        imageSaveMatrix.postConcat(inverse);
    }
}
