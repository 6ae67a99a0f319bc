/*
 * Shows a sticker bitmap and lets the user erase it with a round, optionally blurred brush (mode
 * 2) or paint original pixels back (mode 3). Pinch zoom works in every mode, and mode 4 adds
 * one-finger panning. onTouchEvent maps touches into bitmap coordinates with the inverse of
 * canvasMatrix and builds strokePath. onDraw rebuilds layerBitmap from the newest history entry
 * plus the stroke, and when a stroke ends it pushes the result into the history. Pan and zoom
 * write into canvasMatrix and into an optional pip matrix and view.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;

import java.util.ArrayList;
import java.util.List;

import geometry.ScaleUtil;

public class StickerEraserView extends View {
    /**
     * Brush for the stroke; its xfermode is switched between DST_OUT and none depending on the
     * mode being redrawn.
     */
    Paint erasePaint;
    /**
     * Value of canvasMatrix at construction, restored by resetMatrices.
     */
    Matrix savedMatrix;
    private Canvas layerCanvas;
    private Bitmap layerBitmap;
    private Paint cursorPaint;
    private Paint bitmapPaint;
    /**
     * True in mode 4: single-finger touches go to the gesture detector for panning instead of
     * drawing.
     */
    private boolean moveMode;

    /**
     * Maps bitmap coordinates to view coordinates; it is the same object as the StickerView data's
     * canvasMatrix, so pan and zoom here change that object too.
     */
    Matrix canvasMatrix;
    public UndoRedoListener undoRedoListener;
    private float scaleFactor;
    Matrix pipMatrix;
    private FrameEditorActivity.EditCanvasView pipView;
    Matrix pipMatrixSaved;
    /**
     * Set when a second finger appears and cleared on the next down or up; while set, moves draw
     * nothing.
     */
    public boolean multiTouch = false;
    Bitmap stickerBitmap;
    private float focusX = 0;
    private float focusY = 0;
    /**
     * 2dp in pixels, the on-screen outline width of the brush cursor.
     */
    float dpScale;
    Path strokePath = new Path();
    /**
     * Current history: index 0 is the starting bitmap and the last entry is the state shown and
     * returned.
     */
    List<Bitmap> undoStack = new ArrayList<>();
    /**
     * Holds the same entries as undoStack, index for index, plus any undone states after them, so
     * redo reads the entry at undoStack.size().
     */
    List<Bitmap> redoStack = new ArrayList<>();
    Matrix inverseMatrix = new Matrix();
    private float[] touchPoint;
    Context context;
    /**
     * Used on a 0 to 100 scale by initPaints; below 100 the brush edge is blurred.
     */
    private float hardness = 50;
    private float eraserSize = 50;
    /**
     * Set on ACTION_UP when a path was drawn; the next onDraw commits the stroke and clears the
     * flag.
     */
    private boolean strokeFinished = false;
    private int bitmapAlpha = 255;
    private int mode = 2;
    /**
     * True while a finger moves a stroke; gates the cursor.
     */
    private boolean drawing = false;
    GestureDetector gestureDetector;
    ScaleGestureDetector scaleDetector;

    public StickerEraserView(Context context, StickerView data) {
        super(context);
        this.context = context;
        dpScale = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, getResources().getDisplayMetrics());
        canvasMatrix = data.savedStickerData.canvasMatrix;
        stickerBitmap = data.getSavedStickerBitmap();
        // Seeds both stacks so index 0 holds the starting state in each.
        addToHistory(stickerBitmap);
        gestureDetector = new GestureDetector(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        savedMatrix = new Matrix();
        savedMatrix.set(canvasMatrix);
        // Working layer with the sticker's size and config; each frame is composited into it in
        // bitmap coordinates.
        layerBitmap = Bitmap.createBitmap(stickerBitmap.getWidth(), stickerBitmap.getHeight(), stickerBitmap.getConfig());
        layerCanvas = new Canvas(layerBitmap);
    }

    private void addToHistory(Bitmap stickerBitmap) {
        undoStack.add(Bitmap.createBitmap(stickerBitmap));
        redoStack.add(Bitmap.createBitmap(stickerBitmap));
    }


    /**
     * Redo is offered exactly when redoStack has entries past the current one; e.g. sizes 3 and 5
     * leave two states to redo.
     */
    private void updateRedoState() {
        if (undoStack.size() < redoStack.size()) {
            undoRedoListener.onRedoEnabled();
        } else undoRedoListener.onRedoDisabled();
    }

    /**
     * Undo is offered only above one entry, so the starting state at index 0 is not offered for
     * removal.
     */
    private void updateUndoState() {
        if (undoStack.size() > 1) {
            undoRedoListener.onUndoEnabled();
        } else
            undoRedoListener.onUndoDisabled();
    }

    /**
     * Outline width is divided by the current zoom so it stays about dpScale pixels on screen,
     * e.g. 4 pixels at zoom 2 become 2 bitmap pixels. Skipped once a stroke finishes, so the
     * cursor never enters a committed snapshot.
     */
    private void drawCursor() {
        if (!strokeFinished && touchPoint != null && !multiTouch && drawing) {
            cursorPaint.setStrokeWidth(dpScale / ScaleUtil.getScale(canvasMatrix));
            layerCanvas.drawCircle(touchPoint[0], touchPoint[1], eraserSize / 2f, cursorPaint);
        }
    }

    /**
     * Erase mode: the layer gets the newest history state, then DST_OUT removes alpha wherever the
     * path covers it, softened by any blur mask.
     */
    private void redrawEraseLayer() {
        if (erasePaint == null) {
            initPaints();
        }
        // Reapplied on every frame because redrawStickerLayer clears the xfermode.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        // CLEAR wipes the previous frame, including the old cursor.
        layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        layerCanvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0, 0, null);
        layerCanvas.drawPath(strokePath, erasePaint);
        drawCursor();
    }

    /**
     * postScale applies after the existing transform, so the view-space pivot stays fixed on
     * screen.
     */
    private void applyScale(float factor, float pivotX, float pivotY) {
        canvasMatrix.postScale(factor, factor, pivotX, pivotY);
        if (pipMatrix != null) {
            pipMatrix.postScale(factor, factor, pivotX, pivotY);
        }
        invalidate();
        if (pipView != null) {
            pipView.invalidate();
        }

    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(@NonNull ScaleGestureDetector detector) {
            // Ratio since the previous scale event, so repeated postScale calls accumulate the
            // zoom.
            scaleFactor = detector.getScaleFactor();
            applyScale(scaleFactor, focusX, focusY);
            return true;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(@Nullable MotionEvent e1, @NonNull MotionEvent e2, float distanceX, float distanceY) {
            // Scroll distances are previous minus current position, so they are negated to move
            // the content with the finger.
            applyTranslate(-distanceX, -distanceY);
            return true;
        }

        @Override
        public boolean onDoubleTap(@NonNull MotionEvent e) {
            return super.onDoubleTap(e);
        }
    }

    private void applyTranslate(float dx, float dy) {
        canvasMatrix.postTranslate(dx, dy);
        if (pipMatrix != null) {
            pipMatrix.postTranslate(dx, dy);
        }
        invalidate();
        if (pipView != null) {
            pipView.invalidate();
        }
    }

    /**
     * Restore mode: the path is drawn with plain paint, then stickerBitmap with SRC_IN appears
     * only where the path left pixels, then the newest history state goes on top, so erased areas
     * under the stroke come back. It relies on paints created earlier by initPaints.
     */
    private void redrawStickerLayer() {
        erasePaint.setXfermode(null);
        layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        layerCanvas.drawPath(strokePath, erasePaint);
        layerCanvas.drawBitmap(stickerBitmap, 0, 0, bitmapPaint);
        layerCanvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0, 0, null);
        drawCursor();
    }

    private void commitStroke() {
        // A stroke after an undo starts a new branch, so the undone states can no longer be redone.
        redoStack.subList(undoStack.size(), redoStack.size()).clear();
        // The layer already holds the finished stroke because onDraw redraws it before committing.
        undoStack.add(Bitmap.createBitmap(layerBitmap));
        redoStack.add(Bitmap.createBitmap(layerBitmap));
        // keep the original bitmap at index 0 and drop the oldest edit
        if (undoStack.size() > 12) {
            undoStack.remove(1);
            redoStack.remove(1);
        }
        // The next stroke starts empty; this frame onDraw shows the new history entry rather than
        // the cleared layer.
        strokePath.reset();
        layerCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    public int getBitmapAlpha() {
        return bitmapAlpha;
    }

    public int getHardness() {
        return (int) hardness;
    }

    public int getSizeEraser() {
        return (int) eraserSize;
    }

    @NonNull
    public Bitmap getSourceBitmap() {
        return undoStack.get(undoStack.size() - 1);
    }


    public void initPaints() {
        erasePaint = new Paint();
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setAntiAlias(true);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        erasePaint.setStrokeWidth(eraserSize);
        // A blur radius must be positive, so full hardness or a non-positive size gives a hard
        // edge.
        if (hardness >= 100 || eraserSize <= 0) {
            erasePaint.setMaskFilter(null);
        } else if (hardness <= 0) {
            erasePaint.setMaskFilter(new BlurMaskFilter(eraserSize * 1.8f / 2, BlurMaskFilter.Blur.NORMAL));
        } else {
            // The radius shrinks linearly with hardness: size 50 and hardness 50 give 50 * 50 *
            // 1.8 / 200 = 22.5, and hardness 0 would give 45, the value the branch above uses.
            float radius = eraserSize * (100f - hardness) * 1.8f / 200f;
            erasePaint.setMaskFilter(new BlurMaskFilter(radius, BlurMaskFilter.Blur.NORMAL));
        }
        cursorPaint = new Paint();
        cursorPaint.setStyle(Paint.Style.STROKE);
        cursorPaint.setColor(Color.RED);
        bitmapPaint = new Paint();
        // SRC_IN keeps source pixels only where the layer already has alpha, which limits restore
        // mode to the stroke.
        bitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        // Refreshed every frame for onTouchEvent, which maps touches with the matrix from the last
        // draw.
        canvasMatrix.invert(inverseMatrix);
        canvas.setMatrix(canvasMatrix);
        if (mode == 2) {
            redrawEraseLayer();
        } else if (mode == 3) {
            redrawStickerLayer();
        }
        // Committing after the layer redraw makes the snapshot include the finished stroke.
        if (strokeFinished) {
            commitStroke();
            updateUndoState();
            updateRedoState();
        }
        // bitmapAlpha affects only the displayed image; committed snapshots come from layerBitmap
        // without it.
        Paint bitmapPaint = new Paint();
        bitmapPaint.setAlpha(bitmapAlpha);
        if (strokeFinished) {
            strokeFinished = false;
            canvas.drawBitmap(undoStack.get(undoStack.size() - 1), 0, 0, bitmapPaint);
        } else
            canvas.drawBitmap(layerBitmap, 0, 0, bitmapPaint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed every event so pinch zoom works in all modes. It runs before focusX and focusY are
        // updated, so a scale step pivots on the previous two-finger event's focus.
        scaleDetector.onTouchEvent(event);
        // With two fingers down, only the pinch focus is updated and no stroke is drawn; a stroke
        // begun by the first finger is dropped.
        if (event.getPointerCount() == 2) {
            strokePath.reset();
            multiTouch = true;
            focusX = (event.getX(0) + event.getX(1)) / 2;
            focusY = (event.getY(0) + event.getY(1)) / 2;
            return true;
        }
        if (moveMode) {
            gestureDetector.onTouchEvent(event);
            return true;
        }
        touchPoint = new float[]{event.getX(), event.getY()};
        // Mapping into bitmap coordinates keeps the path and cursor aligned with the sticker at
        // any zoom or pan.
        inverseMatrix.mapPoints(touchPoint);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch clears a leftover pinch flag; nothing is drawn until the first move.
                strokeFinished = false;
                multiTouch = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // The finger left down after a pinch draws nothing until it is lifted.
                if (multiTouch) return true;
                drawing = true;
                if (strokePath.isEmpty())
                    strokePath.moveTo(touchPoint[0], touchPoint[1]);
                strokePath.lineTo(touchPoint[0], touchPoint[1]);
                break;
            case MotionEvent.ACTION_UP:
                // Only a drawn stroke is committed; a tap or the end of a pinch leaves the history.
                strokeFinished = !strokePath.isEmpty();
                drawing = false;
                multiTouch = false;
                break;
            default:
                return true;
        }
        invalidate();
        return true;
    }

    public void redo() {
        // The entry to restore sits at the current undo size, e.g. undo size 2 reads redoStack
        // index 2.
        int redoCount = undoStack.size();
        undoStack.add(redoStack.get(redoCount));
        updateUndoState();
        updateRedoState();
        invalidate();

    }

    public void resetMatrices() {
        canvasMatrix.set(savedMatrix);
        invalidate();
        if (pipMatrix != null) {
            pipMatrix.set(pipMatrixSaved);
        }
        if (pipView != null) {
            pipView.invalidate();
        }
    }

    public void undo() {
        // The removed state stays in redoStack at the same index, which is what lets redo bring it
        // back.
        undoStack.remove(undoStack.size() - 1);
        updateUndoState();
        updateRedoState();
        invalidate();
    }

    public void setBitmapAlpha(int alpha) {
        bitmapAlpha = alpha;
        initPaints();
    }

    public void setHardnessEraser(int hardness) {
        this.hardness = hardness;
        initPaints();
    }


    // mode 4 switches to pan/zoom and keeps the current brush mode
    public void setMode(int mode) {
        if (mode == 4) {
            moveMode = true;
        } else {
            moveMode = false;
            this.mode = mode;
        }
    }

    /**
     * Keeps a separate saved Matrix with the starting values, because later pan and zoom change
     * the given matrix itself.
     */
    public void setPipMatrix(Matrix matrix) {
        this.pipMatrix = matrix;
        pipMatrixSaved = new Matrix();
        pipMatrixSaved.set(matrix);
    }

    public void setPipView(FrameEditorActivity.EditCanvasView pipView) {
        this.pipView = pipView;
    }

    public void setSizeEraser(int eraserSize) {
        this.eraserSize = eraserSize;
        initPaints();
    }

    /**
     * Both update methods call this listener without a null check, so it must be set before the
     * first stroke commits or undo or redo runs.
     */
    public void setUndoRedoStageChangeListener(UndoRedoListener listener) {
        this.undoRedoListener = listener;
        listener.onUndoDisabled();
        listener.onRedoDisabled();
    }

    public interface UndoRedoListener {

        void onRedoDisabled();

        void onRedoEnabled();

        void onUndoDisabled();


        void onUndoEnabled();

    }
}
