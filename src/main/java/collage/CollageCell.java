package collage;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;

import border.BorderStyle;
import palette.ColorPalette;

/**
 * One photo of a collage layout.
 * <p>
 * In a grid (the usual collage) the cell is an outline, its corner points (of the layout
 * template) moved by the collage's offset and drawn in by half the spacing; the photo fills it
 * through matrix and can be moved, zoomed, turned and flipped inside it. While the grid is locked
 * the photo always covers the whole cell.
 * <p>
 * In free mode (the scrapbook) the cell is a piece lying in rect, turned about its centre, with a
 * delete icon on one corner and a zoom icon on the opposite one.
 * <p>
 * The index, weight, flag, size and linked-cell arguments describe the cell's place in its
 * layout; the cell itself draws from its outline, offset and photo alone.
 */
public class CollageCell {
    private static final float ZOOM_STEP = 1.1f;
    private static final float MAX_ZOOM = 4f;
    private static final float MIN_ZOOM = 0.25f;
    private static final float ROTATE_STEP = 10f;
    private static final float MOVE_STEP = 0.1f;

    public PointF[] points;
    public Rect hitRect = new Rect();
    // Free mode: where the piece lies before it is turned.
    public RectF rect = new RectF();
    // The outline's bounds in the view.
    public RectF bounds = new RectF();
    // Maps the photo into the view.
    public Matrix matrix = new Matrix();
    public RectF dirtyBounds = new RectF();

    private Bitmap bitmap;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private final boolean freeMode;
    private int offsetX;
    private int offsetY;
    private float space;
    private int border;
    private boolean gridLocked;
    private CornerPathEffect cornerEffect;
    private NinePatchDrawable frameDrawable;
    private float angle;
    private float baseWidth;
    private final Path path = new Path();
    private final Path outline = new Path();
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * A cell with a border of its own, border pixels wide.
     */
    public CollageCell(PointF[] points, Bitmap bitmap, int[] linkedCells, int offsetX, int offsetY, boolean freeMode,
                       int index, boolean flag, Bitmap deleteIcon, Bitmap zoomIcon, int size, boolean customShape,
                       int border, int width, int height, boolean gridLocked) {
        this(points, bitmap, linkedCells, offsetX, offsetY, freeMode, index, flag, deleteIcon, zoomIcon, size, 1,
                customShape, width, height, gridLocked);
        this.border = border;
    }

    public CollageCell(PointF[] points, Bitmap bitmap, int[] linkedCells, int offsetX, int offsetY, boolean freeMode,
                       int index, boolean flag, Bitmap deleteIcon, Bitmap zoomIcon, int size, int weight,
                       boolean customShape, int width, int height, boolean gridLocked) {
        this.bitmap = bitmap;
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        this.freeMode = freeMode;
        borderPaint.setStyle(Paint.Style.STROKE);
        setLayout(points, linkedCells, offsetX, offsetY, freeMode, index, width, height, gridLocked);
        if (freeMode) {
            rect.set(bounds);
            refit();
        } else {
            place(false);
        }
    }

    /**
     * Mode 0 fits the whole photo in the cell (while unlocked) and 1 fills the cell with it;
     * 2 and 3 turn it right and left, 4 and 5 flip it, 6 and 7 turn it a little; 8 and 9 zoom in
     * and out, 10 to 13 move it left, right, up and down. Returns 0, or the limit that stopped a
     * zoom or move: 1 largest, 2 smallest, 3 left, 4 right, 5 top, 6 bottom.
     */
    public int fitImage(int mode, boolean gridLocked) {
        this.gridLocked = gridLocked;
        float cx = bounds.centerX();
        float cy = bounds.centerY();
        switch (mode) {
            case 0:
                place(!gridLocked);
                return 0;
            case 1:
                place(false);
                return 0;
            case 2:
                matrix.postRotate(90, cx, cy);
                break;
            case 3:
                matrix.postRotate(-90, cx, cy);
                break;
            case 4:
                matrix.postScale(-1, 1, cx, cy);
                break;
            case 5:
                matrix.postScale(1, -1, cx, cy);
                break;
            case 6:
                matrix.postRotate(-ROTATE_STEP, cx, cy);
                break;
            case 7:
                matrix.postRotate(ROTATE_STEP, cx, cy);
                break;
            case 8:
                return zoom(ZOOM_STEP, cx, cy) ? 0 : 1;
            case 9:
                return zoom(1 / ZOOM_STEP, cx, cy) ? 0 : 2;
            case 10:
                return move(-bounds.width() * MOVE_STEP, 0) ? 0 : 3;
            case 11:
                return move(bounds.width() * MOVE_STEP, 0) ? 0 : 4;
            case 12:
                return move(0, -bounds.height() * MOVE_STEP) ? 0 : 5;
            case 13:
                return move(0, bounds.height() * MOVE_STEP) ? 0 : 6;
            default:
                return 0;
        }
        clamp();
        return 0;
    }

    public void refreshCell(boolean gridLocked) {
        this.gridLocked = gridLocked;
        clamp();
    }

    // Spacing between cells; each edge is drawn in by half of it.
    public void setSpace(float amount, int width, int height) {
        space = amount;
    }

    public void recalculatePath(boolean update, boolean gridLocked) {
        this.gridLocked = gridLocked;
        if (freeMode) {
            return;
        }
        PointF[] inset = inset(points, space / 2);
        path.reset();
        for (int i = 0; i < inset.length; i++) {
            if (i == 0) {
                path.moveTo(inset[i].x + offsetX, inset[i].y + offsetY);
            } else {
                path.lineTo(inset[i].x + offsetX, inset[i].y + offsetY);
            }
        }
        path.close();
        path.computeBounds(bounds, true);
        bounds.roundOut(hitRect);
        dirtyBounds.set(bounds);
        roundCorners();
    }

    // With update the photo keeps its place (a divider moved); otherwise it fills the new outline.
    public void recalculateImage(boolean update, boolean gridLocked) {
        this.gridLocked = gridLocked;
        if (freeMode) {
            return;
        }
        if (update) {
            clamp();
        } else {
            place(false);
        }
    }

    public void setLayout(PointF[] points, int[] linkedCells, int offsetX, int offsetY, boolean freeMode, int index,
                          int width, int height, boolean gridLocked) {
        this.points = points;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        if (this.freeMode) {
            RectF box = new RectF();
            for (int i = 0; i < points.length; i++) {
                if (i == 0) {
                    box.set(points[i].x, points[i].y, points[i].x, points[i].y);
                } else {
                    box.union(points[i].x, points[i].y);
                }
            }
            box.offset(offsetX, offsetY);
            bounds.set(box);
            bounds.roundOut(hitRect);
        }
        recalculatePath(false, gridLocked);
    }

    public void setCornerEffect(CornerPathEffect effect) {
        cornerEffect = effect;
        roundCorners();
    }

    // The corners moved (a divider was dragged); the photo keeps its place.
    public void applyPoints(PointF[] points, boolean gridLocked) {
        this.points = points;
        recalculatePath(true, gridLocked);
        clamp();
    }

    // Places the photo afresh: it fills the cell, or in free mode it takes the piece's place.
    public void refit() {
        if (!freeMode) {
            place(false);
            return;
        }
        if (bitmap == null) {
            return;
        }
        float cx = rect.centerX();
        float cy = rect.centerY();
        float s = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        rect.set(cx - bitmap.getWidth() * s / 2, cy - bitmap.getHeight() * s / 2, cx + bitmap.getWidth() * s / 2,
                cy + bitmap.getHeight() * s / 2);
        if (baseWidth == 0) {
            baseWidth = rect.width();
        }
        updatePiece();
    }

    public void drag(float dx, float dy, boolean gridLocked) {
        this.gridLocked = gridLocked;
        if (freeMode) {
            rect.offset(dx, dy);
            updatePiece();
            return;
        }
        matrix.postTranslate(dx, dy);
        clamp();
    }

    // Free mode: turns the piece about its centre.
    public void rotate(float degrees) {
        angle += degrees;
        updatePiece();
    }

    // Free mode: scales the piece about its centre.
    public void scale(float sx, float sy) {
        float cx = rect.centerX();
        float cy = rect.centerY();
        float w = rect.width() * sx / 2;
        float h = rect.height() * sy / 2;
        rect.set(cx - w, cy - h, cx + w, cy + h);
        updatePiece();
    }

    // Grid: zooms the photo about (px, py), within the zoom limits.
    public void scaleAround(float sx, float sy, float px, float py) {
        zoom(sx, px, py);
    }

    // Free mode: the piece's size against its first size.
    public float getScale() {
        return baseWidth == 0 ? 1 : rect.width() / baseWidth;
    }

    // The shorter side of the cell.
    public float getSize() {
        return Math.min(bounds.width(), bounds.height());
    }

    // Free mode: [0], [1] are the centre of the piece, about which it turns and scales.
    public float[] getCorners() {
        return new float[]{rect.centerX(), rect.centerY()};
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap, boolean keepPlace, boolean gridLocked) {
        this.bitmap = bitmap;
        this.gridLocked = gridLocked;
        if (!keepPlace) {
            refit();
        }
    }

    public void setFrameDrawable(NinePatchDrawable drawable) {
        frameDrawable = drawable;
    }

    public boolean containsPoint(float x, float y) {
        if (!freeMode || bitmap == null) {
            return bounds.contains(x, y);
        }
        float[] p = {x, y};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    // Free mode: the press is on the delete icon, at the piece's first corner.
    public boolean isEdgeHit(float x, float y) {
        if (!freeMode || deleteIcon == null) {
            return false;
        }
        float[] corner = {0, 0};
        matrix.mapPoints(corner);
        return Math.hypot(x - corner[0], y - corner[1]) <= deleteIcon.getWidth();
    }

    // The values of the photo's matrix; [0] is its horizontal scale.
    public void fillPoints(float[] out) {
        matrix.getValues(out);
    }

    /**
     * Draws the photo inside the outline, then the border: the border slider's width, the cell's
     * own border and, for a single photo, the outline width.
     */
    public void draw(Canvas canvas, int width, int height, int saveCount, boolean isActive, boolean isExport,
                     boolean isSingleCell) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.save();
        canvas.clipPath(outline);
        canvas.drawBitmap(bitmap, matrix, imagePaint);
        canvas.restore();
        float stroke = BorderStyle.borderWidth + border + (isSingleCell ? BorderStyle.strokeWidth : 0);
        if (stroke > 0) {
            borderPaint.setStrokeWidth(stroke);
            int index = BorderStyle.selectedIndex;
            borderPaint.setColor(index >= 0 && index < ColorPalette.colors.length ? ColorPalette.colors[index] : Color.WHITE);
            canvas.drawPath(outline, borderPaint);
        }
    }

    /**
     * Free mode: the piece with its frame; the chosen piece also gets an outline (highlighted when
     * its turn snapped to a right angle) and its delete and zoom icons.
     */
    public void drawPreview(Canvas canvas, int width, int height, boolean isActive, boolean snapped) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        updatePiece();
        canvas.save();
        canvas.concat(matrix);
        if (frameDrawable != null) {
            int pad = bitmap.getWidth() / 20;
            frameDrawable.setBounds(-pad, -pad, bitmap.getWidth() + pad, bitmap.getHeight() + pad);
            frameDrawable.draw(canvas);
        }
        canvas.drawBitmap(bitmap, 0, 0, imagePaint);
        if (isActive) {
            borderPaint.setColor(snapped ? Color.YELLOW : Color.WHITE);
            borderPaint.setStrokeWidth(2 * bitmap.getWidth() / Math.max(1f, rect.width()));
            canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), borderPaint);
        }
        canvas.restore();
        if (isActive) {
            float[] corners = {0, 0, bitmap.getWidth(), bitmap.getHeight()};
            matrix.mapPoints(corners);
            if (deleteIcon != null) {
                canvas.drawBitmap(deleteIcon, corners[0] - deleteIcon.getWidth() / 2f, corners[1] - deleteIcon.getHeight() / 2f, null);
            }
            if (zoomIcon != null) {
                canvas.drawBitmap(zoomIcon, corners[2] - zoomIcon.getWidth() / 2f, corners[3] - zoomIcon.getHeight() / 2f, null);
            }
        }
    }

    // ---- the photo in a grid cell

    // Centres the photo, inside the cell (contain) or filling it.
    private void place(boolean contain) {
        if (bitmap == null || bounds.isEmpty()) {
            return;
        }
        float sx = bounds.width() / bitmap.getWidth();
        float sy = bounds.height() / bitmap.getHeight();
        float s = contain ? Math.min(sx, sy) : Math.max(sx, sy);
        matrix.setScale(s, s);
        matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * s / 2, bounds.centerY() - bitmap.getHeight() * s / 2);
    }

    // The photo's bounds in the view.
    private RectF imageRect() {
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(r);
        return r;
    }

    // How much of the cell the photo spans: 1 when it just fills the cell.
    private float zoomLevel() {
        RectF r = imageRect();
        return Math.min(r.width() / bounds.width(), r.height() / bounds.height());
    }

    private boolean zoom(float factor, float px, float py) {
        if (bitmap == null) {
            return false;
        }
        float level = zoomLevel() * factor;
        float min = gridLocked ? 1 : MIN_ZOOM;
        if ((factor > 1 && level > MAX_ZOOM) || (factor < 1 && level < min - 0.001f)) {
            return false;
        }
        matrix.postScale(factor, factor, px, py);
        clamp();
        return true;
    }

    // Moves the photo unless it would leave a gap (locked) or leave the cell's centre.
    private boolean move(float dx, float dy) {
        if (bitmap == null) {
            return false;
        }
        RectF r = imageRect();
        r.offset(dx, dy);
        boolean inside = gridLocked
                ? r.left <= bounds.left + 0.5f && r.top <= bounds.top + 0.5f && r.right >= bounds.right - 0.5f && r.bottom >= bounds.bottom - 0.5f
                : r.contains(bounds.centerX(), bounds.centerY());
        if (!inside) {
            return false;
        }
        matrix.postTranslate(dx, dy);
        return true;
    }

    // While the grid is locked the photo is grown and moved until it covers the cell.
    private void clamp() {
        if (!gridLocked || freeMode || bitmap == null || bounds.isEmpty()) {
            return;
        }
        RectF r = imageRect();
        float grow = Math.max(bounds.width() / r.width(), bounds.height() / r.height());
        if (grow > 1) {
            matrix.postScale(grow, grow, r.centerX(), r.centerY());
            r = imageRect();
        }
        float dx = r.left > bounds.left ? bounds.left - r.left : r.right < bounds.right ? bounds.right - r.right : 0;
        float dy = r.top > bounds.top ? bounds.top - r.top : r.bottom < bounds.bottom ? bounds.bottom - r.bottom : 0;
        matrix.postTranslate(dx, dy);
    }

    // The outline with rounded corners, when a corner radius is set.
    private void roundCorners() {
        outline.set(path);
        if (cornerEffect != null && !freeMode) {
            Path rounded = new Path();
            Paint paint = new Paint();
            paint.setPathEffect(cornerEffect);
            if (paint.getFillPath(path, rounded) && !rounded.isEmpty()) {
                outline.set(rounded);
            }
        }
    }

    // ---- the piece in free mode

    private void updatePiece() {
        if (bitmap == null) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
        matrix.postRotate(angle, rect.centerX(), rect.centerY());
        bounds.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(bounds);
        bounds.roundOut(hitRect);
        dirtyBounds.set(bounds);
    }

    // The outline drawn in by distance on every edge (each edge moved inwards, corners where the
    // moved edges meet).
    private static PointF[] inset(PointF[] pts, float distance) {
        int n = pts.length;
        PointF[] out = new PointF[n];
        if (distance <= 0) {
            for (int i = 0; i < n; i++) {
                out[i] = new PointF(pts[i].x, pts[i].y);
            }
            return out;
        }
        float area = 0;
        for (int i = 0; i < n; i++) {
            area += pts[i].x * pts[(i + 1) % n].y - pts[(i + 1) % n].x * pts[i].y;
        }
        float side = area > 0 ? 1 : -1;
        for (int i = 0; i < n; i++) {
            PointF a = pts[(i + n - 1) % n];
            PointF b = pts[i];
            PointF c = pts[(i + 1) % n];
            float[] n1 = normal(a, b, side);
            float[] n2 = normal(b, c, side);
            // the corner moves along the sum of the normals, as far as both edges moved
            float nx = n1[0] + n2[0];
            float ny = n1[1] + n2[1];
            float dot = nx * n1[0] + ny * n1[1];
            if (Math.abs(dot) < 0.05f) {
                out[i] = new PointF(b.x + n1[0] * distance, b.y + n1[1] * distance);
            } else {
                out[i] = new PointF(b.x + nx * distance / dot, b.y + ny * distance / dot);
            }
        }
        return out;
    }

    // The unit normal of edge a-b that points into the outline.
    private static float[] normal(PointF a, PointF b, float side) {
        float dx = b.x - a.x;
        float dy = b.y - a.y;
        float length = (float) Math.hypot(dx, dy);
        if (length == 0) {
            return new float[]{0, 0};
        }
        return new float[]{-dy / length * side, dx / length * side};
    }
}
