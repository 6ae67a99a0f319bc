/*
 * Picture-in-picture editor screen. onCreateView loads the container and mark bitmaps from assets,
 * wires the buttons, tabs and seek bar, then fills the lists. Picking a module, or picking a new
 * foreground or background image, makes applyModuleToPreview build a new PipCanvasView. That view
 * combines the current foreground and background sources with the container and mark at the
 * selected position, gets a scale matrix, and gets a cover rect that is cached in
 * SharedPreferences. Image picks go through startActivityForResult, with tabIndex as the request
 * code, and results come back through ResultRouter. Filter taps run ApplyEffectTask, which sends
 * the result to the foreground or background layer depending on the selected tab.
 */
package app.pip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import helper.ActivityHelper;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.safedk.android.utils.Logger;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.PipCanvasView;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import editor.EditorHost;

import app.sticker.list2.StickerAdapter;

import filter.model.FilterItem;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import bitmap.BitmapLoader;
import router.ResultRouter;

import sweet.face.camera.live.filter.selfie.R;

import listener.ItemClickListener;
import utils.AppUtils;
import store.EffectStore;
import loader.EffectLoader;
import effect.EffectItem;
import geometry.ScaleUtil;
import effect.IndexedEffect;

public class PipFragment extends Fragment {
    /**
     * These two sources are handed to every new PipCanvasView. setSourceBitmap must run before
     * onCreateView, because setupRecyclers builds the first preview from them.
     */
    Bitmap foregroundSource;
    Bitmap backgroundSource;
    /**
     * Receives the saved bitmap and the dismissal. It must be set with setCallback before save or
     * back is pressed.
     */
    EditorHost.Callback callback;
    RecyclerView moduleList;
    RecyclerView foregroundList;
    RecyclerView backgroundList;
    RelativeLayout contentLayout;
    /**
     * Replaced by each applyModuleToPreview call. Callers remove the old view from contentLayout
     * first, so only one preview is ever attached.
     */
    PipCanvasView pipView;
    ConstraintLayout moduleBottom;
    ConstraintLayout foregroundBottom;
    ConstraintLayout backgroundBottom;
    View saveButton;
    View backButton;
    ImageButton cameraForegroundButton;
    ConstraintLayout blurLayout;
    View chooseModuleButton;
    LinearLayout foregroundChooser;
    LinearLayout backgroundChooser;
    LinearLayout blurForegroundView;
    SeekBar blurSeekBar;
    TabLayout tabLayout;
    /**
     * Loading module dialog
     */
    private ActivityHelper loadingHelper;
    /**
     * Load module images
     */
    List<Bitmap> containers = new ArrayList<>();
    /**
     * containers and marks are indexed with the same module position, so the i-th file of
     * pip/container is paired with the i-th file of pip/mark.
     */
    List<Bitmap> marks = new ArrayList<>();
    // 0: module, 1: foreground, 2: background
    int tabIndex = 0;
    /**
     * Mirrors whether blurLayout is shown. toggleBlurPanel reads it to decide which way to switch.
     */
    private boolean blurVisible = false;
    /**
     * currentTab and previousTab only decide which way the bottom panels slide. Which picker was
     * opened is tracked separately by tabIndex.
     */
    int currentTab = 0;
    int previousTab = 0;
    /**
     * Chose picture
     */
    ResultRouter photoPicker;
    /**
     * These are the base images that filters start from. They are refreshed from pipView on each
     * preview rebuild, so every filter starts from that bitmap and not from the previous filter's
     * result.
     */
    Bitmap backgroundBitmap;
    Bitmap foregroundBitmap;
    /**
     * Slide animation length in milliseconds.
     */
    private long animDuration = 200;

    /**
     * Load module images
     */
    private String[] assetContainerNames;

    StickerAdapter pipAdapter;

    /**
     * The width is also used as the distance each bottom panel slides. The height is the screen
     * height minus the toolbar space.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Attached to each new pipView. Touching the preview hides the blur panel.
     */
    PipCanvasView.PipTouchListener touchListener;

    /**
     * Converts using the display density, e.g. 136 dp at density 3.0 gives 408 px.
     */
    private float dpToPx(float dip) {
        Resources r = getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dip, r.getDisplayMetrics());
    }

    /**
     * ------------------------------------------ EDITOR ACTIONS
     * ------------------------------------------
     */

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rpip_fragment, container, false);
        // Must run before setupRecyclers, because selectFirstModule indexes containers and marks
        // right away.
        loadAssetBitmaps();

        /**
         * Instances
         */
        loadingHelper = new ActivityHelper(getActivity());

        moduleList = view.findViewById(R.id.rcyPip_module);
        foregroundList = view.findViewById(R.id.rcyPip_foreground);
        backgroundList = view.findViewById(R.id.rcyPip_background);

        contentLayout = view.findViewById(R.id.layoutContent);

        saveButton = view.findViewById(R.id.btnSave_pip);
        backButton = view.findViewById(R.id.btnBack_pip);
        cameraForegroundButton = view.findViewById(R.id.camera_foreground);

        blurForegroundView = view.findViewById(R.id.blur_foreground);
        chooseModuleButton = view.findViewById(R.id.imvChose_module);

        foregroundChooser = view.findViewById(R.id.imvChose_foreground);
        backgroundChooser = view.findViewById(R.id.imvChose_background);

        moduleBottom = view.findViewById(R.id.bottom_module);
        foregroundBottom = view.findViewById(R.id.bottom_foreground);
        backgroundBottom = view.findViewById(R.id.bottom_background);

        blurLayout = view.findViewById(R.id.layoutBlur);
        tabLayout = view.findViewById(R.id.tablayout_pip);
        blurSeekBar = view.findViewById(R.id.seekbarBlur_pip);
        // Set before bindClickListeners attaches the seek bar listener, so it does not call
        // setBlur while pipView does not exist yet.
        blurSeekBar.setProgress(50);

        setupTabs();

        // For example, a 1920 px high screen at density 3.0 gives 1920 − 408 = 1512 px.
        previewHeight = (int) (getActivity().getResources().getDisplayMetrics().heightPixels - dpToPx(136));
        previewWidth = getActivity().getResources().getDisplayMetrics().widthPixels;

        // Must come before setupRecyclers, because the first preview needs touchListener and later
        // picks need photoPicker.
        bindClickListeners();
        // Creates the first pipView through selectFirstModule.
        setupRecyclers();

        return view;
    }

    private void onBackClicked(View v) {
        closeEditor();
    }

    private void onSaveClicked(View v) {
        // Hands the composed bitmap from the current preview to the host.
        callback.onSave(pipView.getBitmap());
    }

    private void onPickModuleImage(View v) {
        tabIndex = 0;
        // tabIndex is also the request code, so results for 0, 1 and 2 reach onActivityResult and
        // are passed on to photoPicker.
        startImagePicker(tabIndex);
    }

    private void onPickForegroundImage(View v) {
        tabIndex = 1;
        startImagePicker(tabIndex);
    }

    private void onPickBackgroundImage(View v) {
        tabIndex = 2;
        startImagePicker(tabIndex);
    }

    private void onBlurToggleClicked(View v) {
        toggleBlurPanel();
    }

    private void hideBlurPanel() {
        blurLayout.setVisibility(View.GONE);
        blurVisible = false;
    }

    public void closeEditor() {
        callback.onDismiss(false);
    }

    /**
     * Both layers start from the same image, each passed through Bitmap.createBitmap.
     */
    public void setSourceBitmap(Bitmap image) {
        this.foregroundSource = Bitmap.createBitmap(image);
        this.backgroundSource = Bitmap.createBitmap(image);
    }

    public void setCallback(EditorHost.Callback callback) {
        this.callback = callback;
    }

    /**
     * ------------------------------------------ RESULT HANDLE
     * ------------------------------------------
     */

    /**
     * CHOOSE PICTURE RESULT
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // This request code is not started by this fragment. If the internal file is missing,
            // openFileInput throws before anything changes, so the current preview stays.
            if (requestCode == 999) {
                try {
                    // Get position
                    pipAdapter.setSelectedPosition(data.getIntExtra("position", 0));

                    Bitmap resizedMask = BitmapFactory.decodeStream(getActivity()
                            .openFileInput("tmp191119"));
                    foregroundSource = Bitmap.createBitmap(resizedMask);
                    backgroundSource = Bitmap.createBitmap(resizedMask);

                    // The old preview is removed before applyModuleToPreview adds a new one.
                    contentLayout.removeView(pipView);
                    applyModuleToPreview();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Every other request code, including 0–2 from startImagePicker, is handled by
                // photoPicker, which then calls onImageReady.
                photoPicker.handleResult(data, 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        pipView.release();
    }

    /**
     * ------------------------------------------ SETUPS
     * ------------------------------------------
     */

    /**
     * ---- Load các nguồn lấy từ assets và chứa trong thùng bitmap
     */
    private void loadAssetBitmaps() {
        Bitmap bitmap;
        try {
            // ---- LOAD CONTAINERS
            String[] files = getActivity().getAssets().list("pip/container");
            // Any exception ends loading quietly, leaving the lists with whatever was already
            // loaded.
            int length = files.length;
            for (int i = 0; i < length; i++) {
                bitmap = BitmapLoader.loadFromAssets(getContext(), "pip/container/"
                        + files[i], -1);
                containers.add(bitmap);
            }

            // ---- LOAD MARKS
            files = getActivity().getAssets().list("pip/mark");
            length = files.length;
            for (int i = 0; i < length; i++) {
                bitmap = BitmapLoader.loadFromAssets(getContext(), "pip/mark/"
                        + files[i], -1);
                marks.add(bitmap);
            }
        } catch (Exception e) {

        }
    }

    private void bindClickListeners() {
        // TOP TOOLBAR
        backButton.setOnClickListener(v -> onBackClicked(v));
        saveButton.setOnClickListener(v -> onSaveClicked(v));

        // ---------------- PICK IMAGES ----------------- //
        chooseModuleButton.setOnClickListener(v -> onPickModuleImage(v));
        foregroundChooser.setOnClickListener(v -> onPickForegroundImage(v));
        backgroundChooser.setOnClickListener(v -> onPickBackgroundImage(v));

        // ---------------- BLUR ----------------- //
        blurForegroundView.setOnClickListener(v -> onBlurToggleClicked(v));

        blurSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pipView.setBlur(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // ---------------- CHOSE IMAGE ----------------- //
        photoPicker = new ResultRouter(getContext());
        photoPicker.setResultListener(new ResultRouter.ResultListener() {
            @Override
            public void onImageReady() {
                // tabIndex was set by the button that opened the picker.
                switch (tabIndex) {
                    case 0:
                        // The module tab uses the new image for both layers and updates the
                        // existing pipView in place, without rebuilding it.
                        Bitmap bitmap = BitmapFactory.decodeFile(photoPicker.path);
                        setSourceBitmap(bitmap);
                        pipView.setSourceBitmap(bitmap);
                        foregroundBitmap = backgroundBitmap = bitmap;
                        break;
                    case 1:
                        foregroundSource = BitmapFactory.decodeFile(photoPicker.path);
                        break;

                    case 2:
                        backgroundSource = BitmapFactory.decodeFile(photoPicker.path);
                        break;

                    default:
                        return;
                }

                // The foreground and background tabs rebuild the preview, because a new
                // PipCanvasView is the only way the changed source reaches the view.
                if (tabIndex > 0)
                {
                    contentLayout.removeView(pipView);
                    pipView = null; // Phải remove view trước thì mới set null để giải phóng
                    applyModuleToPreview();
                }
            }

            @Override
            public void onLoadingFinished() {
                loadingHelper.hideLoading();
            }

            @Override
            public void onLoadingStarted() {
                loadingHelper.showLoading();
            }
        });

        touchListener = () -> hideBlurPanel();
    }

    private void startImagePicker(int tabIndex) {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startFragmentActivityForResult(PipFragment.this, intent, tabIndex);
    }

    private void slideOutPanel(int tab) {
        // Called with the previous tab after currentTab has been updated. For example, going from
        // 2 to 0 gives 2 < 0 false, so backgroundBottom slides out to the right. Equal values also
        // take the right-hand branch.
        if (tab < currentTab) {
            // Slide out left
            if (tab == 0)
                slideOutLeft(moduleBottom);
            else if (tab == 1)
                slideOutLeft(foregroundBottom);
            else if (tab == 2)
                slideOutLeft(backgroundBottom);
        } else {
            if (tab == 0)
                slideOutRight(moduleBottom);
            else if (tab == 1)
                slideOutRight(foregroundBottom);
            else if (tab == 2)
                slideOutRight(backgroundBottom);
        }
    }

    /**
     * Finds the bounding box of the pure white pixels in the mark bitmap at position key. It
     * stores the box as JSON under "coor" + key in the "coordinate" preferences.
     */
    private void saveCoordinateRect(int key, Context context) {
        // left, top, right, bottom
        float[] realPosition = new float[4];
        float left = 0;
        float top = 100;
        float right = 0;
        float bottom = 11;
        // found stays true if no pixel is white, and the saved rect then keeps the starting
        // values.
        boolean found = true;
        Bitmap bitmap = marks.get(key);

        // Catch range coordinate of the white pixels
        for (int i = 0; i < bitmap.getWidth(); i++) {
            for (int j = 0; j < bitmap.getHeight(); j++) {
                // Get color
                int pixel = bitmap.getPixel(i, j);
                // Only red, green and blue are checked, so a white pixel of any alpha counts.
                if (Color.red(pixel) == 255 && Color.green(pixel) == 255
                        && Color.blue(pixel) == 255) {
                    // Set init
                    if (found) {
                        // The first white pixel sets all four bounds. Later pixels widen them,
                        // e.g. white at (10,20) and then (30,5) gives [10, 5, 30, 20].
                        left = right = i;
                        top = bottom = j;
                        found = false;
                    } else {
                        // Set x
                        if (i < left) {
                            left = i;
                        } else if (i > right) {
                            right = i;
                        }
                        // Set y
                        if (j < top) {
                            top = j;
                        } else if (j > bottom) {
                            bottom = j;
                        }
                    }
                }
            }
        }

        // Coordinate set for mark
        realPosition[0] = left;
        realPosition[1] = top;
        realPosition[2] = right;
        realPosition[3] = bottom;

        // Save coordinate
        SharedPreferences.Editor editor = context.getSharedPreferences("coordinate",
                Context.MODE_PRIVATE).edit();
        Gson gson = new Gson();
        String json = gson.toJson(realPosition);
        // commit writes synchronously, which is acceptable here because this runs on the task's
        // background thread.
        editor.putString("coor" + key, json);
        editor.commit();
    }

    private void selectFirstModule() {
        // The selection must be set first, because applyModuleToPreview reads the selected
        // position from the adapter.
        pipAdapter.setSelectedPosition(0);
        applyModuleToPreview();
    }

    private void setupTabs() {
        AppUtils.applyTabFont(tabLayout, getActivity());
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                // currentTab is set before the slide calls. slideOutPanel(previousTab) moves the
                // old panel out to the left when moving to a higher tab and to the right
                // otherwise. previousTab is updated last so the next change knows which panel to
                // move.
                currentTab = position;
                if (position == 0) {
                    moduleBottom.setVisibility(View.VISIBLE);

                    // Animate change content
                    slideOutPanel(previousTab);
                    slideInFromLeft(moduleBottom);

                    // Tabs 0 and 1 close the blur panel when shown.
                    blurLayout.setVisibility(View.GONE);
                    blurVisible = false;
                } else if (position == 1) {
                    foregroundBottom.setVisibility(View.VISIBLE);
                    slideOutPanel(previousTab);
                    if (previousTab < currentTab)
                        slideInFromRight(foregroundBottom);
                    else
                        slideInFromLeft(foregroundBottom);
                    blurLayout.setVisibility(View.GONE);
                    blurVisible = false;
                } else if (position == 2) {
                    // Unlike the other two tabs, this branch leaves the blur panel as it is.
                    backgroundBottom.setVisibility(View.VISIBLE);
                    slideOutPanel(previousTab);
                    if (previousTab < currentTab)
                        slideInFromRight(backgroundBottom);
                    else
                        slideInFromLeft(backgroundBottom);
                }

                // Remember tab
                previousTab = position;
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * ---- Slide animation ---------------------
     */
    private void slideOutRight(View v) {
        // Each slide first requests the start offset with zero duration, then the end offset over
        // animDuration. The offset is one previewWidth.
        v.animate().translationX(0).setDuration(0).start();
        v.animate().translationX(previewWidth).setDuration(animDuration).start();
    }

    private void slideOutLeft(View v) {
        v.animate().translationX(0).setDuration(0).start();
        v.animate().translationX(-previewWidth).setDuration(animDuration).start();
    }

    private void slideInFromLeft(View v) {
        v.animate().translationX(-previewWidth).setDuration(0).start();
        v.animate().translationX(0).setDuration(animDuration).start();
    }

    private void slideInFromRight(View v) {
        v.animate().translationX(previewWidth).setDuration(0).start();
        v.animate().translationX(0).setDuration(animDuration).start();
    }

    /**
     * ---- View controllers --------------------//
     */

    // ---- Blur view ---------------------------//
    private void toggleBlurPanel() {
        if (blurVisible) {
            blurLayout.setVisibility(View.GONE);
            blurVisible = false;
        } else {
            blurLayout.setVisibility(View.VISIBLE);
            blurVisible = true;
        }
    }

    // ---- Safe dk compatibility for custom activity for result

    public static void startFragmentActivityForResult(Fragment fragment, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/Fragment;->startActivityForResult(Landroid/content/Intent;I)V");
        // A null intent returns without starting anything.
        if (intent == null) return;
        fragment.startActivityForResult(intent, requestCode);
    }

    private void applyModuleToPreview() {
        // The adapter's selected position indexes both containers and marks, so it must lie within
        // both lists.
        int position = pipAdapter.getSelectedPosition();

        // ---    PIP BG COVER  ----//
        pipView = new PipCanvasView(getContext(),
                foregroundSource,
                backgroundSource,
                containers.get(position),
                marks.get(position));

        contentLayout.addView(pipView);
        /*
         * Set matrix for bg cover and mask
         */
        pipView.setMatrix(ScaleUtil.computeMatrix(containers.get(position),
                previewHeight, previewWidth));
        pipView.setOnTouchListener(touchListener);

        /**
         * Set coordinate rect for view
         */
        applyCoordinateRect(position);

        // Refresh the filter base images from the new view.
        backgroundBitmap = pipView.getBackgroundBitmap();
        foregroundBitmap = pipView.getForegroundBitmap();
    }

    private void setupRecyclers() {
        // Module entries come from the same pip/container listing as containers, so a list
        // position matches a containers index.
        pipAdapter = new StickerAdapter(loadPipContainers(getContext()), getContext(),
                R.layout.ritem_pip);
        pipAdapter.setShowPlaceholderBg(false);
        pipAdapter.setItemClickListener(new StickerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, int position) {
                pipAdapter.setSelectedPosition(position);
                contentLayout.removeView(pipView);
                applyModuleToPreview();
            }
        });

        LinearLayoutManager moduleLayoutManager = new LinearLayoutManager(getContext());
        moduleLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        moduleList.setLayoutManager(moduleLayoutManager);
        moduleList.setAdapter(pipAdapter);
        // This creates pipView. The thumbnail loop below reads it, so this call must stay before
        // that loop.
        selectFirstModule();

        List<EffectItem> effects = EffectLoader.loadEffects(getContext());

        // Add none
        EffectItem filter = new EffectItem();
        filter.setName("None");
        filter.setEffect(new IndexedEffect(0));
        // "None" is placed first, so it sits at index 0 of both filter lists.
        effects.add(0, filter);

        // The store is cleared, filled with one FilterItem per effect, and then read back with
        // getItems for the adapter.
        EffectStore.clear();

        ArrayList<EffectItem> filtersItem;
        List<FilterItem> filters;

        // This always holds, because "None" was just added.
        if (effects.size() > 0) {
            filtersItem = new ArrayList<>(effects);
            for (EffectItem item : filtersItem) {
                FilterItem effect = new FilterItem();
                // The condition is true for every tab except 2, so thumbnails come from the
                // foreground unless the background tab is selected.
                effect.thumbnail = tabLayout.getSelectedTabPosition() == 1 || tabLayout.getSelectedTabPosition() != 2
                        ? pipView.getForegroundBitmap()
                        : pipView.getBackgroundBitmap();
                effect.filterInfo = item;
                EffectStore.add(effect);
            }

            filters = EffectStore.getItems(getContext());

            LinearLayoutManager foregroundLayoutManager = new LinearLayoutManager(getContext());
            foregroundLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            foregroundList.setLayoutManager(foregroundLayoutManager);

            ItemClickListener itemClickListener = new ItemClickListener() {
                @Override
                public void onItemClick(FilterItem filter, EffectItem effect, int position) {
                    // Each tap starts a new task.
                    new ApplyEffectTask().execute(effect);
                }
            };

            // One adapter serves both lists. ApplyEffectTask, not the list that was tapped,
            // decides which layer gets the result.
            RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new sticker.adapter2.StickerAdapter(filters, getContext(), itemClickListener);
            foregroundList.setAdapter(adapter);
            foregroundList.setItemAnimator(new DefaultItemAnimator());
            adapter.notifyDataSetChanged();

            LinearLayoutManager backgroundLayoutManager = new LinearLayoutManager(getContext());
            backgroundLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            backgroundList.setLayoutManager(backgroundLayoutManager);
            backgroundList.setAdapter(adapter);
            backgroundList.setItemAnimator(new DefaultItemAnimator());
        }
    }

    class ApplyEffectTask extends AsyncTask<EffectItem, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(EffectItem... effects) {
            Bitmap input = null;
            // A mutable ARGB_8888 copy is filtered, so the stored base bitmap is not changed. On
            // tab 0, input stays null.
            if (tabLayout.getSelectedTabPosition() == 1) {
                input = foregroundBitmap;
                input = input.copy(Bitmap.Config.ARGB_8888, true);
            } else if (tabLayout.getSelectedTabPosition() == 2) {
                input = backgroundBitmap;
                input = input.copy(Bitmap.Config.ARGB_8888, true);
            }
            return effects[0].apply(input);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // The result goes to the layer of the tab selected when the task finishes.
            if (tabLayout.getSelectedTabPosition() == 1)
                pipView.setForeground(bitmap);
            else if (tabLayout.getSelectedTabPosition() == 2)
                pipView.setBackground(bitmap);
            loadingHelper.hideLoading();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingHelper.showLoading();
        }
    }

    private List<StickerItem> loadPipContainers(Context context) {
        List<StickerItem> icons = new ArrayList<>();
        try {
            assetContainerNames = context.getAssets().list("pip/container");
            if (assetContainerNames != null && assetContainerNames.length > 0) {
                for (int i = 0; i < assetContainerNames.length; i++) {
                    try {
                        StickerItem stickerItem = new StickerItem(-1, "pip/container/" + assetContainerNames[i]);
                        stickerItem.setKind(3);
                        icons.add(stickerItem);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return icons;
    }

    public void applyCoordinateRect(final int key) {
        // Get rect, computing it in the background when not saved yet
        Gson gson = new Gson();
        String coord = getActivity().getSharedPreferences("coordinate",
                Context.MODE_PRIVATE).getString("coor" + key, "");
        // When the key is absent, the preferences return the given default, and the rect is
        // computed in the background.
        if (coord.equals("")) {
            // The scan may outlast this fragment, so it keeps the application's context.
            final Context appContext = getActivity().getApplicationContext();
            new AsyncTask<Integer, Void, float[]>() {

                @Override
                protected float[] doInBackground(Integer... params) {
                    // The rect is scanned and saved first, then read back from the same
                    // preferences to build the returned array.
                    saveCoordinateRect(params[0], appContext);

                    Gson gson = new Gson();
                    String coord = appContext.getSharedPreferences("coordinate",
                            Context.MODE_PRIVATE).getString("coor" + key, "");
                    return gson.fromJson(coord, float[].class);
                }

                @Override
                protected void onPostExecute(float[] floats) {
                    super.onPostExecute(floats);
                    // The rect is applied to whichever pipView is current when the scan ends.
                    pipView.setCoverRect(floats);

                    loadingHelper.hideLoading();
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    loadingHelper.showLoading();
                }
            }.execute(key);
        } else {
            // A cached rect is applied at once, with no loading dialog.
            float[] floats = gson.fromJson(coord, float[].class);
            pipView.setCoverRect(floats);
        }
    }
}
