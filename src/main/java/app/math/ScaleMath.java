/*
 * Returns axisResult minus size times ratio over scale, e.g. 100 − (200×0.5)/2 = 50.
 */
package app.math;

public final class ScaleMath {

    public static float subtractScaledRatio(float widthOrHeight, float ratio, float scale, float axisResult) {
        return axisResult - ((widthOrHeight * ratio) / scale);
    }
}
