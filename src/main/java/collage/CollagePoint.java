package collage;

import android.graphics.PointF;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The handle of one divider between collage cells. It sits in the middle of the divider; slope is
 * the divider's direction (dy / dx), along which the arrow icon is turned. A locked handle is
 * neither drawn nor picked.
 */
public class CollagePoint {
    public boolean locked;
    public PointF center = new PointF();
    public float slope;
    // The cell corners on the divider (each cell has its own objects, so they are told apart by
    // identity), and the unit normal the divider moves along.
    final Set<PointF> points = Collections.newSetFromMap(new IdentityHashMap<>());
    float normalX;
    float normalY;

    public boolean hit(float x, float y, float radius) {
        return Math.hypot(x - center.x, y - center.y) <= radius;
    }
}
