package geometry;

public class GeometryUtils {

    /**
     * Direction in degrees (-180..180) from the first point to the second.
     */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        return (float) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
    }
}
