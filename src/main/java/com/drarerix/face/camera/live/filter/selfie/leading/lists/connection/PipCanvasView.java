/*
 * Composes four bitmaps in the container bitmap's pixel space through drawContent, which both
 * onDraw (under the view matrix) and getBitmap (with no matrix) use. The constructor builds
 * markTop once by scaling the mark to the container size and clearing its white pixels, and
 * setCoverRect maps a rectangle given in mark pixels into that space. Background changes only drop
 * the blurred cache, which drawContent rebuilds on the next draw. Drags and pinches accumulate in
 * foregroundMatrix until the window changes.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Picture-in-picture preview, drawn in the container's coordinates: the background (plain or
 * blurred) fills the container, the container lies over it, the foreground fills the window (the
 * rectangle of the mark's white pixels) and the mark, without its white window, goes on top.
 * Touches move (one finger) and scale (pinch) the foreground inside the window.
 */
public class PipCanvasView extends View {
    public interface PipTouchListener {
        void onTouched();
    }

    private final Bitmap container;
    private final Bitmap markTop;
    /**
     * Container size over mark size on each axis, so a point in mark pixels times these gives
     * container coordinates; a 500-wide mark in a 1000-wide container gives 2.
     */
    private final float markScaleX, markScaleY;
    /**
     * The sources change only with setSourceBitmap; setForeground and setBackground swap what is
     * drawn, but the getters still return the sources.
     */
    private Bitmap foregroundSource;
    private Bitmap backgroundSource;
    private Bitmap foreground;
    private Bitmap background;
    /**
     * Cache of the blurred background; null means drawContent rebuilds it on its next call.
     */
    private Bitmap blurredBackground;
    private int blur;
    /**
     * The caller's own Matrix object is kept, not copied, so later changes the caller makes to it
     * show on the next draw.
     */
    private Matrix matrix = new Matrix();
    private final Matrix foregroundMatrix = new Matrix();
    private RectF window;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private PipTouchListener touchListener;
    private float lastX, lastY;

    public PipCanvasView(Context context, Bitmap foreground, Bitmap background, Bitmap container, Bitmap mark) {
        super(context);
        this.container = container;
        this.foregroundSource = foreground;
        this.backgroundSource = background;
        this.foreground = foreground;
        this.background = background;
        this.window = new RectF(0, 0, container.getWidth(), container.getHeight());
        markScaleX = (float) container.getWidth() / mark.getWidth();
        markScaleY = (float) container.getHeight() / mark.getHeight();
        // The copy is a mutable ARGB_8888 bitmap, so setPixels below can change it.
        markTop = Bitmap.createScaledBitmap(mark, container.getWidth(), container.getHeight(), true)
                .copy(Bitmap.Config.ARGB_8888, true);
        int[] pixels = new int[markTop.getWidth() * markTop.getHeight()];
        markTop.getPixels(pixels, 0, markTop.getWidth(), 0, 0, markTop.getWidth(), markTop.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // The mask drops alpha, so any pixel with white RGB becomes transparent whatever its
            // alpha, 0x80FFFFFF as well as 0xFFFFFFFF.
            if ((pixels[i] & 0xFFFFFF) == 0xFFFFFF) pixels[i] = Color.TRANSPARENT;
        }
        markTop.setPixels(pixels, 0, markTop.getWidth(), 0, 0, markTop.getWidth(), markTop.getHeight());
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Pinches scale about the window centre and compound with earlier drags and
                // pinches in foregroundMatrix.
                foregroundMatrix.postScale(f, f, window.centerX(), window.centerY());
                invalidate();
                return true;
            }
        });
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
        invalidate();
    }

    public void setOnTouchListener(PipTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /** The window as [left, top, right, bottom] in mark pixels. */
    public void setCoverRect(float[] ltrb) {
        // Right and bottom are inclusive pixel indices, hence the +1: [10, 20, 109, 219] with both
        // scales 2 gives the rectangle (20, 40, 220, 440).
        window = new RectF(ltrb[0] * markScaleX, ltrb[1] * markScaleY,
                (ltrb[2] + 1) * markScaleX, (ltrb[3] + 1) * markScaleY);
        // Moves and zooms made in the old window are dropped.
        foregroundMatrix.reset();
        invalidate();
    }

    /** Blur of the background: 0 is plain, higher is blurrier. */
    public void setBlur(int progress) {
        blur = progress;
        blurredBackground = null;
        invalidate();
    }

    /** A new photo for both sides. */
    public void setSourceBitmap(Bitmap bitmap) {
        foregroundSource = foreground = bitmap;
        backgroundSource = background = bitmap;
        blurredBackground = null;
        invalidate();
    }

    public void setForeground(Bitmap bitmap) {
        foreground = bitmap;
        invalidate();
    }

    public void setBackground(Bitmap bitmap) {
        background = bitmap;
        blurredBackground = null;
        invalidate();
    }

    public Bitmap getForegroundBitmap() {
        return foregroundSource;
    }

    public Bitmap getBackgroundBitmap() {
        return backgroundSource;
    }

    /** The composed picture at the container's size. */
    public Bitmap getBitmap() {
        Bitmap result = Bitmap.createBitmap(container.getWidth(), container.getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(result));
        return result;
    }

    public void release() {
        markTop.recycle();
        blurredBackground = null;
    }

    /** Scales and centres a bitmap so that it covers the rectangle. */
    private static Matrix cover(Bitmap bitmap, RectF rect) {
        // The larger ratio makes both sides cover the rectangle: 400x300 into 200x200 gives s =
        // 0.667, a 267x200 image shifted left by about 33 so it stays centred.
        float s = Math.max(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        Matrix m = new Matrix();
        m.postScale(s, s);
        m.postTranslate(rect.centerX() - bitmap.getWidth() * s / 2, rect.centerY() - bitmap.getHeight() * s / 2);
        return m;
    }

    private void drawContent(Canvas canvas) {
        RectF bounds = new RectF(0, 0, container.getWidth(), container.getHeight());
        // progress / 5 is integer division, so progress 0 to 4 gives 0 and 12 gives 2.
        if (blurredBackground == null) blurredBackground = MaskView.blur(background, blur / 5);
        canvas.save();
        canvas.clipRect(bounds);
        canvas.drawBitmap(blurredBackground, cover(blurredBackground, bounds), paint);
        canvas.restore();
        canvas.drawBitmap(container, 0, 0, paint);
        canvas.save();
        canvas.clipRect(window);
        Matrix m = cover(foreground, window);
        // The gesture matrix is applied after the fit, so drags and pinches work in container
        // coordinates.
        m.postConcat(foregroundMatrix);
        canvas.drawBitmap(foreground, m, paint);
        canvas.restore();
        // Drawn last, so the mark's non-white parts frame the window.
        canvas.drawBitmap(markTop, 0, 0, paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // After release nothing is drawn.
        if (markTop.isRecycled()) return;
        canvas.save();
        canvas.concat(matrix);
        drawContent(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (touchListener != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) touchListener.onTouched();
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            float[] scale = new float[9];
            matrix.getValues(scale);
            // Finger movement is in view pixels, and dividing by the view's x scale turns it into
            // container units, so at scale 0.5 a 10 px drag moves the foreground 20; a zero scale
            // falls back to 1.
            float s = scale[Matrix.MSCALE_X] == 0 ? 1 : scale[Matrix.MSCALE_X];
            foregroundMatrix.postTranslate((event.getX() - lastX) / s, (event.getY() - lastY) / s);
            invalidate();
        }
        // Updated on every event, including the first down, so the first move measures from the
        // touch point.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
