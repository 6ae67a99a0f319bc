package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import border.BorderStyle;
import collage.ui.CollagePanel;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.DecorateView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditorConfig;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import grid.CollageCell;
import grid.CollageLayerGroup;
import helper.AppUtil;
import imaging.BitmapProcessor;
import support.ActivityHelper;
import sweet.face.camera.live.filter.selfie.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {
    /**
     * This is static, so the lock state is shared by every instance and outlives the activity.
     */
    public static boolean isGridLocked = false;
    float density;
    private TextView hintText;
    View toolbarView;
    FragmentActivity fragmentActivity;
    Activity activity;
    CollagePanel bitmapLoader;
    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    SeekBar blurBar;
    SeekBar borderSeekBar2;
    SeekBar blurSeekBar3;
    ViewGroup contextMenu;
    private AlertDialog dialog;
    private FrameLayout canvasContainer;
    private View contentView;
    private ActivityHelper collageHelper;
    boolean borderDisabled;
    boolean hasChanged;
    boolean hasChanged2;
    private final int borderWidth2;
    private final int borderWidth3;
    private final int duration;
    private final int bgColorIndex;
    private final int borderSize;
    private final int modeDraw;
    int editMode;
    int pendingRows;
    int canvasSize;
    private boolean filterWarningShown;
    Bitmap[] bitmaps;
    Parameter[] parameters;
    int lastSelectedSticker;
    CollageView collageView;
    int extraCount;
    float aspectX;
    float aspectY;
    CollageItemView activeCellView;
    ColorListPicker colorPicker;
    private boolean debugPaint;
    private int backgroundIndex;
    private final int cellSize;
    private final int iconSize;
    private Paint paint;
    private int currentMode;
    private String[] fontNames;
    private View.OnTouchListener touchListener;
    private LinearLayout bottomLayout2;
    private int blurMode;
    private Button applyButton;
    private Button redoButton;
    private Button doneButton;
    private Button centerButton;
    private ArrayList<CollageItemView> canvasViews;
    private long lastClickTime;
    private SeekBar cornerSeekBar;
    private SeekBar blurSeekBar2;
    private SeekBar motionBlurDistanceBar;
    private SeekBar alphaSeekBar;
    private final int colorCount;

    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    private final int borderWidth;
    private EditorConfig editedSticker;

    class CancelDialogListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            CollageView collageView = CollageArtActivity.this.collageView;
            int i = collageView.activeCell;
            int i2 = CollageArtActivity.this.canvasSize;
            collageView.removePhoto(i, i2, i2);
            applyButton.setSelected(false);
        }
    }

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button (DialogInterface.BUTTON_POSITIVE, −1) toggles the lock.
            if (which != -1) {
                return;
            }
            toggleLock();
        }
    }

    class CollageView extends View {
        int dragThreshold = 20;
        CollageCell activePiece;
        int cellGap;
        int currentIndex;
        Paint clipPaint;
        Bitmap cachedBitmap;
        BitmapProcessor blendHelper;
        float pinchScale;
        Rect clipBounds;
        boolean isAnimating;
        Matrix animMatrix;
        Matrix displayMatrix;
        RectF leftRect;
        RectF rightRect;
        int layoutMode;
        int borderCellCount;
        List<CollageLayerGroup> cellGroups;
        int activeCell;
        boolean isDirty;
        Paint disabledPaint;
        RectF fixedRect;
        float cornerRadius;
        Bitmap backgroundBitmap;
        boolean isLocked;
        int dstOffset;
        RectF bounds;
        int backgroundMode;
        int borderThickness = 5;
        RectF[] cellRects;
        final float minSize;
        long lastFrameTime;
        float angle;
        float minScale = 0.1f;
        int animFrame;
        int frameInterval;
        int animDuration;
        float lastTouchX2;
        float lastTouchY2;
        float initialScale;
        boolean isMoving;
        float[] matrixValues;
        Matrix touchMatrix;
        boolean isDragging;
        float fitScaleX;
        float fitScaleY;

        class TapListener extends GestureDetector.SimpleOnGestureListener {
            public boolean onSingleTapUp(MotionEvent e) {
                if (!isLocked) {
                    collageView.selectCellAt(e.getX(), e.getY(), true);
                }

                return true;
            }

            /**
             * The double tap selects without the single-tap flag, then rotates whatever piece is
             * current. This still happens while the grid is locked, as long as currentIndex is not
             * negative.
             */
            public boolean onDoubleTap(MotionEvent e) {
                if (!isLocked) {
                    collageView.selectCellAt(e.getX(), e.getY(), false);
                }
                if (collageView.currentIndex < 0) {
                    return false;
                }
                collageView.rotatePiece(1);
                return true;
            }

            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }
        }

        public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean modify, boolean forSeam) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Right and bottom are clamped to the bitmap size. An empty or inverted region returns
            // and leaves the bitmap untouched.
            if (right > w) {
                right = w;
            }
            if (bottom > h) {
                bottom = h;
            }
            int trimmedWidth = right - left;
            int trimmedHeight = bottom - top;

            if (trimmedWidth <= 0 || trimmedHeight <= 0) {
                return;
            }


            Bitmap pictureInternal;
            // Below API 12 the crop goes through BitmapProcessor instead of the platform call.
            if (Build.VERSION.SDK_INT < 12) {
                pictureInternal = BitmapProcessor.createBitmap(bitmap, left, top, trimmedWidth, trimmedHeight, false);
            } else {
                pictureInternal = Bitmap.createBitmap(bitmap, left, top, trimmedWidth, trimmedHeight);
            }

            // Bitmap.createBitmap may hand back the source itself when the region covers the whole
            // bitmap. Recycling in that case would destroy the result, so the source is recycled
            // only when a new object came back.
            if (bitmap != pictureInternal) {
                bitmap.recycle();
            }
            // When modify is true, the bitmaps array keeps its old entry.
            if (!modify) {
                bitmaps[activeCell] = pictureInternal;
            }
            // The cropped bitmap goes into the same cell index of every layer group.
            if (forSeam) {
                for (int i = 0; i < cellGroups.size(); i++) {
                    cellGroups.get(i).cells[activeCell].setBitmap(pictureInternal, false, isGridLocked);

                    if (borderDisabled) {
                        cellGroups.get(i).cells[activeCell].refit();
                    }
                }
            }
        }

        float getRotation(Matrix matrix) {
            matrix.getValues(matrixValues);
            // 57.2957… is degrees per radian. The result is rounded to whole degrees in −180..180.
            return Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * 57.29577951308232d);
        }

        PointF computeFitScale() {
            fitScaleY = 1.0f;
            fitScaleX = 1.0f;
            // The height-to-width ratio is capped at 1.25 while borders are on. For example, 16:9
            // portrait gives 1.78, which becomes fitScaleX ≈ 0.70 and fitScaleY = 1.25. With
            // borders off, fitScaleX stays 1 and fitScaleY is the raw ratio. An aspectX of 0
            // yields an infinite ratio.
            float ratio = aspectY / aspectX;
            fitScaleY = ratio;

            if (!borderDisabled && ratio > 1.25f) {
                fitScaleX = 1.25f / ratio;
                fitScaleY = 1.25f;
            }
            return new PointF(fitScaleX, fitScaleY);
        }


        public void refreshBackground(int blurRadius, boolean isFixedBg) {
            // Layout mode 2 never uses the fixed background.
            if (collageView.layoutMode == 2) {
                isFixedBg = false;
            }
            if (blendHelper == null) {
                blendHelper = new BitmapProcessor();
            }
            if (isFixedBg) {
                backgroundMode = 2;
                if (!borderDisabled && layoutMode != 2) {
                    // Switching to a fixed background with borders on pushes the border bar to its
                    // maximum.
                    borderSeekBar2.setProgress(borderSeekBar2.getMax());
                }
            } else {
                backgroundMode = 1;
            }
            // A radius of 0 uses the selected picture unblurred and resets backgroundIndex to 0.
            // Without a usable selected picture, the first photo is blurred instead.
            if (bitmapLoader != null && bitmapLoader.selectedBitmap != null && !bitmapLoader.selectedBitmap.isRecycled() && blurRadius == 0) {
                backgroundBitmap = bitmapLoader.selectedBitmap;
                backgroundIndex = 0;
            } else if (bitmapLoader != null && bitmapLoader.selectedBitmap != null && !bitmapLoader.selectedBitmap.isRecycled()) {
                backgroundBitmap = blendHelper.blur(CollageArtActivity.this, bitmapLoader.selectedBitmap, blurRadius);
                backgroundIndex = blendHelper.getBlurLevel();
            } else {
                backgroundBitmap = blendHelper.blur(CollageArtActivity.this, bitmaps[0], blurRadius);
                backgroundIndex = blendHelper.getBlurLevel();
            }
            // The target rect is refitted only when a background was produced.
            if (backgroundBitmap != null) {
                fitRectToImage(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }
            postInvalidate();

        }

        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // With no cell selected (activeCell < 0) the pinch is still consumed but changes
                // nothing.
                if (activeCell >= 0) {
                    pinchScale = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        // Each pinch step is clamped to 0.1..5 times.
                        pinchScale = Math.max(0.1f, Math.min(pinchScale, 5.0f));
                        activePiece = cellGroups.get(currentIndex).cells[activeCell];
                    } else {
                        pinchScale = Math.max(0.1f, Math.min(pinchScale, 5.0f));
                        activePiece = cellGroups.get(currentIndex).cells[activeCell];
                    }
                    // With borders off the cell scales through its own scale(). Otherwise it
                    // scales about the centre of its bounds.
                    if (borderDisabled) {
                        activePiece.scale(pinchScale, pinchScale);
                    } else {
                        CollageCell aVar = activePiece;
                        aVar.scaleAround(pinchScale, pinchScale, aVar.bounds.centerX(), activePiece.bounds.centerY());
                    }
                    invalidate();
                    requestLayout();
                }
                return true;
            }
        }

        class RotationListener implements CanvasTool.RotateGestureListener {
            @Override
            public void onRotate(CanvasTool quickActionDetector) {

                if (activeCell >= 0) {
                    float rotation = quickActionDetector.getRotationDegrees();
                    activePiece = cellGroups.get(currentIndex).cells[activeCell];
                    float a = getRotation(activePiece.matrix);
                    // If the piece already sits on a right angle and the gesture moved less than 4
                    // degrees since the last event, the event is dropped so the snap holds.
                    if ((a == 0.0f || a == 90.0f || a == 180.0f || a == -180.0f || a == -90.0f) && Math.abs(angle - rotation) < 4.0f) {
                        isDirty = true;
                        return;
                    }
                    // Snap to a right angle when the piece is within 4 degrees of one.
                    if (Math.abs((a - angle) + rotation) < 4.0f) {
                        rotation = angle - a;
                        isDirty = true;
                    }
                    if (Math.abs(90.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle + 90.0f) - a;
                        isDirty = true;
                    }
                    if (Math.abs(180.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle + 180.0f) - a;
                        isDirty = true;
                    }
                    if (Math.abs(-180.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle - 0.024902344f) - a;
                        isDirty = true;
                    }
                    if (Math.abs(-90.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle - 0.049804688f) - a;
                        isDirty = true;
                    } else {
                        isDirty = false;
                    }
                    // Rotates by the change since the previous event, then stores the gesture's
                    // total in angle so the next event is again a delta.
                    activePiece.rotate(angle - rotation);
                    angle = rotation;
                    invalidate();
                    requestLayout();
                }
            }
        }

        class AnimationRunner implements Runnable {
            @Override
            public void run() {
                boolean moreFrames = true;
                // Frames to advance are the milliseconds since the last frame divided by
                // frameInterval, at least 1. For example, 50 ms at an interval of 16 gives 3. A
                // frameInterval of 0 throws ArithmeticException from the integer division.
                int frameDiff = (int) ((System.nanoTime() - lastFrameTime) / 1000000.0f) / frameInterval;
                int i = frameDiff <= 0 ? 1 : frameDiff;
                // The first frame always advances by exactly one, whatever time has passed.
                if (animFrame == 0) {
                    animFrame++;
                } else {
                    animFrame += i;
                }
                scaleMatrix(0, animMatrix, easedFrame(animFrame), false);
                // The animation stops once animFrame reaches cellGap. animMatrix then settles on
                // displayMatrix.
                if (animFrame >= cellGap) {
                    isAnimating = false;
                    moreFrames = false;
                }

                if (moreFrames) {
                    postDelayed(this, animDuration);
                } else {
                    animMatrix.set(displayMatrix);
                }
                // Only the dirty bounds of the first cell in the current group are redrawn.
                cellGroups.get(currentIndex).cells[0].dirtyBounds.roundOut(clipBounds);
                invalidate(clipBounds);

                lastFrameTime = System.nanoTime();
            }
        }

    }

    /**
     * Every child added to this group is cast to DecorateView. Any other view type throws
     * ClassCastException.
     */
    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        @Override
        public void onChildViewAdded(View parent, View child) {
            ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateTouchUpListener() {
                @Override
                public void onTouchUp(BaseData d) {
                    // On touch up the sticker takes the collage's current matrix. If none is
                    // available it keeps its previous one.
                    Matrix newMatrix = buildCollageMatrix();
                    if (newMatrix != null) {
                        d.setImageSaveMatrix(newMatrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }


    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            if (seekBar.getId() == R.id.seekbar_round) {
                if (collageView != null) {
                    collageView.setCornerRadius(i);
                }
            } else if (seekBar.getId() == R.id.seekbar_padding) {
                if (collageView != null) {
                    collageView.applySpacing(collageView.currentIndex, i, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_size) {
                if (collageView != null) {
                    collageView.scaleMatrix(collageView.currentIndex, collageView.animMatrix, i, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_collage_blur) {
                // handled below together with the cascade blur bar
            } else if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (editedSticker != null) {
                    editedSticker.setBitmapAlpha(i);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (editedSticker != null) {
                    int blurValue = (int) AppUtil.toBlurRadius(i);
                    editedSticker.setBlurSticker(blurValue);
                }
            } else if (seekBar.getId() == R.id.seekbar_cascade_number) {
                if (collageView != null) {
                    // Progress is 0-based while the cell count is 1-based.
                    collageView.borderCellCount = i + 1;
                    collageView.invalidate();
                }
            } else if (seekBar.getId() == R.id.seekbar_collage_border) {
                // A density that is not yet set would zero the border width, so it falls back to
                // 1.
                if (density <= 0.0f) {
                    density = 1.0f;
                }
                // Width is (progress − 1) × density × 0.4. For example, progress 11 at density 2
                // gives 8.0, progress 1 gives 0, and progress 0 gives a negative width. The value
                // is static, so every collage reads it.
                BorderStyle.borderWidth = ((float) (i - 1)) * density * 0.4f;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }
            // Blur changes are throttled to one per 350 ms. The timer is updated before the other
            // bar is mirrored, so that bar's own callback lands inside the window and does not
            // refresh the background a second time.
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                // Throttle blur updates while the bar is dragged.
                if (System.currentTimeMillis() - lastClickTime > 350) {
                    lastClickTime = System.currentTimeMillis();
                    // Progress maps to a radius of progress / 4, clamped to 0..25. For example, 60
                    // gives 15.
                    float f = ((float) i) / 4.0f;
                    if (f > 25.0f) {
                        f = 25.0f;
                    }
                    if (f < 0.0f) {
                        f = 0.0f;
                    }
                    // The cascade bar selects the fixed background mode. Each bar mirrors its
                    // progress onto the other.
                    boolean id = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                    if (id) {
                        if (blurBar != null) {
                            blurBar.setProgress(i);
                        }
                    } else if (blurSeekBar3 != null) {
                        blurSeekBar3.setProgress(i);
                    }
                    if (collageView != null) {
                        collageView.refreshBackground((int) f, id);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Starting a drag restarts the throttle timer, so moves within the first 350 ms are
            // skipped.
            lastClickTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the final value is always applied, so a value skipped by the throttle is
            // not lost.
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                int progress = seekBar.getProgress();
                float f = ((float) progress) / 4.0f;
                if (f > 25.0f) {
                    f = 25.0f;
                }
                if (f < 0.0f) {
                    f = 0.0f;
                }
                boolean isSeekBar3 = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                if (isSeekBar3) {
                    if (blurBar != null) {
                        blurBar.setProgress(progress);
                    }
                } else if (blurSeekBar3 != null) {
                    blurSeekBar3.setProgress(progress);
                }
                if (collageView != null) {
                    collageView.refreshBackground((int) f, isSeekBar3);
                }


            } else if (seekBar.getId() == R.id.seekbar_sticker_motion_blur_distance || seekBar.getId() == R.id.seekbar_sticker_motion_blur_angle) {
                if (editedSticker != null) {
                    // Motion blur is applied only on release. Distance is progress / 10 and angle
                    // is progress × 0.45. For example, 400 gives 180 degrees.
                    float blur = motionBlurDistanceBar.getProgress() / 10.0f;
                    float angle = ((float) alphaSeekBar.getProgress()) * 0.45f;
                    editedSticker.setMotionBlur(blur, angle);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_focal_zoom_vertical || seekBar.getId() == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (editedSticker != null) {
                    editedSticker.setFocalZoom(cornerSeekBar.getProgress(), blurSeekBar2.getProgress());
                }
            }
        }
    }
}
