/*
 * Runs a collage editor. A load task decodes the photos named in the intent extras, then builds a
 * CollageView whose cell groups each hold one arrangement per layout variant, with a pen layer and
 * a sticker container stacked above it. Toolbar taps go through myClickHandler to setToolAndShow
 * and showToolPanel, which flip a ViewFlipper, while one SeekBarListener routes every bar to the
 * view by id. The bitmaps and parameters arrays stay index-aligned with the cells, so swaps,
 * reordering and deletion move all three together. Saving renders background, cells, stickers and
 * strokes through exportCollage and hands the resulting Uri on.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdHelper;
import ads.AdManager;
import ads.CloseListener;
import bitmap.BitmapLoader;
import border.BorderStyle;
import collage.CollageCell;
import collage.CollageDataHolder;
import collage.CollageLayerGroup;
import collage.CollagePoint;
import collage.LayoutOption;
import collage.ui.CollagePanel;
import colordialog.ColorDialogBuilder;
import com.drarerix.face.camera.live.filter.selfie.configs.cache.ShopActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.DecorateView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnIndexChangeListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerEraserView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextItemView;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import com.drarerix.face.camera.live.filter.selfie.pojo.listener.CircleSizePaint;
import com.flask.colorpicker.ColorPickerView;
import com.photo.frame.async.MyAsyncTask2;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;
import com.safedk.android.utils.Logger;
import crop.CropFragment;
import data.AppData;
import dialog.DialogUtils;
import editor.EditorState;
import effects.EffectManager;
import geometry.GeometryUtils;
import helper.ActivityHelper;
import helper.AppUtil;
import imaging.BitmapProcessor;
import layouts.LayoutModel;
import listing.ItemAdapter;
import model.CollageItem;
import palette.ColorPalette;
import panel.PanelController;
import picker.PickerDialog;
import premium.AppNameHolder;
import screen.ScreenSize;
import shape.ShapeMask;
import sticker.ui.StickerFragment;
import support.SupportHelper;
import sweet.face.camera.live.filter.selfie.R;
import template.CellBorder;
import template.CollageLayoutBuilder;
import utility.UtilityHelper;
import utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the collage editor. It arranges the chosen photos in a layout, offers background
 * patterns, colors and borders, and hosts stickers with their own effect and eraser panels.
 * <p>
 * Collage editor screen. Tool buttons in the layout call myClickHandler and pen controls call
 * onClickPent; the selected tool's panel is shown through setToolAndShow.
 * <p>
 * Collage editing screen. It owns the source bitmaps and their matching parameters, and hosts the
 * CollageView that lays them out into cells.
 * <p>
 * This silences lint's warning about APIs newer than the minimum SDK for the whole class. The
 * annotation adds no runtime version check, so any such call still needs its own guard.
 */
// Collage editor screen: pen and eraser controls, toolbar and colour selection,
// sticker handling and the seek bar listeners.
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {
    /**
     * Compared with the "wherefrom" intent extra in readWhereFrom.
     * This field is not final, so it is not a compile-time constant. It cannot serve as a switch
     * case label, and any class can reassign it.
     */
    public static int pickRequestCode = 123;
    /**
     * MainActivity.openCollageArt passes this as "wherefrom". It differs from pickRequestCode, so
     * the layout button stays when the editor opens from the home screen.
     */
    public static final int FROM_HOME = 0;
    /**
     * Static, so the value outlives this screen. onPause stores it under is_grid_locked2, and the
     * load task reads it back when borders are on. The cell fitting, layout, drag and crop calls
     * in CollageView all receive it, so after changing it the cells need refreshAllCells to
     * follow, as toggleLock does.
     */
    public static boolean isGridLocked = false;
    // Tool icons in their normal state
    private static final int[] toolIcons = {R.drawable.rcolumns, R.drawable.rlike, R.drawable.rbackground, R.drawable.rcustomer, R.drawable.rratio, R.drawable.rblur_white, R.drawable.rcascade, R.drawable.rsquare, R.drawable.rpen, R.drawable.redit};
    // Tool icons in their selected state
    private static final int[] toolIconsSelected = {R.drawable.rcolumns_blue, R.drawable.rlike_blue, R.drawable.rbackground_blue, R.drawable.rcustomer_blue, R.drawable.rratio_blue, R.drawable.rblur_blue, R.drawable.rcascade_blue, R.drawable.rsquare_blue, R.drawable.rpen_blur, R.drawable.redit};
    public static boolean isLaunched = false;
    // Collage frame drawables, one group per number of photos (1 to 15).
    private static int[][] collageDrawableGroups = new int[][]{
            {R.drawable.rcollage_1_0, R.drawable.rcollage_1_1, R.drawable.rcollage_1_2, R.drawable.rcollage_1_3, R.drawable.rcollage_1_4, R.drawable.rcollage_1_5, R.drawable.rcollage_1_6, R.drawable.rcollage_1_7, R.drawable.rcollage_1_8, R.drawable.rcollage_1_9, R.drawable.rcollage_1_10, R.drawable.rcollage_1_11, R.drawable.rcollage_1_12, R.drawable.rcollage_1_13, R.drawable.rcollage_1_14, R.drawable.rcollage_1_15, R.drawable.rcollage_1_16, R.drawable.rcollage_1_17, R.drawable.rcollage_1_18, R.drawable.rcollage_1_19, R.drawable.rcollage_1_20, R.drawable.rcollage_1_21, R.drawable.rcollage_1_22, R.drawable.rcollage_1_23, R.drawable.rcollage_1_24, R.drawable.rcollage_1_25, R.drawable.rcollage_1_26, R.drawable.rcollage_1_27, R.drawable.rcollage_1_28, R.drawable.rcollage_1_29, R.drawable.rcollage_1_30, R.drawable.rcollage_1_31, R.drawable.rcollage_1_32, R.drawable.rcollage_1_33, R.drawable.rcollage_1_34, R.drawable.rcollage_1_35, R.drawable.rcollage_1_36, R.drawable.rcollage_1_37, R.drawable.rcollage_1_38, R.drawable.rcollage_1_39, R.drawable.rcollage_1_40, R.drawable.rcollage_1_41, R.drawable.rcollage_1_42, R.drawable.rcollage_1_43, R.drawable.rcollage_1_44, R.drawable.rcollage_1_45, R.drawable.rcollage_1_46, R.drawable.rcollage_1_47, R.drawable.rcollage_1_48, R.drawable.rcollage_1_49, R.drawable.rcollage_1_50, R.drawable.rcollage_1_51, R.drawable.rcollage_1_52, R.drawable.rcollage_1_53, R.drawable.rcollage_1_54, R.drawable.rcollage_1_55, R.drawable.rcollage_1_56, R.drawable.rcollage_1_57, R.drawable.rcollage_1_58, R.drawable.rcollage_1_59, R.drawable.rcollage_1_60, R.drawable.rcollage_1_61, R.drawable.rcollage_1_62, R.drawable.rcollage_1_63, R.drawable.rcollage_1_64, R.drawable.rcollage_1_65, R.drawable.rcollage_1_66, R.drawable.rcollage_1_67, R.drawable.rcollage_1_68, R.drawable.rcollage_1_69, R.drawable.rcollage_1_70},
            {R.drawable.rcollage_2_0, R.drawable.rcollage_2_1, R.drawable.rcollage_2_25, R.drawable.rcollage_2_24, R.drawable.rcollage_2_2, R.drawable.rcollage_2_3, R.drawable.rcollage_2_4, R.drawable.rcollage_2_5, R.drawable.rcollage_2_6, R.drawable.rcollage_2_7, R.drawable.rcollage_2_8, R.drawable.rcollage_2_9, R.drawable.rcollage_2_10, R.drawable.rcollage_2_11, R.drawable.rcollage_2_12, R.drawable.rcollage_2_13, R.drawable.rcollage_2_14, R.drawable.rcollage_2_15, R.drawable.rcollage_2_16, R.drawable.rcollage_2_17, R.drawable.rcollage_2_18, R.drawable.rcollage_2_19, R.drawable.rcollage_2_20, R.drawable.rcollage_2_21, R.drawable.rcollage_2_22, R.drawable.rcollage_2_23, R.drawable.rcollage_2_26, R.drawable.rcollage_2_27, R.drawable.rcollage_2_28, R.drawable.rcollage_2_29, R.drawable.rcollage_2_30},
            {R.drawable.rcollage_3_4, R.drawable.rcollage_3_53, R.drawable.rcollage_3_50, R.drawable.rcollage_3_3, R.drawable.rcollage_3_51, R.drawable.rcollage_3_52, R.drawable.rcollage_3_6, R.drawable.rcollage_3_1, R.drawable.rcollage_3_2, R.drawable.rcollage_3_49, R.drawable.rcollage_3_48, R.drawable.rcollage_3_8, R.drawable.rcollage_3_0, R.drawable.rcollage_3_9, R.drawable.rcollage_3_10, R.drawable.rcollage_3_11, R.drawable.rcollage_3_12, R.drawable.rcollage_3_13, R.drawable.rcollage_3_14, R.drawable.rcollage_3_15, R.drawable.rcollage_3_16, R.drawable.rcollage_3_17, R.drawable.rcollage_3_18, R.drawable.rcollage_3_19, R.drawable.rcollage_3_20, R.drawable.rcollage_3_21, R.drawable.rcollage_3_22, R.drawable.rcollage_3_23, R.drawable.rcollage_3_24, R.drawable.rcollage_3_25, R.drawable.rcollage_3_26, R.drawable.rcollage_3_27, R.drawable.rcollage_3_28, R.drawable.rcollage_3_29, R.drawable.rcollage_3_30, R.drawable.rcollage_3_31, R.drawable.rcollage_3_32, R.drawable.rcollage_3_33, R.drawable.rcollage_3_34, R.drawable.rcollage_3_35, R.drawable.rcollage_3_36, R.drawable.rcollage_3_37, R.drawable.rcollage_3_38, R.drawable.rcollage_3_39, R.drawable.rcollage_3_40, R.drawable.rcollage_3_41, R.drawable.rcollage_3_42, R.drawable.rcollage_3_43, R.drawable.rcollage_3_5, R.drawable.rcollage_3_44, R.drawable.rcollage_3_45, R.drawable.rcollage_3_46, R.drawable.rcollage_3_47, R.drawable.rcollage_3_7},
            {R.drawable.rcollage_4_0, R.drawable.rcollage_4_36, R.drawable.rcollage_4_34, R.drawable.rcollage_4_35, R.drawable.rcollage_4_29, R.drawable.rcollage_4_30, R.drawable.rcollage_4_31, R.drawable.rcollage_4_32, R.drawable.rcollage_4_33, R.drawable.rcollage_4_1, R.drawable.rcollage_4_2, R.drawable.rcollage_4_3, R.drawable.rcollage_4_4, R.drawable.rcollage_4_5, R.drawable.rcollage_4_6, R.drawable.rcollage_4_7, R.drawable.rcollage_4_8, R.drawable.rcollage_4_9, R.drawable.rcollage_4_10, R.drawable.rcollage_4_11, R.drawable.rcollage_4_12, R.drawable.rcollage_4_13, R.drawable.rcollage_4_14, R.drawable.rcollage_4_15, R.drawable.rcollage_4_16, R.drawable.rcollage_4_17, R.drawable.rcollage_4_18, R.drawable.rcollage_4_19, R.drawable.rcollage_4_20, R.drawable.rcollage_4_21, R.drawable.rcollage_4_22, R.drawable.rcollage_4_23, R.drawable.rcollage_4_24, R.drawable.rcollage_4_25, R.drawable.rcollage_4_26, R.drawable.rcollage_4_27, R.drawable.rcollage_4_28},
            {R.drawable.rcollage_5_0, R.drawable.rcollage_5_1, R.drawable.rcollage_5_5, R.drawable.rcollage_5_34, R.drawable.rcollage_5_6, R.drawable.rcollage_5_33, R.drawable.rcollage_5_7, R.drawable.rcollage_5_32, R.drawable.rcollage_5_3, R.drawable.rcollage_5_31, R.drawable.rcollage_5_35, R.drawable.rcollage_5_36, R.drawable.rcollage_5_21, R.drawable.rcollage_5_22, R.drawable.rcollage_5_23, R.drawable.rcollage_5_24, R.drawable.rcollage_5_25, R.drawable.rcollage_5_2, R.drawable.rcollage_5_4, R.drawable.rcollage_5_8, R.drawable.rcollage_5_9, R.drawable.rcollage_5_10, R.drawable.rcollage_5_11, R.drawable.rcollage_5_12, R.drawable.rcollage_5_13, R.drawable.rcollage_5_14, R.drawable.rcollage_5_15, R.drawable.rcollage_5_16, R.drawable.rcollage_5_17, R.drawable.rcollage_5_18, R.drawable.rcollage_5_19, R.drawable.rcollage_5_20, R.drawable.rcollage_5_26, R.drawable.rcollage_5_27, R.drawable.rcollage_5_28, R.drawable.rcollage_5_29, R.drawable.rcollage_5_30},
            {R.drawable.rcollage_6_13, R.drawable.rcollage_6_14, R.drawable.rcollage_6_15, R.drawable.rcollage_6_16, R.drawable.rcollage_6_0, R.drawable.rcollage_6_1, R.drawable.rcollage_6_2, R.drawable.rcollage_6_3, R.drawable.rcollage_6_4, R.drawable.rcollage_6_5, R.drawable.rcollage_6_6, R.drawable.rcollage_6_7, R.drawable.rcollage_6_8, R.drawable.rcollage_6_9, R.drawable.rcollage_6_10, R.drawable.rcollage_6_11, R.drawable.rcollage_6_12},
            {R.drawable.rcollage_7_12, R.drawable.rcollage_7_11, R.drawable.rcollage_7_0, R.drawable.rcollage_7_1, R.drawable.rcollage_7_2, R.drawable.rcollage_7_3, R.drawable.rcollage_7_4, R.drawable.rcollage_7_5, R.drawable.rcollage_7_6, R.drawable.rcollage_7_7, R.drawable.rcollage_7_8, R.drawable.rcollage_7_10},
            {R.drawable.rcollage_8_0, R.drawable.rcollage_8_1, R.drawable.rcollage_8_2, R.drawable.rcollage_8_3, R.drawable.rcollage_8_4, R.drawable.rcollage_8_5, R.drawable.rcollage_8_6, R.drawable.rcollage_8_7, R.drawable.rcollage_8_8, R.drawable.rcollage_8_9, R.drawable.rcollage_8_10, R.drawable.rcollage_8_11, R.drawable.rcollage_8_12, R.drawable.rcollage_8_13, R.drawable.rcollage_8_14, R.drawable.rcollage_8_15, R.drawable.rcollage_8_16},
            {R.drawable.rcollage_9_13, R.drawable.rcollage_9_0, R.drawable.rcollage_9_1, R.drawable.rcollage_9_12, R.drawable.rcollage_9_2, R.drawable.rcollage_9_3, R.drawable.rcollage_9_4, R.drawable.rcollage_9_5, R.drawable.rcollage_9_6, R.drawable.rcollage_9_7, R.drawable.rcollage_9_8, R.drawable.rcollage_9_9, R.drawable.rcollage_9_10, R.drawable.rcollage_9_11},
            {R.drawable.rcollage_10_5, R.drawable.rcollage_10_9, R.drawable.rcollage_10_6, R.drawable.rcollage_10_7, R.drawable.rcollage_10_8, R.drawable.rcollage_10_0, R.drawable.rcollage_10_1, R.drawable.rcollage_10_2, R.drawable.rcollage_10_3, R.drawable.rcollage_10_4,},
            {R.drawable.rcollage_11_5, R.drawable.rcollage_11_7, R.drawable.rcollage_11_8, R.drawable.rcollage_11_9, R.drawable.rcollage_11_10, R.drawable.rcollage_11_11, R.drawable.rcollage_11_12, R.drawable.rcollage_11_0, R.drawable.rcollage_11_1, R.drawable.rcollage_11_2, R.drawable.rcollage_11_3, R.drawable.rcollage_11_4, R.drawable.rcollage_11_6},
            {R.drawable.rcollage_12_0, R.drawable.rcollage_12_5, R.drawable.rcollage_12_6, R.drawable.rcollage_12_7, R.drawable.rcollage_12_8, R.drawable.rcollage_12_1, R.drawable.rcollage_12_2, R.drawable.rcollage_12_3, R.drawable.rcollage_12_4, },
            {R.drawable.rcollage_13_2, R.drawable.rcollage_13_9, R.drawable.rcollage_13_5, R.drawable.rcollage_13_6, R.drawable.rcollage_13_7, R.drawable.rcollage_13_8, R.drawable.rcollage_13_0, R.drawable.rcollage_13_1, R.drawable.rcollage_13_3, R.drawable.rcollage_13_4},
            {R.drawable.rcollage_14_7, R.drawable.rcollage_14_8, R.drawable.rcollage_14_9, R.drawable.rcollage_14_10, R.drawable.rcollage_14_11, R.drawable.rcollage_14_12, R.drawable.rcollage_14_0, R.drawable.rcollage_14_1, R.drawable.rcollage_14_2, R.drawable.rcollage_14_3, R.drawable.rcollage_14_4, R.drawable.rcollage_14_5, R.drawable.rcollage_14_6},
            {R.drawable.rcollage_15_7, R.drawable.rcollage_15_8, R.drawable.rcollage_15_0, R.drawable.rcollage_15_1, R.drawable.rcollage_15_2, R.drawable.rcollage_15_3, R.drawable.rcollage_15_4, R.drawable.rcollage_15_5, R.drawable.rcollage_15_6, R.drawable.rcollage_15_9}

    };
    /**
     * Read together with focalZoomVerticalBar whenever either focal-zoom bar is released. It is
     * set from the edited sticker when the focal-zoom panel opens in onEditStickerBtnClick.
     */
    SeekBar focalZoomHorizontalSeekBar;
    /**
     * Brush preview for the sticker eraser. It is shown only while an eraser bar is being dragged,
     * and it receives the raw 0 to 100 bar value while the eraser itself receives a size scaled to
     * the sticker.
     */
    private CircleSizePaint circleSizePaint;
    /**
     * Shows and hides the loading indicator around both the load task and the save task.
     */
    private ActivityHelper collageHelper;
    View separatorView;
    /**
     * The three eraser mode icons. Each mode handler selects exactly one of them, so exactly one
     * stays marked.
     */
    View eraseModeIcon;
    LinearLayout colorContainer;
    View swapWarningView;
    /**
     * Flipper animations, loaded in the load task's onPostExecute from the top-bottom and
     * bottom-top slide resources. showToolPanel picks a pair of them on every panel change, so
     * they must be loaded before any panel is shown.
     */
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    View blurModeIcon;
    private Animation slideOutAnimation;
    View redrawCutButton;
    private Animation slideInAnimation;
    ImageButton screenModeIcon;
    /**
     * Source photos, filled by the load task. Index i belongs to cell i and to parameters[i].
     * swapPieces, selectCellByHit and removePhoto keep that pairing, and onDestroy recycles every
     * non-null entry.
     */
    Bitmap[] bitmaps;
    private LinearLayout filterLayout2;
    /**
     * Text and overlay helper. It is created lazily by the text button, by back handling and by
     * onRestoreInstanceState, and the load task always replaces it with a fresh one.
     */
    OverlayManager layerController;
    private SeekBar eraserSizeSeek;
    private StickerEraserView eraserView;
    /**
     * Ratio buttons, looked up by highlightTabButton on its first call and kept from then on.
     */
    Button[] buttons;
    private StickerView pickedSticker;
    /**
     * Adapter for the layout thumbnails. A tap calls collageView.setCurrentIndex with the
     * position, and its drawable set is replaced when the photo count changes after failed loads
     * or a deletion.
     */
    LayoutModel thumbnailAdapter;
    FrameLayout stickerContainer;
    /**
     * Sticker in edit mode. pickListener sets it when editing starts or a copy is made and clears
     * it when editing ends. The effect panels, the eraser and the effect bars all dereference it,
     * so they assume an edit is under way.
     */
    private StickerView editedSticker;
    RecyclerView collageRecycler;
    /**
     * Found at ll_sticker_edit_focal_zoom: the focal-zoom panel opened from the sticker edit
     * tools.
     */
    private RelativeLayout effectPanel;
    /**
     * Created in the load task's onPostExecute, once the bitmaps exist. Anything that runs earlier
     * sees null, which is why the bar listener and several handlers check it.
     */
    CollageView collageView;
    /**
     * Sticker fragment helper consulted by onBackPressed and restored after recreation. The load
     * task replaces it with a fresh instance.
     */
    StickerFragmentHelper filterTool;
    private LinearLayout blurModeButton;
    LinearLayout toolbarLayout;
    /**
     * Target width to height of the collage, set by the ratio buttons and by applyLayout.
     * computeFitScale divides aspectY by aspectX, and fitRectToImage crops the background to the
     * same ratio.
     */
    float aspectX;
    /**
     * Found at ll_sticker_edit_eraser: the eraser bar that openEraser shows and closeEraser hides.
     */
    private RelativeLayout bannerLayout;
    /**
     * Display height in pixels, set in onCreate and passed with canvasSize to relayoutPieces and
     * exportCollage.
     */
    int screenHeight;
    float aspectY;
    private SeekBar blurSeekBar;
    /**
     * Container for the sticker grid, brought to the front at the end of the load task.
     */
    int stickerGridContainerId;
    /**
     * Children 0 to 8 are the tool panels, matching the op values of showToolPanel. Child 9 holds
     * no tool and is what the screen opens with.
     */
    ViewFlipper viewFlipper;
    private SeekBar motionBlurAngleSeekBar;
    int selectedColor;
    private SeekBar penAlphaSeekBar;
    /**
     * Menu of actions on the selected cell. Selecting a cell shows it and refreshCollage hides it
     * again.
     */
    ViewGroup contextMenu;
    /**
     * Crop screen for the selected cell, reused through its fragment tag by showCropFragment.
     */
    CropFragment cropFragment;
    private AlertDialog dialog;
    private LinearLayout blurModeButton2;
    private UtilityHelper utilityHelper;
    int toolIndex;
    /**
     * Blur level last produced by refreshBackground, or 0 when the unblurred pattern image is
     * used. It is passed back as the radius whenever the background is rebuilt, and four times it
     * gives the blur bar's progress.
     */
    private int backgroundIndex;
    private Bitmap tempBitmap;
    private Bitmap topBitmap;
    private int totalExtraCount;
    /**
     * Shows the eraser size bar's raw value.
     */
    private TextView counterText;
    /**
     * Grid of pen colours built in initPenViews. onClickPent toggles it against the transparency
     * view.
     */
    private RecyclerView colorList;
    private CollageDataHolder colorAdapter;
    private String[] penColors;
    private Button applyButton2;
    /**
     * One CollageItem per pen colour string, in resource order; a grid position indexes straight
     * into it.
     */
    private ArrayList<CollageItem> itemList;
    private Button flipButton;
    private Button centerButton;
    /**
     * Border colour picker, set up by the load task with the shared palette and white selected.
     */
    ColorListPicker colorPicker;
    private Button cancelButton;
    private Button applyButton;
    /**
     * Grid lock toggle. selectToolbarItem and updateLockIcon each set its icon with their own
     * drawable set.
     */
    private Button lockButton;
    RelativeLayout editLayout;
    private Button doneButton;
    private Button copyButton;
    private Button deleteButton;
    /**
     * Shadow frame given to every cell when borders are off, loaded in onPostExecute before the
     * cells are built.
     */
    NinePatchDrawable frameDrawable;
    private Button moveButton;
    private Button cascadeButton;
    /**
     * One Parameter per photo, created in doInBackground. It is swapped, reordered and filtered
     * with bitmaps, and replaceSelectedBitmap gives the entry a new id after a crop.
     */
    Parameter[] parameters;
    private Button redoButton;
    /**
     * Found at fl_sticker_edit: the sticker edit area shown when editing starts and hidden when it
     * ends.
     */
    private FrameLayout canvasFrame;
    PanelController panelController;
    private Button flipButton2;
    Button[] toolButtons;
    private Button optionButton;
    RecyclerView colorRecycler;
    /**
     * Pen layer created in onPostExecute, the same size as collageView and stacked above it.
     * Stroke views are attached to and detached from it for undo and redo.
     */
    private FrameLayout canvasLayout;
    private View contentView;
    private FrameLayout overlayFrame;
    private View rootView;
    SeekBar cascadeNumberSeekBar;
    private LinearLayout restoreModeButton;
    private SeekBar motionBlurDistanceBar;
    SeekBar paddingSeekBar;
    private RelativeLayout headerLayout;
    private TextView hintText;
    SeekBar spaceSeekBar;
    private SeekBar motionBlurAngleBar;
    /**
     * Pen preview point, tinted with the pen colour and faded with the transparency bar.
     */
    private ImageView imageView;
    SeekBar cascadeBlurSeekBar;
    private SeekBar cornerSeekBar3;
    SeekBar blurBar;
    private TextView titleText;
    SeekBar cornerSeekBar;
    private TextView eraserHardnessText;
    private final int tabBackground;
    private final int tabRatio;
    private final int tabBlur;
    private final int tabCascade;
    private final int tabPen;
    private int selectedTab;
    private final int modeDefault;
    private final int modeSelect;
    private final int modeSwap;
    /**
     * Pen paint shared by every stroke view. It is reconfigured each time a stroke starts and
     * recoloured by both colour pickers, and CollageItemView draws with it directly.
     */
    private Paint paint;
    private boolean debugPaint;
    private final String cacheKey;
    /**
     * Size of the ratio button array; highlightTabButton greys this many buttons on every call.
     */
    int ratioButtonCount;
    Activity activity;
    FragmentActivity fragmentActivity;
    /**
     * Set by CollageCallback.onImageLoaded when a pattern image arrives before collageView exists.
     * The CollageView constructor then applies that background and clears the flag.
     */
    boolean hasChanged;
    private int currentMode;
    /**
     * Delete and zoom icons for cells, decoded only when borders are off and null otherwise. They
     * must be ready before CollageView builds its cells, because each cell takes them at
     * construction.
     */
    Bitmap cellZoomIcon;
    Bitmap cellDeleteIcon;
    Context appContext;
    /**
     * Shared by every crop session. showCropFragment attaches it each time, because onCropApplied
     * detaches it.
     */
    CropFragment.CropListener cropListener;
    DialogInterface.OnClickListener clickListener;
    /**
     * Set when saving starts, so onBackPressed can finish without asking about unsaved changes.
     */
    boolean isCollageSaved;
    boolean isSwapping2;
    /**
     * Reused by buildCollageMatrix on every call, so each call overwrites the matrix returned by
     * the previous one.
     */
    Matrix stickerMatrix;
    SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Display density, set in onCreate. The border bar and showBlurToolbar reset it to 1 when it
     * is not positive before using it.
     */
    float density;
    /**
     * Bottom space in pixels kept free of the collage; computeOffsets subtracts it from the screen
     * height.
     */
    float bottomInset;
    /**
     * Top space in pixels; computeOffsets adds it to the vertical offset of the collage.
     */
    float panelWidthSmall;
    boolean hasChanged3;
    int blurProgress;
    boolean debugPaint2;
    int pageIndex;
    /**
     * Id of the tool button whose panel is open, or -1. myClickHandler closes the panel when the
     * same id arrives again.
     */
    private int lastIndex;
    /**
     * Timestamp for the 350 ms blur throttle in SeekBarListener. It is also reset whenever a bar
     * drag starts.
     */
    private long lastClickTime;
    private final long animationDuration;
    private StickerEraserView.UndoRedoListener eraserListener;
    private StickerView.DecorateListener pickListener;
    /**
     * Toolbar position currently highlighted, so selectToolbarItem can restore that item's normal
     * icon.
     */
    private int selectedToolbarIndex;
    /**
     * True while the filter hint is shown. It is cleared by its hide button and by back.
     */
    private boolean filterWarningShown;
    /**
     * Pen drawing handler, attached to canvasLayout only while the pen tool is selected.
     */
    private View.OnTouchListener touchListener;
    Button backButton;
    LinearLayout eraseModeButton;
    private Animation openAnimation;
    private Animation closeAnimation;
    private Animation openBackAnimation;
    private Animation closeBackAnimation;
    /**
     * Found at ll_sticker_edit_transparent: the opacity panel.
     */
    private LinearLayout filterLayout;
    /**
     * Copy made by onDuplicate. It also becomes the edited sticker.
     */
    private StickerView duplicateSticker;
    /**
     * Found at ll_sticker_edit_motion_blur: the motion-blur panel.
     */
    private RelativeLayout blendPanel;
    /**
     * Found at ll_sticker_edit_blur: the sticker blur panel.
     */
    private LinearLayout blurLayout;
    int selectedCellIndex;
    int activePanel;
    private LinearLayout patternContainer;
    private progress.ProgressHelper progressHelper;
    /**
     * Delete and zoom icons for stickers, decoded once on the first sticker and shared by every
     * StickerView after that.
     */
    private Bitmap deleteIcon;
    /**
     * Number of strokes at the front of canvasViews that are attached to canvasLayout. Undo lowers
     * it, redo raises it, and a new stroke resets it.
     */
    private int shownStrokeCount;
    private Bitmap zoomIcon;
    /**
     * Pen colour set on the paint whenever a stroke starts. It starts at 0 and is changed only by
     * selectPenColor and onColorPicked.
     */
    private int penColor;
    private Button confirmButton;
    private Button resetButton;
    /**
     * Transparency controls of the pen panel. onClickPent toggles them against the colour list.
     */
    private View penTransparencyView;
    /**
     * Top-level sticker edit tools. Every effect panel and the eraser replace it while they are
     * open.
     */
    private LinearLayout editToolsLayout;
    private final int tabLayout;
    private final int tabSticker;
    private final int tabCustom;
    private final int tabBorder;
    private final int tabText;
    private final int tabStickerEdit;
    private final int gridModeNone;
    private final int gridModeSwap;
    private final int gridModeAdjust;
    private boolean isSaved;
    private final int shopRequestCode;
    private final String shopFragmentTag;
    boolean hasChanges;
    private int maxCount;
    /**
     * True after the swap button is used with more than two cells. The next cell selected in
     * selectCellByTouch is swapped with the previously selected one, and the flag is cleared.
     */
    boolean isSwapping;
    /**
     * Read from the is_scrap_book extra. When true, cells are free pieces that rotate and scale,
     * CollageView skips the zoom matrix, spacing and layout handles, and the collage-only buttons
     * are hidden.
     */
    boolean borderDisabled;
    float widthScale;
    float heightScale;
    boolean isStickerPanelShown;
    boolean isTextPanelShown;
    /**
     * Container into which the overlay manager opens the text editor.
     */
    int textFragmentContainerId;
    /**
     * Strokes undone and available to redo. A touch-down while it is positive goes through
     * finishStroke, which drops the undone strokes from the history.
     */
    private int undoneStrokeCount;
    /**
     * Read from the is_shape extra. It makes showBlurToolbar open the layout panel.
     */
    boolean hasShadow;
    int selectedPattern;
    /**
     * Display width in pixels: the base length for layouts, offsets, zoom centres and export.
     */
    int canvasSize;
    /**
     * Background panel, created by initPatternPicker and replaced on each call. Its selectedBitmap
     * feeds refreshBackground and is recycled in onDestroy.
     */
    CollagePanel patternPanel;
    /**
     * Filter hint, hidden at start and dismissed by its button or by back.
     */
    View filterWarningView;
    private final int borderSize;
    private final int iconSize;
    private final int borderWidth2;
    private final int cellSize;
    private final int colorRequestCode;
    private final int colorCount;
    private final int animDelay;
    private final int duration;
    private final int currentPage;
    /**
     * Stroke view currently receiving pen touches. Each touch-down replaces it with a fresh view.
     */
    CollageItemView activeCellView;
    /**
     * Found at fl_eraser_sticker. openEraser adds the eraser view here, and onBackPressed treats
     * its visibility as being in sticker editing.
     */
    private FrameLayout canvasContainer;
    private final int bgColorIndex;
    /**
     * Sticker panel fragment. showShopFragment adds it once, and onActivityResult selects stickers
     * in it.
     */
    private StickerFragment stickerFragment;
    /**
     * Stroke history in drawing order. The first shownStrokeCount entries are attached to
     * canvasLayout and the rest wait for redo.
     */
    private ArrayList<CollageItemView> canvasViews;
    int gridSpacing;
    /**
     * Screen-mode button. Its icon and label show the layout mode just entered.
     */
    Button screenModeButton;
    SeekBar borderBar;
    SeekBar spaceBar;
    private final int cellIndex;
    private final int dividerSize;
    private final int frameWidth;
    private final int drawMode;
    private final int bitmapSize;
    private final int spacing;
    private int backgroundColor;
    int accentColor;
    private final int modeDraw;
    private final int bgPatternIndex;
    private final int modeErase;
    private final int modeRedraw;
    private final int modeZoom;
    private final int bgBlurIndex;
    private SeekBar opacitySeekBar, focalZoomVerticalBar;
    private Button cropButton;
    private SeekBar eraserHardnessSeek;
    private Bitmap currentMask;
    private String[] itemNames;
    private final int defaultCount;
    private boolean pendingChange;
    private final int borderSize2;
    SeekBar rangeSeekBar;
    View panelView;
    FrameLayout frameContainer;
    RecyclerView recyclerView;
    LinearLayout optionsLayout;
    int currentPosition;
    int previousPosition;
    private SupportHelper supportHelper;
    private int selectedTool;
    private Bitmap previewBitmap;
    private String[] entries;
    /**
     * Rotation gesture helper, created by the CollageView constructor with that view's
     * RotationListener. onTouchEvent feeds it only when borders are off.
     */
    private CanvasTool canvasTool;
    private Button closeButton;
    RelativeLayout rootLayout;
    private Button moreButton;
    Button actionButton;
    Button[] tabButtons;
    RecyclerView optionsRecycler;
    private SeekBar seekBar;
    SeekBar levelSeekBar;
    private TextView valueText;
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
    private final int requestReplace;
    private final int requestSave;
    private final int maxImageCount;
    private final String tag;
    int selectedIndex;
    DialogInterface.OnClickListener dialogListener;
    float touchX;
    float touchY;
    float ratio;
    boolean isLoaded;
    int itemCount;
    private int state;
    CollagePanel collagePanel;
    SeekBar seekOption1;
    SeekBar seekOption3;
    private boolean drawBorder;
    private int backgroundType;
    private final int maxBorders;
    private EditorState editorState;
    View headerView;
    View footerView;
    private Animation slideInLeft;
    private Animation slideOutLeft;
    private Animation slideInRight;
    private Animation slideOutRight;
    ItemAdapter itemAdapter;
    RecyclerView gridRecyclerView;
    LinearLayout colorHorizontalLayout;
    ViewFlipper toolViewFlipper;
    PickerDialog pickerDialog;
    private EffectManager effectManager;
    private int savedPosition;
    private String[] imagePaths;
    private Button layoutButton;
    private Button borderButton;
    private Button backgroundButton;
    private Button ratioButton;
    private Button stickerButton;
    NinePatchDrawable shadowDrawable;
    Button saveButton;
    ColorPalette colorPalette;
    RecyclerView colorRecyclerView;
    private FrameLayout overlayLayout;
    private View progressView;
    SeekBar shadowSeekBar;
    private ImageView backgroundImage;
    SeekBar sizeSeekBar;
    CollageItemView cellView;
    private TextView infoText;
    private final int tabFilter;
    private final int tabFrame;
    private final int tabShape;
    private int selectedPosition;
    private final int requestGallery;
    private final int requestCamera;
    private final int requestCrop;
    private ArrayList<CollageItemView> imageLayouts;
    private boolean isSaving;
    private final int maxImages;
    PickerDialog.Callback pickerCallback;
    DialogInterface.OnClickListener dialogClickListener;
    Matrix savedMatrix;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener;
    float dist;
    int lastSelectedIndex;
    private int toolMode;
    private final int borderWidth3;
    int pendingRows;

    /**
     * Shared by both buttons of the unlock dialog in myClickHandler, so it has to check which
     * button was pressed.
     */
    class ConfirmClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the positive button toggles the lock. Negative and neutral clicks return
            // without changing it.
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            toggleLock();
        }
    }

    /**
     * The tab constants 0 to 10 are the positions used by selectToolbarItem and showToolPanel.
     * ratioButtonCount (11) sizes the ratio button array.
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
        // readWhereFrom overwrites this with the wherefrom extra in onCreate.
        currentMode = -1;
        gridModeNone = 0;
        gridModeSwap = 1;
        gridModeAdjust = 2;
        canvasViews = new ArrayList<>();
        isSaved = false;
        paint = new Paint();
        debugPaint = false;
        // Request code for the shop screen. myClickHandler starts the shop with it and
        // onActivityResult matches on it.
        shopRequestCode = 2311;
        // Same text as the tag showShopFragment looks up, so the panel is found again after
        // recreation.
        shopFragmentTag = "ShopFragmentTab";
        ratioButtonCount = 11;
        activity = this;
        fragmentActivity = this;
        hasChanges = false;
        maxCount = 14;
        cellDeleteIcon = null;
        cellZoomIcon = null;
        appContext = this;
        // Cancel only removes the fragment and leaves the bitmap as it was. Apply hands the crop
        // rectangle to the view first.
        cropListener = new crop.CropFragment.CropListener() {
            @Override
            public void onCancel() {
                getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
            }

            @Override
            public void onCropApplied(int left, int top, int right, int bottom) {
                // The four values are the left, top, right and bottom of the crop in the bitmap's
                // pixels, which is how cropBitmap clamps and uses them.
                collageView.replaceSelectedBitmap(left, top, right, bottom);
                cropFragment.setCropListener(null);
                getSupportFragmentManager().beginTransaction().remove(cropFragment).commitAllowingStateLoss();
            }
        };
        // One listener serves both buttons of the unlock dialog.
        clickListener = new ConfirmClickListener();
        isSwapping = false;
        borderDisabled = false;
        stickerMatrix = new Matrix();
        // One listener instance serves every bar and branches on the bar's id.
        seekListener = new SeekBarListener();
        widthScale = 1.0f;
        heightScale = 1.0f;
        // The collage starts square, like the first ratio button (1:1).
        aspectX = 1.0f;
        aspectY = 1.0f;
        density = 1.0f;
        isStickerPanelShown = false;
        // Ids of the sticker grid and text containers, brought to the front in onPostExecute.
        stickerGridContainerId = R.id.sticker_grid_fragment_container;
        isTextPanelShown = false;
        textFragmentContainerId = R.id.collage_text_view_fragment_container;
        // -1 means no toolbar item is highlighted.
        selectedToolbarIndex = -1;
        lastClickTime = 0L;
        animationDuration = 350L;
        // Mirrors the eraser's undo and redo availability onto the two buttons. openEraser
        // disables both before any erasing.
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
                // Closes any tool panel and clears the highlight first, and resets lastIndex so
                // the next toolbar tap opens its panel rather than closing it.
                showToolPanel(10);
                lastIndex = -1;
                editedSticker = view;

                // Only the main edit tools show. The effect sub-panels and the eraser bar are
                // hidden, so every edit starts at the top level.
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
                // The copy reuses the passed bitmap and the shared delete and zoom icons, with
                // empty source strings, and gets the same selection and edit listeners as other
                // stickers.
                duplicateSticker = new StickerView(activity, bitmap, null, deleteIcon,
                        zoomIcon, "", "");
                duplicateSticker.setTextAndStickerSelectedListener(StickerFragmentHelper.createStickerListener(stickerContainer));
                duplicateSticker.setStickerViewEditModeListener(pickListener);

                // Shifts the passed matrix itself 100 px to the right, so the copy appears beside
                // the original instead of over it.
                matrix.postTranslate(100, 0);
                duplicateSticker.setCanvasMatrix(matrix);
                // Selection moves to the copy before it is added, and it becomes the edited
                // sticker.
                selectStickerView(duplicateSticker);
                stickerContainer.addView(duplicateSticker);
                editedSticker = duplicateSticker;
            }

            @Override
            public void onEditModeFinished(StickerView s) {
                // Editing ended: the edit area hides and no sticker is edited any more.
                editedSticker = null;
                canvasFrame.setVisibility(View.GONE);
            }
        };
        undoneStrokeCount = 0;
        hasShadow = false;
        // Returning true for every event keeps the MOVE and UP of a gesture coming to this
        // listener. A MOVE or UP draws into whichever stroke view the last touch-down created.
        touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // With strokes undone, finishStroke starts the new stroke and drops those
                    // undone strokes from the history; otherwise startNewStroke appends to it.
                    if (undoneStrokeCount > 0) {
                        finishStroke();
                    } else {
                        startNewStroke();
                    }
                    // Both branches replace activeCellView just before this call, so every
                    // touch-down draws into a fresh view.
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
        // The parts declare these constants without a value, and nothing reads them.
        modeDefault = modeSelect = modeSwap = borderSize = iconSize = borderWidth2 = cellSize =
                colorRequestCode = colorCount = animDelay = duration = currentPage = bgColorIndex =
                cellIndex = dividerSize = frameWidth = drawMode = bitmapSize = spacing = modeDraw =
                bgPatternIndex = modeErase = modeRedraw = modeZoom = bgBlurIndex = defaultCount =
                borderSize2 = requestPickImage = requestEditImage = requestCropImage =
                requestFilter = requestSticker = requestText = requestFrame = requestBackground =
                requestDraw = requestAdjust = requestReplace = requestSave = maxImageCount =
                maxBorders = tabFilter = tabFrame = tabShape = requestGallery = requestCamera =
                requestCrop = maxImages = borderWidth3 = 0;
        cacheKey = tag = null;
    }

    /**
     * Must run after setContentView, since it looks up the layout button. A missing extra gives
     * -1, which matches neither pickRequestCode nor FROM_HOME, so the button stays.
     */
    private void readWhereFrom() {
        currentMode = getIntent().getIntExtra("wherefrom", -1);
        if (currentMode == pickRequestCode) {
            findViewById(R.id.button_collage_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Calls reset on every StickerView child and skips other views such as text. openEraser runs
     * it when the eraser opens.
     */
    private void refreshStickers() {
        for (int i = 0; i < stickerContainer.getChildCount(); i++) {
            View childAt = stickerContainer.getChildAt(i);
            if (childAt instanceof StickerView) {
                ((StickerView) childAt).reset();
            }
        }
    }

    /**
     * Looks up colorContainer when needed, but expects patternContainer to have been set by
     * initPatternPicker. The colour list hides and the pattern list shows in its place.
     */
    private void hideColorContainer() {
        if (colorContainer == null) {
            colorContainer = findViewById(R.id.color_container);
        }
        colorContainer.setVisibility(View.INVISIBLE);
        patternContainer.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the pen panel: a 0 to 100 transparency bar starting at 100, and a grid of pen
     * colours from a string array with one CollageItem per entry.
     */
    private void initPenViews() {
        penTransparencyView = findViewById(R.id.view_transparent);
        contentView = findViewById(R.id.btn_ok_pent);
        hintText = findViewById(R.id.tv_pecent_transparent_pen);
        imageView = findViewById(R.id.img_point_pent);
        penAlphaSeekBar = findViewById(R.id.seek_bar);
        penAlphaSeekBar.setMax(100);
        penAlphaSeekBar.setProgress(100);
        hintText.setText(String.valueOf(100));
        penColors = getResources().getStringArray(R.array.list_colors_pen);
        itemList = new ArrayList();
        int i = 0;
        // The loop fills itemList in order; once the index reaches the array length, that last
        // pass configures the views and returns.
        while (true) {
            if (i < penColors.length) {
                itemList.add(i, new model.CollageItem(penColors[i], false));
                i++;
            } else {
                // The preview starts tinted with the first listed colour, while penColor itself is
                // not changed here.
                imageView.setColorFilter(Color.parseColor(((model.CollageItem) itemList.get(0)).getColor()));
                // Grid columns are the screen width divided by the ScreenSize cell width, for
                // example 1080 / 120 = 9 columns.
                int cellWidth = screen.ScreenSize.screenWidth / screen.ScreenSize.getCellWidth();

                colorList = findViewById(R.id.list_color);
                // Tapping a colour calls selectPenColor with its position. The custom-colour entry
                // opens the colour wheel dialog through onColorListRefresh.
                colorAdapter = new CollageDataHolder(itemList, this, (position) -> selectPenColor(position));
                colorAdapter.setCustomColorCallback( () -> onColorListRefresh() );
                LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, cellWidth);
                linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
                colorList.setLayoutManager(linearLayoutManager);
                colorList.setAdapter(colorAdapter);

                penAlphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Both callbacks show the bar value as a number and set the preview's
                        // alpha to progress / 100, so 60 gives 0.6. The stroke paint reads the bar
                        // on its own when a stroke starts.
                        imageView.setAlpha(seekBar.getProgress() / 100.0f);
                        hintText.setText(String.valueOf(seekBar.getProgress()));
                    }

                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        imageView.setAlpha(progress / 100.0f);
                        hintText.setText(String.valueOf(progress));
                    }
                });
                return;
            }
        }
    }

    private void closeActivity() {
        finish();
    }

    /**
     * Called from the discard dialog. It finishes only once AdHelper.showThen runs its callback,
     * and ignores which button was pressed.
     */
    private void exitAfterConfirm(DialogInterface dialog, int which) {
        ads.AdHelper.showThen(this, () -> closeActivity() );
    }

    /**
     * Restores the eraser bars from preferences, 50 by default, and maps size to pixels with
     * interpolate between 0 and a fifth of the sticker's source width: width 500 at 50 gives 50
     * px. It runs 50 ms after openEraser, so editedSticker must still be set then.
     */
    private void initEraserControls() {

        eraseModeIcon.setSelected(true);
        blurModeIcon.setSelected(false);
        redrawCutButton.setSelected(false);
        int savedSize = display.DisplayUtils.getPrefInt(this, "sizeEraserSticker", 50);
        int savedHardness = display.DisplayUtils.getPrefInt(this, "hardnessEraser", 50);
        eraserSizeSeek.setProgress(savedSize);
        eraserHardnessSeek.setProgress(savedHardness);
        eraserView.setSizeEraser((int) interpolate(savedSize, 0.0f, editedSticker.sourceBitmap.getWidth() / 5));
        eraserView.setHardnessEraser(savedHardness);
    }

    private void selectPenColor(int position) {
        if (position >= 0) {
            // Negative positions are ignored. The parsed pen colour is shared by the paint and the
            // preview tint.
            penColor = Color.parseColor(((model.CollageItem) itemList.get(position)).getColor());
            paint.setColor(penColor);
            imageView.setColorFilter(penColor);
            stickerContainer.requestLayout();
        }
    }

    private void onColorListRefresh() {
        showPenColorDialog();
    }

    private void onBackClicked(View view){
        onBackPressed();
    }

    /**
     * The mode handlers pass a code to the eraser when one is open: 2 from the erase button, 3
     * from the restore button and 4 from the third. Each marks only its own icon, so exactly one
     * of the three stays selected.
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

    /**
     * OK button of the colour wheel. It applies the chosen colour exactly as selectPenColor does
     * and ignores the dialog and the full colour list.
     */
    private void onColorPicked(DialogInterface dialog, int color, Integer[] allColors) {
        penColor = color;
        paint.setColor(color);
        imageView.setColorFilter(color);
        stickerContainer.requestLayout();
    }

    // No-op dialog button callback.
    private static void ignoreDialogClick(DialogInterface dialog, int which) {
    }

    // No-op index callback.
    private static void ignoreIndex(int index) {
    }

    /**
     * Binds the eraser bar's back button and the three mode buttons. onCreate calls it once, after
     * the views are found.
     */
    private void bindToolbarClicks() {
        backButton.setOnClickListener(view -> {
            onBackClicked(view);
        });
        eraseModeButton.setOnClickListener(view -> {
            onEraseModeClicked(view);
        });
        restoreModeButton.setOnClickListener(view -> {
            onRestoreModeClicked(view);
        });
        blurModeButton.setOnClickListener(view -> {
            onBlurModeClicked(view);
        });
    }

    /**
     * Touching either bar shows the brush preview with the eraser's current size and hardness, and
     * releasing hides it. Every change is written to preferences at once, so the next eraser
     * session starts from it. Changes are ignored while no eraser is open.
     */
    private void bindEraserSeekBars() {
        eraserSizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    // The eraser gets pixels scaled from the sticker's width, while the preview
                    // circle and the counter get the raw 0 to 100 value.
                    eraserView.setSizeEraser((int) interpolate(progress, 0.0f, editedSticker.sourceBitmap.getWidth() / 5));
                    counterText.setText("" + progress);
                    circleSizePaint.setSize(progress);
                    display.DisplayUtils.putPrefInt(CollageArtActivity.this, "sizeEraserSticker", progress);
                }
            }
        });
        eraserHardnessSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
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

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (eraserView != null) {
                    eraserView.setHardnessEraser(progress);
                    eraserHardnessText.setText("" + progress);
                    circleSizePaint.setHardness(progress);
                    display.DisplayUtils.putPrefInt(CollageArtActivity.this, "hardnessEraser", progress);
                }
            }
        });
    }

    // Adds the next pending stroke view to the canvas while any remain.
    private void drawNextPendingView() {
        // Each call uses up one undone stroke, even when no pending view is left to add. For
        // example, with two undone, shownStrokeCount 3 and four views, the first call adds view 3 and sets
        // shownStrokeCount to 4. The second call adds nothing and leaves none undone.
        if (undoneStrokeCount > 0) {
            if (shownStrokeCount < 0) {
                shownStrokeCount = 0;
            }
            // finishStroke shortens canvasViews without lowering undoneStrokeCount, so this bound
            // is what keeps the get in range after a new stroke.
            if (shownStrokeCount < canvasViews.size()) {
                canvasLayout.addView((View) canvasViews.get(shownStrokeCount));
                canvasLayout.invalidate();
                shownStrokeCount++;
            }
            undoneStrokeCount--;
        }
    }

    /**
     * Fits the sticker bitmap to the screen, then shrinks that placement to 40% around the point
     * where the bitmap's centre lands. A centre mapped to (540, 960) stays there while the sticker
     * scales to 0.4. The sticker ends up as the only selected one.
     */
    private void fitStickerToScreen(StickerView view) {
        Matrix fit = geometry.ScaleUtil.fitToScreen(view.getSavedStickerBitmap(),
                getResources().getDisplayMetrics().widthPixels,
                getResources().getDisplayMetrics().heightPixels);
        float[] translate = new float[]{view.getSavedStickerBitmap().getWidth() / 2.0f,
                view.getSavedStickerBitmap().getHeight() / 2.0f};
        fit.mapPoints(translate);
        fit.postScale(0.4f, 0.4f, translate[0], translate[1]);
        view.setCanvasMatrix(fit);
        selectStickerView(view);
    }

    /**
     * The buttons array is built on first use with ratioButtonCount (11) slots, one per id below. index
     * must be 0 to 10. All buttons are greyed first, so only the chosen one shows the highlight
     * colour.
     */
    private void highlightTabButton(int index) {
        Button[] buttonArray = buttons;
        if (buttonArray == null) {
            buttons = new Button[ratioButtonCount];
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
        for (int i = 0; i < ratioButtonCount; i++) {
            buttonArray[i].setTextColor(ContextCompat.getColor(this, R.color.black_50));
        }
        buttonArray[index].setTextColor(ContextCompat.getColor(this, R.color.bg_main2));
    }

    /**
     * Toolbar positions 0 to 9 follow tabLayout to tabText. selectedToolbarIndex holds the previously selected
     * position, or -1 when none is selected. Passing -1 clears the highlight without choosing a
     * new one.
     */
    private void selectToolbarItem(int index) {
        // Looked up once. The order must match toolIcons and toolIconsSelected.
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
        // The previous item gets its normal icon back before the new one is highlighted. With -1
        // on either side that step is skipped.
        int previous = selectedToolbarIndex;
        if (previous >= 0) {
            toolButtons[previous].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIcons[previous]), null, null);
        }
        if (index >= 0) {
            toolButtons[index].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, toolIconsSelected[index]), null, null);
        }
        selectedToolbarIndex = index;
        // The lock icon is refreshed with the unselected drawables on every call, while
        // updateLockIcon uses the _sel variants.
        if (isGridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_locked, 0, 0);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_unlock, 0, 0);

        }
        // Only the pen tool hands touches on canvasLayout to touchListener. Without a listener the
        // layer does not take touches, so they reach the collage below.
        if (index == 8) {
            canvasLayout.setOnTouchListener(touchListener);
            Log.e("pentouch", "pentouch");
        } else {
            canvasLayout.setOnTouchListener(null);
            Log.e("pentouch", "null");
        }
    }

    /**
     * Used when borders are off. It hides the layout and custom tools, the swap, fit, centre and
     * delete context actions, and the lock.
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

    /**
     * Set-up for a single photo, from the load task or after deleting down to one: the corner and
     * space bars go, and the blur, cascade and screen-mode tools appear.
     */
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
            // Zooms the collage out with a size of 45 in the plain formula, 1 - 45 / 200 = 0.775.
            // Setting the bar then runs the bar listener, which applies the same scale again.
            collageView.scaleMatrix(0, collageView.animMatrix, 45, false);
            if (spaceSeekBar != null) {
                spaceSeekBar.setProgress(45);
            }
        }
        // Builds a blurred background, from the pattern image or else the first photo, at the
        // stored blur level.
        collageView.refreshBackground(backgroundIndex, false);
        // A shape collage opens the layout panel. Otherwise, with borders on, the custom panel
        // opens; with borders off and no shape, no panel opens.
        if (hasShadow) {
            showToolPanel(0);
        } else if (!borderDisabled) {
            showToolPanel(3);
        }
        if (density <= 0.0f) {
            density = 1.0f;
        }
        // Border stroke of 9 divided by density, for example 3 at density 3.
        BorderStyle.strokeWidth = 9.0f / density;
    }

    /**
     * Calls refreshState on each StickerView child. closeEraser runs it after tearing the eraser
     * down.
     */
    private void resetStickers() {
        for (int index = 0; index < stickerContainer.getChildCount(); index++) {
            View child = stickerContainer.getChildAt(index);
            if (child instanceof StickerView) {
                ((StickerView) child).refreshState();
            }
        }
    }

    /**
     * shownStrokeCount counts the strokes still shown. Undo detaches the last shown stroke from the layout
     * but leaves it in canvasViews, so the list position is kept.
     */
    private void undoStroke() {
        // Clamp first, because shownStrokeCount can exceed the list size and the get below would then
        // throw.
        if (shownStrokeCount > canvasViews.size()) {
            shownStrokeCount = canvasViews.size();
        }
        // If nothing is left to undo, this does nothing and undoneStrokeCount is not bumped.
        if (shownStrokeCount > 0) {
            shownStrokeCount--;
            canvasLayout.removeView(canvasViews.get(shownStrokeCount)); // Remove last stroke
            canvasLayout.invalidate();
            // Counted so that drawNextPendingView can attach it again.
            undoneStrokeCount++;
        }
    }

    /**
     * Asks before discarding. The confirm button goes through exitAfterConfirm, which closes the
     * screen after the ad step.
     */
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

    /**
     * Logs a fixed message, then starts the activity for a result. A null intent is ignored.
     * SaveImageTask uses it for the save-and-share screen.
     */
    public static void startFragmentActivityForResultSafely(FragmentActivity fragmentActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        fragmentActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Keeps only the first shownStrokeCount strokes, so strokes that were undone are dropped before the
     * current stroke is appended. For example, with 5 strokes and shownStrokeCount 3 after two undos, this
     * returns 4 views and leaves shownStrokeCount at 4.
     */
    private ArrayList<CollageItemView> buildStrokeList() {
        // Clamps shownStrokeCount so the copy loop never reads past the end of canvasViews.
        if (shownStrokeCount > canvasViews.size()) {
            shownStrokeCount = canvasViews.size();
        }
        ArrayList<CollageItemView> list = new ArrayList<CollageItemView>();
        for (int i = 0; i < shownStrokeCount; i++) {
            list.add(canvasViews.get(i));
        }
        list.add(list.size(), activeCellView);  // Add current stroke
        shownStrokeCount++;
        return list;
    }

    /**
     * Starts a stroke when nothing is undone. Every stroke view draws with this one activity
     * paint, so it is set up here: round joins and caps, 12 px width, and alpha twice the
     * transparency bar, so 100 gives 200 of 255.
     */
    private void startNewStroke() {
        activeCellView = new CollageItemView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        paint.setAlpha((int) (penAlphaSeekBar.getProgress() * 2.0f));
        Log.e("pentouch", " int " + (int) (penAlphaSeekBar.getProgress() * 2.0f));

        // The view is attached and recorded in the history in the same step, so the list and the
        // layer stay in step.
        canvasLayout.addView(activeCellView);
        canvasViews.add(activeCellView);
        // After a new stroke, shownStrokeCount counts every stroke in the list.
        shownStrokeCount = canvasViews.size();
    }

    /**
     * Starts a stroke while strokes are undone. Same paint set-up as startNewStroke, then the view
     * is attached and canvasViews is rebuilt from buildStrokeList, which drops the undone strokes
     * and appends this one.
     */
    private void finishStroke() {
        activeCellView = new CollageItemView(this);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(penColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);
        paint.setAlpha((int) (penAlphaSeekBar.getProgress() * getAlphaMultiplier()));
        Log.e("pentouch", " int " + (int) (penAlphaSeekBar.getProgress() * getAlphaMultiplier()));

        canvasLayout.addView(activeCellView);
        // buildStrokeList reads shownStrokeCount before raising it, so it runs after the new view
        // exists and before canvasViews is replaced.
        ArrayList<CollageItemView> list = buildStrokeList();
        canvasViews.clear();
        canvasViews.addAll(list);
    }

    /**
     * Maps the 0 to 100 transparency bar onto paint alpha, which tops out at 200.
     */
    private float getAlphaMultiplier() {
        return 2f;
    }

    /**
     * Does nothing when no eraser is open, so myClickHandler can call it on every tap. With
     * saveSticker the erased bitmap becomes the sticker's source and its transform is refreshed.
     * Either way the view is removed, eraserView cleared and the edit tools shown again.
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
        // Alpha changed while the eraser was open carries back to the sticker, even when closing
        // without saving.
        editedSticker.setBitmapAlpha(eraserView.getBitmapAlpha());
        canvasContainer.removeView(eraserView);
        eraserView = null;
        bannerLayout.setVisibility(View.GONE);
        editToolsLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds an eraser view from editedSticker, copies its alpha and swaps the edit tools for the
     * eraser bar. The bars are restored 50 ms later by a task posted to the eraser view.
     */
    private void openEraser() {
        eraserView = new StickerEraserView(this, editedSticker);
        eraserView.setBitmapAlpha(editedSticker.getBitmapAlpha());
        eraserView.setUndoRedoStageChangeListener(eraserListener);

        // Added to canvasContainer, above the sticker being edited.
        canvasContainer.addView(eraserView);
        bannerLayout.setVisibility(View.VISIBLE);
        editToolsLayout.setVisibility(View.GONE);
        final CollageArtActivity activity = this;
        eraserView.postDelayed(new Runnable() {
            @Override
            public final void run() {
                activity.initEraserControls();
            }
        }, 50L);
        refreshStickers();

        // Undo and redo start disabled, and eraserListener enables them as the eraser's history
        // changes.
        findViewById(R.id.btn_eraser_undo).setEnabled(false);
        findViewById(R.id.btn_eraser_redo).setEnabled(false);
        findViewById(R.id.ll_sticker_edit_eraser).bringToFront();
    }

    /**
     * Photo count used to pick the thumbnail group in onCreate. No id list means the single-image
     * path, counted as 1. The load task may still end with fewer photos after failed loads.
     */
    int countPhotoIds(Bundle bundle) {
        long[] longArray = bundle.getLongArray("photo_id_list");
        return longArray == null ? 1 : longArray.length;
    }

    /**
     * Returns a matrix only when the current layout has exactly one cell: that cell's matrix
     * followed by the collage zoom. A null anywhere on the way, or more than one cell, gives null,
     * which applyMatrixToStickers and the touch-up listeners treat as nothing to apply.
     */
    Matrix buildCollageMatrix() {
        if (collageView == null || collageView.cellGroups == null || collageView.cellGroups.get(collageView.currentIndex).cells == null
                || collageView.cellGroups.get(collageView.currentIndex).cells[0] == null || collageView.cellGroups.get(collageView.currentIndex).cells.length > 1) {
            return null;
        }
        stickerMatrix.set(collageView.cellGroups.get(collageView.currentIndex).cells[0].matrix);
        stickerMatrix.postConcat(collageView.animMatrix);
        return stickerMatrix;
    }

    /**
     * Closes the tool panel, flips the lock and refreshes every cell of every group under the new
     * value, then re-places stickers for a single-cell collage.
     */
    void toggleLock() {
        showToolPanel(10);
        isGridLocked = !isGridLocked;
        updateLockIcon();
        collageView.refreshAllCells();
        applyMatrixToStickers(buildCollageMatrix());
        collageView.invalidate();
    }

    /**
     * Creates the pattern and colour panel with CollageCallback as its listener. colorRecycler
     * gets a horizontal manager only when it is first found, while patternContainer is looked up
     * on every call.
     */
    void initPatternPicker() {
        if (colorRecycler == null) {
            colorRecycler = findViewById(R.id.recyclerView_color);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(appContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            colorRecycler.setLayoutManager(linearLayoutManager);
        }
        patternContainer = findViewById(R.id.pattern_container);
        // A new CollagePanel replaces any earlier one on each call, starting from selectedPattern.
        patternPanel = new CollagePanel(this, new CollageCallback(), patternContainer, colorContainer, colorRecycler, getResources().getColor(R.color.bg_main4), selectedPattern);
        patternPanel.initView(this, getResources().getColor(R.color.bg_main4), selectedPattern);
    }

    /**
     * Linear map of a percentage onto the range from to to: 50 with 0 and 100 gives 50. Values
     * outside 0 to 100 extrapolate past the ends.
     */
    public float interpolate(int percent, float from, float to) {
        return ((to - from) * percent / 100f) + from;
    }

    /**
     * Locked hides the fit action and unlocked shows it again. Only this method uses the _sel lock
     * drawables.
     */
    void updateLockIcon() {
        if (isGridLocked) {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_locked_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.GONE);
        } else {
            lockButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ric_unlock_sel, 0, 0);
            findViewById(R.id.button_collage_context_fit).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds the tapped sticker item to the container. The delete and zoom icons are decoded once
     * and shared by every sticker.
     */
    @Override
    public void onItemClick(StickerItem stickerItem, int type)

    {
        if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ric_delete);
        }
        if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ric_zoom);
        }
        StickerView stickerView;
        // Kind 0 goes through loadResource with the item's imageUrl, kind 2 through loadFile with
        // its fileName. Other kinds add nothing, and a failed load shows a toast and adds nothing.
        if (stickerItem.getKind() == 0) {
            Bitmap bitmap = BitmapLoader.loadResource(this, stickerItem.imageUrl, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView(activity, bitmap, null, deleteIcon, zoomIcon, stickerItem.imageUrl, null);
        } else if (stickerItem.getKind() == 2) {
            Bitmap bitmap = BitmapLoader.loadFile(stickerItem.fileName, -1);
            if (bitmap == null) {
                Toast.makeText(this, getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
                return;
            }
            stickerView = new StickerView(activity, bitmap, null, deleteIcon, zoomIcon, String.valueOf(stickerItem.resourceId), stickerItem.fileName);
        } else {
            return;  // Unsupported kind
        }
        // Each sticker gets the container-wide selection listener and the edit-mode listener
        // before it is added, and is then fitted and selected.
        stickerView.setTextAndStickerSelectedListener(StickerFragmentHelper.createStickerListener(this.stickerContainer));
        stickerView.setStickerViewEditModeListener(pickListener);
        stickerContainer.addView(stickerView);
        fitStickerToScreen(stickerView);
    }

    /**
     * Shows tool panel op in the flipper, whose child index equals op for 0 to 8. Op 10 shows
     * child 9, which holds no tool. Any other value only runs the common first steps.
     */
    void showToolPanel(int op) {
        ViewFlipper viewFlipper = this.viewFlipper;
        if (viewFlipper == null) {
            return;
        }
        // Highlights the layout tool and detaches the pen listener first. Each branch then
        // highlights its own item, so only op 0 keeps this highlight.
        selectToolbarItem(0);
        int current = viewFlipper.getDisplayedChild();

        // Moving away from anything but child 1 puts the colour list back behind the pattern list.
        if (current != 1) {
            hideColorContainer();
        }

        if (op == 0) {
            if (current == 0) {
                return;
            }
            // The layout panel is always entered with slideIn and fadeOut, whichever child was
            // showing.
            this.viewFlipper.setInAnimation(this.slideInAnimation);
            this.viewFlipper.setOutAnimation(this.fadeOutAnimation);
            this.viewFlipper.setDisplayedChild(0);

        } else if (op == 1) {
            selectToolbarItem(1);
            // Already showing: only the highlight changes and nothing animates.
            if (current == 1) {
                return;
            }
            // The animation pair depends on the child being left: child 1 from child 0 uses fadeIn
            // with slideOut, and from any other child slideIn with fadeOut.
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
            // Child 2 from child 0 or 1 uses fadeIn and slideOut; from a later child it uses
            // slideIn and fadeOut.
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
            // Child 4 from child 0 uses fadeIn and slideOut; from any other child it uses slideIn
            // and fadeOut.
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
            // From a lower child the pair is fadeIn and slideOut, from a higher one slideIn and
            // fadeOut. Ops 6 to 8 follow the same rule.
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
        // Op 10 clears every highlight, which also detaches the pen listener, and flips to child 9
        // with fadeIn and slideOut.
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
     * Records which button opened the panel, so myClickHandler can close it on a second tap.
     * Closing with op 10 stores -1 instead, so the next tap on any button opens its panel.
     */
    void setToolAndShow(int tool, int value) {
        if (tool == 10) {
            value = -1;
        }
        lastIndex = value;
        showToolPanel(tool);
    }

    /**
     * Colour wheel for a custom pen colour. It starts at white, live changes are ignored, OK
     * applies the colour through onColorPicked and Cancel does nothing.
     */
    public void showPenColorDialog() {
        final CollageArtActivity activity = this;
        ColorDialogBuilder.with(this)
                .setTitle("Choose color")
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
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
     * Turns a fitImage result into a centred toast: 1 maximum zoom, 2 minimum zoom, 3 left, 4
     * right, 5 top and 6 bottom limit. Any other code, including -1 from rotatePiece with no
     * active cell, shows nothing.
     */
    void handleTransformResult(int op) {
        String message;
        if (op == 1) {
            message = getString(R.string.collage_lib_maximum_zoom);
        } else if (op == 2) {
            message = getString(R.string.collage_lib_minimum_zoom);
        } else if (op == 6) {
            message = getString(R.string.collage_lib_max_bottom);
        } else if (op == 5) {
            message = getString(R.string.collage_lib_max_top);
        } else if (op == 4) {
            message = getString(R.string.collage_lib_max_right);
        } else if (op != 3) {
            message = null;
        } else {
            message = getString(R.string.collage_lib_max_left);
        }
        if (message != null) {
            Toast toast = Toast.makeText(appContext, message, Toast.LENGTH_SHORT);
            // Centred, with the default offsets halved.
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
        }
    }

    /**
     * Click handler for the toolbar, ratio, context and header buttons. Every tap first closes an
     * open eraser without saving and deselects the edited sticker. The first chain handles tools
     * and header actions; the second, independent chain runs actions on the selected piece.
     */
    public void myClickHandler(View view) {
        closeEraser(false);

        if (editedSticker != null)
            editedSticker.setViewSelected(false);

        int id = view.getId();
        // A second tap on the button whose panel is open closes the panel.
        if (lastIndex == id) {
            setToolAndShow(10, id);
        } else if (id == R.id.button_collage_layout) {
            setToolAndShow(0, id);
        } else if (id == R.id.button_collage_ratio) {
            setToolAndShow(4, id);
        } else if (id == R.id.button_collage_blur) {
            // Blur rebuilds a plain blurred background at the stored level; applyBlur then sets
            // the blur bar to that level times four.
            collageView.refreshBackground(backgroundIndex, false);
            setToolAndShow(5, id);
            collageView.applyBlur();
        } else if (id == R.id.button_collage_cascade) {
            // Cascade rebuilds the background in mode 2 with nested copies. With borders on,
            // outside layout mode 2, it also pushes the size bar to its maximum.
            collageView.refreshBackground(backgroundIndex, true);
            setToolAndShow(6, id);
        } else if (id == R.id.button_collage_background) {
            setToolAndShow(2, id);
        } else if (id == R.id.button_collage_custom) {
            setToolAndShow(3, id);
        } else if (id == R.id.button_collage_border) {
            setToolAndShow(7, id);
        } else if (id == R.id.button_collage_context_swap) {
            // Two cells swap at once. With more, a hint appears and isSwapping makes the next
            // tapped cell swap with the current one.
            if (collageView.cellGroups.get(collageView.currentIndex).cells.length == 2) {
                collageView.swapPieces(0, 1);
            } else {
                swapWarningView.setVisibility(View.VISIBLE);
                isSwapping = true;
            }
        } else if (id == R.id.button_collage_context_delete) {
            // applyButton is the delete context button. It stays selected until the delete is
            // confirmed.
            applyButton.setSelected(true);
            showDeleteDialog();
        } else if (id == R.id.button_collage_context_crop) {
            // Crop opens only with an active cell and works on that cell's bitmap in the current
            // layout group.
            if(collageView != null && collageView.activeCell >= 0) {
              showCropFragment(collageView.cellGroups.get(collageView.currentIndex).cells[collageView.activeCell].getBitmap());
            }

        } else if (id == R.id.button_save_collage_image) {
            // Setting isCollageSaved lets onBackPressed finish without the discard prompt after a
            // save.
            isCollageSaved = true;
            setToolAndShow(10, id);
            // Action 3: export, then an ad step and the save-and-share screen.
            new SaveImageTask().execute(3);
        } else if (id == R.id.button_cancel_collage_image) {
            confirmDiscardChanges();
        }
        else if (id == R.id.button11) {
            // Each ratio button sets aspectX to aspectY, lays the pieces out again at the display
            // size and highlights its button. For example 16:9 gives aspectY / aspectX = 0.5625,
            // so a 1080 px wide screen gets a 1080 by 607 collage.
            aspectX = 1;
            aspectY = 1;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(0);
        } else if (id == R.id.button21) {
            aspectX = 2;
            aspectY = 1;

           collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(1);
        } else if (id == R.id.button12) {
            aspectX = 1;
            aspectY = 2;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(2);
        } else if (id == R.id.button32) {
            aspectX = 3;
            aspectY = 2;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(3);
        } else if (id == R.id.button23) {
            aspectX = 2;
            aspectY = 3;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(4);
        } else if (id == R.id.button43) {
            aspectX = 4;
            aspectY = 3;

            collageView.relayoutPieces(canvasSize, screenHeight);
           highlightTabButton(5);
        } else if (id == R.id.button34) {
            aspectX = 3;
            aspectY = 4;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(6);
        } else if (id == R.id.button45) {
            aspectX = 4;
            aspectY = 5;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(7);
        } else if (id == R.id.button57) {
            aspectX = 5;
            aspectY = 7;

            collageView.relayoutPieces(canvasSize, screenHeight);
           highlightTabButton(8);
        } else if (id == R.id.button169) {
            aspectX = 16;
            aspectY = 9;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(9);
        } else if (id == R.id.button916) {
            // 9:16 gives a ratio of 1.78, which computeFitScale caps at 1.25 while borders are on,
            // so a 1080 px screen gets a collage of 759 by 1350.
            aspectX = 9;
            aspectY = 16;

            collageView.relayoutPieces(canvasSize, screenHeight);
            highlightTabButton(10);
        } else if (id == R.id.hide_select_image_warning) {
            // Dismisses the swap hint and cancels the pending swap.
            swapWarningView.setVisibility(View.INVISIBLE);
            isSwapping = false;
        } else if (id == R.id.hide_select_image_warning_filter) {
            filterWarningView.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        } else if (id == R.id.hide_color_container) {
            hideColorContainer();
        } else if (id == R.id.btn_sticker_shop) {
            // A missing network and missing shop items give the same toast. The request code must
            // match the check in onActivityResult.
            if (AppUtils.isNetworkAvailable(this)) {
                if (AppData.editState != null && AppData.editState.getItems() != null) {
                    // The shop is opened as the sticker shop, not the frame shop, and also gets
                    // the request code in its extras.
                    Intent intent = new Intent(this, ShopActivity.class);
                    intent.putExtra("is_frame_shop", false);
                    intent.putExtra("request", shopRequestCode);
                    startActivityForResult(intent, shopRequestCode);
                } else {
                    Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                            .show();
                }

            } else {
                Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.button_mirror_text) {
            // Creates the overlay manager on first use, then opens the text editor in the text
            // container over the stickers.
            if (layerController == null) {
                layerController = new OverlayManager();
            }

            layerController.openTextEditor(fragmentActivity, stickerContainer, textFragmentContainerId);
            // showStickerPanel closes the tool panels; the text item is highlighted afterwards.
            showStickerPanel();
            selectToolbarItem(9);
        } else if (id == R.id.button_mirror_pen) {
            setToolAndShow(8, id);
        } else if (id == R.id.button_mirror_sticker) {
            setToolAndShow(1, id);
        }

        // Actions on the selected collage piece
        if (id == R.id.button_collage_context_fit) {
            // Context buttons pass a code to rotatePiece, which hands it to the active cell's
            // fitImage: fit 0, centre 1, right 2, left 3, horizontal flip 4, vertical flip 5, then
            // 6 and 7, zoom 8 and 9, and moves 10 to 13. Only the zoom and move results become
            // toasts.
            collageView.rotatePiece(0);
        } else if (id == R.id.button_collage_context_center) {
            centerButton.setSelected(true);
            collageView.rotatePiece(1);
        } else if (id == R.id.button_collage_context_rotate_left) {
            collageView.rotatePiece(3);
        } else if (id == R.id.button_collage_context_rotate_right) {
            collageView.rotatePiece(2);
        } else if (id == R.id.button_collage_context_flip_horizontal) {
            collageView.rotatePiece(4);
        } else if (id == R.id.button_collage_context_flip_vertical) {
            collageView.rotatePiece(5);
        } else if (id == R.id.button_collage_context_rotate_negative) {
            collageView.rotatePiece(6);
        } else if (id == R.id.button_collage_context_rotate_positive) {
            collageView.rotatePiece(7);
        } else if (id == R.id.button_collage_context_zoom_in) {
            handleTransformResult(collageView.rotatePiece(8));
        } else if (id == R.id.button_collage_context_zoom_out) {
            handleTransformResult(collageView.rotatePiece(9));
        } else if (id == R.id.button_collage_move) {
            // The move pad toggles, and the move button's icon shows whether it is open.
            if (findViewById(R.id.layout_move).getVisibility() == View.VISIBLE) {
                findViewById(R.id.layout_move).setVisibility(View.GONE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ric_move, 0, 0);
            } else {
                findViewById(R.id.layout_move).setVisibility(View.VISIBLE);
                moveButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0,R.drawable.ric_move_active, 0, 0);
            }
        } else
        if (id == R.id.button_collage_context_move_left) {

            handleTransformResult(collageView.rotatePiece(10));
        } else if (id == R.id.button_collage_context_move_right) {

            handleTransformResult(collageView.rotatePiece(11));
        } else if (id == R.id.button_collage_context_move_up) {

            handleTransformResult(collageView.rotatePiece(12));
        } else if (id == R.id.button_collage_context_move_down) {

            handleTransformResult(collageView.rotatePiece(13));
        } else if (id == R.id.button_collage_grid_lock) {
            // Unlocking asks first, through ConfirmClickListener; locking happens at once.
            if (isGridLocked) {
                new AlertDialog.Builder(appContext)
                        .setMessage(R.string.collage_lib_unlock_message)
                        .setPositiveButton("Ok", clickListener)
                        .setNegativeButton("cancel", clickListener)
                        .show();

            } else {
                toggleLock();
            }
        } else if (id == R.id.button_collage_pattern_image) {
            // Request code 244 is the one onActivityResult checks for pattern images. The last
            // argument joins a fixed package prefix and the file_provider_name string resource.
            BitmapLoader.pickImage(activity, 244,
                    "sweet.face.camera.live.filter.selfie" + getString(R.string.file_provider_name));
        } else if (id == R.id.button_collage_screen_mode) {
            // Cycles layoutMode 0, 1, 2 and back through toggleScreenMode.
            collageView.toggleScreenMode();
            if (screenModeButton == null) {
                screenModeButton = findViewById(R.id.button_collage_screen_mode);
            }

            // layoutMode is read after the toggle, so the icon and label describe the mode just
            // entered.
            if (collageView.layoutMode == 0) {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.rinstagram_sel,0,0);
                screenModeButton.setText(R.string.instagram);
            } else if (collageView.layoutMode == 1) {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ric_origin_sel,0,0);
                screenModeButton.setText(R.string.hdr_fx_original);
                highlightTabButton(0);
            } else {
                screenModeButton.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ric_collage_square,0,0);
                screenModeButton.setText(R.string.square);
            }
        }
        // Both run after every tap, whichever branch was taken.
        AdManager.registerAction();
        AppUtils.trackClick(appContext);
    }

    /**
     * Reuses the fragment tagged crop_fragment when there is one. The listener and bitmap are set
     * on every call, because onCropApplied clears the listener; a new fragment also gets the
     * intent extras as its arguments.
     */
    void showCropFragment(Bitmap bitmap) {
        View container = findViewById(R.id.crop_fragment_container);
        container.bringToFront();
        FragmentManager fm = getSupportFragmentManager();

        cropFragment = (CropFragment) fm.findFragmentByTag("crop_fragment");
        if (cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(cropListener);
            cropFragment.setBitmap(bitmap);
            cropFragment.setArguments(getIntent().getExtras());
            fm.beginTransaction()
                    .add(R.id.crop_fragment_container, cropFragment, "crop_fragment")
                    .commitAllowingStateLoss();
        } else {
            cropFragment.setCropListener(cropListener);
            cropFragment.setBitmap(bitmap);
        }
    }

    /**
     * Adds the sticker panel once. After recreation the fragment found by tag is reused rather
     * than adding a second one.
     */
    void showShopFragment() {
        if (stickerFragment != null) {
            return;
        }
        FragmentManager fragManager = getSupportFragmentManager();
        stickerFragment = (StickerFragment) fragManager.findFragmentByTag("ShopFragmentTab");
        if (stickerFragment == null) {
            stickerFragment = StickerFragment.newInstance(getIntent().getExtras(), true);
            fragManager.beginTransaction()
                    .add(R.id.fml_collage_sticker_shop_container, stickerFragment, "ShopFragmentTab")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled picks and other result codes are ignored.
        if (requestCode == 244 && resultCode == RESULT_OK) {
            if (patternPanel == null) {
                initPatternPicker();
            }
            // Checked again because initPatternPicker is not relied on to set patternPanel.
            if (patternPanel != null) {
                patternPanel.onImagePicked(resultCode, intent);
                View layout = findViewById(R.id.button_collage_blur);
                if (layout != null && layout.getVisibility() != View.VISIBLE) {
                    // Shows a blur tool that was hidden, with the bar at the current level.
                    // progress / 4 is the radius SeekBarListener uses, so level 5 shows as 20.
                    blurBar.setProgress(backgroundIndex * 4);
                    layout.setVisibility(View.VISIBLE);
                }
                // The blur panel opens whether or not the button was already visible.
                showToolPanel(5);
            }
        } else if (requestCode == shopRequestCode && resultCode == RESULT_OK && intent != null) {
            String data = intent.getStringExtra("is_use_sticker");
            boolean isDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);
            int position;
            // A finished download loads the stickers, refreshes the adapters and selects the
            // returned position. Otherwise a non-empty sticker name is selected directly. Both are
            // skipped while stickerFragment is null.
            if (isDownloadCompleted) {
                if (stickerFragment != null) {
                    position = stickerFragment.loadStickers(data);
                    stickerFragment.refreshAdapters();
                    stickerFragment.selectPosition(position);
                }
            } else if (data != null && !data.equals("")) {
                if (stickerFragment != null) {
                    stickerFragment.selectSticker(data);
                }
            }
        }
    }

    /**
     * Back closes the innermost open thing first. While the sticker edit area shows, it only ever
     * steps back inside the sticker tools and never leaves the screen.
     */
    @Override
    public void onBackPressed() {

        if (canvasContainer.isShown()) {
            if (filterLayout.isShown()) {
                editToolsLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.GONE);
            } else if (bannerLayout.isShown()) {
                closeEraser(false);
            } else if (editToolsLayout.isShown()) {
                if (editedSticker != null) {
                    editedSticker.setViewSelected(false);
                    return;
                } else {
                    return;
                }
            } else if (blendPanel.isShown()) {
                editToolsLayout.setVisibility(View.VISIBLE);
                blendPanel.setVisibility(View.GONE);
                return;
            } else if (effectPanel.isShown()) {
                editToolsLayout.setVisibility(View.VISIBLE);
                effectPanel.setVisibility(View.GONE);
                return;
            } else if (blurLayout.isShown()) {
                editToolsLayout.setVisibility(View.VISIBLE);
                blurLayout.setVisibility(View.GONE);
                return;
            } else {
                return;
            }
        } else {
             // Outside sticker editing, missing helpers are created and each overlay gets a chance
             // to consume back, in this order: text editor or collage panel, crop, overlay
             // fragment, filter helper, then the sticker container.
             if (filterTool == null) {
                filterTool = new StickerFragmentHelper();
            }
            if (layerController == null) {
                layerController = new OverlayManager();
            }
            if (layerController.handleEditorBack(fragmentActivity) || CollagePanel.handleBack(this)) {
                return;
            }
            if (cropFragment != null && cropFragment.isVisible()) {
                cropFragment.close();
                return;
            }
            if (layerController != null && layerController.handleFragmentBack(fragmentActivity)) {
                Log.e("onBackPressed", "onBackPressed");
                return;
            }
            if (filterTool != null && filterTool.handleBack()) {
                return;
            }
            if (stickerContainer != null && OverlayManager.handleContainerBack(stickerContainer)) {
                return;
            }
            // After that come the open colour list, a pending swap, a selected cell, the filter
            // hint, an open tool panel and the context menu, each of which only closes itself.
            if (colorContainer.getVisibility() == View.VISIBLE) {
                hideColorContainer();
                return;
            }
            if (isSwapping) {
                swapWarningView.setVisibility(View.INVISIBLE);
                isSwapping = false;
            } else if (collageView != null && collageView.activeCell >= 0) {
                collageView.refreshCollage();
            } else if (filterWarningShown) {
                filterWarningView.setVisibility(View.INVISIBLE);
                filterWarningShown = false;
            } else if (viewFlipper != null && viewFlipper.getDisplayedChild() != 9) {
                setToolAndShow(10, -1);
                return;
            } else if (contextMenu != null && contextMenu.getVisibility() == View.VISIBLE) {
                contextMenu.setVisibility(View.INVISIBLE);
                return;
            } else if (isCollageSaved) {
                activity.finish();
                return;
            } else {
                confirmDiscardChanges();
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Pen panel buttons. The transparency view and the colour list replace each other, left and
     * right are undo and redo, and OK closes the pen panel, which also detaches the drawing
     * listener.
     */
    public void onClickPent(View v) {
        int id = v.getId();
        if (id == R.id.btn_transparent_pen) {
            if (penTransparencyView.getVisibility() != View.VISIBLE) {
                penTransparencyView.setVisibility(View.VISIBLE);
                colorList.setVisibility(View.GONE);
                return;
            } else {
                penTransparencyView.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_pen_color) {
            if (findViewById(R.id.list_color).getVisibility() != View.VISIBLE) {
                findViewById(R.id.list_color).setVisibility(View.VISIBLE);
                penTransparencyView.setVisibility(View.GONE);
            } else {
                findViewById(R.id.list_color).setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_pen_left) {
            undoStroke();
        } else if (id == R.id.btn_pen_right) {
            drawNextPendingView();
        } else if (id == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");

            setToolAndShow(10, R.id.button_mirror_pen);
        }
    }

    /**
     * Order matters here: the layout is set before readWhereFrom and every view lookup,
     * initPatternPicker must create patternPanel before its adapter is read, and the load task is
     * started with the extras and the saved state.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Display display = getWindowManager().getDefaultDisplay();
        // canvasSize holds the display width and screenHeight holds the display height, both in
        // pixels.
        canvasSize = display.getWidth();
        screenHeight = display.getHeight();

        AppUtils.intituteAll(appContext);
        // Top and bottom space of 92 dp and 140 dp in pixels, for example 276 and 420 at density
        // 3. computeOffsets centres the collage between them.
        panelWidthSmall = 92.0f * (getResources().getDisplayMetrics().density);
        bottomInset = 140.0f * (getResources().getDisplayMetrics().density);
        this.density = getResources().getDisplayMetrics().density;

        Bundle bundle = getIntent().getExtras();
        setContentView(R.layout.ractivity_collage_art);
        readWhereFrom();
        FrameLayout sponsorContainer = findViewById(R.id.fml_collage_sponsor);
        AdHelper.loadAd(this, sponsorContainer, 1);
        sponsorContainer.bringToFront();

        collageHelper = new ActivityHelper(this);
        // Count from the id list, used to choose layout thumbnails before any photo is loaded.
        int count = countPhotoIds(bundle);

        titleText = findViewById(R.id.textView_header);
        cornerSeekBar = findViewById(R.id.seekbar_round);
        // These bars all share seekListener, which branches on the bar id.
        cornerSeekBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, cornerSeekBar);
        paddingSeekBar = findViewById(R.id.seekbar_padding);
        paddingSeekBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, paddingSeekBar);
        spaceSeekBar = findViewById(R.id.seekbar_size);
        spaceSeekBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, spaceSeekBar);
        blurBar = findViewById(R.id.seekbar_collage_blur);
        blurBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, blurBar);
        borderBar = findViewById(R.id.seekbar_collage_border);
        borderBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, borderBar);
        cascadeBlurSeekBar = findViewById(R.id.seekbar_collage_blur_cascade);
        cascadeBlurSeekBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, cascadeBlurSeekBar);
        cascadeNumberSeekBar = findViewById(R.id.seekbar_cascade_number);
        cascadeNumberSeekBar.setOnSeekBarChangeListener(seekListener);
        AppUtils.bindSeekBar(this, cascadeNumberSeekBar);

        collageRecycler = findViewById(R.id.recyclerView_grid);
        this.backgroundColor = this.getResources().getColor(R.color.bg_main4);
        this.accentColor = this.getResources().getColor(R.color.red_main);
        LinearLayoutManager layoutManager = new LinearLayoutManager(appContext);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        collageRecycler.setLayoutManager(layoutManager);
        // Indexed by count minus one, so count has to be between 1 and 15 here.
        int[] collageDrawables = collageDrawableGroups[count - 1];
        // Tapping a thumbnail switches collageView to that layout variant; the thumbnail position
        // is the cell-group index.
        thumbnailAdapter = new LayoutModel(collageDrawables, new LayoutModel.LayoutSelectListener() {
            @Override
            public void onLayoutSelected(int index) {
                collageView.setCurrentIndex(index);
            }
        }, backgroundColor, accentColor, false, true);
        collageRecycler.setAdapter(thumbnailAdapter);
        collageRecycler.setItemAnimator(new DefaultItemAnimator());

        viewFlipper = findViewById(R.id.collage_view_flipper);
        // Child 9 holds no tool, the same child showToolPanel(10) shows, so the editor opens with
        // every panel closed.
        viewFlipper.setDisplayedChild(9);
        // setup recyclerview

        RecyclerView collageColorRecycler = findViewById(R.id.recyclerView_pattern);
        // Pattern thumbnails. The adapter comes from patternPanel, which initPatternPicker creates
        // just before it is read.
        LinearLayoutManager patternLayoutManager = new LinearLayoutManager(appContext);
        patternLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorContainer = findViewById(R.id.color_container);
        collageColorRecycler.setLayoutManager(patternLayoutManager);
        initPatternPicker();
        // patternPanel is dereferenced here, so initPatternPicker must have set it on the line
        // before.
        collageColorRecycler.setAdapter(patternPanel.patternAdapter);
        collageColorRecycler.setItemAnimator(new DefaultItemAnimator());

        // Init Color RecyclerView
        colorRecycler = findViewById(R.id.recyclerView_color);
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(appContext);
        colorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        colorRecycler.setLayoutManager(colorLayoutManager);

        if (AppNameHolder.isRtl(this)) {
            final HorizontalScrollView scrollView = findViewById(R.id.collage_footer_scrollview);
            scrollView.bringToFront();
            // Right-to-left layouts: scroll the footer to its far end, then back to the left.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.scrollTo(scrollView.getChildAt(0).getMeasuredWidth(), 0);
                }
            }, 350);
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(HorizontalScrollView.FOCUS_LEFT);
                }
            }, 1500);
        }

        // The task decodes the photos and builds collageView. This activity is passed as the click
        // listener set on the collage view.
        new LoadImagesTask().withOnClickListener(this).execute(new Bundle[]{bundle, savedInstanceState});

        applyButton = findViewById(R.id.button_collage_context_delete);
        cancelButton = findViewById(R.id.button_collage_context_swap);
        cascadeButton = findViewById(R.id.button_collage_cascade);
        screenModeButton = findViewById(R.id.button_collage_screen_mode);
        centerButton = findViewById(R.id.button_collage_context_center);
        applyButton2 = findViewById(R.id.button_collage_context_fit);
        cropButton = findViewById(R.id.button_collage_context_crop);
        doneButton = findViewById(R.id.button_collage_context_rotate_left);
        flipButton = findViewById(R.id.button_collage_context_rotate_right);
        redoButton = findViewById(R.id.button_collage_context_flip_horizontal);
        deleteButton = findViewById(R.id.button_collage_context_flip_vertical);
        copyButton = findViewById(R.id.button_collage_context_zoom_in);
        flipButton2 = findViewById(R.id.button_collage_context_zoom_out);
        moveButton = findViewById(R.id.button_collage_move);
        lockButton = findViewById(R.id.button_collage_grid_lock);
        initPenViews();

        canvasFrame = findViewById(R.id.fl_sticker_edit);
        canvasContainer = findViewById(R.id.fl_eraser_sticker);
        editToolsLayout = findViewById(R.id.ll_sticker_edit_option);
        bannerLayout = findViewById(R.id.ll_sticker_edit_eraser);
        filterLayout = findViewById(R.id.ll_sticker_edit_transparent);
        counterText = findViewById(R.id.tvSizeCount);
        eraserHardnessText = findViewById(R.id.tvHardnessCount);
        eraserSizeSeek = findViewById(R.id.seekbar_size_cut);
        eraserHardnessSeek = findViewById(R.id.seekbar_hardness_cut);
        // Starting values only; initEraserControls sets both bars from preferences whenever the
        // eraser opens.
        eraserSizeSeek.setProgress(25);
        eraserHardnessSeek.setProgress(75);
        opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        blurSeekBar = findViewById(R.id.seekbar_sticker_blur);
        circleSizePaint = findViewById(R.id.circleSize);
        circleSizePaint.setShow(false);
        backButton = findViewById(R.id.btnBackEraser);
        eraseModeButton = findViewById(R.id.layout_eraser);
        restoreModeButton = findViewById(R.id.layout_redraw);
        blurModeButton = findViewById(R.id.layout_zoom);
        blurModeIcon = findViewById(R.id.btn_zoom_cut);
        eraseModeIcon = findViewById(R.id.btn_eraser_cut);
        eraseModeIcon.setSelected(true);
        redrawCutButton = findViewById(R.id.btn_redraw_cut);
        // Needs eraserSizeSeek, eraserHardnessSeek and circleSizePaint, all found above.
        bindEraserSeekBars();
        bindToolbarClicks();
        opacitySeekBar = findViewById(R.id.seekbar_sticker_opacity);
        AppUtils.bindSeekBar(this, opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekListener);
        // Sticker effect panels and their bars. Every bar here uses seekListener.
        blendPanel = findViewById(R.id.ll_sticker_edit_motion_blur);
        blurLayout = findViewById(R.id.ll_sticker_edit_blur);
        effectPanel = findViewById(R.id.ll_sticker_edit_focal_zoom);
        motionBlurDistanceBar = findViewById(R.id.seekbar_sticker_motion_blur_distance);
        motionBlurDistanceBar.setOnSeekBarChangeListener(seekListener);
        motionBlurAngleSeekBar = findViewById(R.id.seekbar_sticker_motion_blur_angle);
        motionBlurAngleSeekBar.setOnSeekBarChangeListener(seekListener);
        focalZoomHorizontalSeekBar = findViewById(R.id.seekbar_sticker_focal_zoom_horizontal);
        focalZoomHorizontalSeekBar.setOnSeekBarChangeListener(seekListener);
        focalZoomVerticalBar = findViewById(R.id.seekbar_sticker_focal_zoom_vertical);
        focalZoomVerticalBar.setOnSeekBarChangeListener(seekListener);
        blurSeekBar = findViewById(R.id.seekbar_sticker_blur);
        blurSeekBar.setOnSeekBarChangeListener(seekListener);
    }

    /**
     * Releases the bitmaps held by this screen: the source photos, each group's shapes, the view's
     * piece bitmaps, the chosen pattern image and the blur helper.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Source photos first; any null entry is skipped.
        if (bitmaps != null) {
            for (int i = 0; i < bitmaps.length; i++) {
                if (bitmaps[i] != null) {
                    bitmaps[i].recycle();
                }
            }
        }

        if (collageView != null) {
            // The shapes of every group are released, skipping null entries.
            if (collageView.cellGroups != null) {
                for (int i = 0; i < collageView.cellGroups.size(); ++i) {
                    for (int j = 0; j < collageView.cellGroups.get(i).shapes.length; ++j) {
                        if (collageView.cellGroups.get(i).shapes[j] != null) {
                            collageView.cellGroups.get(i).shapes[j].release();
                        }
                    }
                }
            }

            // Piece bitmaps are recycled unless already recycled, and their slots cleared.
            if (collageView.pieceBitmaps != null) {
                for (int i = 0; i < collageView.pieceBitmaps.length; i++) {
                    if (collageView.pieceBitmaps[i] != null) {
                        if (collageView.pieceBitmaps[i] != null && !collageView.pieceBitmaps[i].isRecycled()) {
                            collageView.pieceBitmaps[i].recycle();
                        }
                        collageView.pieceBitmaps[i] = null;
                    }
                }
            }
        }

        // The chosen pattern image is recycled too.
        if (patternPanel != null && patternPanel.selectedBitmap != null) {
            patternPanel.selectedBitmap.recycle();
        }

        // The blur helper is destroyed last.
        if (collageView != null && collageView.blendHelper != null) {
            collageView.blendHelper.destroy();
        }

    }

    /**
     * Sticker edit buttons. Each effect button hides the edit tools, shows its own panel and sets
     * the bars from the edited sticker; each done button reverses that. The values themselves are
     * applied by SeekBarListener.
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
            // Blur is stored as a radius and shown through AppUtils.toProgress. SeekBarListener
            // converts back with AppUtil.toBlurRadius.
            this.blurSeekBar.setProgress(AppUtils.toProgress(this.editedSticker.getBlurSticker()));
        } else if (id == R.id.btn_sticker_motion_blur) {
            this.editToolsLayout.setVisibility(View.GONE);
            this.blendPanel.setVisibility(View.VISIBLE);
            // Distance is shown in tenths, so 2.5 shows as 25, and the bar's maximum of 50 covers
            // distances 0 to 5.
            this.motionBlurDistanceBar.setProgress((int) (10.0f * this.editedSticker.getMotionBlurDistance()));
            this.motionBlurDistanceBar.setMax(50);
            // The angle bar steps by 0.45 degrees, as SeekBarListener reads it, so 45 degrees show as 100.
            this.motionBlurAngleSeekBar.setProgress((int) (this.editedSticker.getMotionBlurAngle() / 0.45f));
        } else if (id == R.id.btn_sticker_focal_zoom) {
            this.editToolsLayout.setVisibility(View.GONE);
            this.effectPanel.setVisibility(View.VISIBLE);
            this.focalZoomHorizontalSeekBar.setProgress(this.editedSticker.getFocalZoomHorizontal());
            this.focalZoomVerticalBar.setProgress(this.editedSticker.getFocalZoomVertical());
        } else if (id == R.id.btn_sticker_eraser) {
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
            // Undo and redo go to the open eraser; their buttons are enabled only while it has
            // history in that direction.
            this.eraserView.redo();
        } else if (id == R.id.btn_eraser_undo) {
            this.eraserView.undo();
        } else if (id == R.id.btn_eraser_sticker_done) {
            // Done keeps the erased result. Every other way out closes the eraser without saving.
            closeEraser(true);
        }
    }

    /**
     * Stores the lock state synchronously with commit under is_grid_locked2, the key the load task
     * reads.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences.Editor sharedPreferencesEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        sharedPreferencesEditor.putBoolean("is_grid_locked2", isGridLocked);
        sharedPreferencesEditor.commit();
    }

    /**
     * Recreates the overlay helpers. If stickerContainer is not set yet, it finds it and repeats
     * the stacking of the footer, flipper, header, context menu and hints, then restores the
     * stickers.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (this.layerController == null) {
            this.layerController = new OverlayManager();
        }
        if (this.filterTool == null) {
            this.filterTool = new StickerFragmentHelper();
        }

        if (this.stickerContainer == null) {
            this.stickerContainer = findViewById(R.id.sticker_view_container);
            // Brought to the front and given the hierarchy listener, as onPostExecute does when it
            // runs.
            this.stickerContainer.bringToFront();
            this.stickerContainer.setOnHierarchyChangeListener(new HierarchyChangeListener());
            findViewById(R.id.collage_footer_container).bringToFront();
            if (this.viewFlipper == null) {
                this.viewFlipper = findViewById(R.id.collage_view_flipper);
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
                this.contextMenu = findViewById(R.id.collage_context_menu);
            }
            if (this.contextMenu != null) {
                this.contextMenu.bringToFront();
            }
            // Both hints start hidden while keeping their space.
            this.swapWarningView = findViewById(R.id.select_image_swap);
            if (this.swapWarningView != null) {
                this.swapWarningView.bringToFront();
                this.swapWarningView.setVisibility(View.INVISIBLE);
            }
            this.filterWarningView = findViewById(R.id.select_image_filter);
            if (this.filterWarningView != null) {
                this.filterWarningView.bringToFront();
                this.filterWarningView.setVisibility(View.INVISIBLE);
            }
        }

        if (this.layerController != null) {
            // Restores the stickers from the same bundle that onSaveInstanceState filled, passing
            // textFragmentContainerId along.
            this.layerController.restore(this.fragmentActivity, savedInstanceState, this.stickerContainer, this.textFragmentContainerId, null);
        }
    }

    /**
     * Stickers are written into the bundle before the superclass saves its state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        if (this.layerController != null) {
            this.layerController.save(savedInstanceState, this.stickerContainer, null);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Deselects every StickerView in the container, then selects the given one, which does not
     * have to be a child yet.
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
     * Installed by onRestoreInstanceState when it finds the container itself. Every added child is
     * cast to DecorateView with no check, so only such views may go into the container while it is
     * installed. On touch-up, a single-cell collage's matrix is stored on the item's data.
     */
    class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {

        @Override
        public void onChildViewAdded(View parent, View child) {
            DecorateView textStickerView = (DecorateView) child;
            textStickerView.setOnDecorateViewTouchUp(new DecorateView.OnDecorateTouchUpListener() {
                @Override
                public void onTouchUp(BaseData baseData) {
                    // Attach the collage matrix to the sticker data when one is available.
                    Matrix matrix = CollageArtActivity.this.buildCollageMatrix();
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

    /**
     * One view per pen stroke. Finished segments are baked into a bitmap the size of the view, and
     * the live path and a cursor ring of radius 30 are drawn over it. Paths use the activity's
     * shared paint, so a baked segment keeps the colour and alpha the paint had when it was baked.
     */
    public class CollageItemView extends View {
        public Path circlePath;
        public Canvas cacheCanvas;
        public Path strokePath;
        public Paint bitmapPaint;
        public Bitmap cacheBitmap;
        public Paint brushPaint;
        public Context context;
        private float lastX;
        private float lastY;
        /**
         * Horizontal position at which exportCollage draws this stroke's cache; it starts at 0.
         */
        public int xLeft;

        /**
         * The ring is drawn with a blue, 4 px stroke; the stroke itself uses the activity paint.
         */
        public CollageItemView(Context context) {
            super(context);
            this.context = context;
            strokePath = new Path();
            bitmapPaint = new Paint(Paint.DITHER_FLAG);
            brushPaint = new Paint();
            circlePath = new Path();
            brushPaint.setAntiAlias(true);
            brushPaint.setColor(Color.BLUE);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.MITER);
            brushPaint.setStrokeWidth(4.0f);
        }

        /**
         * Skips moves under 4 px on both axes, then curves to the midpoint of the last and new
         * points with the last point as control: from (0, 0) to (10, 0) the curve ends at (5, 0).
         * The ring then moves to the new point.
         */
        private void drawQuadTo(float x, float y) {
            float dx = Math.abs(x - this.lastX);
            float dy = Math.abs(y - this.lastY);
            if (dx >= 4.0f || dy >= 4.0f) {
                strokePath.quadTo(this.lastX, this.lastY, (x + this.lastX) / 2.0f, (y + this.lastY) / 2.0f);
                this.lastX = x;
                this.lastY = y;
                this.circlePath.reset();
                this.circlePath.addCircle(this.lastX, this.lastY, 30.0f, Path.Direction.CW);
            }
        }

        private void startStroke(float x, float y) {
            strokePath.reset();
            strokePath.moveTo(x, y);
            this.lastX = x;
            this.lastY = y;
        }

        /**
         * Closes the path at the last accepted point, bakes it into the cache with the current
         * activity paint and clears the ring. Without a cache the segment is not kept.
         */
        private void finishStroke() {
            strokePath.lineTo(this.lastX, this.lastY);
            this.circlePath.reset();
            if (this.cacheCanvas != null) {
                this.cacheCanvas.drawPath(strokePath, paint);
            }
            strokePath.reset();
        }

        public void touchDown(float x, float y) {
            startStroke(x, y);
            invalidate();
        }

        public void touchMove(float x, float y) {
            drawQuadTo(x, y);
            invalidate();
        }

        public void touchUp(float x, float y) {
            finishStroke();
            invalidate();
        }

        public int getxLeft() {
            return xLeft;
        }

        public void setxLeft(int xLeft) {
            this.xLeft = xLeft;
        }

        /**
         * Draws the cache, then the live path, then the ring. onSizeChanged must already have run,
         * so that cacheBitmap exists.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(this.cacheBitmap, 0.0f, 0.0f, this.bitmapPaint);
            canvas.drawPath(strokePath, paint);
            canvas.drawPath(this.circlePath, this.brushPaint);
        }

        /**
         * A new, empty cache for each size, so a resize drops whatever was baked into the old one.
         */
        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            this.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.cacheCanvas = new Canvas(this.cacheBitmap);
        }
    }

    /**
     * Positive button of the delete dialog. It removes the active cell with the display width as
     * both layout size arguments, then clears the delete button's selected state.
     */
    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            collageView.removePhoto(collageView.activeCell, canvasSize, canvasSize);
            applyButton.setSelected(false);
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
    }

    /**
     * Loads the photos and builds the editor. doInBackground fills bitmaps and parameters and
     * reads the mode flags; onPostExecute creates collageView and the pen layer and stacks the
     * overlay views. A load that yields no photo ends the screen.
     */
    class LoadImagesTask extends MyAsyncTask2<Bundle, Void, Void> {
        Bundle arguments;
        Bundle savedState;
        int photoCount;
        private View.OnClickListener clickListener;

        /**
         * Border colour picker: the chosen index goes into the static BorderStyle.selectedIndex,
         * and the collage redraws so the new index is used.
         */
        class ColorChangeListener implements OnIndexChangeListener {
            @Override
            public void onIndexChanged(int mainIndex) {
                BorderStyle.selectedIndex = mainIndex;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }
        }

        /**
         * Like HierarchyChangeListener, but it checks the type, so children that are not
         * DecorateView are skipped.
         */
        class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateTouchUpListener() {
                        @Override
                        public void onTouchUp(BaseData data) {
                            Matrix matrix = buildCollageMatrix();
                            if (matrix != null) {
                                data.setImageSaveMatrix(matrix);
                            }
                        }
                    });
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        }

        @Override
        public void onPreExecute() {
            // The loading indicator covers the decode and stays until onPostExecute.
            collageHelper.showLoading();
        }

        @Override
        public Void doInBackground(Bundle... args) {
            int sizeCount;
            int index;
            // args holds the extras and the saved state, in the order onCreate passes them.
            this.arguments = args[0];
            this.savedState = args[1];
            // These flags are written to activity fields here, before the view is built.
            borderDisabled = this.arguments.getBoolean("is_scrap_book", false);
            hasShadow = this.arguments.getBoolean("is_shape", false);
            long[] photoIdList = this.arguments.getLongArray("photo_id_list");
            int[] photoOrientationList = this.arguments.getIntArray("photo_orientation_list");
            photoCount = 0;
            if (photoIdList != null) {
                photoCount = photoIdList.length;
                bitmaps = new Bitmap[photoCount];
                // images are sized for at least three slots
                if (photoCount >= 3) {
                    sizeCount = photoCount;
                } else {
                    sizeCount = 3;
                }
                // Decoding size budget for the photo count with 1500 as the base value; fewer than
                // three photos still use the three-photo budget.
                int maxSize = AppUtils.getMaxImageSize(appContext, sizeCount, 1500.0f);

                int failedCount = 0;

                for (index = 0; index < photoCount; index++) {
                    // The orientation list is read at the same index, so it must be at least as
                    // long as the id list.
                    Bitmap bitmap = AppUtils.loadBitmap(appContext, photoIdList[index], photoOrientationList[index], maxSize, borderDisabled);
                    if (bitmap != null) {
                        bitmaps[index] = bitmap;
                    } else {
                        failedCount++;
                    }
                }
                // Failed loads are dropped and the order kept: four ids with the second failing
                // leave 3 bitmaps, from the first, third and fourth ids.
                if (failedCount > 0) {
                    int loadedCount = photoCount - failedCount;
                    Bitmap[] loadedBitmaps = new Bitmap[loadedCount];
                    index = 0;

                    for (int source = 0; source < photoCount; source++) {
                        if (bitmaps[source] != null) {
                            loadedBitmaps[index] = bitmaps[source];
                            index++;
                        }
                    }
                    photoCount = loadedCount;
                    bitmaps = loadedBitmaps;
                }
            } else {
                // Single-image path, taken when no id list is given.
                String imagePath = arguments.getString("selected_image_path");
                if (imagePath != null) {
                    photoCount = 1;
                    int maxSize = AppUtils.getMaxImageSize(appContext, 3, 1500.0f);
                    bitmaps = new Bitmap[1];
                    bitmaps[0] = AppUtils.decodeFile(imagePath, maxSize, borderDisabled);
                    if (photoOrientationList != null) {
                        // Only the first orientation entry applies to the single image.
                        bitmaps[0] = AppUtils.rotateBitmap(bitmaps[0], imagePath, photoOrientationList[0]);
                    }
                    // A photo that cannot be decoded leaves none, so the error exit below is taken.
                    if (bitmaps[0] == null) {
                        photoCount = 0;
                    }
                }
            }
            // One fresh Parameter per loaded photo, so parameters matches bitmaps in length; with
            // no photo it is empty.
            parameters = new Parameter[photoCount];
            for (index = 0; index < parameters.length; index++) {
                parameters[index] = new Parameter();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            // Loading ends before either outcome is handled.
            collageHelper.hideLoading();
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(appContext, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
                return;
            }
            if (!borderDisabled) {
                // The saved lock is loaded only when borders are on; otherwise the current static
                // value stays.
                isGridLocked = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_grid_locked2", isGridLocked);
                updateLockIcon();
            }
            // The thumbnails chosen in onCreate are swapped for the right group when failures left
            // a different count.
            if (collageDrawableGroups[bitmaps.length - 1] != thumbnailAdapter.currentLayout) {
                thumbnailAdapter.setLayout(collageDrawableGroups[bitmaps.length - 1]);
                thumbnailAdapter.notifyDataSetChanged();
            }
            // Free pieces get delete and zoom icons and a shadow frame. These must be set before
            // CollageView builds its cells, which take them at construction.
            if (borderDisabled) {
                cellDeleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ric_delete);
                cellZoomIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ric_zoom);
            }
            if (borderDisabled) {
                frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(appContext, R.drawable.rshadow_7);
            }
            // The constructor builds every cell group from bitmaps, so bitmaps and the flags above
            // must be final by now.
            collageView = new CollageView(appContext, canvasSize, screenHeight);
            editLayout = findViewById(R.id.collage_main_layout);
            // The pen layer is created here, so pen actions need the load to have finished.
            canvasLayout = new FrameLayout(appContext);
            // The canvas layer has the same canvasSize by screenHeight size as collageView, the
            // pair later passed to exportCollage.
            canvasLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasSize, screenHeight));
            canvasLayout.setDrawingCacheEnabled(true);
            canvasLayout.bringToFront();
            editLayout.addView(collageView);
            // Added after collageView, so the pen layer lies above it.
            editLayout.addView(canvasLayout);
            // Flipper animations are loaded before showBlurToolbar, whose showToolPanel call uses
            // them.
            slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_top_bottom_for_start);
            slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_top_bottom_for_exit);
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_bottom_top_for_start);
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_bottom_top_for_exit);
            collageView.setOnClickListener(this.clickListener);
            // A single photo gets the blur toolbar; several start at background level 0.
            if (photoCount == 1) {
                showBlurToolbar();
            } else {
                backgroundIndex = 0;
            }
            if (borderDisabled) {
                hideCollageButtons();
            }
            FrameLayout stickerShopContainer = findViewById(R.id.fml_collage_sticker_shop_container);
            ViewGroup.LayoutParams params = stickerShopContainer.getLayoutParams();
            // The sticker panel gets its height from ScreenSize and the full width.
            params.height = ScreenSize.getPanelHeight();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            stickerShopContainer.setLayoutParams(params);
            showShopFragment();
            // From here the overlays are stacked above the collage in order: stickers, footer,
            // flipper, header, decoration, context menu, the two hints, the text container and the
            // sticker grid.
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            findViewById(R.id.collage_footer_container).bringToFront();
            if (viewFlipper == null) {
                viewFlipper = findViewById(R.id.collage_view_flipper);
            }
            viewFlipper.bringToFront();
            findViewById(R.id.collage_header).bringToFront();
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            contextMenu = findViewById(R.id.collage_context_menu);
            contextMenu.bringToFront();
            swapWarningView = findViewById(R.id.select_image_swap);
            swapWarningView.bringToFront();
            // INVISIBLE: the view keeps its layout space but is not drawn.
            swapWarningView.setVisibility(View.INVISIBLE);
            filterWarningView = findViewById(R.id.select_image_filter);
            filterWarningView.bringToFront();
            filterWarningView.setVisibility(View.INVISIBLE);
            // Stores the collage matrix on a decoration's data at touch-up, as
            // HierarchyChangeListener does.
            stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
            // Border colours: the shared palette, with white selected at start.
            colorPicker = findViewById(R.id.line_color_picker);
            colorPicker.setColors(ColorPalette.colors);
            colorPicker.setSelectedColor(Color.WHITE);
            colorPicker.setOnColorChangedListener(new ColorChangeListener());
            findViewById(textFragmentContainerId).bringToFront();
            // Fresh helpers replace any made earlier by onRestoreInstanceState.
            layerController = new OverlayManager();
            findViewById(stickerGridContainerId).bringToFront();
            filterTool = new StickerFragmentHelper();
            // Only after recreation: stickers and text come back from the helpers.
            if (this.savedState != null) {
                layerController.restore(fragmentActivity, stickerContainer, textFragmentContainerId);
                filterTool.restore(fragmentActivity, stickerContainer);
            }
        }

        /**
         * Builder-style setter, so onCreate can chain it before execute.
         */
        public LoadImagesTask withOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }
    }

    /**
     * Exports the collage and acts on the Uri. The Integer first argument selects the action: 0
     * and 4 show a toast and 4 also closes, 1 shares the image as a JPEG, and 3 goes through an ad
     * to the save-and-share screen. myClickHandler passes 3.
     */
    private class SaveImageTask extends MyAsyncTask2<Object, Object, Object> {
        int action;
        Uri shareUri;

        SaveImageTask() {
            this.action = 0;
            this.shareUri = null;
        }

        @Override
        public void onPreExecute() {
            collageHelper.showLoading();
        }

        @Override
        public Object doInBackground(Object... args) {
            if (args != null) {
                // Without arguments the action stays 0.
                this.action = ((Integer) args[0]).intValue();
            }
            // exportCollage returns the saved file's Uri, which may be null; actions 1 and 3 skip
            // their intent then.
            this.shareUri = collageView.exportCollage(canvasSize, screenHeight);
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            collageHelper.hideLoading();
            Toast toast;
            switch (this.action) {
                case 0:
                case 4:
                    super.onPostExecute(object);
                    // The message is filled in with the directory name from resources.
                    toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    if (this.action == 4) {
                        finish();
                        return;
                    }
                    return;
                case 1:
                    super.onPostExecute(object);
                    try {
                        // ACTION_SEND with the saved Uri as its stream, a JPEG type and the
                        // new-task flag.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setType("image/jpeg");
                        if (this.shareUri != null) {
                            intent.putExtra(Intent.EXTRA_STREAM, this.shareUri);
                            startActivitySafely(CollageArtActivity.this, intent);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(appContext, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case 3:
                    // Action 3 shows an ad and opens the save-and-share screen when it closes.
                    AdHelper.show(CollageArtActivity.this, new CloseListener() {
                        @Override
                        public void onClose() {
                            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
                            if (shareUri != null) {
                                Bundle data = new Bundle();
                                data.putString("KEY_CHOOSE", shareUri.toString());
                                intent.putExtras(data);
                                // Request code 1543, with the Uri as a string under KEY_CHOOSE.
                                startFragmentActivityForResultSafely(CollageArtActivity.this, intent, 1543);
                            }
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Logs a fixed message, then starts the activity; a null intent is ignored.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }

    /**
     * Re-places stickers after the collage moves. Only DecorateView children with a stored save
     * matrix are touched: the view first takes that matrix, then a copy of its data's canvas
     * matrix followed by matrix. A null matrix, as from a multi-cell collage, changes nothing.
     */
    void applyMatrixToStickers(Matrix matrix) {
        if (matrix != null && stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
            for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                if (this.stickerContainer.getChildAt(i) instanceof DecorateView) {
                    DecorateView view = (DecorateView) this.stickerContainer.getChildAt(i);
                    BaseData baseData = view.getData();
                    MyMatrix imageSaveMatrix = baseData.getImageSaveMatrix();
                    if (imageSaveMatrix != null) {
                        view.setMatrix(imageSaveMatrix);
                        MyMatrix canvasMatrix = new MyMatrix(baseData.getCanvasMatrix());
                        canvasMatrix.postConcat(matrix);
                        view.setMatrix(canvasMatrix);
                        view.postInvalidate();
                    }
                }
            }
        }
    }

    /**
     * Closes the tool panels and shows the empty child; the caller highlights its own item
     * afterwards.
     */
    void showStickerPanel() {
        setToolAndShow(10, -1);
        // Child 9 is set directly as well, and the highlight cleared again.
        this.viewFlipper.setDisplayedChild(9);
        selectToolbarItem(-1);
    }

    /**
     * Refuses to delete the only photo and shows a toast instead; otherwise it asks, and
     * DeleteConfirmListener removes the active cell. The count is read from group 0, since every
     * group has the same number of cells.
     */
    void showDeleteDialog() {
        if (this.collageView.cellGroups.get(0).cells.length == 1) {
            Toast toast = Toast.makeText(this.appContext, sweet.face.camera.live.filter.selfie.R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext);
        builder.setMessage(sweet.face.camera.live.filter.selfie.R.string.delete_image_message).setCancelable(true).setPositiveButton(getString(R.string.positive_dialog_button), new DeleteConfirmListener()).setNegativeButton(getString(R.string.negative_dialog_button), new CancelDialogListener());
        this.dialog = builder.create();
        this.dialog.show();
    }

    // Receives background colors and bitmaps chosen in the collage panel.
    class CollageCallback implements CollagePanel.CollageListener {
        /**
         * The value is passed on as a solid colour, and the background shader is cleared.
         */
        @Override
        public void onPatternSelected(int index) {
            CollageArtActivity.this.collageView.applyBackgroundColor(index);
        }

        @Override
        public void onReset() {
            // Mode 0 draws the background with backgroundPaint instead of a bitmap.
            CollageArtActivity.this.collageView.backgroundMode = 0;
        }

        /**
         * A new pattern image has arrived. Without collageView, hasChanged defers it to the
         * constructor; with one, the old background is recycled, the background rebuilt from the
         * pattern at the stored level and shown in mode 1.
         */
        @Override
        public void onImageLoaded(Bitmap bitmap) {
            // A null bitmap is ignored.
            if (bitmap != null) {
                CollageArtActivity outer = CollageArtActivity.this;
                CollageView view = outer.collageView;
                if (view == null) {
                    outer.hasChanged = true;
                } else {
                    outer.hasChanged = false;
                }
                if (view != null) {
                    Bitmap background = view.backgroundBitmap;
                    if (background != null) {
                        background.recycle();
                    }
                }
                CollageArtActivity owner = CollageArtActivity.this;
                CollageView current = owner.collageView;
                if (current != null) {
                    current.refreshBackground(owner.backgroundIndex, false);
                    CollageView updated = CollageArtActivity.this.collageView;
                    updated.backgroundMode = 1;
                    updated.invalidate();
                }
            }
        }

        @Override
        public void onBitmapReady(int index, Bitmap bitmap) {
            // Tiles the bitmap as the background; an index of -1 means plain white instead.
            CollageArtActivity.this.collageView.applyBackgroundTexture(index, bitmap);
        }
    }

    /**
     * Draws and edits the collage. cellGroups holds one CollageLayerGroup per layout variant for
     * the current photo count and currentIndex picks the one shown; cellAreas and layoutOptions
     * are index-aligned with it. animMatrix zooms the whole collage, offsetX and offsetY place it,
     * and activeCell is the selected cell or -1.
     */
    class CollageView extends View {

        /**
         * Taps and double taps from the gesture detector. A single tap selects with isDrag true,
         * so tapping the cell that was already selected deselects it. A double tap selects and
         * centres the cell through rotatePiece(1). Neither selects while isLocked is set.
         */
        class TapListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                CollageView view = CollageView.this;
                if (!view.isLocked) {
                    CollageArtActivity.this.collageView.selectCellAt(event.getX(), event.getY(), false);
                }
                CollageView current = CollageArtActivity.this.collageView;
                if (current.currentIndex < 0) {
                    return false;
                }
                // rotatePiece returns -1 without changes when no cell is active.
                current.rotatePiece(1);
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
                    CollageArtActivity.this.collageView.selectCellAt(event.getX(), event.getY(), true);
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
        int offsetX;
        /**
         * Background image drawn in modes 1 and 2: either the chosen pattern as it is or a blurred
         * copy.
         */
        Bitmap backgroundBitmap;
        int offsetY;
        /**
         * Blur producer, created on the first refreshBackground and destroyed in onDestroy.
         */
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
        /**
         * 0 fills the collage with backgroundPaint, 1 draws backgroundBitmap over it, and 2 also
         * draws borderCellCount inset copies.
         */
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
        /**
         * Index into cellGroups of the layout on screen; setCurrentIndex wraps values outside the
         * range.
         */
        int currentIndex;
        RectF clipRect;
        final float maxScale;
        float angle;
        int padding;
        Matrix drawMatrix;
        boolean isDirty;
        /**
         * In free mode, set on touch-down when the edge of the selected piece is hit. It blocks
         * moves and tap selection, and a delete prompt follows on touch-up.
         */
        boolean isLocked;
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
        /**
         * Last spacing amount, applied again when the layout or the ratio changes.
         */
        float spaceValue;
        Paint bitmapPaint;
        Paint backgroundPaint;
        Paint highlightPaint;
        Paint whitePaint;
        float iconSize;
        Rect iconRect;
        RectF iconBounds;
        CanvasTool.RotateGestureListener gestureListener;
        /**
         * Selected cell in the current group, or -1 when none is selected.
         */
        int activeCell;
        /**
         * One group per layout variant, each with the same number of cells.
         */
        List<CollageLayerGroup> cellGroups;
        Matrix sizeMatrix;
        /**
         * Smallest cell size of each group, the base for spacing, proportional zoom and handle
         * offsets.
         */
        ArrayList<Float> cellAreas;
        private float rotation;
        Matrix rotateMatrix;
        long lastFrameTime;
        /**
         * Zoom for the whole collage. scaleMatrix resets and rebuilds it each time.
         */
        Matrix animMatrix;
        float[] startValues;
        float[] endValues;
        /**
         * 0 normal, 1 ratio taken from the first photo, 2 square with no border stroke and a
         * blurred background, as applyLayout sets them.
         */
        int layoutMode;
        /**
         * Fit factors from computeFitScale; multiplied by canvasSize they give the collage's width
         * and height.
         */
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
        float scale;
        private int selectionIndex;
        boolean hasDragged;
        float[] cellPoints;
        RectF bounds;
        Rect boundsRect;
        RectF highlightRect;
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
        int angleStep = 5;
        float pinchScale;
        RectF[] cellRects;
        /**
         * Number of cascaded background copies: the cascade bar's value plus one.
         */
        int borderCellCount;
        boolean isMoving;
        int cellGap;
        Paint borderPaint2;
        Bitmap maskBitmap2;
        RectF cellBounds;
        int cursor;
        int dragThreshold = 20;
        int columnCount;
        CollageCell activePiece;
        Paint clipPaint;
        Bitmap cachedBitmap;
        Rect clipBounds;
        Matrix displayMatrix;
        RectF leftRect;
        RectF rightRect;
        Paint disabledPaint;
        RectF fixedRect;
        int dstOffset;
        int borderThickness = 5;
        float lastTouchX2;
        float lastTouchY2;
        Matrix touchMatrix;
        boolean isDragging;
        int pieceCount;
        float handleTouchX;
        float handleTouchY;
        Bitmap[] pieceBitmaps;
        ShapeMask shapeMask;
        Bitmap maskBitmap;
        float[] rotations;
        int angleThreshold = 5;
        RectF cellRec = new RectF();
        int touchSlop = 20;
        int frameCount;
        int animocell;
        RectF tmpRec;
        RectF rect3;
        float patternWidth;
        float patternHeight;
        float startScale;
        float pointerSpacing;
        int touchCount;
        RectF rectF3;
        PointF midPoint;
        private int activePointerId;
        Matrix edgePaint;
        int lastSpace;
        Paint fillPaint;
        Paint maskPaint;
        float handleRadius;
        RectF rect2;
        CanvasTool.Item selectedSticker;
        float[] valuesA;
        float[] pointValues;
        /**
         * Last touch point used as the base for free-piece scaling; it moves only when a scale is
         * applied.
         */
        PointF centerPoint;
        private int savedCellIndex;
        private float borderWidth;
        RectF sourceRect;
        RectF targetRect;

        /**
         * Builds the view for width by height pixels: paints and helper rects, gesture detectors,
         * the activity's rotation helper, then offsets and cell groups. computeOffsets runs before
         * createCells because each cell takes offsetX and offsetY.
         */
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
            borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
            boundsRect = new Rect();
            gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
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
            backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            highlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            iconSize = 45.0F;
            iconRect = new Rect();
            iconBounds = new RectF();
            gestureListener = new RotationListener();
            activeCell = -1;
            cellGroups = new ArrayList<>();
            sizeMatrix = new Matrix();
            scale = 1.0F;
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
            // Declared without a value; nothing reads it.
            minSize = 0;
            // The drawing and touch state that onDraw and onTouchEvent use.
            highlightRect = new RectF();
            tmpRec = new RectF();
            rectF3 = new RectF();
            rect2 = new RectF();
            rect3 = new RectF();
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setColor(ContextCompat.getColor(context, sweet.face.camera.live.filter.selfie.R.color.bg_main2));
            maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            edgePaint = new Matrix();
            valuesA = new float[9];
            centerPoint = new PointF();
            cellPoints = new float[9];
            activePointerId = -1;
            // The layout handles are as large as the icons, for example 1080 / 29 ≈ 37.2 px.
            handleRadius = width / 29.0F;
            // One rectangle per cascade copy: seekbar_cascade_number goes up to 9, so 10 copies.
            cellRects = new RectF[10];
            for (int i = 0; i < cellRects.length; i++) {
                cellRects[i] = new RectF();
            }
            borderPaint.setColor(ContextCompat.getColor(context, sweet.face.camera.live.filter.selfie.R.color.red_main));
            borderPaint.setStyle(Paint.Style.STROKE);
            viewWidth = width;
            viewHeight = height;
            // Stroke widths follow the width: 1080 / 144 = 7.5 px for the selection frame, and
            // 1080 / 240 = 4.5 px for the handle outline below.
            borderPaint.setStrokeWidth(width / 144.0F);
            iconSize = viewWidth / 29.0F;
            (redPaint = new Paint()).setColor(Color.RED);
            drawMatrix.reset();
            gridPaint.setStyle(Paint.Style.STROKE);
            gridPaint.setColor(ContextCompat.getColor(CollageArtActivity.this,
                    sweet.face.camera.live.filter.selfie.R.color.black_30));
            gridPaint.setStrokeWidth(viewWidth / 240.0F);
            float left;
            float fullWidth;
            float centerX;
            float fullHeight;
            float centerY;
            // The quadrant rects split the view into four equal parts meeting at its centre.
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
            // The activity's rotation helper reports to RotationListener; onTouchEvent feeds it
            // only when borders are off.
            CollageArtActivity.this.canvasTool = new CanvasTool(gestureListener);
            computeOffsets();
            (whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG)).setColor(Color.WHITE);
            // Cells are built from the activity's bitmaps, so the load must have filled them
            // first.
            createCells(CollageArtActivity.this.bitmaps.length, width, height);
            backgroundPaint.setColor(ContextCompat.getColor(CollageArtActivity.this,
                    sweet.face.camera.live.filter.selfie.R.color.bg_main3));
            // Apply a background that was chosen before this view existed.
            if (CollageArtActivity.this.hasChanged) {
                CollagePanel panel = CollageArtActivity.this.patternPanel;
                if (panel != null) {
                    Bitmap background = panel.selectedBitmap;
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
         * Rebuilds matrix as a single scale about the collage centre, so repeated calls do not
         * stack. The centre is the offset plus half of canvasSize times the fit factor on each
         * axis. Stickers are re-placed afterwards.
         */
        private void scaleMatrix(int index, Matrix matrix, int size, boolean fit) {
            // sizeValue keeps the size for setCurrentIndex to apply again.
            sizeValue = size;
            matrix.reset();
            // With fit false this is 1 - size / 200, for example 0.775 for 45.
            float scale = getSpaceScale(index, size, fit);
            this.scale = scale;
            int left = this.offsetX;
            int width = CollageArtActivity.this.canvasSize;
            float centerX = (left + left + width * aspectWidth) / 2.0F;
            int top = this.offsetY;
            matrix.postScale(scale, scale, centerX, (top + top + width * aspectHeight) / 2.0F);
            invalidate();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
        }

        /**
         * Applies a rounded-corner effect to the current group only; setCurrentIndex calls this
         * again so the next group gets it too. The seekbar_round bar passes its progress as the
         * radius.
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

        /**
         * Fits the first cell with code 0, used by relayoutPieces in layout mode 2, then re-places
         * stickers.
         */
        private void fitFirstCell() {
            cellGroups.get(currentIndex).cells[0].fitImage(0, CollageArtActivity.isGridLocked);
            invalidate();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
        }

        /**
         * Refreshes every cell of every group under the current lock value; toggleLock runs it
         * after flipping.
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
         * Stores space and gives each cell of the group an amount scaled by the group's smallest
         * cell size: size 250 with space 20 gives 250 / 500 × 20 = 10. With borders on, paths and
         * images are recomputed, with update passed through.
         */
        private void applySpacing(int groupIndex, float space, boolean update) {
            this.spaceValue = space;
            for (int cellIndex = 0; cellIndex < cellGroups.get(groupIndex).cells.length; cellIndex++) {
                CollageCell cell = cellGroups.get(groupIndex).cells[cellIndex];
                float amount = cellAreas.get(groupIndex).floatValue() / 500.0F * space;
                int size = viewWidth;
                cell.setSpace(amount, size, size);
                if (!CollageArtActivity.this.borderDisabled) {
                    cellGroups.get(groupIndex).cells[cellIndex].recalculatePath(update, CollageArtActivity.isGridLocked);
                    cellGroups.get(groupIndex).cells[cellIndex].recalculateImage(update, CollageArtActivity.isGridLocked);
                }
            }
            postInvalidate();
        }

        /**
         * Runs code mode through fitImage on the active cell of the current group and returns its
         * result, or -1 when no cell is active. The codes from myClickHandler cover fit, centre,
         * rotations, flips, zoom and moves.
         */
        private int rotatePiece(int mode) {
            if (activeCell < 0) {
                return -1;
            }
            int result = cellGroups.get(currentIndex).cells[activeCell].fitImage(mode, CollageArtActivity.isGridLocked);
            invalidate();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
            return result;
        }

        /**
         * Swaps the bitmaps of two cells in every group, reading them from group 0, and centres
         * both with code 1. The activity's bitmaps and parameters are swapped as well, keeping
         * index i tied to cell i.
         */
        private void swapPieces(int first, int second) {
            Bitmap firstBitmap = cellGroups.get(0).cells[first].getBitmap();
            Bitmap secondBitmap = cellGroups.get(0).cells[second].getBitmap();
            for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                cellGroups.get(groupIndex).cells[first].setBitmap(secondBitmap, false, CollageArtActivity.isGridLocked);
                cellGroups.get(groupIndex).cells[first].fitImage(1, CollageArtActivity.isGridLocked);
                cellGroups.get(groupIndex).cells[second].setBitmap(firstBitmap, false, CollageArtActivity.isGridLocked);
                cellGroups.get(groupIndex).cells[second].fitImage(1, CollageArtActivity.isGridLocked);
            }
            // Both swaps follow the cells, so later crops and deletes find the right source photo.
            CollageArtActivity outer = CollageArtActivity.this;
            Bitmap[] images = outer.bitmaps;
            Bitmap swapped = images[first];
            images[first] = images[second];
            images[second] = swapped;
            Parameter[] params = outer.parameters;
            Parameter parameter = params[first];
            params[first] = params[second];
            params[second] = parameter;
            // INVISIBLE: the panel is hidden but keeps its layout space.
            outer.swapWarningView.setVisibility(View.INVISIBLE);
            postInvalidate();
        }

        /**
         * Rebuilds every group for the current ratio: new layouts at canvasSize times the fit
         * factors, new cellAreas, then spacing, corner radius, background crop and handles. size
         * is the base width of the layout.
         */
        private void relayoutPieces(int size, int height) {
            int length = cellGroups.get(0).cells.length;
            // computeFitScale also stores the fit factors in aspectWidth and aspectHeight, which
            // computeOffsets reads.
            PointF fitScale = computeFitScale();
            computeOffsets();
            CollageArtActivity outer = CollageArtActivity.this;
            float scaleX = fitScale.x;
            float base = size;
            // New layouts for the same cell count at the fitted size.
            CollageLayoutBuilder builder = CollageLayoutBuilder.create(outer, length, (int) (scaleX * base), (int) (fitScale.y * base), outer.borderDisabled);
            // cellAreas is refilled in group order inside the loop, and each entry is added before
            // applySpacing reads it.
            cellAreas.clear();
            for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                // A single cell takes each layout's first point set as cell 0.
                if (length == 1) {
                    cellGroups.get(groupIndex).cells[0]
                            .setLayout(builder.layouts.get(groupIndex).points.get(0), null, offsetX, offsetY, CollageArtActivity.this.borderDisabled, 0, (int) (fitScale.x * base),
                            (int) (fitScale.y * base), CollageArtActivity.isGridLocked);
                } else {
                    for (int cellIndex = 0; cellIndex < length; cellIndex++) {
                        cellGroups.get(groupIndex).cells[cellIndex]
                                .setLayout(builder.layouts.get(groupIndex).points.get(cellIndex), null, offsetX, offsetY, CollageArtActivity.this.borderDisabled, cellIndex,
                                (int) (fitScale.x * base), (int) (fitScale.y * base), CollageArtActivity.isGridLocked);
                    }
                }
                cellAreas.add(Float.valueOf(computeCellArea(cellGroups.get(groupIndex).cells)));
                applySpacing(groupIndex, spaceValue, false);
                if (!CollageArtActivity.this.borderDisabled) {
                    CollageCell[] cells = cellGroups.get(groupIndex).cells;
                    for (CollageCell cell : cells) {
                        // With borders on, each image is centred again with code 1 in its new
                        // cell.
                        cell.fitImage(1, CollageArtActivity.isGridLocked);
                    }
                }
            }
            // Applies the stored corner radius to the new paths of the current group.
            setCornerRadius(cornerRadius);
            Bitmap background = backgroundBitmap;
            // The background crop follows the new ratio.
            if (background != null) {
                fitRectToImage(background.getWidth(), backgroundBitmap.getHeight());
            }
            // Handles are rebuilt at the fitted size.
            if (!CollageArtActivity.this.borderDisabled) {
                updateBounds((int) (fitScale.x * base), (int) (base * fitScale.y));
            }
            // Layout mode 2 fits the first cell, which also re-places stickers; otherwise stickers
            // are re-placed directly.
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
            int width = outer.canvasSize;
            offsetX = (int) ((width - fitScale.x * width) / 2.0F);
            // Vertical centring inside the space left below panelWidthSmall and above bottomInset.
            // With panelWidthSmall 100, height 1920, inset 400 and fit factor 1 the offset is 100 +
            // (1920 - 400 - 1080) / 2 = 320.
            offsetY = (int) (outer.panelWidthSmall + (outer.screenHeight - outer.bottomInset - fitScale.y * width) / 2.0F);
        }

        /**
         * Stores the mode, applies it through applyLayout and re-places stickers.
         */
        private void setMode(int mode) {
            layoutMode = mode;
            applyLayout();
            CollageArtActivity outer = CollageArtActivity.this;
            outer.applyMatrixToStickers(outer.buildCollageMatrix());
        }

        // Builds one group of cells for every layout variant of the given image count.
        private void createCells(int count, int width, int height) {
            cellGroups.clear();
            cellAreas.clear();
            CollageArtActivity outer = CollageArtActivity.this;
            // Layouts are built square, width by width, whatever the screen height.
            CollageLayoutBuilder builder = CollageLayoutBuilder.create(outer, count, width, width, outer.borderDisabled);
            int cellCount = builder.layouts.get(0).points.size();
            for (int groupIndex = 0; groupIndex < builder.layouts.size(); groupIndex++) {
                // Each array is sized by the first layout's point count and filled for count
                // cells.
                CollageCell[] cells = new CollageCell[cellCount];
                for (int cellIndex = 0; cellIndex < count; cellIndex++) {
                    int borderValue = -1;
                    int hasBorder;
                    // A layout may give cells a border value; when several entries match a cell,
                    // the last wins. Cells with a border value get no linked cells.
                    if (builder.layouts.get(groupIndex).borders != null && !builder.layouts.get(groupIndex).borders.isEmpty()) {
                        hasBorder = 0;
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
                        boolean freeMode = host.borderDisabled;
                        Bitmap source = host.cellDeleteIcon;
                        Bitmap result = host.cellZoomIcon;
                        int size = viewWidth;
                        boolean customShape = builder.layouts.get(groupIndex).isCustomShape();
                        boolean gridLocked = CollageArtActivity.isGridLocked;
                        cells[cellIndex] = new CollageCell(cellPoints, bitmap, null, left, top, freeMode, cellIndex, false, source, result, size, customShape, borderValue, width,
                                width, gridLocked);
                        CollageArtActivity target = CollageArtActivity.this;
                        if (target.borderDisabled) {
                            cells[cellIndex].setFrameDrawable(target.frameDrawable);
                        }
                    } else {
                        // Other cells get weight 4 for the layout's main cell and 1 otherwise,
                        // plus the indices of their linked cells.
                        int weight = cellIndex == builder.layouts.get(groupIndex).getMainIndex() ? 4 : 1;
                        PointF[] cellPoints = builder.layouts.get(groupIndex).points.get(cellIndex);
                        Bitmap bitmap = CollageArtActivity.this.bitmaps[cellIndex];
                        int[] linkedCells = builder.layouts.get(groupIndex).getLinkedCells(cellIndex);
                        int left = this.offsetX;
                        int top = this.offsetY;
                        CollageArtActivity host = CollageArtActivity.this;
                        boolean freeMode = host.borderDisabled;
                        Bitmap source = host.cellDeleteIcon;
                        Bitmap result = host.cellZoomIcon;
                        int size = viewWidth;
                        boolean customShape = builder.layouts.get(groupIndex).isCustomShape();
                        boolean gridLocked = CollageArtActivity.isGridLocked;
                        cells[cellIndex] = new CollageCell(cellPoints, bitmap, linkedCells, left, top, freeMode, cellIndex, false, source, result, size, weight, customShape, width,
                                width, gridLocked);
                        CollageArtActivity target = CollageArtActivity.this;
                        if (target.borderDisabled) {
                            cells[cellIndex].setFrameDrawable(target.frameDrawable);
                        }
                    }
                }
                // cellAreas gets one entry per group, in group order.
                cellAreas.add(Float.valueOf(computeCellArea(cells)));
                CollageLayerGroup group = new CollageLayerGroup(cells);
                // layoutData goes to the group; updateBounds later hands it to each LayoutOption.
                group.layoutData = builder.layouts.get(groupIndex).layoutData;
                // Each group starts with its layout's main cell active.
                group.setActiveIndex(builder.layouts.get(groupIndex).getMainIndex());
                cellGroups.add(group);
            }
            CollageArtActivity owner = CollageArtActivity.this;
            if (!owner.borderDisabled) {
                // With borders on, several photos get the default spacing and a proportional
                // default zoom, while a single photo gets the default zoom through the plain
                // formula.
                if (count != 1) {
                    for (int groupIndex = 0; groupIndex < cellGroups.size(); groupIndex++) {
                        applySpacing(groupIndex, getResources()
                                .getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_space_value), false);
                    }
                    scaleMatrix(0, animMatrix, getResources()
                            .getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), true);
                } else if (owner.bitmaps.length == 1) {
                    scaleMatrix(0, animMatrix, getResources()
                            .getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), false);
                }
            }
            if (!CollageArtActivity.this.borderDisabled) {
                float base = width;
                // Handles are built at the fit size computeFitScale left in aspectWidth and
                // aspectHeight.
                updateBounds((int) (aspectWidth * base), (int) (base * aspectHeight));
            }
        }

            /** Removes the photo at pos and rebuilds the collage layouts with one piece fewer. */
        private void removePhoto(int pos, int cellType, int gridSize) {
            // Captured before cellGroups is cleared, so the old piece rectangles can still be
            // copied when borderDisabled is set.
            CollageCell[] oldCells = cellGroups.get(0).cells;
            // An out-of-range pos leaves everything unchanged.
            if (pos < 0 || pos >= cellGroups.get(0).cells.length) return;
            int remaining = cellGroups.get(0).cells.length - 1;
            Bitmap[] newBitmaps = new Bitmap[remaining];
            Bitmap[] origBitmaps = new Bitmap[remaining];
            Parameter[] origParameters = new Parameter[remaining];
            int idx = 0;
            for (int i = 0; i < remaining + 1; i++) {
                if (i != pos) {
                    newBitmaps[idx] = cellGroups.get(0).cells[i].getBitmap();
                    origBitmaps[idx] = bitmaps[i];
                    origParameters[idx] = parameters[i];
                    idx++;
                }
            }
            // The removed photo's source and cell bitmaps are recycled before the groups are
            // rebuilt.
            bitmaps[pos].recycle();
            cellGroups.get(0).cells[pos].getBitmap().recycle();
            cellGroups.clear();
            cellAreas.clear();
            // The rebuilt layouts use cellType for both width and height.
            CollageLayoutBuilder layoutBuilder = CollageLayoutBuilder.create(CollageArtActivity.this, remaining, cellType, cellType, borderDisabled);
            int pieceCount = layoutBuilder.layouts.get(0).points.size();
            // Replaced before the loop because bordered cells read bitmaps[j] by the new index. The
            // parameters follow, so each stays with its photo.
            bitmaps = origBitmaps;
            parameters = origParameters;
            for (int li = 0; li < layoutBuilder.layouts.size(); li++) {
                CollageCell[] cells = new CollageCell[pieceCount];
                // Cells with a border value take the source bitmap at the new index; other cells
                // take the cell bitmap, which may differ after a crop.
                for (int j = 0; j < remaining; j++) {
                    int borderIdx = -1;
                    boolean hasBorder = false;
                    if (layoutBuilder.layouts.get(li).borders != null && !layoutBuilder.layouts.get(li).borders.isEmpty()) {
                        for (CellBorder cb : layoutBuilder.layouts.get(li).borders) {
                            if (j == cb.index) {
                                hasBorder = true;
                                borderIdx = cb.value;
                            }
                        }
                    }
                    if (hasBorder) {
                        PointF[] pts = layoutBuilder.layouts.get(li).points.get(j);
                        Bitmap bmp = bitmaps[j];
                        int ox = offsetX;
                        int oy = offsetY;
                        boolean db = borderDisabled;
                        Bitmap sb = cellDeleteIcon;
                        Bitmap rb = cellZoomIcon;
                        int fi = this.filterIndex;
                        boolean flagged = layoutBuilder.layouts.get(li).isCustomShape();
                        boolean locked = isGridLocked;
                        cells[j] = new CollageCell(pts, bmp, (int[]) null, ox, oy, db, j, false, sb, rb, fi, flagged, borderIdx, cellType, cellType, locked);
                        if (borderDisabled) {
                            cells[j].setFrameDrawable(frameDrawable);
                        }
                    } else {
                        int cellMode = j == layoutBuilder.layouts.get(li).getMainIndex()
                                ? 4
                                : 1;
                        PointF[] pts = layoutBuilder.layouts.get(li).points.get(j);
                        Bitmap bmp = newBitmaps[j];
                        int[] info = layoutBuilder.layouts.get(li).getLinkedCells(j);
                        int ox = offsetX;
                        int oy = offsetY;
                        boolean db = borderDisabled;
                        Bitmap sb = cellDeleteIcon;
                        Bitmap rb = cellZoomIcon;
                        int fi = this.filterIndex;
                        boolean flagged = layoutBuilder.layouts.get(li).isCustomShape();
                        boolean locked = isGridLocked;
                        cells[j] = new CollageCell(pts, bmp, info, ox, oy, db, j, true, sb, rb, fi, cellMode, flagged, cellType, cellType, locked);
                        if (borderDisabled) {
                            cells[j].setFrameDrawable(frameDrawable);
                        }
                    }
                }
                if (borderDisabled) {
                    // Keep the placement of the remaining pieces
                    for (int j = 0; j < oldCells.length; j++) {
                        // Removing pos 1 of 3: old cell 0 keeps slot 0 and old cell 2 moves to
                        // slot 1.
                        if (j < pos) {
                            cells[j].rect.set(oldCells[j].rect);
                        }
                        if (j > pos) {
                            cells[j - 1].rect.set(oldCells[j].rect);
                        }
                    }
                }
                CollageLayerGroup group = new CollageLayerGroup(cells);
                group.layoutData = layoutBuilder.layouts.get(li).layoutData;
                group.setActiveIndex(layoutBuilder.layouts.get(li).getMainIndex());
                cellGroups.add(group);
                cellAreas.add(computeCellArea(cells));
            }
            // The view returns to the first layout variant and the thumbnails follow.
            currentIndex = 0;
            thumbnailAdapter.selectedIndex = 0;
            // collageDrawableGroups is indexed by piece count minus one, so remaining must lie in 1..15.
            thumbnailAdapter.setLayout(collageDrawableGroups[remaining - 1]);
            thumbnailAdapter.notifyDataSetChanged();
            if (!borderDisabled) {
                // With borders on, relayoutPieces fits the new layouts to the ratio.
                relayoutPieces(cellType, gridSize);
            }
            refreshCollage();
            invalidate();
            // Down to one photo: blur toolbar, no spacing, and with borders on the default zoom if
            // the collage is not zoomed.
            if (remaining == 1) {
                showBlurToolbar();
            }
            if (remaining == 1) {
                applySpacing(0, 0.0F, false);
                if (scale == 1.0F && !borderDisabled) {
                    scaleMatrix(0, animMatrix, getResources().getInteger(R.integer.default_ssize_value), true);
                }
            }
            if (!borderDisabled) {
                float w = cellType * aspectWidth;
                float h = cellType * aspectHeight;
                updateBounds((int) w, (int) h);
            }
        }

            /** Renders the collage, stickers and text to a Bitmap and saves it. */
        private Uri exportCollage(int cellWidth, int cellHeight) {
            float width = cellWidth;
            // Export size starts from the collage's on-screen size, canvasSize times the fit
            // factors.
            int exportWidth = (int) (collageView.aspectWidth * width);
            int exportHeight = (int) (collageView.aspectHeight * width);
            // Scale so the longer side matches the scaled 1500 export size
            float exportScale = (float) AppUtils.getScaledDimension(appContext, 1500.0F) / Math.max(exportWidth, exportHeight);
            float totalWidth = exportWidth;
            // For example a 1000 by 1000 collage with a scaled size of 1500 gives exportScale 1.5
            // and a 1500 by 1500 bitmap; a non-positive result keeps the unscaled size.
            int scaledW = (int) (totalWidth * exportScale);
            float totalHeight = exportHeight;
            int scaledH = (int) (totalHeight * exportScale);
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
            // The background is drawn first, in collage space scaled by exportScale.
            exportMatrix.preScale(exportScale, exportScale);
            canvas.setMatrix(exportMatrix);

            // Mode 0 fills the export with backgroundPaint, whether a solid colour or a texture.
            if (backgroundMode == 0) {
                canvas.drawRect(0.0F, 0.0F, totalWidth, totalHeight, backgroundPaint);
            }

            // Draw background (texture/blur)
            if (backgroundBitmap != null) {
                if (!backgroundBitmap.isRecycled()) {
                    if (backgroundMode == 1 || backgroundMode == 2) {
                        if (backgroundMode == 2) {
                            // Cascade insets in export space: a quarter of the size split into
                            // borderCellCount + 1 steps.
                            float stepX = totalWidth / 4.0F / (borderCellCount + 1);
                            float stepY = totalHeight / 4.0F / (borderCellCount + 1);
                            for (int i = 0; i < borderCellCount; i++) {
                                int index = i + 1;
                                cellRects[i].set(index * stepX, index * stepY, totalWidth - index * stepX, totalHeight - index * stepY);
                            }
                        }
                        RectF r = new RectF(0.0F, 0.0F, totalWidth, totalHeight);
                        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                            // The same crop rect as on screen maps the background to the whole
                            // export.
                            canvas.drawBitmap(backgroundBitmap, boundsRect, r, bitmapPaint);
                        }
                        if (backgroundMode == 2)
                            for (int i = 0; i < borderCellCount; i++) {
                                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                                    canvas.drawBitmap(backgroundBitmap, boundsRect, cellRects[i], bitmapPaint);
                                }
                            }
                    }
                }
            }

            // Cells are then drawn in view coordinates: the collage zoom about the export centre,
            // then a shift by the on-screen offsets.
            exportMatrix.postScale(scale, scale, exportWidth / 2.0F, exportHeight / 2.0F);
            exportMatrix.preTranslate(-offsetX, -offsetY);
            canvas.setMatrix(exportMatrix);
            // layerCount is handed to each cell and used again by restoreToCount.
            int layerCount = canvas.saveLayer(-cellWidth / scale, -cellHeight / scale, offsetX + width / scale, offsetY + cellHeight / scale, null, Canvas.ALL_SAVE_FLAG);

            // Free pieces draw as plain previews; bordered cells draw with the active flag, the
            // export flag and whether the layout has a single cell.
            for (int i = 0; i < group.cells.length; ++i) {
                boolean isActive = i == group.getActiveIndex();
                if (borderDisabled) {
                    // With borderDisabled set, pieces are drawn as previews with no active-cell
                    // marking.
                    group.cells[i].drawPreview(canvas, exportWidth, exportHeight, false, false);
                } else {
                    CollageCell[] cells = group.cells;
                    boolean single = cells.length == 1;
                    cells[i].draw(canvas, exportWidth, exportHeight, layerCount, isActive, true, single);
                }
            }

            Matrix mat;
            // Stickers use their own canvas matrix, moved by the offsets and scaled to the export
            // size.
            if (stickerContainer != null) {
                for (int i = 0; i < stickerContainer.getChildCount(); ++i) {
                    mat = new Matrix();
                    View child = stickerContainer.getChildAt(i);
                    if (child instanceof StickerView) {
                        StickerView sticker = (StickerView) child;
                        StickerData data = sticker.getStickerData();
                        mat.set(data.getCanvasMatrix());
                        mat.postTranslate(-offsetX, -offsetY);
                        mat.postScale(exportScale, exportScale);
                        canvas.setMatrix(mat);
                        Bitmap b = sticker.getSavedStickerBitmap();
                        if (b != null && !b.isRecycled()) {
                            canvas.drawBitmap(b, data.xPos, data.yPos, sticker.paint);
                        }
                    } else if (child instanceof CollageItemView) {
                        // Stroke views are drawn from their drawing cache at xLeft.
                        CollageItemView collageItemView = (CollageItemView) child;
                        collageItemView.setDrawingCacheEnabled(true);
                        mat.postTranslate(-offsetX, -offsetY);
                        mat.postScale(exportScale, exportScale);
                        canvas.setMatrix(mat);
                        Bitmap b = collageItemView.getDrawingCache();
                        canvas.drawBitmap(b, collageItemView.getxLeft(), 0.0F, collageItemView.bitmapPaint);
                        Log.e("position", "left " + collageItemView.getxLeft() + " top " + collageItemView.getLeft());
                    } else if (child instanceof TextItemView) {
                        TextItemView textItemView = (TextItemView) child;
                        TextData data = textItemView.getTextData();
                        // Snap-mode text starts from an identity matrix, so only the offset and
                        // the export scale apply.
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
            // Pen strokes in canvasLayout get the same offset and scale.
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

            // Closes the layer from the cell pass, so everything is composited into resultBitmap.
            canvas.restoreToCount(layerCount);
            // File name from the current time, saved under the directory from resources.
            String name = System.currentTimeMillis() + ".jpg";
            String path = "/" + CollageArtActivity.this.getString(R.string.directory);
            // saveBitmap's Uri becomes the task's result.
            Uri uri = BitmapLoader.saveBitmap(CollageArtActivity.this, resultBitmap, name, path, false);
            // The caller gets only the Uri.
            resultBitmap.recycle();
            return uri;
        }

            /** Selects the piece at the touched point. */
        private void selectCellAt(float x, float y, boolean isDrag) {
            if (borderDisabled) {
                selectCellByHit(x, y, isDrag);
            } else {
                selectCellByTouch(x, y, isDrag);
            }
        }

        /** Selects a cell and shows the context menu (borderDisabled == false path). */
        private void selectCellByTouch(float x, float y, boolean isDrag) {
            int oldActiveCell = activeCell;

            // The last cell whose hit rect holds the point wins; with no hit, activeCell keeps its
            // old value.
            for (int i = 0; i < cellGroups.get(currentIndex).cells.length; ++i) {
                if (cellGroups.get(currentIndex).cells[i].hitRect.contains((int) x, (int) y)) {
                    activeCell = i;
                }
            }

            // Check if swapping is in progress
            if (isSwapping) {
                // The swap happens only when both the previous and the new cell exist and differ;
                // otherwise the hint stays and the swap waits.
                if (oldActiveCell != activeCell && oldActiveCell > -1 && activeCell > -1) {
                    swapPieces(activeCell, oldActiveCell);
                    isSwapping = false;
                }
            } else if (lastSelectedIndex == activeCell && isDrag) {
                refreshCollage();
            } else if (activeCell >= 0 && cellGroups.get(0).cells.length > 0) {
                // Otherwise the context menu opens and any tool panel closes.
                contextMenu.setVisibility(View.VISIBLE);
                setToolAndShow(10, -1);
            }

            if (activeCell >= 0) {
                // The first value filled in from the cell becomes pinchScale.
                cellGroups.get(currentIndex).cells[activeCell].fillPoints(cellPoints);
                pinchScale = cellPoints[0];
            }

            postInvalidate();
        }

        /** Selects a cell and shows the context menu (borderDisabled == true path). */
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

            // A tap on the already selected piece, or on empty space, deselects.
            if (lastSelectedIndex == activeCell && isDrag || !hit) {
                refreshCollage();
            } else if (activeCell >= 0 && activeCell < count) {
                // Temporarily save the target cell
                CollageCell cell = cellGroups.get(currentIndex).cells[activeCell];
                Bitmap bitmap = bitmaps[activeCell];
                Parameter parameter = parameters[activeCell];

                // Move the selected cell to the end so it is drawn on top
                for (int i = 0; i < count; ++i) {
                    // Only the current group is reordered. Selecting 1 of 4 turns 0, 1, 2, 3 into
                    // 0, 2, 3, 1, and bitmaps and parameters move the same way.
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

                // The selected piece is now the last one, drawn on top.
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
            // For example a 1000 by 800 image at 16:9: 9 × 1000 / 16 = 562.5 is under 800, so the
            // rect is 1000 wide from y = 118 to 680.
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
            // boundsRect is the source crop used whenever the background is drawn.
            boundsRect.set(left, top, right, bottom);
        }

        /** Crops the selected cell's bitmap. */
        public void replaceSelectedBitmap(int reqWidth, int reqHeight, int containerW, int containerH) {
            if (activeCell >= 0) {
                // The arguments are the crop rect's left, top, right and bottom. When the source
                // photo differs from the cell bitmap, the source is cropped into bitmaps first,
                // then the cell bitmap is cropped and set on every group without touching bitmaps.
                boolean usesCellBitmap = false;
                Bitmap bitmap = bitmaps[activeCell];
                // Compared by reference: an edited or cropped cell holds its own bitmap.
                boolean differs = bitmap != cellGroups.get(0).cells[activeCell].getBitmap();
                if (differs) {
                    cropBitmap(reqWidth, reqHeight, containerW, containerH, bitmap, false, false);
                    bitmap = cellGroups.get(0).cells[activeCell].getBitmap();
                    usesCellBitmap = true;
                }

                cropBitmap(reqWidth, reqHeight, containerW, containerH, bitmap, usesCellBitmap, true);
                // The parameter gets a new id only when both bitmaps were cropped.
                if (differs && parameters != null && parameters[activeCell] != null) {
                    parameters[activeCell].setId(Parameter.uniqueId.getAndIncrement());
                }

                this.invalidate();
            }
        }

        /** Switches to layout index i and refreshes rendering parameters. */
        void setCurrentIndex(int i) {
            currentIndex = i;
            // Out-of-range indices wrap: past the end goes to 0, and a negative value to the last
            // group.
            if (currentIndex >= cellGroups.size()) {
                currentIndex = 0;
            }

            if (currentIndex < 0) {
                currentIndex = cellGroups.size() - 1;
            }

            setCornerRadius(cornerRadius);
            applySpacing(currentIndex, spaceValue, false);
            // The last argument is true only when sizeValue equals the default size value.
            scaleMatrix(currentIndex, animMatrix, sizeValue, sizeValue == getResources().getInteger(R.integer.default_ssize_value));
            applyMatrixToStickers(buildCollageMatrix());
        }

        /** Applies a background texture (path=-1 means plain white). */
        void applyBackgroundTexture(int path, Bitmap source) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                backgroundPaint.setColor(Color.WHITE);
            }

            // Clearing the shader lets the plain white show.
            if (path == -1) {
                backgroundPaint.setShader(null);
                backgroundPaint.setColor(Color.WHITE);
            } else {
                if (source == null || source.isRecycled()) {
                    return;
                }

                maskBitmap2 = source;
                // The texture repeats in both directions across the background rect.
                backgroundPaint.setShader(new BitmapShader(maskBitmap2, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            }

            postInvalidate();
        }

        /** Applies a solid background color. */
        void applyBackgroundColor(int color) {
            if (backgroundPaint == null) {
                backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            backgroundPaint.setShader(null);
            backgroundPaint.setColor(color);
            postInvalidate();
        }

        /**
         * Crops bitmap to the rect, clamping right and bottom to its size: 800 by 600 with (100,
         * 50, 900, 700) gives 700 by 550. An empty rect returns with nothing changed; left and top
         * are not clamped. modify false stores the crop in bitmaps, and forSeam sets it on the
         * active cell of every group.
         */
        public void cropBitmap(int left, int top, int right, int bottom, Bitmap bitmap, boolean modify, boolean forSeam) {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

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
            // Very old platforms go through BitmapProcessor; newer ones use Bitmap.createBitmap.
            if (Build.VERSION.SDK_INT < 12) {
                pictureInternal = BitmapProcessor.createBitmap(bitmap, left, top, trimmedWidth, trimmedHeight, false);
            } else {
                pictureInternal = Bitmap.createBitmap(bitmap, left, top, trimmedWidth, trimmedHeight);
            }

            // createBitmap can return the input when the crop covers all of it, so the input is
            // recycled only when a new bitmap came back.
            if (bitmap != pictureInternal) {
                bitmap.recycle();
            }
            if (!modify) {
                bitmaps[activeCell] = pictureInternal;
            }
            // Every group's cell at activeCell gets the crop, and free pieces are refitted to it.
            if (forSeam) {
                for (int i = 0; i < cellGroups.size(); i++) {
                    cellGroups.get(i).cells[activeCell].setBitmap(pictureInternal, false, isGridLocked);

                    if (borderDisabled) {
                        cellGroups.get(i).cells[activeCell].refit();
                    }
                }
            }
        }

        /**
         * Rotation of matrix in whole degrees: the atan2 of its second value over its first,
         * converted from radians by 180 / π.
         */
        float getRotation(Matrix matrix) {
            matrix.getValues(matrixValues);
            return Math.round(Math.atan2(matrixValues[1], matrixValues[0]) * 57.29577951308232d);
        }

        PointF computeFitScale() {
            aspectHeight = 1.0f;
            aspectWidth = 1.0f;
            // The height-to-width ratio is capped at 1.25 while borders are on. For example, 16:9
            // portrait gives 1.78, which becomes aspectWidth ≈ 0.70 and aspectHeight = 1.25. With
            // borders off, aspectWidth stays 1 and aspectHeight is the raw ratio. An aspectX of 0
            // yields an infinite ratio.
            float ratio = aspectY / aspectX;
            aspectHeight = ratio;

            if (!borderDisabled && ratio > 1.25f) {
                aspectWidth = 1.25f / ratio;
                aspectHeight = 1.25f;
            }
            return new PointF(aspectWidth, aspectHeight);
        }

        /**
         * Rebuilds backgroundBitmap. isFixedBg selects mode 2 with cascaded copies. The source is
         * the chosen pattern, unblurred at radius 0, otherwise a blur of the pattern or of the
         * first photo; backgroundIndex records the resulting level and the crop is recomputed.
         */
        public void refreshBackground(int blurRadius, boolean isFixedBg) {
            // Layout mode 2 always uses mode 1.
            if (collageView.layoutMode == 2) {
                isFixedBg = false;
            }
            if (blendHelper == null) {
                blendHelper = new BitmapProcessor();
            }
            if (isFixedBg) {
                backgroundMode = 2;
                if (!borderDisabled && layoutMode != 2) {
                    // Cascade with borders on pushes the size bar to its maximum, which zooms the
                    // collage out through the bar listener.
                    spaceSeekBar.setProgress(spaceSeekBar.getMax());
                }
            } else {
                backgroundMode = 1;
            }
            // At radius 0 the pattern is used as it is, and backgroundIndex becomes 0.
            if (patternPanel != null && patternPanel.selectedBitmap != null && !patternPanel.selectedBitmap.isRecycled() && blurRadius == 0) {
                backgroundBitmap = patternPanel.selectedBitmap;
                backgroundIndex = 0;
            } else if (patternPanel != null && patternPanel.selectedBitmap != null && !patternPanel.selectedBitmap.isRecycled()) {
                backgroundBitmap = blendHelper.blur(CollageArtActivity.this, patternPanel.selectedBitmap, blurRadius);
                backgroundIndex = blendHelper.getBlurLevel();
            } else {
                // Without a pattern image, the first photo is blurred instead.
                backgroundBitmap = blendHelper.blur(CollageArtActivity.this, bitmaps[0], blurRadius);
                backgroundIndex = blendHelper.getBlurLevel();
            }
            if (backgroundBitmap != null) {
                fitRectToImage(backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            }
            postInvalidate();

        }

        /**
         * Pinch on the selected cell, with the step factor clamped to 0.1 to 5. Free pieces scale
         * in place; bordered cells scale around their bounds centre.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Without a selected cell the pinch changes nothing but is still reported as
                // handled.
                if (activeCell >= 0) {
                    pinchScale = detector.getScaleFactor();
                    if (detector.isInProgress()) {
                        pinchScale = Math.max(0.1f, Math.min(pinchScale, 5.0f));
                        activePiece = cellGroups.get(currentIndex).cells[activeCell];
                    } else {
                        pinchScale = Math.max(0.1f, Math.min(pinchScale, 5.0f));
                        activePiece = cellGroups.get(currentIndex).cells[activeCell];
                    }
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

                // Two-finger rotation of the selected piece; a is its current angle and angle the
                // last gesture angle. A piece at a right angle is held while the gesture moves
                // less than 4 degrees. For example a 30, angle 10 and gesture 68 give 88, within 4
                // of 90, so the gesture angle becomes 70.
                if (activeCell >= 0) {
                    float rotation = quickActionDetector.getAngle();
                    activePiece = cellGroups.get(currentIndex).cells[activeCell];
                    float a = getRotation(activePiece.matrix);
                    if ((a == 0.0f || a == 90.0f || a == 180.0f || a == -180.0f || a == -90.0f) && Math.abs(angle - rotation) < 4.0f) {
                        isDirty = true;
                        return;
                    }
                    // Snap to a right angle when the piece is within 4 degrees of one.
                    if (Math.abs((a - angle) + rotation) < 4.0f) {
                        rotation = angle - a;
                        isDirty = true;
                    } else if (Math.abs(90.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle + 90.0f) - a;
                        isDirty = true;
                    } else if (Math.abs(180.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle + 180.0f) - a;
                        isDirty = true;
                    } else if (Math.abs(-180.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle + -180.0f) - a;
                        isDirty = true;
                    } else if (Math.abs(-90.0f - (a - angle + rotation)) < 4.0f) {
                        rotation = (angle + -90.0f) - a;
                        isDirty = true;
                    } else {
                        isDirty = false;
                    }
                    // The piece turns by the change since the last report, and isDirty tells
                    // drawing whether it snapped.
                    activePiece.rotate(angle - rotation);
                    angle = rotation;
                    invalidate();
                    requestLayout();
                }
            }
        }

        /**
         * One animation step. Frames advance by the 50 ms intervals that have passed, at least
         * one, so 120 ms gives 2. Each step rescales with optimizeIndex; at cellGap frames the
         * saved matrix is restored, otherwise the next step is posted.
         */
        class AnimationRunner implements Runnable {
            @Override
            public void run() {
                boolean moreFrames = true;
                // Milliseconds since the last step, counted in whole frameInterval steps.
                int frameDiff = (int) ((System.nanoTime() - lastFrameTime) / 1000000.0f) / frameInterval;
                int i = frameDiff <= 0 ? 1 : frameDiff;
                if (animFrame == 0) {
                    animFrame++;
                } else {
                    animFrame += i;
                }
                scaleMatrix(0, animMatrix, optimizeIndex(animFrame), false);
                if (animFrame >= cellGap) {
                    isAnimating = false;
                    moreFrames = false;
                }

                if (moreFrames) {
                    postDelayed(this, animDuration);
                } else {
                    animMatrix.set(displayMatrix);
                }
                // Only the first cell's dirty bounds are redrawn.
                cellGroups.get(currentIndex).cells[0].dirtyBounds.roundOut(clipBounds);
                invalidate(clipBounds);

                lastFrameTime = System.nanoTime();
            }
        }

        /**
         * Applies layoutMode. Mode 0 restores the saved stroke width, group and space at 1:1. Mode
         * 1 saves those and takes the ratio from the first photo. Mode 2 drops the stroke and uses
         * a blurred background, a square ratio and group 0.
         */
        public void applyLayout() {
            int mode = layoutMode;
            if (mode == 0) {
                BorderStyle.strokeWidth = borderWidth;
                CollageArtActivity.this.aspectX = 1.0F;
                CollageArtActivity.this.aspectY = 1.0F;
                relayoutPieces(CollageArtActivity.this.canvasSize, CollageArtActivity.this.screenHeight);
                setCurrentIndex(savedCellIndex);
                // Space is restored only if the bar was left at 0.
                if (CollageArtActivity.this.spaceSeekBar.getProgress() == 0) {
                    scaleMatrix(0, animMatrix, lastSpace, true);
                    CollageArtActivity.this.spaceSeekBar.setProgress(lastSpace);
                }
            } else if (mode == 1) {
                // Width over height of the first photo: 4000 by 3000 gives aspectX 1.333, so the
                // collage ratio becomes 0.75.
                CollageArtActivity.this.aspectX = (float) CollageArtActivity.this.bitmaps[0].getWidth()
                        / CollageArtActivity.this.bitmaps[0].getHeight();
                CollageArtActivity.this.aspectY = 1.0F;
                borderWidth = BorderStyle.strokeWidth;
                savedCellIndex = currentIndex;
                relayoutPieces(CollageArtActivity.this.canvasSize, CollageArtActivity.this.screenHeight);
                // The space bar's value is saved for mode 0, then set to 0.
                lastSpace = CollageArtActivity.this.spaceSeekBar.getProgress();
                scaleMatrix(0, animMatrix,
                        getResources().getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), true);
                CollageArtActivity.this.spaceSeekBar.setProgress(0);
            } else if (mode == 2) {
                BorderStyle.strokeWidth = 0.0F;
                refreshBackground(CollageArtActivity.this.backgroundIndex, false);
                CollageArtActivity.this.aspectX = 1.0F;
                CollageArtActivity.this.aspectY = 1.0F;
                relayoutPieces(CollageArtActivity.this.canvasSize, CollageArtActivity.this.screenHeight);
                scaleMatrix(0, animMatrix,
                        getResources().getInteger(sweet.face.camera.live.filter.selfie.R.integer.default_ssize_value), true);
                CollageArtActivity.this.spaceSeekBar.setProgress(0);
                // Mode 2 always shows layout variant 0.
                setCurrentIndex(0);
            }
            invalidate();
        }

        /**
         * Smallest getSize among the cells. The array must not be empty, because the first entry
         * is read before the loop.
         */
        public float computeCellArea(CollageCell[] collageLayouts) {
            float min = collageLayouts[0].getSize();
            for (CollageCell frame : collageLayouts) {
                float size = frame.getSize();
                if (size < min) {
                    min = size;
                }
            }
            return min;
        }

        /**
         * Copies animMatrix so the animation start is kept separately from the live matrix.
         * Removing the pending run first stops two runs being queued.
         */
        public void beginAnimation() {
            SeekBar seekBar = CollageArtActivity.this.spaceSeekBar;
            if (seekBar != null) {
                animocell = seekBar.getProgress();
            } else {
                animocell = 0;
            }
            displayMatrix = new Matrix(animMatrix);
            animFrame = 0;
            isAnimating = true;
            removeCallbacks(pendingTask);
            postDelayed(pendingTask, 150L);
        }

        /**
         * Deselects: hides the context menu and clears activeCell.
         */
        void refreshCollage() {
            CollageArtActivity.this.contextMenu.setVisibility(View.INVISIBLE);
            activeCell = -1;
            postInvalidate();
        }

        // Progress value for the given animation frame; the second half of the frames runs backwards.
        int optimizeIndex(int frame) {
            // Frames at or past frameCount count back from animSteps, so the value rises and then
            // returns. For example, with frameCount 5, animSteps 10 and animocell 20, frame 3 and
            // frame 7 both give 26.
            int step = frame >= frameCount ? animSteps - frame : frame;
            return animocell + Math.round(step * 2);
        }

        float getSpaceScale(int index, float amount, boolean proportional) {
            // Plain formula: 1 - amount / 200, so 45 gives 0.775 and 200 gives 0.
            if (!proportional) {
                return 1.0F - amount / 200.0F;
            }
            float space = amount * 2.0F * (cellAreas.get(index).floatValue() / 500.0F);
            int size = CollageArtActivity.this.canvasSize;
            // This equals size / (size + space). For example, amount 10 with a cellAreas entry of
            // 250 gives space 10 · 2 · 0.5 = 10. With a canvas width of 1000 the result is 1000 /
            // 1010 ≈ 0.990. cellAreas must hold an entry for index.
            return (size - size * space / (size + space)) / size;
        }

        /**
         * Cycles the modes 0, 1, 2 and back; entering mode 2 also deselects.
         */
        public void toggleScreenMode() {
            int mode = layoutMode;
            if (mode == 0) {
                setMode(1);
            } else if (mode == 1) {
                setMode(2);
                refreshCollage();
            } else {
                setMode(0);
            }
        }

        /**
         * Draws the fill colour, the background for backgroundMode, the cells under animMatrix,
         * the selection frame, fill over the area outside the collage and, with borders on, the
         * layout handles.
         */
        @Override
        public void onDraw(Canvas canvas) {
            // All drawing sits inside this check on angleThreshold, which starts at 5.
            if (angleThreshold == 5) {
                int width = getWidth();
                int height = getHeight();
                float widthF = width;
                // Cascade steps use a quarter of the collage's width and height.
                patternWidth = aspectWidth * widthF / 4.0F;
                patternHeight = aspectHeight * widthF / 4.0F;
                canvas.save();
                if (backgroundMode == 2) {
                    // Nested inset rectangles: patternWidth 100 and borderCellCount 4 give a step of 20
                    // and insets of 20, 40, 60 and 80. cellRects needs at least borderCellCount
                    // entries.
                    float stepX = patternWidth / (borderCellCount + 1);
                    float stepY = patternHeight / (borderCellCount + 1);
                    for (int i = 0; i < borderCellCount; i++) {
                        float step = i + 1;
                        float insetX = step * stepX;
                        float insetY = step * stepY;
                        cellRects[i].set(offsetX + insetX, offsetY + insetY,
                                offsetX + aspectWidth * widthF - insetX, offsetY + aspectHeight * widthF - insetY);
                    }
                }
                // highlightRect is the collage's area on screen before zoom.
                highlightRect.set(offsetX, offsetY, offsetX + aspectWidth * widthF,
                        offsetY + aspectHeight * widthF);
                // The whole view is filled first, so the area around the collage shows the fill
                // colour.
                canvas.drawPaint(fillPaint);
                if (backgroundMode == 0) {
                    canvas.drawRect(highlightRect, backgroundPaint);
                }
                if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
                    if (backgroundMode == 1 || backgroundMode == 2) {
                        tmpRec.set(highlightRect);
                        canvas.drawBitmap(backgroundBitmap, boundsRect, tmpRec, bitmapPaint);
                        if (backgroundMode == 2) {
                            for (int i = 0; i < borderCellCount; i++) {
                                canvas.drawBitmap(backgroundBitmap, boundsRect, cellRects[i], bitmapPaint);
                            }
                        }
                    }
                }
                // With borders on, cells draw under the zoom matrix into a layer, whose save count
                // each cell receives.
                if (!CollageArtActivity.this.borderDisabled) {
                    canvas.setMatrix(animMatrix);
                }
                int saveCount;
                if (!CollageArtActivity.this.borderDisabled) {
                    float strokeWidth = BorderStyle.strokeWidth;
                    saveCount = canvas.saveLayer(-strokeWidth, 0.0F, strokeWidth + widthF, height, null, Canvas.ALL_SAVE_FLAG);
                } else {
                    saveCount = 0;
                }
                for (int i = 0; i < cellGroups.get(currentIndex).cells.length; i++) {
                    boolean isSelected = i == cellGroups.get(currentIndex).getActiveIndex();
                    if (CollageArtActivity.this.borderDisabled) {
                        // Free pieces draw as previews, marking the active one and the snap state.
                        cellGroups.get(currentIndex).cells[i].drawPreview(canvas, width, height, i == activeCell, isDirty);
                    } else {
                        cellGroups.get(currentIndex).cells[i].draw(canvas, width, height, saveCount, isSelected, false,
                                cellGroups.get(currentIndex).cells.length == 1);
                    }
                }
                // The red selection frame appears only with borders on and more than one cell.
                if (!CollageArtActivity.this.borderDisabled && activeCell >= 0 && cellGroups.get(0).cells.length > 1) {
                    canvas.drawRect(cellGroups.get(currentIndex).cells[activeCell].bounds, borderPaint);
                }
                if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
                    canvas.drawBitmap(cachedBitmap, null, clipRect, bitmapPaint);
                }
                if (CollageArtActivity.this.borderDisabled) {
                    // Cover everything outside the collage area.
                    canvas.restore();
                    cellRec.set(0.0F, 0.0F, canvas.getWidth(), highlightRect.top);
                    rectF3.set(0.0F, highlightRect.top, highlightRect.left, highlightRect.bottom);
                    rect2.set(highlightRect.right, highlightRect.top, canvas.getWidth(), highlightRect.bottom);
                    rect3.set(0.0F, highlightRect.bottom, canvas.getWidth(), canvas.getHeight());
                    canvas.drawRect(cellRec, fillPaint);
                    canvas.drawRect(rectF3, fillPaint);
                    canvas.drawRect(rect2, fillPaint);
                    canvas.drawRect(rect3, fillPaint);
                } else {
                    // When the collage spans the full width, the uncovered strips are above and
                    // below it. When it is offset horizontally with no vertical offset, they are
                    // at left and right. drawMatrix replaces animMatrix, so these strips are not
                    // scaled.
                    if (offsetX == 0) {
                        canvas.restore();
                        canvas.setMatrix(drawMatrix);
                        canvas.drawRect(0.0F, 0.0F, viewWidth, offsetY, fillPaint);
                        canvas.drawRect(offsetX, offsetY + widthF * aspectHeight, viewWidth, viewHeight, fillPaint);
                    } else {
                        canvas.restore();
                        if (offsetY == 0) {
                            canvas.setMatrix(drawMatrix);
                            canvas.drawRect(0.0F, 0.0F, offsetX, viewHeight, fillPaint);
                            canvas.drawRect(offsetX + widthF * aspectWidth, offsetY, viewWidth, viewHeight, fillPaint);
                        }
                    }
                }
                if (!CollageArtActivity.this.borderDisabled) {
                    ArrayList<LayoutOption> options = layoutOptions;
                    // Layout handles show when the current group's LayoutOption is active; locked
                    // handles are skipped.
                    if (options != null && options.get(currentIndex).active) {
                        canvas.setMatrix(animMatrix);
                        // Handle positions are in collage coordinates, so they get the zoom and
                        // then the offset.
                        canvas.translate(offsetX, offsetY);
                        ArrayList<CollagePoint> handles = layoutOptions.get(currentIndex).handles;
                        if (handles != null && !handles.isEmpty()) {
                            for (int i = 0; i < handles.size(); i++) {
                                if (!handles.get(i).locked) {
                                    // The selected handle overrides the white.
                                    maskPaint.setColor(Color.WHITE);
                                    if (layoutOptions.get(currentIndex).selected == i) {
                                        maskPaint.setColor(ContextCompat.getColor(CollageArtActivity.this.appContext,
                                                sweet.face.camera.live.filter.selfie.R.color.collage_double_arrow_selected));
                                    }
                                    // Each handle is a filled circle of handleRadius with a grey
                                    // outline.
                                    canvas.drawCircle(handles.get(i).center.x, handles.get(i).center.y, handleRadius, maskPaint);
                                    canvas.drawCircle(handles.get(i).center.x, handles.get(i).center.y, handleRadius, gridPaint);
                                    // A slope of 1 gives atan(1) = 45 degrees, so the icon turns
                                    // by -45 degrees about the handle centre.
                                    edgePaint.reset();
                                    edgePaint.postTranslate(handles.get(i).center.x - moveIcon.getWidth() / 2,
                                            handles.get(i).center.y - moveIcon.getHeight() / 2);
                                    // Turn the arrow icon along the handle's slope.
                                    edgePaint.postRotate(-(float) (Math.atan(1.0F / handles.get(i).slope) * 57.29577951308232),
                                            handles.get(i).center.x, handles.get(i).center.y);
                                    canvas.drawBitmap(moveIcon, edgePaint, maskPaint);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Feeds the scale and tap detectors, and with borders off the rotation helper, then
         * handles the touch itself. It always consumes the event and re-places stickers at the
         * end.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            if (CollageArtActivity.this.borderDisabled) {
                CollageArtActivity.this.canvasTool.onTouchEvent(event);
            }
            int action = event.getAction();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    // The selection at touch-down is kept, so a tap on the same cell can deselect.
                    lastSelectedIndex = activeCell;
                    float x = event.getX();
                    float y = event.getY();
                    touchStartX = x;
                    touchStartY = y;
                    isDirty = false;
                    activePointerId = event.getPointerId(0);
                    // Free mode with a selection: angle runs from the first corner to the touch,
                    // isMoving is set when the touch is inside the piece and isLocked when it is
                    // on its edge. Otherwise the cell under the finger is selected.
                    if (CollageArtActivity.this.borderDisabled && activeCell >= 0) {
                        centerPoint.set(x, y);
                        float[] corners = cellGroups.get(currentIndex).cells[activeCell].getCorners();
                        rotations = corners;
                        if (corners != null) {
                            angle = -GeometryUtils.angleBetween(x, y, corners[0], corners[1]);
                        }
                        isMoving = cellGroups.get(currentIndex).cells[activeCell].containsPoint(x, y);
                        isLocked = cellGroups.get(currentIndex).cells[activeCell].isEdgeHit(x, y);
                    } else {
                        selectCellAt(x, y, false);
                    }
                    if (!CollageArtActivity.this.borderDisabled) {
                        ArrayList<LayoutOption> options = layoutOptions;
                        if (options != null && !options.isEmpty() && layoutOptions.get(currentIndex).active) {
                            animMatrix.getValues(valuesA);
                            float scale = valuesA[0];
                            float transX = valuesA[2];
                            float transY = valuesA[5];
                            // Handles are hit-tested in collage coordinates: the zoom is undone,
                            // then the offset removed. x 500 with translation 121.5 and scale
                            // 0.775 gives 488.4 before the offset. The hit radius is twice
                            // handleRadius divided by the zoom.
                            handleTouchX = x - offsetX;
                            handleTouchY = y - offsetY;
                            // Touch point in the collage's own coordinates.
                            float localX = (x - transX) / scale - offsetX;
                            float localY = (y - transY) / scale - offsetY;
                            // The handle selection is cleared, then the last handle in range wins.
                            layoutOptions.get(currentIndex).selected = -1;
                            for (int i = 0; i < layoutOptions.get(currentIndex).handles.size(); i++) {
                                CollagePoint point = layoutOptions.get(currentIndex).handles.get(i);
                                if (point.hit(localX, localY, handleRadius * 2.0F / scale) && !point.locked) {
                                    layoutOptions.get(currentIndex).selected = i;
                                }
                            }
                            // Grabbing a handle also deselects any cell.
                            if (layoutOptions.get(currentIndex).selected >= 0) {
                                refreshCollage();
                            }
                            // With an active handle layout the touch-down is consumed here,
                            // whether or not a handle was hit.
                            return true;
                        }
                    }
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (!CollageArtActivity.this.borderDisabled) {
                        ArrayList<LayoutOption> options = layoutOptions;
                        if (options != null && !options.isEmpty() && layoutOptions.get(currentIndex).active
                                && layoutOptions.get(currentIndex).selected >= 0) {
                            // A dragged handle is committed and every cell is rebuilt from its
                            // points.
                            layoutOptions.get(currentIndex).commit();
                            for (int i = 0; i < cellGroups.get(currentIndex).cells.length; i++) {
                                CollageCell frame = cellGroups.get(currentIndex).cells[i];
                                frame.applyPoints(frame.points, isGridLocked);
                                applySpacing(currentIndex, spaceValue, true);
                            }
                            layoutOptions.get(currentIndex).selected = -1;
                        }
                    }
                    isDirty = false;
                    activePointerId = -1;
                    // A touch-down on the piece edge leads to the delete prompt on release.
                    if (isLocked) {
                        CollageArtActivity.this.showDeleteDialog();
                    }
                    isMoving = false;
                    isLocked = false;
                    invalidate();
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    // Nothing moves while the edge is held.
                    if (isLocked) {
                        break;
                    }
                    // Positions come from the pointer that started the drag, which POINTER_UP may
                    // hand over to another finger.
                    int pointerIndex = event.findPointerIndex(activePointerId);
                    float x = event.getX(pointerIndex);
                    float y = event.getY(pointerIndex);
                    if (!CollageArtActivity.this.borderDisabled) {
                        ArrayList<LayoutOption> options = layoutOptions;
                        if (options != null && !options.isEmpty() && layoutOptions.get(currentIndex).active
                                && layoutOptions.get(currentIndex).selected >= 0) {
                            // Drag the selected layout handle.
                            animMatrix.getValues(valuesA);
                            // A handle drag moves by the change since the last event in offset
                            // coordinates, then rebuilds the cells.
                            layoutOptions.get(currentIndex).moveBy(x - handleTouchX - offsetX, y - handleTouchY - offsetY);
                            handleTouchX = x - offsetX;
                            handleTouchY = y - offsetY;
                            layoutOptions.get(currentIndex).commit();
                            for (int i = 0; i < cellGroups.get(currentIndex).cells.length; i++) {
                                CollageCell frame = cellGroups.get(currentIndex).cells[i];
                                frame.applyPoints(frame.points, isGridLocked);
                                applySpacing(currentIndex, spaceValue, true);
                            }
                            invalidate();
                            return true;
                        }
                    }
                    // Moving with nothing selected selects under the finger first.
                    if (activeCell < 0) {
                        selectCellAt(x, y, false);
                    }
                    if (activeCell >= 0) {
                        if (CollageArtActivity.this.borderDisabled && isMoving) {
                            // Rotate and scale the piece around its center, snapping to right angles.
                            CollageCell cell = cellGroups.get(currentIndex).cells[activeCell];
                            float[] corners = cell.getCorners();
                            rotations = corners;
                            float currAngle = -GeometryUtils.angleBetween(x, y, corners[0], corners[1]);
                            float rotation = getRotation(cell.matrix);
                            // Right-angle snapping as in RotationListener, measured from the touch
                            // rather than from a two-finger gesture.
                            if ((rotation == 0.0F || rotation == 90.0F || rotation == 180.0F || rotation == -180.0F
                                    || rotation == -90.0F) && Math.abs(angle - currAngle) < 4.0F) {
                                isDirty = true;
                            } else {
                                float diff = rotation - angle + currAngle;
                                if (Math.abs(diff) < 4.0F) {
                                    currAngle = angle - rotation;
                                    isDirty = true;
                                } else if (Math.abs(90.0F - diff) < 4.0F) {
                                    currAngle = (angle + 90.0F) - rotation;
                                    isDirty = true;
                                } else if (Math.abs(180.0F - diff) < 4.0F) {
                                    currAngle = (angle + 180.0F) - rotation;
                                    isDirty = true;
                                } else if (Math.abs(-180.0F - diff) < 4.0F) {
                                    currAngle = (angle + -180.0F) - rotation;
                                    isDirty = true;
                                } else if (Math.abs(-90.0F - diff) < 4.0F) {
                                    currAngle = (angle + -90.0F) - rotation;
                                    isDirty = true;
                                } else {
                                    isDirty = false;
                                }
                                cell.rotate(angle - currAngle);
                                angle = currAngle;
                            }
                            // Scale follows the distance from the first corner: from 100 px to 150
                            // px gives 1.5.
                            float newDist = (float) Math.sqrt((x - rotations[0]) * (x - rotations[0])
                                    + (y - rotations[1]) * (y - rotations[1]));
                            float startX = centerPoint.x;
                            float startY = centerPoint.y;
                            float ratio = newDist / (float) Math.sqrt((startX - rotations[0]) * (startX - rotations[0])
                                    + (startY - rotations[1]) * (startY - rotations[1]));
                            float scale = cell.getScale();
                            // Below minScale (0.1) only growth is allowed. centerPoint moves
                            // only when scaling is applied, so a rejected shrink is measured again
                            // from the same start point.
                            if (scale >= minScale || scale < minScale && ratio > 1.0F) {
                                cell.scale(ratio, ratio);
                                centerPoint.set(x, y);
                            }
                        } else {
                            // Bordered cells pan by the change since the last event.
                            cellGroups.get(currentIndex).cells[activeCell].drag(x - touchStartX, y - touchStartY, isGridLocked);
                            touchStartX = x;
                            touchStartY = y;
                        }
                        invalidate();
                    }
                    break;
                }
                // Cancel ends tracking but keeps any selection.
                case MotionEvent.ACTION_CANCEL:
                    activePointerId = -1;
                    isMoving = false;
                    isLocked = false;
                    break;
                // If the tracked finger lifts, tracking passes to the other of the first two
                // pointers and the drag origin moves there, so the piece does not jump.
                case MotionEvent.ACTION_POINTER_UP: {
                    pointerSpacing = 0.0F;
                    // The lifted pointer's index is decoded from the action.
                    int liftedIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    if (event.getPointerId(liftedIndex) == activePointerId) {
                        int newIndex = liftedIndex == 0 ? 1 : 0;
                        touchStartX = event.getX(newIndex);
                        touchStartY = event.getY(newIndex);
                        activePointerId = event.getPointerId(newIndex);
                    }
                    break;
                }
            }
            // Stickers follow every event, since a single cell's matrix may have changed.
            CollageArtActivity.this.applyMatrixToStickers(CollageArtActivity.this.buildCollageMatrix());
            return true;
        }

        /**
         * Builds one LayoutOption per group from its cells' points at width by height, then sets
         * each handle offset to half the group's smallest cell size. The point lists are new but
         * hold the cells' own PointF objects.
         */
        void updateBounds(int width, int height) {
            if (layoutOptions == null) {
                layoutOptions = new ArrayList<>();
            }
            layoutOptions.clear();
            for (int i = 0; i < cellGroups.size(); i++) {
                CollageLayerGroup group = cellGroups.get(i);
                ArrayList<ArrayList<PointF>> pointLists = new ArrayList<>();
                for (int j = 0; j < group.cells.length; j++) {
                    pointLists.add(new ArrayList<>());
                    for (PointF point : group.cells[j].points) {
                        pointLists.get(j).add(point);
                    }
                }
                LayoutOption option = new LayoutOption(CollageArtActivity.this, pointLists, width, height,
                        cellGroups.get(i).layoutData);
                option.build();
                // cellGroups and layoutOptions stay index-aligned, so layoutOptions.get(currentIndex)
                // refers to the current group. cellAreas needs an entry for each group.
                option.handleOffset = cellAreas.get(i).floatValue() / 2.0F;
                layoutOptions.add(option);
            }
        }

        /**
         * Shows the blur of the background on the blur bar, four steps per blur level as in
         * onActivityResult.
         */
        void applyBlur() {
            blurBar.setProgress(backgroundIndex * 4);
        }
    }

    /**
     * Shared listener for the collage and sticker-effect bars, dispatched by id. Corner, padding,
     * size, cascade count, border, opacity and sticker blur apply while dragging; motion blur and
     * focal zoom apply on release.
     */
    class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (seekBar.getId() == R.id.seekbar_round) {
                if (collageView != null) {
                    // The progress is the corner radius.
                    collageView.setCornerRadius(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_padding) {
                if (collageView != null) {
                    // Padding goes through applySpacing for the current group.
                    collageView.applySpacing(collageView.currentIndex, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_size) {
                if (collageView != null) {
                    // The size bar zooms with the plain formula: progress 45 gives 0.775.
                    collageView.scaleMatrix(collageView.currentIndex, collageView.animMatrix, progress, false);
                }
            } else if (seekBar.getId() == R.id.seekbar_collage_blur) {
                // handled below together with the cascade blur bar
            } else if (seekBar.getId() == R.id.seekbar_sticker_opacity) {
                if (editedSticker != null) {
                    // Opacity goes to the edited sticker while the bar moves.
                    editedSticker.setBitmapAlpha(progress);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_blur) {
                if (editedSticker != null) {
                    int blurValue = (int) AppUtil.toBlurRadius(progress);
                    editedSticker.setBlurSticker(blurValue);
                }
            } else if (seekBar.getId() == R.id.seekbar_cascade_number) {
                if (collageView != null) {
                    // Cascade copies are the bar's value plus one.
                    collageView.borderCellCount = progress + 1;
                    collageView.invalidate();
                }
            } else if (seekBar.getId() == R.id.seekbar_collage_border) {
                if (density <= 0.0f) {
                    density = 1.0f;
                }
                // Border width grows by 0.4 density-scaled pixels per step: progress 11 at density
                // 3 gives 12.
                BorderStyle.borderWidth = ((float) (progress - 1)) * density * 0.4f;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }
            if (seekBar.getId() == R.id.seekbar_collage_blur || seekBar.getId() == R.id.seekbar_collage_blur_cascade) {
                // Throttle blur updates while the bar is dragged.
                if (System.currentTimeMillis() - lastClickTime > 350) {
                    // The timestamp is taken before the other bar is moved below, so that bar's
                    // own callback falls inside the 350 ms and skips the rebuild.
                    lastClickTime = System.currentTimeMillis();
                    // The radius is progress / 4, capped at 25: 60 gives 15 and 120 gives 25.
                    float radius = ((float) progress) / 4.0f;
                    if (radius > 25.0f) {
                        radius = 25.0f;
                    }
                    if (radius < 0.0f) {
                        radius = 0.0f;
                    }
                    // The two blur bars mirror each other, and only the cascade bar selects mode
                    // 2.
                    boolean fromCascade = seekBar.getId() == R.id.seekbar_collage_blur_cascade;
                    if (fromCascade) {
                        if (blurBar != null) {
                            blurBar.setProgress(progress);
                        }
                    } else if (cascadeBlurSeekBar != null) {
                        cascadeBlurSeekBar.setProgress(progress);
                    }
                    if (collageView != null) {
                        // The cast truncates, so 13.75 becomes 13.
                        collageView.refreshBackground((int) radius, fromCascade);
                    }
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // A drag start resets the timer, so changes in the first 350 ms are skipped and
            // onStopTrackingTouch applies the final value.
            lastClickTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // On release the blur is applied once more, without the throttle.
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
                } else if (cascadeBlurSeekBar != null) {
                    cascadeBlurSeekBar.setProgress(progress);
                }
                if (collageView != null) {
                    collageView.refreshBackground((int) f, isSeekBar3);
                }

            } else if (seekBar.getId() == R.id.seekbar_sticker_motion_blur_distance || seekBar.getId() == R.id.seekbar_sticker_motion_blur_angle) {
                if (editedSticker != null) {
                    // Distance is stored in tenths, so 25 gives 2.5.
                    float blur = motionBlurDistanceBar.getProgress() / 10.0f;
                    // Angle steps are 0.45 degrees, so 100 gives 45.
                    float angle = ((float) motionBlurAngleSeekBar.getProgress()) * 0.45f;
                    editedSticker.setMotionBlur(blur, angle);
                }
            } else if (seekBar.getId() == R.id.seekbar_sticker_focal_zoom_vertical || seekBar.getId() == R.id.seekbar_sticker_focal_zoom_horizontal) {
                if (editedSticker != null) {
                    // Both focal-zoom bars are read together, whichever one was released.
                    editedSticker.setFocalZoom(focalZoomHorizontalSeekBar.getProgress(), focalZoomVerticalBar.getProgress());
                }
            }
        }
    }
}
