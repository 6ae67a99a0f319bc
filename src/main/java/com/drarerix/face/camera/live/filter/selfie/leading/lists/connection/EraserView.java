/*
 * Lets the user erase parts of a sticker bitmap, or paint pixels back from CutActivity.sourceCopy,
 * with touch strokes mapped into bitmap coordinates. Each mode keeps a history list of committed
 * strokes, a shown list that is a prefix of it, and paints matched by index. The undo and redo
 * handler returned by getOnUndoClickListener moves that prefix. Each onDraw rebuilds cropBitmap
 * from sourceBitmap and replays every shown stroke. Restore strokes go through workBitmap and are
 * composited on top, and the result is passed to the change listener. Both setOnEraserChange and
 * setOnUndoStateListener must be called before the first draw, because onDraw uses both listeners
 * without null checks.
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
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivity;

import java.util.ArrayList;
import java.util.List;

import utils.AppUtils;

public class EraserView extends View {
    /**
     * Called with cropBitmap on every frame, and onDraw does not check it for null.
     */
    private EraserChangeListener eraserChangeListener;
    /**
     * Base image copied into cropBitmap at the start of every frame; setRestore replaces it with a
     * bitmap made from the current result.
     */
    private Bitmap sourceBitmap;

    Canvas cropCanvas;
    float centerX;
    float centerY;
    Context context;
    public float touchX, touchY;

    /**
     * erasePathsRedo holds every committed erase stroke, erasePathsUndo holds the prefix currently
     * shown, and erasePaints[i] is the paint of erasePathsRedo[i].
     */
    List<Path> erasePathsRedo = new ArrayList<>();
    List<Path> erasePathsUndo = new ArrayList<>();
    List<Paint> erasePaints = new ArrayList<>();

    /**
     * Restore-mode counterparts of the erase lists, with the same prefix and index rules.
     */
    List<Path> restorePathsRedo = new ArrayList<>();
    List<Path> restorePathsUndo = new ArrayList<>();
    List<Paint> restorePaints = new ArrayList<>();

    private boolean restoreMode = false;
    /**
     * strokeWidth is in bitmap pixels. A higher blurRadius gives a sharper edge, and 100 or more
     * removes the blur.
     */
    private float strokeWidth = 50, blurRadius = 50;
    private Paint erasePaint, strokePaint, maskPaint;
    /**
     * maskPath is optional; when set, the stored centre is taken from its bounds instead of the
     * bitmap's.
     */
    private Path erasePath, restorePath, maskPath;
    OnConfirmDismissListener undoClickListener;
    Bitmap stickerBitmap;
    /**
     * clipRegion covers the whole sticker bitmap and clips maskPath when it is turned into
     * pathRegion.
     */
    Region clipRegion, pathRegion;
    protected Paint cropPaint;
    /**
     * Scratch layer: restore strokes lay down coverage here, sourceCopy fills that coverage, and
     * the layer is then composited over cropBitmap.
     */
    Bitmap workBitmap;
    /**
     * Gets undo and redo availability from updateUndoState on every frame, and onDraw does not
     * check it for null.
     */
    private OnVisibilityListener undoStateListener;
    private final Canvas workCanvas;
    /**
     * Maps view touch coordinates into the bitmap space where the paths are stored.
     */
    public Matrix inverseMatrix = new Matrix();
    private Bitmap cropBitmap;
    /**
     * One reused x,y pair, so no array is allocated on each touch event.
     */
    float[] pointBuffer = new float[2];

    /**
     * Touches are mapped into bitmap coordinates through inverseMatrix, the inverse of
     * CutActivity.imageMatrix.
     */
    public EraserView(Context context, StickerView editorConfig) {
        super(context);
        this.context = context;
        erasePath = new Path();
        cropPaint = new Paint();
        stickerBitmap = editorConfig.getSavedStickerBitmap();
        // sourceBitmap comes from the same saved sticker bitmap; later drawing targets cropBitmap
        // and workBitmap instead.
        sourceBitmap = Bitmap.createBitmap(editorConfig.getSavedStickerBitmap());
        pathRegion = new Region();
        clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        CutActivity.imageMatrix.invert(inverseMatrix);
        // maskPath is still null here, so this is the bitmap centre; for an 801×600 bitmap,
        // integer division gives (400, 300).
        centerX = getCenterX();
        centerY = getCenterY();
        initUndoListener();
        workBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        workCanvas = new Canvas(workBitmap);
        initStrokePaints();
        // Runs last because it draws sourceBitmap, which must already be set.
        initCropBitmap();
    }

    public EraserView(Context context, StickerView editorConfig, Path x) {
        super(context);
        this.context = context;
        erasePath = new Path();
        cropPaint = new Paint();
        // Must be assigned before getCenterX and getCenterY below, so the centre comes from the
        // path bounds.
        maskPath = x;
        stickerBitmap = editorConfig.getSavedStickerBitmap();
        sourceBitmap = Bitmap.createBitmap(editorConfig.getSavedStickerBitmap());
        pathRegion = new Region();
        clipRegion = new Region(0, 0, stickerBitmap.getWidth(), stickerBitmap.getHeight());
        CutActivity.imageMatrix.invert(inverseMatrix);
        centerX = getCenterX();
        centerY = getCenterY();
        initUndoListener();
        workBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), sourceBitmap.getConfig());
        workCanvas = new Canvas(workBitmap);
        initStrokePaints();
        initCropBitmap();
    }

    private void initCropBitmap() {
        if (sourceBitmap != null) {
            // ARGB_8888 gives the result an alpha channel, so erased areas can become transparent
            // whatever the source's config.
            cropBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        cropCanvas = new Canvas();
        cropCanvas.setBitmap(cropBitmap);
        cropCanvas.setMatrix(null);
        cropCanvas.drawBitmap(sourceBitmap, 0, 0, null);
    }

    private void initStrokePaints() {
        // A new paint object each call means a committed restore stroke keeps its own width and
        // blur when these settings change later.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeWidth);
        // Blur radius is strokeWidth × (100 − blurRadius) × 0.009; for example, width 50 and
        // blurRadius 50 give 22.5, and blurRadius 0 or less gives 50 × 0.9 = 45.
        if (blurRadius >= 100f || strokeWidth <= 0) {
            strokePaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            strokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2f, BlurMaskFilter.Blur.NORMAL));
        } else {
            strokePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100f - blurRadius) * 1.8f / 200f, BlurMaskFilter.Blur.NORMAL));
        }
        maskPaint = new Paint();
        // SRC_IN keeps sourceCopy's pixels only where the work layer already has alpha from
        // restore strokes.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    /**
     * onRedoAvailable is true while undone strokes can be redone. onUndoAvailable ends true only
     * when the history and the shown list are both non-empty.
     */
    private void updateUndoState(List<Path> erasePathsRedo, List<Path> erasePathsUndo, List<Paint> erasePaints) {
        if (erasePathsRedo.size() > 0) {
            // For example, a history of 3 with 2 shown means one undone stroke can be redone.
            if (erasePathsUndo.size() < erasePathsRedo.size()) {
                undoStateListener.onRedoAvailable(true);
            } else {
                undoStateListener.onRedoAvailable(false);
            }
            undoStateListener.onUndoAvailable(true);
        } else {
            // An empty history, such as after a mode switch cleared it, has nothing to redo.
            undoStateListener.onRedoAvailable(false);
            undoStateListener.onUndoAvailable(false);
        }
        // Runs last so an empty shown list disables undo, even after the branch above enabled it.
        if (erasePathsUndo.size() == 0) {
            undoStateListener.onUndoAvailable(false);
        }
    }

    private void clearWorkCanvas() {
        // Wipes the layer to transparent so the previous frame's restore coverage does not build
        // up, because every stroke is replayed.
        workCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        workCanvas.setMatrix(null);
    }

    private void initUndoListener() {
        // Acts only on the active mode's lists; undo shortens the shown prefix but keeps the
        // history so redo can bring strokes back.
        undoClickListener = new OnConfirmDismissListener() {
            @Override
            public void undo() {
                if (EraserView.this.restoreMode) {
                    if (EraserView.this.restorePathsUndo.size() > 0)
                        EraserView.this.restorePathsUndo.remove(EraserView.this.restorePathsUndo.size() - 1);
                } else if (EraserView.this.erasePathsUndo.size() > 0)
                    EraserView.this.erasePathsUndo.remove(EraserView.this.erasePathsUndo.size() - 1);
                EraserView.this.invalidate();
            }

            @Override
            public void redo() {
                if (EraserView.this.restoreMode) {
                    // Takes the history entry at index equal to the shown count; with 3 in history
                    // and 2 shown, index 2 is added. The shown count must be smaller than the
                    // history, or get throws IndexOutOfBoundsException.
                    EraserView.this.restorePathsUndo.add(EraserView.this.restorePathsRedo.get(EraserView.this.restorePathsUndo.size()));
                } else {
                    EraserView.this.erasePathsUndo.add(EraserView.this.erasePathsRedo.get(EraserView.this.erasePathsUndo.size()));
                }
                EraserView.this.invalidate();
            }
        };
    }

    public void recycle() {
        // onDraw uses both bitmaps, so the view must not draw after this call.
        AppUtils.recycleBitmap(workBitmap);
        AppUtils.recycleBitmap(sourceBitmap);
    }

    public void initErasePaint() {
        // A fresh paint per call lets each committed erase stroke keep the width and blur it was
        // drawn with.
        erasePaint = new Paint();
        erasePaint.setAlpha(0);
        erasePaint.setAntiAlias(true);
        erasePaint.setStyle(Paint.Style.STROKE);
        erasePaint.setStrokeJoin(Paint.Join.ROUND);
        erasePaint.setStrokeCap(Paint.Cap.ROUND);
        erasePaint.setStrokeWidth(strokeWidth);
        // Alpha 0 under SRC_OUT makes every stroked pixel of cropBitmap transparent, which is how
        // erasing works.
        erasePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        if (blurRadius >= 100f || strokeWidth <= 0) {
            erasePaint.setMaskFilter(null);
        } else if (blurRadius <= 0) {
            erasePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * 1.8f / 2f, BlurMaskFilter.Blur.NORMAL));
        } else {
            erasePaint.setMaskFilter(new BlurMaskFilter(strokeWidth * (100f - blurRadius) * 1.8f / 200f, BlurMaskFilter.Blur.NORMAL));
        }
    }

    public float getBlurRadius() {
        return blurRadius;
    }

    public float getCenterX() {
        if (maskPath != null) {
            // Turns the path into a region clipped to the bitmap and takes the centre of its
            // bounding box; left 100 and right 301 give 401 / 2 = 200 with integer division.
            pathRegion.setPath(maskPath, clipRegion);
            Rect bounds = pathRegion.getBounds();
            return (bounds.right + bounds.left) / 2;
        }
        return stickerBitmap.getWidth() / 2;
    }

    public float getCenterY() {
        if (maskPath != null) {
            pathRegion.setPath(maskPath, clipRegion);
            Rect bounds = pathRegion.getBounds();
            return (bounds.bottom + bounds.top) / 2;
        }
        return stickerBitmap.getHeight() / 2;
    }

    public Bitmap getCropBitmap() {
        return cropBitmap;
    }

    public OnConfirmDismissListener getOnUndoClickListener() {
        return undoClickListener;
    }

    public float getSize() {
        return this.strokeWidth;
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    protected void redrawCrop() {
        // Resets cropBitmap to the untouched base on every frame, so undone strokes disappear once
        // the shown strokes are replayed.
        cropCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        cropCanvas.setMatrix(null);
        cropCanvas.drawBitmap(sourceBitmap, 0, 0, null);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on every frame so width and blur changes reach the stroke in progress.
        initErasePaint();
        initStrokePaints();
        // Paths and bitmaps are drawn in bitmap space; imageMatrix places them over the image on
        // screen.
        canvas.setMatrix(CutActivity.imageMatrix);
        // imageMatrix is static and may change between frames, so the inverse is refreshed
        // before the next touch.
        CutActivity.imageMatrix.invert(inverseMatrix);
        clearWorkCanvas();
        redrawCrop();
        // Each restore stroke adds coverage, and sourceCopy through SRC_IN fills the combined
        // coverage so far.
        for (int i = 0; i < restorePathsUndo.size(); i++) {
            workCanvas.setMatrix(null);
            workCanvas.drawPath(restorePathsUndo.get(i), restorePaints.get(i));
            workCanvas.drawBitmap(CutActivity.sourceCopy, 0, 0, maskPaint);
        }

        // The restore stroke still being drawn; it is null once ACTION_UP has committed it.
        if (restorePath != null) {
            workCanvas.setMatrix(null);
            workCanvas.drawPath(restorePath, strokePaint);
            workCanvas.drawBitmap(CutActivity.sourceCopy, 0, 0, maskPaint);
        }

        for (int i = 0; i < erasePathsUndo.size(); i++) {
            cropCanvas.setMatrix(null);
            // Index i is below the shown count, so only the shown prefix of the history is drawn.
            cropCanvas.drawPath(erasePathsRedo.get(i), erasePaints.get(i));
        }

        if (erasePath != null) {
            cropCanvas.setMatrix(null);
            cropCanvas.drawPath(erasePath, erasePaint);
        }


        // Picks the active mode's lists so the undo and redo state matches what the buttons act
        // on.
        List<Path> erasePathsRedo = restoreMode ? this.restorePathsRedo : this.erasePathsRedo;
        List<Path> erasePathsUndo = restoreMode ? this.restorePathsUndo : this.erasePathsUndo;
        List<Paint> erasePaints = restoreMode ? this.restorePaints : this.erasePaints;

        updateUndoState(erasePathsRedo, erasePathsUndo, erasePaints);

        // Restored pixels go on top of the erased crop.
        cropCanvas.drawBitmap(workBitmap, 0, 0, null);

        canvas.drawBitmap(cropBitmap, 0, 0, cropPaint);

        // The same cropBitmap instance is passed on each frame, so its contents change after the
        // callback returns.
        eraserChangeListener.onChanged(cropBitmap);

        // Brush outline in bitmap space with radius strokeWidth / 2. ACTION_UP resets the touch
        // point to zero, which hides it, and a touch with either coordinate exactly 0 hides it as
        // well.
        if (touchX != 0 && touchY != 0) {
            Paint paintTmp = new Paint();
            paintTmp.setStyle(Paint.Style.STROKE);
            paintTmp.setColor(Color.RED);
            paintTmp.setStrokeWidth(5);
            canvas.drawCircle(touchX, touchY, strokeWidth / 2f, paintTmp);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // If strokes were undone, the erase history is cut back to the shown strokes and their
        // paints, dropping the redo entries. For example, 5 committed and 3 shown leaves 3 of
        // each.
        if (erasePathsUndo.size() < erasePathsRedo.size()) {
            erasePathsRedo.clear();
            for (Path path : this.erasePathsUndo)
                erasePathsRedo.add(path);
            List<Paint> list = new ArrayList<>();
            for (int j = 0; j < erasePathsUndo.size(); j++)
                list.add(erasePaints.get(j));

            erasePaints.clear();
            erasePaints = list;
        }

        pointBuffer[0] = x;
        pointBuffer[1] = y;

        // For example, if imageMatrix scales by 2, a touch at (200, 100) becomes (100, 50).
        inverseMatrix.mapPoints(pointBuffer);
        touchX = pointBuffer[0];
        touchY = pointBuffer[1];

        if (restoreMode) {
            // Same cut-back for restore mode before the new stroke is appended.
            if (restorePathsUndo.size() < restorePathsRedo.size()) {
                restorePathsRedo.clear();
                for (Path path : this.restorePathsUndo)
                    restorePathsRedo.add(path);
                List<Paint> list = new ArrayList<>();
                for (int j = 0; j < restorePathsUndo.size(); j++)
                    list.add(this.restorePaints.get(j));
                this.restorePaints.clear();
                this.restorePaints = list;
            }
        } else if (erasePathsUndo.size() < erasePathsRedo.size()) {
            erasePathsRedo.clear();
            for (Path path : this.erasePathsUndo)
                erasePathsRedo.add(path);
            List<Paint> list = new ArrayList<>();
            for (int j = 0; j < erasePathsUndo.size(); j++)
                list.add(erasePaints.get(j));
            erasePaints.clear();
            erasePaints = list;
        }

        switch (event.getAction()) {
            // Starts a new path in the active mode at the mapped point.
            case MotionEvent.ACTION_DOWN:
                if (restoreMode) {
                    restorePath = new Path();
                    restorePath.moveTo(touchX, touchY);
                } else {
                    erasePath = new Path();
                    erasePath.moveTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Extends the path with straight segments; it relies on an earlier ACTION_DOWN
                // having created it.
                if (restoreMode) {
                    restorePath.lineTo(touchX, touchY);
                } else {
                    erasePath.lineTo(touchX, touchY);
                }
                break;
            case MotionEvent.ACTION_UP:
                // The same Path object goes into both the history and the shown list, paired with
                // the paint in use now.
                if (restoreMode) {
                    restorePathsRedo.add(restorePath);
                    restorePathsUndo.add(restorePath);
                    restorePaints.add(strokePaint);
                } else {
                    erasePathsRedo.add(erasePath);
                    erasePathsUndo.add(erasePath);
                    erasePaints.add(erasePaint);
                }
                // Clears the live paths so onDraw does not draw the committed stroke a second time
                // as a live stroke.
                erasePath = null;
                restorePath = null;
                touchX = touchY = 0;
                break;
            default:
                // Other actions are left unconsumed and do not trigger a redraw.
                return false;
        }
        invalidate();
        return true;
    }

    public void setBlurRadius(float radius) {
        // Takes effect when onDraw rebuilds the paints, so it also affects the stroke in progress.
        this.blurRadius = radius;
        invalidate();
    }

    public void setOnEraserChange(EraserChangeListener listener) {
        this.eraserChangeListener = listener;
        invalidate();
    }

    public void setOnUndoStateListener(OnVisibilityListener listener) {
        // A null listener is ignored; a new one starts with undo and redo both disabled.
        if (listener != null) {
            this.undoStateListener = listener;
            this.undoStateListener.onUndoAvailable(false);
            this.undoStateListener.onRedoAvailable(false);
        }
    }

    public void setPath(Path mPath) {
        // Changes only the path; the stored centre set by the constructor is not recomputed.
        maskPath = mPath;
    }

    public void setRestore(boolean restoreMode) {
        // Switching modes makes the current result the new base, and clears the other mode's
        // history so its strokes cannot be undone.
        this.restoreMode = restoreMode;
        if (restoreMode) {
            sourceBitmap = Bitmap.createScaledBitmap(cropBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            this.erasePathsRedo.clear();
            this.erasePathsUndo.clear();
            this.erasePaints.clear();
        } else {
            sourceBitmap = Bitmap.createScaledBitmap(cropBitmap, cropBitmap.getWidth(), cropBitmap.getHeight(), false);
            this.restorePathsRedo.clear();
            this.restorePathsUndo.clear();
            this.restorePaints.clear();
        }
        invalidate();
    }

    public void setStrokeWidth(float size) {
        // In bitmap pixels, because paths are stored in bitmap coordinates.
        this.strokeWidth = size;
        invalidate();
    }


    public interface EraserChangeListener {
        void onChanged(Bitmap cropBitmap);
    }
}
