package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import adapter.LayoutModel;
import ads.AdHelper;
import collage.ui.CollagePanel;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.DecorateView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerEraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.pojo.listener.CircleSizePaint;
import data.CollageDataHolder;
import helper.ActivityHelper;
import locale.AppNameHolder;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

/**
 * This is the collage editor. It arranges the chosen photos in a layout, offers background
 * patterns, colors and borders, and hosts stickers with their own effect and eraser panels.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {
    private AlertDialog dialog;
    /**
     * This value is static, so it is shared across instances, and onPause saves it under
     * "is_grid_locked2".
     */
    public static boolean isGridLocked = false;
    int canvasSize;
    int activeIndex;
    Bitmap[] bitmaps;
    LayoutModel thumbnailAdapter;
    ImageButton backButton;
    ViewFlipper viewFlipper;
    FrameLayout stickerContainer;
    ViewGroup contextMenu;
    CollageView collageView;
    int backgroundColor, accentColor;
    View toolbarView, dividerView;
    private LinearLayout bottomLayout;
    private ActivityHelper collageHelper;
    float density;
    CollagePanel bitmapLoader;
    private CollageDataHolder colorAdapter;
    private CanvasTool stickerLoader;
    /**
     * There are fifteen layout groups, one per photo count from 1 to 15.
     */
    private static int[][] collageDrawableGroups = new int[15][];
    private final int modeDraw;
    private final int bgColorIndex;
    private final int bgPatternIndex;
    private final int modeErase;
    private final int modeRedraw;
    private final int modeZoom;
    private final int bgBlurIndex;
    LinearLayout colorContainer;
    RecyclerView collageRecycler;
    RecyclerView colorRecycler;
    SeekBar borderSeekBar, borderBar, alphaSeekBar3, cornerSeekBar2, blurBar, borderSeekBar2, blurSeekBar3;
    private SeekBar alphaSeekBar, motionBlurDistanceBar, opacitySeekBar, blurSeekBar, cornerSeekBar,
            focalZoomVerticalBar;
    int editMode;
    private long lastClickTime;
    private Animation fadeInAnimation;
    private RelativeLayout blendPanel, effectPanel;
    private LinearLayout blurLayout;
    private int blurMode;
    SeekBar.OnSeekBarChangeListener seekListener;
    private TextView titleText;
    private Button doneButton, flipButton, redoButton, deleteButton, copyButton, flipButton2, moveButton, applyButton,
            cancelButton, cascadeButton, screenModeButton, centerButton, applyButton2, cropButton, lockButton;
    FragmentActivity fragmentActivity;
    Context context;
    float panelWidthSmall, bottomInset;
    int extraCount;
    private CircleSizePaint circleSizePaint;
    private LinearLayout editToolsLayout;
    private FrameLayout stickerEditFrame;
    private FrameLayout eraserStickerFrame;
    private RelativeLayout eraserPanel;
    private StickerView editedSticker;
    private ImageView imageView;
    private LinearLayout filterLayout;
    LinearLayout eraserLayout;
    LinearLayout redrawLayout;
    LinearLayout zoomLayout;
    ImageButton eraserButton;
    ImageButton redrawButton;
    ImageButton zoomButton;
    private SeekBar eraserSizeSeek, eraserHardnessSeek;
    private TextView counterText, eraserHardnessText;
    private StickerEraserView eraserView;
    private OverlayManager layerController;
    private StickerFragmentHelper filterTool;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        // canvasSize holds the display width and activeIndex holds the display height, both in
        // pixels.
        canvasSize = display.getWidth();
        activeIndex = display.getHeight();

        AppUtils.intituteAll(context);
        // These are fixed sizes in dp converted to pixels. With a density of 2.0, the values are
        // 184 px and 280 px.
        panelWidthSmall = 92.0f * (getResources().getDisplayMetrics().density);
        bottomInset = 140.0f * (getResources().getDisplayMetrics().density);
        this.density = getResources().getDisplayMetrics().density;

        Bundle bundle = getIntent().getExtras();
        // The layout must be inflated before readWhereFrom and any findViewById call below.
        setContentView(R.layout.ractivity_collage_art);
        readWhereFrom();
        FrameLayout lnr_app_sponsor = (FrameLayout) findViewById(R.id.fml_collage_sponsor);
        AdHelper.showAd(this, lnr_app_sponsor, 1);
        // The ad container is raised after the ad is attached so it draws above its sibling views.
        lnr_app_sponsor.bringToFront();

        collageHelper = new ActivityHelper(this);
        int count = countPhotoIds(bundle);

        titleText = (TextView) findViewById(R.id.textView_header);
        cornerSeekBar2 = (SeekBar) findViewById(R.id.seekbar_round);
        cornerSeekBar2.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, cornerSeekBar2);
        alphaSeekBar3 = (SeekBar) findViewById(R.id.seekbar_padding);
        alphaSeekBar3.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, alphaSeekBar3);
        borderSeekBar2 = (SeekBar) findViewById(R.id.seekbar_size);
        borderSeekBar2.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, borderSeekBar2);
        blurBar = (SeekBar) findViewById(R.id.seekbar_collage_blur);
        blurBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, blurBar);
        borderBar = (SeekBar) findViewById(R.id.seekbar_collage_border);
        borderBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, borderBar);
        blurSeekBar3 = (SeekBar) findViewById(R.id.seekbar_collage_blur_cascade);
        blurSeekBar3.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, blurSeekBar3);
        borderSeekBar = (SeekBar) findViewById(R.id.seekbar_cascade_number);
        borderSeekBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, borderSeekBar);

        collageRecycler = (RecyclerView) findViewById(R.id.recyclerView_grid);
        this.backgroundColor = this.getResources().getColor(R.color.bg_main4);
        this.accentColor = this.getResources().getColor(R.color.red_main);
        LinearLayoutManager lLayout = new LinearLayoutManager(context);
        lLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        collageRecycler.setLayoutManager(lLayout);
        // The photo count picks the layout group by count minus one, so it must be between 1 and
        // 15. A count of 0 or above 15 falls outside collageDrawableGroups and throws.
        int[] collageDrawables = collageDrawableGroups[count - 1];
        thumbnailAdapter = new LayoutModel(collageDrawables, new LayoutModel.LayoutSelectListener() {
            @Override
            public void onLayoutSelected(int index) {
                // This callback uses collageView, which must be set before the user taps a
                // thumbnail.
                collageView.setCurrentIndex(index);
            }
        }, backgroundColor, accentColor, false, true);
        collageRecycler.setAdapter(thumbnailAdapter);
        collageRecycler.setItemAnimator(new DefaultItemAnimator());

        viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
        // ViewFlipper shows child 0 instead if it has fewer than ten children.
        viewFlipper.setDisplayedChild(9);
        // setup recyclerview

        RecyclerView collageColorRecycler = (RecyclerView) findViewById(R.id.recyclerView_pattern);
        LinearLayoutManager lLayout2 = new LinearLayoutManager(context);
        lLayout2.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorContainer = (LinearLayout) findViewById(R.id.color_container);
        collageColorRecycler.setLayoutManager(lLayout2);
        initPatternPicker();
        // bitmapLoader is dereferenced here, so initPatternPicker must have set it on the line
        // before.
        collageColorRecycler.setAdapter(bitmapLoader.patternAdapter);
        collageColorRecycler.setItemAnimator(new DefaultItemAnimator());

        // Init Color RecyclerView
        colorRecycler = (RecyclerView) findViewById(R.id.recyclerView_color);
        LinearLayoutManager lLayout3 = new LinearLayoutManager(context);
        lLayout3.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(lLayout3);

        if (AppNameHolder.isRtl(this)) {
            final HorizontalScrollView scrollView = (HorizontalScrollView) findViewById(R.id.collage_footer_scrollview);
            scrollView.bringToFront();
            // Right-to-left layouts: scroll the footer to its far end, then back to the left.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 350 ms delay gives the footer time to be measured. A width of 0 would
                    // scroll nowhere. The footer must have at least one child here.
                    scrollView.scrollTo(scrollView.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            // Both delays count from the same moment. This one fires about 1150 ms after the 350
            // ms scroll, so the footer briefly shows its far end and then returns to the left
            // edge.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }, 1500);
        }

        // The task receives both the launch extras and the saved state, and savedInstanceState is
        // null on a fresh start.
        new LoadImagesTask().withOnClickListener(this).execute(new Bundle[]{bundle, savedInstanceState});

        applyButton = (Button) findViewById(R.id.button_collage_context_delete);
        cancelButton = (Button) findViewById(R.id.button_collage_context_swap);
        cascadeButton = (Button) findViewById(R.id.button_collage_cascade);
        screenModeButton = (Button) findViewById(R.id.button_collage_screen_mode);
        centerButton = (Button) findViewById(R.id.button_collage_context_center);
        applyButton2 = (Button) findViewById(R.id.button_collage_context_fit);
        cropButton = (Button) findViewById(R.id.button_collage_context_crop);
        doneButton = (Button) findViewById(R.id.button_collage_context_rotate_left);
        flipButton = (Button) findViewById(R.id.button_collage_context_rotate_right);
        redoButton = (Button) findViewById(R.id.button_collage_context_flip_horizontal);
        deleteButton = (Button) findViewById(R.id.button_collage_context_flip_vertical);
        copyButton = (Button) findViewById(R.id.button_collage_context_zoom_in);
        flipButton2 = (Button) findViewById(R.id.button_collage_context_zoom_out);
        moveButton = (Button) findViewById(R.id.button_collage_move);
        lockButton = (Button) findViewById(R.id.button_collage_grid_lock);
        initPenViews();

        stickerEditFrame = (FrameLayout) findViewById(R.id.fl_sticker_edit);
        eraserStickerFrame = (FrameLayout) findViewById(R.id.fl_eraser_sticker);
        editToolsLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_option);
        eraserPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_eraser);
        filterLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_transparent);
        counterText = (TextView) findViewById(R.id.tvSizeCount);
        eraserHardnessText = (TextView) findViewById(R.id.tvHardnessCount);
        eraserSizeSeek = (SeekBar) findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeek = (SeekBar) findViewById(R.id.seekbar_hardness_cut);
        // These defaults of size 25 and hardness 75 are set before bindEraserSeekBars runs, so
        // whatever that method wires up starts from these values.
        eraserSizeSeek.setProgress(25);
        eraserHardnessSeek.setProgress(75);
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = (CircleSizePaint) findViewById(R.id.circleSize);
        // The brush size preview stays hidden until it is shown again.
        circleSizePaint.setShow(false);
        backButton = (ImageButton) findViewById(R.id.btnBackEraser);
        eraserLayout = (LinearLayout) findViewById(R.id.layout_eraser);
        redrawLayout = (LinearLayout) findViewById(R.id.layout_redraw);
        zoomLayout = (LinearLayout) findViewById(R.id.layout_zoom);
        zoomButton = (ImageButton) findViewById(R.id.btn_zoom_cut);
        eraserButton = (ImageButton) findViewById(R.id.btn_eraser_cut);
        // The eraser is the preselected cut tool.
        eraserButton.setSelected(true);
        redrawButton = (ImageButton) findViewById(R.id.btn_redraw_cut);
        bindEraserSeekBars();
        bindToolbarClicks();
        opacitySeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.bindSeekBar(this, opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekListener);
        blendPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_motion_blur);
        blurLayout = (LinearLayout) findViewById(R.id.ll_sticker_edit_blur);
        effectPanel = (RelativeLayout) findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceBar.setOnSeekBarChangeListener(seekListener);
        alphaSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_motion_blur_angle);
        alphaSeekBar.setOnSeekBarChangeListener(seekListener);
        cornerSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        cornerSeekBar.setOnSeekBarChangeListener(seekListener);
        focalZoomVerticalBar = (SeekBar) findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalBar.setOnSeekBarChangeListener(seekListener);
        blurSeekBar = (SeekBar) findViewById(R.id.seekbar_sticker_blur);
        blurSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Recycled bitmaps cannot be drawn again. Nothing in this activity may use them after
        // onDestroy.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                }
            }
        }

        if (collageView != null) {
            if (collageView.cellGroups != null) {
                for (int i = 0; i < collageView.cellGroups.size(); ++i) {
                    // Each cell group can hold null shapes, and only the non-null ones are
                    // released.
                    for (int j = 0; j < collageView.cellGroups.get(i).shapes.length; ++j) {
                        if (collageView.cellGroups.get(i).shapes[j] != null) {
                            collageView.cellGroups.get(i).shapes[j].release();
                        }
                    }
                }
            }

            if (collageView.pieceBitmaps != null) {
                for (int i = 0; i < collageView.pieceBitmaps.length; i++) {
                    if (collageView.pieceBitmaps[i] != null) {
                        if (collageView.pieceBitmaps[i] != null && !collageView.pieceBitmaps[i].isRecycled()) {
                            collageView.pieceBitmaps[i].recycle();
                        }
                        // The slot is cleared so later code finds null rather than a recycled
                        // bitmap.
                        collageView.pieceBitmaps[i] = null;
                    }
                }
            }
        }

        // The selected pattern bitmap is recycled only if the pattern picker was created and a
        // bitmap was chosen.
        if (bitmapLoader != null && bitmapLoader.selectedBitmap != null) {
            bitmapLoader.selectedBitmap.recycle();
        }

        if (collageView != null && collageView.blendHelper != null) {
            collageView.blendHelper.destroy();
        }

    }
    /**
     * Each tool button hides the option row, shows its own panel and loads the sticker's current
     * value into that panel's bar, so editedSticker must be set. Each done button reverses one of
     * these swaps.
     */
    public void onEditStickerBtnClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_sticker_transparent) {
            this.editToolsLayout.setVisibility(View.GONE);
            this.filterLayout.setVisibility(View.VISIBLE);
            this.opacitySeekBar.setProgress(this.editedSticker.getBitmapAlpha());
        } else if (id == R.id.btn_sticker_blur) {
            this.editToolsLayout.setVisibility(View.GONE);
            this.blurLayout.setVisibility(View.VISIBLE);
            this.blurSeekBar.setProgress(AppUtils.toProgress(this.editedSticker.getBlurSticker()));
        } else if (id == R.id.btn_sticker_motion_blur) {
            this.editToolsLayout.setVisibility(View.GONE);
            this.blendPanel.setVisibility(View.VISIBLE);
            // Distance is stored as a float and shown at ten times its value, so 2.5 becomes
            // progress 25. The progress is set before the max is changed to 50, so it is clamped
            // to whatever max the bar had at that moment.
            this.motionBlurDistanceBar.setProgress((int) (10.0f * this.editedSticker.getMotionBlurDistance()));
            // With a max of 50 and the ten-times scale, the bar covers distances from 0 to 5.0.
            this.motionBlurDistanceBar.setMax(50);
            // The angle uses the same ten-times scale, so an angle of 4.5 shows as progress 45.
            this.alphaSeekBar.setProgress((int) (10.0f * this.editedSticker.getMotionBlurAngle()));
        } else if (id == R.id.btn_sticker_focal_zoom) {
            this.editToolsLayout.setVisibility(View.GONE);
            this.effectPanel.setVisibility(View.VISIBLE);
            this.cornerSeekBar.setProgress(this.editedSticker.getFocalZoomHorizontal());
            this.focalZoomVerticalBar.setProgress(this.editedSticker.getFocalZoomVertical());
        } else if (id == R.id.btn_sticker_eraser) {
            // The eraser opens through openEraser, and btn_eraser_sticker_done closes it through
            // closeEraser(true).
            this.openEraser();
        } else if (id == R.id.btn_transparent_sticker_done) {
            this.editToolsLayout.setVisibility(View.VISIBLE);
            this.filterLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_blur_sticker_done) {
            this.editToolsLayout.setVisibility(View.VISIBLE);
            this.blurLayout.setVisibility(View.GONE);
        } else if (id == R.id.btn_focal_zoom_sticker_done) {
            this.editToolsLayout.setVisibility(View.VISIBLE);
            this.effectPanel.setVisibility(View.GONE);
        } else if (id == R.id.btn_motion_blur_sticker_done) {
            this.editToolsLayout.setVisibility(View.VISIBLE);
            this.blendPanel.setVisibility(View.GONE);
        } else if (id == R.id.btn_eraser_redo) {
            this.eraserView.redo();
        } else if (id == R.id.btn_eraser_undo) {
            this.eraserView.undo();
        } else if (id == R.id.btn_eraser_sticker_done) {
            closeEraser(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // commit() writes synchronously, so the lock state is stored before the activity can be
        // killed in the background.
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // isGridLocked is static, so the value saved here is shared by every instance of this
        // activity.
        sharedPreferencesEditor.putBoolean("is_grid_locked2", isGridLocked);
        sharedPreferencesEditor.commit();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The helpers are created on demand because restore can run before anything else has set
        // them.
        if (this.layerController == null) {
            this.layerController = new OverlayManager();
        }
        if (this.filterTool == null) {
            this.filterTool = new StickerFragmentHelper();
        }

        // The views are looked up and layered only once, on the first restore where
        // stickerContainer is still unset.
        if (this.stickerContainer == null) {
            this.stickerContainer = (FrameLayout) findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
            // The listener is attached before layerController.restore runs below, so any child
            // added to the container from then on gets the touch-up hook.
            this.stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());
            // Each bringToFront moves a view above its siblings, so the views called later here
            // end on top. The order runs from the sticker layer up to the footer, the flipper, the
            // header, the decoration layer, the context menu and the two selectors.
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = (ViewFlipper) findViewById(R.id.collage_view_flipper);
            }
            if (this.viewFlipper != null) {
                this.viewFlipper.bringToFront();
            }
            View collageHeader = findViewById(R.id.collage_header);
            if (collageHeader != null) {
                collageHeader.bringToFront();
            }
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            if (this.contextMenu == null) {
                this.contextMenu = (ViewGroup) findViewById(R.id.collage_context_menu);
            }
            if (this.contextMenu != null) {
                this.contextMenu.bringToFront();
            }
            this.dividerView = findViewById(R.id.select_image_swap);
            if (this.dividerView != null) {
                this.dividerView.bringToFront();
                // INVISIBLE hides the selector but keeps its layout space, unlike GONE.
                this.dividerView.setVisibility(View.INVISIBLE);
            }
            this.toolbarView = findViewById(R.id.select_image_filter);
            if (this.toolbarView != null) {
                this.toolbarView.bringToFront();
                this.toolbarView.setVisibility(View.INVISIBLE);
            }
        }

        if (this.layerController != null) {
            // Restores the stickers from the same bundle that onSaveInstanceState filled, passing
            // extraCount along.
            this.layerController.restore(this.fragmentActivity, savedInstanceState, this.stickerContainer, this.extraCount, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (this.layerController != null) {
            // Sticker state goes into the bundle that onRestoreInstanceState later hands to
            // layerController.restore.
            this.layerController.save(savedInstanceState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Only one sticker is highlighted at a time. Every StickerView child is deselected first, and
     * other child types are skipped. stickerView must not be null.
     */
    void selectStickerView(StickerView stickerView) {
        if (this.stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                View view = this.stickerContainer.getChildAt(i);
                if (view != null && (view instanceof StickerView)) {
                    ((StickerView) view).setViewSelected(false);
                }
            }
        }
        stickerView.setViewSelected(true);
    }

    /**
     * This listener hooks each sticker added to the container so that a touch-up passes the
     * collage matrix to its data.
     */
    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            // Every child added to stickerContainer must be a DecorateView. Any other view type
            // makes this cast throw.
            DecorateView textStickerView = (DecorateView) child;
            textStickerView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateTouchUpListener() {
                @Override
                public void onTouchUp(BaseData baseData) {
                    // Attach the collage matrix to the sticker data when one is available.
                    Matrix matrix = CollageArtActivity.this.buildCollageMatrix();
                    // When no matrix is available, baseData keeps whatever save matrix it already
                    // had.
                    if (matrix != null) {
                        baseData.setImageSaveMatrix(matrix);
                    }
                }
            });
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {
        }
    }
}
