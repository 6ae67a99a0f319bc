package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flask.colorpicker.ColorPickerView;
import com.photo.frame.collageFunction.helper.Parameter;
import com.safedk.android.utils.Logger;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerEraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;

import bitmap.BitmapLoader;
import border.BorderStyle;
import collage.ui.CollagePanel;
import dialog.DialogUtils;
import helper.ActivityHelper;
import picker.ColorPickDialog;
import sticker.ui.StickerFragment;
import sweet.face.camera.live.filter.selfie.R;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {

    SeekBar blurBar;
    FrameLayout stickerContainer;
    StickerFragmentHelper filterTool;
    CollageView collageView;
    LinearLayout colorContainer;
    boolean hasShadow;
    int selectedPattern;
    SeekBar borderSeekBar;
    SeekBar alphaSeekBar3, blurSeekBar3, borderSeekBar2;
    ViewFlipper viewFlipper;
    int canvasSize;
    Context appContext;
    Parameter[] parameters;
    CollagePanel bitmapLoader;
    private int currentMode;
    RecyclerView colorRecycler;
    Button[] buttons;
    private Animation fadeOutAnimation, slideOutAnimation, slideInAnimation, fadeInAnimation;
    private Button doneButton, flipButton, applyButton, centerButton, lockButton, applyButton2, redoButton;
    View toolbarView;
    Matrix stickerMatrix;
    private Bitmap deleteIcon;
    private Bitmap backgroundBitmap;
    private long lastClickTime;
    private final int borderSize;
    private final int iconSize;
    private final int borderWidth2;
    private final int cellSize;
    float bottomInset;
    private final int colorRequestCode;
    private final int colorCount;
    private final int animDelay;
    private final int duration;
    private Paint paint;
    private int borderWidth;
    private final int currentPage;
    int lastSelectedSticker;
    Activity activity;
    private RelativeLayout bannerLayout;
    float density;
    CollageItemView activeCellView;
    private LinearLayout bottomLayout2;
    private ActivityHelper collageHelper;
    private FrameLayout canvasContainer;
    private LinearLayout editToolsLayout;
    private int backgroundIndex;
    /**
     * Static, so the lock state is shared by all instances of this activity in the process.
     */
    public static boolean isGridLocked = false;
    private final int bgColorIndex;
    private int gapSize;
    SeekBar cornerSeekBar;
    boolean filterWarningShown;
    boolean borderDisabled;
    private StickerFragment drawingEngine;
    private StickerView editedSticker;
    private StickerView.DecorateListener pickListener;
    private int mode;
    private FrameLayout canvasLayout;
    private SeekBar alphaSeekBar2;
    private StickerEraserView eraserView;
    private StickerEraserView.UndoRedoListener eraserListener;
    private int lastIndex;
    private ArrayList<CollageItemView> canvasViews;


    private void showBlurToolbar() {
        findViewById(R.id.seekbar_corner_container).setVisibility(View.GONE);
        findViewById(R.id.seekbar_space_container).setVisibility(View.GONE);
        findViewById(R.id.button_collage_blur).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_cascade).setVisibility(View.VISIBLE);
        findViewById(R.id.button_collage_screen_mode).setVisibility(View.VISIBLE);

        if (!borderDisabled) {
            findViewById(R.id.button_collage_border).setVisibility(View.VISIBLE);
        }
        if (!borderDisabled) {
            // The border scale and its seekbar are both set to 45, so the slider matches the
            // applied value.
            collageView.scaleMatrix(0, collageView.animMatrix, 45, false);
            SeekBar seekBar = borderSeekBar2;
            if (seekBar != null) {
                seekBar.setProgress(45);
            }
        }
        collageView.refreshBackground(backgroundIndex, false);
        // A shadow takes priority and shows panel 0. Otherwise panel 3 is shown only when borders
        // are enabled.
        if (hasShadow) {
            showToolPanel(0);
        } else if (!borderDisabled) {
            showToolPanel(3);
        }
        // Guards the division below. A non-positive density falls back to 1, so the stroke width
        // becomes 9.
        if (density <= 0.0f) {
            density = 1.0f;
        }
        // For example, a density of 3 gives a stroke width of 3.0.
        BorderStyle.strokeWidth = 9.0f / density;
    }


    private void resetStickers() {
        for (int index = 0; index < stickerContainer.getChildCount(); index++) {
            View child = stickerContainer.getChildAt(index);
            // Only StickerView children are refreshed. Other children are skipped.
            if (child instanceof StickerView) {
                ((StickerView) child).refreshState();
            }
        }
    }


    /**
     * gapSize counts the strokes still shown. Undo detaches the last shown stroke from the layout
     * but leaves it in canvasViews, so the list position is kept.
     */
    private void undoStroke() {
        // Clamp first, because gapSize can exceed the list size and the get below would then
        // throw.
        if (gapSize > canvasViews.size()) {
            gapSize = canvasViews.size();
        }
        // If nothing is left to undo, this does nothing and mode is not bumped.
        if (gapSize > 0) {
            gapSize--;
            canvasLayout.removeView(canvasViews.get(gapSize)); // Remove last stroke
            canvasLayout.invalidate();
            mode++;
        }
    }


    private void confirmDiscardChanges() {
        final CollageArtActivity activity = this;
        DialogUtils.showConfirmDialog(this, null, this.getString(R.string.discard_unsave_change),
                this.getString(R.string.discard), true, true,
                new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {

                        activity.exitAfterConfirm(dialog, which);
                    }
                });
    }

    public static void safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FragmentActivity fragmentActivity, Intent intent, int i) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent is dropped without starting anything.
        if (intent == null) {
            return;
        }
        fragmentActivity.startActivityForResult(intent, i);
    }


    /**
     * Keeps only the first gapSize strokes, so strokes that were undone are dropped before the
     * current stroke is appended. For example, with 5 strokes and gapSize 3 after two undos, this
     * returns 4 views and leaves gapSize at 4.
     */
    private ArrayList<CollageItemView> buildStrokeList() {
        // Clamps gapSize so the copy loop never reads past the end of canvasViews.
        if (gapSize > canvasViews.size()) {
            gapSize = canvasViews.size();
        }
        ArrayList<CollageItemView> list = new ArrayList<CollageItemView>();
        for (int i = 0; i < gapSize; i++) {
            list.add(canvasViews.get(i));
        }
        list.add(list.size(), activeCellView);  // Add current stroke
        gapSize++;
        return list;
    }

    private void startNewStroke() {
        activeCellView = new CollageItemView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth((float) 12);
        // Paint alpha is the seekbar progress doubled. For example, progress 100 gives alpha 200.
        paint.setAlpha((int) (alphaSeekBar2.getProgress() * 2.0f));
        Log.e("pentouch", " int " + (int) (alphaSeekBar2.getProgress() * 2.0f));

        canvasLayout.addView(activeCellView);
        canvasViews.add(activeCellView);
        // After a new stroke, gapSize counts every stroke in the list.
        gapSize = canvasViews.size();
    }

    private void finishStroke() {
        activeCellView = new CollageItemView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth((float) 12);
        // Uses the same doubling as startNewStroke, taken from getAlphaMultiplier.
        paint.setAlpha((int) (alphaSeekBar2.getProgress() * getAlphaMultiplier()));
        Log.e("pentouch", " int " + (int) (alphaSeekBar2.getProgress() * getAlphaMultiplier()));


        // The view is attached before the list rebuild, which appends activeCellView as the newest
        // stroke.
        canvasLayout.addView(activeCellView);
        // The new list must be built before canvasViews is cleared, because buildStrokeList reads
        // the old contents.
        ArrayList<CollageItemView> list = buildStrokeList();
        canvasViews.clear();
        canvasViews.addAll(list);
    }

    private float getAlphaMultiplier() {
        return 2f;
    }

    /**
     * Does nothing if no eraser is open. The sticker's bitmap is replaced only when saveSticker is
     * true, but the eraser's alpha is copied back in both cases.
     */
    private void closeEraser(boolean saveSticker) {
        StickerEraserView eraser = eraserView;
        if (eraser == null) {
            return;
        }
        if (saveSticker) {
            editedSticker.setStickerSource(eraser.getSourceBitmap());
            editedSticker.updateTransform(0.0f, 0.0f, 0, 0, 0);
        }
        eraserView.resetMatrices();
        resetStickers();
        editedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        canvasContainer.removeView(eraserView);
        // Clearing the field marks the eraser as closed, so a second call returns early.
        eraserView = null;
        // Reverses the visibility swap done in openEraser.
        bannerLayout.setVisibility(View.GONE);
        editToolsLayout.setVisibility(View.VISIBLE);
    }

    private void openEraser() {
        eraserView = new StickerEraserView(this, editedSticker);
        eraserView.setBitmapAlpha(editedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(eraserListener);

        FrameLayout canvasContainer = this.canvasContainer;
        StickerEraserView eraserView = this.eraserView;
        canvasContainer.addView(eraserView);
        bannerLayout.setVisibility(View.VISIBLE);
        editToolsLayout.setVisibility(View.GONE);
        final CollageArtActivity activity = this;
        // Eraser controls are set up 50 ms after the view is added rather than right away.
        eraserView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.initEraserControls();
            }
        }, 50L);
        refreshStickers();

        // Undo and redo start disabled because a new eraser session has no strokes.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }


    /**
     * A missing photo id array counts as one photo.
     */
    int countPhotoIds(Bundle bundle) {
        long[] longArray = bundle.getLongArray("photo_id_list");
        return longArray == null ? 1 : longArray.length;
    }

    /**
     * Returns null unless the current group has exactly one cell. The result is that cell's matrix
     * followed by animMatrix, written into the shared stickerMatrix instance, so callers all get
     * the same object.
     */
    Matrix buildCollageMatrix() {
        CollageView collageView2 = collageView;
        // The null checks run in order. The cells[0] check comes before the length check, and a
        // single-cell group passes.
        if (collageView2 == null || collageView2.cellGroups == null || collageView2.cellGroups.get(collageView2.currentIndex).cells == null
                || collageView.cellGroups.get(collageView.currentIndex).cells[0] == null || collageView.cellGroups.get(collageView.currentIndex).cells.length > 1) {
            return null;
        }
        stickerMatrix.set(collageView.cellGroups.get(collageView.currentIndex).cells[0].matrix);
        stickerMatrix.postConcat(collageView.animMatrix);
        return stickerMatrix;
    }

    /**
     * The panel switch to op 10 happens before the flip. Pieces are reset before the sticker
     * matrix is rebuilt, so stickers follow the reset layout.
     */
    void toggleLock() {
        showToolPanel(10);
        isGridLocked = !isGridLocked;
        updateLockIcon();
        collageView.resetAllPieces();
        applyMatrixToStickers(buildCollageMatrix());
        collageView.invalidate();
    }

    void initPatternPicker() {
        // The recycler and its horizontal layout manager are set up only once. The panel is
        // rebuilt on every call.
        if (colorRecycler == null) {
            colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
            linearLayoutManager.setOrientation(0);
            colorRecycler.setLayoutManager(linearLayoutManager);
        }
        bottomLayout2 = (LinearLayout) findViewById(R.id.pattern_container);
        bitmapLoader = new CollagePanel(this, new BitmapCallback(), bottomLayout2, colorContainer, colorRecycler, getResources().getColor(R.color.bg_main4), selectedPattern);
        bitmapLoader.initView(this, getResources().getColor(R.color.bg_main4), selectedPattern);
    }


    /**
     * Maps a percent in 0..100 linearly between from and to. For example, 50, 10 and 30 give 20.
     */
    public float interpolate(int percent, float from, float to) {
        return ((to - from) * percent / 100f) + from;
    }

    void updateLockIcon() {
        // The fit button is hidden while the grid is locked.
        if (isGridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(StickerItem stickerItem, int type)

    {
        // Both icon bitmaps are decoded once and reused for every sticker added later.
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ric_delete);
        }
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ric_zoom);
        }
        StickerView stickerView;
        // Kind 0 loads from a resource and kind 2 loads from a file. Any other kind adds nothing.
        if (stickerItem.getKind() == 0) {
            Bitmap bitmap = BitmapLoader.loadResource(this, stickerItem.imageUrl, -1);
            // A failed load shows a toast and adds no view.
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView(activity, bitmap, null, deleteIcon, backgroundBitmap, stickerItem.imageUrl, null);
        } else if (stickerItem.getKind() == 2) {
            Bitmap bitmap = BitmapLoader.loadFile(stickerItem.fileName, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView(activity, bitmap, null, deleteIcon, backgroundBitmap, stickerItem.resourceId, stickerItem.fileName);
        } else {
            return;  // Unsupported kind
        }
        // Listeners are attached before the view is added. Fitting to the screen runs after the
        // view is in the container.
        stickerView.setTextAndStickerSelectedListner(StickerFragmentHelper.createStickerListener(this.stickerContainer));
        stickerView.setStickerViewEditModeListener(pickListener);
        stickerContainer.addView(stickerView);
        fitStickerToScreen(stickerView);
    }

    /**
     * Moving to a higher child index fades in and slides out. Moving back slides in and fades out.
     * The toolbar highlight is always reset to item 0 before the chosen item is highlighted.
     */
    void showToolPanel(int op) {
        ViewFlipper viewFlipper = this.viewFlipper;
        if (viewFlipper == null) {
            return;
        }
        selectToolbarItem(0);
        int current = viewFlipper.getDisplayedChild();

        // The color picker is refreshed on every call unless child 1 is already showing, even when
        // the panel does not change.
        if (current != 1) {
            showColorPicker();
        }

        if (op == 0) {
            // Returns after the highlight is set, so re-selecting the shown panel only updates the
            // toolbar.
            if (current == 0) {
                return;
            }
            this.viewFlipper.setInAnimation(this.slideInAnimation);
            this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            this.viewFlipper.setDisplayedChild(0);

        } else if (op == 1) {
            selectToolbarItem(1);
            if (current == 1) {
                return;
            }
            if (current == 0) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(1);

        } else if (op == 2) {
            selectToolbarItem(2);
            if (current == 2) {
                return;
            }
            if (current == 0 || current == 1) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(2);

        } else if (op == 3) {
            selectToolbarItem(3);
            if (current == 3) {
                return;
            }
            if (current == 10) {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(3);

        } else if (op == 4) {
            selectToolbarItem(4);
            if (current == 4) {
                return;
            }
            if (current == 0) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(4);

        } else if (op == 5) {
            selectToolbarItem(5);
            if (current == 5) {
                return;
            }
            if (current < 5) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(5);

        } else if (op == 6) {
            selectToolbarItem(6);
            if (current == 6) {
                return;
            }
            if (current < 6) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(6);

        } else if (op == 7) {
            selectToolbarItem(7);
            if (current == 7) {
                return;
            }
            if (current < 7) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(7);

        } else if (op == 8) {
            selectToolbarItem(8);
            if (current == 8) {
                return;
            }
            if (current < 8) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
            } else {
                this.viewFlipper.setInAnimation(this.slideInAnimation);
                this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            }
            this.viewFlipper.setDisplayedChild(8);

        }
        // Op 10 has no child of its own. It shows child 9 and clears the toolbar highlight with
        // -1.
        if (op == 10) {
            selectToolbarItem(-1);

            if (current != 10) {
                this.viewFlipper.setInAnimation(this.fadeInAnimation);
                this.viewFlipper.setOutAnimation(this.slideOutAnimation);
                this.viewFlipper.setDisplayedChild(9);
            }
        }
    }

    @Override
    public void onItemLongClick(StickerItem stickerItem, int type) {

    }


    /**
     * Tool 10 always stores lastIndex as -1, whatever value is passed.
     */
    void setToolAndShow(int tool, int value) {
        if (tool == 10) {
            value = -1;
        }
        lastIndex = value;
        showToolPanel(tool);
    }

    public void showColorPicker2() {
        final CollageArtActivity activity = this;
        ColorPickDialog.create(this)
                .setTitle("Choose color")
                .setDefaultColor(Color.WHITE)
                .setWheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .setDensity(12)
                .setOnColorChangedListener(colorResId -> ignoreIndex(colorResId))
                .setPositiveButton("OK", (dialog, which, colors) -> activity.onColorPicked(dialog, which, colors))
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        ignoreDialogClick(dialog, which);
                    }
                })
                .build()
                .show();
    }

    /**
     * Ops 1 to 6 each map to a zoom or edge-limit message. Any other op shows no toast.
     */
    void showLimitToast(int op) {
        String str;
        if (op == 1) {
            str = getString(R.string.collage_lib_maximum_zoom);
        } else if (op == 2) {
            str = getString(R.string.collage_lib_minimum_zoom);
        } else if (op == 6) {
            str = getString(R.string.collage_lib_max_bottom);
        } else if (op == 5) {
            str = getString(R.string.collage_lib_max_top);
        } else if (op == 4) {
            str = getString(R.string.collage_lib_max_right);
        } else if (op != 3) {
            str = null;
        } else {
            str = getString(R.string.collage_lib_max_left);
        }
        if (str != null) {
            Toast toastMakeText = Toast.makeText(appContext, str, Toast.LENGTH_SHORT);
            // Gravity 17 is Gravity.CENTER, and the default offsets are halved.
            toastMakeText.setGravity(17, toastMakeText.getXOffset() / 2, toastMakeText.getYOffset() / 2);
            toastMakeText.show();
        }
    }
}
