package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.NinePatchDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import ads.AdManager;
import collage.ui.CollagePanel;
import com.photo.frame.collageFunction.helper.Parameter;
import com.drarerix.face.camera.live.filter.selfie.configs.cache.ShopActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import crop.CropFragment;
import data.AppData;
import helper.ActivityHelper;
import loader.BitmapLoader;
import sticker.ui.StickerFragment;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

/**
 * Collage editor screen. Tool buttons in the layout call myClickHandler and pen controls call
 * onClickPent; the selected tool's panel is shown through setToolAndShow.
 */
@SuppressLint("NewApi")
public class CollageArtActivity extends FragmentActivity
        implements OnItemActionListener, View.OnClickListener{

    /**
     * Static, so the lock state is shared by every instance of this activity and outlives any
     * single one.
     */
    public static boolean isGridLocked = false;
    private ActivityHelper activityHelper;
    View toolbarView;
    View dividerView;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private LinearLayout filterLayout;
    StickerFragmentHelper filterTool;
    private StickerView editedSticker;
    FrameLayout stickerContainer;
    RecyclerView collageRecycler;
    private RelativeLayout blendPanel;
    CollageView collageView;
    OverlayManager layerController;
    private LinearLayout blurLayout;
    LinearLayout colorContainer;
    private RelativeLayout effectPanel;
    int cellSize;
    int gridSpacing;
    ViewFlipper viewFlipper;
    int canvasSize;
    ViewGroup contextMenu;
    CropFragment collageFragment;
    private LinearLayout bottomLayout;
    private StickerFragment drawingEngine;
    int activeIndex;
    private int lastIndex;
    private TextView titleText;
    private RecyclerView colorList;
    private Button applyButton;
    private Button centerButton;
    private Button flipButton;
    private Button doneButton;
    NinePatchDrawable frameDrawable;
    Button backButton2;
    private Button moveButton;
    Parameter[] parameters;
    CollagePanel bitmapLoader;
    RecyclerView colorRecycler;
    private View dividerView2;
    private FrameLayout canvasContainer;
    SeekBar borderBar;
    private LinearLayout editToolsLayout;
    private RelativeLayout bannerLayout;
    SeekBar blurBar;
    SeekBar spaceBar;
    private final int bgColorIndex;
    private final int cellIndex;
    private final int dividerSize;
    private final int frameWidth;
    private final int borderWidth;
    private final int drawMode;
    private final int iconSize;
    private final int colorRequestCode;
    private final int pageIndex;
    private final int bitmapSize;
    private boolean hasChanged2;
    private Paint paint;
    private final int spacing;
    Activity activity;
    FragmentActivity fragmentActivity;
    private int backgroundIndex;
    Bitmap sourceBitmap;
    Context appContext;
    CropFragment.CropListener cropListener;
    DialogInterface.OnClickListener clickListener;
    float aspectX;
    float aspectY;
    boolean filterWarningShown;
    boolean isSwapping;
    int extraCount;
    private int backgroundColor;
    private long lastClickTime;


    /**
     * Shared click handler for the collage tools. Any open eraser is closed and the edited sticker
     * is deselected first, so no click acts while either is still active.
     */
    public void myClickHandler(View view) {
        closeEraser(false);

        if (editedSticker != null)
            editedSticker.setViewSelected(false);

        int id = view.getId();
        // Tapping the button stored in lastIndex again calls setToolAndShow(10, ...), the same
        // call used by save and by back.
        if (lastIndex == id) {
            setToolAndShow(10, id);
        } else if (id == R.id.button_collage_layout) {
            setToolAndShow(0, id);
        } else if (id == R.id.button_collage_ratio) {
            setToolAndShow(4, id);
        } else if (id == R.id.button_collage_blur) {
            // The background is refreshed with the blur flag false before panel 5 opens, and
            // applyBlur runs only after the panel is set. Cascade below passes true instead.
            collageView.refreshBackground(backgroundIndex, false);
            setToolAndShow(5, id);
            collageView.applyBlur();
        } else if (id == R.id.button_collage_cascade) {
            collageView.refreshBackground(backgroundIndex, true);
            setToolAndShow(6, id);
        } else if (id == R.id.button_collage_background) {
            setToolAndShow(2, id);
        } else if (id == R.id.button_collage_custom) {
            setToolAndShow(3, id);
        } else if (id == R.id.button_collage_border) {
            setToolAndShow(7, id);
        } else if (id == R.id.button_collage_context_swap) {
            // With exactly two pieces there is only one possible partner, so they swap at once.
            // Otherwise isSwapping stays set and the warning stays up until hidden or until back
            // is pressed.
            if (collageView.cellGroups.get(collageView.currentIndex).cells.length == 2) {
                collageView.swapPieces(0, 1);
            } else {
                dividerView.setVisibility(View.VISIBLE);
                isSwapping = true;
            }
        } else if (id == R.id.button_collage_context_delete) {
            applyButton.setSelected(true);
            showDeleteDialog();
        } else if (id == R.id.button_collage_context_crop) {
            // A negative activeCell means no piece is selected, so the crop is skipped.
            if(collageView != null && collageView.activeCell >= 0) {
              showCropFragment(collageView.cellGroups.get(0).cells[collageView.activeCell].getBitmap());
            }

        } else if (id == R.id.button_save_collage_image) {
            // Setting hasChanged2 lets onBackPressed finish without the discard prompt after a
            // save.
            hasChanged2 = true;
            setToolAndShow(10, id);
            new SaveImageTask().execute(3);
        } else if (id == R.id.button_cancel_collage_image) {
            confirmDiscardChanges();
        }
        else if (id == R.id.button11) {
            // aspectX and aspectY are set before relayoutPieces on every ratio button. The tab
            // index order is 1:1, 2:1, 1:2, 3:2, 2:3, 4:3, 3:4, 4:5, 5:7, 16:9, 9:16, for indexes
            // 0 to 10.
            aspectX = 1;
            aspectY = 1;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(0);
        } else if (id == R.id.button21) {
            aspectX = 2;
            aspectY = 1;

           collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(1);
        } else if (id == R.id.button12) {
            aspectX = 1;
            aspectY = 2;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(2);
        } else if (id == R.id.button32) {
            aspectX = 3;
            aspectY = 2;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(3);
        } else if (id == R.id.button23) {
            aspectX = 2;
            aspectY = 3;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(4);
        } else if (id == R.id.button43) {
            aspectX = 4;
            aspectY = 3;

            collageView.relayoutPieces(canvasSize, activeIndex);
           highlightTabButton(5);
        } else if (id == R.id.button34) {
            aspectX = 3;
            aspectY = 4;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(6);
        } else if (id == R.id.button45) {
            aspectX = 4;
            aspectY = 5;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(7);
        } else if (id == R.id.button57) {
            aspectX = 5;
            aspectY = 7;

            collageView.relayoutPieces(canvasSize, activeIndex);
           highlightTabButton(8);
        } else if (id == R.id.button169) {
            aspectX = 16;
            aspectY = 9;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(9);
        } else if (id == R.id.button916) {
            aspectX = 9;
            aspectY = 16;

            collageView.relayoutPieces(canvasSize, activeIndex);
            highlightTabButton(10);
        } else if (id == R.id.hide_select_image_warning) {
            dividerView.setVisibility(View.INVISIBLE);
            isSwapping = false;
        } else if (id == R.id.hide_select_image_warning_filter) {
            toolbarView.setVisibility(View.INVISIBLE);
            filterWarningShown = false;
        } else if (id == R.id.hide_color_container) {
            showColorPicker();
        } else if (id == R.id.btn_sticker_shop) {
            // A missing network and missing shop items give the same toast. Request code 2311 must
            // match the check in onActivityResult.
            if (AppUtils.isNetworkAvailable(this)) {
                if (AppData.shopConfig != null && AppData.shopConfig.getItems() != null) {
                    Intent intent = new Intent(this, ShopActivity.class);
                    intent.putExtra("is_frame_shop", false);
                    intent.putExtra("request", 2311);
                    startActivityForResult(intent, 2311);
                } else {
                    Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                            .show();
                }

            } else {
                Toast.makeText(this, this.getString(R.string.connection_error), Toast.LENGTH_LONG)
                        .show();
            }
        } else if (id == R.id.button_mirror_text) {
            // Created lazily because the text editor needs it before anything else may have made
            // it.
            if (layerController == null) {
                layerController = new OverlayManager();
            }

            layerController.openTextEditor(fragmentActivity, stickerContainer, extraCount);
            showStickerPanel();
            selectToolbarItem(9);
        } else if (id == R.id.button_mirror_pen) {
            setToolAndShow(8, id);
        } else if (id == R.id.button_mirror_sticker) {
            setToolAndShow(1, id);
        }

        // Actions on the selected collage piece
        if (id == R.id.button_collage_context_fit) {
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
            // Only the zoom and move codes (8 to 13) pass the rotatePiece result on to
            // handleTransformResult; the other codes ignore it.
            handleTransformResult(collageView.rotatePiece(8));
        } else if (id == R.id.button_collage_context_zoom_out) {
            handleTransformResult(collageView.rotatePiece(9));
        } else if (id == R.id.button_collage_move) {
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
            // Unlocking asks for confirmation, and clickListener handles both buttons. Locking
            // toggles at once.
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
            // Request code 244 must match onActivityResult. The provider authority is the package
            // prefix followed by the file_provider_name string.
            BitmapLoader.pickImage(activity, 244,
                    "sweet.face.camera.live.filter.selfie" + getString(R.string.file_provider_name));
        } else if (id == R.id.button_collage_screen_mode) {
            collageView.toggleScreenMode();
            // Looked up lazily, since this field is only filled here.
            if (backButton2 == null) {
                backButton2 = findViewById(R.id.button_collage_screen_mode);
            }

            if (collageView.layoutMode == 0) {
                backButton2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.rinstagram_sel,0,0);
                backButton2.setText(R.string.instagram);
            } else if (collageView.layoutMode == 1) {
                backButton2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ric_origin_sel,0,0);
                backButton2.setText(R.string.hdr_fx_original);
                // Entering layout mode 1 moves the ratio tab highlight back to the first tab.
                highlightTabButton(0);
            } else {
                backButton2.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ric_collage_square,0,0);
                backButton2.setText(R.string.square);
            }
        }
        // Runs for every click, including ids that match no branch.
        AdManager.registerAction();
        AppUtils.trackClick(appContext);
    }

    /**
     * Reuses the crop fragment found by tag when one exists, so it is not added twice. Listener
     * and bitmap are set on both paths, so the latest cell is always the one shown.
     */
    void showCropFragment(Bitmap bitmap) {
        View container = findViewById(R.id.crop_fragment_container);
        ((FrameLayout) container).bringToFront();
        FragmentManager fm = getSupportFragmentManager();

        collageFragment = (CropFragment) fm.findFragmentByTag("crop_fragment");
        if (collageFragment == null) {
            collageFragment = new CropFragment();
            collageFragment.setCropListener(cropListener);
            collageFragment.setBitmap(bitmap);
            collageFragment.setArguments(getIntent().getExtras());
            // commitAllowingStateLoss lets the add go through after state is saved, at the cost of
            // the add being lost if the activity is then restored.
            fm.beginTransaction()
                    .add(R.id.crop_fragment_container, collageFragment, "crop_fragment")
                    .commitAllowingStateLoss();
        } else {
            collageFragment.setCropListener(cropListener);
            collageFragment.setBitmap(bitmap);
        }
    }

    /**
     * Adds the sticker fragment once. The tag lookup finds one already in the fragment manager
     * before a new instance is made.
     */
    void showShopFragment() {
        if (drawingEngine != null) {
            return;
        }
        FragmentManager fragManager = getSupportFragmentManager();
        drawingEngine = (StickerFragment) fragManager.findFragmentByTag("ShopFragmentTab");
        if (drawingEngine == null) {
            drawingEngine = StickerFragment.newInstance(getIntent().getExtras(), true);
            fragManager.beginTransaction()
                    .add(R.id.fml_collage_sticker_shop_container, drawingEngine, "ShopFragmentTab")
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK. Cancelled picks and other result codes are ignored.
        if (requestCode == 244 && resultCode == -1) {
            if (bitmapLoader == null) {
                initPatternPicker();
            }
            // Checked again because initPatternPicker is not relied on to set bitmapLoader.
            if (bitmapLoader != null) {
                bitmapLoader.onImagePicked(resultCode, intent);
                View layout = findViewById(R.id.button_collage_blur);
                if (layout != null && layout.getVisibility() != View.VISIBLE) {
                    // The seek bar position is four times backgroundIndex, so index 5 shows
                    // progress 20.
                    blurBar.setProgress(backgroundIndex * 4);
                    layout.setVisibility(View.VISIBLE);
                }
                showToolPanel(5);
            }
        } else if (requestCode == 2311 && resultCode == -1 && intent != null) {
            String data = intent.getStringExtra("is_use_sticker");
            boolean isDownloadCompleted = intent.getBooleanExtra("is_download_completed", false);
            int position;
            // A finished download loads the stickers, refreshes the adapters and selects the
            // returned position. Otherwise a non-empty sticker name is selected directly. Both are
            // skipped while drawingEngine is null.
            if (isDownloadCompleted) {
                if (drawingEngine != null) {
                    position = drawingEngine.loadStickers(data);
                    drawingEngine.refreshAdapters();
                    drawingEngine.selectPosition(position);
                }
            } else if (data != null && !data.equals("")) {
                if (drawingEngine != null) {
                    drawingEngine.selectSticker(data);
                }
            }
        }
    }

    /**
     * Back never calls super.onBackPressed. The screen closes only through activity.finish() or
     * confirmDiscardChanges.
     */
    @Override
    public void onBackPressed() {

        // While canvasContainer shows, back only closes the open sub-panel and returns to
        // editToolsLayout; it never leaves the screen.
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
             // Created lazily so their back handlers can be asked below. The first handler that
             // takes the back press ends the method, so their order sets priority.
             if (filterTool == null) {
                filterTool = new StickerFragmentHelper();
            }
            if (layerController == null) {
                layerController = new OverlayManager();
            }
            if (layerController.handleEditorBack(fragmentActivity) || CollagePanel.handleBack(this)) {
                return;
            }
            if (collageFragment != null && collageFragment.isVisible()) {
                collageFragment.close();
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
            if (colorContainer.getVisibility() == View.VISIBLE) {
                showColorPicker();
                return;
            }
            if (isSwapping) {
                dividerView.setVisibility(View.INVISIBLE);
                isSwapping = false;
            } else if (collageView != null && collageView.activeCell >= 0) {
                collageView.unselectCell();
            } else if (filterWarningShown) {
                toolbarView.setVisibility(View.INVISIBLE);
                filterWarningShown = false;
            } else if (viewFlipper != null && viewFlipper.getDisplayedChild() != 9) {
                setToolAndShow(10, -1);
                return;
            } else if (contextMenu != null && contextMenu.getVisibility() == View.VISIBLE) {
                contextMenu.setVisibility(View.INVISIBLE);
                return;
            } else if (hasChanged2) {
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
     * Pen panel controls. The transparency view and the color list are never left open together.
     */
    public void onClickPent(View v) {
        int id = v.getId();
        if (id == R.id.btn_transparent_pen) {
            if (dividerView2.getVisibility() != View.VISIBLE) {
                dividerView2.setVisibility(View.VISIBLE);
                colorList.setVisibility(View.GONE);
                return;
            } else {
                dividerView2.setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_pen_color) {
            if (findViewById(R.id.list_color).getVisibility() != View.VISIBLE) {
                findViewById(R.id.list_color).setVisibility(View.VISIBLE);
                dividerView2.setVisibility(View.GONE);
            } else {
                findViewById(R.id.list_color).setVisibility(View.GONE);
            }
        } else if (id == R.id.btn_pen_left) {
            undoStroke();
        } else if (id == R.id.btn_pen_right) {
            drawNextPendingView();
        } else if (id == R.id.btn_ok_pent) {
            Log.e("pentouch", "dv btn_ok_pent");

            // Confirming the pen returns through setToolAndShow(10, ...) with the pen button's id.
            setToolAndShow(10, R.id.button_mirror_pen);
        }
    }
}
