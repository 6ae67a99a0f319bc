/*
 * Keeps one sticker as two bitmaps: sourceBitmap, and savedStickerBitmap, which renderEffects
 * builds from it with smear passes whenever an effect or the source changes. onDraw draws the
 * rendered bitmap under the canvas matrix in savedStickerData. The hit test, corners and centre
 * are all computed from that bitmap's size, mapped through the same matrix. Touch handling changes
 * that matrix in place, one mode at a time, while setViewSelected drives the border and icons and
 * reports the end of edit mode to the DecorateListener.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;

/**
 * A sticker drawn under savedStickerData.canvasMatrix. While selected it shows a border, the
 * delete icon on the top-left corner and the zoom icon on the bottom-right one. One finger drags
 * the sticker, two fingers (or the zoom icon) scale and rotate it, a tap starts edit mode and a
 * long press asks for a duplicate. Touches that miss the sticker pass on to the views below.
 */
public class StickerView extends DecorateView {
    /**
     * Shared by reference: getData and getStickerData return this object, so a save reads the live
     * matrix and effect values.
     */
    public StickerData savedStickerData;
    /**
     * Its alpha is the sticker's opacity, read and written through the bitmap alpha accessors.
     */
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * The sticker as picked, or as the eraser left it. The effects are drawn from it.
     */
    public Bitmap sourceBitmap;
    /**
     * The rendered result; when every effect is zero it is sourceBitmap itself, not a copy.
     */
    private Bitmap savedStickerBitmap;
    private final Bitmap deleteIcon;
    private final Bitmap zoomIcon;
    private DecorateListener decorateListener;
    private TextItemView.TextItemListener selectListener;
    private boolean selected;
    private float[] srcQuad;
    private float[] dstQuad;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    // 1 drag, 2 zoom icon, 3 two fingers
    private int touchMode;
    // the gesture began on the sticker's body, so taps and long presses count
    private boolean bodyGesture;
    /**
     * Previous span and angle, measured from the sticker centre for the zoom icon or between two
     * fingers; each move applies only the change since then.
     */
    private float lastX, lastY, lastDistance, lastAngle;

    /**
     * data, when given, brings back a saved matrix and effects. The last two values name where the
     * sticker came from and are not needed to draw it.
     */
    public StickerView(Context context, Bitmap bitmap, StickerData data, Bitmap deleteIcon, Bitmap zoomIcon,
                       String path, String fileName) {
        super(context);
        this.deleteIcon = deleteIcon;
        this.zoomIcon = zoomIcon;
        // Without data a fresh StickerData is used, with every effect at zero.
        savedStickerData = data != null ? data : new StickerData();
        sourceBitmap = bitmap;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2f);
        borderPaint.setColor(Color.WHITE);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (decorateListener != null) decorateListener.onEditModeStarted(StickerView.this);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // Duplicates only while still in drag mode, so not once a second finger has taken
                // over; the matrix is copied so the duplicate moves on its own, and the bitmap
                // passed is the rendered one.
                if (touchMode == 1 && decorateListener != null)
                    decorateListener.onDuplicate(savedStickerBitmap, new Matrix(savedStickerData.canvasMatrix));
            }
        });
        // Renders once here, so savedStickerBitmap exists before the first draw or hit test.
        renderEffects();
    }

    public void setTextAndStickerSelectedListener(TextItemView.TextItemListener listener) {
        selectListener = listener;
    }

    public void setStickerViewEditModeListener(DecorateListener listener) {
        decorateListener = listener;
    }

    public void setCanvasMatrix(Matrix matrix) {
        // Values are copied into the existing matrix, so the caller's matrix is not kept.
        savedStickerData.canvasMatrix.set(matrix);
        invalidate();
    }

    @Override
    public void setMatrix(MyMatrix matrix) {
        setCanvasMatrix(matrix);
    }

    @Override
    public BaseData getData() {
        return savedStickerData;
    }

    public StickerData getStickerData() {
        return savedStickerData;
    }

    /**
     * The sticker with blur, motion blur and focal zoom applied, as it is drawn.
     */
    public Bitmap getSavedStickerBitmap() {
        return savedStickerBitmap;
    }

    /**
     * Hidden while the eraser edits a sticker, so only the eraser's copy shows.
     */
    public void reset() {
        setVisibility(View.INVISIBLE);
    }

    public void refreshState() {
        setVisibility(View.VISIBLE);
        invalidate();
    }

    /**
     * Deselecting a selected sticker ends its edit mode.
     */
    public void setViewSelected(boolean select) {
        // finished is true only on a change from selected to unselected, so repeated deselects and
        // selects do not report again.
        boolean finished = selected && !select;
        selected = select;
        invalidate();
        if (finished && decorateListener != null) decorateListener.onEditModeFinished(this);
    }

    @Override
    public void setDecorateViewSelected(boolean isSelected) {
        setViewSelected(isSelected);
    }

    @Override
    public boolean isEditing() {
        return selected;
    }

    public void setStickerSource(Bitmap bitmap) {
        sourceBitmap = bitmap;
        renderEffects();
    }

    /**
     * Sets every effect at once; the eraser calls it with zeros because its result already holds
     * the effects.
     */
    public void updateTransform(float motionBlurDistance, float motionBlurAngle, int blur, int focalZoomHorizontal,
                                int focalZoomVertical) {
        // All five values are set before a single render, where the separate setters would each
        // render once.
        savedStickerData.motionBlurDistance = motionBlurDistance;
        savedStickerData.motionBlurAngle = motionBlurAngle;
        savedStickerData.blur = blur;
        savedStickerData.focalZoomHorizontal = focalZoomHorizontal;
        savedStickerData.focalZoomVertical = focalZoomVertical;
        renderEffects();
    }

    public void setBitmapAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    public int getBitmapAlpha() {
        return paint.getAlpha();
    }

    public int getBlurSticker() {
        return savedStickerData.blur;
    }

    public void setBlurSticker(int radius) {
        savedStickerData.blur = radius;
        renderEffects();
    }

    public float getMotionBlurDistance() {
        return savedStickerData.motionBlurDistance;
    }

    public float getMotionBlurAngle() {
        return savedStickerData.motionBlurAngle;
    }

    public void setMotionBlur(float distance, float angle) {
        savedStickerData.motionBlurDistance = distance;
        savedStickerData.motionBlurAngle = angle;
        renderEffects();
    }

    public int getFocalZoomHorizontal() {
        return savedStickerData.focalZoomHorizontal;
    }

    public int getFocalZoomVertical() {
        return savedStickerData.focalZoomVertical;
    }

    public void setFocalZoom(int horizontal, int vertical) {
        savedStickerData.focalZoomHorizontal = horizontal;
        savedStickerData.focalZoomVertical = vertical;
        renderEffects();
    }

    public float getScale() {
        float[] v = new float[9];
        savedStickerData.canvasMatrix.getValues(v);
        // The length of the matrix's first column is the x scale even under rotation: scale 2
        // rotated 30 degrees gives 1.732 and 1, whose hypot is 2.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public float[] getSrcQuad() {
        return srcQuad;
    }

    public void setSrcQuad(float[] srcQuad) {
        this.srcQuad = srcQuad;
    }

    public float[] getDstQuad() {
        return dstQuad;
    }

    public void setDstQuad(float[] dstQuad) {
        this.dstQuad = dstQuad;
    }

    private void renderEffects() {
        StickerData d = savedStickerData;
        Bitmap out = sourceBitmap;
        if (d.blur > 0) {
            // Blur is a box blur split into a horizontal pass and a vertical pass, each averaging
            // 2 × blur + 1 samples; blur 3 gives 7 per axis.
            out = smear(smear(out, d.blur, 1f, 0f, 0f, 0f), d.blur, 0f, 1f, 0f, 0f);
        }
        if (d.motionBlurDistance > 0) {
            double rad = Math.toRadians(d.motionBlurAngle);
            // Distance times four, rounded, is the step count along the angle's direction, so 2.6
            // gives 10 steps and 21 samples; with y pointing down, angle 0 smears sideways and 90
            // smears up and down.
            out = smear(out, Math.round(d.motionBlurDistance * 4), (float) Math.cos(rad), (float) Math.sin(rad), 0f, 0f);
        }
        if (d.focalZoomHorizontal > 0 || d.focalZoomVertical > 0) {
            // Focal zoom uses four steps pushed away from the centre by a share of each pixel's
            // distance: horizontal 200 gives 0.1, so a pixel 100 px right of centre samples 10 px
            // apart, up to 40 px each way.
            out = smear(out, 4, 0f, 0f, d.focalZoomHorizontal / 2000f, d.focalZoomVertical / 2000f);
        }
        // Effects run in the order blur, then motion, then zoom, each on the previous output.
        savedStickerBitmap = out;
        invalidate();
    }

    /**
     * Averages every pixel with steps samples on each side, taken along (dx, dy) and pushed away
     * from the centre by (zoomX, zoomY) of its distance per step.
     */
    private static Bitmap smear(Bitmap src, int steps, float dx, float dy, float zoomX, float zoomY) {
        int w = src.getWidth(), h = src.getHeight();
        int[] in = new int[w * h];
        int[] out = new int[w * h];
        src.getPixels(in, 0, w, 0, 0, w, h);
        float cx = w / 2f, cy = h / 2f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int a = 0, r = 0, g = 0, b = 0;
                for (int k = -steps; k <= steps; k++) {
                    // Sample positions are rounded and clamped to the edges, so border pixels
                    // repeat instead of reading outside the array.
                    int sx = Math.min(w - 1, Math.max(0, Math.round(x + k * (dx + (x - cx) * zoomX))));
                    int sy = Math.min(h - 1, Math.max(0, Math.round(y + k * (dy + (y - cy) * zoomY))));
                    int c = in[sy * w + sx];
                    // The unsigned shift keeps alpha from going negative; each channel sum stays
                    // in an int, and the divisions below truncate.
                    a += c >>> 24;
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                }
                int n = 2 * steps + 1;
                out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(out, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * Corners in the order top-left, top-right, bottom-right, bottom-left, mapped to view
     * coordinates; the delete icon sits on the first and the zoom icon on the third.
     */
    private float[] corners() {
        float[] pts = {0, 0, savedStickerBitmap.getWidth(), 0, savedStickerBitmap.getWidth(),
                savedStickerBitmap.getHeight(), 0, savedStickerBitmap.getHeight()};
        savedStickerData.canvasMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    public boolean isHit(float x, float y) {
        // Mapping the touch back through the inverse matrix makes the test hold for rotated and
        // scaled stickers; the edges count as inside.
        Matrix inverse = new Matrix();
        savedStickerData.canvasMatrix.invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= savedStickerBitmap.getWidth() && p[1] <= savedStickerBitmap.getHeight();
    }

    private static boolean onIcon(Bitmap icon, float cx, float cy, float x, float y) {
        // A circular target centred on the corner, with a radius of half the icon's larger side; a
        // null icon is never hit.
        return icon != null && Math.hypot(x - cx, y - cy) <= Math.max(icon.getWidth(), icon.getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(savedStickerData.canvasMatrix);
        canvas.drawBitmap(savedStickerBitmap, savedStickerData.xPos, savedStickerData.yPos, paint);
        canvas.restore();
        // The border and icons are drawn after restore, in view coordinates, so they keep their
        // size however the sticker is scaled.
        if (!selected) return;
        float[] c = corners();
        Path border = new Path();
        border.moveTo(c[0], c[1]);
        border.lineTo(c[2], c[3]);
        border.lineTo(c[4], c[5]);
        border.lineTo(c[6], c[7]);
        border.close();
        canvas.drawPath(border, borderPaint);
        if (deleteIcon != null)
            canvas.drawBitmap(deleteIcon, c[0] - deleteIcon.getWidth() / 2f, c[1] - deleteIcon.getHeight() / 2f, null);
        if (zoomIcon != null)
            canvas.drawBitmap(zoomIcon, c[4] - zoomIcon.getWidth() / 2f, c[5] - zoomIcon.getHeight() / 2f, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        Matrix m = savedStickerData.canvasMatrix;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Cleared on every down, so icon touches and misses never reach the gesture
                // detector.
                bodyGesture = false;
                float[] c = corners();
                // Icons are checked only while selected, delete before zoom, and both before the
                // body; returning true keeps the rest of the gesture here, where touchMode 0 makes
                // moves do nothing.
                if (selected && onIcon(deleteIcon, c[0], c[1], x, y)) {
                    touchMode = 0;
                    showDeleteConfirm(getContext(), this, decorateListener);
                    return true;
                }
                if (selected && onIcon(zoomIcon, c[4], c[5], x, y)) {
                    touchMode = 2;
                    float[] center = center();
                    lastDistance = (float) Math.hypot(x - center[0], y - center[1]);
                    lastAngle = angle(center[0], center[1], x, y);
                    return true;
                }
                // Returning false on a down means this view gets no more events of the gesture, so
                // they can go to the views below.
                if (!isHit(x, y)) {
                    if (selected) setViewSelected(false);
                    return false;
                }
                deselectOthers();
                setViewSelected(true);
                if (selectListener != null) selectListener.onViewAdded(this);
                touchMode = 1;
                bodyGesture = true;
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger sets the two-finger baseline; a third finger leaves it
                // unchanged.
                if (event.getPointerCount() == 2) {
                    touchMode = 3;
                    lastDistance = distance(event);
                    lastAngle = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    m.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                } else if (touchMode == 2) {
                    float[] center = center();
                    float d = (float) Math.hypot(x - center[0], y - center[1]);
                    float a = angle(center[0], center[1], x, y);
                    // Scale is the ratio of the distances and rotation is the angle change, both
                    // about the centre: 100 to 150 px scales by 1.5, and 30 to 45 degrees rotates
                    // by 15.
                    m.postScale(d / lastDistance, d / lastDistance, center[0], center[1]);
                    m.postRotate(a - lastAngle, center[0], center[1]);
                    lastDistance = d;
                    lastAngle = a;
                } else if (touchMode == 3 && event.getPointerCount() >= 2) {
                    float d = distance(event);
                    float a = angle(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                    // Two-finger changes pivot on the midpoint between the fingers.
                    float mx = (event.getX(0) + event.getX(1)) / 2f, my = (event.getY(0) + event.getY(1)) / 2f;
                    m.postScale(d / lastDistance, d / lastDistance, mx, my);
                    m.postRotate(a - lastAngle, mx, my);
                    lastDistance = d;
                    lastAngle = a;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the screen keeps dragging from where it is.
                touchMode = 1;
                // With two fingers down, the one that stays is the other index: lifting index 0
                // leaves index 1.
                int rest = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(rest);
                lastY = event.getY(rest);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = 0;
                // The listener gets the data once the gesture ends, by up or by cancel.
                if (onTouchUpListener != null) onTouchUpListener.onTouchUp(savedStickerData);
                break;
        }
        // The detector runs after the switch, so it sees the whole gesture, including the down
        // that set bodyGesture.
        if (bodyGesture) gestureDetector.onTouchEvent(event);
        return true;
    }

    private float[] center() {
        // The centre of the rendered bitmap in view coordinates; the zoom icon pivots on it.
        float[] p = {savedStickerBitmap.getWidth() / 2f, savedStickerBitmap.getHeight() / 2f};
        savedStickerData.canvasMatrix.mapPoints(p);
        return p;
    }

    private static float distance(MotionEvent e) {
        return (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1));
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        // atan2 grows clockwise in y-down coordinates, the same way postRotate turns, so the angle
        // change maps straight to rotation.
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    public interface DecorateListener {
        void onEditModeStarted(StickerView view);

        void onDuplicate(Bitmap bitmap, Matrix matrix);

        void onEditModeFinished(StickerView view);

        default void onStickerDeleted(StickerView view) {
        }
    }
}
