/*
 * Shows a scrollable list that mixes sticker rows, ad rows and loading rows, and can narrow the
 * list by a search text. getItemViewType marks each null entry as a loading row,
 * onCreateViewHolder inflates the layout for that type, and onBindViewHolder sets up each row by
 * its kind: kind 4 holds an ad, kind 32 is a promo layout handed to ItemViewListener, and any
 * other kind is a sticker whose image Picasso loads. displayItems is the list on screen and is
 * swapped by the filter, sourceItems is the list the filter searches, and shopItems is the fixed
 * list used for unfiltered clicks. The static mediaHeight is set in the constructor, so an adapter
 * must be built before any ShopViewHolder is created.
 */
package shop.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ads.NativeAdMaterial;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Rows come in two view types, and kind numbers on StickerItem choose how an item row is drawn;
 * getFilter makes the adapter Filterable for search.
 */
public class ShopAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View type for every non-null entry, whether a sticker, an ad or a promo row.
     */
    private final int itemType = 0;
    /**
     * View type for a null entry in displayItems, drawn as a spinner.
     */
    private final int loadingType = 1;
    /**
     * Copied once in the constructor, so the index given for an unfiltered click points into this
     * copy rather than into the list on screen.
     */
    private List<StickerItem> shopItems;
    /**
     * Replaced by publishResults on each filter run; getItemCount, getItemViewType,
     * onBindViewHolder and the two title methods all read it.
     */
    private List<StickerItem> displayItems;
    private List<StickerItem> sourceItems;
    Activity activity;
    Context context;
    ItemClickListener itemListener;
    ItemViewListener listener;
    volatile boolean updating = false;
    private int itemWidth;
    /**
     * Static, so every adapter and every ShopViewHolder shares it; the adapter built last sets it,
     * and ShopViewHolder reads it in its constructor.
     */
    private static int mediaHeight;

    LinearLayoutManager layoutManager;

    int columnCount = 1;

    /**
     * shopItems is a shallow copy of shopItemList, so later adds or removes on that list don't
     * reach click callbacks. displayItems and sourceItems start as the same list reference.
     */
    public ShopAdapter(LinearLayoutManager layoutManager, Activity activity, List<StickerItem> shopItemList, List<StickerItem> sourceItems, Context context, ItemClickListener itemListener) {
        displayItems = sourceItems;
        this.sourceItems = sourceItems;
        this.shopItems = new ArrayList<>();
        this.shopItems.addAll(shopItemList);
        this.context = context;
        this.itemListener = itemListener;
        this.activity = activity;
        this.layoutManager = layoutManager;
        // Rows fill the screen width less one margin; on a 1080 px wide screen with a 20 px
        // dimen_5x, itemWidth is 1060.
        itemWidth = context.getResources().getDisplayMetrics().widthPixels - (int) context.getResources().getDimension(R.dimen.dimen_5x);
        // Gives a 16:9 media height; 1060 * 9 / 16 = 596.25, which is cut to 596.
        mediaHeight = (int) (itemWidth * 9.0f / 16);
    }

    /**
     * True only while the last published search text was non-empty; dispatchItemClick uses it to
     * choose which list and index to pass.
     */
    private boolean filtering = false;

    // Ads sit at every second row; counts those before the position, up to adFrequency.
    private int countAdsBefore(int position) {
        if (adFrequency <= 0) return 0;
        int adCount = 0;
        for (int i = 1; i < position; i += 2) {
            adCount++;
            if (adCount >= adFrequency) {
                break;
            }
        }
        return adCount;
    }

    /**
     * Unfiltered, the item's own index in shopItems is passed, wherever the ads stand before it.
     * The filtered list never holds kinds 4 or 32, so its position is passed unchanged.
     */
    private void dispatchItemClick(StickerItem currentData, int position) {
        if (!filtering) {
            // indexOf matches by equals and returns the first match, or -1 when the item is not in
            // the copy made in the constructor.
            itemListener.onItemSelected(currentData, shopItems, shopItems.indexOf(currentData));
        } else {
            itemListener.onItemSelected(currentData, displayItems, position);
        }
    }

    /**
     * Fills the shared native layout with a Facebook native ad's texts and click targets; when the
     * ad is null, the view keeps whatever a previous bind left in it.
     */
    private void bindFacebookAd(NativeAd nativeAd, View adView, com.facebook.ads.MediaView mediaView) {
        if (nativeAd != null) {

            // Add the AdChoices icon
            NativeAdLayout adLayout = adView.findViewById(R.id.rootAds);
            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
            // A new AdOptionsView is made on each bind, and the container is emptied first, so a
            // rebound row shows one AdChoices icon and not a pile of them.
            AdOptionsView adOptionsView = new AdOptionsView(activity, nativeAd, adLayout);
            adChoicesContainer.setVisibility(View.VISIBLE);
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);

            TextView adHeadline = adView.findViewById(R.id.ad_headline);
            TextView adBody = adView.findViewById(R.id.ad_body);
            TextView adAdvertiser = adView.findViewById(R.id.ad_sponsor);
            Button adCallToAction = adView.findViewById(R.id.ad_call_to_action);
            View adStars = adView.findViewById(R.id.ad_stars);
            View adAppIcon = adView.findViewById(R.id.ad_app_icon);
            adAppIcon.setVisibility(View.GONE);

            // The Facebook media view takes the same 16:9 height as sticker images; requestLayout
            // makes the new height take effect.
            mediaView.getLayoutParams().height = mediaHeight;
            mediaView.requestLayout();

            // Headline, body and sponsor fields show the advertiser name, the social context and
            // the sponsored label in that order.
            adHeadline.setText(nativeAd.getAdvertiserName());
            adBody.setText(nativeAd.getAdSocialContext());
            adAdvertiser.setText(nativeAd.getSponsoredTranslation());

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(adHeadline);
            clickableViews.add(mediaView);
            if (adCallToAction != null) {
                // INVISIBLE, unlike GONE, keeps the button's space, so the layout does not shift
                // when an ad has no call to action.
                adCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                adCallToAction.setText(nativeAd.getAdCallToAction());
                clickableViews.add(adCallToAction);
            }

            // The AdMob media view in this shared layout is hidden because the Facebook MediaView
            // shows the media.
            adView.findViewById(R.id.ad_media).setVisibility(View.GONE);
            adAdvertiser.setVisibility(View.VISIBLE);
            adStars.setVisibility(View.GONE);
            adBody.setVisibility(View.VISIBLE);

            // Registers the whole layout with the ad, with the headline, media and button as the
            // clickable views and no separate icon view.
            nativeAd.registerViewForInteraction(
                    adView, mediaView, (com.facebook.ads.MediaView) null, clickableViews);
        }
    }

    /**
     * An AppLovin native ad arrives as a view that is already rendered, so it is placed into the
     * banner container rather than filled field by field.
     */
    private void bindAppLovinAd(MaxNativeAdView nativeAdView, FrameLayout mainContainer) {
        if (nativeAdView != null) {
            // The container is cleared before adding so the holder shows only this ad view, and
            // the view leaves a holder it was bound to before, as a view has one parent.
            mainContainer.removeAllViews();
            if (nativeAdView.getParent() != null) {
                ((ViewGroup) nativeAdView.getParent()).removeView(nativeAdView);
            }
            mainContainer.addView(nativeAdView);

            // These lookups run through the container, so they find the views inside the ad view
            // that was just added.
            FrameLayout mediaContainer = mainContainer.findViewById(R.id.media_view_container);
            mediaContainer.setVisibility(View.VISIBLE);
            mediaContainer.getLayoutParams().height = mediaHeight;
            mediaContainer.requestLayout();
            mainContainer.findViewById(R.id.ad_options_view).setVisibility(View.VISIBLE);
            mainContainer.findViewById(R.id.ad_media).setVisibility(View.GONE);
            mainContainer.findViewById(R.id.ad_advertiser).setVisibility(View.GONE);
            mainContainer.findViewById(R.id.native_ad_media).setVisibility(View.GONE);
            RatingBar adStars = mainContainer.findViewById(R.id.ad_stars);
            adStars.setVisibility(View.VISIBLE);
            // The rating bar shows a fixed 4.5 and does not take a value from the ad.
            adStars.setRating(4.5f);
        }
    }

    private void onImageClick(StickerItem currentData, int position, View view) {
        dispatchItemClick(currentData, position);
    }

    private void onButtonClick(StickerItem currentData, int position, View view) {
        dispatchItemClick(currentData, position);
    }

    /**
     * Binds an AdMob native ad to the holder's NativeAdView by registering each asset view,
     * filling the texts, and calling setNativeAd last.
     */
    private void bindAdMobAd(com.google.android.gms.ads.nativead.NativeAd nativeAd, NativeAdView adView) {
        com.google.android.gms.ads.nativead.MediaView mediaView = adView.findViewById(R.id.ad_media);

        adView.setMediaView(mediaView);
        // When the SDK puts an image into the media view, its drawable is copied into the shop
        // image view and the media view is hidden; any other child, such as a video, shows the
        // media view at the 16:9 height. A new listener replaces the old one on each bind.
        mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                ImageView imageView = adView.findViewById(R.id.imv_shop_image);
                if (child instanceof ImageView) {
                    imageView.setImageDrawable(((ImageView) child).getDrawable());
                    imageView.getLayoutParams().height = mediaHeight;
                    imageView.setVisibility(View.VISIBLE);
                    mediaView.setVisibility(View.GONE);
                    imageView.requestLayout();
                } else {
                    mediaView.setVisibility(View.VISIBLE);
                    mediaView.getLayoutParams().height = mediaHeight;
                    imageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {

            }
        });
        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        // The whole rootAds layout is registered as the call-to-action view, so a tap anywhere in
        // it counts; the ad_call_to_action button only gets the text.
        adView.setCallToActionView(adView.findViewById(R.id.rootAds));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        ((Button) adView.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getCallToAction());

        // These assets aren't guaranteed to be in every native ad, so it's important to
        // check before trying to display them.


        if (adView.getStarRatingView() != null) {
            // A null star rating means the ad has none, so the bar is hidden instead of showing a
            // stale rating from a recycled row.
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView())
                        .setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }

        if (adView.getAdvertiserView() != null) {
            // The advertiser field is also hidden when the ad has no value, for the same recycling
            // reason.
            if (nativeAd.getAdvertiser() == null) {
                adView.getAdvertiserView().setVisibility(View.GONE);
            } else {
                ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
                adView.getAdvertiserView().setVisibility(View.VISIBLE);
            }
        }

        try {
            // setNativeAd comes after all asset views are registered and filled, so it sees the
            // finished layout.
            adView.setNativeAd(nativeAd);
        } catch (Exception ex) {

        }
    }

    /**
     * The listener is optional; with none set, promo rows are shown but nothing fills them.
     */
    private void dispatchViewBound(View view) {
        if (listener != null) {
            listener.onViewBound(view);
        }
    }

    public Filter getFilter() {
        return new Filter() {
            // run on background thread

            // The shown list and the filtering flag change only in publishResults, on the UI
            // thread, so binds and clicks never see a list the adapter was not told of.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // An empty text returns sourceItems itself, not a copy, so clearing the search
                // brings back every ad, promo and loading row.
                String charString = constraint.toString();
                List<StickerItem> results;
                if (charString.isEmpty()) {
                    results = sourceItems;
                } else {
                    List<StickerItem> filteredList = new ArrayList<>();
                    for (StickerItem item : sourceItems) {
                        // The filtered list holds the same StickerItem objects as sourceItems, so
                        // later setKind calls show in both lists. A loading row (null) is skipped.
                        if (item != null && item.getKind() != 4 && item.getKind() != 32 && item.getLabel().toLowerCase().contains(charString.toLowerCase())) {
                            // Matching is a case-insensitive substring test; "cat" matches a label
                            // "Cute Cat" but not "Kitten".
                            filteredList.add(item);
                        }
                    }

                    results = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            // run on UI
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-empty text switches clicks to filtered mode; an empty text switches them
                // back.
                filtering = constraint.length() > 0;
                // results.values is either sourceItems or a new ArrayList, so sourceItems must
                // itself be an ArrayList for this cast to succeed on an empty text.
                displayItems = (ArrayList<StickerItem>) results.values;
                // The whole list object changes here, so only a full refresh fits; item-level
                // notices would not match the old positions.
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
        return displayItems == null ? 0 : displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry is a loading row; every other entry, including ads, uses the item layout.
        if (displayItems.get(position) == null)
            return loadingType;
        return itemType;
    }

    public void setListener(ItemViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // For a loading row this is null, but such a row gets a LoadingViewHolder, so the item
        // branch below does not read it.
        StickerItem currentData = displayItems.get(position);

        if (holder instanceof ShopViewHolder) {
            ShopViewHolder holderImage = (ShopViewHolder) holder;
            // A recycled holder may have shown another kind of row: it starts as a sticker row
            // with no banner, and each kind below shows its own parts.
            holderImage.headerLayout.setVisibility(View.VISIBLE);
            holderImage.myAdsLayout.setVisibility(View.GONE);
            holderImage.bannerContainer.setVisibility(View.GONE);
            holderImage.nativeAdContainer.setVisibility(View.GONE);
            // Drops any ad view a previous bind of this holder left in the banner container.
            holderImage.bannerContainer.removeAllViews();
            if (currentData.getKind() == 4) {
                // A kind 4 entry must be a NativeAdMaterial, or this cast throws.
                NativeAdMaterial material = (NativeAdMaterial) displayItems.get(position);
                holderImage.headerLayout.setVisibility(View.GONE);
                Object adObject = material.getAd();

                // With a null ad the row stays empty: the header is hidden and every ad container
                // is gone.
                if (adObject != null) {
                    if (adObject instanceof AdView) {
                        AdView adView = (AdView) adObject;
                        // An ad view has one parent, so it is detached from any holder it was in
                        // before; it is then re-added and asked for a new ad on every bind.
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }

                        holderImage.bannerContainer.addView(adView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        adView.loadAd(adRequest);

                        holderImage.bannerContainer.setVisibility(View.VISIBLE);
                        holderImage.nativeAdContainer.setVisibility(View.GONE);
                        holderImage.mediaView.setVisibility(View.GONE);
                    } else if (adObject instanceof com.google.android.gms.ads.nativead.NativeAd) {
                        holderImage.bannerContainer.setVisibility(View.GONE);
                        // AdMob native ads use the native container and show their media through
                        // the hierarchy listener in bindAdMobAd.
                        holderImage.nativeAdContainer.setVisibility(View.VISIBLE);
                        holderImage.mediaView.setVisibility(View.GONE);
                        bindAdMobAd((com.google.android.gms.ads.nativead.NativeAd) adObject, holderImage.adMobView);
                    } else if (adObject instanceof NativeAd) {
                        holderImage.bannerContainer.setVisibility(View.GONE);
                        holderImage.nativeAdContainer.setVisibility(View.VISIBLE);
                        // Facebook native ads share the same native layout but also show the
                        // holder's Facebook MediaView.
                        holderImage.mediaView.setVisibility(View.VISIBLE);
                        bindFacebookAd((NativeAd) adObject, holderImage.adMobView, holderImage.mediaView);
                    } else if (adObject instanceof MaxNativeAdView) {
                        // An AppLovin native ad goes into the banner container, as its view is
                        // already rendered.
                        holderImage.bannerContainer.setVisibility(View.VISIBLE);
                        holderImage.nativeAdContainer.setVisibility(View.GONE);
                        holderImage.mediaView.setVisibility(View.GONE);
                        bindAppLovinAd((MaxNativeAdView) adObject, holderImage.bannerContainer);
                    } else if (adObject instanceof MaxAdView) {
                        holderImage.bannerContainer.setVisibility(View.VISIBLE);
                        holderImage.nativeAdContainer.setVisibility(View.GONE);
                        holderImage.mediaView.setVisibility(View.GONE);

                        MaxAdView adView = (MaxAdView) adObject;
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }
                        holderImage.bannerContainer.addView(adView);
                        adView.loadAd();
                    } else if (adObject instanceof IronSourceBannerLayout) {
                        IronSourceBannerLayout adView = (IronSourceBannerLayout) adObject;
                        if (adView.getParent() != null) {
                            ((ViewGroup) adView.getParent()).removeView(adView);
                        }

                        holderImage.bannerContainer.setVisibility(View.VISIBLE);
                        holderImage.nativeAdContainer.setVisibility(View.GONE);
                        holderImage.mediaView.setVisibility(View.GONE);
                        holderImage.bannerContainer.addView(adView);
                        // IronSource is asked to load a banner into the layout on each bind, as
                        // with the other banners.
                        IronSource.loadBanner(adView);
                    }
                }
            } else {
                // A kind 32 row hands its promo layout to ItemViewListener; the return skips the
                // image, badge and click setup meant for stickers.
                if (currentData.getKind() == 32) {
                    holderImage.headerLayout.setVisibility(View.GONE);
                    holderImage.myAdsLayout.setVisibility(View.VISIBLE);
                    dispatchViewBound(holderImage.myAdsLayout);
                    return;
                }

                holderImage.titleView.setText(currentData.getLabel());
                RequestCreator requestCreator = null;
                // The image source depends on kind: 1 loads the name as a URL, 2 loads the local
                // file if it exists and otherwise the URL, 3 loads a bundled asset, and 0 loads a
                // drawable resource id.
                if (currentData.getKind() == 1) {
                    requestCreator = Picasso.get().load(currentData.getName());
                }
                else if (currentData.getKind() == 2){
                    File file = new File(currentData.getFileName());
                    if (file.exists())
                        requestCreator = Picasso.get().load(Uri.fromFile(file));
                    else
                        requestCreator = Picasso.get().load(currentData.getName());
                }
                else if (currentData.getKind() == 3) {
                    String imageName = "file:///android_asset/" + currentData.getImageUrl();

                    requestCreator = Picasso.get().load(imageName);
                }
                else if (currentData.getKind() == 0){
                    requestCreator = Picasso.get().load(currentData.resourceId);
                }

                // noFade shows the image at once, with no fade-in on each rebind as rows scroll.
                requestCreator.noFade();
                requestCreator.into(holderImage.imageView);

                // A tap on the image or on the free/premium area leads to the same click dispatch
                // with this row's item and bind-time position.
                holderImage.imageView.setOnClickListener(view -> onImageClick(currentData, position, view));
                holderImage.freeLayout.setOnClickListener(view -> onButtonClick(currentData, position, view));
                // Only kind 1 shows the premium or video badge; every other kind, including 2
                // after markDownloadedByTitle, shows the downloaded badge.
                if (currentData.getKind() == 1) {
                    if (currentData.isPremium())
                        holderImage.iconView.setImageResource(R.drawable.ric_sticker_premium);
                    else
                        holderImage.iconView.setImageResource(R.drawable.ric_sticker_video);
                } else {
                    holderImage.iconView.setImageResource(R.drawable.ric_sticker_downloaded);
                }
                if (holderImage.typeView != null) {
                    // The type label follows the same split: "Premium" or "Free" for kind 1 and
                    // "Use" for any other kind.
                    if (currentData.getKind() == 1) {
                        if (currentData.isPremium())
                            holderImage.typeView.setText("Premium");
                        else
                            holderImage.typeView.setText("Free");
                    }
                    else
                        holderImage.typeView.setText("Use");
                }
                if (holderImage.subtitleView != null) {
                    // Adds an "s" only above one; priority 3 with tag "sticker" gives "3
                    // stickers", 1 gives "1 sticker", and 0 gives "0 sticker".
                    String suffix = (currentData.getPriority() > 1) ? "s" : "";
                    holderImage.subtitleView.setText(currentData.getPriority() + " " + currentData.getTag() + suffix);
                }
            }
        }

        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // The spinner runs with no fixed progress until the loading entry is replaced.
            loadingViewHolder.progressBar.setIndeterminate(true);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == itemType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_shop_home, parent, false);
            return new ShopViewHolder(view);
        }
        if (viewType == loadingType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_loading, parent, false);
            return new LoadingViewHolder(view);
        }
        // getItemViewType returns only the two types above, so this line is not reached.
        return null;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public LoadingViewHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar);
        }
    }

    /**
     * Holds the views for every row kind in one layout; onBindViewHolder shows or hides the parts
     * each kind needs.
     */
    public static class ShopViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        TextView typeView;
        com.makeramen.roundedimageview.RoundedImageView imageView;
        ImageView iconView;
        FrameLayout bannerContainer;
        FrameLayout nativeAdContainer;
        NativeAdView adMobView;
        LinearLayout freeLayout;
        RelativeLayout myAdsLayout;
        LinearLayout headerLayout;
        MediaView mediaView;

        public ShopViewHolder(@NonNull View view) {
            super(view);

            titleView = view.findViewById(R.id.txt_shop_title);
            subtitleView = view.findViewById(R.id.txt_shop_sub_title);
            imageView = view.findViewById(R.id.imv_shop_image);
            iconView = view.findViewById(R.id.imgIconShop);
            typeView = view.findViewById(R.id.txtTypeShop);
            bannerContainer = view.findViewById(R.id.bannerAds);
            nativeAdContainer = view.findViewById(R.id.fmlNativeAds);
            adMobView = view.findViewById(R.id.tnaRoot);
            myAdsLayout = view.findViewById(R.id.llMyAds);
            headerLayout = view.findViewById(R.id.header_item_sticker);
            freeLayout = view.findViewById(R.id.ll_shop_free);
            mediaView = view.findViewById(R.id.native_ad_media);

            // Images get the 16:9 height when the holder is made, so mediaHeight must already be
            // set by an adapter constructor.
            imageView.getLayoutParams().height = mediaHeight;
        }
    }

    private int adFrequency;

    public void setAdFrequency(int adFrequency) {
        this.adFrequency = adFrequency;
    }

    /**
     * Finds the first shown item whose label equals the title, ignoring case, sets it to kind 2
     * and rebinds only that row. An empty title does nothing, and an item hidden by the current
     * filter is not found.
     */
    public void markDownloadedByTitle(String titleText) {
        if (TextUtils.isEmpty(titleText)) return;
        for (int i = 0; i < displayItems.size(); i++) {
            StickerItem item = displayItems.get(i);
            if (item != null && item.getKind() != 4 && item.getKind() != 32 && !TextUtils.isEmpty(item.getLabel())) {
                if (item.getLabel().equalsIgnoreCase(titleText)) {
                    // Because the filtered list holds the same objects as sourceItems, this kind
                    // stays on the item after the search is cleared.
                    item.setKind(2);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Works like markDownloadedByTitle but sets kind 1, so the row loads from its URL and shows
     * the premium or video badge again.
     */
    public void updateStateByTitle(String titleText) {
        if (TextUtils.isEmpty(titleText)) return;
        for (int i = 0; i < displayItems.size(); i++) {
            StickerItem item = displayItems.get(i);
            if (item != null && item.getKind() != 4 && item.getKind() != 32 && !TextUtils.isEmpty(item.getLabel())) {
                if (item.getLabel().equalsIgnoreCase(titleText)) {
                    item.setKind(1);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Gets the clicked item with the list and index chosen in dispatchItemClick: shopItems and the
     * item's index there, or the filtered list and the row position.
     */
    public interface ItemClickListener {
        void onItemSelected(StickerItem shopData, List<StickerItem> data, int position);
    }

    /**
     * Gets the promo layout of each kind 32 row when it is bound, so the receiver can fill it.
     */
    public interface ItemViewListener {
        void onViewBound(View view);
    }
}
