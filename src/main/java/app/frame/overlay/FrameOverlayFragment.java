/*
 * Lets the user put a decorative frame over a photo and export the result. Frame folders come from
 * the bundled "frames" assets and from an "f" directory in app storage; with more than one folder
 * the recycler first lists folders, then the frames of the chosen one, and a tap on a frame
 * decodes it on a worker thread and posts it to the main thread. The inner FrameEditorView shares
 * the fragment's bitmaps, matrices and selectedIndex: it clips the photo to the frame's rectangle
 * through a black mask layer, draws the frame on top, and lets the user drag, pinch and rotate the
 * photo underneath. The source bitmap must be set before the views are bound, since the view reads
 * its size when built, and Done renders the view content into a size-capped bitmap for the
 * listener.
 */
package app.frame.overlay;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.BaseFragment;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.CanvasTool;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;

import app.sticker.select.StickerSelectAdapter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import screen.ScreenSize;
import utils.AppUtils;

import sweet.face.camera.live.filter.selfie.R;

public class FrameOverlayFragment extends BaseFragment {
    private RelativeLayout rootLayout;
    /**
     * The photo being framed; it must be set through setSourceBitmap before bindViews runs,
     * because the FrameEditorView constructor reads its width and height.
     */
    private Bitmap originalBitmap;
    private Bitmap previewBitmap;
    private float bottomPadding;
    private float topOffset;
    private FrameListener listener;
    /**
     * Opaque black bitmap the size of the current frame, made by createBlankMask; drawContent
     * paints it into a layer first so the photo, drawn with SRC_IN, shows only inside the frame's
     * rectangle. The previous one is recycled when a new frame arrives.
     */
    private Bitmap compositeBitmap;
    /**
     * Holds the decoded frame image itself, not a mask; it is drawn last, above the clipped photo,
     * with framePaint so the opacity bar applies to it. Recycled when replaced.
     */
    private Bitmap maskBitmap;
    /**
     * Maps photo pixels to view pixels. recalculateLayout rebuilds it from scratch, discarding any
     * drag, pinch or rotation, and the touch handlers then post-concatenate onto it.
     */
    private Matrix displayMatrix;
    /**
     * Maps frame pixels to the view: scale by scale, then move to (transformX, transformY).
     */
    private Matrix maskMatrix;
    /**
     * Same scale and translation as maskMatrix, so the black mask lies exactly under the frame;
     * its mapped rectangle also becomes imageRect, the area where drags may start.
     */
    private Matrix backgroundMatrix;
    private Matrix imageTransformMatrix = new Matrix();
    private Matrix tempMatrix = new Matrix();

    /**
     * View area in pixels: full screen width, and screen height less 150dp kept for the tool
     * panel, both set in initValues.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Position of the applied frame in the current frame list, or -1 when none is applied; -1
     * makes the view draw the photo alone and ignore touches.
     */
    private int selectedIndex = -1;
    private final long animationDuration = 350L;
    private FrameEditorView frameEditorView;

    private FragmentActivity activity;
    private RecyclerView frameListRecycler;
    private StickerSelectAdapter frameAdapter;
    private View cancelButton;
    private View doneButton;

    /**
     * Folder entries from loadFrameList; frameTitles holds the folder names at the same indices,
     * since both are filled in the same loop order.
     */
    private List<StickerItem> allFrames = new ArrayList<>();
    /**
     * Frames of the folder currently opened, used by selectFrameAt to pick a frame by position.
     */
    private List<StickerItem> filteredFrames = new ArrayList<>();
    private List<String> frameTitles = new ArrayList<>();
    private LinearLayout opacityContainer;
    private SeekBar opacitySeekbar;
    private long lastOpacityChangeTime = 0L;
    private View btnBack;
    private View openShop;
    private Bitmap loadedFrameBitmap;

    private int displayMode = 2;

    /**
     * Subtracted, with topOffset, from viewHeight to get the height a frame may fill; bindViews
     * sets it to 0.
     */
    private int scrollOffset;

    @Override
    protected void initValues() {
        activity = getActivity();
        bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 140, getResources().getDisplayMetrics());
        viewWidth = ScreenSize.width;
        float toolsHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, getContext().getResources().getDisplayMetrics());
        viewHeight = ScreenSize.height - (int) toolsHeight;
    }

    public void setListener(FrameListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onInitialize() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.rfragment_frame_image;
    }

    @Override
    protected void bindViews(View view) {
        frameListRecycler = view.findViewById(R.id.rcv_frame_overlay_list);
        rootLayout = view.findViewById(R.id.rootView);
        cancelButton = view.findViewById(R.id.buttonCancel);
        doneButton = view.findViewById(R.id.buttonDone);
        opacityContainer = view.findViewById(R.id.seekBarView);
        opacitySeekbar = view.findViewById(R.id.skbOpacityFrame);
        opacitySeekbar.setOnSeekBarChangeListener(opacityListener);

        frameEditorView = new FrameEditorView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        rootLayout.addView(frameEditorView, params);

        // Looked up before setupFrameList, which sets their click listeners and, through
        // showFrames, their visibility.
        btnBack = view.findViewById(R.id.back_frame1);
        openShop = view.findViewById(R.id.btnShopFrame);
        scrollOffset = 0;

        setupFrameList();

        doneButton.setOnClickListener(v -> onDoneClick(v));
        cancelButton.setOnClickListener(v -> onCancelClick(v));
    }

    /**
     * Stores the photo and, once the editor view exists, refits it; recalculateLayout resets the
     * display matrix, so earlier drags, pinches and rotations are lost.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        originalBitmap = bitmap;
        if (frameEditorView != null) {
            frameEditorView.resetBounds();
            frameEditorView.recalculateLayout();
            frameEditorView.postInvalidate();
        }
    }

    /**
     * Swaps in a fresh adapter for either the folder list (item layout ritem_frame_03, titles as
     * labels, shop button shown) or the frames of one folder (ritem_frame_02, opacity bar and back
     * button shown). The mode is captured in the click lambda, so each tap is routed by the list
     * it was made on.
     */
    private void showFrames(List<StickerItem> frames, boolean isFrameListMode) {
        int layoutRes = isFrameListMode ? R.layout.ritem_frame_03 : R.layout.ritem_frame_02;
        frameAdapter = new StickerSelectAdapter(frames, activity, isFrameListMode, layoutRes);

        if (isFrameListMode) {
            frameAdapter.setLabels(frameTitles);
            opacityContainer.setVisibility(View.GONE);
            openShop.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
        } else {
            opacityContainer.setVisibility(View.VISIBLE);
            openShop.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
        }

        frameAdapter.setListener((sticker, position) -> handleFrameClick(isFrameListMode, sticker, position));

        frameAdapter.setSelectionListener((oldSelected, newSelected) -> updateSelection(oldSelected, newSelected));

        LayoutAnimationController animController = AnimationUtils.loadLayoutAnimation(activity, R.anim.rlayout_animation_fall_down);
        // One horizontal row.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);

        // The fall-down animation is set before the adapter so the new items animate as they are
        // laid out.
        frameListRecycler.setLayoutAnimation(animController);
        frameListRecycler.setLayoutManager(layoutManager);
        frameListRecycler.setAdapter(frameAdapter);
    }

    /**
     * Returns the first top-level entry under "frames" that AppUtils.isFile accepts and whose name
     * contains parentFolder, used as the folder's thumbnail; listing order decides ties, so folder
     * "heart" would take "hearts.png" if it is listed before "heart.png". Returns null when
     * nothing matches or listing fails.
     */
    private String findFrameAsset(String parentFolder) {
        String resultPath = null;
        try {
            AssetManager assetManager = getContext().getAssets();
            String[] folders = assetManager.list("frames");
            for (int i = 0; i < folders.length; i++) {
                if (AppUtils.isFile(folders[i]) && folders[i].contains(parentFolder)) {
                    resultPath = folders[i];
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultPath;
    }

    /**
     * Decodes a bitmap from an asset path; returns null if the asset can't be opened or
     * BitmapFactory can't decode it.
     */
    private Bitmap loadAssetBitmap(String path) {
        Bitmap image = null;
        AssetManager assetManager = activity.getAssets();
        try {
            InputStream inputStream = assetManager.open(path);
            image = BitmapFactory.decodeStream(inputStream);
        } catch (IOException e) {
        }
        return image;
    }

    /**
     * Lists the frames inside one folder. query is the StickerItem kind: 3 reads the asset folder
     * "frames/<folder>", 0 reads the storage folder <filesDir>/f/<folder> and skips names
     * containing ".io", and any other kind gives an empty list. Each item keeps the kind so
     * loadFrameBitmap knows how to decode it.
     */
    private List<StickerItem> loadFrames(String folder, int query) {
        List<StickerItem> frames = new ArrayList<>();
        if (query == 3) {
            // asset
            String[] files = null;
            try {
                files = activity.getAssets().list("frames/" + folder);
                for (String file : files) {
                    StickerItem item = new StickerItem(-1, "frames/" + folder + "/" + file);
                    item.setKind(3);
                    frames.add(item);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (query == 0) {
            // files in app storage
            String savePath = activity.getFilesDir() + "/f/";
            File frameDir = new File(savePath + folder);
            String[] files = frameDir.list();
            for (String file : files) {
                if (!file.contains(".io")) {
                    StickerItem item = new StickerItem(-1, savePath + folder + "/" + file);
                    item.setKind(0);
                    frames.add(item);
                }
            }
        }
        return frames;
    }

    /**
     * Builds the folder list: asset folders first, then storage folders, appending each title to
     * frameTitles as its entry is added so indices line up. Asset folders get a thumbnail found by
     * findFrameAsset, and each storage folder gets the path "<filesDir>/f/<name>.dat" as its
     * thumbnail. frameTitles is cleared first, so repeated calls don't duplicate titles.
     */
    private List<StickerItem> loadFrameList() {
        List<StickerItem> frameList = new ArrayList<>();

        frameTitles.clear();
        try {
            AssetManager assetManager = activity.getAssets();
            String assetPath = "frames";
            String[] folderNames = assetManager.list(assetPath);
            if (folderNames != null && folderNames.length > 0) {
                for (int i = 0; i < folderNames.length; ++i) {
                    // Only entries that AppUtils.isFile rejects are taken as folders; the files
                    // beside them serve as thumbnails.
                    if (!AppUtils.isFile(folderNames[i])) {
                        try {
                            String fullPath = assetPath + "/" + folderNames[i];
                            if (getContext().getAssets().list(fullPath) != null) {
                                // is a folder
                                String path = findFrameAsset(folderNames[i]);
                                StickerItem item = new StickerItem(-1, "frames/" + path);
                                item.setKind(3);
                                frameList.add(item);
                                frameTitles.add(folderNames[i]);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (Exception er) {
        }

        // files in app storage
        String folderPath = activity.getFilesDir() + "/f/";
        File frameFolder = new File(folderPath);
        String[] storageFolderNames = frameFolder.list();
        if (storageFolderNames != null && storageFolderNames.length > 0) {
            for (int i = 0; i < storageFolderNames.length; ++i) {
                File onlineFile = new File(frameFolder, storageFolderNames[i]);
                // File.list returns null for anything that isn't a readable directory, so plain
                // files in f/ are skipped.
                String[] contents = onlineFile.list();
                if (contents != null) {
                    StickerItem item = new StickerItem(-1, frameFolder.getAbsolutePath() + "/" + storageFolderNames[i] + ".dat");
                    item.setKind(0);
                    frameList.add(item);
                    frameTitles.add(storageFolderNames[i]);
                }
            }
        }
        return frameList;
    }

    /**
     * Loads the folders and shows them; with exactly one folder it opens that folder's frames
     * directly, and with none the recycler gets no adapter.
     */
    private void setupFrameList() {
        btnBack.setOnClickListener(v -> onBackToListClick(v));
        openShop.setOnClickListener(v -> onOpenShopClick(v));

        allFrames = loadFrameList();
        if (allFrames.size() > 0) {
            boolean isFrameListMode = true;
            List<StickerItem> dataSource = allFrames;

            if (allFrames.size() == 1) {
                isFrameListMode = false;
                dataSource = loadFrames(frameTitles.get(0), allFrames.get(0).getKind());
                filteredFrames = dataSource;
            }
            showFrames(dataSource, isFrameListMode);
        }
    }

    /**
     * A tap in folder mode opens that folder, using position to index frameTitles, which matches
     * the list shown because both came from the same loadFrameList call; a tap in frame mode
     * applies the frame.
     */
    private void handleFrameClick(boolean isFrameListMode, StickerItem sticker, int position) {
        if (isFrameListMode) {
            List<StickerItem> filteredData = loadFrames(frameTitles.get(position), sticker.getKind());

            filteredFrames = filteredData;
            showFrames(filteredData, false);
        } else {
            selectAndLoadFrame(sticker, position);
        }
    }

    /**
     * Moves the selection highlight between holders still bound on screen;
     * findViewHolderForAdapterPosition gives null for positions scrolled off, and those are
     * skipped.
     */
    private void updateSelection(int oldSelected, int newSelected) {
        StickerSelectAdapter.ItemHolder oldHolder = (StickerSelectAdapter.ItemHolder) frameListRecycler.findViewHolderForAdapterPosition(oldSelected);
        if (oldHolder != null) {
            oldHolder.selectMask.setVisibility(View.INVISIBLE);
        }

        StickerSelectAdapter.ItemHolder newHolder = (StickerSelectAdapter.ItemHolder) frameListRecycler.findViewHolderForAdapterPosition(newSelected);
        if (newHolder != null) {
            newHolder.selectMask.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reloads from assets and storage rather than reusing allFrames, so folders added to storage
     * since the last load appear.
     */
    private void onBackToListClick(View view) {
        List<StickerItem> frameList = loadFrameList();
        showFrames(frameList, true);
    }

    /**
     * Assumes the host is a FrameEditorActivity; the cast throws ClassCastException otherwise.
     */
    private void onOpenShopClick(View view) {
        ((FrameEditorActivity) getActivity()).openStickerShop(2312);
    }

    /**
     * Renders the current composition synchronously on the main thread and hands it over; without
     * a listener nothing is rendered.
     */
    private void onDoneClick(View view) {
        if (listener != null) {
            Bitmap result = frameEditorView.renderCroppedBitmap();
            listener.onResultReady(result);
        }
    }

    private void onCancelClick(View view) {
        if (listener != null) {
            listener.onClosed(false);
        }
    }

    private void onBitmapReady(Bitmap frame, int position) {
        applyFrame(frame, position);
    }

    /**
     * Runs on a worker thread started by selectAndLoadFrame: kind 3 decodes from assets, kind 0
     * from a file path, and any other kind leaves the bitmap null. The result, null included, is
     * posted to the main thread because applyFrame recycles bitmaps and relayouts the view; a null
     * result removes the frame.
     */
    private void loadFrameBitmap(StickerItem sticker, int position) {
        loadedFrameBitmap = null;
        Bitmap frameBitmap = null;
        if (sticker.getKind() == 3) {
            frameBitmap = loadAssetBitmap(sticker.getImageUrl());
            loadedFrameBitmap = frameBitmap;
        } else if (sticker.getKind() == 0) {
            frameBitmap = BitmapFactory.decodeFile(sticker.getImageUrl());
            loadedFrameBitmap = frameBitmap;
        }
        // Each thread hands on its own bitmap, as a second tap's thread may change the field.
        Bitmap frame = frameBitmap;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(() -> onBitmapReady(frame, position));
    }

    /**
     * Highlights the item at once and decodes in the background. Rapid taps start one thread each;
     * their results are posted in the order the threads finish, so the last to finish decides the
     * frame shown.
     */
    private void selectAndLoadFrame(StickerItem sticker, int position) {
        frameAdapter.selectItem(position);
        new Thread(() -> loadFrameBitmap(sticker, position)).start();
    }

    /**
     * Pairs a decoded frame with a black mask of the same size; a null frame clears the selection.
     */
    private void applyFrame(Bitmap frame, int position) {
        if (frame == null) {
            setFrameBitmaps(position, null, null);
        } else {
            Bitmap mask = createBlankMask(frame);
            setFrameBitmaps(position, frame, mask);
        }
    }

    /**
     * Installs the frame and mask, recycling the previous pair before dropping it, and refits the
     * view; position only sets selectedIndex, with negatives raised to 0. When either bitmap is
     * null the old pair is kept, selectedIndex -1 makes drawContent show the photo alone, and
     * recalculateLayout fits the photo on its own.
     */
    private void setFrameBitmaps(int position, Bitmap frame, Bitmap mask) {
        if (position < 0) position = 0;

        if (frame != null && mask != null) {
            selectedIndex = position;
            if (maskBitmap != null) maskBitmap.recycle();
            maskBitmap = frame;
            if (compositeBitmap != null) compositeBitmap.recycle();
            compositeBitmap = mask;

            if (frameEditorView != null) {
                frameEditorView.recalculateLayout();
                frameEditorView.invalidate();
            }
        } else {
            selectedIndex = -1;
            if (frameEditorView != null) {
                frameEditorView.recalculateLayout();
                frameEditorView.invalidate();
            }
        }
    }

    /**
     * Creates an opaque black bitmap of the source's size. Under the SRC_IN paint only its alpha
     * matters, so the photo is kept over the frame's whole rectangle and cut off outside it; where
     * the photo doesn't reach, the black stays visible.
     */
    public Bitmap createBlankMask(Bitmap src) {
        Bitmap blank = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(blank);
        canvas.drawColor(Color.BLACK);
        return blank;
    }

    /**
     * Lets the host report a cancel the same way the Cancel button does.
     */
    public void notifyCancel() {
        if (listener != null) {
            listener.onClosed(false);
        }
    }

    /**
     * Opens the first folder whose title contains frameName, so "flo" matches "flowers"; the
     * search uses titles from the last load, then the list is reloaded before the folder's frames
     * are read.
     */
    public void selectFrameByName(String frameName) {
        // Only the folder is opened; the selected frame in the view is not changed.
        int folderIndex = -1;
        for (int i = 0; i < frameTitles.size(); i++) {
            String name = frameTitles.get(i);
            if (name.contains(frameName)) {
                folderIndex = i;
                break;
            }
        }
        if (folderIndex != -1) {
            allFrames = loadFrameList();
            List<StickerItem> filteredData = loadFrames(frameTitles.get(folderIndex), allFrames.get(folderIndex).getKind());
            filteredFrames = filteredData;
            showFrames(filteredData, false);
        }
    }

    /**
     * Applies a frame from the opened folder; a position past the end falls back to 0, and an
     * empty folder does nothing.
     */
    public void selectFrameAt(int position) {
        if (position >= filteredFrames.size()) {
            position = 0;
        }
        if (position < filteredFrames.size()) {
            selectAndLoadFrame(filteredFrames.get(position), position);
        }
    }

    public void reloadFrames() {
        allFrames = loadFrameList();
    }

    /**
     * Callbacks to the host: onClosed(false) from Cancel or notifyCancel, and onResultReady with
     * the rendered bitmap from Done.
     */
    public interface FrameListener {
        void onClosed(boolean hasChanges);

        void onResultReady(Bitmap bitmap);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Each progress value goes straight to Paint.setAlpha (0 transparent, 255 opaque) on
     * framePaint, which draws the frame when one is applied and the photo when none is.
     */
    private SeekBar.OnSeekBarChangeListener opacityListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            lastOpacityChangeTime = System.currentTimeMillis();
            if (frameEditorView != null) {
                frameEditorView.framePaint.setAlpha(progress);
                frameEditorView.postInvalidate();
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            lastOpacityChangeTime = System.currentTimeMillis();
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };

    /**
     * Editor surface that reads and writes the fragment's bitmaps, matrices and selectedIndex
     * directly, so a frame installed by setFrameBitmaps shows after the next recalculateLayout and
     * redraw.
     */
    class FrameEditorView extends View {
        private float availableAdjustHeight;
        private float zoomScale;
        private float availableH;
        private float availableW;
        private float scaledHeight;
        float lastX;
        float lastY;
        float transformX;
        float transformY;
        float availableCollageHeight;
        float availableAdjustWidth;
        private float scale;
        /**
         * Requested longest side for the exported image, passed to AppUtils.getMaxBitmapSize.
         */
        int maxSize = 1280;
        RectF rect = new RectF();
        RectF overlayRect = new RectF();
        /**
         * Pointer that drives drags; -1 when no finger is down.
         */
        private int activePointerId = -1;
        /**
         * On-screen rectangle of the black mask, that is the frame area, set in recalculateLayout;
         * drags must start inside it.
         */
        RectF imageRect = new RectF();
        float touchTolerance = 0.15f;
        /**
         * Draws the frame, or the photo when no frame is applied; its alpha is the opacity bar's
         * value.
         */
        Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        /**
         * SRC_IN, set in the constructor, keeps the photo only where the layer already holds
         * opaque mask pixels.
         */
        Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] imageCenter = new float[2];
        private RectF rectF = new RectF();
        boolean outsideTouch = true;
        float[] matrixValues = new float[9];
        Paint imageOverlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        float[] newPoint = new float[2];
        PointF centerPoint = new PointF();
        /**
         * Guide lines in view space, rebuilt on each draw from rawPath1 and rawPath2 through
         * displayMatrix so they turn with the photo.
         */
        Path gridPath1 = new Path();
        Path gridPath2 = new Path();
        /**
         * Set while a rotation is snapped or held on a right angle; cleared when a finger lifts.
         */
        boolean showGrid = false;
        private RectF bitmapRect = new RectF();

        /**
         * Rotation angle of the current gesture
         */
        float rotateAngle = 0f;
        /**
         * Snap window in degrees for the rotation gesture.
         */
        float angleThreshold = 4.0f;

        /**
         * Turns displayMatrix about the photo centre by the change since the last call, snapping
         * near right angles. With R the getRotationDegrees value before the step, after
         * postRotate(rotateAngle - angle) it reads R - rotateAngle + angle; if that would be
         * within 4° of 0, ±90 or ±180, angle is adjusted so it lands exactly there.
         */
        CanvasTool.RotateGestureListener rotateGestureListener = new CanvasTool.RotateGestureListener() {
            @Override
            public void onRotate(CanvasTool canvasTool) {
                float angle = canvasTool.getAngle();
                float rotationDegrees = getRotationDegrees(displayMatrix);
                // Already on a right angle: stay there while the gesture is small
                if (rotationDegrees == 0.0F || rotationDegrees == 90.0F || rotationDegrees == 180.0F || rotationDegrees == -180.0F || rotationDegrees == -90.0F) {
                    float diff = Math.abs(rotateAngle - angle);
                    if (diff < angleThreshold) {
                        showGrid = true;
                        return;
                    }
                }
                // Handle rotation snapping if close to cardinal angles
                float diff = Math.abs(rotationDegrees - rotateAngle + angle);
                if (diff < angleThreshold) {
                    angle = rotateAngle - rotationDegrees;
                    showGrid = true;
                } else {
                    // E.g. R 88, rotateAngle 10, angle 11: the 0° test gives 89, the 90° test
                    // gives 1 < 4, so angle becomes 12, postRotate(-2) runs and R reads 90
                    // afterwards.
                    diff = Math.abs(90 - rotationDegrees - angle + rotateAngle);
                    if (diff < angleThreshold) {
                        angle = rotateAngle + 90 - rotationDegrees;
                        showGrid = true;
                    } else {
                        diff = Math.abs(180 - rotationDegrees - angle + rotateAngle);
                        if (diff < angleThreshold) {
                            angle = rotateAngle + 180 - rotationDegrees;
                            showGrid = true;
                        } else {
                            diff = Math.abs(-180 - rotationDegrees - angle + rotateAngle);
                            if (diff < angleThreshold) {
                                angle = rotateAngle - 180 - rotationDegrees;
                                showGrid = true;
                            } else {
                                diff = Math.abs(-90 - rotationDegrees - angle + rotateAngle);
                                if (diff < angleThreshold) {
                                    angle = rotateAngle - 90 - rotationDegrees;
                                    showGrid = true;
                                } else {
                                    showGrid = false;
                                }
                            }
                        }
                    }
                }

                // The pivot is the photo's mapped centre, so the photo turns in place even after
                // being dragged.
                PointF center = getCenterPoint();
                displayMatrix.postRotate(rotateAngle - angle, center.x, center.y);
                // Stored so the next call applies only the difference.
                rotateAngle = angle;
                invalidate();
            }
        };

        Paint gridPaint = new Paint();
        public int gridState = 0;
        private int gridMode = 0;
        Path rawPath1 = new Path();
        Path rawPath2 = new Path();
        float scaleBase;
        private ScaleGestureDetector scaleDetector;
        float bitmapWidth;
        float bitmapHeight;
        private CanvasTool detector;

        /**
         * Needs originalBitmap set, since its size fixes bitmapWidth, bitmapHeight, the grid paths
         * and bitmapRect. recalculateLayout runs before the detectors exist, which works because
         * it touches only sizes and matrices.
         */
        public FrameEditorView(Context context) {
            super(context);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            scaleBase = viewWidth;
            resetBounds();
            recalculateLayout();

            scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

            // resetGridPaths and getCenterPoint halve these.
            bitmapWidth = originalBitmap.getWidth();
            bitmapHeight = originalBitmap.getHeight();
            detector = new CanvasTool(rotateGestureListener);
            bitmapRect.set(0.0F, 0.0F, bitmapWidth, bitmapHeight);

            // Dash length is 1/40 of the view width, e.g. 27 px at 1080 px, with a stroke a sixth
            // of that (4.5 px); 5 px is the fallback when the width is 0.
            float dashLength = viewWidth / 40.0f;
            if (dashLength <= 0) {
                dashLength = 5.0F;
            }

            float dashThickness = dashLength / 6.0F;
            if (dashThickness <= 0) {
                dashThickness = 5.0F;
            }

            gridPaint.setStrokeWidth(dashThickness);
            DashPathEffect dashEffect = new DashPathEffect(new float[]{dashLength, dashLength}, 0.0F);
            gridPaint.setPathEffect(dashEffect);
            gridPaint.setStyle(Paint.Style.STROKE);

            resetGridPaths();
        }

        /**
         * Update rect when drag and scale
         */
        private void updateBounds() {
            // rect becomes the photo's bounds in view space after the current drag or pinch;
            // overlayRect keeps the unmapped size.
            rect.set(0f, 0f, originalBitmap.getWidth(), originalBitmap.getHeight());
            displayMatrix.mapRect(rect);
            overlayRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        }

        /**
         * Shared by onDraw and renderCroppedBitmap, so the export matches the screen. With a frame
         * applied it draws mask then photo into an offscreen layer, composites the layer, then
         * draws the frame over it; without one it draws the photo alone.
         */
        private void drawContent(Canvas canvas) {
            if (selectedIndex != -1) {
                rectF.set(0, 0, viewWidth, viewHeight);
                if (compositeBitmap != null && !compositeBitmap.isRecycled()) {
                    // The layer isolates SRC_IN: without it the photo would be clipped against
                    // whatever already sits on the canvas instead of just the mask.
                    int count = canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
                    canvas.drawBitmap(compositeBitmap, backgroundMatrix, imageOverlayPaint);

                    Bitmap shownBitmap;
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        if (previewBitmap == null || previewBitmap.isRecycled()) {
                            shownBitmap = originalBitmap;
                        } else {
                            if (displayMode != 0 && displayMode != 2) {
                                shownBitmap = originalBitmap;
                            } else {
                                shownBitmap = previewBitmap;
                            }
                        }
                        canvas.drawBitmap(shownBitmap, displayMatrix, maskPaint);
                    }

                    // Restoring composites the clipped photo back onto the canvas before the frame
                    // goes on top.
                    canvas.restoreToCount(count);
                }
                if (maskBitmap != null && !maskBitmap.isRecycled()) {
                    canvas.drawBitmap(maskBitmap, maskMatrix, framePaint);
                }
            } else if (originalBitmap != null && !originalBitmap.isRecycled()) {
                Bitmap shownBitmap;
                if (previewBitmap != null && !previewBitmap.isRecycled() && (displayMode == 0 || displayMode == 2)) {
                    shownBitmap = previewBitmap;
                } else {
                    shownBitmap = originalBitmap;
                }

                canvas.drawBitmap(shownBitmap, displayMatrix, framePaint);
            }

            if (showGrid) {
                rawPath1.transform(displayMatrix, gridPath1);
                rawPath2.transform(displayMatrix, gridPath2);
                canvas.drawPath(gridPath1, gridPaint);
                canvas.drawPath(gridPath2, gridPaint);
            }
        }

        /**
         * Draws the current content into a bitmap limited to the maximum output size
         */
        private Bitmap renderCroppedBitmap() {
            // Both branches build a canvas matrix that moves the crop's top-left corner to the
            // origin and scales by outputScale, so drawContent's view-space drawing lands inside
            // the bitmap.
            int maxOutputSize = AppUtils.getMaxBitmapSize(activity, maxSize);
            Bitmap result;
            Canvas canvas;
            // No frame: crop to the photo's fitted rectangle, recomputed the same way
            // recalculateLayout fits it.
            if (selectedIndex == -1) {
                float sourceWidth = originalBitmap.getWidth();
                float sourceHeight = originalBitmap.getHeight();
                float fitScale;
                float left;
                if (isWiderThanView(originalBitmap)) {
                    fitScale = scaleBase / originalBitmap.getWidth();
                    left = (int) ((viewWidth - availableAdjustWidth) / 2.0F);
                } else {
                    fitScale = availableAdjustHeight / originalBitmap.getHeight();
                    left = viewWidth / 2.0F - originalBitmap.getWidth() * fitScale / 2.0F;
                }
                float top = (viewHeight + topOffset) / 2.0F - originalBitmap.getHeight() * fitScale / 2.0F;
                int width = (int) (sourceWidth * fitScale);
                int height = (int) (sourceHeight * fitScale);
                // The longer side becomes maxOutputSize: a 1000×1500 crop with a 1280 limit gives
                // outputScale ≈0.853 and an 853×1280 bitmap.
                float outputScale = (float) maxOutputSize / Math.max(height, width);
                int outputWidth = (int) (width * outputScale);
                int outputHeight = (int) (height * outputScale);
                // If rounding yields a zero side, the unscaled crop size is used instead.
                result = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : width, outputHeight > 0 ? outputHeight : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-left, -top);
                matrix.postScale(outputScale, outputScale);
                canvas.setMatrix(matrix);
            } else {
                // Frame applied: crop to the frame's fitted rectangle at (transformX, transformY),
                // sized by the frame and scale; parts of the photo dragged outside it are cut.
                float left = transformX;
                float top = transformY;
                float frameWidth = maskBitmap.getWidth();
                float frameHeight = maskBitmap.getHeight();
                int width = (int) (frameWidth * scale);
                int height = (int) (frameHeight * scale);
                float outputScale = (float) maxOutputSize / Math.max(height, width);
                int outputWidth = (int) (width * outputScale);
                int outputHeight = (int) (height * outputScale);
                result = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : width, outputHeight > 0 ? outputHeight : height, Bitmap.Config.ARGB_8888);
                canvas = new Canvas(result);
                Matrix matrix = new Matrix();
                matrix.reset();
                matrix.postTranslate(-left, -top);
                matrix.postScale(outputScale, outputScale);
                canvas.setMatrix(matrix);
            }
            drawContent(canvas);
            return result;
        }

        /**
         * Builds the vertical and horizontal guide lines through the bitmap center
         */
        private void resetGridPaths() {
            rawPath1.reset();
            rawPath2.reset();
            // Lines run a fifth past each edge in bitmap coordinates: for a 1000×1500 bitmap the
            // vertical one goes from (500, -300) to (500, 1800).
            rawPath1.moveTo(bitmapWidth / 2f, -bitmapHeight / 5f);
            rawPath1.lineTo(bitmapWidth / 2f, 6 * bitmapHeight / 5f);
            rawPath2.moveTo(-bitmapWidth / 5f, bitmapHeight / 2f);
            rawPath2.lineTo(6 * bitmapWidth / 5f, bitmapHeight / 2f);
        }

        /**
         * Photo centre in view space, used as the rotation pivot. The point and array fields are
         * reused to avoid allocating on every gesture event, so callers get the same PointF each
         * time.
         */
        PointF getCenterPoint() {
            if (centerPoint == null) {
                centerPoint = new PointF();
            }
            if (newPoint == null) {
                newPoint = new float[2];
            }
            float pointY = bitmapHeight / 2F;
            float pointX = bitmapWidth / 2F;
            newPoint[0] = pointX;
            newPoint[1] = pointY;
            displayMatrix.mapPoints(newPoint);
            centerPoint.set(newPoint[0], newPoint[1]);
            return centerPoint;
        }

        /**
         * Map center point image coordinate to matrix
         *
         * @return value center point
         */
        float[] getImageCenter() {
            // Uses the mask's centre, so pinches scale the photo about the frame's centre rather
            // than the fingers' focus point. The returned array is reused on each call.
            imageCenter[0] = compositeBitmap.getWidth() / 2.0f;
            imageCenter[1] = compositeBitmap.getHeight() / 2.0f;
            backgroundMatrix.mapPoints(imageCenter);
            return imageCenter;
        }

        /**
         * Get rotate value degree of matrix
         *
         * @param matrix
         * @return rotation in whole degrees
         */
        float getRotationDegrees(Matrix matrix) {
            float[] values = new float[9];
            matrix.getValues(values);
            // atan2 of entries 1 and 0 of the matrix: values[0] 0 and values[1] 1 give π/2, which
            // rounds to 90. A uniform scale multiplies both entries alike and leaves the angle
            // unchanged.
            double radians = Math.atan2(values[1], values[0]);
            return (float) Math.round(radians * (180 / Math.PI));
        }

        /**
         * True when fitting the bitmap to the full view width leaves its height within
         * availableAdjustHeight, so width limits the fit. With viewWidth 1080,
         * availableAdjustHeight 1600 and a 1000×1250 bitmap, the scale is 1.08, the height 1350
         * fits, and the result is true.
         */
        public boolean isWiderThanView(Bitmap bitmap) {
            float scale = (float) scaleBase / bitmap.getWidth();
            return availableAdjustHeight >= bitmap.getHeight() * scale;
        }

        /**
         * Refits everything: the frame, or the photo when no frame bitmap is held, is fitted into
         * the view to give scale and its top-left (transformX, transformY), which maskMatrix and
         * backgroundMatrix take. displayMatrix is rebuilt: without a selected frame it fits the
         * photo alone; with one, the photo is scaled by zoomFit, then by scale, then shifted by
         * the fit plus a centring offset. Any user transform is discarded.
         */
        public void recalculateLayout() {
            if (originalBitmap != null) {
                resetBounds();

                gridMode = 0;

                scaleBase = viewWidth;

                float maskWidth;
                Bitmap sizeBitmap;
                if (compositeBitmap == null) {
                    maskWidth = originalBitmap.getWidth();
                    sizeBitmap = originalBitmap;
                } else {
                    maskWidth = compositeBitmap.getWidth();
                    sizeBitmap = compositeBitmap;
                }
                float maskHeight = sizeBitmap.getHeight();
                float originalBitmapWidth = originalBitmap.getWidth();
                float originalBitmapHeight = originalBitmap.getHeight();

                // zoomFit is the cover ratio: the larger of the two size ratios, so the scaled
                // photo fills the mask in both directions. A 2000×2000 photo under a 1000×1500
                // mask gets max(0.5, 0.75) = 0.75, i.e. 1500×1500.
                float zoomFit = Math.max(maskWidth / originalBitmapWidth, maskHeight / originalBitmapHeight);

                // Vertical room for the fit; isWiderThanView compares against it.
                availableAdjustHeight = viewHeight - topOffset - scrollOffset;
                boolean wider;
                int imageWidth;
                Bitmap frameBitmap;
                if (maskBitmap == null) {
                    wider = isWiderThanView(originalBitmap);
                    imageWidth = originalBitmap.getWidth();
                    frameBitmap = originalBitmap;
                } else {
                    wider = isWiderThanView(maskBitmap);
                    imageWidth = maskBitmap.getWidth();
                    frameBitmap = maskBitmap;
                }
                int imageHeight = frameBitmap.getHeight();

                // E.g. viewWidth 1080, viewHeight 1890, frame 1000×1500: the width-limited fit
                // gives scale 1.08 and height 1620, which fits, so transformX is 0 and transformY
                // is 945 − 810 = 135.
                if (wider) {
                    scale = scaleBase / imageWidth;
                    // resetBounds sets availableAdjustWidth to viewWidth, so this offset is 0 and
                    // a width-limited fit starts at the left edge.
                    transformX = (int) ((viewWidth - availableAdjustWidth) / 2F);
                } else {
                    // Height-limited: the frame fills the available height and is centred
                    // horizontally.
                    scale = availableAdjustHeight / imageHeight;
                    transformX = viewWidth / 2F - imageWidth * scale / 2F;
                }
                scaledHeight = imageHeight * scale;
                transformY = (viewHeight + topOffset) / 2F - scaledHeight / 2F;

                if (selectedIndex == -1) {
                    if (displayMatrix == null) {
                        displayMatrix = new Matrix();
                    }
                    displayMatrix.reset();

                    if (isWiderThanView(originalBitmap)) {
                        zoomScale = scaleBase / originalBitmap.getWidth();
                        availableW = (int) ((viewWidth - availableAdjustWidth) / 2F);
                    } else {
                        zoomScale = availableAdjustHeight / originalBitmap.getHeight();
                        availableW = viewWidth / 2F - originalBitmap.getWidth() * zoomScale / 2F;
                    }
                    availableH = (viewHeight + topOffset) / 2F - originalBitmap.getHeight() * zoomScale / 2F;

                    displayMatrix.postScale(zoomScale, zoomScale);
                    displayMatrix.postTranslate(availableW, availableH);
                } else {
                    if (displayMatrix == null) {
                        displayMatrix = new Matrix();
                    }
                    displayMatrix.reset();

                    displayMatrix.postScale(zoomFit, zoomFit);
                }

                // Centers the scaled image over the mask
                float maskOffsetX = -(originalBitmapWidth * zoomFit - maskWidth) / 2f;
                // Offsets are in frame pixels from the zoomFit size: for the 2000×2000 photo under
                // a 1000×1500 mask, x is −250 and y is 0. They are added after the view scale, in
                // the final translation.
                float maskOffsetY = -(zoomFit * originalBitmapHeight - maskHeight) / 2f;
                maskMatrix = new Matrix();
                maskMatrix.reset();
                maskMatrix.postScale(scale, scale);
                maskMatrix.postTranslate(transformX, transformY);

                backgroundMatrix = new Matrix();
                backgroundMatrix.reset();
                backgroundMatrix.postScale(scale, scale);
                // With a frame, the view scale goes between zoomFit and the translation so the
                // photo shares the frame's screen scale.
                if (selectedIndex != -1) {
                    displayMatrix.postScale(scale, scale);
                }
                backgroundMatrix.postTranslate(transformX, transformY);

                if (selectedIndex != -1) {
                    displayMatrix.postTranslate(transformX + maskOffsetX,
                            transformY + maskOffsetY);

                    // imageRect is the frame's on-screen area, which onTouchEvent uses to decide
                    // whether a drag may start.
                    imageRect.set(0, 0, compositeBitmap.getWidth(), compositeBitmap.getHeight());
                    backgroundMatrix.mapRect(imageRect);
                }
            }
        }

        /**
         * Width available to the fit is the full view width, and the collage height keeps
         * bottomPadding (140dp) clear; the grid paths are rebuilt from the stored bitmap size.
         */
        void resetBounds() {
            availableAdjustWidth = viewWidth;
            availableCollageHeight = viewHeight - bottomPadding;

            resetGridPaths();
        }

        @Override
        public void onDraw(Canvas canvas) {
            drawContent(canvas);
        }

        /**
         * Process event when touch
         *
         * @param event
         * @return false when no frame is selected or a drag started outside the image
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors are fed before the checks below, so pinch and rotate see events even
            // when a drag is refused.
            scaleDetector.onTouchEvent(event);
            detector.onTouchEvent(event);

            final int action = event.getAction();

            // Returning false when no frame is applied refuses ACTION_DOWN, so the rest of that
            // gesture isn't delivered to this view.
            if (selectedIndex == -1) return false;

            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    final float x = event.getX();
                    final float y = event.getY();
                    lastX = x;
                    lastY = y;
                    // Save the ID of this pointer
                    activePointerId = event.getPointerId(0);

                    // Drags only move the image when they start inside it
                    if (x >= imageRect.left && x <= imageRect.right && y >= imageRect.top && y <= imageRect.bottom) {
                        outsideTouch = false;
                    } else {
                        outsideTouch = true;
                    }
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    activePointerId = -1;
                    // Lifting the last finger hides the guide lines.
                    showGrid = false;
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // A drag that began outside the frame area moves nothing.
                    if (outsideTouch) {
                        return false;
                    }
                    final int pointerIndex = event.findPointerIndex(activePointerId);
                    final float x = event.getX(pointerIndex);
                    final float y = event.getY(pointerIndex);
                    // Moves by the active pointer's change since the last event; during a pinch
                    // that pointer's motion also pans the photo.
                    displayMatrix.postTranslate(x - lastX, y - lastY);
                    // Bảo đảm rect luôn đúng
                    updateBounds();
                    lastX = x;
                    lastY = y;
                    // Redraw the layout
                    invalidate();
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    activePointerId = -1;
                    showGrid = false;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // A finger leaving ends the rotation gesture: rotateAngle is zeroed so the
                    // next gesture's angle is applied relative to 0.
                    rotateAngle = 0;
                    showGrid = false;
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK)
                            >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    final int pointerId = event.getPointerId(pointerIndex);

                    if (pointerId == activePointerId) {
                        // This was our active pointer going up. Choose a new
                        // active pointer and adjust accordingly.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        lastX = event.getX(newPointerIndex);
                        lastY = event.getY(newPointerIndex);
                        activePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }
            }

            // Redraws after every handled event, including down and up, so showGrid changes
            // appear.
            postInvalidate();
            return true;
        }

        /**
         * Process the scale gesture when padding two fingers
         */
        private class ScaleListener
                extends ScaleGestureDetector.SimpleOnScaleGestureListener {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scaleFactor = detector.getScaleFactor();

                // Whether or not the detector reports the gesture in progress, the factor is
                // clamped to 0.1–5 and applied about the frame centre from getImageCenter,
                // compounding with earlier pinches.
                if (detector.isInProgress()) {
                    float[] imageCenter = getImageCenter();
                    float deltaScale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

                    displayMatrix.postScale(deltaScale, deltaScale, imageCenter[0], imageCenter[1]);

                } else {
                    float[] imageCenter = getImageCenter();
                    float deltaScale = Math.max(0.1f, Math.min(scaleFactor, 5.0f));

                    displayMatrix.postScale(deltaScale, deltaScale, imageCenter[0], imageCenter[1]);
                }
                FrameEditorView.this.updateBounds();
                invalidate();
                return true;

            }
        }
    }
}
