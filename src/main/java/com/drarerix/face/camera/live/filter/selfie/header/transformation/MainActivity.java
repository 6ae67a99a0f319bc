/*
 * Runs the home screen: it lists shop items and ads, and routes each tap to an image-editing flow.
 * Most flows store a mode in pendingAction and request storage or camera permission through
 * StoragePermissionHelper. The picked, cropped or captured image then comes back in
 * onActivityResult, which dispatches on that mode to an editor activity or to a fragment added
 * over this screen. The one-shot fields selectedItem, stickerName, stickerPosition and frameType
 * are set before a pick and read by openFrameEditor, which clears them after launching. A
 * download-finished broadcast rebuilds the list and ads, and a connectivity receiver starts the
 * download once the network returns.
 */
package com.drarerix.face.camera.live.filter.selfie.header.transformation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import shop.adapter.ShopAdapter;

import adloader.NativeAdLoader;

import ads.AdHelper;
import ads.HomeCallback;

import api.AdsApi;

import fensazo.BlurEraserFragment;

import camera.CameraState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.makeramen.roundedimageview.RoundedImageView;
import com.safedk.android.utils.Logger;
import com.squareup.picasso.Picasso;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AbstractActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.ActivityLauncher;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.Ads;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AdsResponse;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.BaseListActivity;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.leading.task.gallery.CollageArtActivity;
import com.drarerix.face.camera.live.filter.selfie.plugins.log.state.CutActivity;
import com.drarerix.face.camera.live.filter.selfie.pojo.beauty.GalleryActivity;
import com.drarerix.face.camera.live.filter.selfie.properties.SlimBodyActivity;
import com.drarerix.face.camera.live.filter.selfie.update.invoke.algorithms.ListPhotoActivity;
import com.drarerix.face.camera.live.filter.selfie.view.decoration.FrameEditorActivity;
import com.yalantis.ucrop.UCrop;

import common.AdConfig;
import common.DownloadReceiver;

import compress.ImageCompressor;

import data.AppData;

import dialog.DialogUtils;

import app.download.StickerDownloader;

import editor.EditorFragment;

import gallery.GalleryFragment;

import helper.ActivityHelper;

import bitmap.BitmapLoader;

import app.material.ui.MaterialDownloadedFragment;

import ads.NativeAdMaterial;

import display.DisplayUtils;

import network.NetworkUtils;

import overlay.DefaultOverlayHolder;

import permission.PermissionRequest;

import dialog.DialogFragmentUtils;

import app.preview.PreviewFragment;

import screen.ScreenSize;

import materials.shop.MaterialShopFragment;

import theme.ActivityThemeHelper;

import premium.AppNameHolder;

import utils.AppUtils;

import org.json.JSONArray;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sweet.face.camera.live.filter.selfie.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends BaseListActivity implements HomeCallback, OnItemActionListener {
    private final int REQUEST_PICK_IMAGE = 409;
    private final int REQUEST_CAMERA = 509;
    private final int MODE_SLIM_BODY = 1;
    private final int MODE_PHOTO_LIST = 2;
    private final int MODE_FRAME = 3;
    private final int MODE_HAIR_COLOR = 4;
    private final int MODE_CUT = 5;
    /**
     * Modes 201 to 205 are pendingAction values read by handleSelectedImage; 1 to 4 are also
     * matched there, and the literal values -3, -4 and 9 are handled separately by
     * onActivityResult and handleCutResult.
     */
    private final int MODE_SPLASH = 201;
    private final int MODE_CUT_SHARE = 202;
    private final int MODE_MOTION = 203;
    private final int MODE_BACKGROUND = 204;
    private final int MODE_COLLAGE = 205;
    private ActivityHelper progressHelper;
    private RelativeLayout moreMenuLayout;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Set to this activity in initViews, so list taps on items whose kind is not 1 end up in
     * onItemClick.
     */
    private OnItemActionListener stickerListener;
    private boolean hideFrame;
    private DownloadReceiver downloadReceiver;
    private GifImageView loadingGif;
    private RecyclerView freeShopList;
    private View loadingView;
    private MaterialRemovedReceiver materialReceiver;
    private View noNetworkView;

    /**
     * One-shot inputs for openFrameEditor; -1 and null mean nothing chosen, and frameType -2 is
     * set by the camera, motion and editMore flows and by untagged shop items.
     */
    private StickerItem selectedItem;
    private String stickerName;
    private int stickerPosition = -1;
    private int frameType = -1;

    /**
     * Written by startImagePicker before any permission prompt, so the value is already in place
     * when the pick, crop or camera result arrives and selects the next screen.
     */
    private int pendingAction;
    /**
     * Assigned this activity in initViews and used as the host when the preview fragment is shown.
     */
    private FragmentActivity hostActivity;
    private ShopAdapter stickerAdapter;
    private Ads ads;
    /**
     * Last ad view the adapter reported, kept so an ad that arrives later from loadShopAds can
     * still be bound into it.
     */
    private View adView;
    /**
     * Once true, both setAdData and bindAdView return early, so the promoted ad is filled in at
     * most once per activity instance.
     */
    private boolean adLoaded = false;
    private View moreButton;
    private File tempPhotoFile;
    private ConnectivityReceiver connectivityReceiver;
    /**
     * Armed by the first back press that no overlay consumes and cleared 2000 ms later by
     * resetBackPressed, giving the two-press exit window.
     */
    private boolean backPressedOnce = false;
    private Handler handler = new Handler();
    /**
     * Polls once a second: while the file at tempPhotoFile is missing it re-posts itself after
     * 1000 ms, and once the file exists it marks CameraState captured and removes any pending
     * copies of itself.
     */
    private Runnable imageWaitTask = new Runnable() {
        @Override
        public void run() {
            if (tempPhotoFile.exists()) {
                CameraState.state = CameraState.captured;
                handler.removeCallbacks(imageWaitTask);
                Log.e("camera", "image exists");
            } else {
                Log.e("camera", "image =null");
                handler.postDelayed(imageWaitTask, 1000L);
            }
        }
    };
    private int pendingPosition;

    /**
     * Callback for the BlurEraserFragment that decodeAndEdit opens in splash mode; every path that
     * closes the fragment also resets the theme that handleSelectedImage applied when it was
     * opened.
     */
    BlurEraserFragment.SaveCallback discardCallback = new BlurEraserFragment.SaveCallback() {
        @Override
        public void saveBitmap(final Bitmap bitmap) {
            openShareScreen(bitmap);
            dismissDiscardFragment();
            ActivityThemeHelper.reset(MainActivity.this);
        }

        // With unsaved changes a confirm dialog is shown and the fragment stays open unless the
        // discard button is chosen; without changes it is removed at once.
        @Override
        public void close(boolean hasChanges) {
            if (hasChanges) {
                Activity activity = MainActivity.this;
                DialogUtils.showConfirmDialog(activity, null,
                        activity.getString(R.string.discard_unsave_change),
                        getString(R.string.discard), true, true, this::onDiscardConfirmed);
            } else {
                dismissDiscardFragment();
                ActivityThemeHelper.reset(MainActivity.this);
            }
        }

        // Same teardown as the no-change close: remove the fragment, then reset the activity
        // theme.
        private void onDiscardConfirmed(DialogInterface dialog, int which) {
            dismissDiscardFragment();
            ActivityThemeHelper.reset(MainActivity.this);
        }
    };

    /**
     * Saves an editor's result as a PNG under the app's folder and shows it on the share screen.
     */
    private void openShareScreen(Bitmap bitmap) {
        // The file name is the current time in milliseconds plus ".png", so each save gets a new
        // name unless two saves fall in the same millisecond.
        Uri saved = BitmapLoader.saveBitmap(this, bitmap,
                System.currentTimeMillis() + ".png", getString(R.string.directory), true);
        // A null Uri means the save did not produce a file; then no screen opens and no message is
        // shown.
        if (saved != null) {
            Intent intent = new Intent(getApplicationContext(),
                    com.drarerix.face.camera.live.filter.selfie.plugins.utility.decorator.SaveAndShareActivity.class);
            // The share screen receives the saved image's Uri as a string under KEY_CHOOSE.
            intent.putExtra("KEY_CHOOSE", saved.toString());
            startActivity(intent);
        }
    }

    /**
     * Callback for the EditorFragment that decodeAndCrop opens in motion mode; it mirrors
     * discardCallback but removes the editor fragment instead.
     */
    EditorFragment.SaveCallback saveCallback = new EditorFragment.SaveCallback() {
        @Override
        public void saveBitmap(final Bitmap bitmap) {
            openShareScreen(bitmap);
            dismissSaveFragment();
            ActivityThemeHelper.reset(MainActivity.this);
        }

        // Unsaved changes trigger a discard confirmation; cancelling it leaves the editor open,
        // confirming runs onDiscardConfirmed.
        @Override
        public void close(boolean hasChanges) {
            if (hasChanges) {
                Activity activity = MainActivity.this;
                DialogUtils.showConfirmDialog(activity, null,
                        activity.getString(R.string.discard_unsave_change),
                        getString(R.string.discard), true, true, this::onDiscardConfirmed);
            } else {
                dismissSaveFragment();
                ActivityThemeHelper.reset(MainActivity.this);
            }
        }

        private void onDiscardConfirmed(DialogInterface dialog, int which) {
            dismissSaveFragment();
            ActivityThemeHelper.reset(MainActivity.this);
        }
    };

    /**
     * The ad response and the adapter's first bound view can arrive in either order; this handles
     * the case where the view came first by binding straight away, otherwise bindAdView binds it
     * when the view shows up.
     */
    private void setAdData(Ads ad) {
        this.ads = ad;
        if (adLoaded) {
            return;
        }
        if (adView != null) {
            bindAdView(adView);
        }
    }

    private void setTitleText() {
        String title = "Sweet Face";
        TextView txtTitle = findViewById(R.id.txt_home_edit);
        txtTitle.setText(title);
    }

    /**
     * Records the view before checking for data, so that a later setAdData call can bind into it.
     * adLoaded is set before the views are filled, so a second bound view is left as the layout
     * has it.
     */
    private void bindAdView(View convertView) {
        adView = convertView;
        if (ads == null) {
            return;
        }
        if (adLoaded) {
            return;
        }
        adLoaded = true;
        ViewGroup root = convertView.findViewById(R.id.tnaRoot);
        RoundedImageView ivIcon = root.findViewById(R.id.ad_app_icon);
        TextView tvTitle = root.findViewById(R.id.ad_headline);
        TextView tvBody = root.findViewById(R.id.ad_body);
        ImageView ivBackground = root.findViewById(R.id.imvCover);
        Button tvAction = root.findViewById(R.id.ad_call_to_action);
        TextView tvBetTitle = root.findViewById(R.id.advertiserView);
        tvBetTitle.setText(ads.getDescription());
        ivIcon.postInvalidate();
        Picasso.get().load(ads.getIconLink()).into(ivIcon);
        Picasso.get().load(ads.getCoverLink()).into(ivBackground);
        tvTitle.setText(ads.getAppName());
        tvBody.setText(ads.getDescription());
        tvAction.setText(ads.getActionText());
        // Cover width is the screen width minus the dimen_5x margin.
        int screenWidth = getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.dimen_5x);
        // cover keeps a 16:9 ratio
        int screenHeight = (int) (screenWidth * 9.0F / 16.0F);
        ivBackground.getLayoutParams().height = screenHeight;
        ivBackground.requestLayout();
        // Taps anywhere on the ad root go to openAdLink.
        root.setOnClickListener(this::openAdLink);

    }

    /**
     * Opens the store page only when the advertised package is not installed; if it is installed
     * the tap does nothing.
     */
    private void openAdLink(View view) {
        if (!AppUtils.isAppInstalled(ads.getPackageName())) {
            AppUtils.openStore(ads.getPackageName(), this);
        }
    }

    /**
     * The gradient needs the view's width, which is zero before layout, so the shader is built
     * inside the first global layout callback and the listener removes itself to run once.
     */
    private void applyTitleGradient() {
        TextView titleView = findViewById(R.id.tvBeautyRoom);
        titleView.setText("Sweet Face Camera");
        titleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from API 16; older versions use the
                // deprecated method with the same effect.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    titleView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    //noinspection deprecation
                    titleView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                int start = ContextCompat.getColor(MainActivity.this, R.color.home2_title_start);
                int end = ContextCompat.getColor(MainActivity.this, R.color.home2_title_end);
                // The gradient runs from x = width to x = 0, so the start color sits at the right
                // edge and the end color at the left; CLAMP keeps the edge colors beyond those
                // points.
                Shader textShader = new LinearGradient(titleView.getWidth(), 0, 0, 0,
                        new int[]{start, end},
                        new float[]{0, 1}, Shader.TileMode.CLAMP);
                titleView.getPaint().setShader(textShader);
            }
        });
    }

    /**
     * The dialog is not cancelable, so the user must pick a button: positive resumes the
     * permission request, negative cancels it.
     */
    private void showPermissionDialog(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setPositiveButton(R.string.positive_dialog_button, (dialog, which) -> request.proceed())
                .setNegativeButton(R.string.negative_dialog_button, (dialog, which) -> request.cancel())
                .setTitle(R.string.permission_education_title)
                .setCancelable(false)
                .setMessage(R.string.permission_education_message).show();
    }


    /**
     * Rebuilds the home list from AppData.editState. If editState has no items, the adapter is
     * still created with empty lists, and the loading view is hidden either way. It returns
     * without touching the loading view when the list view was not found.
     */
    private void loadShopList() {
        if (freeShopList == null) {
            return;
        }
        List<StickerItem> adapterItems = new ArrayList<>();
        ArrayList<StickerItem> previewItems = new ArrayList<>();
        List<StickerItem> tmpItems = new ArrayList<>();
        if (AppData.editState != null && AppData.editState.getItems() != null && AppData.editState.getItems().size() > 0) {
            List<StickerItem> items = AppData.editState.getItems();
            // limit counts source positions scanned, not matches; it defaults to 10 when no editor
            // settings are loaded.
            int limit = 10;
            if (AppData.editorSettings != null) {
                limit = AppData.editorSettings.getHomeListSize();
            }
            // Type 1 items go into both lists; native ads inserted below go only into
            // adapterItems, so previewItems holds shop items alone.
            filterItemsByType(items, adapterItems, previewItems, 1, limit);
            if (AppData.editState.getNativeAdMap() != null) {
                Set<Map.Entry<Integer, NativeAdMaterial>> set =
                        AppData.editState.getNativeAdMap().entrySet();
                // Each insert shifts later items, so an index is read against the list as already
                // grown by earlier inserts in the map's iteration order. Example: with 4 items, an
                // ad at key 2 lands at position 2 and the size becomes 5, while an ad at key 7 is
                // skipped because 7 > 5.
                for (Map.Entry<Integer, NativeAdMaterial> entry : set) {
                    int index = entry.getKey().intValue();
                    NativeAdMaterial ad = entry.getValue();
                    if (ad != null && index <= adapterItems.size()) {
                        adapterItems.add(index, ad);
                    }
                }
            }
        }
        ShopAdapter.ItemClickListener adapterListener = new ShopAdapter.ItemClickListener() {
            @Override
            public void onItemSelected(StickerItem item, List<StickerItem> items, int position) {
                // Kind 1 items open the thumbnail preview at the tapped position; any other kind
                // goes through stickerListener to onItemClick.
                if (item.getKind() == 1) {
                    showPreviewThumbs(items, position, false);
                } else {
                    if (stickerListener != null) {
                        stickerListener.onItemClick(item, position);
                    }
                }
            }
        };
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        freeShopList.setLayoutManager(layoutManager);
        freeShopList.setNestedScrollingEnabled(false);
        stickerAdapter = new ShopAdapter(layoutManager, this,
                previewItems, adapterItems, MainActivity.this, adapterListener);
        // Each ad view the adapter binds is passed to bindAdView, which fills it only the first
        // time data is available.
        stickerAdapter.setListener(new ShopAdapter.ItemViewListener() {
            @Override
            public void onViewBound(View v) {
                bindAdView(v);
            }
        });
        // The number of native ad entries in the map is passed to the adapter as its ad frequency,
        // and 0 when there is no map.
        int index = 0;
        if (AppData.editState != null && AppData.editState.getNativeAdMap() != null) {
            index = AppData.editState.getNativeAdMap().size();
        }
        stickerAdapter.setAdFrequency(index);
        freeShopList.setAdapter(stickerAdapter);
        freeShopList.setVisibility(View.VISIBLE);

        // hideLoadingView assumes updateLoadingState has already looked up loadingView, which
        // initViews does first.
        hideLoadingView();
        moreButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loading panel; offline it shows the no-network view and hides the spinner gif,
     * online the reverse.
     */
    private void updateLoadingState() {
        loadingView = findViewById(R.id.rlt_home_loading_list);
        loadingView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isConnected()) {
            noNetworkView.setVisibility(View.VISIBLE);
            if (loadingGif != null) {
                loadingGif.setVisibility(View.GONE);
            }
        } else {
            noNetworkView.setVisibility(View.GONE);
            if (loadingGif != null) {
                loadingGif.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onPreSetup() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.ractivity_main_2;
    }

    /**
     * Views are looked up before updateLoadingState and the title setup, which read them.
     * Receivers are registered next, and the sticker download then starts either now or, when
     * offline, from ConnectivityReceiver once a connection appears.
     */
    @Override
    protected void initViews() {
        ActivityThemeHelper.reset(this);
        progressHelper = new ActivityHelper(this);
        stickerListener = this;
        loadingGif = findViewById(R.id.viewLoadingGif);
        noNetworkView = findViewById(R.id.viewNoneNetwork);
        moreButton = findViewById(R.id.btnMore);
        if (moreButton != null) {
            moreButton.setOnClickListener(this::openStickerShop);
        }
        hostActivity = this;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ScreenSize.init(this);
        freeShopList = findViewById(R.id.rcv_shop_free_list_home);
        moreMenuLayout = findViewById(R.id.rl_more_menu);
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet_more));
        updateLoadingState();
        applyTitleGradient();
        setTitleText();


        // DownloadReceiver reports through this action; its onFinish reloads shop ads, the shop
        // list and the home ads in that order.
        IntentFilter intentFilter = new IntentFilter("beautyroom.download.action");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        downloadReceiver = new DownloadReceiver();
        downloadReceiver.setListener(new DownloadReceiver.Listener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {
                loadShopAds();
                loadShopList();
                loadHomeAds();
            }
        });
        // Registered on the activity context and unregistered in onDestroy.
        registerReceiver(downloadReceiver, intentFilter);

        registerMaterialReceiver();


        // The connectivity receiver exists only when the app starts offline; online starts go
        // straight to the download.
        if (!NetworkUtils.isConnected()) {
            connectivityReceiver = new ConnectivityReceiver();
            registerConnectivityReceiver();
        } else {
            new StickerDownloader(this).startDownload();
        }
    }

    @Override
    protected void onPostSetup() {

    }

    @Override
    protected AbstractActivity.ToolbarType getToolbarType() {
        return AbstractActivity.ToolbarType.NONE;
    }

    /**
     * Chooses the permission set by API level: image permission on 33 and above, storage read on
     * 29 and above, read and write below that, each tied to REQUEST_CAMERA.
     */
    protected void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StoragePermissionHelper.requestImagesForCaptureImage(this, REQUEST_CAMERA, this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestStorageReadForCaptureImage(this,
                    REQUEST_CAMERA, this);
        } else {
            StoragePermissionHelper.requestStorageRwForCaptureImage(this,
                    REQUEST_CAMERA, this);
        }
    }

    /**
     * Same API level split as the camera request, but aimed at the gallery fragment with
     * allowCancel, fullScreen and animated all false.
     */
    protected void requestCollagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StoragePermissionHelper.requestImagesForGalleryFragment(this, false, false, false);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestStorageReadForGalleryFragment(this, false, false, false);
        } else {
            StoragePermissionHelper.requestStorageRwForGalleryFragment(this, false, false, false);
        }
    }

    /**
     * pendingAction must be stored before the permission request because the result handlers read
     * it when the image comes back.
     */
    protected void startImagePicker(int requestCode, int action) {
        pendingAction = action;
        ActivityLauncher.launch(this, "Home-Frame");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            StoragePermissionHelper.requestImagesForFileAccess(this, requestCode, this);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StoragePermissionHelper.requestStorageReadForFileAccess(this, requestCode, this);
        } else {
            StoragePermissionHelper.requestStorageRwForFileAccess(this, requestCode, this);
        }
    }

    /**
     * All three file-access variants make the same call with the same provider authority, built
     * from the app id and the file_provider_name string; only the permission path that reaches
     * them differs.
     */
    public void requestFileAccessWithImages(int requestCode, Activity activity) {
        BitmapLoader.requestFileAccess(activity, requestCode,
                "sweet.face.camera.live.filter.selfie" + getString(R.string.file_provider_name));
    }

    public void requestFileAccessWithStorageRead(int requestCode, Activity activity) {
        BitmapLoader.requestFileAccess(activity, requestCode,
                "sweet.face.camera.live.filter.selfie" + getString(R.string.file_provider_name));
    }

    public void requestFileAccessWithStorageRw(int requestCode, Activity activity) {
        BitmapLoader.requestFileAccess(activity, requestCode,
                "sweet.face.camera.live.filter.selfie" + getString(R.string.file_provider_name));
    }

    /**
     * The three gallery variants below all forward their flags unchanged to showGalleryFragment.
     */
    public void showGalleryFragmentWithImages(boolean allowCancel, boolean fullScreen, boolean animated) {
        showGalleryFragment(allowCancel, fullScreen, animated);
    }

    public void showGalleryFragmentWithStorageRead(boolean allowCancel, boolean fullScreen, boolean animated) {
        showGalleryFragment(allowCancel, fullScreen, animated);
    }

    /**
     * Reports a failed result with a count of 0 through a new StickerDownloader instance.
     */
    @Override
    public void onDataEmpty() {
        StickerDownloader downloader = new StickerDownloader(this);
        downloader.sendResult(false, 0);
    }

    /**
     * Hands the received array to a new StickerDownloader instance for processing.
     */
    @Override
    public void onDataReceived(JSONArray stickers) {
        StickerDownloader downloader = new StickerDownloader(this);
        downloader.handleResponse(stickers);
    }

    /**
     * State is cleared first, then the tapped item is kept so openFrameEditor or the background
     * flow can send it on as the shop item. Tags are matched case-insensitively: background goes
     * to the cut screen (-3), frame and sticker go to the frame editor, and other items whose kind
     * is not 1 use their label as the sticker name with frameType -2. An untagged kind 1 item
     * starts nothing but stays in selectedItem.
     */
    @Override
    public void onItemClick(StickerItem item, int position) {
        resetEditState();
        selectedItem = item;
        if (item.getTag().equalsIgnoreCase("background")) {
            startImagePicker(REQUEST_PICK_IMAGE, -3);
        } else if (item.getTag().equalsIgnoreCase("frame")) {
            startImagePicker(REQUEST_PICK_IMAGE, MODE_FRAME);
        } else if (item.getTag().equalsIgnoreCase("sticker")) {
            startImagePicker(REQUEST_PICK_IMAGE, MODE_FRAME);
        } else if (item.getKind() != 1) {
            stickerName = item.getLabel();
            frameType = -2;
            startImagePicker(REQUEST_PICK_IMAGE, MODE_FRAME);
        }
    }

    /**
     * When the shop fragment is open, non-premium items are refreshed at their position and the
     * item's kind becomes 2; the home adapter is told by label in any case.
     */
    @Override
    public void onItemLongClick(StickerItem item, int position) {
        MaterialShopFragment stickerShopFragment = DialogUtils.findShopFragment(this);
        if (stickerShopFragment != null) {
            if (!item.isPremium()) {
                stickerShopFragment.refreshItem(position);
            }
            item.setKind(2);
        }
        if (stickerAdapter != null) {
            stickerAdapter.markDownloadedByTitle(item.getLabel());
        }
    }

    /**
     * Uses request code 404, like the other editor screens, so onActivityResult re-applies the
     * theme when the gallery fragment is still visible.
     */
    public void openCollageArt(String path, int[] orientations) {
        Intent intent = new Intent(this, CollageArtActivity.class);
        intent.putExtra("selected_image_path", path);
        intent.putExtra("photo_orientation_list", orientations);
        intent.putExtra("is_scrap_book", false);
        intent.putExtra("is_shape", false);
        intent.putExtra("wherefrom", CollageArtActivity.pickRequestCode);
        startFragmentActivityForResultSafely(this, intent, 404);
    }

    /**
     * The photo goes to a fixed temp file that the REQUEST_CAMERA branch of onActivityResult reads
     * back by the same name. On N and above the read grant is set for the output Uri. Without a
     * camera app a toast is shown instead.
     */
    private void captureImage(int requestCode, Activity activity) {
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                cameraIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            File mFile = AppUtils.getTempFile("tmppic141218.jpg", activity, "", "");
            Uri outputUri = AppUtils.getUriForFile(this, mFile, false);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResultSafely(activity, cameraIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "No camera", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The three capture variants below all share captureImage.
     */
    public void captureImageWithImages(int requestCode, Activity activity) {
        captureImage(requestCode, activity);
    }

    public void captureImageWithStorageRead(int requestCode, Activity activity) {
        captureImage(requestCode, activity);
    }

    public void captureImageWithStorageRw(int requestCode, Activity activity) {
        captureImage(requestCode, activity);
    }

    /**
     * Clears the one-shot state, sets frameType -2 and picks an image for the frame editor.
     */
    public void startMotionEditAction() {
        resetEditState();
        frameType = -2;
        startImagePicker(REQUEST_PICK_IMAGE, MODE_FRAME);
    }

    public void showGalleryFragmentWithStorageRw(boolean allowCancel, boolean fullScreen, boolean animated) {
        showGalleryFragment(allowCancel, fullScreen, animated);
    }

    public void onStickerShop(View view) {
        openStickerShopFragment();
    }

    private void openStickerShop(View view) {
        openStickerShopFragment();
    }

    /**
     * Both permission hooks show the same education dialog.
     */
    public void onPermissionRequired(final PermissionRequest request) {
        showPermissionDialog(request);
    }

    public void onPermissionRationale(final PermissionRequest request) {
        showPermissionDialog(request);
    }

    /**
     * Closes the More sheet before asking for the collage permissions.
     */
    public void internalCollage(View view) {
        hideMoreSheet();
        requestCollagePermissions();
    }

    public void internalHairColor(View view) {
        hideMoreSheet();
        startImagePicker(REQUEST_PICK_IMAGE, MODE_HAIR_COLOR);
    }

    /**
     * The branches below route by request code; after them the theme is reset for every result and
     * re-applied only when an editor result (404) returns while the gallery fragment is visible.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UCrop's request code, used by uCrop.start in startCrop. The result is handled whatever
        // resultCode is; handleCutResult only checks whether data is null.
        if (requestCode == UCrop.REQUEST_CROP) {
            handleCutResult(data);
        } else if (requestCode == REQUEST_PICK_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // Actions 9 and -4 need a crop first; every other action needs data with a Uri,
                // from which orientation and file path are read before handleSelectedImage
                // dispatches.
                if (pendingAction != 9 && pendingAction != -4) {
                    if (data != null && data.getData() != null) {
                        Uri picUri = data.getData();
                        int orientation = BitmapLoader.readOrientation(this, picUri);
                        String path = BitmapLoader.getPathFromIntent(data);
                        handleSelectedImage(path, orientation);
                    }
                } else {
                    startCrop(data.getData());
                }
            }
        } else if (requestCode == REQUEST_CAMERA) {
            // The captured photo is read from the temp file that captureImage named. EXIF
            // orientation stays 0 if reading fails. The editor opens only when compression returns
            // non-null, with frameType -2 set earlier by startCameraCapture.
            if (resultCode == Activity.RESULT_OK) {
                File photoFile = AppUtils.getTempFile("tmppic141218.jpg", this, "", "");
                int orientation = 0;
                try {
                    orientation = AppUtils.readExifOrientation(photoFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (ImageCompressor.compress(new File(photoFile.getAbsolutePath()),
                        AppUtils.getMaxImageSize(this, 1, 1500.0F)) != null) {
                    openFrameEditor(photoFile.getAbsolutePath(), orientation, true);
                }
            }
        } else if (requestCode == 10) {
            // Request code 10 only marks the camera state as captured when the result is OK.
            if (resultCode == RESULT_OK) {
                CameraState.state = CameraState.captured;
            }
        }
        ActivityThemeHelper.reset(this);
        if (requestCode == 404) {
            Fragment galleryFragment = DialogUtils.findGalleryFragment(this);
            if (galleryFragment != null && galleryFragment.isVisible()) {
                ActivityThemeHelper.apply(this);
            }
        }


    }

    /**
     * Only the first visible overlay in this order handles the press: downloaded materials,
     * gallery, shop (which also drops the pending shop item), dialog, preview, editor, splash
     * fragment, then an expanded More sheet. Only when none of them is showing does the two-press
     * exit apply.
     */
    @Override
    public void onBackPressed() {
        GalleryFragment galleryFragment = DialogUtils.findGalleryFragment(this);
        MaterialShopFragment stickerShopFragment = DialogUtils.findShopFragment(this);
        DialogFragmentUtils dialogFragmentUtils = DialogUtils.findDialog(this);
        PreviewFragment previewFragment = DialogUtils.findPreviewFragment(this);
        EditorFragment editorFragment = DialogUtils.findEditorFragment(this);
        BlurEraserFragment blurEraserFragment = DialogUtils.findBlurEraserFragment(this);
        MaterialDownloadedFragment downloadFragment = DialogUtils.findDownloadedFragment(this);
        if (downloadFragment != null && downloadFragment.isVisible()) {
            downloadFragment.handleBack();
        } else if (galleryFragment != null && galleryFragment.isVisible()) {
            galleryFragment.closeFragment();
        } else if (stickerShopFragment != null && stickerShopFragment.isVisible()) {
            selectedItem = null;
            stickerShopFragment.onBackPressed();
        } else if (dialogFragmentUtils != null && dialogFragmentUtils.isVisible()) {
            dialogFragmentUtils.dismissFragment();
        } else if (previewFragment != null && previewFragment.isVisible()) {
            previewFragment.dismissPreview();
        } else if (editorFragment != null && editorFragment.isVisible()) {
            editorFragment.requestClose();
        } else if (blurEraserFragment != null && blurEraserFragment.isVisible()) {
            blurEraserFragment.dismiss();
        } else if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            // A second press within 2000 ms of the first exits; otherwise the first press shows a
            // hint and schedules the reset.
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                DisplayUtils.showToast(context, R.string.please_click_back_to_exit);
                new Handler().postDelayed(this::resetBackPressed, 2000L);
            }
        }
    }

    /**
     * Unless the user is ad-free, the beauty flow is passed to AdHelper.showAdThen as its
     * follow-up; ad-free users go straight in.
     */
    public void onBeautyClick(View view) {
        if (!AdConfig.getInstance().isAdFree()) {
            AdHelper.showAdThen(this, true, this::launchBeautyGallery);
        } else {
            launchBeautyGallery();
        }
    }

    private void launchBeautyGallery() {
        openBeautyPicker();
    }

    /**
     * Refreshes AppNameHolder, then picks an image in slim-body mode.
     */
    private void openBeautyPicker() {
        AppNameHolder.update(this);
        startImagePicker(REQUEST_PICK_IMAGE, MODE_SLIM_BODY);
    }

    /**
     * Same ad gating as onBeautyClick, in front of the camera flow.
     */
    public void onCamera(View view) {
        if (!AdConfig.getInstance().isAdFree()) {
            AdHelper.showAdThen(this, true, this::startCameraCapture);
        } else {
            startCameraCapture();
        }
    }

    /**
     * frameType -2 is set before the permission request so it is still in place when the camera
     * result reaches openFrameEditor.
     */
    private void startCameraCapture() {
        frameType = -2;
        requestCameraPermissions();
    }

    public void onCart(View view) {
        AppUtils.openStore(getPackageName(), this);
    }

    /**
     * Ad-free users open the gallery screen directly; others see an ad first.
     */
    public void onClickCollection(View view) {
        if (AdConfig.getInstance().isAdFree()) {
            openGalleryActivity();
        } else {
            AdHelper.showAdThen(this, true, this::openGalleryActivity);
        }
    }

    /**
     * Toggles the sheet; the menu layout is made visible only when expanding, and hideMoreSheet is
     * what hides it again.
     */
    public void onClickMore(View view) {
        int targetState = bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED
                ? BottomSheetBehavior.STATE_EXPANDED : BottomSheetBehavior.STATE_COLLAPSED;
        if (targetState == BottomSheetBehavior.STATE_EXPANDED) {
            moreMenuLayout.setVisibility(View.VISIBLE);
        }
        bottomSheetBehavior.setState(targetState);
    }

    @Override
    public void onClose() {
    }

    /**
     * Ad gating in front of the collage permission request.
     */
    public void onCollage(View view) {
        if (AdConfig.getInstance().isAdFree()) {
            startCollageFlow();
        } else {
            AdHelper.showAdThen(this, true, this::startCollageFlow);
        }
    }

    /**
     * Action 9 sends the picked image to the crop screen, and handleCutResult then opens the cut
     * screen with from -5.
     */
    public void onCut(View view) {
        startImagePicker(REQUEST_PICK_IMAGE, 9);
    }

    /**
     * The background pick uses action -3, which skips cropping and opens the cut screen with the
     * image path.
     */
    public void onCutBottomSheetHome(View view) {
        startBackgroundPickAction();
        hideMoreSheet();
    }

    /**
     * Action -4 crops first, then opens the cut screen with from -4.
     */
    public void onCutPhoto(View view) {
        startImagePicker(REQUEST_PICK_IMAGE, -4);
    }

    public void onCutToShare(View view) {
        startImagePicker(REQUEST_PICK_IMAGE, MODE_CUT_SHARE);
        hideMoreSheet();
    }

    /**
     * ConnectivityReceiver nulls its field after unregistering itself, so the null check here
     * prevents a second unregister.
     */
    @Override
    protected void onDestroy() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(materialReceiver);
        super.onDestroy();
    }

    public void onGoToMotionInEdit(View view) {
        startMotionEditAction();
    }

    public void onMotionBottomSheetHome(View view) {
        startImagePicker(REQUEST_PICK_IMAGE, MODE_MOTION);
        hideMoreSheet();
    }


    /**
     * Opens the cut screen with the path and orientation, using the shared 404 request code.
     */
    private void openCutActivity(String path, int orientation) {
        Intent intent = new Intent(getApplicationContext(), CutActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("orientationImage", orientation);
        startFragmentActivityForResultSafely(this, intent, 404);
    }

    public void startBackgroundPickAction() {
        startImagePicker(REQUEST_PICK_IMAGE, -3);
    }

    /**
     * Decodes the full file, lets AppUtils.storeImage apply the orientation, and adds an
     * EditorFragment wired to saveCallback. commitAllowingStateLoss lets the add run even when
     * called from onActivityResult after state has been saved.
     */
    private void decodeAndCrop(String imagePath, int orientation) {
        Bitmap bg = BitmapFactory.decodeFile(imagePath);
        bg = AppUtils.storeImage(bg, imagePath, orientation);
        EditorFragment editorFragment = new EditorFragment();
        editorFragment.setSourceBitmap(bg);
        editorFragment.setCallback(saveCallback);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fml_main_gallery_fragment_container, editorFragment).commitAllowingStateLoss();
    }

    /**
     * Same decode as decodeAndCrop, but adds a BlurEraserFragment in colorSplash mode wired to
     * discardCallback.
     */
    private void decodeAndEdit(String imagePath, int orientation) {
        Bitmap bg = BitmapFactory.decodeFile(imagePath);
        bg = AppUtils.storeImage(bg, imagePath, orientation);
        BlurEraserFragment blurEraserFragment = BlurEraserFragment.newInstance("colorSplash");
        blurEraserFragment.setSourceBitmap(bg);
        blurEraserFragment.setCallback(discardCallback);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fml_main_gallery_fragment_container, blurEraserFragment).commitAllowingStateLoss();
    }

    /**
     * Crop options only change the status bar color.
     */
    private void startCrop(Uri source) {
        // The crop output goes to an app-private file. The result comes back through
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop uCrop = UCrop.of(source, Uri.fromFile(this.getFileStreamPath("tmp191119")));
        UCrop.Options options = new UCrop.Options();
        options.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDark));
        uCrop.withOptions(options);
        uCrop.start(this);
    }

    /**
     * Runs only when the crop returned data. The pendingAction chosen at pick time selects the
     * from value (9 becomes -5, while -3 and -4 pass through), and the intent carries no path. Any
     * other action starts nothing.
     */
    private void handleCutResult(Intent result) {
        if (result != null) {
            if (pendingAction == 9) {
                Intent intent =
                        new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -5);
                startFragmentActivityForResultSafely(this, intent, 404);
            } else if (pendingAction == -3) {
                Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -3);
                startFragmentActivityForResultSafely(this, intent, 404);
            } else if (pendingAction == -4) {
                Intent intent = new Intent(getApplicationContext(), CutActivity.class);
                intent.putExtra("from", -4);
                startFragmentActivityForResultSafely(this, intent, 404);
            }
        }
    }

    private void showPreviewThumbs(List<StickerItem> items, int position, boolean topUp) {
        DialogUtils.showPreviewFragment(hostActivity, R.id.fml_preview_thumb_fragment, items, position, topUp);
    }

    /**
     * Local broadcast receiver for material removals; unregistered in onDestroy.
     */
    private void registerMaterialReceiver() {
        materialReceiver = new MaterialRemovedReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("remove-material-broadcastintent");
        LocalBroadcastManager.getInstance(this).registerReceiver(materialReceiver, intentFilter);
    }

    private void registerConnectivityReceiver() {
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Removes the splash fragment if present, with a plain commit.
     */
    private void dismissDiscardFragment() {
        BlurEraserFragment dialogFragment = DialogUtils.findBlurEraserFragment(this);
        if (dialogFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
        }
    }

    /**
     * Removes the motion editor fragment if present, with a plain commit.
     */
    private void dismissSaveFragment() {
        EditorFragment dialogFragment = DialogUtils.findEditorFragment(this);
        if (dialogFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(dialogFragment).commit();
        }
    }

    /**
     * Clears the one-shot fields that openFrameEditor reads, the pending shop item included.
     * Callers that need frameType -2 or a shop item set them after calling this method.
     */
    private void resetEditState() {
        selectedItem = null;
        stickerName = null;
        stickerPosition = -1;
        pendingPosition = -1;
        frameType = -1;
    }

    private void hideLoadingView() {
        loadingView.setVisibility(View.GONE);
    }

    private void resetBackPressed() {
        backPressedOnce = false;
    }

    /**
     * Hides the menu layout and collapses the sheet only if it is expanded.
     */
    private void hideMoreSheet() {
        moreMenuLayout.setVisibility(View.GONE);
        if (bottomSheetBehavior != null && bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * removeStickerFragment is passed as the shop's close callback.
     */
    private void openStickerShopFragment() {
        DialogUtils.showStickerShopFragment(this, R.id.fml_main_sticker_shop_fragment, this::removeStickerFragment);
    }

    private void removeStickerFragment() {
        MaterialShopFragment stickerShopFragment = DialogUtils.findShopFragment(this);
        if (stickerShopFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(stickerShopFragment).commitAllowingStateLoss();
        }
    }

    private void openGalleryActivity() {
        DisplayUtils.startActivity(context, GalleryActivity.class);
    }

    /**
     * The fragment is committed before the transition is set, and the transition is applied only
     * when fullScreen is false.
     */
    private void showGalleryFragment(boolean allowCancel, boolean fullScreen, boolean animated) {
        GalleryFragment galleryFragment = DialogUtils.addGalleryFragment(this,
                R.id.fml_main_gallery_fragment_container, true);
        galleryFragment.setAllowCancel(allowCancel);
        galleryFragment.setFullScreen(fullScreen);
        galleryFragment.setAnimated(animated);
        galleryFragment.commitFragment();
        if (!fullScreen) {
            galleryFragment.setTransition(GalleryFragment.DEFAULT_TRANSITION);
        }
    }

    /**
     * Scans at most limit positions from the start and copies only items of the given type into
     * both lists. Example: limit 10 over 25 items, with 4 type 1 items among the first 10, yields
     * 4. A limit of 0 or less yields nothing.
     */
    private void filterItemsByType(List<StickerItem> sourceItems, List<StickerItem> adapterItems,
                                   List<StickerItem> previewItems, int type, int limit) {
        int i = 0;
        while (i < sourceItems.size()) {
            if (i >= limit) {
                break;
            }
            if (sourceItems.get(i).getType() == type) {
                adapterItems.add(sourceItems.get(i));
                previewItems.add(sourceItems.get(i));
            }
            i++;
        }
    }

    /**
     * Asks for confirmation before leaving for the store search.
     */
    public void onMoreApp(View view) {
        DialogUtils.showConfirmDialog(this
                , "Would you like to try more apps?", "This action will take you to the google play store",
                "Ok", true, true, this::onMoreAppConfirmed);
    }

    private void onMoreAppConfirmed(DialogInterface dialog, int which) {
        openMarketSearch(this);
    }

    public void onPhoto(View view) {
        if (AdConfig.getInstance().isAdFree()) {
            startPhotoFlow();
        } else {
            AdHelper.showAdThen(this, true, this::startPhotoFlow);
        }
    }

    /**
     * Offline it shows a connection error toast. Online it shows the policy page in a WebView with
     * JavaScript on, and the single Agree button only closes the dialog.
     */
    public void onPolicy(View view) {
        if (AppUtils.isNetworkAvailable(this)) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
            View policyView = getLayoutInflater().inflate(R.layout.rpolicy_view, null, false);
            WebView webView = policyView.findViewById(R.id.webview);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://privacy.example/policy.html");
            builder.setView(policyView);
            builder.setNegativeButton("Agree", null);
            builder.show();
        } else {
            Toast.makeText(this, getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void startCollageFlow() {
        requestCollagePermissions();
    }

    /**
     * Forwards every permission result to StoragePermissionHelper, which matches it by request
     * code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StoragePermissionHelper.onPermissionResult(this, requestCode, grantResults);
    }

    public void onSplashHome(View view) {
        startImagePicker(REQUEST_PICK_IMAGE, MODE_SPLASH);
        hideMoreSheet();
    }

    /**
     * The photo flow reuses the motion edit action, which opens the frame editor.
     */
    private void startPhotoFlow() {
        startMotionEditAction();
    }

    /**
     * Returns at once when no ads file name is configured. A single ad is used as is; with two,
     * the first is skipped when it advertises this app's own package. Any other count, a null body
     * and network failures are all ignored.
     */
    public void loadShopAds() {
        if (AppData.editorSettings == null || TextUtils.isEmpty(AppData.editorSettings.getAdsFileName())) {
            return;
        }
        AdsApi.fetchAds(new Callback<AdsResponse>() {
            @Override
            public void onResponse(Call<AdsResponse> call, Response<AdsResponse> response) {
                AdsResponse body = response.body();
                if (body == null) {
                    return;
                }
                ArrayList<Ads> ad = body.getArrayAds();
                if (ad == null) {
                    return;
                }
                String packageName = getApplicationContext().getPackageName();
                if (ad.size() == 1) {
                    setAdData(ad.get(0));
                } else if (ad.size() == 2) {
                    if (ad.get(0).getPackageName().equalsIgnoreCase(packageName)) {
                        setAdData(ad.get(1));
                    } else {
                        setAdData(ad.get(0));
                    }
                }
            }

            @Override
            public void onFailure(Call<AdsResponse> call, Throwable t) {
            }
        }, AppData.editorSettings.getAdsFileName());
    }

    /**
     * selectedSticker goes through three overrides in order: default overlay or plain sticker,
     * then stickerName when set, then plain sticker again when hideFrame is on. Example: an
     * untagged shop item labelled x sends selectedSticker x, selectedStickerPos -1, frameType -2
     * and shop true.
     */
    protected void openFrameEditor(String bitmapPath, int orientation, boolean fromFile) {
        int size = AppUtils.getMaxImageSize(this, 1, 1500.0F);
        Intent intent = new Intent(getApplicationContext(), FrameEditorActivity.class);
        intent.putExtra("selectedImagePath", bitmapPath);
        intent.putExtra("MAX_SIZE", size);
        intent.putExtra("fromFile", fromFile);
        intent.putExtra("orientationImage", orientation);
        if (DefaultOverlayHolder.instance != null) {
            intent.putExtra("selectedSticker", "_default_overlay");
        } else {
            intent.putExtra("selectedSticker", "sticker");
        }
        if (stickerName != null) {
            intent.putExtra("selectedSticker", stickerName);
            intent.putExtra("selectedStickerPos", stickerPosition);
        }
        if (hideFrame) {
            intent.putExtra("hideFrame", true);
            intent.putExtra("selectedSticker", "sticker");
        }
        if (selectedItem != null) {
            intent.putExtra("shop", true);
            intent.putExtra("typeItem", selectedItem.getTag());
            intent.putExtra("package", selectedItem.getLabel());
        } else {
            intent.putExtra("shop", false);
        }
        intent.putExtra("selectedFrameType", frameType);
        AppUtils.prepareEditor(this);
        startFragmentActivityForResultSafely(this, intent, 404);
        // The one-shot fields are cleared after launch so the next flow starts without a leftover
        // sticker, frame type or shop item.
        pendingPosition = -1;
        stickerName = null;
        stickerPosition = -1;
        frameType = -1;
        selectedItem = null;
    }

    /**
     * Dispatches a picked image by pendingAction. Slim body and hair color share one screen, told
     * apart by the HairColor flag, and -3 opens the cut screen, consuming selectedItem. Splash and
     * motion add a fragment over this screen and apply the theme, which the fragment callbacks
     * reset on close. Values with no branch start nothing.
     */
    private void handleSelectedImage(String path, int orientation) {
        if (pendingAction == MODE_PHOTO_LIST) {
            Bundle bundle = new Bundle();
            bundle.putString("IMAGE_PATH", path);
            bundle.putInt("KEY_CHOOSE", 1);
            bundle.putInt("KEY_MAX_COUNT", 4);
            DisplayUtils.startActivityWithExtras(context, ListPhotoActivity.class, bundle);
        } else if (pendingAction == MODE_FRAME) {
            openFrameEditor(path, orientation, false);
        } else if (pendingAction == MODE_SLIM_BODY) {
            Intent intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("orientationImage", orientation);
            startFragmentActivityForResultSafely(this, intent, 404);
        } else if (pendingAction == MODE_HAIR_COLOR) {
            Intent intent = new Intent(getApplicationContext(), SlimBodyActivity.class);
            intent.putExtra("path", path);
            intent.putExtra("orientationImage", orientation);
            intent.putExtra("HairColor", true);
            startFragmentActivityForResultSafely(this, intent, 404);
        } else if (pendingAction == -3) {
            Intent intent = new Intent(getApplicationContext(), CutActivity.class);
            intent.putExtra("from", -3);
            intent.putExtra("path", path);
            intent.putExtra("orientationImage", orientation);
            if (selectedItem != null) {
                intent.putExtra("shop", true);
                intent.putExtra("typeItem", selectedItem.getTag());
                intent.putExtra("package", selectedItem.getLabel());
                selectedItem = null;
            } else {
                intent.putExtra("shop", false);
            }
            startFragmentActivityForResultSafely(this, intent, 404);
        } else if (pendingAction == MODE_SPLASH) {
            decodeAndEdit(path, orientation);
            ActivityThemeHelper.apply(this);
        } else if (pendingAction == MODE_CUT_SHARE) {
            openCutActivity(path, orientation);
        } else if (pendingAction == MODE_MOTION) {
            decodeAndCrop(path, orientation);
            ActivityThemeHelper.apply(this);
        } else if (pendingAction == MODE_COLLAGE) {
            openCollageArt(path, new int[]{orientation});
        }
    }

    // Logs the call for the SDK monitor, then starts the activity unless the intent is null.
    public static void startActivityForResultSafely(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;}
        activity.startActivityForResult(intent, requestCode);}

    /**
     * Logs before the null check, so the log line appears even when nothing is started.
     */
    public static void startActivitySafely(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;}
        activity.startActivity(intent);}

    /**
     * Same pattern on a FragmentActivity, so request codes reach this activity's onActivityResult.
     */
    public static void startFragmentActivityForResultSafely(FragmentActivity fragmentActivity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroidx/fragment/app/FragmentActivity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;}
        fragmentActivity.startActivityForResult(intent, requestCode);}

    /**
     * On the removal action it asks the adapter to update the entry matching the
     * packageNameSticker extra, which may be null.
     */
    class MaterialRemovedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("remove-material-broadcastintent")) {
                String packageName = intent.getStringExtra("packageNameSticker");
                if (stickerAdapter != null) {
                    stickerAdapter.updateStateByTitle(packageName);
                }
            }
        }
    }

    /**
     * While offline it stays registered and does nothing. On the first connected broadcast it
     * starts the download, unregisters itself and clears the field so onDestroy skips it.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected()) {
                new StickerDownloader(MainActivity.this).startDownload();
                unregisterReceiver(connectivityReceiver);
                connectivityReceiver = null;
                Toast.makeText(context, "Waiting for data", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An intent with editMore true reopens the frame editor on imagePath, reading orientation
     * through a Uri parsed from that path, with a cleared state and frameType -2.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null && intent.getBooleanExtra("editMore", false)) {
            String imagePath = intent.getStringExtra("imagePath");
            int orientation = BitmapLoader.readOrientation(this, Uri.parse(imagePath));
            resetEditState();
            frameType = -2;
            openFrameEditor(imagePath, orientation, false);
        }

    }

    /**
     * Loads a native ad into the fml_home_ads_native container using the given layouts and the
     * ads.json name; this runs again after each finished download.
     */
    protected void loadHomeAds() {
        NativeAdLoader.load(NativeAdLoader.createConfig(R.layout.rads_home_fragment,
                        "ads.json", R.layout.rlayout_native_home, false),
                false,
                4,
                R.id.fml_home_ads_native,
                0,
                this
        );
    }

    /**
     * Tries the store app's market link first. If no activity handles it, it falls back to the web
     * search page, and any failure there is swallowed.
     */
    protected void openMarketSearch(Activity activity) {
        try {
            startActivitySafely(activity, new Intent("android.intent.action.VIEW",
                    Uri.parse("market://search?q=pub:" + "ExampleStudio")));
        } catch (ActivityNotFoundException anfe) {
            try {
                startActivitySafely(activity, new Intent("android.intent.action.VIEW",
                        Uri.parse("http://play.google.com/store/search?q=pub:" + "ExampleStudio")));
            } catch (Exception e) {
            }
        }
    }
}
