/*
 * Keeps a mutable copy of the photo, draws it through a caller-given matrix and paints on it in
 * bitmap pixels, mapping each touch back through the inverse matrix. At each down,
 * createStrokePaint picks the stroke style from mode and eraserMode. A null paint means brush
 * bitmaps are stamped at even spacing. Any other paint makes a path stroke, redrawn whole on each
 * move over a snapshot taken at the down. The up clears the stroke and notifies the listener.
 * Settings read by createStrokePaint take effect only at the next down.
 */
package com.drarerix.face.camera.live.filter.selfie.properties.tabs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.MaskView;

import java.util.ArrayList;
import java.util.List;

/**
 * Paints on a copy of the photo. Mode 1 stamps the brush set's bitmaps along the stroke, 2 draws
 * a solid colour stroke, 3 blends the colour into the photo (overlay), 4 blurs under the stroke.
 * Eraser mode paints the original photo back. The matrix maps the photo onto the view.
 */
public class BrushView extends View {
    public interface OnBrushListener {
        void onBrushChanged();
    }

    /**
     * Left unpainted; the eraser shader reads it to restore pixels.
     */
    private final Bitmap originalBitmap;
    /**
     * All painting lands here, and getSourceBitmap returns this same bitmap rather than a copy.
     */
    private final Bitmap paintedBitmap;
    private final Canvas paintCanvas;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    /**
     * SRC mode replaces pixels, alpha included, so restoring strokeBase wipes the partial stroke
     * instead of blending over it.
     */
    private final Paint copyPaint = new Paint();
    /**
     * Stored by reference in setMatrix, so if the caller later changes it and invalidates, the
     * picture and the touch mapping move together.
     */
    private Matrix matrix = new Matrix();
    private OnBrushListener listener;
    private List<Bitmap> bitmaps = new ArrayList<>();
    private int mode = 1;
    private boolean eraserMode;
    private int color = Color.WHITE;
    private int sizeBitmap = 50;
    private int alphaPaint = 255;
    private float strokeWidthSolid = 30;
    private int strokeWidth = 50;
    private int blurRadius = 10;
    private Path path;
    /**
     * Snapshot of paintedBitmap taken at the down of a path stroke and released at the up.
     */
    private Bitmap strokeBase;
    private Paint strokePaint;
    private float lastStampX, lastStampY;
    /**
     * Counts stamps so the brush set cycles: with three bitmaps the order is 0, 1, 2, 0 and so on.
     */
    private int stampIndex;

    public BrushView(Context context, Bitmap bitmap) {
        super(context);
        originalBitmap = bitmap;
        paintedBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        paintCanvas = new Canvas(paintedBitmap);
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setOnBrushListener(OnBrushListener listener) {
        this.listener = listener;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
    }

    public Bitmap getSourceBitmap() {
        return paintedBitmap;
    }

    public void setSizeBitmap(int sizeBitmap) {
        this.sizeBitmap = sizeBitmap;
    }

    public int getSizeBitmap() {
        return sizeBitmap;
    }

    public void setAlphaPaint(float alphaPaint) {
        // Fractions are truncated, so 127.9 becomes 127.
        this.alphaPaint = (int) alphaPaint;
    }

    public int getAlphaPaint() {
        return alphaPaint;
    }

    public void setStrokeWidthSolid(int strokeWidthSolid) {
        this.strokeWidthSolid = strokeWidthSolid;
    }

    public float getStrokeWidthSolid() {
        return strokeWidthSolid;
    }

    public void setBlurRadiusLight(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setEraserMode(boolean eraserMode) {
        this.eraserMode = eraserMode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(paintedBitmap, matrix, bitmapPaint);
    }

    /** The paint for a whole-path stroke, or null in bitmap-brush mode (stamps). */
    private Paint createStrokePaint() {
        if (!eraserMode && mode == 1) return null;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The eraser uses strokeWidth; every other path mode uses strokeWidthSolid.
        paint.setStrokeWidth(eraserMode ? strokeWidth : strokeWidthSolid);
        if (eraserMode) {
            // Painting is in bitmap coordinates, so the clamped shader fills each pixel with the
            // original pixel at the same spot.
            paint.setShader(new BitmapShader(originalBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else if (mode == 4) {
            // The blur is computed once per stroke from the painted bitmap as it stands at the
            // down.
            paint.setShader(new BitmapShader(MaskView.blur(paintedBitmap, blurRadius), Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(color);
            paint.setAlpha(alphaPaint);
            // Mode 3 overlays the colour on the photo; mode 2 and any other unmatched mode draw
            // the colour plainly.
            if (mode == 3) paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.OVERLAY));
        }
        return paint;
    }

    private void stamp(float x, float y) {
        // Draws nothing with an empty brush set or a size of zero or less; otherwise the next
        // brush is scaled into a square of side sizeBitmap centred on the point.
        if (bitmaps.isEmpty() || sizeBitmap <= 0) return;
        Bitmap brush = bitmaps.get(stampIndex++ % bitmaps.size());
        float half = sizeBitmap / 2f;
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alphaPaint);
        paintCanvas.drawBitmap(brush, null, new RectF(x - half, y - half, x + half, y + half), paint);
    }

    private void stampTo(float x, float y) {
        // Stamps at every half brush size, at least 1 px apart. With sizeBitmap 50, a move from
        // (0,0) to (60,0) stamps at x 25 and 50 and moves the anchor to 60. A move shorter than
        // the spacing stamps nothing and keeps the anchor, so small moves add up.
        float spacing = Math.max(1f, sizeBitmap / 2f);
        float distance = (float) Math.hypot(x - lastStampX, y - lastStampY);
        for (float d = spacing; d <= distance; d += spacing) {
            stamp(lastStampX + (x - lastStampX) * d / distance, lastStampY + (y - lastStampY) * d / distance);
        }
        if (distance >= spacing) {
            lastStampX = x;
            lastStampY = y;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        float x = point[0], y = point[1];
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                strokePaint = createStrokePaint();
                if (strokePaint == null) {
                    lastStampX = x;
                    lastStampY = y;
                    stamp(x, y);
                } else {
                    // The stroke is redrawn whole on each move over the bitmap as it was at
                    // the start, so overlapping segments do not stack their alpha.
                    strokeBase = paintedBitmap.copy(Bitmap.Config.ARGB_8888, false);
                    path = new Path();
                    path.moveTo(x, y);
                    // A tenth-of-a-pixel segment gives a tap with no move something for the round
                    // cap to draw.
                    path.lineTo(x + 0.1f, y);
                    paintCanvas.drawPath(path, strokePaint);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (strokePaint == null) {
                    stampTo(x, y);
                } else if (path != null) {
                    path.lineTo(x, y);
                    // Uses copyPaint so the restore replaces the stroke drawn on the previous
                    // move.
                    paintCanvas.drawBitmap(strokeBase, 0, 0, copyPaint);
                    paintCanvas.drawPath(path, strokePaint);
                }
                break;
            case MotionEvent.ACTION_UP:
                path = null;
                strokeBase = null;
                // Fires after both stamp and path strokes, once the painted bitmap already holds
                // the result.
                if (listener != null) listener.onBrushChanged();
                break;
        }
        // Every event redraws the view, even one that paints nothing.
        invalidate();
        return true;
    }
}
