package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import collage.CollageCell;
import collage.CollageLayerGroup;
import collage.LayoutOption;
import com.photo.frame.collageFunction.helper.Parameter;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextItemView;
import crop.CropFragment;
import helper.ActivityHelper;
import layouts.LayoutModel;
import collage.ui.CollagePanel;
import storage.BitmapLoader;
import sweet.face.camera.live.filter.selfie.R;
import template.CellBorder;
import template.CollageLayoutBuilder;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {

    private String[] fontNames;

    public static boolean isGridLocked = false;

    private static int[][] pieceSizes = new int[15][];

    ColorListPicker colorPicker;
    Button[] buttons;

    CollagePanel collagePanel;
    RelativeLayout editLayout;
    private FrameLayout canvasLayout;

    LayoutModel thumbnailAdapter;
    SeekBar seekOption1;
    SeekBar borderBar;
    SeekBar seekOption3;
    private SeekBar alphaSeekBar2;
    private TextView hintText;
    private ImageView imageView;
    ViewGroup contextMenu;
    CropFragment collageFragment;
    StickerFragmentHelper filterTool;
    FrameLayout stickerContainer;

    Bitmap[] bitmaps;
    Parameter[] parameters;

    LinearLayout colorContainer;

    NinePatchDrawable frameDrawable;
    CollageItemView activeCellView;

    private boolean drawBorder;
    int backgroundColor;
    int selectedColor;

    private ActivityHelper collageHelper;
    int editMode;

    boolean hasChanged;

    Activity activity;
    private int backgroundIndex;
    Context appContext;

    boolean disableBorder;
    CollageView collageView;

    private final int borderWidth2;
    private final int currentPage;
    private int backgroundType;
    private final int maxBorders;
    private final int borderSize;
    private final int dividerSize;
    private final int cellSize;

    boolean isSwapping;
    private long lastClickTime;

    private final int defaultCount;

    private Button copyButton;
    private final String cacheKey;

    private Button redoButton;

    private final int colorRequestCode;

    private final int duration;
    private final int animDelay;
    private final int iconSize;
    private final int frameWidth;

    Bitmap sourceBitmap;
    Bitmap resultBitmap;

    private Paint paint;
    private boolean debugPaint;

    float aspectX;
    float aspectY;
    private Button centerButton;

    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    View toolbarView;
    private AlertDialog dialog;
    private ArrayList<CollageItemView> canvasViews;

    private LinearLayout bottomLayout;

    // =====================================================================
    //  CollageView — the collage canvas view
    // =====================================================================
    class CollageView extends View {

        Matrix drawMatrix;
        ArrayList<Float> cellAreas;
        float scale;
        float minScale = 0.1F;

        List<CollageLayerGroup> cellGroups;
        boolean isDirty;
        Bitmap backgroundBitmap;
        private int selectionIndex;
        private Runnable pendingTask;
        boolean hasDragged;
        float[] cellPoints;
        RectF bounds;
        Rect boundsRect;
        Matrix rotateMatrix;

        CanvasTool.RotateGestureListener gestureListener;
        RectF highlightRect;

        int currentIndex;
        ArrayList<LayoutOption> layoutOptions;
        final float minSize;
        float lastTouchX;
        float lastTouchY;
        float pivotX;

        RectF cellRect = new RectF();
        RectF frameRect;

        int lastSelectedIndex;
        float dragStartX;
        float dragStartY;

        int filterIndex;
        Bitmap rotateIcon;
        float angle;
        float initialScale;
        int angleStep = 5;
        float cornerRadius;

        Paint backgroundPaint;
        Matrix animMatrix;
        float pinchScale;

        int borderWidth;
        RectF[] cellRects;
        int borderCellCount;
        int animFrame;
        int animDuration;
        boolean isMoving;
        int activeCell;
        Paint bitmapPaint;

        boolean isLocked;
        int cellGap;
        Paint borderPaint;
        Paint borderPaint2;
        float aspectWidth;
        float aspectHeight;
        Paint gridPaint;
        Bitmap maskBitmap2;
        int currentMode;
        RectF cellBounds;

        int cursor;
        int dragThreshold = 20;
        int columnCount;
        PointF touchPoint;
        int offsetX;
        int offsetY;

            /** Removes the photo at pos and rebuilds the collage layouts with one piece fewer. */
        private void removePhoto(int pos, int cellType, int gridSize) {
            // Captured before cellGroups is cleared, so the old piece rectangles can still be
            // copied when disableBorder is set.
            CollageCell[] oldCells = cellGroups.get(0).cells;
            // An out-of-range pos returns with nothing changed and no bitmap recycled.
            if (pos < 0 || pos >= cellGroups.get(0).cells.length) return;
            int remaining = cellGroups.get(0).cells.length - 1;
            Bitmap[] newBitmaps = new Bitmap[remaining];
            Bitmap[] origBitmaps = new Bitmap[remaining];
            int idx = 0;
            // Walks the original count and skips pos, so survivors keep their order. With 4 pieces
            // and pos 1, old 0, 2, 3 land at 0, 1, 2.
            for (int i = 0; i < remaining + 1; i++) {
                if (i != pos) {
                    newBitmaps[idx] = cellGroups.get(0).cells[i].getBitmap();
                    origBitmaps[idx] = bitmaps[i];
                    idx++;
                }
            }
            // Only the removed photo's bitmaps are recycled, and only after the survivors'
            // references are copied out.
            bitmaps[pos].recycle();
            cellGroups.get(0).cells[pos].getBitmap().recycle();
            cellGroups.clear();
            cellAreas.clear();
            CollageLayoutBuilder layoutBuilder = CollageLayoutBuilder.build(CollageArtActivity.this, remaining, cellType, cellType, disableBorder);
            // Every cell array is sized from the first layout's point count.
            int pieceCount = layoutBuilder.layouts.get(0).points.size();
            // Replaced before the loop because bordered cells read bitmaps[j] by the new index.
            bitmaps = origBitmaps;
            for (int li = 0; li < layoutBuilder.layouts.size(); li++) {
                CollageCell[] cells = new CollageCell[pieceCount];
                for (int j = 0; j < remaining; j++) {
                    int borderIdx = -1;
                    boolean hasBorder = false;
                    // If several borders name the same cell, the last match decides borderIdx.
                    if (layoutBuilder.layouts.get(li).borders != null && !layoutBuilder.layouts.get(li).borders.isEmpty()) {
                        for (CellBorder cb : layoutBuilder.layouts.get(li).borders) {
                            if (j == cb.cellIndex) {
                                hasBorder = true;
                                borderIdx = cb.borderIndex;
                            }
                        }
                    }
                    if (hasBorder) {
                        PointF[] pts = layoutBuilder.layouts.get(li).points.get(j);
                        // Bordered cells take the stored photo from bitmaps, while the other
                        // branch takes the cell's current bitmap from newBitmaps.
                        Bitmap bmp = bitmaps[j];
                        int ox = offsetX;
                        int oy = offsetY;
                        boolean db = disableBorder;
                        Bitmap sb = sourceBitmap;
                        Bitmap rb = resultBitmap;
                        int fi = this.filterIndex;
                        boolean flagged = layoutBuilder.layouts.get(li).isFlagged();
                        boolean locked = isGridLocked;
                        cells[j] = new CollageCell(pts, bmp, (int[]) null, ox, oy, db, j, false, sb, rb, fi, flagged, borderIdx, cellType, cellType, locked);
                        if (disableBorder) {
                            cells[j].setFrameDrawable(frameDrawable);
                        }
                    } else {
                        // The layout's focus cell gets mode 4 and every other cell gets 1.
                        int cellMode = j == layoutBuilder.layouts.get(li).focusIndex()
                                ? 4
                                : 1;
                        PointF[] pts = layoutBuilder.layouts.get(li).points.get(j);
                        Bitmap bmp = newBitmaps[j];
                        int[] info = layoutBuilder.layouts.get(li).cellInfo(j);
                        int ox = offsetX;
                        int oy = offsetY;
                        boolean db = disableBorder;
                        Bitmap sb = sourceBitmap;
                        Bitmap rb = resultBitmap;
                        int fi = this.filterIndex;
                        boolean flagged = layoutBuilder.layouts.get(li).isFlagged();
                        boolean locked = isGridLocked;
                        cells[j] = new CollageCell(pts, bmp, info, ox, oy, db, j, true, sb, rb, fi, cellMode, flagged, cellType, cellType, locked);
                        if (disableBorder) {
                            cells[j].setFrameDrawable(frameDrawable);
                        }
                    }
                }
                if (disableBorder) {
                    // Keep the placement of the remaining pieces
                    for (int j = 0; j < oldCells.length; j++) {
                        if (j < pos) {
                            cells[j].rect.set(oldCells[j].rect);
                        }
                        if (j > pos) {
                            cells[j - 1].rect.set(oldCells[j].rect);
                        }
                    }
                }
                CollageLayerGroup group = new CollageLayerGroup(cells);
                group.tag = layoutBuilder.layouts.get(li).tag;
                group.setActiveIndex(layoutBuilder.layouts.get(li).focusIndex());
                cellGroups.add(group);
                // cellAreas stays parallel to cellGroups, one score per layout.
                cellAreas.add(computeCellScore(cells));
            }
            // The selection goes back to the first layout, both in the view and in the thumbnail
            // adapter.
            currentIndex = 0;
            thumbnailAdapter.selectedIndex = 0;
            // pieceSizes is indexed by piece count minus one, so remaining must lie in 1..15.
            thumbnailAdapter.setPieceSizes(pieceSizes[remaining - 1]);
            thumbnailAdapter.notifyDataSetChanged();
            if (!disableBorder) {
                relayoutPieces(cellType, gridSize);
            }
            refreshCollage();
            invalidate();
            if (remaining == 1) {
                showBlurToolbar();
            }
            // With a single photo left, spacing is reset, and the zoom is set to the default only
            // if it is still 1 and borders are on.
            if (remaining == 1) {
                applySpacing(0, 0.0F, false);
                if (scale == 1.0F && !disableBorder) {
                    scaleMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
            }
            if (!disableBorder) {
                // The offset is the aspect ratio scaled by cellType. With aspect 3:4 and cellType
                // 100 it is (300, 400).
                float w = cellType * aspectWidth;
                float h = cellType * aspectHeight;
                setOffset((int) w, (int) h);
            }
        }

            /** Renders the collage, stickers and text to a Bitmap and saves it. */
        private Uri exportCollage(int cellWidth, int cellHeight) {
            float width = cellWidth;
            // Both sides are derived from cellWidth. With aspect 3:4 and cellWidth 100 the base
            // size is 300x400.
            int exportWidth = (int) (collageView.aspectWidth * width);
            int exportHeight = (int) (collageView.aspectHeight * width);
            // Scale so the longer side matches the scaled 1500 export size
            float exportScale = (float) AppUtils.getScaledDimension(appContext, 1500.0F) / Math.max(exportWidth, exportHeight);
            float totalWidth = exportWidth;
            int scaledW = (int) (totalWidth * exportScale);
            float totalHeight = exportHeight;
            int scaledH = (int) (totalHeight * exportScale);
            // A size that truncates to 0 keeps the unscaled value, because createBitmap rejects
            // zero sizes.
            if (scaledW > 0) {
                exportWidth = scaledW;
            }
            if (scaledH > 0) {
                exportHeight = scaledH;
            }
            Bitmap resultBitmap = Bitmap.createBitmap(exportWidth, exportHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(resultBitmap);
            CollageLayerGroup group = cellGroups.get(currentIndex);
            Matrix exportMatrix = new Matrix();
            exportMatrix.reset();
            // This matrix only scales, so the background is drawn in unscaled coordinates and
            // still fills the whole bitmap.
            exportMatrix.preScale(exportScale, exportScale);
            canvas.setMatrix(exportMatrix);

            if (currentMode == 0) {
                canvas.drawRect(0.0F, 0.0F, totalWidth, totalHeight, backgroundPaint);
            }

            // Draw background (texture/blur)
            if (backgroundBitmap != null) {
                if (!backgroundBitmap.isRecycled()) {
                    if (currentMode == 1 || currentMode == 2) {
                        if (currentMode == 2) {
                            // Mode 2 draws nested copies, each inset by size/4/(n+1) per step. For
                            // a width of 400 and n = 3 the step is 25, giving insets of 25, 50 and
                            // 75, so the rects never reach the center.
                            float stepX = totalWidth / 4.0F / (borderCellCount + 1);
                            float stepY = totalHeight / 4.0F / (borderCellCount + 1);
                            for (int i = 0; i < borderCellCount; i++) {
                                int index = i + 1;
                                RectF r1 = cellRects[i];
                                r1.set(index * stepX, index * stepY, totalWidth - index * stepX, totalHeight - index * stepY);
                            }
                        }
                        RectF r = new RectF(0.0F, 0.0F, totalWidth, totalHeight);
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            canvas.drawBitmap(backgroundBitmap, boundsRect, r, bitmapPaint);
                        }
                        if (currentMode == 2)
                            for (int i = 0; i < borderCellCount; i++) {
                                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                                    // Drawn after the full-size background, so each inset copy
                                    // lies on top of the previous one.
                                    canvas.drawBitmap(backgroundBitmap, boundsRect, cellRects[i], bitmapPaint);
                                }
                            }
                    }
                }
            }

            // Points are shifted by the offset first, then scaled to export size, then zoomed by
            // scale about the bitmap center, matching the on-screen view.
            exportMatrix.postScale(scale, scale, exportWidth / 2.0F, exportHeight / 2.0F);
            exportMatrix.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(exportMatrix);
            // 31 is Canvas.ALL_SAVE_FLAG. layerCount is handed to each cell and used again by
            // restoreToCount.
            int layerCount = canvas.saveLayer(-cellWidth / scale, -cellHeight / scale, offsetX + width / scale, offsetY + cellHeight / scale, (Paint) null, 31);

            for (int i = 0; i < group.cells.length; ++i) {
                boolean isActive = i == group.getActiveIndex();
                if (disableBorder) {
                    // With disableBorder set, pieces are drawn as previews with no active-cell
                    // marking.
                    group.cells[i].drawPreview(canvas, exportWidth, exportHeight, false, false);
                } else {
                    CollageCell[] cells = group.cells;
                    // single tells the cell whether it is the only piece in the layout.
                    boolean single = cells.length == 1;
                    cells[i].draw(canvas, exportWidth, exportHeight, layerCount, isActive, true, single);
                }
            }

            Matrix mat;
            if (stickerContainer != null) {
                for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
                    // A fresh matrix per child keeps one overlay's transform from leaking into the
                    // next.
                    mat = new Matrix();
                    View child = stickerContainer.getChildAt(i);
                    if (child instanceof StickerView) {
                        StickerView sticker = (StickerView) child;
                        StickerData data = sticker.getStickerData();
                        mat.set(data.getCanvasMatrix());
                        // Overlay matrices are in view coordinates, so only the offset and export
                        // scale are applied, not the collage zoom.
                        mat.postTranslate(-offsetX, -offsetY);
                        mat.postScale(exportScale, exportScale);
                        canvas.setMatrix(mat);
                        Bitmap b = sticker.getSavedStickerBitmap();
                        if (b != null && !b.isRecycled()) {
                            canvas.drawBitmap(b, data.xPos, data.yPos, sticker.paint);
                        }
                    } else if (child instanceof CollageItemView) {
                        CollageItemView collageItemView = (CollageItemView) child;
                        collageItemView.setDrawingCacheEnabled(true);
                        // These views carry no matrix of their own. They are drawn from the
                        // drawing cache at getxLeft() with a top of 0.
                        mat.postTranslate(-offsetX, -offsetY);
                        mat.postScale(exportScale, exportScale);
                        canvas.setMatrix(mat);
                        Bitmap b = collageItemView.getDrawingCache();
                        canvas.drawBitmap(b, collageItemView.getxLeft(), 0.0F, collageItemView.bitmapPaint);
                        Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
                    } else if (child instanceof TextItemView) {
                        TextItemView textItemView = (TextItemView) child;
                        TextData data = textItemView.getTextData();
                        // In snap mode the text matrix is not loaded, so only the offset and
                        // export scale apply.
                        if (!data.getSnapMode()) {
                            mat.set(data.getCanvasMatrix());
                        }
                        mat.postTranslate(-offsetX, -offsetY);
                        mat.postScale(exportScale, exportScale);
                        canvas.setMatrix(mat);
                        OverlayManager.drawText(canvas, data, filterIndex);
                    }
                }
            }
            if (canvasLayout != null) {
                for (int i = 0; i < canvasLayout.getChildCount(); ++i) {
                    mat = new Matrix();
                    View child = canvasLayout.getChildAt(i);
                    if (child instanceof CollageItemView) {
                        CollageItemView collageItemView = (CollageItemView) child;
                        collageItemView.setDrawingCacheEnabled(true);
                        mat.postTranslate(-offsetX, -offsetY);
                        mat.postScale(exportScale, exportScale);
                        canvas.setMatrix(mat);
                        Bitmap b = collageItemView.getDrawingCache();
                        canvas.drawBitmap(b, collageItemView.getxLeft(), 0.0F, collageItemView.bitmapPaint);
                        Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
                    }
                }
            }

            // Pops the layer and every matrix change made since saveLayer.
            canvas.restoreToCount(layerCount);
            // The file name is the current time in milliseconds.
            String name = System.currentTimeMillis() + ".jpg";
            String path = "/" + CollageArtActivity.this.getString(R.string.directory);
            Uri uri = BitmapLoader.saveBitmap(CollageArtActivity.this, resultBitmap, name, path, false);
            // This local shadows the activity field resultBitmap, and the field is left untouched.
            // The caller gets only the Uri.
            resultBitmap.recycle();
            return uri;
        }

            /** Selects the piece at the touched point. */
        private void selectCellAt(float x, float y, boolean isDrag) {
            if (disableBorder) {
                selectCellByHit(x, y, isDrag);
            } else {
                selectCellByTouch(x, y, isDrag);
            }
        }

        /** Selects a cell and shows the context menu (disableBorder == false path). */
        private void selectCellByTouch(float x, float y, boolean isDrag) {
            int oldActiveCell = activeCell;

            // There is no break, so the last cell whose hitRect holds the point wins. If none
            // does, activeCell keeps its previous value.
            for (int i = 0; i < cellGroups.get(currentIndex).cells.length; ++i) {
                if (cellGroups.get(currentIndex).cells[i].hitRect.contains((int) x, (int) y)) {
                    activeCell = i;
                }
            }

            // Check if swapping is in progress
            if (isSwapping) {
                // A swap happens only when a different valid cell is hit; otherwise swap mode
                // stays on.
                if (oldActiveCell != activeCell && oldActiveCell > -1 && activeCell > -1) {
                    swapPieces(activeCell, oldActiveCell);
                    isSwapping = false;
                }
            } else if (lastSelectedIndex == activeCell && isDrag) {
                refreshCollage();
            } else if (activeCell >= 0 && cellGroups.get(0).cells.length > 0) {
                contextMenu.setVisibility(View.VISIBLE);
                setToolAndShow(10, -1);
            }

            if (activeCell >= 0) {
                cellGroups.get(currentIndex).cells[activeCell].fillPoints(cellPoints);
                // pinchScale takes the first value that fillPoints writes.
                pinchScale = cellPoints[0];
            }

            postInvalidate();
        }

        /** Selects a cell and shows the context menu (disableBorder == true path). */
        private void selectCellByHit(float x, float y, boolean isDrag) {
            int count = cellGroups.get(currentIndex).cells.length;
            int last = count - 1;
            boolean hit = false;

            // Top-most cell is at the highest index; scan from end to start
            for (int i = last; i >= 0; --i) {
                if (cellGroups.get(currentIndex).cells[i].containsPoint(x, y)) {
                    activeCell = i;
                    hit = true;
                    break;
                }
            }

            // && binds tighter than ||, so this is (same cell and dragging) or no hit at all.
            if (lastSelectedIndex == activeCell && isDrag || !hit) {
                refreshCollage();
            } else if (activeCell >= 0 && activeCell < count) {
                // Temporarily save the target cell
                CollageCell cell = cellGroups.get(currentIndex).cells[activeCell];
                Bitmap bitmap = bitmaps[activeCell];
                Parameter parameter = parameters[activeCell];

                // Move the selected cell to the end so it is drawn on top
                for (int i = 0; i < count; ++i) {
                    if (i >= activeCell && i < last) {
                        cellGroups.get(currentIndex).cells[i] = cellGroups.get(currentIndex).cells[i + 1];
                        bitmaps[i] = bitmaps[i + 1];
                        parameters[i] = parameters[i + 1];
                    } else if (i >= activeCell && i >= last) {
                        cellGroups.get(currentIndex).cells[i] = cell;
                        bitmaps[i] = bitmap;
                        parameters[i] = parameter;
                    }
                }

                // Fix up the reference to the last selected cell
                if (lastSelectedIndex == activeCell) {
                    lastSelectedIndex = last;
                } else if (lastSelectedIndex > activeCell) {
                    --lastSelectedIndex;
                }

                activeCell = last;

                if (activeCell >= 0 && cellGroups.get(0).cells.length > 0) {
                    contextMenu.setVisibility(View.VISIBLE);
                    setToolAndShow(10, -1);
                }
            }

            if (activeCell >= 0) {
                cellGroups.get(currentIndex).cells[activeCell].fillPoints(cellPoints);
                pinchScale = cellPoints[0];
            }

            postInvalidate();
        }

        /** Centers a rect with the aspectX:aspectY ratio inside width x height. */
        void fitRectToImage(float width, float height) {
            float finalW;
            float finalH;
            // Full width is used if the matching height fits, otherwise full height. With aspect
            // 3:4 in 600x1000 the result is 600x800 with a top of 100. Edges are truncated to
            // ints.
            if (aspectY * width / aspectX < height) {
                finalW = width;
                finalH = aspectY * width / aspectX;
            } else {
                finalW = aspectX * height / aspectY;
                finalH = height;
            }

            int left = (int) ((width - finalW) / 2.0F);
            int top = (int) ((height - finalH) / 2.0F);
            int right = (int) (left + finalW);
            int bottom = (int) (top + finalH);
            boundsRect.set(left, top, right, bottom);
        }

        /** Crops the selected cell's bitmap. */
        public void replaceSelectedBitmap(int reqWidth, int reqHeight, int containerW, int containerH) {
            if (activeCell >= 0) {
                boolean usesCellBitmap = false;
                Bitmap bitmap = bitmaps[activeCell];
                // Compares against the cell in layout 0, not the current layout.
                boolean differs = bitmap != cellGroups.get(0).cells[activeCell].getBitmap();
                // When the cell shows a different bitmap than the stored photo, both are cropped,
                // the stored one first and then the cell's own.
                if (differs) {
                    cropBitmap(reqWidth, reqHeight, containerW, containerH, bitmap, false, false);
                    bitmap = cellGroups.get(0).cells[activeCell].getBitmap();
                    usesCellBitmap = true;
                }

                cropBitmap(reqWidth, reqHeight, containerW, containerH, bitmap, usesCellBitmap, true);
                if (differs && parameters != null && parameters[activeCell] != null) {
                    // A new id from the shared counter is taken only when both bitmaps were
                    // cropped.
                    parameters[activeCell].setId(Parameter.uniqueId.getAndIncrement());
                }

                this.invalidate();
            }
        }

        /** Switches to layout index i and refreshes rendering parameters. */
        void setCurrentIndex(int i) {
            currentIndex = i;
            // Wraps around: with 5 layouts, 5 becomes 0 and -1 becomes 4.
            if (currentIndex >= cellGroups.size()) {
                currentIndex = 0;
            }

            if (currentIndex < 0) {
                currentIndex = cellGroups.size() - 1;
            }

            setCornerRadius(cornerRadius);
            applySpacing(currentIndex, initialScale, false);
            // The last argument is true only when borderWidth equals the default size value.
            scaleMatrix(currentIndex, animMatrix, borderWidth, borderWidth == getResources().getInteger(R.integer.default_ssize_value));
            // Runs last so the sticker matrix reflects the new layout's spacing and scale.
            applyMatrixToStickers(buildCollageMatrix());
        }

        /** Applies a background texture (path=-1 means plain white). */
        void applyBackgroundTexture(int path, Bitmap source) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(Color.WHITE);
            }

            // -1 is Color.WHITE, and clearing the shader lets the plain color show.
            if (path == -1) {
                backgroundPaint.setShader((Shader) null);
                backgroundPaint.setColor(-1);
            } else {
                // A null or recycled source returns early, keeping the previous shader and
                // skipping the redraw.
                if (source == null || source.isRecycled()) {
                    return;
                }

                maskBitmap2 = source;
                // The texture tiles in both directions, and maskBitmap2 holds the reference the
                // shader draws from.
                backgroundPaint.setShader(new BitmapShader(maskBitmap2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }

            postInvalidate();
        }

        /** Applies a solid background color. */
        void applyBackgroundColor(int color) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            // The shader is cleared because a paint's shader overrides its color.
            backgroundPaint.setShader(null);
            backgroundPaint.setColor(color);
            postInvalidate();
        }
    }
}
