/*
 * Feeds a RecyclerView with shop material cards, ad rows and a transient loading row, all held in
 * one list of StickerItem entries. allItems is the full source, and visibleItems is the shown
 * slice: a prefix of visibleCount entries, a tag-filtered subset, or a text-search result, with
 * ads put back at their source indexes. Tag filtering, text filtering, resets, refreshes and ad
 * insertion each end by rebuilding itemsWithoutAds (the shown list minus kind 4 and 32 entries)
 * and calling notifyDataSetChanged. The view type of a row follows from its entry: null is the
 * loading row, kind 4 is an ad-SDK object, kind 32 is a host-filled view, and any other kind is a
 * material card. The static itemHeight is set in the constructor and read by the view holder
 * constructors, so an adapter must exist before its holders are created.
 */
package shop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditorSettings;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextViewProxima;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.TextViewProximaRegular;

import data.AppData;
import utils.AppUtils;
import ads.NativeAdMaterial;
import materials.shop.MaterialShopFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * View type codes returned by getItemViewType: a null entry maps to typeLoading, kind 4 to
     * typeAd, kind 32 to typeMyAds, and any other kind to typeItem.
     */
    private final int typeItem = 0;
    private final int typeLoading = 1;
    private final int typeAd = 2;
    private final int typeMyAds = 3;
    ItemClickListener itemClickListener;
    ViewAttachListener viewAttachListener;
    EmptyStateListener emptyStateListener;
    Context context;
    Activity activity;
    LinearLayoutManager layoutManager;
    private ArrayList<String> selectedTags;
    volatile boolean pending = false;
    private List<StickerItem> visibleItems; // Danh sách hiển thị ban đầu
    private List<StickerItem> allItems;     // Danh sách gốc (toàn bộ dữ liệu)
    /**
     * Shown entries with every kind 4 and kind 32 entry removed. When ads are present, clicks
     * report indexes into this list, so the listener sees positions among content items only.
     */
    private List<StickerItem> itemsWithoutAds;
    /**
     * Entries of allItems whose tag matches a selected tag. applyTagFilter takes its first
     * visibleCount entries.
     */
    private List<StickerItem> filteredItems;
    private ProgressBar progressBar;
    private int visibleCount;             // Số lượng item hiển thị ban đầu
    /**
     * Number of tags in the saved edit state. A selection smaller than this counts as narrowing;
     * for example, with 4 known tags, 2 selected run the tag filter while 4 selected fall back to
     * the plain prefix. While it is 0, the tag-filter branch in refreshVisible cannot be taken.
     */
    private int totalCount;
    int pageIndex = 1;
    /**
     * Set once a text filter has run. From then on, insertAds adds ads only to allItems and leaves
     * the published visibleItems alone.
     */
    private boolean filtering;
    /**
     * True while more source entries may lie beyond the shown prefix. It is cleared when the whole
     * source or filtered list fits within visibleCount, when a text search runs, and for one
     * second after addLoadingItem. Callers read it through isShowAll.
     */
    private boolean showAll;
    /**
     * Card colour used when an item's subtitle is empty. It is replaced in the constructor by the
     * editor settings cover colour when that is non-empty.
     */
    private String defaultCardColor = "#5E000000";
    /**
     * Page size from EditorSettings.itemsPerLoadOrDefault. visibleCount is reset to this by
     * resetFilters and setTagFilter.
     */
    private final int initialLimit;
    /**
     * Index at which addLoadingItem appended its null row.
     */
    private int loadingPosition;
    /**
     * Upper bound on the count returned by countItemsBeforeAd. It stays 0 until setAdInterval is
     * called.
     */
    private int adInterval;

    /**
     * Card height shared by all rows. It is static so the static view holder classes can read it
     * when they are built; every new adapter overwrites it.
     */
    private static int itemHeight;

    /**
     * These four names are compared case-insensitively with an item's tag in onBindViewHolder to
     * pick AppData.tagColors index 0, 1, 2 or 3.
     */
    private final String stickerTag;
    private final String backgroundTag;
    private final String frameTag;
    private final String filterTag;
    private int screenItemWidth;

    private int strokeWidth;
    private int cornerRadius;

    /**
     * The items list is shallow-copied into allItems, so later changes the caller makes to that
     * list do not reach the adapter. fillVisibleItems runs before context and the listeners are
     * assigned; it reads only allItems, visibleCount and visibleItems, so this order works.
     */
    public ShopAdapter(ProgressBar progressBar, LinearLayoutManager linearLayoutManager, NestedScrollView nestedScrollView, Activity activity, List<StickerItem> plainItems, List<StickerItem> items, Context context, ItemClickListener itemClickListener) {
        initialLimit = EditorSettings.itemsPerLoadOrDefault();
        visibleCount = initialLimit;
        stickerTag = "Sticker";
        backgroundTag = "Background";
        frameTag = "Frame";
        filterTag = "Filter";
        showAll = true;
        // Starts at the page size, which is where a first appended loading row would land once a
        // full page is shown.
        loadingPosition = initialLimit;
        totalCount = 0;

        // Khởi tạo danh sách hiển thị từ danh sách gốc
        this.allItems = new ArrayList<>(items);
        this.visibleItems = new ArrayList<>();
        fillVisibleItems(); // Chỉ hiển thị các item đầu tiên
        // This starts from plainItems, not from items. The first copyWithoutAds call with a
        // non-empty list replaces it.
        this.itemsWithoutAds = new ArrayList<>();
        this.itemsWithoutAds.addAll(plainItems);
        this.filteredItems = new ArrayList<>();
        this.context = context;
        this.itemClickListener = itemClickListener;
        this.activity = activity;
        this.layoutManager = linearLayoutManager;
        this.progressBar = progressBar;
        selectedTags = new ArrayList<>();
        // Both levels of the edit state may be null. In that case totalCount keeps 0 and every tag
        // selection takes the non-narrowing path in refreshVisible.
        if (AppData.editState != null) {
            if (AppData.editState.getSelectedTags() != null) {
                totalCount = AppData.editState.getSelectedTags().size();
            }
        }
        // Card width is the screen width less one dimen_5x margin, and the height keeps a 16:9
        // ratio. For example, a 1080 px screen with a 40 px margin gives 1040 px wide and 1040 * 9
        // / 16 = 585 px high.
        screenItemWidth = context.getResources().getDisplayMetrics().widthPixels - (int) (context.getResources().getDimension(R.dimen.dimen_5x));
        itemHeight = (int) (screenItemWidth * 9 / 16f);
        // The cover colour must be valid for Color.parseColor, or cards fall back at bind time.
        if (AppData.editorSettings != null) {
            if (!TextUtils.isEmpty(AppData.editorSettings.getCoverColor())) {
                defaultCardColor = AppData.editorSettings.getCoverColor();
            }
        }

        // Converts to pixels once here, so applyRoundedBackground can reuse the values on every
        // bind.
        strokeWidth = (int) AppUtils.dpToPx(2f, activity);
        cornerRadius = (int) AppUtils.dpToPx(20f, activity);
    }

    public int getInitialLimit() {
        return initialLimit;
    }

    public boolean isShowAll() {
        return showAll;
    }

    /**
     * Fills the shared native-ad layout for a Facebook ad. It shows an ad-choices view, advertiser
     * name and social context, sizes the media view to the card height, and hides the parts this
     * network does not use: icon, stars, AdMob media and the overlay card.
     */
    private void bindFacebookAd(com.facebook.ads.NativeAd nativeAd, View rootView, MediaView adMedia) {
        if (nativeAd == null) return;

        NativeAdLayout rootAds = rootView.findViewById(R.id.rootAds);
        LinearLayout adChoicesContainer = rootView.findViewById(R.id.ad_choices_container);

        com.facebook.ads.AdOptionsView adOptionsView = new com.facebook.ads.AdOptionsView(activity, nativeAd, rootAds);
        adChoicesContainer.setVisibility(View.VISIBLE);
        // Clears the container first, so a recycled holder carries one ad-choices view rather than
        // one per bind.
        adChoicesContainer.removeAllViews();
        adChoicesContainer.addView(adOptionsView, 0);

        TextView nativeAdTitle = rootView.findViewById(R.id.ad_headline);
        TextView nativeAdSocialContext = rootView.findViewById(R.id.ad_body);
        Button nativeAdCallToAction = rootView.findViewById(R.id.ad_call_to_action);
        View nativeAdStars = rootView.findViewById(R.id.ad_stars);
        View appIcon = rootView.findViewById(R.id.ad_app_icon);
        appIcon.setVisibility(View.GONE);
        ViewGroup.LayoutParams mediaParams = adMedia.getLayoutParams();
        // Matches the media height to the material cards, so ad rows line up with the rest of the
        // list.
        mediaParams.height = itemHeight;
        adMedia.requestLayout();
        nativeAdTitle.setText(nativeAd.getAdvertiserName());
        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdSocialContext);
        clickableViews.add(adMedia);
        View adMobMedia = rootView.findViewById(R.id.ad_media);
        adMobMedia.setVisibility(View.GONE);
        View backgroundTransparent = rootView.findViewById(R.id.backgroundTransparent);
        backgroundTransparent.setVisibility(View.GONE);
        nativeAdStars.setVisibility(View.GONE);
        // INVISIBLE keeps the button's space in the layout, where GONE would collapse it and shift
        // the text.
        nativeAdCallToAction.setVisibility(View.INVISIBLE);
        nativeAdSocialContext.setVisibility(View.VISIBLE);
        // No icon view is passed because the icon was hidden above. Only the title, social context
        // and media respond to clicks.
        nativeAd.registerViewForInteraction(rootView, adMedia, null, clickableViews);
    }

    /**
     * Places a prebuilt AppLovin MAX native view into the holder's banner container. It then
     * adjusts that view's own subviews: media and overlay at card height, the options view shown,
     * and the other media slots and stars hidden. A null view leaves the container untouched.
     */
    private void bindMaxNativeAd(MaxNativeAdView nativeAdView, FrameLayout container) {
        if (nativeAdView != null) {
            // Removing old children first keeps a single ad view in a recycled row.
            container.removeAllViews();
            container.addView(nativeAdView);
            FrameLayout mediaContainer = container.findViewById(R.id.media_view_container);
            mediaContainer.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams mediaParams = mediaContainer.getLayoutParams();
            mediaParams.height = itemHeight;
            mediaContainer.requestLayout();

            View adOptionsPromptTextView = container.findViewById(R.id.ad_options_view);
            adOptionsPromptTextView.setVisibility(View.VISIBLE);
            CardView backgroundTransparent = container.findViewById(R.id.backgroundTransparent);
            backgroundTransparent.setVisibility(View.VISIBLE);
            // Overlays the media with the black_67 tint at the same height as the card.
            backgroundTransparent.setCardBackgroundColor(ContextCompat.getColor(context, R.color.black_67));
            ViewGroup.LayoutParams backgroundParams = backgroundTransparent.getLayoutParams();
            backgroundParams.height = itemHeight;
            backgroundTransparent.requestLayout();
            container.findViewById(R.id.ad_media).setVisibility(View.GONE);
            container.findViewById(R.id.native_ad_media).setVisibility(View.GONE);
            container.findViewById(R.id.ad_stars).setVisibility(View.GONE);
            // Fill and stroke use the same colour, so the label's border does not stand out from
            // its fill.
            applyRoundedBackground(container.findViewById(R.id.tvTagMaterial), AppData.adTagColors[0], AppData.adTagColors[0]);
        }
    }

    /**
     * Both branches hand the listener a list and an index into that same list. Without ads, the
     * bound adapter position already matches a copy of visibleItems. With ads, indexOf finds the
     * first equal entry in itemsWithoutAds; it returns -1 if the item is absent.
     */
    private void notifyItemClick(StickerItem item, int position) {
        if (itemClickListener != null) {
            if (hasAdItems()) {
                // With ads in the list, the item's own index in itemsWithoutAds is passed, since
                // the adapter position is shifted by the ads that actually stand before it.
                itemClickListener.onItemClick(item, itemsWithoutAds, itemsWithoutAds.indexOf(item));
            } else {
                itemClickListener.onItemClick(item, new ArrayList<>(visibleItems), position);
            }
        }
    }

    // Kinds 4 and 32 mark ad entries in the list
    private boolean hasAdItems() {
        // Stops at the first ad found. A list without ads is scanned in full on every click.
        for (int i = 0; i < visibleItems.size(); i++) {
            StickerItem item = visibleItems.get(i);
            if (item != null && (item.getKind() == 4 || item.getKind() == 32)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Card, image and action-area clicks all end in notifyItemClick with the position captured at
     * bind time.
     */
    private void onCardClick(StickerItem item, int position, View v) {
        notifyItemClick(item, position);
    }

    private void onImageClick(StickerItem item, int position, View v) {
        notifyItemClick(item, position);
    }

    private void onActionClick(StickerItem item, int position, View v) {
        notifyItemClick(item, position);
    }

    /**
     * Posted by addLoadingItem to run one second after the loading row is added.
     */
    private void resetShowAll() {
        showAll = true;
    }

    public void setViewAttachListener(ViewAttachListener listener) {
        this.viewAttachListener = listener;
    }

    /**
     * Controls the cap in countItemsBeforeAd; a value of 0 or less makes that method return 0.
     */
    public void setAdInterval(int value) {
        this.adInterval = value;
    }

    /**
     * The list is replaced with an empty one first because the prefix branch of fillVisibleItems
     * appends to visibleItems. Without this step, the old entries would stay in front of the new
     * prefix.
     */
    public void setVisibleCount(int value) {
        this.visibleCount = value;
        this.visibleItems = new ArrayList<>();
        refreshVisible();
    }

    public void setEmptyStateListener(EmptyStateListener listener) {
        this.emptyStateListener = listener;
    }

    /**
     * Does nothing until a listener is set. An empty shown list calls showEmpty; any other size,
     * including a list holding only ads or a loading row, calls showContent.
     */
    private void updateEmptyState() {
        if (emptyStateListener != null && visibleItems != null) {
            if (visibleItems.isEmpty()) {
                emptyStateListener.showEmpty();
            } else {
                emptyStateListener.showContent();
            }
        }
    }

    /**
     * Drops the tag selection and rebuilds the first page from allItems, ads included at their
     * source positions. It re-derives itemsWithoutAds and refreshes the whole list. The empty list
     * is created before fillVisibleItems because that method appends in its prefix branch.
     */
    public void resetFilters() {
        if (visibleItems == null) return;
        if (allItems == null) return;
        selectedTags = new ArrayList<>();
        visibleCount = initialLimit;
        showAll = true;
        visibleItems = new ArrayList<>();
        fillVisibleItems();
        copyWithoutAds(visibleItems);
        // Sets the fragment's static nativeAdsEnabled flag back to true as part of the reset.
        MaterialShopFragment.nativeAdsEnabled = true;
        notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Builds filteredItems from allItems, skipping null entries, ads and items with an empty tag.
     * An item is added once for each selected tag it equals ignoring case, so duplicate entries
     * such as "Sticker" and "sticker" add it twice. A null or empty selection gives an empty
     * filtered list, so with a positive page size nothing is shown and the empty state is
     * reported.
     */
    public void setTagFilter(ArrayList<String> lstTag) {
        if (visibleItems == null) return;
        if (allItems == null) return;

        visibleCount = initialLimit;
        showAll = true;
        filteredItems = new ArrayList<>();
        // Keeps the caller's list reference, not a copy, so later changes to that list alter what
        // refreshVisible and the text filter match against.
        selectedTags = lstTag;
        if (selectedTags == null) selectedTags = new ArrayList<>();
        for (StickerItem item : allItems) {
            if (item != null && item.getKind() != 4 && item.getKind() != 32) {
                if (!TextUtils.isEmpty(item.getTag())) {
                    for (String tag : selectedTags) {
                        if (item.getTag().equalsIgnoreCase(tag)) {
                            filteredItems.add(item);
                        }
                    }
                }
            }
        }
        // The order matters. applyTagFilter builds the content slice, reinsertAds puts ads back at
        // their allItems indexes, and copyWithoutAds then strips them again for itemsWithoutAds.
        applyTagFilter();
        reinsertAds();
        copyWithoutAds(visibleItems);
        notifyDataSetChanged();
        updateEmptyState();
    }

    /**
     * Walks visibleItems by index and, wherever allItems holds an ad at that same index, inserts
     * it there. The loop bound is re-read each pass, so an insert extends the scan. For example,
     * allItems [a, b, AD, c, d] with visible [a, c, d]: indexes 0 and 1 hold no ad, index 2
     * inserts AD to give [a, c, AD, d], and index 3 (c) ends the scan.
     */
    private void reinsertAds() {
        if (visibleItems == null) return;
        if (allItems == null) return;
        for (int i = 0; i < visibleItems.size(); i++) {
            StickerItem data = allItems.get(i);
            if (data.getKind() == 4) {
                visibleItems.add(i, data);
            } else if (data.getKind() == 32) {
                visibleItems.add(i, data);
            }
        }
    }

    /**
     * If fewer filtered items exist than visibleCount, all of them are shown and showAll becomes
     * false. Otherwise the first visibleCount are taken and showAll is left as it was. For
     * example, a page of 10 with 6 matches shows 6; with 25 matches it shows the first 10; with
     * exactly 10 it shows all 10 and keeps showAll.
     */
    private void applyTagFilter() {
        //Loc lan 1
        if (visibleCount > filteredItems.size()) {
            showAll = false;
            visibleItems = new ArrayList<>(filteredItems);
        } else {
            visibleItems = new ArrayList<>();
            // The else branch guarantees filteredItems has at least visibleCount entries, so
            // get(i) stays in range. Each entry is checked against the tags again before it is
            // added.
            for (int i = 0; i < visibleCount; i++) {
                StickerItem item = filteredItems.get(i);
                if (item != null && item.getKind() != 4 && item.getKind() != 32) {
                    if (!TextUtils.isEmpty(item.getTag())) {
                        for (String tag : selectedTags) {
                            if (item.getTag().equalsIgnoreCase(tag)) {
                                visibleItems.add(item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends a null entry, which getItemViewType turns into the loading row, and reports the
     * single insert. showAll reads false for one second through a main-looper post. RecyclerView
     * expects this to be called on the main thread because it changes the list and notifies.
     */
    public void addLoadingItem() {
        showAll = false;
        new Handler(Looper.getMainLooper()).postDelayed(this::resetShowAll, 1000);
        loadingPosition = visibleItems.size();
        visibleItems.add(null);
        notifyItemInserted(loadingPosition);
    }

    @Override
    public Filter getFilter() {
        // A new Filter is created per call. Android runs performFiltering on a worker thread and
        // publishResults on the UI thread, and both touch this adapter's fields.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                showAll = false;
                filtering = true;
                String searchQuery = constraint.toString();
                List<StickerItem> filteredList = new ArrayList<>();

                // An empty query with tags selected keeps the content items whose tag matches (ads
                // excluded). An empty query with no tags returns a full copy of allItems, ads
                // included. Both cases set showAll back to true.
                if (searchQuery.isEmpty()) {
                    if (selectedTags.size() != 0) {
                        for (int i = 0; i < allItems.size(); i++) {
                            StickerItem item = allItems.get(i);

                            if ((item.getKind() != 4 && item.getKind() != 32)) {
                                if (!TextUtils.isEmpty(item.getTag())) {
                                    for (String tag : selectedTags) {
                                        if (item.getTag().equalsIgnoreCase(tag)) {
                                            filteredList.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        filteredList = new ArrayList<>(allItems);
                    }
                    showAll = true;
                } else {
                    // A non-empty query does a case-insensitive substring match on the label, or
                    // on any entry of getTags when that list is non-empty. Any tag selection must
                    // also match. Items with an empty primary tag are skipped even when the label
                    // matches, and ads never match.
                    for (StickerItem item : allItems) {
                        if (item != null && item.getKind() != 4 && item.getKind() != 32) {
                            if (!TextUtils.isEmpty(item.getTag())) {
                                if (item.getTags() != null && item.getTags().size() > 0) {
                                    List<String> itemTags = item.getTags();
                                    for (int i = 0; i < itemTags.size(); i++) {
                                        String itemTag = itemTags.get(i);
                                        // For example, the query "cat" with label "Party Hats" and
                                        // tags ["cat", "fun"] matches on the first tag. The break
                                        // below then adds the item only once.
                                        if (item.getLabel().toLowerCase().contains(searchQuery.toLowerCase()) ||
                                                itemTag.toLowerCase().contains(searchQuery.toLowerCase())) {
                                            boolean isValid = false;
                                            if (selectedTags.size() != 0) {
                                                for (String tag : selectedTags) {
                                                    if (item.getTag().equalsIgnoreCase(tag)) {
                                                        isValid = true;
                                                        break;
                                                    }
                                                }
                                            } else {
                                                isValid = true;
                                            }
                                            if (isValid) {
                                                filteredList.add(item);
                                                break;
                                            }
                                        }
                                    }
                                } else {
                                    // Items without a tag list can match only through their label.
                                    if (item.getLabel().toLowerCase().contains(searchQuery.toLowerCase())) {
                                        boolean isValid = false;
                                        if (selectedTags.size() != 0) {
                                            for (String tag : selectedTags) {
                                                if (item.getTag().equalsIgnoreCase(tag)) {
                                                    isValid = true;
                                                    break;
                                                }
                                            }
                                        } else {
                                            isValid = true;
                                        }
                                        if (isValid) {
                                            filteredList.add(item);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                FilterResults results = new FilterResults();
                results.values = filteredList;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The published list becomes visibleItems directly. For an empty query with a
                // narrowing tag set, the result is also stored as filteredItems and trimmed to the
                // page size by applyTagFilter.
                visibleItems = (ArrayList<StickerItem>) results.values;
                if (TextUtils.isEmpty(constraint)) {
                    if (selectedTags.size() != 0) {
                        if (selectedTags.size() < totalCount) {
                            filteredItems = (ArrayList<StickerItem>) results.values;
                            applyTagFilter();
                        }
                    }
                }
                if (visibleItems == null) {
                    visibleItems = new ArrayList<>();
                }
                // An empty query with no tags yields a copy of allItems with ads already in place.
                // The size check skips reinsertAds in that case, so ads are not added twice.
                if (visibleItems.size() != allItems.size()) {
                    reinsertAds();
                }
                copyWithoutAds(visibleItems);
                notifyDataSetChanged();
                updateEmptyState();
            }
        };
    }

    /**
     * A null or empty list leaves the previous itemsWithoutAds untouched, so an empty filter
     * result keeps the last non-empty content list for click reporting. Null entries such as the
     * loading row are kept; only kinds 4 and 32 are removed.
     */
    private void copyWithoutAds(List<StickerItem> items) {
        if (items != null && items.size() > 0) {
            itemsWithoutAds = new ArrayList<>();
            itemsWithoutAds.addAll(items);
            java.util.Iterator<StickerItem> iterator = itemsWithoutAds.iterator();
            while (iterator.hasNext()) {
                StickerItem item = iterator.next();
                if (item != null && (item.getKind() == 4 || item.getKind() == 32)) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Counts stride points from EditorSettings.firstAdPositionOrDefault() below currentPosition, stepping
     * by EditorSettings.adIntervalOrDefault(), and caps the count at adInterval. For example, min
     * 3, step 5 and position 14 visit 3, 8 and 13, giving 3. The cap also ends the loop. It
     * returns 0 while adInterval is 0, which it is until setAdInterval is called.
     */
    private int countItemsBeforeAd(int currentPosition) {
        if (adInterval <= 0) return 0;
        int count = 0;
        for (int i = EditorSettings.firstAdPositionOrDefault(); i < currentPosition; i += EditorSettings.adIntervalOrDefault()) {
            count++;
            if (count >= adInterval) {
                break;
            }
        }
        return count;
    }

    @Override
    public int getItemCount() {
        if (visibleItems == null) {
            return 0;
        }
        return visibleItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (visibleItems.get(position) == null) {
            return typeLoading;
        } else {
            switch (visibleItems.get(position).getKind()) {
                case 4:
                    return typeAd;
                case 32:
                    return typeMyAds;
                default:
                    return typeItem;
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case typeLoading:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_loading, parent, false);
                return new LoadingViewHolder(v);
            case typeAd:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_ads_shop, parent, false);
                return new AdViewHolder(v);
            case typeMyAds:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_my_ads_shop, parent, false);
                return new MyAdsViewHolder(v);
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_material_shop, parent, false);
                return new ShopItemViewHolder(v);
        }
    }

    /**
     * Each holder class has its own block, chosen by instanceof, and at most one block matches a
     * given holder.
     */
    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Lấy dữ liệu cho vị trí này
        final StickerItem item = visibleItems.get(position);
        if (holder instanceof ShopItemViewHolder) {
            final ShopItemViewHolder shopHolder = (ShopItemViewHolder) holder;
            shopHolder.titleView.setText(item.getLabel());
            shopHolder.dividerView.setText(item.getLabel());

            // The post runs after the pending layout, so getLineCount reflects the new title. If
            // the title wraps, the divider shows only the first word; for example, "Summer Beach
            // Party" becomes "Summer".
            shopHolder.titleView.post(new Runnable() {
                @Override
                public void run() {
                    if (shopHolder.titleView.getLineCount() > 1) {
                        String[] parts = item.getLabel().split(" ");
                        String firstWord = parts[0];
                        shopHolder.dividerView.setText(firstWord);
                    }
                }
            });
            // Needs a non-empty tag. "sticker" becomes "#Sticker".
            String capitalizedTag = item.getTag().substring(0, 1).toUpperCase() + item.getTag().substring(1);
            shopHolder.tagView.setText("#" + capitalizedTag);
            // A tag outside the four known names sets no background, so the label keeps the
            // background from the layout or from an earlier bind of this recycled view.
            if (item.getTag().equalsIgnoreCase(stickerTag)) {
                applyRoundedBackground(shopHolder.tagView, AppData.tagColors[0], AppData.tagColors[0]);
            } else if (item.getTag().equalsIgnoreCase(backgroundTag)) {
                applyRoundedBackground(shopHolder.tagView, AppData.tagColors[1], AppData.tagColors[1]);
            } else if (item.getTag().equalsIgnoreCase(frameTag)) {
                applyRoundedBackground(shopHolder.tagView, AppData.tagColors[2], AppData.tagColors[2]);
            } else if (item.getTag().equalsIgnoreCase(filterTag)) {
                applyRoundedBackground(shopHolder.tagView, AppData.tagColors[3], AppData.tagColors[3]);
            }

            // Image source depends on the item kind: 1 remote, 0 drawable, 2 downloaded file, 3 asset
            RequestCreator request = null;
            if (item.getKind() == 1) {
                request = Picasso.get().load(item.getName());
            } else if (item.getKind() == 0) {
                request = Picasso.get().load(item.resourceId);
            } else if (item.getKind() == 2) {
                File file = new File(item.getFileName());
                if (file.exists()) {
                    request = Picasso.get().load(Uri.fromFile(file));
                } else {
                    request = Picasso.get().load(item.getName());
                }
            } else if (item.getKind() == 3) {
                request = Picasso.get().load("file:///android_asset/" + item.getImageUrl());
            }

            // The same cover colour is shown while loading and on failure.
            request.placeholder(R.color.background_cover_default).error(R.color.background_cover_default);
            request.into(shopHolder.imageView);

            shopHolder.cardView.setOnClickListener(v -> onCardClick(item, position, v));

            shopHolder.imageView.setOnClickListener(v -> onImageClick(item, position, v));

            // The subtitle field carries the card colour string. A value that Color.parseColor
            // rejects falls back to #88000000.
            String cardColor = item.getSubtitle();
            if (TextUtils.isEmpty(cardColor)) {
                cardColor = defaultCardColor;
            }
            try {
                shopHolder.cardView.setCardBackgroundColor(Color.parseColor(cardColor));
            } catch (Exception ignored) {
                shopHolder.cardView.setCardBackgroundColor(Color.parseColor("#88000000"));
            }
            shopHolder.freeContainer.setOnClickListener(v -> onActionClick(item, position, v));

            if (shopHolder.typeView != null) {
                // Only kind 1 items show Premium or Free; every other kind shows Use.
                if (item.getKind() == 1) {
                    if (item.isPremium()) {
                        shopHolder.typeView.setText("Premium");
                    } else {
                        shopHolder.typeView.setText("Free");
                    }
                } else {
                    shopHolder.typeView.setText("Use");
                }
            }

            if (shopHolder.subtitleView != null) {
                int priority = item.getPriority();
                // Pluralises by adding "s" to the tag. For example, priority 3 with tag "sticker"
                // reads "3 stickers", and priority 1 reads "1 sticker".
                if (priority > 1) {
                    shopHolder.subtitleView.setText(String.format("%d %ss", item.getPriority(), item.getTag()));
                } else {
                    shopHolder.subtitleView.setText(String.format("%d %s", item.getPriority(), item.getTag()));
                }
            }
        }

        // Bind native ad
        if (holder instanceof AdViewHolder) {
            AdViewHolder adHolder = (AdViewHolder) holder;
            // Kind 4 entries must be NativeAdMaterial instances. The runtime class of getAd() then
            // decides which ad path binds the row. A null ad leaves the row as the layout or an
            // earlier bind left it.
            NativeAdMaterial adItem = (NativeAdMaterial) visibleItems.get(position);
            Object nativeAd = adItem.getAd();
            if (nativeAd != null) {
                if (nativeAd instanceof AdView) {
                    AdView adView = (AdView) nativeAd;
                    // A view can have only one parent, so a banner reused across binds is first
                    // detached from its old row. A fresh ad request is made on each bind.
                    if (adView.getParent() != null) {
                        ((ViewGroup) adView.getParent()).removeView(adView);
                    }
                    adHolder.bannerAds.addView(adView);
                    adView.loadAd(new AdRequest.Builder().build());
                    adHolder.bannerAds.setVisibility(View.VISIBLE);
                    adHolder.nativeAdsContainer.setVisibility(View.GONE);
                    adHolder.mediaView.setVisibility(View.GONE);
                    adHolder.tagLabel.setVisibility(View.VISIBLE);
                } else if (nativeAd instanceof com.google.android.gms.ads.nativead.NativeAd) {
                    adHolder.bannerAds.setVisibility(View.GONE);
                    adHolder.nativeAdsContainer.setVisibility(View.VISIBLE);
                    adHolder.mediaView.setVisibility(View.GONE);
                    adHolder.tagLabel.setVisibility(View.VISIBLE);
                    // Google native ads use the nativeAdView layout inside nativeAdsContainer, and
                    // the Facebook media view stays hidden.
                    bindAdMobNative((com.google.android.gms.ads.nativead.NativeAd) nativeAd, adHolder.nativeAdView);
                    applyRoundedBackground(adHolder.tagLabel, AppData.adTagColors[0], AppData.adTagColors[0]);
                } else if (nativeAd instanceof com.facebook.ads.NativeAd) {
                    adHolder.bannerAds.setVisibility(View.GONE);
                    adHolder.nativeAdsContainer.setVisibility(View.VISIBLE);
                    adHolder.mediaView.setVisibility(View.VISIBLE);
                    adHolder.tagLabel.setVisibility(View.VISIBLE);
                    bindFacebookAd((com.facebook.ads.NativeAd) nativeAd, adHolder.nativeAdView, adHolder.mediaView);
                    applyRoundedBackground(adHolder.tagLabel, AppData.adTagColors[0], AppData.adTagColors[0]);
                } else if (nativeAd instanceof MaxNativeAdView) {
                    adHolder.bannerAds.setVisibility(View.VISIBLE);
                    adHolder.nativeAdsContainer.setVisibility(View.GONE);
                    adHolder.mediaView.setVisibility(View.GONE);
                    adHolder.tagLabel.setVisibility(View.VISIBLE);
                    // The MAX native view goes into the banner container, and bindMaxNativeAd
                    // styles its tag label.
                    bindMaxNativeAd((MaxNativeAdView) nativeAd, adHolder.bannerAds);
                } else if (nativeAd instanceof MaxAdView) {
                    adHolder.bannerAds.setVisibility(View.VISIBLE);
                    adHolder.nativeAdsContainer.setVisibility(View.GONE);
                    adHolder.mediaView.setVisibility(View.GONE);
                    adHolder.tagLabel.setVisibility(View.VISIBLE);
                    MaxAdView maxBanner = (MaxAdView) nativeAd;
                    if (maxBanner.getParent() != null) {
                        ((ViewGroup) maxBanner.getParent()).removeView(maxBanner);
                    }
                    adHolder.bannerAds.addView(maxBanner);
                    // Like the AdView branch, a MAX banner is detached, re-added and loaded again
                    // on each bind.
                    maxBanner.loadAd();
                } else if (nativeAd instanceof IronSourceBannerLayout) {
                    IronSourceBannerLayout bannerLayout = (IronSourceBannerLayout) nativeAd;
                    if (bannerLayout.getParent() != null) {
                        ((ViewGroup) bannerLayout.getParent()).removeView(bannerLayout);
                    }
                    adHolder.bannerAds.setVisibility(View.VISIBLE);
                    adHolder.nativeAdsContainer.setVisibility(View.GONE);
                    adHolder.mediaView.setVisibility(View.GONE);
                    adHolder.tagLabel.setVisibility(View.VISIBLE);
                    adHolder.bannerAds.addView(bannerLayout);
                    // The IronSource banner is reattached and asked to load on each bind.
                    IronSource.loadBanner(bannerLayout);
                }
            }
        }

        if (holder instanceof MyAdsViewHolder) {
            MyAdsViewHolder myAdsHolder = (MyAdsViewHolder) holder;
            myAdsHolder.myAdsLayout.setVisibility(View.VISIBLE);
            // Kind 32 rows hold no ad object of their own. The layout is handed to the
            // ViewAttachListener on every bind to be filled by the host.
            notifyViewAttached(myAdsHolder.myAdsLayout);
            applyRoundedBackground(myAdsHolder.tagLabel, AppData.adTagColors[0], AppData.adTagColors[0]);
        }

        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingHolder = (LoadingViewHolder) holder;
            loadingHolder.progressBar.setIndeterminate(true);
            // A loading row is dropped from the list just after its own bind, but only when it
            // sits below visibleCount. Rows at or past visibleCount stay until the list is rebuilt.
            // A bind may neither change the list nor tell the adapter, so both wait for the post.
            if (position < visibleCount) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    int index = visibleItems.indexOf(null);
                    if (index >= 0) {
                        visibleItems.remove(index);
                        notifyItemRemoved(index);
                    }
                });
            }
        }
    }

    private void notifyViewAttached(View view) {
        if (viewAttachListener != null) {
            viewAttachListener.onViewAttached(view);
        }
    }

    /**
     * Registers the asset views, fills headline, body, call-to-action text and rating, and calls
     * setNativeAd last so the ad view sees the registered assets. When the SDK adds an image child
     * to the media view, its drawable is copied into imv_shop_image at card height and the media
     * view is hidden. Any other child keeps the media view shown at card height.
     */
    private void bindAdMobNative(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView nativeAdView) {
        View backgroundTransparent = nativeAdView.findViewById(R.id.backgroundTransparent);
        backgroundTransparent.setVisibility(View.VISIBLE);
        com.google.android.gms.ads.nativead.MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);
        nativeAdView.setMediaView(mediaView);
        // setOnHierarchyChangeListener replaces any earlier listener, so a recycled row reacts
        // only to the ad bound last.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                CardView rootLayout = nativeAdView.findViewById(R.id.backgroundTransparent);
                ImageView imageView = nativeAdView.findViewById(R.id.imv_shop_image);
                if (child instanceof ImageView) {
                    imageView.setImageDrawable(((ImageView) child).getDrawable());
                    imageView.getLayoutParams().height = itemHeight;
                    rootLayout.getLayoutParams().height = itemHeight;
                    imageView.setVisibility(View.VISIBLE);
                    mediaView.setVisibility(View.GONE);
                    imageView.requestLayout();
                } else {
                    ViewGroup.LayoutParams mediaParams = mediaView.getLayoutParams();
                    mediaParams.height = itemHeight;
                    mediaView.setVisibility(View.VISIBLE);
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });

        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        // The whole rootAds area is registered as the call to action, while the ad_call_to_action
        // button only receives the text.
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.rootAds));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_app_icon));
        nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));

        TextView headlineView = (TextView) nativeAdView.getHeadlineView();
        headlineView.setText(nativeAd.getHeadline());

        TextView bodyView = (TextView) nativeAdView.getBodyView();
        bodyView.setText(nativeAd.getBody());

        Button callToActionView = nativeAdView.findViewById(R.id.ad_call_to_action);
        callToActionView.setText(nativeAd.getCallToAction());

        if (nativeAdView.getStarRatingView() != null) {
            // A null rating hides the stars, so an earlier ad's rating does not linger in a
            // recycled row.
            if (nativeAd.getStarRating() == null) {
                nativeAdView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) nativeAdView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        // An exception from setNativeAd is swallowed, and the row keeps the text already set
        // above.
        try {
            nativeAdView.setNativeAd(nativeAd);
        } catch (Exception ignored) {
        }
    }

    /**
     * ads and positions are paired by index and inserted in order. Each position therefore
     * refers to the list after the earlier inserts. For example, [3, 8] puts the first ad at 3 and
     * the second at 8 of the shifted list.
     */
    public void insertAds(List<? extends StickerItem> ads, List<Integer> positions) {
        // Locks on the allItems list object so concurrent callers insert one batch at a time.
        // positions needs at least ads.size() entries, each valid for both lists at the time of
        // its insert. After a text filter has run, only allItems receives the ads.
        synchronized (allItems) {
            for (int i = 0; i < ads.size(); i++) {
                allItems.add(positions.get(i), ads.get(i));
                if (!filtering) {
                    visibleItems.add(positions.get(i), ads.get(i));
                }
            }
        }
        copyWithoutAds(visibleItems);
        notifyDataSetChanged();
    }

    /**
     * With a narrowing tag set, it rebuilds the slice from filteredItems and puts ads back.
     * Otherwise it uses the plain prefix. The prefix branch appends, so visibleItems must be empty
     * on entry, as setVisibleCount ensures.
     */
    public void refreshVisible() {
        if (selectedTags.size() != 0) {
            if (selectedTags.size() < totalCount) {
                applyTagFilter();
                reinsertAds();
            } else {
                fillVisibleItems();
            }
        } else {
            fillVisibleItems();
        }
        copyWithoutAds(visibleItems);
        notifyDataSetChanged();
    }

    /**
     * When visibleCount exceeds the source size, the whole source is copied and showAll turns
     * false. Otherwise the first visibleCount entries are appended to the current list and showAll
     * is left alone. For example, with 30 source items a count of 20 appends 20, 40 copies all 30,
     * and 30 appends all 30 with showAll unchanged.
     */
    public void fillVisibleItems() {
        if (visibleCount > allItems.size()) {
            showAll = false;
            visibleItems = new ArrayList<>(allItems);
        } else {
            for (int i = 0; i < visibleCount; i++) {
                visibleItems.add(allItems.get(i));
            }
        }
    }

    public void applyRoundedBackground(View view, int fillColor, int strokeColor) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        // The eight values are x and y radii for the four corners, all set to the 20 dp radius.
        shape.setCornerRadii(new float[]{
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius
        });
        shape.setColor(fillColor);
        shape.setStroke(strokeWidth, strokeColor);
        // Uses setBackgroundDrawable before API 16, where setBackground is not available.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(shape);
        } else {
            view.setBackground(shape);
        }
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    /**
     * items is either itemsWithoutAds or a copy of visibleItems, and position indexes into that
     * same list; it can be -1 when indexOf misses.
     */
    public interface ItemClickListener {
        void onItemClick(StickerItem item, List<StickerItem> items, int position);
    }

    /**
     * Called after resetFilters, setTagFilter and published text filters, depending on whether the
     * shown list is empty.
     */
    public interface EmptyStateListener {
        void showEmpty();

        void showContent();
    }

    /**
     * Receives the host layout of each kind 32 row every time that row is bound.
     */
    public interface ViewAttachListener {
        void onViewAttached(View view);
    }

    /**
     * Sets image and card heights from the static itemHeight once, when the holder is created.
     * Later binds do not resize it.
     */
    public static class ShopItemViewHolder extends RecyclerView.ViewHolder {
        TextViewProxima titleView;
        TextViewProximaRegular subtitleView;
        RoundedImageView imageView;
        LinearLayout freeContainer;
        TextView typeView;
        View headerView;
        ImageView iconView;
        CardView cardView;
        TextViewProxima dividerView;
        TextViewProxima tagView;

        public ShopItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_shop_title);
            subtitleView = itemView.findViewById(R.id.txt_shop_sub_title);
            imageView = itemView.findViewById(R.id.imv_shop_image);
            cardView = itemView.findViewById(R.id.backgroundTransparent);
            iconView = itemView.findViewById(R.id.imgIconShop);
            typeView = itemView.findViewById(R.id.txtTypeShop);
            headerView = itemView.findViewById(R.id.header_item_sticker);
            freeContainer = itemView.findViewById(R.id.ll_shop_free);
            tagView = itemView.findViewById(R.id.tvTagMaterial);
            dividerView = itemView.findViewById(R.id.tv_divider);
            imageView.getLayoutParams().height = itemHeight;
            cardView.getLayoutParams().height = itemHeight;
        }
    }

    /**
     * Holds the spinner of the loading row; onBindViewHolder makes it indeterminate.
     */
    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.progressBar);
        }
    }

    /**
     * Sizes the card to itemHeight at creation. Binding uses only myAdsLayout and tagLabel.
     */
    public static class MyAdsViewHolder extends RecyclerView.ViewHolder {
        FrameLayout bannerContainer;
        NativeAdView nativeAdView;
        CardView cardView;
        RelativeLayout myAdsLayout;
        TextViewProxima tagLabel;

        public MyAdsViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.backgroundTransparent);
            cardView.getLayoutParams().height = itemHeight;
            bannerContainer = itemView.findViewById(R.id.bannerAds);
            nativeAdView = itemView.findViewById(R.id.tnaRoot);
            myAdsLayout = itemView.findViewById(R.id.llMyAds);
            tagLabel = itemView.findViewById(R.id.tvTagMaterial);
        }
    }

    /**
     * bannerAds hosts banner-style views and the MAX native view. nativeAdsContainer wraps
     * nativeAdView for Google and Facebook native ads, and mediaView is shown only for Facebook
     * ads.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {
        FrameLayout bannerAds;
        MediaView mediaView;
        FrameLayout nativeAdsContainer;
        NativeAdView nativeAdView;
        CardView cardView;
        TextViewProxima tagLabel;

        public AdViewHolder(@NonNull View itemView) {
            super(itemView);
            cardView = itemView.findViewById(R.id.backgroundTransparent);
            cardView.getLayoutParams().height = itemHeight;
            bannerAds = itemView.findViewById(R.id.bannerAds);
            nativeAdsContainer = itemView.findViewById(R.id.fmlNativeAds);
            nativeAdView = itemView.findViewById(R.id.tnaRoot);
            tagLabel = itemView.findViewById(R.id.tvTagMaterial);
            mediaView = itemView.findViewById(R.id.native_ad_media);
        }
    }
}
