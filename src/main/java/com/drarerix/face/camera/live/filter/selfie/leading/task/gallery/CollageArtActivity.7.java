package com.drarerix.face.camera.live.filter.selfie.leading.task.gallery;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;
import android.widget.ViewFlipper;

import adapters.LayoutModel;
import ads.AdHelper;
import ads.CloseListener;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.photo.frame.async.MyAsyncTask2;
import com.photo.frame.collageFunction.helper.Parameter;
import com.photo.frame.collageFunction.textsticker.BaseData;
import com.photo.frame.collageFunction.textsticker.MyMatrix;
import com.safedk.android.utils.Logger;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ColorListPicker;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.DecorateView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnIndexChangeListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OverlayManager;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerFragmentHelper;
import com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity;
import helpers.ActivityHelper;
import palette.ColorPalette;
import screen.ScreenSize;
import style.BorderStyle;
import sweet.face.camera.live.filter.selfie.R;
import utils.AppUtils;

@SuppressLint({"NewApi"})
public class CollageArtActivity extends FragmentActivity implements OnItemActionListener, View.OnClickListener {
    // Static, so the lock state is shared by every instance and survives the activity being
    // recreated.
    public static boolean isGridLocked = false;
    // Layout thumbnails per photo count, indexed by count - 1
    private static int[][] collageDrawableGroups = new int[15][];
    int activeIndex;
    Activity activity;
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    private int backgroundIndex;
    Button backButton;
    SeekBar borderBar;
    private SeekBar borderWidth2;
    Bitmap[] bitmaps;
    FrameLayout stickerContainer;
    View toolbarView;
    View dividerView;
    private AlertDialog dialog;
    CollageView collageView;
    private Button centerButton;
    int canvasSize;
    private Button flipButton;
    RecyclerView colorRecycler;
    ViewGroup contextMenu;
    private FrameLayout canvasLayout;
    StickerFragmentHelper filterTool;
    OverlayManager layerController;
    LayoutModel thumbnailAdapter;
    Parameter[] parameters;
    private Button doneButton;
    NinePatchDrawable frameDrawable;
    RelativeLayout editLayout;
    boolean hasShadow;
    private ActivityHelper collageHelper;
    FragmentActivity fragmentActivity;
    boolean borderDisabled;
    private Button applyButton;
    int lastSelectedSticker;
    private Button cancelButton;
    ColorListPicker colorPicker;
    Bitmap resultBitmap;
    int toolIndex;
    private Bitmap currentMask;
    ViewFlipper viewFlipper;
    Bitmap sourceBitmap;
    Context appContext;
    Button[] buttons;
    int extraCount;
    private String[] itemNames;
    private Paint paint;
    private int currentMode;
    private final int colorRequestCode;
    private final int currentPage;
    private final int modeDraw;
    private final int defaultCount;
    private boolean pendingChange;
    private final String cacheKey;
    private View.OnTouchListener touchListener;
    private final int cellSize;
    private final int frameWidth;
    private final int borderSize;
    private final int borderSize2;
    private final int dividerSize;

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
        public int xLeft;

        public CollageItemView(Context context) {
            super(context);
            this.context = context;
            strokePath = new Path();
            // 4 is Paint.DITHER_FLAG.
            bitmapPaint = new Paint(4);
            brushPaint = new Paint();
            circlePath = new Path();
            brushPaint.setAntiAlias(true);
            // -16776961 is 0xFF0000FF, opaque blue.
            brushPaint.setColor(-16776961);
            brushPaint.setStyle(Paint.Style.STROKE);
            brushPaint.setStrokeJoin(Paint.Join.MITER);
            brushPaint.setStrokeWidth(4.0f);
        }

        /**
         * Moves of less than 4 px on both axes are ignored. The curve uses the last point as
         * control and the midpoint as end. Example: last (10, 10), new (20, 14) gives quadTo(10,
         * 10, 15, 12). The 30 px circle marks the current touch point.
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
         * lineTo closes the gap from the last midpoint to the last touch point before the stroke
         * is committed. If onSizeChanged has not run yet, cacheCanvas is null and the stroke is
         * dropped.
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

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawBitmap(this.cacheBitmap, 0.0f, 0.0f, this.bitmapPaint);
            canvas.drawPath(strokePath, paint);
            canvas.drawPath(this.circlePath, this.brushPaint);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // A new blank cache is made on every size change, so strokes drawn before it are not
            // carried over.
            this.cacheBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            this.cacheCanvas = new Canvas(this.cacheBitmap);
        }
    }

    class DeleteConfirmListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
            // Removes the currently selected photo. canvasSize is passed as both size arguments.
            CollageView collageView = CollageArtActivity.this.collageView;
            int i = collageView.selectedImageIndex;
            int i2 = canvasSize;
            collageView.removePhoto(i, i2, i2);
            applyButton.setSelected(false);
        }
    }

    class CancelDialogListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int id) {
        }
    }

    // Expects two bundles: args[0] holds the launch arguments and args[1] the saved state, which
    // may be null.
    class LoadImagesTask extends MyAsyncTask2<Bundle, Void, Void> {
        Bundle arguments;
        Bundle savedState;
        int photoCount;
        private View.OnClickListener clickListener;

        class ColorChangeListener implements OnIndexChangeListener {
            @Override
            public void onIndexChanged(int mainIndex) {
                BorderStyle.selectedIndex = mainIndex;
                if (collageView != null) {
                    collageView.invalidate();
                }
            }
        }

        class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
            @Override
            public void onChildViewAdded(View parent, View child) {
                if (child instanceof DecorateView) {
                    ((DecorateView) child).setOnDecorateViewTouchUp(new DecorateView.OnDecorateTouchUpListener() {
                        @Override
                        public void onTouchUp(BaseData data) {
                            // When buildCollageMatrix returns null, the sticker keeps whatever
                            // save matrix it already had.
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
            collageHelper.showProgress();
        }

        @Override
        public Void doInBackground(Bundle... args) {
            int sizeCount;
            int index;
            this.arguments = args[0];
            this.savedState = args[1];
            borderDisabled = this.arguments.getBoolean("is_scrap_book", false);
            hasShadow = this.arguments.getBoolean("is_shape", false);
            long[] photoIdList = this.arguments.getLongArray("photo_id_list");
            // photoOrientationList is read at the same index as photoIdList, so it must be at
            // least as long.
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
                int maxSize = AppUtils.getMaxImageSize(appContext, sizeCount, 1500.0f);

                int failedCount = 0;

                for (index = 0; index < photoCount; index++) {
                    Bitmap bitmap = AppUtils.loadBitmap(appContext, photoIdList[index], photoOrientationList[index], maxSize, borderDisabled);
                    if (bitmap != null) {
                        bitmaps[index] = bitmap;
                    } else {
                        failedCount++;
                    }
                }
                // Loads that returned null are dropped and the survivors are packed in their
                // original order, so bitmaps never holds null slots afterwards. Example: 5 ids
                // where 1 and 3 fail give 3 bitmaps taken from 0, 2 and 4. If every load fails the
                // array is empty and photoCount is 0.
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
                String imagePath = arguments.getString("selected_image_path");
                if (imagePath != null) {
                    photoCount = 1;
                    int maxSize = AppUtils.getMaxImageSize(appContext, 3, 1500.0f);
                    bitmaps = new Bitmap[1];
                    bitmaps[0] = AppUtils.decodeFile(imagePath, maxSize, borderDisabled);
                    if (photoOrientationList != null) {
                        bitmaps[0] = AppUtils.rotateBitmap(bitmaps[0], imagePath, photoOrientationList[0]);
                    }
                }
            }
            // Sized after the compaction above, so each Parameter index matches a bitmaps index.
            // With neither ids nor a path this is an empty array.
            parameters = new Parameter[photoCount];
            for (index = 0; index < parameters.length; index++) {
                parameters[index] = new Parameter();
            }
            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            collageHelper.hideProgress();
            // Must return before the layout lookup below, which reads
            // collageDrawableGroups[bitmaps.length - 1] and would use index -1 with no photos.
            if (photoCount <= 0) {
                Toast toast = Toast.makeText(appContext, R.string.collage_loading_error_message, Toast.LENGTH_LONG);
                // Gravity 17 is Gravity.CENTER.
                toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                toast.show();
                finish();
                return;
            }
            if (!borderDisabled) {
                // The stored preference wins; the current static value is only the default when
                // nothing is stored.
                isGridLocked = PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean("is_grid_locked2", isGridLocked);
                updateLockIcon();
            }
            // One thumbnail group per photo count, so at most 15 photos can be looked up here. The
            // != compares array references, so the adapter is reset only when a different group
            // object is needed.
            if (collageDrawableGroups[bitmaps.length - 1] != thumbnailAdapter.currentLayout) {
                thumbnailAdapter.setLayout(collageDrawableGroups[bitmaps.length - 1]);
                thumbnailAdapter.notifyDataSetChanged();
            }
            // The delete and zoom icons and the shadow nine-patch are loaded only when
            // is_scrap_book was set.
            if (borderDisabled) {
                sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ric_delete);
                resultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ric_zoom);
            }
            if (borderDisabled) {
                frameDrawable = (NinePatchDrawable) ContextCompat.getDrawable(appContext, R.drawable.rshadow_7);
            }
            collageView = new CollageView(appContext, canvasSize, activeIndex);
            editLayout = findViewById(R.id.collage_main_layout);
            canvasLayout = new FrameLayout(appContext);
            // The canvas layer has the same canvasSize by activeIndex size as collageView, the
            // pair later passed to exportCollage.
            canvasLayout.setLayoutParams(new FrameLayout.LayoutParams(canvasSize, activeIndex));
            canvasLayout.setDrawingCacheEnabled(true);
            // bringToFront calls run in order, and each moves its view above the ones raised
            // before it. Moving one of these calls changes which layer ends on top.
            canvasLayout.bringToFront();
            editLayout.addView(collageView);
            editLayout.addView(canvasLayout);
            slideInAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_top_bottom_for_start);
            slideOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_top_bottom_for_exit);
            fadeInAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_bottom_top_for_start);
            fadeOutAnimation = AnimationUtils.loadAnimation(activity, R.anim.rslide_bottom_top_for_exit);
            collageView.setOnClickListener(this.clickListener);
            // One photo opens the blur toolbar. Otherwise the background index is reset to 0.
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
            // Width -1 is ViewGroup.LayoutParams.MATCH_PARENT.
            params.height = ScreenSize.getPanelHeight();
            params.width = -1;
            stickerShopContainer.setLayoutParams(params);
            showShopFragment();
            stickerContainer = findViewById(R.id.sticker_view_container);
            stickerContainer.bringToFront();
            findViewById(R.id.collage_footer_container).bringToFront();
            // The flipper is looked up only if it was not already assigned.
            if (viewFlipper == null) {
                viewFlipper = findViewById(R.id.collage_view_flipper);
            }
            viewFlipper.bringToFront();
            findViewById(R.id.collage_header).bringToFront();
            findViewById(R.id.rlt_collage_decoration).bringToFront();
            contextMenu = findViewById(R.id.collage_context_menu);
            contextMenu.bringToFront();
            dividerView = findViewById(R.id.select_image_swap);
            dividerView.bringToFront();
            // 4 is View.INVISIBLE: the view keeps its layout space but is not drawn.
            dividerView.setVisibility(4);
            toolbarView = findViewById(R.id.select_image_filter);
            toolbarView.bringToFront();
            toolbarView.setVisibility(4);
            // Set before the restore calls below, so any DecorateView added to stickerContainer
            // from here on gets the touch-up hook.
            stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
            colorPicker = findViewById(R.id.line_color_picker);
            colorPicker.setColors(ColorPalette.colors);
            colorPicker.setSelectedColor(-1);
            colorPicker.setOnColorChangedListener(new ColorChangeListener());
            findViewById(extraCount).bringToFront();
            layerController = new OverlayManager();
            findViewById(lastSelectedSticker).bringToFront();
            filterTool = new StickerFragmentHelper();
            // Sticker state is restored only when the task was given a saved state.
            // layerController and filterTool must be created first.
            if (this.savedState != null) {
                layerController.restore(fragmentActivity, stickerContainer, extraCount);
                filterTool.restore(fragmentActivity, stickerContainer);
            }
        }

        /**
         * Returns the task for chaining. Without this call the collage view gets a null click
         * listener.
         */
        public LoadImagesTask withOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }
    }

    private class SaveImageTask extends MyAsyncTask2<Object, Object, Object> {
        int action;
        Uri shareUri;

        SaveImageTask() {
            this.action = 0;
            this.shareUri = null;
        }

        @Override
        public void onPreExecute() {
            collageHelper.showProgress();
        }

        @Override
        public Object doInBackground(Object... args) {
            if (args != null) {
                this.action = ((Integer) args[0]).intValue();
            }
            this.shareUri = collageView.exportCollage(canvasSize, activeIndex);
            return null;
        }

        @Override
        public void onPostExecute(Object object) {
            collageHelper.hideProgress();
            Toast toast;
            // Action 0 and 4 show the saved message, and 4 then closes the activity. Action 1
            // shares the file and action 3 opens SaveAndShareActivity once AdHelper calls onClose.
            // Any other value only hides the progress. With null args the action stays 0.
            switch (this.action) {
                case 0:
                case 4:
                    super.onPostExecute(object);
                    toast = Toast.makeText(appContext, String.format(getString(R.string.save_image_message), new Object[]{getString(R.string.directory)}), Toast.LENGTH_LONG);
                    toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                    toast.show();
                    if (this.action == 4) {
                        finish();
                        return;
                    }
                    return;
                case 1:
                    super.onPostExecute(object);
                    try {
                        Intent intent = new Intent("android.intent.action.SEND");
                        // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK.
                        intent.setFlags(268435456);
                        intent.setType("image/jpeg");
                        // With no exported Uri nothing is started and no message is shown.
                        if (this.shareUri != null) {
                            intent.putExtra("android.intent.extra.STREAM", this.shareUri);
                            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(CollageArtActivity.this, intent);
                            return;
                        }
                        return;
                    } catch (Exception e) {
                        toast = Toast.makeText(appContext, R.string.save_image_lib_no_email_app, Toast.LENGTH_LONG);
                        toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
                        toast.show();
                        return;
                    }
                case 3:
                    AdHelper.show(CollageArtActivity.this, new CloseListener() {
                        public static void safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(FragmentActivity activity, Intent intent, int requestCode) {
                            Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
                            if (intent == null) {
                                return;
                            }
                            activity.startActivityForResult(intent, requestCode);
                        }

                        @Override
                        public void onClose() {
                            Intent intent = new Intent(appContext, SaveAndShareActivity.class);
                            // The result screen is opened only when the export produced a Uri.
                            if (shareUri != null) {
                                Bundle data = new Bundle();
                                data.putString("KEY_CHOOSE", shareUri.toString());
                                intent.putExtras(data);
                                safedk_FragmentActivity_startActivityForResult_e56928f8b530a6072bef74f3c2961619(CollageArtActivity.this, intent, 1543);
                            }
                        }
                    });
                    return;
                default:
                    return;
            }
        }

        /**
         * Logs the call, then starts the activity only for a non-null intent.
         */
        public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
            if (intent == null) {
                return;
            }
            activity.startActivity(intent);
        }
    }

    // Stickers without a save matrix are left untouched. For the others the new matrix is the
    // canvas matrix followed by the given matrix, since postConcat applies matrix after the canvas
    // transform.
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

    void showStickerPanel() {
        setToolAndShow(10, -1);
        this.viewFlipper.setDisplayedChild(9);
        selectToolbarItem(-1);
    }

    void showDeleteDialog() {
        // The last remaining photo of the first layout cannot be deleted. The toast is shown and
        // no dialog opens.
        if (this.collageView.layoutList.get(0).photos.length == 1) {
            Toast toast = Toast.makeText(this.appContext, sweet.face.camera.live.filter.selfie.R.string.collage_lib_delete_last_image_error_message, Toast.LENGTH_LONG);
            toast.setGravity(17, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.appContext);
        builder.setMessage(sweet.face.camera.live.filter.selfie.R.string.delete_image_message).setCancelable(true).setPositiveButton(getString(R.string.positive_dialog_button), new DeleteConfirmListener()).setNegativeButton(getString(R.string.negative_dialog_button), new CancelDialogListener());
        this.dialog = builder.create();
        this.dialog.show();
    }
}
