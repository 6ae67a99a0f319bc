/*
 * Shows sticker items in a RecyclerView and filters them by label. Two lists are kept: allItems is
 * the full set and displayedItems is what the rows show; the filter replaces displayedItems and
 * setItems resets both. onBindViewHolder picks an image source from the item's kind, loads it with
 * Picasso using a colour placeholder, then fills the optional text views and wires the listeners
 * that are set. The optional setters (size, corners, crop, fade) should be called before rows are
 * created or bound, because they are read only in onCreateViewHolder and onBindViewHolder.
 */
package app.sticker.list2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import sweet.face.camera.live.filter.selfie.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> implements Filterable {
    /**
     * Starts as a resource ID but the constructor replaces it with a resolved colour int; binding
     * also overwrites it with each item's colour.
     */
    protected int placeholderColor = R.color.placeholder_bg;
    /**
     * Unfiltered items; the filter always searches this list, never displayedItems.
     */
    private List<StickerItem> allItems;
    /**
     * Rows currently shown; positions passed to listeners index into this list.
     */
    private List<StickerItem> displayedItems;
    private Context context;
    private int layoutResId;
    private ItemClickListener itemClickListener;
    private ItemPositionListener positionListener;
    /**
     * Applied only when fadeIn is false, because fadeIn picks a different resize.
     */
    private boolean centerCrop = true;
    private ItemActionListener itemActionListener;
    private PlaceholderListener secondaryListener;
    private ItemBindListener bindListener;
    private float itemHeight;
    private float itemWidth;
    private boolean roundedCorners;
    private boolean showHeader;
    private int cornerRadius;
    private boolean showPlaceholderBg = true;
    private boolean fadeIn;
    private boolean showFooterButton = false;
    /**
     * Row drawn with the selection mark; -1 means no row is selected.
     */
    public int selectedPosition = -1;

    /**
     * Both lists start as the same list object, so filtering begins from the full set.
     */
    public StickerAdapter(List<StickerItem> items, Context context, int layoutResId) {
        this.displayedItems = items;
        this.allItems = items;
        this.context = context;
        this.layoutResId = layoutResId;
        cornerRadius = (int) context.getResources().getDimension(R.dimen.radius_item_main_list);
        placeholderColor = context.getResources().getColor(R.color.placeholder_bg);
    }

    public StickerItem getItem(int index) {
        return displayedItems.get(index);
    }

    @Override
    public Filter getFilter() {
        // Returns a new Filter each call that keeps items whose label contains the query, ignoring
        // case.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs on a worker thread, so the shown list is only replaced in
                // publishResults.
                String searchStr = constraint.toString();
                List<StickerItem> results;
                // An empty query restores the full list instead of scanning it.
                if (searchStr.isEmpty()) {
                    results = allItems;
                } else {
                    List<StickerItem> filteredList = new ArrayList<>();
                    for (StickerItem sticker : allItems) {
                        // Lower-cases both sides, so "CAT" matches a label "Black cat".
                        if (sticker.getLabel().toLowerCase().contains(searchStr.toLowerCase())) {
                            filteredList.add(sticker);
                        }
                    }
                    results = filteredList;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = results;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The list is replaced on the UI thread and the whole view is refreshed.
                displayedItems = (ArrayList<StickerItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return displayedItems.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /**
     * Image source depends on kind: 1 loads the remote name URL; 0 uses a resource ID, or else an
     * image file path when the path is not empty; 2 uses the local file if it exists, otherwise
     * the name URL; 3 loads from the app's assets. Other kinds load no image but still get text
     * and listeners, and kind 4 returns before any of that.
     */
    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final StickerItem item = displayedItems.get(position);
        // Kind-4 rows skip all binding, so their views keep whatever an earlier bind left in them.
        if (item.getKind() == 4) {
            return;
        }
        RequestCreator requestCreator = null;
        if (item.getKind() == 1) {
            requestCreator = Picasso.get().load(item.getName());
        } else if (item.getKind() == 0) {
            if (item.resourceId != -1) {
                requestCreator = Picasso.get().load(item.resourceId);
            } else {
                if (!item.getImageUrl().isEmpty()) {
                    File file = new File(item.getImageUrl());
                    requestCreator = Picasso.get().load(file);
                }
            }
        } else if (item.getKind() == 2) { // downloaded
            // Downloaded item whose file was deleted falls back to its remote cover URL, so the
            // row still shows an image.
            File file = new File(item.getFileName());
            if (file.exists()) {
                requestCreator = Picasso.get().load(Uri.fromFile(file));
            } else {
                requestCreator = Picasso.get().load(item.getName());
            }
        } else if (item.getKind() == 3) {
            requestCreator = Picasso.get().load("file:///android_asset/" + item.getImageUrl());
        }
        if (requestCreator != null) {
            try {
                // A valid detail colour replaces the shared field; an empty one leaves the colour
                // from the previously bound item, and an unparsable one resets it to the default.
                if (!TextUtils.isEmpty(item.getDetail())) {
                    placeholderColor = Color.parseColor(item.getDetail());
                }
            } catch (Exception e) {
                placeholderColor = context.getResources().getColor(R.color.placeholder_bg);
            }
            // The context tag groups every request from this adapter, so Picasso can pause or
            // cancel them together.
            requestCreator.placeholder(new ColorDrawable(placeholderColor))
                    .tag(context)
                    .error(new ColorDrawable(placeholderColor));
            if (showPlaceholderBg) {
                holder.frameImage.setBackgroundColor(placeholderColor);
            }
            if (roundedCorners) {
                requestCreator.transform(new RoundedCornersTransformation(cornerRadius, 0));
            }
            // fadeIn wins over centerCrop: the image is resized to 400 px wide with its aspect
            // ratio kept, and only when larger.
            if (fadeIn) {
                requestCreator.resize(400, 0).onlyScaleDown();
            } else if (centerCrop) {
                requestCreator.fit().centerCrop();
            }
            requestCreator.into(holder.frameImage);
        }
        // Bind listener runs only for layouts that contain the status image.
        if (holder.statusImage != null && bindListener != null) {
            bindListener.onItemBind(item, holder);
        }
        if (itemClickListener != null) {
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(item, position);
                }
            });
        }
        // Set after the item click listener on the same view, so when both are present this one
        // replaces it.
        if (positionListener != null) {
            holder.frameImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionListener.onItemPosition(item, displayedItems, position);
                }
            });
        }
        // The footer shows only on the last row, and only while showFooterButton is true.
        if (holder.footerLayout != null && showFooterButton) {
            if (position == getItemCount() - 1) { // last item
                holder.footerLayout.setVisibility(View.VISIBLE);
            } else {
                holder.footerLayout.setVisibility(View.GONE);
            }
            holder.footerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemActionListener != null) {
                        itemActionListener.onItemAction(item);
                    }
                }
            });
        }
        // Every bind sets visibility explicitly, because recycled holders keep the state of their
        // previous row.
        if (holder.selectedImage != null) {
            if (position == selectedPosition) {
                holder.selectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.selectedImage.setVisibility(View.GONE);
            }
        }
        // The number shown is the item's priority, which the downloader takes from the "thumb"
        // field.
        if (holder.subText != null) {
            String numberSticker = " Sticker";
            holder.subText.setText(item.getPriority() + numberSticker);
        }
        if (holder.titleText != null) {
            holder.titleText.setText(item.getLabel());
        }
        // Remote (kind 1) items show Premium or Free; any other kind shows "Use".
        if (holder.typeText != null) {
            if (item.getKind() == 1) {
                if (item.isPremium()) {
                    holder.typeText.setText("Premium");
                } else {
                    holder.typeText.setText("Free");
                }
            }
            else {
                holder.typeText.setText("Use");
            }
        }

        // Wired only when a PlaceholderListener is set, and the click reports through
        // positionListener.
        if (secondaryListener != null) {
            holder.freeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positionListener.onItemPosition(item, displayedItems, position);
                }
            });
        }
    }

    /**
     * Every row uses the single layout given to the constructor, whatever the view type.
     */
    @Override
    public StickerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        StickerViewHolder holder = new StickerViewHolder(rootView);
        // Width and height are read here only, so size changes reach only holders created
        // afterwards.
        holder.setImageSize((int) itemWidth, (int) itemHeight);
        return holder;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setShowPlaceholderBg(boolean showPlaceholderBg) {
        this.showPlaceholderBg = showPlaceholderBg;
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
    }

    /**
     * Resets both lists, which drops any active filter, but does not notify the adapter; the
     * caller must refresh.
     */
    public void setItems(List<StickerItem> items) {
        this.displayedItems = items;
        this.allItems = items;
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemWidth(float itemWidth) {
        this.itemWidth = itemWidth;
    }

    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    public void setRoundedCorners(boolean roundedCorners) {
        this.roundedCorners = roundedCorners;
    }

    /**
     * Refreshes both the new and the old row so the mark moves; a negative index just clears the
     * old mark.
     */
    public void setSelectedPosition(int index) {
        int prevPosition = selectedPosition;
        this.selectedPosition = index;
        if (index >= 0) {
            notifyItemChanged(index);
        }
        if (prevPosition >= 0) {
            notifyItemChanged(prevPosition);
        }
    }

    public interface ItemClickListener {
        void onItemClick(StickerItem item, int position);
    }

    public interface ItemActionListener {
        void onItemAction(StickerItem item);
    }

    public interface ItemBindListener {
        void onItemBind(StickerItem item, StickerViewHolder stickerHolder);
    }

    public interface ItemPositionListener {
        void onItemPosition(StickerItem item, List<StickerItem> items, int position);
    }

    public interface PlaceholderListener {
    }

    /**
     * Each field is null when the inflated layout lacks that ID, which is why binding checks them
     * before use.
     */
    public static class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView statusImage;
        private ImageView selectedImage;
        private ImageView frameImage;
        private RelativeLayout footerLayout;
        private TextView titleText;
        private TextView typeText;
        private TextView subText;
        private LinearLayout freeLayout;
        private FrameLayout adsContainer;

        public StickerViewHolder(View itemView) {
            super(itemView);
            frameImage = itemView.findViewById(R.id.imv_item_sticker_frame);
            statusImage = itemView.findViewById(R.id.imv_item_sticker_status);
            selectedImage = itemView.findViewById(R.id.imv_item_selected);
            titleText = itemView.findViewById(R.id.txt_shop_title);
            typeText = itemView.findViewById(R.id.txtType);
            subText = itemView.findViewById(R.id.txt_shop_sub);
            freeLayout = itemView.findViewById(R.id.ll_shop_free);
            adsContainer = itemView.findViewById(R.id.rlt_item_sticker_banner_ads);
        }

        /**
         * A value of 0 or less keeps the layout's own size, so the default item sizes of 0 leave
         * the image unchanged.
         */
        public void setImageSize(int width, int height) {
            if (width > 0) {
                frameImage.getLayoutParams().width = width;
            }
            if (height > 0) {
                frameImage.getLayoutParams().height = height;
            }
        }
    }
}
