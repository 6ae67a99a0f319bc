package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.NinePatchDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.collageFunction.helper.Parameter;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import helper.ActivityHelper;
import model.LayoutModel;
import piece.CollageCell;
import piece.CollageLayerGroup;
import piece.LayoutOption;
import imaging.BitmapProcessor;
import template.CellBorder;
import template.CollageLayoutBuilder;
import collage.ui.CollagePanel;
import support.SupportHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Collage editing screen. It owns the source bitmaps and their matching parameters, and hosts the
 * CollageView that lays them out into cells.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements OnItemActionListener, View.OnClickListener {
    /**
     * Static, so one lock state is shared by every instance and passed into every cell operation
     * of the collage view.
     */
    public static boolean isGridLocked = false;
    SeekBar rangeSeekBar;
    private ActivityHelper activityHelper;
    View panelView;
    View swapPanel;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    Bitmap[] bitmaps;
    OverlayManager overlayManager;
    Button[] toolButtons;
    LayoutModel layoutModel;
    FrameLayout frameContainer;
    RecyclerView recyclerView;
    CollageView collageView;
    StickerFragmentHelper filterTool;
    LinearLayout optionsLayout;
    float topOffset;
    int currentPosition;
    float verticalInset;
    int previousPosition;
    ViewFlipper viewFlipper;
    int screenWidth;
    private AlertDialog alertDialog;
    private LinearLayout bottomLayout;
    private SupportHelper supportHelper;
    int screenHeight;
    private int selectedTool;
    private Bitmap previewBitmap;
    private String[] entries;
    private Button applyButton;
    ColorListPicker colorPicker;
    private CanvasTool canvasTool;
    private Button closeButton;
    RelativeLayout rootLayout;
    private Button moreButton;
    NinePatchDrawable frameDrawable;
    Button actionButton;
    Parameter[] parameters;
    private FrameLayout stickerContainer;
    CollagePanel bitmapLoader;
    Button[] tabButtons;
    RecyclerView optionsRecycler;
    private View contentView;
    private SeekBar seekBar;
    SeekBar levelSeekBar;
    private TextView valueText;
    private ImageView imageView;
    SeekBar amountSeekBar;
    CollageItemView itemView;
    SeekBar valueSeekBar;
    SeekBar adjustSeekBar;
    private final int requestPickImage;
    private final int requestEditImage;
    private final int requestCropImage;
    private final int requestFilter;
    private final int requestSticker;
    private final int requestText;
    private final int requestFrame;
    private final int requestBackground;
    private final int requestDraw;
    private final int requestAdjust;
    private int currentMode;
    private final int requestReplace;
    private final int requestSave;
    private ArrayList<CollageItemView> canvasViews;
    private boolean isSwapping;
    private Paint paint;
    private boolean isSaved;
    private final int maxImageCount;
    private final String tag;
    int selectedIndex;
    Activity activity;
    FragmentActivity fragmentActivity;
    /**
     * True when a background bitmap arrived before collageView existed. The CollageView
     * constructor then applies it and clears the flag.
     */
    boolean hasChanged;
    private int backgroundIndex;
    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    DialogInterface.OnClickListener dialogListener;
    boolean isFreeMode;
    Matrix stickerMatrix;
    SeekBar.OnSeekBarChangeListener seekListener;
    float touchX;
    float touchY;
    float ratio;
    boolean isLoaded;
    int itemCount;
    private int state;
    private long lastClickTime;

    // Receives background colors and bitmaps chosen in the collage panel.
    class CollageCallback implements CollagePanel.CollageListener {
        @Override
        public void onPatternSelected(int index) {
            CollageArtActivity.this.collageView.applyBackgroundColor(index);
        }

        @Override
        public void onReset() {
            CollageArtActivity.this.collageView.backgroundMode = 0;
        }

        @Override
        public void onImageLoaded(Bitmap bitmap) {
            // A null bitmap is ignored and leaves both the flag and the current background
            // unchanged.
            if (bitmap != null) {
                CollageArtActivity outer = CollageArtActivity.this;
                CollageView view = outer.collageView;
                // With no view yet, only the flag is set, so the view constructor can apply the
                // background later.
                if (view == null) {
                    outer.hasChanged = true;
                } else {
                    outer.hasChanged = false;
                }
                if (view != null) {
                    Bitmap background = view.backgroundBitmap;
                    if (background != null) {
                        // The old background is recycled before it is replaced. A recycled bitmap
                        // can no longer be drawn, so it must not be drawn again until
                        // refreshBackground runs.
                        background.recycle();
                    }
                }
                CollageArtActivity owner = CollageArtActivity.this;
                CollageView current = owner.collageView;
                if (current != null) {
                    current.refreshBackground(owner.backgroundIndex, false);
                    CollageView updated = CollageArtActivity.this.collageView;
                    // Mode 1 marks a bitmap background. onReset puts the mode back to 0.
                    updated.backgroundMode = 1;
                    updated.invalidate();
                }
            }
        }

        @Override
        public void onBitmapReady(int index, Bitmap bitmap) {
            CollageArtActivity.this.collageView.applyBackgroundTexture(index, bitmap);
        }
    }

    /**
     * Draws every layout variant of the collage and maps taps, pinches and rotations onto its
     * cells.
     */
    class CollageView extends View {

        /**
         * A single tap selects a cell. A double tap selects a cell and then fits its image.
         */
        class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    view.outerActivity().collageView.selectCellAt(event.getX(), event.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                // With no current layout group, the double tap is reported as not handled.
                if (current.currentIndex < 0) {
                    return false;
                }
                // fitActiveCell returns -1 without changes when no cell is active.
                current.fitActiveCell(1);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    view.outerActivity().collageView.selectCellAt(event.getX(), event.getY(), true);
                }
                return true;
            }
        }
        CollageCell selectedCell;
        Bitmap cellBitmap;
        RectF imageRect;
        Matrix tempMatrix;
        int sizeValue;
        float touchStartX;
        float touchStartY;
        float touchLastX;
        float touchLastY;
        Bitmap[] cellBitmaps;
        int offsetX;
        Bitmap backgroundBitmap;
        int offsetY;
        BitmapProcessor blendHelper;
        Bitmap frameBitmap;
        int frameIndex;
        float[] points;
        int touchTolerance = 5;
        float minScale = 0.1F;
        RectF dragRect = new RectF();
        int handleSize = 20;
        int animCenter;
        int animDuration;
        boolean isAnimating;
        int animFrame;
        int frameInterval;
        int animSteps;
        private Runnable pendingTask;
        int backgroundMode;
        RectF viewRect;
        Rect srcRect;
        Paint borderPaint;
        RectF selectionRect;
        int lineCount;
        float handleWidth;
        float handleHeight;
        RectF[] quadrantRects;
        float cornerRadius;
        int currentIndex;
        RectF clipRect;
        final float maxScale;
        float angle;
        int padding;
        Matrix drawMatrix;
        boolean isDirty;
        boolean isLocked;
        RectF boundsRect;
        Paint gridPaint;
        ArrayList<LayoutOption> layoutOptions;
        PointF touchPoint;
        private int selectedIndex;
        float scaleFactor;
        Matrix savedMatrix;
        float[] matrixValues;
        boolean isScaling;
        int swapIndex;
        boolean swapMode;
        float spaceValue;
        Paint bitmapPaint;
        Paint backgroundPaint;
        Paint highlightPaint;
        Paint whitePaint;
        float iconSize;
        Rect iconRect;
        RectF iconBounds;
        CanvasTool.RotateGestureListener gestureListener;
        int activeCell;
        List<CollageLayerGroup> cellGroups;
        Matrix sizeMatrix;
        float currentScale;
        ArrayList<Float> cellAreas;
        private float rotation;
        Matrix rotateMatrix;
        long lastFrameTime;
        Matrix animMatrix;
        float[] startValues;
        float[] endValues;
        int layoutMode;
        float aspectWidth;
        float aspectHeight;
        PointF pivotPoint;
        private int dragState;
        private float dragOffset;
        int viewWidth;
        int viewHeight;
        Paint redPaint;
        RectF topLeftRect;
        RectF topRightRect;
        RectF bottomLeftRect;
        RectF bottomRightRect;
        private GestureDetectorCompat gestureDetector;
        private ScaleGestureDetector scaleDetector;
        Bitmap moveIcon;

        @SuppressLint("NewApi")
        public CollageView(Context context, int width, int height) {
            super(context);
            animCenter = animSteps / 2 + 1;
            animDuration = 0;
            isAnimating = false;
            animFrame = 0;
            frameInterval = 50;
            animSteps = 31;
            pendingTask = new AnimationRunner();
            backgroundMode = 0;
            viewRect = new RectF();
            srcRect = new Rect();
            borderPaint = new Paint(1);
            selectionRect = new RectF();
            lineCount = 4;
            handleWidth = 120.0F;
            handleHeight = 120.0F;
            quadrantRects = new RectF[]{new RectF(), new RectF(), new RectF(), new RectF()};
            cornerRadius = 0.0F;
            currentIndex = 0;
            clipRect = new RectF();
            maxScale = 4.0F;
            angle = 0.0F;
            padding = 10;
            drawMatrix = new Matrix();
            isDirty = false;
            isLocked = false;
            boundsRect = new RectF();
            gridPaint = new Paint(1);
            layoutOptions = new ArrayList<>();
            touchPoint = new PointF();
            selectedIndex = -1;
            scaleFactor = 1.0F;
            savedMatrix = new Matrix();
            matrixValues = new float[9];
            isScaling = false;
            swapIndex = 0;
            swapMode = false;
            this.spaceValue = 0.0F;
            bitmapPaint = new Paint();
            backgroundPaint = new Paint(1);
            highlightPaint = new Paint(1);
            whitePaint = new Paint(1);
            iconSize = 45.0F;
            iconRect = new Rect();
            iconBounds = new RectF();
            gestureListener = new RotationListener();
            activeCell = -1;
            cellGroups = new ArrayList<>();
            sizeMatrix = new Matrix();
            currentScale = 1.0F;
            cellAreas = new ArrayList<>();
            rotation = 0.0F;
            rotateMatrix = new Matrix();
            lastFrameTime = System.nanoTime();
            animMatrix = new Matrix();
            startValues = new float[9];
            endValues = new float[9];
            layoutMode = 0;
            aspectWidth = 1.0F;
            aspectHeight = 1.0F;
            pivotPoint = new PointF();
            dragState = 0;
            dragOffset = 0.0F;
            borderPaint.setColor(ContextCompat.getColor(context, sweet.face.camera.live.filter.selfie.R.color.red_main));
            borderPaint.setStyle(Paint.Style.STROKE);
            viewWidth = width;
            viewHeight = height;
            // Stroke width scales with view width, for example 1080 / 144 = 7.5 px.
            borderPaint.setStrokeWidth(width / 144.0F);
            // For example, 1080 / 29 ≈ 37.2 px.
            iconSize = viewWidth / 29.0F;
            (redPaint = new Paint()).setColor(-65536);
            drawMatrix.reset();
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(ContextCompat.getColor(CollageArtActivity.this,
                    sweet.face.camera.live.filter.selfie.R.color.black_30));
            // For example, 1080 / 240 = 4.5 px.
            gridPaint.setStrokeWidth(viewWidth / 240.0F);
            float left;
            float fullWidth;
            float centerX;
            float fullHeight;
            float centerY;
            // Splits the view into four equal quadrants at its centre. For a 1080x1920 view the
            // split point is (540, 960).
            topLeftRect = new RectF(left = width * 0, height * 0, centerX = (fullWidth = width) * 0.5F, centerY = 0.5F * (fullHeight = height));
            float right;
            topRightRect = new RectF(centerX, 0.0F * fullHeight, right = fullWidth * 1.0F, centerY);
            float bottom;
            bottomLeftRect = new RectF(left, centerY, centerX, bottom = fullHeight * 1.0F);
            bottomRightRect = new RectF(centerX, centerY, right, bottom);
            Path topLeftPath = new Path();
            Path topRightPath = new Path();
            Path bottomLeftPath = new Path();
            Path bottomRightPath = new Path();
            topLeftPath.addRect(topLeftRect, Path.Direction.CCW);
            topRightPath.addRect(topRightRect, Path.Direction.CCW);
            bottomLeftPath.addRect(bottomLeftRect, Path.Direction.CCW);
            bottomRightPath.addRect(bottomRightRect, Path.Direction.CCW);
            gestureDetector = new GestureDetectorCompat(context, new TapListener());
            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
            // Must come after gestureListener is assigned above, or the tool would be built with a
            // null listener.
            CollageArtActivity.this.canvasTool = new CanvasTool(gestureListener);
            // Must run before createCells, because every cell is built with offsetX and offsetY.
            computeOffsets();
            (whitePaint = new Paint(1)).setColor(-1);
            // Requires the activity's bitmaps to be set before this view is constructed. One cell
            // group is created per layout variant.
            createCells(CollageArtActivity.this.bitmaps.length, width, height);
            backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this,
                    sweet.face.camera.live.filter.selfie.R.color.bg_main3));
            // Apply a background that was chosen before this view existed.
            if (CollageArtActivity.this.hasChanged) {
                CollagePanel panel = CollageArtActivity.this.bitmapLoader;
                if (panel != null) {
                    Bitmap background = panel.backgroundBitmap;
                    // Skips a panel bitmap that was recycled meanwhile, since a recycled bitmap
                    // cannot be drawn.
                    if (background != null && !background.isRecycled()) {
                        refreshBackground(CollageArtActivity.this.backgroundIndex, false);
                        backgroundMode = 1;
                        invalidate();
                        CollageArtActivity.this.hasChanged = false;
                    }
                }
            }
            moveIcon = BitmapFactory.decodeResource(getResources(),
                    sweet.face.camera.live.filter.selfie.R.drawable.rbg_button_move);
        }

        /**
         * Resets the matrix and scales it around the centre of the collage area. Stickers get the
         * new collage matrix so they stay aligned with the cells.
         */
        private void applySize(int index, Matrix matrix, int size, boolean fit) {
            sizeValue = size;
            matrix.reset();
            float scale = computeScaleFactor(index, size, fit);
            currentScale = scale;
            int left = this.offsetX;
            int width = CollageArtActivity.this.screenWidth;
            // Centre of the collage rectangle. With offsetX 0, screen width 1080 and aspectWidth 1
            // this is 540.
            float centerX = (left + left + width * aspectWidth) / 2.0F;
            int top = this.offsetY;
            // The vertical extent uses screen width times aspectHeight, because the collage height
            // is measured in screen-width units.
            matrix.postScale(scale, scale, centerX, (top + top + width * aspectHeight) / 2.0F);
            invalidate();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
        }

        /**
         * Only cells of the current group get the corner effect. Other groups keep their previous
         * effect until this is called again for them.
         */
        private void setCornerRadius(float radius) {
            cornerRadius = radius;
            CornerPathEffect effect = new CornerPathEffect(radius);
            CollageCell[] cells = cellGroups.get(currentIndex).cells;
            for (CollageCell cell : cells) {
                cell.setCornerEffect(effect);
            }
            postInvalidate();
        }

        private void fitFirstCell() {
            // Fits the first cell of the current group with mode 0, then re-syncs stickers with
            // the collage matrix.
            cellGroups.get(currentIndex).cells[0].fitImage(0, CollageArtActivity.isGridLocked);
            invalidate();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
        }

        /**
         * Refreshes every cell in every group, not only the visible one.
         */
        private void refreshAllCells() {
            for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                CollageCell[] cells = cellGroups.get(groupIndex).cells;
                for (CollageCell cell : cells) {
                    cell.refreshCell(CollageArtActivity.isGridLocked);
                }
            }
        }

        /**
         * Requires cellAreas to already hold an entry for groupIndex. The spacing per cell is
         * scaled by that group's area.
         */
        private void applySpace(int groupIndex, float space, boolean update) {
            this.spaceValue = space;
            for (int cellIndex = 0; cellIndex < cellGroups.get(groupIndex).cells.length; cellIndex++) {
                CollageCell cell = cellGroups.get(groupIndex).cells[cellIndex];
                // For example, an area of 250 with space 10 gives 250 / 500 * 10 = 5.
                float amount = cellAreas.get(groupIndex).floatValue() / 500.0F * space;
                int size = viewWidth;
                cell.setSpace(amount, size, size);
                // In free mode only the spacing value is stored. Paths and images are not
                // recalculated.
                if (!CollageArtActivity.this.isFreeMode) {
                    cellGroups.get(groupIndex).cells[cellIndex].recalculatePath(update, CollageArtActivity.isGridLocked);
                    cellGroups.get(groupIndex).cells[cellIndex].recalculateImage(update, CollageArtActivity.isGridLocked);
                }
            }
            postInvalidate();
        }

        /**
         * Returns -1 when no cell is active, otherwise the result of fitImage on the active cell
         * of the current group.
         */
        private int fitActiveCell(int mode) {
            if (activeCell < 0) {
                return -1;
            }
            int result = cellGroups.get(currentIndex).cells[activeCell].fitImage(mode, CollageArtActivity.isGridLocked);
            invalidate();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
            return result;
        }

        private void swapCells(int first, int second) {
            // Both bitmaps are read from group 0 before the loop, because the loop overwrites
            // them. Every group holds the same bitmap at a given index.
            Bitmap firstBitmap = cellGroups.get(0).cells[first].getBitmap();
            Bitmap secondBitmap = cellGroups.get(0).cells[second].getBitmap();
            for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                cellGroups.get(groupIndex).cells[first].setBitmap(secondBitmap, false, CollageArtActivity.isGridLocked);
                cellGroups.get(groupIndex).cells[first].fitImage(1, CollageArtActivity.isGridLocked);
                cellGroups.get(groupIndex).cells[second].setBitmap(firstBitmap, false, CollageArtActivity.isGridLocked);
                cellGroups.get(groupIndex).cells[second].fitImage(1, CollageArtActivity.isGridLocked);
            }
            CollageArtActivity outer = CollageArtActivity.this;
            // The activity's bitmaps and parameters are swapped too, so their indices stay aligned
            // with the cells.
            Bitmap[] images = outer.bitmaps;
            Bitmap swapped = images[first];
            images[first] = images[second];
            images[second] = swapped;
            Parameter[] params = outer.parameters;
            Parameter parameter = params[first];
            params[first] = params[second];
            params[second] = parameter;
            // 4 is View.INVISIBLE: the panel is hidden but keeps its layout space.
            outer.swapPanel.setVisibility(4);
            refreshLayout();
        }

        /**
         * Recomputes all cell geometry for the current cell count. Both dimensions come from size
         * scaled by the fit factors; height is not read.
         */
        private void rebuildLayout(int size, int height) {
            int length = cellGroups.get(0).cells.length;
            PointF fitScale = computeFitScale();
            computeOffsets();
            CollageArtActivity outer = CollageArtActivity.this;
            float scaleX = fitScale.x;
            float base = size;
            // For example, size 1080 with fit factors 0.8 and 1.0 gives a 864 x 1080 template.
            CollageLayoutBuilder builder = CollageLayoutBuilder.create(outer, length, (int) (scaleX * base), (int) (fitScale.y * base), outer.isFreeMode);
            // Rebuilt in group order. The add below must precede applySpace in the same iteration,
            // because applySpace reads this group's entry.
            cellAreas.clear();
            for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                // A single cell always takes layout point set 0 and index 0.
                if (length == 1) {
                    cellGroups.get(groupIndex).cells[0]
                            .setLayout(builder.layouts.get(groupIndex).points.get(0), null, offsetX, offsetY, CollageArtActivity.this.isFreeMode, 0, (int) (fitScale.x * base),
                            (int) (fitScale.y * base), CollageArtActivity.isGridLocked);
                } else {
                    for (int cellIndex = 0; cellIndex < length; cellIndex++) {
                        cellGroups.get(groupIndex).cells[cellIndex]
                                .setLayout(builder.layouts.get(groupIndex).points.get(cellIndex), null, offsetX, offsetY, CollageArtActivity.this.isFreeMode, cellIndex,
                                (int) (fitScale.x * base), (int) (fitScale.y * base), CollageArtActivity.isGridLocked);
                    }
                }
                cellAreas.add(Float.valueOf(computeCellArea(cellGroups.get(groupIndex).cells)));
                applySpace(groupIndex, spaceValue, false);
                if (!CollageArtActivity.this.isFreeMode) {
                    CollageCell[] cells = cellGroups.get(groupIndex).cells;
                    for (CollageCell cell : cells) {
                        // Outside free mode, every image is refitted to its cell's new shape.
                        cell.fitImage(1, CollageArtActivity.isGridLocked);
                    }
                }
            }
            // Re-applies the stored radius because setLayout gave the cells new geometry.
            setCornerRadius(cornerRadius);
            Bitmap background = backgroundBitmap;
            if (background != null) {
                fitRectToImage(background.getWidth(), backgroundBitmap.getHeight());
            }
            if (!CollageArtActivity.this.isFreeMode) {
                updateBounds((int) (fitScale.x * base), (int) (base * fitScale.y));
            }
            // Layout mode 2 fits the first cell, which also re-syncs stickers. Other modes only
            // redraw and re-sync.
            if (layoutMode == 2) {
                fitFirstCell();
            } else {
                postInvalidate();
                CollageArtActivity owner = CollageArtActivity.this;
                owner.applyMatrixToStickers(owner.buildCollageMatrix());
            }
        }

        // Centers the collage horizontally and inside the free vertical space.
        private void computeOffsets() {
            PointF fitScale = computeFitScale();
            CollageArtActivity outer = CollageArtActivity.this;
            int width = outer.screenWidth;
            // Horizontal centring. With width 1080 and fit factor 0.8 the offset is (1080 - 864) /
            // 2 = 108.
            offsetX = (int) ((width - fitScale.x * width) / 2.0F);
            // Vertical centring inside the space left below topOffset and above verticalInset.
            // With topOffset 100, height 1920, inset 400 and fit factor 1 the offset is 100 +
            // (1920 - 400 - 1080) / 2 = 320.
            offsetY = (int) (outer.topOffset + (outer.screenHeight - outer.verticalInset - fitScale.y * width) / 2.0F);
        }

        /**
         * Stores the mode and rebuilds pieces, then re-syncs stickers with the new collage matrix.
         */
        private void setLayoutMode(int mode) {
            layoutMode = mode;
            refreshPieces();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
        }

        // Builds one group of cells for every layout variant of the given image count.
        private void createCells(int count, int width, int height) {
            cellGroups.clear();
            cellAreas.clear();
            CollageArtActivity outer = CollageArtActivity.this;
            // Templates are requested as width x width squares. Both existing lists are cleared
            // first, so repeated calls replace the groups instead of appending.
            CollageLayoutBuilder builder = CollageLayoutBuilder.create(outer, count, width, width, outer.isFreeMode);
            int cellCount = builder.layouts.get(0).points.size();
            for (int groupIndex = 0; groupIndex < builder.layouts.size(); groupIndex++) {
                // Arrays are sized from the point count of the first layout, but only the first
                // count cells are filled.
                CollageCell[] cells = new CollageCell[cellCount];
                for (int cellIndex = 0; cellIndex < count; cellIndex++) {
                    int borderValue = -1;
                    int hasBorder;
                    if (builder.layouts.get(groupIndex).borders != null && !builder.layouts.get(groupIndex).borders.isEmpty()) {
                        hasBorder = 0;
                        // If several borders name the same cell, the last match wins.
                        for (CellBorder border : builder.layouts.get(groupIndex).borders) {
                            if (cellIndex == border.index) {
                                borderValue = border.value;
                                hasBorder = 1;
                            }
                        }
                    } else {
                        hasBorder = 0;
                        borderValue = -1;
                    }
                    if (hasBorder != 0) {
                        PointF[] cellPoints = builder.layouts.get(groupIndex).points.get(cellIndex);
                        CollageArtActivity host = CollageArtActivity.this;
                        Bitmap bitmap = host.bitmaps[cellIndex];
                        int left = this.offsetX;
                        int top = this.offsetY;
                        boolean freeMode = host.isFreeMode;
                        Bitmap source = host.sourceBitmap;
                        Bitmap result = host.resultBitmap;
                        int size = viewWidth;
                        boolean customShape = builder.layouts.get(groupIndex).isCustomShape();
                        boolean gridLocked = CollageArtActivity.isGridLocked;
                        // Bordered cells take the border value and no linked cells.
                        cells[cellIndex] = new CollageCell(cellPoints, bitmap, null, left, top, freeMode, cellIndex, false, source, result, size, customShape, borderValue, width,
                                width, gridLocked);
                        CollageArtActivity target = CollageArtActivity.this;
                        if (target.isFreeMode) {
                            cells[cellIndex].setNinePatch(target.frameDrawable);
                        }
                    } else {
                        // The layout's main cell gets weight 4; every other cell gets weight 1.
                        int weight = cellIndex == builder.layouts.get(groupIndex).getMainIndex() ? 4 : 1;
                        PointF[] cellPoints = builder.layouts.get(groupIndex).points.get(cellIndex);
                        Bitmap bitmap = CollageArtActivity.this.bitmaps[cellIndex];
                        int[] linkedCells = builder.layouts.get(groupIndex).getLinkedCells(cellIndex);
                        int left = this.offsetX;
                        int top = this.offsetY;
                        CollageArtActivity host = CollageArtActivity.this;
                        boolean freeMode = host.isFreeMode;
                        Bitmap source = host.sourceBitmap;
                        Bitmap result = host.resultBitmap;
                        int size = viewWidth;
                        boolean customShape = builder.layouts.get(groupIndex).isCustomShape();
                        boolean gridLocked = CollageArtActivity.isGridLocked;
                        cells[cellIndex] = new CollageCell(cellPoints, bitmap, linkedCells, left, top, freeMode, cellIndex, false, source, result, size, weight, customShape, width,
                                width, gridLocked);
                        CollageArtActivity target = CollageArtActivity.this;
                        // In free mode every cell is framed with the activity's nine-patch
                        // drawable.
                        if (target.isFreeMode) {
                            cells[cellIndex].setNinePatch(target.frameDrawable);
                        }
                    }
                }
                // Areas are added in group order, so index i of cellAreas always matches group i.
                cellAreas.add(Float.valueOf(computeCellArea(cells)));
                CollageLayerGroup group = new CollageLayerGroup(cells);
                group.layoutData = builder.layouts.get(groupIndex).layoutData;
                group.setMainIndex(builder.layouts.get(groupIndex).getMainIndex());
                cellGroups.add(group);
            }
            CollageArtActivity owner = CollageArtActivity.this;
            if (!owner.isFreeMode) {
                // Default spacing applies only to multi-image collages outside free mode. The
                // default size is then set on group 0 with fitting enabled.
                if (count != 1) {
                    for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                        applySpace(groupIndex, getResources()
                                .getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_space_value), false);
                    }
                    applySize(0, sizeMatrix, getResources()
                            .getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), true);
                } else if (owner.bitmaps.length == 1) {
                    applySize(0, sizeMatrix, getResources()
                            .getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), false);
                }
            }
            if (!CollageArtActivity.this.isFreeMode) {
                // Bounds follow the aspect ratio in screen-width units. For example, width 1080
                // with aspect 1 x 1.25 gives 1080 x 1350.
                float base = width;
                updateBounds((int) (aspectWidth * base), (int) (base * aspectHeight));
            }
        }
    }
}
