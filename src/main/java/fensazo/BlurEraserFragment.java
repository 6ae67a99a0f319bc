/*
 * Lets the user paint a mask over a bitmap, in one of several modes chosen by a "mode" string:
 * blur, color splash, erasing part of a sticker, or blending with an overlay bitmap. The host
 * passes in the source bitmap, overlay, sticker view, offsets and callback through the setters
 * before the view is created. onCreateView then wires up views, tabs and buttons, scales the
 * bitmaps to the screen width and builds a MaskView for the mode. Brush size and hardness changes
 * go to the MaskView, are stored in the "setting" preferences and shown as a temporary preview
 * circle. Save hands the final bitmap to the callback.
 */
package fensazo;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.tabs.TabLayout;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.MaskView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerData;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnVisibilityListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerView;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;

import app.blur.BlurFragment;
import brush.BrushPanel;
import geometry.ScaleUtil;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Hosts the brush panel and, in blur mode, a blur-strength panel in tabs, and keeps a MaskView as
 * the drawing surface.
 */
public class BlurEraserFragment extends Fragment {
    private FragmentActivity hostActivity;
    private Context appContext;
    private View rootView;
    private TextView headerText;
    FrameLayout contentFrame;
    private RelativeLayout contentLayout;
    private View backButton;
    private View saveButton;
    private LinearLayout toggleButton;
    private SaveCallback callback;
    private MaskView maskView;

    TabLayout tabLayout;
    private BrushPanel brushPanel;
    private BlurFragment blurPanel;
    private BrushPanel currentPanel;
    private BrushPanel.BrushPanelListener brushListener;
    BlurFragment.BlurListener blurListener;
    private boolean  pendingFlag = false;

    private Bitmap sourceBitmap;
    private Bitmap overlayBitmap;
    StickerView stickerView;
    /**
     * Maps sticker bitmap coordinates into source-bitmap coordinates; built in applyEffect for
     * "eraser_sticker" and inverted on save to map the painted mask back.
     */
    private Matrix maskMatrix;
    /**
     * Subtracted from the sticker's canvas matrix so the sticker lines up with the source bitmap's
     * origin.
     */
    float offsetX;
    float offsetY;
    private ImageView previewImage;
    /**
     * Set when the blur tab is selected; each flag makes the matching listener skip exactly one
     * size or hardness callback, then resets.
     */
    boolean ignoreStrokeChange = false;
    boolean ignoreBlurChange = false;
    String mode;

    /**
     * Builds the stroke that softens the preview circle's edge. DST_IN with alpha 0 erases
     * whatever the stroke covers, and the blur mask filter fades that erase. For blur strictly
     * between 0 and 100, radius = size*(100-blur)*1.8/200; for example, size 50 and blur 80 give
     * 9. Blur of 0, 100 or beyond gets no filter, so the edge stays hard.
     */
    private Paint createBrushPaint(int blur){
        int size = getSavedSetting(0);
        Paint paint = new Paint();
        paint.setAlpha(0);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(size);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        if (blur < 100 && blur > 0) {
            if (blur > 0)
                paint.setMaskFilter(new BlurMaskFilter(((size * (100 - blur)) * 1.8F) / 200.0F, BlurMaskFilter.Blur.NORMAL));
            else
                paint.setMaskFilter(new BlurMaskFilter((1.8F * size) / 2.0F, BlurMaskFilter.Blur.NORMAL));
        }
        else {
            paint.setMaskFilter(null);
        }
        return paint;
    }

    private void applyEffect(){
        // Each branch ends with maskView set, and the shared setup below depends on it; the last
        // branch covers any other mode and blends in overlayBitmap.
        if (mode.equals("blur")){
            maskView = new MaskView(getContext(),sourceBitmap, true);
        } else if (mode.equals("colorSplash")) {
            headerText.setText("Color Splash");
            maskView = new MaskView(getContext(),sourceBitmap, false);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        } else if (mode.equals("eraser_sticker")) {
            // A blank bitmap the size of the source receives the sticker as drawn on screen, and
            // MaskView uses it as the starting mask.
            Bitmap mask = Bitmap.createBitmap(sourceBitmap.getWidth(),sourceBitmap.getHeight(),sourceBitmap.getConfig());
            Canvas canvas = new Canvas(mask);
            maskMatrix = new Matrix();
            maskMatrix.set(stickerView.getStickerData().getCanvasMatrix());
            // The matrix is built in this order: the sticker's canvas transform, then the shift by
            // the offset, then scaling by the host's image-matrix scale around where the sticker's
            // origin now lands. The order matters, because the save step inverts this exact
            // matrix.
            maskMatrix.postTranslate(-offsetX,-offsetY);
            float scale = ScaleUtil.getScale(((FrameEditorActivity) getActivity()).imageMatrix);
            float[] values = new float[]{0,0};
            maskMatrix.mapPoints(values);
            maskMatrix.postScale(scale,scale,values[0],values[1]);
            canvas.setMatrix(maskMatrix);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
            Bitmap sticker = stickerView.getSavedStickerBitmap();
            StickerData data = stickerView.savedStickerData;
            canvas.drawBitmap(sticker,data.xPos,data.yPos,paint);
            maskView = new MaskView(getContext(),sourceBitmap,mask);
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
        }
        else {
            rootView.findViewById(R.id.optionLayout).setVisibility(View.GONE);
            maskView = new MaskView(getContext(),sourceBitmap, overlayBitmap);
        }
        // Undo is linked both ways: the panel learns the MaskView's undo state, and the panel's
        // undo button triggers the MaskView's undo.
        maskView.setOnUndoStateListener(brushPanel);
        // Brush size and hardness start from the stored preferences, the same values the brush
        // panel was created with in setupTabs.
        maskView.setStrokeWidth(getSavedSetting(0));
        maskView.setBlurRadius(getSavedSetting(1));
        brushPanel.setOnUndoClickListener(maskView.getOnUndoClick());
        addChildView(maskView);
    }

    private void scaleBitmapsToScreen(){
        // scale the bitmaps to the screen width, keeping their aspect ratio
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();

        double ratio = ((double) w) / ((double) h);
        int screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Height keeps the aspect ratio; for example, a 1000x500 bitmap on a 1080-wide screen has
        // ratio 2.0 and becomes 1080x540. The height cast truncates.
        sourceBitmap = Bitmap.createScaledBitmap(sourceBitmap, screenW, (int)(((double) screenW) / ratio), false);
        if (overlayBitmap != null){
            w = overlayBitmap.getWidth();
            h = overlayBitmap.getHeight();

            ratio = ((double) w) / ((double) h);
            screenW = getActivity().getWindowManager().getDefaultDisplay().getWidth();
            overlayBitmap = Bitmap.createScaledBitmap(overlayBitmap, screenW, (int)(((double) screenW) / ratio), false);
        }

        // MaskView is built only after scaling, so it works on the screen-sized bitmaps.
        applyEffect();
    }

    //utilities

    private int getSavedSetting(int option) {
        // Option 0 reads "size"; any other value reads "hardness". Both default to 50 when nothing
        // is stored.
        SharedPreferences sharedPreferences = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
        return sharedPreferences.getInt(option == 0 ? "size" : "hardness", 50);
    }

    /**
     * Uses the same key rule as getSavedSetting; apply() writes in the background.
     */
    private void saveSetting(int option, int value) {
        SharedPreferences.Editor editor = appContext.getSharedPreferences("setting", Context.MODE_PRIVATE).edit();
        editor.putInt(option == 0 ? "size" : "hardness", value);
        editor.apply();
    }

    public Bitmap createBlurPreview(int hardness) {
        Canvas canvas;
        Paint paint;
        // Maps the slider value into 50..100 before drawing. For example, 60 becomes 30 and then
        // 80. An input of 0 or 1 halves to 0 and is bumped to 4, giving 54.
        hardness /= 2;
        if (hardness < 1) {
            hardness = 4;
        }
        hardness += 50;
        // Higher hardness shrinks the circle less. At hardness 80 with a stored size of 50, the
        // bitmap is 100 px, center 50, shrink 0.02 and radius 49.
        float shrink = (100 - hardness) * 0.001f;
        int size = getSavedSetting(0) * 2;
        float center = ((float) size) / 2.0f;
        float radius = center - (shrink * center);
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        paint = new Paint();
        canvas = new Canvas(circle);
        paint.setStrokeWidth(1.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(center, center, radius, paint);
        Bitmap result = Bitmap.createBitmap(circle.getWidth(), circle.getHeight(), circle
                .getConfig());
        canvas = new Canvas(result);
        Path path = new Path();
        path.addCircle(center, center, radius, Path.Direction.CW);
        canvas.drawBitmap(circle, 0.0f, 0.0f, null);
        canvas.drawPath(path, createBrushPaint(hardness));
        // Stores the value mapped back from 50..100, so 80 is saved as 60 and 54 as 8. Odd inputs
        // lose their last bit through the halving.
        saveSetting(1, (hardness - 50) * 2);
        return result;
    }

    public Bitmap createSizePreview(int size) {
        Paint paint;
        // Sizes below 5 are raised to 5. The bitmap adds 10 px of margin around a circle whose
        // diameter is the size; for example, 3 becomes 5, giving a 15 px bitmap with radius 2.5,
        // and 5 is saved.
        if (size < 5) {
            size = 5;
        }
        size += 10;
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        paint = new Paint();
        Canvas canvas = new Canvas(circle);
        paint.setStrokeWidth(5.0f);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(((float) circle.getWidth()) / 2.0f, ((float) circle.getHeight()) / 2.0f, ((float) (size - 10)) / 2.0f, paint);
        saveSetting(0, size - 10);
        return circle;
    }

    public void showFragment(Fragment fragment) {
        // Uses the activity's fragment manager, not a child manager, and replaces whatever is in
        // R.id.content, so only one panel shows at a time.
        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment,"fragmentBlur").commit();
    }

    private void refreshPreview(int option, int value) {
        // Removing first keeps the view from being added twice, which addView rejects for a view
        // that already has a parent. Re-adding also puts the preview last, above the MaskView.
        removeChildView(previewImage);
        Bitmap preview = option == 0 ? createSizePreview(value) : createBlurPreview(value);
        previewImage.setImageBitmap(preview);
        addChildView(previewImage);
    }

    private void addChildView(View view) {
        contentLayout.addView(view);
    }

    private void removeChildView(View view) {
        contentLayout.removeView(view);
    }

    private float computeCenterOffset(){
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Computes half of the vertical space left once the tabs, content frame, header and bitmap
        // are subtracted. The subtraction is in ints, so the halving truncates; for example,
        // (2000-150-300-150-540)/2 = 430.
        return (metrics.heightPixels - tabLayout.getHeight() - contentFrame.getHeight() - rootView.findViewById(R.id.pip_header_cut).getHeight() - sourceBitmap.getHeight()) / 2;
    }
    // initialize views and handlers
    private void initViews() {
        headerText = rootView.findViewById(R.id.textView_header);
        contentFrame = rootView.findViewById(R.id.content);
        backButton = rootView.findViewById(R.id.btnBack);
        saveButton = rootView.findViewById(R.id.btnSave);
        contentLayout = rootView.findViewById(R.id.linear);
        previewImage = rootView.findViewById(R.id.copedImage);
        tabLayout = rootView.findViewById(R.id.tablayout_cut);
        toggleButton = rootView.findViewById(R.id.btn_toggle);
        utils.AppUtils.applyTabStyle(tabLayout,appContext);
        createListeners();
        setupTabs(tabLayout);
        // Heights are zero until layout, so sizing waits for the first layout pass. The listener
        // removes itself so it runs once. By then onCreateView has built maskView through
        // scaleBitmapsToScreen.
        contentFrame.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    contentFrame.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    contentFrame.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                int height = getActivity().getWindowManager().getDefaultDisplay().getHeight() - contentFrame.getHeight() - tabLayout.getHeight() - headerText.getHeight();
                int h = sourceBitmap.getHeight();
                // If the bitmap is too tall, it is scaled down to fit and centered horizontally.
                // For example, an available height of 1200 and a 1080x1500 bitmap give scale 0.8,
                // and the shift is (1080-864)/2 = 108. Otherwise it is centered vertically.
                if (h > height){
                    float scale = ((float)height) / ((float) h);
                    maskView.setScale(scale);
                    maskView.setTranslate((width - sourceBitmap.getWidth() * scale)/2.f);
                }
                else {
                    maskView.setCanvasMatrix(computeCenterOffset());
                }
            }
        });
        // The second tab holds the blur panel, which only blur mode uses.
        if (!mode.equals("blur"))
            tabLayout.removeTabAt(1);
    }

    /**
     * The mode is read back in onCreate; "blur", "colorSplash" and "eraser_sticker" have their own
     * branches in applyEffect, and any other value uses the overlay branch.
     */
    public static BlurEraserFragment newInstance(String mode) {
        BlurEraserFragment fragment = new BlurEraserFragment();
        Bundle args = new Bundle();
        args.putString("mode",mode);
        fragment.setArguments(args);
        return fragment;
    }

    private void bind() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap img;
                if (mode.equals("eraser_sticker")){
                    // Draws the painted mask through the inverse of maskMatrix into a
                    // sticker-sized bitmap, bringing the mask back into sticker coordinates.
                    Bitmap mask = maskView.getMaskBitmap();
                    Bitmap sticker = stickerView.getSavedStickerBitmap();
                    Matrix inverted = new Matrix();
                    maskMatrix.invert(inverted);
                    Bitmap stickerCopy = Bitmap.createBitmap(sticker.getWidth(),sticker.getHeight(),sticker.getConfig());
                    Canvas canvas = new Canvas(stickerCopy);
                    canvas.setMatrix(inverted);
                    canvas.drawBitmap(mask,0,0,null);
                    Bitmap result = Bitmap.createBitmap(stickerCopy.getWidth(),stickerCopy.getHeight(),stickerCopy.getConfig());
                    canvas = new Canvas(result);
                    canvas.drawBitmap(stickerCopy,0,0,null);
                    Paint paint = new Paint();
                    // SRC_IN keeps the sticker only where the mapped mask has alpha, so the erased
                    // areas become transparent.
                    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                    paint.setAntiAlias(true);
                    canvas.drawBitmap(stickerView.getSavedStickerBitmap(),0,0,paint);
                    stickerCopy.recycle();
                    img = result;
                }
                else
                    img = maskView.getOriginalBitmap();
                callback.saveBitmap(img);
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.close(false);
            }
        });
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches MaskView between modes 1 and 2, and tells local receivers which state
                // is active through the "isToggle" extra, which is true when switching to mode 2.
                Intent intent = new Intent("toggle-broadcastintent");
                intent.setAction("toggle-broadcastintent");
                if (maskView.getMode() == 1){
                    maskView.setMode(2);
                    intent.putExtra("isToggle", true);
                }
                else{
                    maskView.setMode(1);
                    intent.putExtra("isToggle",false);
                }
                if (hostActivity != null)
                    LocalBroadcastManager.getInstance(hostActivity).sendBroadcast(intent);
            }
        });
    }

    private void removePreviewView() {
        // Removes the preview only if it is currently a child.
        for (int index = 0; index < contentLayout.getChildCount(); index++) {
            if (contentLayout.getChildAt(index) == previewImage) {
                removeChildView(previewImage);
            }
        }
    }

    private void createListeners(){
        brushListener = new BrushPanel.BrushPanelListener() {
            @Override
            public void onEraseMode() {
                maskView.setRestore(false);
            }

            @Override
            public void onStickerInfoChanged(OnVisibilityListener stickerInfo) {
            }

            @Override
            public void onRestoreMode() {
                maskView.setRestore(true);
            }

            @Override
            public void onHardnessChanged(int blur) {
                // A hardness change updates the live brush, stores the value and redraws the
                // preview, unless the flag was set by a tab switch, in which case only the flag is
                // cleared.
                if (!ignoreBlurChange) {
                    maskView.setBlurRadius(blur);
                    saveSetting(1, blur);
                    refreshPreview(1, blur);
                }
                else
                    ignoreBlurChange = false;
            }

            @Override
            public void onEditModeChanged(boolean editMode) {
                // Zoom is enabled only while the panel is not in edit mode.
                maskView.setStateZoom(!editMode);
            }

            @Override
            public void onSizeChanged(int size) {
                // Same one-shot skip as hardness, applied to the stroke size.
                if (!ignoreStrokeChange){
                    maskView.setStrokeWidth(size);
                    saveSetting(0, size);
                    refreshPreview(0, size);
                }
               else
                   ignoreStrokeChange = false;
            }

            @Override
            public void onSizeSeekEnd() {
                // Ending a slider drag hides the preview circle; the same happens when the
                // hardness drag ends.
                removeChildView(previewImage);
            }

            @Override
            public void onHardnessSeekEnd() {
                removeChildView(previewImage);
            }
        };
        blurListener = new BlurFragment.BlurListener() {
            @Override
            public void onBlurChanged(int level) {
                // Levels come from the blur panel, whose maximum is set to 100 in setupTabs.
                maskView.setBlurBitmap(level);
            }
        };
    }

    private void setupTabs(TabLayout tabLayout) {
        // Must run before applyEffect, which registers this panel as the MaskView's undo listener.
        brushPanel = BrushPanel.newInstance(getSavedSetting(0), getSavedSetting(1));
        brushPanel.setBrushPanelListener(brushListener);
        currentPanel = brushPanel;
        blurPanel = new BlurFragment();
        blurPanel.setMaxValue(100);
        blurPanel.setListener(blurListener);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getPosition() == 0) {
                    // Returning to the brush tab always resets to erase mode.
                    BlurEraserFragment.this.maskView.setRestore(false);
                    showFragment(BlurEraserFragment.this.brushPanel);
                } else{
                    showFragment(blurPanel);
                    BlurEraserFragment.this.ignoreStrokeChange = true;
                    BlurEraserFragment.this.ignoreBlurChange = true;
                }
                removePreviewView();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
        });
        // The brush panel is shown first, whichever tab the layout selects.
        showFragment(brushPanel);
    }

    public void dismiss(){
        // Passes true, while the back button passes false, so the host can tell the two apart.
        if (callback != null)
            callback.close(true);
    }
    //////////////////////////////////////// Override functions ///////////////////////////////////////////////
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (hostActivity == null){
            // Captures the activity early so the toggle broadcast can still use it later.
            hostActivity = getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields the string "null", which falls into the overlay branch.
            mode = getArguments().getString("mode","null");
        }
        if (hostActivity == null){
            hostActivity = getActivity();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.rfragment_blur_eraser, container, false);
        // The context comes from the container, so the fragment must be added into a parent view.
        appContext = container.getContext();
        // Order matters: views, tabs and panels must exist before bind attaches listeners and
        // before scaleBitmapsToScreen builds the MaskView.
        initViews();
        bind();
        scaleBitmapsToScreen();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
        rootView = null;
        // Releases the MaskView, which onCreateView created.
        maskView.release();
    }
    /////////////////////////////////////////////////Callback//////////////////////////////////////////////////
    public void setSourceBitmap(Bitmap source){
        // Must be set before the view is created, because onCreateView scales this bitmap
        // immediately.
        sourceBitmap = source;
    }

    public void setCallback(SaveCallback callback){
        this.callback = callback;
    }

    public void setOverlayBitmap(Bitmap overlayBitmap) {
        // Optional; scaleBitmapsToScreen skips it when null, and it is used only by the overlay
        // branch of applyEffect.
        this.overlayBitmap = overlayBitmap;
    }

    public void setOffset(float offsetX,float offsetY){
        // Used only by the "eraser_sticker" mode to align the sticker.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setStickerView(StickerView stickerView){
        // Required for "eraser_sticker" mode, which reads the sticker's matrix, bitmap and saved
        // position.
        this.stickerView = stickerView;
    }

    /**
     * Receives the result bitmap on save, and a close request whose flag is true from dismiss and
     * false from the back button.
     */
    public interface SaveCallback {
        void saveBitmap(Bitmap bm);
        void close(boolean close);
    }
}
