package collage;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * The handle of one divider between collage cells. It sits in the middle of the divider; slope is
 * the divider's direction (dy / dx), along which the arrow icon is turned. A locked handle is
 * neither drawn nor picked.
 */
public class CollagePoint {
    public boolean locked;
    public PointF center = new PointF();
    public float slope;
    // The cell corners on the divider, and the unit normal the divider moves along.
    final List<PointF> points = new ArrayList<>();
    float normalX;
    float normalY;

    public boolean hit(float x, float y, float radius) {
        return Math.hypot(x - center.x, y - center.y) <= radius;
    }
}
