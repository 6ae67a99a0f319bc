package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Brushes an effect layer over a photo. The layer (a blurred copy, a grey copy, or an overlay
 * bitmap) lies over the photo through a mask that starts fully opaque: erasing clears the mask so
 * the photo shows through, restoring paints it back. Mode 2 shows the layer only where the mask
 * was erased. With zoom on, touches move and scale the view instead of drawing.
 */
public class MaskView extends View {
    private final Bitmap originalBitmap;
    private Bitmap layerBitmap;
    private final Bitmap maskBitmap;
    private final Canvas maskCanvas;
    private final boolean blurMode;
    private final Matrix viewMatrix = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint();
    private final List<Stroke> strokes = new ArrayList<>();
    private final List<Stroke> undoneStrokes = new ArrayList<>();
    private final ScaleGestureDetector scaleDetector;
    private OnVisibilityListener undoStateListener;
    private Stroke currentStroke;
    private int strokeWidth = 50;
    private int hardness = 50;
    private int mode = 1;
    private boolean restore;
    private boolean zoom;
    private float lastX, lastY;
    private float scale = 1f, translateX, translateY;

    private static class Stroke {
        final Path path = new Path();
        boolean restore;
        int width;
        int hardness;
    }

    /** blur true lays a blurred copy over the photo, false a grey copy (colour splash). */
    public MaskView(Context context, Bitmap source, boolean blur) {
        this(context, source, blur ? blur(source, 10) : grey(source), blur);
    }

    /** Lays the given bitmap (an overlay, or a sticker drawn in place) over the photo. */
    public MaskView(Context context, Bitmap source, Bitmap overlay) {
        this(context, source, overlay, false);
    }

    private MaskView(Context context, Bitmap source, Bitmap layer, boolean blurMode) {
        super(context);
        this.originalBitmap = source;
        this.layerBitmap = layer;
        this.blurMode = blurMode;
        maskBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        maskCanvas.drawColor(Color.BLACK);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.STROKE);
        maskPaint.setStrokeJoin(Paint.Join.ROUND);
        maskPaint.setStrokeCap(Paint.Cap.ROUND);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale *= detector.getScaleFactor();
                updateMatrix();
                return true;
            }
        });
    }

    /** A box blur of the given radius in pixels (0 gives a plain copy). */
    public static Bitmap blur(Bitmap source, int radius) {
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) return result;
        int w = result.getWidth(), h = result.getHeight();
        int[] pixels = new int[w * h];
        result.getPixels(pixels, 0, w, 0, 0, w, h);
        boxPass(pixels, w, h, radius, 1, w);
        boxPass(pixels, h, w, radius, w, 1);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /** Averages each line of length n (steps apart) over a window of 2 * radius + 1, clamped. */
    private static void boxPass(int[] pixels, int n, int lines, int radius, int step, int lineStep) {
        int[] line = new int[n];
        for (int l = 0; l < lines; l++) {
            int start = l * lineStep;
            for (int i = 0; i < n; i++) line[i] = pixels[start + i * step];
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = line[Math.max(0, Math.min(n - 1, i))];
                a += p >>> 24; r += (p >> 16) & 0xFF; g += (p >> 8) & 0xFF; b += p & 0xFF;
            }
            int size = 2 * radius + 1;
            for (int i = 0; i < n; i++) {
                pixels[start + i * step] = (a / size) << 24 | (r / size) << 16 | (g / size) << 8 | (b / size);
                int out = line[Math.max(0, i - radius)];
                int in = line[Math.min(n - 1, i + radius + 1)];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static Bitmap grey(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        return result;
    }

    public void setOnUndoStateListener(OnVisibilityListener listener) {
        this.undoStateListener = listener;
    }

    public OnConfirmDismissListener getOnUndoClick() {
        return new OnConfirmDismissListener() {
            @Override
            public void undo() {
                if (strokes.isEmpty()) return;
                undoneStrokes.add(strokes.remove(strokes.size() - 1));
                redrawMask();
            }

            @Override
            public void redo() {
                if (undoneStrokes.isEmpty()) return;
                strokes.add(undoneStrokes.remove(undoneStrokes.size() - 1));
                redrawMask();
            }
        };
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /** The brush hardness 0..100; below 100 the stroke edge is feathered. */
    public void setBlurRadius(int hardness) {
        this.hardness = hardness;
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateMatrix();
    }

    public void setTranslate(float translateX) {
        this.translateX = translateX;
        updateMatrix();
    }

    public void setCanvasMatrix(float offsetY) {
        this.translateY = offsetY;
        updateMatrix();
    }

    public void setRestore(boolean restore) {
        this.restore = restore;
    }

    public void setStateZoom(boolean zoom) {
        this.zoom = zoom;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    /** In blur mode the layer is the photo blurred by level; other modes keep their layer. */
    public void setBlurBitmap(int level) {
        if (!blurMode) return;
        layerBitmap = blur(originalBitmap, level);
        invalidate();
    }

    public Bitmap getMaskBitmap() {
        return maskBitmap;
    }

    /** The edited photo: the photo with the masked layer drawn over it, at the photo's size. */
    public Bitmap getOriginalBitmap() {
        Bitmap result = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawContent(new Canvas(result));
        return result;
    }

    public void release() {
        maskBitmap.recycle();
    }

    private void updateMatrix() {
        viewMatrix.reset();
        viewMatrix.postScale(scale, scale);
        viewMatrix.postTranslate(translateX, translateY);
        invalidate();
    }

    private void drawContent(Canvas canvas) {
        canvas.drawBitmap(originalBitmap, 0, 0, bitmapPaint);
        int layer = canvas.saveLayer(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), null);
        canvas.drawBitmap(layerBitmap, null, new Rect(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight()), bitmapPaint);
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(mode == 2 ? PorterDuff.Mode.DST_OUT : PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        canvas.restoreToCount(layer);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (maskBitmap.isRecycled()) return;
        canvas.save();
        canvas.concat(viewMatrix);
        drawContent(canvas);
        canvas.restore();
    }

    private void drawStroke(Stroke stroke) {
        maskPaint.setStrokeWidth(stroke.width);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setXfermode(stroke.restore ? null : new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        maskPaint.setMaskFilter(stroke.hardness > 0 && stroke.hardness < 100
                ? new BlurMaskFilter(stroke.width * (100 - stroke.hardness) * 1.8f / 200f, BlurMaskFilter.Blur.NORMAL)
                : null);
        maskCanvas.drawPath(stroke.path, maskPaint);
    }

    private void redrawMask() {
        maskCanvas.drawColor(Color.BLACK, PorterDuff.Mode.SRC);
        for (Stroke stroke : strokes) drawStroke(stroke);
        notifyUndoState();
        invalidate();
    }

    private void notifyUndoState() {
        if (undoStateListener == null) return;
        undoStateListener.onUndoAvailable(!strokes.isEmpty());
        undoStateListener.onRedoAvailable(!undoneStrokes.isEmpty());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom) {
            scaleDetector.onTouchEvent(event);
            if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                translateX += event.getX() - lastX;
                translateY += event.getY() - lastY;
                updateMatrix();
            }
            lastX = event.getX();
            lastY = event.getY();
            return true;
        }
        Matrix inverse = new Matrix();
        viewMatrix.invert(inverse);
        float[] point = {event.getX(), event.getY()};
        inverse.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                currentStroke = new Stroke();
                currentStroke.restore = restore;
                currentStroke.width = strokeWidth;
                currentStroke.hardness = hardness;
                currentStroke.path.moveTo(point[0], point[1]);
                currentStroke.path.lineTo(point[0] + 0.1f, point[1]);
                drawStroke(currentStroke);
                break;
            case MotionEvent.ACTION_MOVE:
                if (currentStroke == null) break;
                currentStroke.path.lineTo(point[0], point[1]);
                drawStroke(currentStroke);
                break;
            case MotionEvent.ACTION_UP:
                if (currentStroke == null) break;
                strokes.add(currentStroke);
                undoneStrokes.clear();
                currentStroke = null;
                notifyUndoState();
                break;
        }
        invalidate();
        return true;
    }
}
