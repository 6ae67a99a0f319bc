package collage;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * The draggable dividers of one layout. Where two cells share an edge there is a divider; its
 * handle moves every cell corner on it, so the cells on both sides grow and shrink together. The
 * point lists are the cells' own corner objects, so a committed move changes the cells' outlines.
 */
public class LayoutOption {
    private static final float EPS = 0.5f;
    // Smallest side a cell keeps while a divider moves.
    public float handleOffset;
    public boolean active;
    public ArrayList<CollagePoint> handles = new ArrayList<>();
    public int selected = -1;
    private final ArrayList<ArrayList<PointF>> cells;
    private final int width;
    private final int height;
    private float pending;

    public LayoutOption(Context context, ArrayList<ArrayList<PointF>> cells, int width, int height, int layoutType) {
        this.cells = cells;
        this.width = width;
        this.height = height;
    }

    /**
     * Finds the dividers: edges of two cells that lie on one line and overlap. Edges on one line
     * form one divider, from the first to the last of them.
     */
    public void build() {
        handles.clear();
        for (int i = 0; i < cells.size(); i++) {
            for (int j = i + 1; j < cells.size(); j++) {
                for (int a = 0; a < cells.get(i).size(); a++) {
                    PointF p = cells.get(i).get(a);
                    PointF q = cells.get(i).get((a + 1) % cells.get(i).size());
                    for (int b = 0; b < cells.get(j).size(); b++) {
                        PointF r = cells.get(j).get(b);
                        PointF s = cells.get(j).get((b + 1) % cells.get(j).size());
                        if (onLine(p, q, r) && onLine(p, q, s) && overlap(p, q, r, s)) {
                            addDivider(p, q);
                        }
                    }
                }
            }
        }
        for (CollagePoint handle : handles) {
            for (ArrayList<PointF> cell : cells) {
                for (PointF point : cell) {
                    if (Math.abs(distance(handle, point)) < EPS) {
                        handle.points.add(point);
                    }
                }
            }
            place(handle);
        }
        active = !handles.isEmpty();
    }

    /**
     * Moves the selected divider by the part of (dx, dy) across it, unless a cell beside it would
     * get narrower than handleOffset. The move shows in the cells after commit.
     */
    public void moveBy(float dx, float dy) {
        if (selected < 0) {
            return;
        }
        CollagePoint handle = handles.get(selected);
        float total = pending + dx * handle.normalX + dy * handle.normalY;
        for (ArrayList<PointF> cell : cells) {
            float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            boolean touched = false;
            for (PointF point : cell) {
                float x = point.x;
                float y = point.y;
                if (handle.points.contains(point)) {
                    x += total * handle.normalX;
                    y += total * handle.normalY;
                    touched = true;
                }
                box[0] = Math.min(box[0], x);
                box[1] = Math.min(box[1], y);
                box[2] = Math.max(box[2], x);
                box[3] = Math.max(box[3], y);
            }
            if (touched && (box[2] - box[0] < handleOffset || box[3] - box[1] < handleOffset
                    || box[0] < -EPS || box[1] < -EPS || box[2] > width + EPS || box[3] > height + EPS)) {
                return;
            }
        }
        pending = total;
    }

    // Applies the moves since the last commit to the cells' corners.
    public void commit() {
        if (selected < 0 || pending == 0) {
            return;
        }
        CollagePoint handle = handles.get(selected);
        for (PointF point : handle.points) {
            point.offset(pending * handle.normalX, pending * handle.normalY);
        }
        pending = 0;
        for (CollagePoint h : handles) {
            place(h);
        }
    }

    private void addDivider(PointF p, PointF q) {
        for (CollagePoint handle : handles) {
            if (Math.abs(distance(handle, p)) < EPS && Math.abs(distance(handle, q)) < EPS) {
                return;
            }
        }
        CollagePoint handle = new CollagePoint();
        float length = (float) Math.hypot(q.x - p.x, q.y - p.y);
        handle.normalX = -(q.y - p.y) / length;
        handle.normalY = (q.x - p.x) / length;
        handle.slope = (q.y - p.y) / (q.x - p.x);
        handle.center.set(p);
        handles.add(handle);
    }

    // The handle goes to the middle of its divider; a divider shorter than a tenth of the template
    // keeps its handle locked.
    private void place(CollagePoint handle) {
        float dirX = handle.normalY;
        float dirY = -handle.normalX;
        float min = Float.MAX_VALUE;
        float max = -Float.MAX_VALUE;
        PointF first = null;
        for (PointF point : handle.points) {
            float along = point.x * dirX + point.y * dirY;
            if (first == null) {
                first = point;
            }
            min = Math.min(min, along);
            max = Math.max(max, along);
        }
        if (first == null) {
            return;
        }
        float across = first.x * handle.normalX + first.y * handle.normalY;
        float mid = (min + max) / 2;
        handle.center.set(mid * dirX + across * handle.normalX, mid * dirY + across * handle.normalY);
        handle.locked = max - min < Math.min(width, height) / 10f;
    }

    // Signed distance of point from the line of handle's divider.
    private static float distance(CollagePoint handle, PointF point) {
        return (point.x - handle.center.x) * handle.normalX + (point.y - handle.center.y) * handle.normalY;
    }

    private static boolean onLine(PointF p, PointF q, PointF r) {
        float length = (float) Math.hypot(q.x - p.x, q.y - p.y);
        return length > EPS && Math.abs((q.x - p.x) * (r.y - p.y) - (q.y - p.y) * (r.x - p.x)) / length < EPS;
    }

    private static boolean overlap(PointF p, PointF q, PointF r, PointF s) {
        float dx = q.x - p.x;
        float dy = q.y - p.y;
        float a1 = 0;
        float a2 = dx * dx + dy * dy;
        float b1 = (r.x - p.x) * dx + (r.y - p.y) * dy;
        float b2 = (s.x - p.x) * dx + (s.y - p.y) * dy;
        return Math.min(a2, Math.max(b1, b2)) - Math.max(a1, Math.min(b1, b2)) > EPS * (float) Math.sqrt(a2);
    }
}
