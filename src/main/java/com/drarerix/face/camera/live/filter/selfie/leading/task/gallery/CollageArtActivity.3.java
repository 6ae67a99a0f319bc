package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerEraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.pojo.listener.CircleSizePaint;

import java.util.ArrayList;

import sweet.face.camera.live.filter.selfie.R;

// Collage editor screen: pen and eraser controls, toolbar and colour selection,
// sticker handling and the seek bar listeners.
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements
        OnItemActionListener, View.OnClickListener {
    /**
     * Compared with the "wherefrom" intent extra in readWhereFrom.
     */
    public static int pickRequestCode = 123;
    /**
     * Static, so the lock state is shared by every instance and survives activity recreation
     * within the same process.
     */
    public static boolean isGridLocked = false;
    private CircleSizePaint circleSizePaint;
    ImageButton backButton;
    LinearLayout eraseModeButton;
    View dividerView;
    LinearLayout bottomLayout;
    private Animation openAnimation;
    LinearLayout blurModeButton;
    private Animation closeAnimation;
    ImageButton eraseModeIcon;
    private Animation openBackAnimation;
    ImageButton redrawCutButton;
    private Animation closeBackAnimation;
    ImageButton blurModeIcon;
    private LinearLayout filterLayout;
    StickerFragmentHelper filterTool;
    private StickerEraserView eraserView;
    Button[] toolButtons;
    private StickerView editedSticker;
    FrameLayout stickerContainer;
    private StickerView gridAdapter;
    private RelativeLayout blendPanel;
    CollageView collageView;
    OverlayManager overlayManager;
    private LinearLayout blurLayout;
    LinearLayout colorContainer;
    float aspectX;
    private RelativeLayout effectPanel;
    float aspectY;
    int selectedCellIndex;
    ViewFlipper viewFlipper;
    int activePanel;
    crop.CropFragment collageFragment;
    private AlertDialog dialog;
    private LinearLayout bottomLayout2;
    private progress.ProgressHelper progressHelper;
    private int lastIndex;
    private Bitmap deleteIcon;
    private int gapSize;
    private Bitmap backgroundBitmap;
    private int borderWidth;
    private TextView titleText;
    private RecyclerView colorList;
    private adapter.CollageDataHolder colorAdapter;
    private String[] fontNames;
    private Button confirmButton;
    private ArrayList<model.CollageItem> itemList;
    private Button cancelButton;
    ColorListPicker colorPicker;
    private Button resetButton;
    private FrameLayout canvasLayout;
    panel.PanelController panelController;
    Button[] buttons;
    private Button lockButton;
    private FrameLayout canvasFrame;
    private View dividerView2;
    private View contentView;
    private LinearLayout editToolsLayout;
    private SeekBar alphaSeekBar2;
    SeekBar alphaSeekBar3;
    private RelativeLayout bannerLayout;
    private TextView hintText;
    SeekBar borderSeekBar;
    private SeekBar eraserSizeSeek;
    private ImageView imageView;
    private SeekBar brightnessSeekBar;
    PenStrokeView activeCellView;
    private TextView counterText;
    private TextView eraserHardnessText;
    private final int tabLayout;
    private final int tabSticker;
    private final int tabBackground;
    private final int tabCustom;
    private final int tabRatio;
    private final int tabBlur;
    private final int tabCascade;
    private final int tabBorder;
    private final int tabPen;
    private final int tabText;
    private final int tabStickerEdit;
    private int currentMode;
    private final int gridModeNone;
    private final int gridModeSwap;
    private final int gridModeAdjust;
    private ArrayList<PenStrokeView> canvasViews;
    private boolean isSaved;
    private Paint paint;
    private boolean debugPaint;
    private final int shopRequestCode;
    private final String shopFragmentTag;
    int editMode;
    Activity activity;
    FragmentActivity fragmentActivity;
    boolean hasChanges;
    private int maxCount;
    Bitmap sourceBitmap;
    Bitmap resultBitmap;
    Context context;
    crop.CropFragment.CropListener cropListener;
    DialogInterface.OnClickListener clickListener;
    boolean isSwapping;
    boolean borderDisabled;
    Matrix stickerMatrix;
    SeekBar.OnSeekBarChangeListener seekListener;
    float widthScale;
    float heightScale;
    float density;
    boolean isStickerPanelShown;
    int lastSelectedSticker;
    boolean isTextPanelShown;
    int extraCount;
    private int blurMode;
    private long lastClickTime;
    private final long animationDuration;
    private StickerEraserView.UndoRedoListener eraserListener;
    private StickerView.DecorateListener pickListener;
    private int mode;
    private boolean hasShadow;
    private View.OnTouchListener touchListener;

    class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // Only the positive button (DialogInterface.BUTTON_POSITIVE, value -1) toggles the
            // lock. Negative and neutral clicks return without changing it.
            if (i != -1) {
                return;
            }
            toggleLock();
        }
    }

    /**
     * The tab constants 0 to 10 are the positions used by selectToolbarItem and showToolPanel.
     * editMode (11) sizes the ratio button array.
     */
    public CollageArtActivity() {
        tabLayout = 0;
        tabSticker = 1;
        tabBackground = 2;
        tabCustom = 3;
        tabRatio = 4;
        tabBlur = 5;
        tabCascade = 6;
        tabBorder = 7;
        tabPen = 8;
        tabText = 9;
        tabStickerEdit = 10;
        currentMode = -1;
        gridModeNone = 0;
        gridModeSwap = 1;
        gridModeAdjust = 2;
        canvasViews = new ArrayList<>();
        isSaved = false;
        paint = new Paint();
        debugPaint = false;
        shopRequestCode = 2311;
        shopFragmentTag = "ShopFragmentTab";
        editMode = 11;
        activity = this;
        fragmentActivity = this;
        hasChanges = false;
        maxCount = 14;
        sourceBitmap = null;
        resultBitmap = null;
        context = this;
        // Both crop callbacks use commitAllowingStateLoss, so removing the fragment after the
        // activity has saved its state does not throw as commit() would.
        cropListener = new crop.CropFragment.CropListener() {
            @Override
            public void onCancel() {
                getSupportFragmentManager().beginTransaction().remove(collageFragment).commitAllowingStateLoss();
            }

            @Override
            public void onCropApplied(int left, int top, int right, int bottom) {
                collageView.replaceSelectedBitmap(left, top, right, bottom);
                // The listener is cleared before the fragment is removed, so the detached fragment
                // cannot report a second crop. onCancel leaves the listener set.
                collageFragment.setCropListener(null);
                getSupportFragmentManager().beginTransaction().remove(collageFragment).commitAllowingStateLoss();
            }
        };
        clickListener = new ConfirmClickListener();
        isSwapping = false;
        borderDisabled = false;
        stickerMatrix = new Matrix();
        seekListener = new SeekBarListener();
        widthScale = 1.0f;
        heightScale = 1.0f;
        density = 1.0f;
        isStickerPanelShown = false;
        lastSelectedSticker = R.id.sticker_grid_fragment_container;
        isTextPanelShown = false;
        extraCount = R.id.collage_text_view_fragment_container;
        blurMode = -1;
        lastClickTime = 0L;
        animationDuration = 350L;
        eraserListener = new StickerEraserView.UndoRedoListener() {
            @Override
            public void onRedoEnabled() {
                findViewById(R.id.btn_eraser_redo).setEnabled(true);
            }

            @Override
            public void onRedoDisabled() {
                findViewById(R.id.btn_eraser_redo).setEnabled(false);
            }

            @Override
            public void onUndoEnabled() {
                findViewById(R.id.btn_eraser_undo).setEnabled(true);
            }

            @Override
            public void onUndoDisabled() {
                findViewById(R.id.btn_eraser_undo).setEnabled(false);
            }
        };
        pickListener = new StickerView.DecorateListener() {
            @Override
            public void onEditModeStarted(StickerView view) {
                // 10 is the tabStickerEdit value. lastIndex is reset to -1 so no earlier panel
                // index carries over into sticker editing.
                showToolPanel(10);
                lastIndex = -1;
                editedSticker = view;

                // The editing frame is brought to the front and every other tool panel is hidden,
                // so only the sticker edit tools are visible.
                canvasFrame.setVisibility(View.VISIBLE);
                editToolsLayout.setVisibility(View.VISIBLE);
                bannerLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
                canvasFrame.bringToFront();
                blendPanel.setVisibility(View.GONE);
                blurLayout.setVisibility(View.GONE);
                effectPanel.setVisibility(View.GONE);
            }

            @Override
            public void onDuplicate(Bitmap bitmap, Matrix matrix) {
                gridAdapter = new StickerView(activity, bitmap, null, deleteIcon,
                        backgroundBitmap, "", "");
                gridAdapter.setTextAndStickerSelectedListner(StickerFragmentHelper.createStickerListener(stickerContainer));
                gridAdapter.setStickerViewEditModeListener(pickListener);

                // postTranslate changes the matrix passed in, so the caller's matrix also ends up
                // 100 px to the right. The copy appears beside the original rather than on top of
                // it.
                matrix.postTranslate(100, 0);
                gridAdapter.setMatix(matrix);
                selectStickerView(gridAdapter);
                stickerContainer.addView(gridAdapter);
                editedSticker = gridAdapter;
            }

            @Override
            public void onEditModeFinished(StickerView s) {
                editedSticker = null;
                canvasFrame.setVisibility(View.GONE);
            }
        };
        mode = 0;
        hasShadow = false;
        // Pen drawing touch handler. It is installed only while toolbar item 8 is selected. It
        // returns true for every event so the rest of the gesture keeps coming here.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                // getAction() is not masked, so only the first finger's down and up match. Extra
                // pointers' down and up events are ignored, while moves still reach touchMove.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mode > 0) {
                        finishStroke();
                    } else {
                        startNewStroke();
                    }
                    // activeCellView must be non-null by now. finishStroke or startNewStroke runs
                    // first so that the stroke begins on the view they leave active.
                    activeCellView.touchDown(x, y);
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    activeCellView.touchMove(x, y);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    activeCellView.touchUp(x, y);
                }
                return true;
            }
        };
    }

    private void readWhereFrom() {
        // A missing "wherefrom" extra reads as -1. Only a value equal to pickRequestCode hides the
        // layout button.
        currentMode = getIntent().getIntExtra("wherefrom", -1);
        if (currentMode == pickRequestCode) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    private void refreshStickers() {
        // Only StickerView children are reset. Other views in the container are left as they are.
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).reset();
            }
        }
    }

    private void showColorPicker() {
        if (colorContainer == null) {
            colorContainer = (LinearLayout) findViewById(R.id.color_container);
        }
        // INVISIBLE keeps the colour row's space in the layout, so the panel below does not shift
        // up when it appears.
        colorContainer.setVisibility(View.INVISIBLE);
        bottomLayout2.setVisibility(View.VISIBLE);
    }

    private void initPenViews() {
        dividerView2 = findViewById(R.id.view_transparent);
        contentView = findViewById(R.id.btn_ok_pent);
        hintText = (TextView) findViewById(R.id.tv_pecent_transparent_pen);
        imageView = (ImageView) findViewById(R.id.img_point_pent);
        alphaSeekBar2 = (SeekBar) findViewById(com.ironsource.sdk.mediation.R.id.seek_bar);
        // The range is 0–100 and starts at 100, so the pen preview begins fully opaque and the
        // label reads as a percentage.
        alphaSeekBar2.setMax(100);
        alphaSeekBar2.setProgress(100);
        hintText.setText(String.valueOf(100));
        fontNames = getResources().getStringArray(R.array.list_colors_pen);
        itemList = new ArrayList();
        int i = 0;
        // One unselected CollageItem is created per entry of list_colors_pen, keeping the array
        // order. The array must hold at least one entry, because the preview is then tinted from
        // item 0.
        while (true) {
            String[] strArr = fontNames;
            if (i < strArr.length) {
                itemList.add(i, new model.CollageItem(strArr[i], false));
                i++;
            } else {
                // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
                // every entry must be a valid colour string.
                imageView.setColorFilter(Color.parseColor(((model.CollageItem) itemList.get(0)).getColor()));
                // The column count is screen width divided by cell width, e.g. 1080 / 120 gives 9
                // columns. The cell width must be nonzero and no larger than the screen width, or
                // GridLayoutManager gets a span count below 1.
                int cellWidth = screen.ScreenSize.screenWidth / screen.ScreenSize.getCellWidth();

                colorList = (RecyclerView) findViewById(R.id.list_color);
                colorAdapter = new adapter.CollageDataHolder(itemList, this, (position) -> selectPenColor(position));
                colorAdapter.setOnRefreshListener( () -> onColorListRefresh() );
                LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, cellWidth);
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                colorList.setLayoutManager(linearLayoutManager);
                colorList.setAdapter(colorAdapter);


                alphaSeekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // A progress of 40 gives alpha 0.4.
                        imageView.setAlpha(seekBar.getProgress() / 100.0f);
                        hintText.setText(String.valueOf(seekBar.getProgress()));
                    }

                    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                        imageView.setAlpha(i / 100.0f);
                        hintText.setText(String.valueOf(i));
                    }
                });
                return;
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    private void exitAfterConfirm(DialogInterface dialogInterface, int i) {
        // The activity closes only from the helper's callback, after the ad step has finished.
        ads.AdHelper.showThen(this, () -> closeActivity() );
    }

    private void initEraserControls() {

        eraseModeIcon.setSelected(true);
        blurModeIcon.setSelected(false);
        redrawCutButton.setSelected(false);
        // Both sliders start from the values the seek bar listeners last saved, or 50 when nothing
        // is stored yet.
        int prefInt = utils.DisplayUtils.getPrefInt(this, "sizeEraserSticker", 50);
        int prefInt2 = utils.DisplayUtils.getPrefInt(this, "hardnessEraser", 50);
        eraserSizeSeek.setProgress(prefInt);
        brightnessSeekBar.setProgress(prefInt2);
        // editedSticker must already be set, which onEditModeStarted does. The upper bound is a
        // fifth of the sticker image width in integer division, so a 500 px image gives 100.
        eraserView.setSizeEraser((int) interpolate(prefInt, 0.0f, editedSticker.imageView.getWidth() / 5));
        eraserView.setHardnessEraser(prefInt2);
    }

    private void selectPenColor(int i) {
        if (i >= 0) {
            // Negative positions are ignored. borderWidth here holds the parsed pen colour, which
            // is shared by the paint and the preview tint.
            borderWidth = Color.parseColor(((model.CollageItem) itemList.get(i)).getColor());
            paint.setColor(borderWidth);
            imageView.setColorFilter(borderWidth);
            stickerContainer.requestLayout();
        }
    }

    private void onColorListRefresh() {
        showColorPicker2();
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    /**
     * Exactly one of the three mode icons stays selected. The icons update even when there is no
     * eraser view to receive the mode.
     */
    private void onEraseModeClicked(View view){
        if (eraserView != null) {
            eraserView.setMode(2);
        }
        eraseModeIcon.setSelected(true);
        redrawCutButton.setSelected(false);
        blurModeIcon.setSelected(false);
    }

    private void onRestoreModeClicked(View view){
        if (eraserView != null) {
            eraserView.setMode(3);
        }
        eraseModeIcon.setSelected(false);
        blurModeIcon.setSelected(false);
        redrawCutButton.setSelected(true);
    }

    private void onBlurModeClicked(View view){
        eraseModeIcon.setSelected(false);
        blurModeIcon.setSelected(true);
        redrawCutButton.setSelected(false);
        if (eraserView != null) {
            eraserView.setMode(4);
        }
    }

    private void onColorPicked(DialogInterface dialogInterface, int i, Integer[] numArr) {
        // The same colour fields as selectPenColor are updated, so both paths leave paint, preview
        // and stored colour in step.
        borderWidth = i;
        paint.setColor(i);
        imageView.setColorFilter(i);
        stickerContainer.requestLayout();
    }

    // No-op dialog button callback.
    private static void ignoreDialogClick(DialogInterface dialogInterface, int i) {
    }

    // No-op index callback.
    private static void ignoreIndex(int i) {
    }

    private void bindToolbarClicks() {
        backButton.setOnClickListener(view -> {
            onBackClicked(view);
        });
        eraseModeButton.setOnClickListener(view -> {
            onEraseModeClicked(view);
        });
        bottomLayout.setOnClickListener(view -> {
            onRestoreModeClicked(view);
        });
        blurModeButton.setOnClickListener(view -> {
            onBlurModeClicked(view);
        });
    }

    private void bindEraserSeekBars() {
        eraserSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    // The size preview is shown only when an eraser view exists, but
                    // onStopTrackingTouch always hides it.
                    circleSizePaint.setShow(true);
                    circleSizePaint.setHardness(eraserView.getHardness());
                    circleSizePaint.setSize(eraserView.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                if (eraserView != null) {
                    // The eraser receives the mapped size, while the preview circle receives the
                    // raw slider value.
                    eraserView.setSizeEraser((int) interpolate(i, 0.0f, editedSticker.imageView.getWidth() / 5));
                    counterText.setText("" + i);
                    circleSizePaint.setSize(i);
                    // This is saved on every change, so initEraserControls restores the last
                    // position the next time.
                    utils.DisplayUtils.putPrefInt(CollageArtActivity.this, "sizeEraserSticker", i);
                }
            }
        });
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (eraserView != null) {
                    circleSizePaint.setShow(true);
                    circleSizePaint.setHardness(eraserView.getHardness());
                    circleSizePaint.setSize(eraserView.getSizeEraser());
                }
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                circleSizePaint.setShow(false);
            }

            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                if (eraserView != null) {
                    eraserView.setHardnessEraser(i);
                    eraserHardnessText.setText("" + i);
                    circleSizePaint.setHardness(i);
                    utils.DisplayUtils.putPrefInt(CollageArtActivity.this, "hardnessEraser", i);
                }
            }
        });
    }

    // Adds the next pending stroke view to the canvas while any remain.
    private void drawNextPendingView() {
        // Each call uses up one unit of mode, even when no pending view is left to add. For
        // example, with mode 2, gapSize 3 and four views, the first call adds view 3 and sets
        // gapSize to 4. The second call adds nothing and leaves mode at 0.
        if (mode > 0) {
            // A negative index is clamped to 0 so the list is never read below its start.
            if (gapSize < 0) {
                gapSize = 0;
            }
            if (gapSize < canvasViews.size()) {
                canvasLayout.addView((View) canvasViews.get(gapSize));
                canvasLayout.invalidate();
                gapSize++;
            }
            mode--;
        }
    }

    private void fitStickerToScreen(StickerView view) {
        Matrix fit = scale.ScaleUtil.fitToScreen(view.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        // The bitmap centre is mapped through the fit matrix, and the 40% scale pivots on that
        // mapped point. The sticker shrinks in place instead of drifting toward the origin. For a
        // 1000x800 bitmap, the pivot is wherever (500, 400) lands after fitting.
        float[] translate = new float[]{view.getSavedStickerBitmap().getWidth() / 2.0f,
                view.getSavedStickerBitmap().getHeight() / 2.0f};
        fit.mapPoints(translate);
        fit.postScale(0.4f, 0.4f, translate[0], translate[1]);
        view.setMatix(fit);
        selectStickerView(view);
    }

    /**
     * The buttons array is built on first use with editMode (11) slots, one per id below. index
     * must be 0 to 10. All buttons are greyed first, so only the chosen one shows the highlight
     * colour.
     */
    private void highlightTabButton(int index) {
        Button[] buttonArray = buttons;
        if (buttonArray == null) {
            buttons = new Button[editMode];
            buttonArray = buttons;
            buttonArray[0] = findViewById(R.id.button11);
            buttonArray[1] = findViewById(R.id.button21);
            buttonArray[2] = findViewById(R.id.button12);
            buttonArray[3] = findViewById(R.id.button32);
            buttonArray[4] = findViewById(R.id.button23);
            buttonArray[5] = findViewById(R.id.button43);
            buttonArray[6] = findViewById(R.id.button34);
            buttonArray[7] = findViewById(R.id.button45);
            buttonArray[8] = findViewById(R.id.button57);
            buttonArray[9] = findViewById(R.id.button169);
            buttonArray[10] = findViewById(R.id.button916);

        }
        for (int i = 0; i < editMode; i++) {
            buttonArray[i].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        buttonArray[index].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }

    /**
     * Toolbar positions 0 to 9 follow tabLayout to tabText. blurMode holds the previously selected
     * position, or -1 when none is selected. Passing -1 clears the highlight without choosing a
     * new one.
     */
    private void selectToolbarItem(int index) {
        if (toolButtons == null) {
            toolButtons = new Button[10];
            toolButtons[0] = findViewById(R.id.button_collage_layout);
            toolButtons[1] = findViewById(R.id.button_mirror_sticker);
            toolButtons[2] = findViewById(R.id.button_collage_background);
            toolButtons[3] = findViewById(R.id.button_collage_custom);
            toolButtons[4] = findViewById(R.id.button_collage_ratio);
            toolButtons[5] = findViewById(R.id.button_collage_blur);
            toolButtons[6] = findViewById(R.id.button_collage_cascade);
            toolButtons[7] = findViewById(R.id.button_collage_border);
            toolButtons[8] = findViewById(R.id.button_mirror_pen);
            toolButtons[9] = findViewById(R.id.button_mirror_text);
        }
        int previous = blurMode;
        // The previous button gets its normal icon back before the new one is highlighted. This
        // also covers selecting the same index again.
        if (previous >= 0) {
            toolButtons[previous].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, normalIconIds[previous]), null, null);
        }
        if (index >= 0) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, selectedIconIds[index]), null, null);
        }
        blurMode = index;
        // The lock icon is refreshed from the static flag on every selection, so it matches
        // toggles made while another tool was active.
        if (isGridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_unlock, 0, 0);

        }
        // Only the pen tool (8) receives canvas touches. Any other selection removes the listener
        // so the canvas stops drawing.
        if (index == 8) {
            canvasLayout.setOnTouchListener(touchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasLayout.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    /**
     * Hides the layout, custom and per-cell context actions along with the lock button, leaving
     * only the tools that do not need grid cells.
     */
    private void hideCollageButtons() {
        findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        findViewById(R.id.button_collage_custom).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_swap).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_center).setVisibility(View.GONE);
        findViewById(R.id.button_collage_context_delete).setVisibility(View.GONE);
        lockButton.setVisibility(View.GONE);
    }
}
