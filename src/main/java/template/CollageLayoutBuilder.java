package template;

import android.content.Context;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The cell geometry of the collage layouts. For a photo count it lists one layout per thumbnail
 * of the collage editor (rcollage_&lt;count&gt;_&lt;k&gt;), in the order of the thumbnails; each
 * layout holds one outline (corner points, in pixels of a width x height template) per photo.
 * <p>
 * One photo gets a plain frame and shapes. Several photos get grids of rows or columns, with equal
 * and uneven sizes and with straight and slanted dividers. Free mode (the scrapbook) gets a single
 * layout of loose pieces.
 */
public class CollageLayoutBuilder {
    // Number of layouts (thumbnails) for 1 to 15 photos.
    private static final int[] LAYOUT_COUNTS = {71, 31, 54, 37, 37, 17, 12, 17, 14, 10, 13, 9, 10, 13, 10};
    private static final float[] SLANTS = {0f, 0.06f, -0.06f, 0.12f, -0.12f};
    // Weight of the first and of the last band or cell; 1 is an even split.
    private static final int[][] WEIGHTS = {{1, 1}, {2, 1}, {1, 2}, {3, 1}, {1, 3}};

    public List<Layout> layouts = new ArrayList<>();

    public static class Layout {
        public List<PointF[]> points = new ArrayList<>();
        public List<CellBorder> borders;
        // Position of the layout in its list, handed on to the cell groups and their handles.
        public int layoutData;
        private boolean customShape;

        public boolean isCustomShape() {
            return customShape;
        }

        // The largest cell.
        public int getMainIndex() {
            int main = 0;
            for (int i = 1; i < points.size(); i++) {
                if (area(points.get(i)) > area(points.get(main))) {
                    main = i;
                }
            }
            return main;
        }

        // The cells whose outlines touch this cell's outline.
        public int[] getLinkedCells(int cell) {
            float[] a = box(points.get(cell));
            List<Integer> linked = new ArrayList<>();
            for (int i = 0; i < points.size(); i++) {
                float[] b = box(points.get(i));
                float e = 0.5f;
                boolean overlapX = a[0] < b[2] - e && b[0] < a[2] - e;
                boolean overlapY = a[1] < b[3] - e && b[1] < a[3] - e;
                boolean touchX = Math.abs(a[2] - b[0]) <= e || Math.abs(b[2] - a[0]) <= e;
                boolean touchY = Math.abs(a[3] - b[1]) <= e || Math.abs(b[3] - a[1]) <= e;
                if (i != cell && ((touchX && overlapY) || (touchY && overlapX))) {
                    linked.add(i);
                }
            }
            int[] result = new int[linked.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = linked.get(i);
            }
            return result;
        }
    }

    /**
     * The layouts for count photos (1 to 15) on a width x height template.
     */
    public static CollageLayoutBuilder create(Context context, int count, int width, int height, boolean freeMode) {
        CollageLayoutBuilder builder = new CollageLayoutBuilder();
        List<float[][]> shapes;
        if (freeMode) {
            shapes = new ArrayList<>();
            shapes.add(loosePieces(count));
        } else if (count == 1) {
            shapes = singleShapes();
        } else {
            shapes = grids(count, LAYOUT_COUNTS[count - 1]);
        }
        for (int k = 0; k < shapes.size(); k++) {
            Layout layout = new Layout();
            layout.layoutData = k;
            layout.customShape = count == 1 && k > 0;
            for (float[] cell : shapes.get(k)) {
                PointF[] pts = new PointF[cell.length / 2];
                for (int i = 0; i < pts.length; i++) {
                    pts[i] = new PointF(cell[2 * i] * width, cell[2 * i + 1] * height);
                }
                layout.points.add(pts);
            }
            builder.layouts.add(layout);
        }
        return builder;
    }

    // ---- several photos: rows of cells (or columns), split evenly or unevenly, straight or slanted

    private static List<float[][]> grids(int count, int wanted) {
        List<int[]> compositions = compositions(count);
        List<float[][]> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (float slant : SLANTS) {
            for (int[] weight : WEIGHTS) {
                for (int[] rows : compositions) {
                    for (int vertical = 0; vertical < 2 && result.size() < wanted; vertical++) {
                        float[][] cells = grid(rows, weight, slant, vertical == 1);
                        if (cells != null && seen.add(key(cells))) {
                            result.add(cells);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Ways to share count cells among rows, fairest first: the row counts closest to the square
     * root of count come first, and within one row count the cells differ by one at most.
     */
    private static List<int[]> compositions(int count) {
        List<Integer> rowCounts = new ArrayList<>();
        for (int r = 1; r <= count; r++) {
            rowCounts.add(r);
        }
        double root = Math.sqrt(count);
        rowCounts.sort((a, b) -> Double.compare(Math.abs(a - root), Math.abs(b - root)));
        List<int[]> result = new ArrayList<>();
        for (int r : rowCounts) {
            int base = count / r;
            int extra = count % r;
            // every choice of the rows that hold one cell more
            for (int mask = 0; mask < (1 << r); mask++) {
                if (Integer.bitCount(mask) != extra) {
                    continue;
                }
                int[] rows = new int[r];
                for (int i = 0; i < r; i++) {
                    rows[i] = base + ((mask >> i) & 1);
                }
                result.add(rows);
            }
        }
        return result;
    }

    /**
     * Cells in rows (columns when vertical). The first and last row, and the first and last cell of
     * each row, take the given weights. Dividers are slanted by slant, alternating in direction.
     * Null when a cell would come out too small.
     */
    private static float[][] grid(int[] rows, int[] weight, float slant, boolean vertical) {
        float[] bands = splits(rows.length, weight);
        List<float[]> cells = new ArrayList<>();
        for (int r = 0; r < rows.length; r++) {
            // a divider is the line v = start + t * (end - start) across the band direction
            float topStart = bands[r] + (r == 0 ? 0 : slantAt(r, slant));
            float topEnd = bands[r] - (r == 0 ? 0 : slantAt(r, slant));
            float bottomStart = bands[r + 1] + (r == rows.length - 1 ? 0 : slantAt(r + 1, slant));
            float bottomEnd = bands[r + 1] - (r == rows.length - 1 ? 0 : slantAt(r + 1, slant));
            float[] columns = splits(rows[r], weight);
            for (int c = 0; c < rows[r]; c++) {
                float leftTop = columns[c] - (c == 0 ? 0 : slantAt(c + r, slant));
                float leftBottom = columns[c] + (c == 0 ? 0 : slantAt(c + r, slant));
                float rightTop = columns[c + 1] - (c == rows[r] - 1 ? 0 : slantAt(c + 1 + r, slant));
                float rightBottom = columns[c + 1] + (c == rows[r] - 1 ? 0 : slantAt(c + 1 + r, slant));
                float[] p = new float[8];
                corner(p, 0, leftTop, leftBottom, topStart, topEnd);
                corner(p, 1, rightTop, rightBottom, topStart, topEnd);
                corner(p, 2, rightTop, rightBottom, bottomStart, bottomEnd);
                corner(p, 3, leftTop, leftBottom, bottomStart, bottomEnd);
                if (vertical) {
                    for (int i = 0; i < 8; i += 2) {
                        float x = p[i];
                        p[i] = p[i + 1];
                        p[i + 1] = x;
                    }
                    // keep the corners clockwise
                    p = new float[]{p[0], p[1], p[6], p[7], p[4], p[5], p[2], p[3]};
                }
                if (!valid(p)) {
                    return null;
                }
                cells.add(p);
            }
        }
        return cells.toArray(new float[0][]);
    }

    private static float slantAt(int divider, float slant) {
        return divider % 2 == 0 ? -slant : slant;
    }

    // Where the cell divider from (top, 0) to (bottom, 1) meets the band divider from (0, start) to
    // (1, end); corner i of p takes the crossing.
    private static void corner(float[] p, int i, float top, float bottom, float start, float end) {
        // x = top + y * (bottom - top); y = start + x * (end - start)
        float y = (start + top * (end - start)) / (1 - (bottom - top) * (end - start));
        p[2 * i] = top + y * (bottom - top);
        p[2 * i + 1] = y;
    }

    private static float[] splits(int n, int[] weight) {
        float[] w = new float[n];
        float sum = 0;
        for (int i = 0; i < n; i++) {
            w[i] = 1;
            if (n > 1 && i == 0) {
                w[i] = weight[0];
            } else if (n > 1 && i == n - 1) {
                w[i] = weight[1];
            }
            sum += w[i];
        }
        float[] s = new float[n + 1];
        for (int i = 0; i < n; i++) {
            s[i + 1] = s[i] + w[i] / sum;
        }
        s[n] = 1;
        return s;
    }

    private static boolean valid(float[] p) {
        float[] b = box(toPoints(p));
        return area(toPoints(p)) > 0.004f && b[2] - b[0] > 0.05f && b[3] - b[1] > 0.05f;
    }

    // ---- free mode: loose pieces, each a little smaller than its share of the canvas

    private static float[][] loosePieces(int count) {
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        float[][] cells = new float[count][];
        for (int i = 0; i < count; i++) {
            float w = 1f / columns;
            float h = 1f / rows;
            float left = (i % columns) * w + w * 0.1f;
            float top = (i / columns) * h + h * 0.1f;
            cells[i] = new float[]{left, top, left + w * 0.8f, top, left + w * 0.8f, top + h * 0.8f, left, top + h * 0.8f};
        }
        return cells;
    }

    // ---- one photo: the whole frame, then shapes

    private static List<float[][]> singleShapes() {
        List<float[][]> shapes = new ArrayList<>();
        shapes.add(new float[][]{{0, 0, 1, 0, 1, 1, 0, 1}});
        for (int k = 3; k <= 12; k++) {
            shapes.add(shape(radial(k, 0, 0, 0, 0)));
            shapes.add(shape(radial(k, 0, 0, 0, (float) Math.PI / k)));
        }
        for (int k = 4; k <= 10; k++) {
            shapes.add(shape(radial(2 * k, 0.5f, 0, 0, 0)));
            shapes.add(shape(radial(2 * k, 0.3f, 0, 0, 0)));
        }
        for (int k = 3; k <= 8; k++) {
            shapes.add(shape(radial(96, 0, k, 0.15f, 0)));
            shapes.add(shape(radial(96, 0, k, 0.3f, 0)));
        }
        float[] aspects = {1f, 0.75f, 4f / 3f, 0.6f, 5f / 3f};
        for (float aspect : aspects) {
            shapes.add(shape(stretch(radial(64, 0, 0, 0, 0), aspect)));
        }
        float[][] frames = {{1, 1}, {3, 4}, {4, 3}, {2, 3}, {3, 2}, {9, 16}, {16, 9}, {4, 5}};
        for (float[] f : frames) {
            shapes.add(shape(new float[]{0, 0, f[0], 0, f[0], f[1], 0, f[1]}));
        }
        float[] heart = new float[128];
        for (int i = 0; i < 64; i++) {
            double t = 2 * Math.PI * i / 64;
            heart[2 * i] = (float) (16 * Math.pow(Math.sin(t), 3));
            heart[2 * i + 1] = (float) -(13 * Math.cos(t) - 5 * Math.cos(2 * t) - 2 * Math.cos(3 * t) - Math.cos(4 * t));
        }
        shapes.add(shape(heart));
        for (float arm : new float[]{1f / 3f, 0.5f}) {
            float a = (1 - arm) / 2;
            float b = 1 - a;
            shapes.add(shape(new float[]{a, 0, b, 0, b, a, 1, a, 1, b, b, b, b, 1, a, 1, a, b, 0, b, 0, a, a, a}));
        }
        shapes.add(shape(radial(3, 0, 0, 0, (float) Math.PI / 2)));
        shapes.add(shape(radial(3, 0, 0, 0, (float) -Math.PI / 2)));
        for (float height : new float[]{1.5f, 0.8f}) {
            // a half circle on top of a rectangle
            float[] arch = new float[70];
            for (int i = 0; i <= 32; i++) {
                double t = Math.PI + Math.PI * i / 32;
                arch[2 * i] = (float) (0.5 + 0.5 * Math.cos(t));
                arch[2 * i + 1] = (float) (0.5 + 0.5 * Math.sin(t));
            }
            arch[66] = 1;
            arch[67] = 0.5f + height;
            arch[69] = 0.5f + height;
            shapes.add(shape(arch));
        }
        shapes.add(shape(new float[]{0.3f, 0, 1, 0, 0.7f, 1, 0, 1}));
        shapes.add(shape(new float[]{0, 0, 0.7f, 0, 1, 1, 0.3f, 1}));
        shapes.add(shape(new float[]{0.25f, 0, 0.75f, 0, 1, 1, 0, 1}));
        shapes.add(shape(new float[]{0, 0, 1, 0, 0.75f, 1, 0.25f, 1}));
        return shapes;
    }

    /**
     * Points around the centre: n corners, every second one pulled in to inner (a star) when inner
     * is set, or a radius waving waves times by depth (a flower), starting at angle start.
     */
    private static float[] radial(int n, float inner, int waves, float depth, float start) {
        float[] p = new float[2 * n];
        for (int i = 0; i < n; i++) {
            double t = start - Math.PI / 2 + 2 * Math.PI * i / n;
            double r = inner > 0 && i % 2 == 1 ? inner : 1;
            if (waves > 0) {
                r = 1 + depth * Math.cos(waves * t);
            }
            p[2 * i] = (float) (r * Math.cos(t));
            p[2 * i + 1] = (float) (r * Math.sin(t));
        }
        return p;
    }

    private static float[] stretch(float[] p, float aspect) {
        for (int i = 0; i < p.length; i += 2) {
            p[i] *= aspect;
        }
        return p;
    }

    // Scales the outline into the unit square with a margin, centred, keeping its proportions.
    private static float[][] shape(float[] p) {
        float[] b = box(toPoints(p));
        float scale = 0.9f / Math.max(b[2] - b[0], b[3] - b[1]);
        float[] q = new float[p.length];
        for (int i = 0; i < p.length; i += 2) {
            q[i] = 0.5f + (p[i] - (b[0] + b[2]) / 2) * scale;
            q[i + 1] = 0.5f + (p[i + 1] - (b[1] + b[3]) / 2) * scale;
        }
        return new float[][]{q};
    }

    // ---- geometry

    private static PointF[] toPoints(float[] p) {
        PointF[] pts = new PointF[p.length / 2];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new PointF(p[2 * i], p[2 * i + 1]);
        }
        return pts;
    }

    // left, top, right, bottom
    static float[] box(PointF[] pts) {
        float[] b = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (PointF p : pts) {
            b[0] = Math.min(b[0], p.x);
            b[1] = Math.min(b[1], p.y);
            b[2] = Math.max(b[2], p.x);
            b[3] = Math.max(b[3], p.y);
        }
        return b;
    }

    static float area(PointF[] pts) {
        float sum = 0;
        for (int i = 0; i < pts.length; i++) {
            PointF a = pts[i];
            PointF b = pts[(i + 1) % pts.length];
            sum += a.x * b.y - b.x * a.y;
        }
        return Math.abs(sum) / 2;
    }

    private static String key(float[][] cells) {
        List<String> keys = new ArrayList<>();
        for (float[] cell : cells) {
            StringBuilder k = new StringBuilder();
            for (float v : cell) {
                k.append(Math.round(v * 1000)).append(',');
            }
            keys.add(k.toString());
        }
        keys.sort(null);
        return keys.toString();
    }
}
