/*
 * Shows the materials shop screen: a topic strip, a searchable list of every edit-state item,
 * native ads placed at fixed slots in that list, and one app promotion card filled from a remote
 * ads file. onCreateView finds the views, builds the topic and material adapters, then starts the
 * ad requests, the promo fetch and the topic highlight only when the network is reported
 * connected. Ad loading keeps shared counters in fields that the callbacks update until the whole
 * batch is inserted into the adapter. The promo card is bound by whichever comes last, the fetched
 * ad or the attached item view.
 */
package materials.shop;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ads.AdHelper;
import ads.AdLoadListener;

import api.AdsApi;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.Ads;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.AdsResponse;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditorSettings;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.GridSpacingDecoration;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextViewProximaRegular;
import com.drarerix.face.camera.live.filter.selfie.update.reflection.coroutines.NestedScrollViewClickFixed;

import data.AppData;

import dialog.DialogUtils;

import display.DisplayUtils;

import app.material.ui.MaterialDownloadedFragment;

import helper.ActivityHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import ads.NativeAdMaterial;

import network.NetworkUtils;

import app.preview.PreviewFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import screen.ScreenSize;

import shop.ShopAdapter;

import sweet.face.camera.live.filter.selfie.R;

import topics.TopicAdapter;

import utils.AppUtils;

/**
 * Must be attached to a FragmentActivity: onCreate reads getActivity() and uses it at once, and
 * most later calls go through the cached hostActivity.
 */
public class MaterialShopFragment extends Fragment {
    private NestedScrollViewClickFixed scrollView;
    private FragmentActivity hostActivity;
    private String materialFilter = "";
    private ShopAdapter materialAdapter;
    /**
     * Positions of the ad slots, in request order; loaded ads look up their slot here by the count
     * of finished requests.
     */
    private List<Integer> adSlotPositions;
    private ProgressBar loadingBar;
    private LinearLayout emptyView;
    private LinearLayout noConnectionView;
    private View downloadButton;
    private ShopCloseListener closeListener;
    private EditText searchInput;
    private TopicAdapter topicAdapter;
    private Ads currentAd;
    private View adView;
    /**
     * Starts at 1 for each batch and goes up only when an ad object arrives, so the second ad that
     * arrives gets kind 32 and all others get kind 4.
     */
    private int nextAdSlot;
    /**
     * Makes bindAdView fill the promo card only once; the topic reset clears it so the next
     * attached view is bound again.
     */
    private boolean isAdAttached;
    /**
     * Ads placed so far; populateAdSlots does not reset it, so it keeps growing if a new batch is
     * started.
     */
    private int insertedAdCount;
    /**
     * Finished native ad requests in the current batch, counting loads and failures alike.
     */
    private int loadedAdCount;
    private int expectedAdCount;
    /**
     * Set once the batch has been handed to the adapter; callbacks that arrive after that return
     * at once.
     */
    private boolean adsComplete;
    private ActivityHelper thumbnailLoader;
    private RecyclerView topicList;
    private RecyclerView downloadedList;
    private RecyclerView materialList;
    private ArrayList<String> topicNames;
    /**
     * Static, so it is shared by every instance; onCreate sets it back to true, and while it is
     * false loaded ads are dropped without being counted.
     */
    public static boolean nativeAdsEnabled = true;
    private int lastTopicIndex = -1;
    private int lastMaterialIndex = -1;
    private int lastAdIndex = -1;
    public OnItemActionListener shopListener;
    private final int requestCode = 123;
    /**
     * Set when a topic filter is active, either in onCreateView or when highlightTopic runs.
     */
    private boolean topicHighlightPending;

    /**
     * Waits for the next layout pass, so the topic rows have view holders, then handles each
     * visible row: the row for topicId is made unclickable and every other row shows its
     * container. An empty id does nothing.
     */
    private void highlightTopic(String topicId) {
        if (TextUtils.isEmpty(topicId)) return;

        topicHighlightPending = true;

        final TopicAdapter localTopicAdapter = topicAdapter;
        if (localTopicAdapter != null) {
            // Looked up before the listener is added; the index stays fixed even if the topics
            // change before layout.
            final int highlightIndex = localTopicAdapter.indexOfTopic(topicId);
            topicList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener is removed first, so it runs only once and not on every later
                    // layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        topicList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        topicList.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }

                    if (topicNames != null) {
                        for (int position = 0; position < topicNames.size(); position++) {
                            if (position == highlightIndex) {
                                // Rows that are off screen have no holder and are skipped.
                                TopicAdapter.TopicViewHolder holder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(position);
                                if (holder != null) holder.itemView.setClickable(false);
                            } else {
                                TopicAdapter.TopicViewHolder holder = (TopicAdapter.TopicViewHolder) topicList.findViewHolderForAdapterPosition(position);
                                if (holder != null) holder.container.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the material list adapter and links it to the scroll view, the empty view and the
     * promo card. The list's own vertical scrolling is turned off, so the outer NestedScrollView
     * does the scrolling and the paging below depends on its position.
     */
    private ShopAdapter createMaterialAdapter(RecyclerView materialListView, final Context context, List<StickerItem> freeMaterials) {
        LinearLayoutManager materialLayout = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        materialListView.setLayoutManager(materialLayout);
        // The adapter receives a copy to filter and the original list, so filtering never changes
        // the caller's list.
        List<StickerItem> filtered = new ArrayList<>(freeMaterials);
        ShopAdapter.ItemClickListener itemClickListener = new ShopAdapter.ItemClickListener() {
            @Override
            public void onItemClick(StickerItem item, List<StickerItem> items, int pos) {
                if (hostActivity != null) AppUtils.hideKeyboard(hostActivity);
                // Items of kind 1 open the preview inside this screen with the list and position;
                // any other kind goes to the host listener, and nothing happens if there is none.
                if (item.getKind() == 1) {
                    showPreview(items, pos, false);
                } else if (shopListener != null) {
                    shopListener.onItemClick(item, pos);
                }
            }
        };

        materialAdapter = new ShopAdapter(loadingBar, materialLayout, null, getActivity(), filtered, freeMaterials, getContext(), itemClickListener);
        // When nothing matches, the empty view is shown and outer scrolling is frozen so the list
        // cannot be dragged past it.
        materialAdapter.setEmptyStateListener(new ShopAdapter.EmptyStateListener() {
            @Override
            public void showEmpty() {
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(false);
                }
            }

            @Override
            public void showContent() {
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                if (scrollView != null) {
                    scrollView.setScrollingEnabled(true);
                }
            }
        });
        // Ad requests start here, before the scroll and attach listeners are set; their results
        // reach the adapter only through callbacks.
        populateAdSlots(freeMaterials);
        scrollView.setOnScrollChangeListener(new NestedScrollViewClickFixed.ScrollChangeListener() {
            private void loadMore() {
                int curVisible = materialAdapter.getVisibleCount();
                materialAdapter.setVisibleCount(curVisible + materialAdapter.getInitialLimit());
            }

            @Override
            public void onScrollChanged(NestedScrollViewClickFixed scrolledView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Load the next page once the bottom of the content is reached
                int diff = scrolledView.getChildAt(0).getMeasuredHeight() - scrolledView.getMeasuredHeight();
                // The check is for exact equality, so paging starts only when the view sits
                // exactly at its bottom, and only while the adapter reports show-all. For example,
                // content 3000 px high in a 1800 px viewport triggers at scrollY 1200.
                if (scrollY == diff && materialAdapter != null && materialAdapter.isShowAll()) {
                    materialAdapter.addLoadingItem();
                    // After one second the visible count grows by one initial page, for example
                    // from 20 to 40 if the initial limit is 20.
                    new Handler(Looper.getMainLooper()).postDelayed(() -> loadMore(), 1000);
                }
            }
        });
        // The promo card row may be attached before or after the promo ad arrives; both paths end
        // in bindAdView.
        materialAdapter.setViewAttachListener(new ShopAdapter.ViewAttachListener() {
            @Override
            public void onViewAttached(View view) {
                bindAdView(view);
            }
        });
        return materialAdapter;
    }

    /**
     * Only items of kind 2 are kept; the result is used just to hide the downloaded list when it
     * is empty.
     */
    private List<StickerItem> getFreeMaterials() {
        List<StickerItem> freeList = new ArrayList<>();
        if (AppData.editState != null && AppData.editState.getItems() != null) {
            for (StickerItem item : AppData.editState.getItems()) {
                if (item.getKind() == 2) {
                    freeList.add(item);
                }
            }
        }
        return freeList;
    }

    /**
     * A copy of every edit-state item in its stored order, or an empty list when there is no state
     * or no items.
     */
    private List<StickerItem> getAllMaterials() {
        List<StickerItem> fullList = new ArrayList<>();
        if (AppData.editState != null && AppData.editState.getItems() != null) {
            for (StickerItem item : AppData.editState.getItems()) {
                fullList.add(item);
            }
        }
        return fullList;
    }

    /**
     * Resets the batch counters, then starts one native ad request per slot. Slots begin at the
     * first ad position and step by the ad interval, but never reach past three intervals or past
     * the list size.
     */
    private void populateAdSlots(List<StickerItem> materialData) {
        adsComplete = false;
        loadedAdCount = 0;
        expectedAdCount = 0;
        adSlotPositions = new ArrayList<>();
        nextAdSlot = 1;
        List<Integer> resolvedSlots = new ArrayList<>();
        List<StickerItem> adItems = new ArrayList<>();
        int maxPos = materialData.size();
        // Example: with 20 items, interval 5 and first position 2, the cap is min(20, 15) = 15,
        // giving slots 2, 7 and 12, so three requests are expected.
        int cappedMax = maxPos > EditorSettings.adIntervalOrDefault() * 3 ? EditorSettings.adIntervalOrDefault() * 3 : maxPos;
        // Count the slots first so the last finished request can be detected
        for (int slot = EditorSettings.firstAdPositionOrDefault(); slot < cappedMax; slot += EditorSettings.adIntervalOrDefault()) {
            expectedAdCount += 1;
        }
        // The same loop is run a second time, so every slot is recorded before any request is
        // sent.
        for (int slot = EditorSettings.firstAdPositionOrDefault(); slot < cappedMax; slot += EditorSettings.adIntervalOrDefault()) {
            adSlotPositions.add(slot);
            int loadedNativeId = R.layout.rlayout_shop_admob_unfied;

            AdHelper.loadNativeAd(hostActivity, null, loadedNativeId, true, new AdLoadListener() {
                @Override
                public void onLoaded(Object ad) {
                    // Ignored once the batch has finished, so a late ad is never inserted twice.
                    if (adsComplete) return;
                    if (nativeAdsEnabled) {
                        loadedAdCount++;
                        Object adData = ad;
                        if (adData != null) {
                            StickerItem adEntry = new NativeAdMaterial(adData);
                            adEntry.setKind(nextAdSlot == 2 ? 32 : 4);
                            adItems.add(adEntry);
                            // The slot is picked by the number of requests finished so far, so
                            // with slots 2, 7 and 12 the first callback to return uses slot 2
                            // whichever request it belongs to.
                            int slotPos = adSlotPositions.get(loadedAdCount - 1);
                            resolvedSlots.add(slotPos);
                            nextAdSlot++;
                            insertedAdCount = insertedAdCount + 1;
                        }
                        // The batch is inserted once every expected request has returned, and only
                        // if the adapter exists by then.
                        if (loadedAdCount >= expectedAdCount && materialAdapter != null) {
                            materialAdapter.setAdInterval(insertedAdCount);
                            materialAdapter.insertAds(adItems, resolvedSlots);
                            adsComplete = true;
                        }
                    }
                }

                @Override
                public void onFailed() {
                    if (adsComplete) return;
                    // A finished request with no ad still counts toward the total, so the batch
                    // can complete, with the ads that did load.
                    loadedAdCount++;
                    if (loadedAdCount >= expectedAdCount && materialAdapter != null) {
                        materialAdapter.setAdInterval(insertedAdCount);
                        materialAdapter.insertAds(adItems, resolvedSlots);
                        materialAdapter.notifyDataSetChanged();
                        adsComplete = true;
                    }
                }
            });
        }
    }

    /**
     * Opens the sticker shop when the activity is known; otherwise it reads the activity again and
     * only shows a toast.
     */
    private void onOpenMaterials(View view) {
        if (hostActivity != null) {
            openStickerShop();
        } else {
            hostActivity = getActivity();
            if (hostActivity != null) {
                Toast.makeText(hostActivity, getString(R.string.cannot_open_my_materials), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state.
     */
    private void dismissPreview() {
        MaterialDownloadedFragment previewFragment = DialogUtils.findDownloadedFragment(hostActivity);
        if (previewFragment != null) {
            hostActivity.getSupportFragmentManager().beginTransaction().remove(previewFragment).commitAllowingStateLoss();
        }
    }

    /**
     * The three ad click handlers each open the store page for the promoted package, and only if
     * that package is not installed; for an installed app a click does nothing.
     */
    private void onAdCoverClick(View coverView) {
        if (!AppUtils.isAppInstalled(currentAd.getPackageName())) {
            AppUtils.openAppStore(currentAd.getPackageName(), hostActivity);
        }
    }

    private void onAdFrameClick(View frameView) {
        if (!AppUtils.isAppInstalled(currentAd.getPackageName())) {
            AppUtils.openAppStore(currentAd.getPackageName(), hostActivity);
        }
    }

    private void onAdActionClick(View btnView) {
        if (!AppUtils.isAppInstalled(currentAd.getPackageName())) {
            AppUtils.openAppStore(currentAd.getPackageName(), hostActivity);
        }
    }

    /**
     * Filtering already runs on each keystroke, so the search key only hides the keyboard and is
     * consumed; other actions are left to the default handling.
     */
    private boolean onSearchAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            AppUtils.hideKeyboard(hostActivity);
            return true;
        }
        return false;
    }

    private void showPreview(List<StickerItem> assets, int index, boolean showFloatIcon) {
        DialogUtils.showPreviewFragment(hostActivity, R.id.fml_preview_thumb_fragment, assets, index, showFloatIcon);
    }

    /**
     * Binds at once if the card view is already attached and not yet bound; otherwise binding
     * waits for the view.
     */
    private void setAd(Ads ad) {
        currentAd = ad;
        if (!isAdAttached && adView != null) {
            bindAdView(adView);
        }
    }

    /**
     * Always keeps the latest view, so a promo ad that arrives later can bind to it. The card is
     * filled only when an ad is present and the card has not been bound yet.
     */
    private void bindAdView(View adItemView) {
        adView = adItemView;
        if (currentAd != null && !isAdAttached) {
            isAdAttached = true;
            ViewGroup adRoot = adView.findViewById(R.id.tnaRoot);
            final RoundedImageView adIconView = adRoot.findViewById(R.id.ad_app_icon);
            final CardView adFrameView = adRoot.findViewById(R.id.backgroundTransparent);
            final TextView adHeadline = adRoot.findViewById(R.id.ad_headline);
            final TextView adDescription = adRoot.findViewById(R.id.ad_body);
            final ImageView adCoverView = adRoot.findViewById(R.id.imvCover);
            final Button ctaButton = adRoot.findViewById(R.id.ad_call_to_action);
            TextViewProximaRegular adAdvertiser = adRoot.findViewById(R.id.advertiserView);
            adAdvertiser.setText(currentAd.getDescription());
            adIconView.postInvalidate();
            Picasso.get().load(currentAd.getIconLink()).into(adIconView);
            Picasso.get().load(currentAd.getCoverLink()).into(adCoverView);
            adHeadline.setText(currentAd.getAppName());
            adDescription.setText(currentAd.getDescription());
            ctaButton.setText(currentAd.getActionText());
            // 16:9 cover height for the available width
            int coverHeight = (int) ((getResources().getDisplayMetrics().widthPixels - (int) getResources().getDimension(R.dimen.dimen_5x)) * 9F / 16F);
            // The cover and its frame get the same height. For example, with a 1080 px wide screen
            // and a 40 px margin, (1080 - 40) × 9 / 16 = 585 px.
            adCoverView.getLayoutParams().height = coverHeight;
            adCoverView.requestLayout();
            adCoverView.setOnClickListener(view -> onAdCoverClick(view));
            adFrameView.getLayoutParams().height = coverHeight;
            adFrameView.requestLayout();
            adFrameView.setOnClickListener(view -> onAdFrameClick(view));
            ctaButton.setOnClickListener(view -> onAdActionClick(view));
        }
    }

    /**
     * Must run after createMaterialAdapter, because each text change sends the whole current text
     * to the adapter's filter.
     */
    private void setupSearch() {
        searchInput.clearFocus();
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                materialAdapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchInput.setOnEditorActionListener((textView, actionId, event) -> onSearchAction(textView, actionId, event));
    }

    /**
     * Returns false when it only closed a visible preview, so the caller keeps this screen open;
     * otherwise it removes this fragment and returns true.
     */
    public boolean onBackPressed() {
        AppUtils.hideKeyboard(hostActivity);
        PreviewFragment savedPreviewFragment = DialogUtils.findPreviewFragment(getActivity());
        if (savedPreviewFragment != null && savedPreviewFragment.isVisible()) {
            savedPreviewFragment.dismissPreview();
            return false;
        }
        hostActivity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        return true;
    }

    /**
     * Does nothing unless editor settings name an ads file. A failed fetch is ignored, and the
     * promo card then stays unbound.
     */
    public void loadAds() {
        if (AppData.editorSettings != null && !TextUtils.isEmpty(AppData.editorSettings.getAdsFileName())) {
            AdsApi.fetchAds(new Callback<AdsResponse>() {
                @Override
                public void onResponse(Call<AdsResponse> call, Response<AdsResponse> response) {
                    AdsResponse ads = response.body();
                    if (ads != null) {
                        ArrayList<Ads> availableAds = ads.getArrayAds();
                        if (availableAds == null) return;
                        String appId = hostActivity.getApplicationContext().getPackageName();
                        // Never advertise this app itself
                        switch (availableAds.size()) {
                            // With one ad it is used as it is; with two, the second is used only
                            // when the first one's package matches this app's package, ignoring
                            // case. Zero ads or three or more set nothing.
                            case 1:
                                setAd(availableAds.get(0));
                                return;
                            case 2:
                                if (availableAds.get(0).getPackageName().equalsIgnoreCase(appId))
                                    setAd(availableAds.get(1));
                                else setAd(availableAds.get(0));
                            default:
                        }
                    }
                }

                @Override
                public void onFailure(Call<AdsResponse> call, Throwable t) {
                }
            }, AppData.editorSettings.getAdsFileName());
        }
    }

    /**
     * Redraws a single row; does nothing before the adapter exists.
     */
    public void refreshItem(int pos) {
        if (materialAdapter != null) {
            materialAdapter.notifyItemChanged(pos);
        }
    }

    public void openStickerShop() {
        DialogUtils.showFragment(hostActivity, R.id.fml_main_sticker_shop_fragment, () -> dismissPreview());
    }

    public void setCloseListener(ShopCloseListener listener) {
        closeListener = listener;
    }

    /**
     * Maps the filter kinds 0, 2311, 2312 and 2313 to a topic name; any other value keeps the
     * current filter. It must be called before onCreateView to take effect there.
     */
    public void setFilterType(int kind) {
        if (kind == 0) {
            materialFilter = "";
        } else if (kind == 2312) {
            materialFilter = "frame";
        } else if (kind == 2313) {
            materialFilter = "background";
        } else if (kind == 2311) {
            materialFilter = "sticker";
        }
    }

    public interface ShopCloseListener {
        void onClose();
    }

    /**
     * The host is used as the item listener only if it implements OnItemActionListener; otherwise
     * the field keeps whatever value it had before.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            shopListener = (OnItemActionListener) context;
        } catch (ClassCastException ignored) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hostActivity = getActivity();
        // Keeps the soft keyboard hidden when the screen opens, so the search box does not pull it
        // up.
        hostActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        nativeAdsEnabled = true;
        thumbnailLoader = new ActivityHelper(hostActivity);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layoutView = inflater.inflate(R.layout.rfragment_shop, container, false);
        noConnectionView = layoutView.findViewById(R.id.viewNoConnected);
        scrollView = layoutView.findViewById(R.id.nestedScrollView);
        loadingBar = layoutView.findViewById(R.id.progressLoading);
        emptyView = layoutView.findViewById(R.id.viewNoneData);
        // The empty and no-connection panels fill the screen width and the screen height minus 156
        // dp, so either one covers the list area.
        int contentHeight = ScreenSize.height - AppUtils.dpToPx(hostActivity, 156);
        emptyView.getLayoutParams().width = ScreenSize.width;
        emptyView.getLayoutParams().height = contentHeight;
        emptyView.requestLayout();
        noConnectionView.getLayoutParams().width = ScreenSize.width;
        noConnectionView.getLayoutParams().height = contentHeight;
        noConnectionView.requestLayout();
        searchInput = layoutView.findViewById(R.id.edt_sticker_shop_search);
        topicList = layoutView.findViewById(R.id.rcvTopicMaterial);
        downloadedList = layoutView.findViewById(R.id.rcv_shop_downloaded_list);
        materialList = layoutView.findViewById(R.id.rcvShopMaterial);
        final TextView titleView = layoutView.findViewById(R.id.tv_title);
        titleView.setText("Materials Shop");
        final RecyclerView topicsList = layoutView.findViewById(R.id.rcvTopicMaterial);
        ViewCompat.setNestedScrollingEnabled(topicsList, false);
        final RecyclerView normalList = layoutView.findViewById(R.id.rcvShopMaterial);
        ViewCompat.setNestedScrollingEnabled(normalList, false);
        final RecyclerView premiumList = layoutView.findViewById(R.id.rcv_shop_premium_list);
        ViewCompat.setNestedScrollingEnabled(premiumList, false);
        final RecyclerView downloadedMaterials = layoutView.findViewById(R.id.rcv_shop_downloaded_list);
        ViewCompat.setNestedScrollingEnabled(downloadedMaterials, false);
        downloadButton = layoutView.findViewById(R.id.buttonDownload);
        // With a topic filter set, the download button is hidden and the topic highlight is marked
        // as pending.
        if (!materialFilter.equals("")) {
            downloadButton.setVisibility(View.INVISIBLE);
            topicHighlightPending = true;
        }
        downloadButton.setOnClickListener(view -> {
            onOpenMaterials(view);
        });
        // A LinkedHashSet keeps the chosen tags in their order and without duplicates before they
        // are copied into a list.
        LinkedHashSet<String> tags = new LinkedHashSet<>();
        if (AppData.editState != null && AppData.editState.getSelectedTags() != null) {
            tags = AppData.editState.getSelectedTags();
        }
        topicNames = new ArrayList<>(tags);
        topicAdapter = new TopicAdapter(hostActivity, topicNames, new TopicAdapter.TopicListener() {
            @Override
            public void onReset() {
                if (materialAdapter != null) {
                    // Clearing the flag lets the promo card be bound again when its row is next
                    // attached after the reset.
                    isAdAttached = false;
                    materialAdapter.resetFilters();
                }
            }

            @Override
            public void onTopicSelected(ArrayList<String> selectedTags, int position) {
                if (materialAdapter != null) {
                    materialAdapter.setTagFilter(selectedTags);
                }
            }
        });
        // A strip with one topic or none is hidden.
        if (topicNames.size() <= 1) {
            topicList.setVisibility(View.GONE);
        }
        topicList.setLayoutManager(new LinearLayoutManager(hostActivity, LinearLayoutManager.HORIZONTAL, false));
        int spacing = DisplayUtils.dpToPx(hostActivity, 8F);
        topicList.addItemDecoration(new GridSpacingDecoration(spacing, 1));
        // The adapters, ad requests and search are set up only when the network is connected;
        // offline, the no-connection panel is shown and the list stays without an adapter.
        if (NetworkUtils.isConnected()) {
            topicList.setAdapter(topicAdapter);
            ShopAdapter materialsAdapter = createMaterialAdapter(materialList, hostActivity, getAllMaterials());
            materialList.setAdapter(materialsAdapter);
            loadAds();
            highlightTopic(materialFilter);
            // Without editor settings the screen shows the no-connection panel even while online,
            // and search is not set up.
            if (AppData.editorSettings == null) {
                noConnectionView.setVisibility(View.VISIBLE);
                downloadButton.setVisibility(View.INVISIBLE);
            } else {
                noConnectionView.setVisibility(View.GONE);
                setupSearch();
            }
            AdHelper.loadInterstitialAd(hostActivity, null);
        } else {
            noConnectionView.setVisibility(View.VISIBLE);
            downloadButton.setVisibility(View.INVISIBLE);
        }
        // The back button closes the keyboard and reports the close only when a close listener is
        // set; otherwise it does nothing.
        layoutView.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    DisplayUtils.closeKeyboard(hostActivity);
                    closeListener.onClose();
                }
            }
        });
        // The downloaded list is hidden when there are no items of kind 2.
        List<StickerItem> freeMaterials = getFreeMaterials();
        if (freeMaterials.size() <= 0) {
            downloadedList.setVisibility(View.GONE);
        }
        return layoutView;
    }

    /**
     * Only calls the superclass; no view references are released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
