package com.photo.frame.collageFunction.textsticker;

import android.graphics.Matrix;

/**
 * A matrix handed to DecorateView.setMatrix. It is always a copy, so later changes to the source
 * do not move the layer.
 */
public class MyMatrix extends Matrix {

    public MyMatrix(Matrix src) {
        super(src);
    }
}
