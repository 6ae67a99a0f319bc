/*
 * Keeps two lists: allItems, every downloaded material, and shownItems, what the list displays.
 * The tag filter, the text search and resetFilter each rebuild shownItems from allItems. Filters
 * therefore replace one another instead of combining, and the latest one wins. Deleting removes
 * the item's files and its entry in both lists, broadcasts its label, and reports whether anything
 * is left at all.
 */
package app.material.downloaded;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.ConfigHolder;
import helper.ActivityHelper;
import utils.AppUtils;

import sweet.face.camera.live.filter.selfie.R;

/**
 * The downloaded materials: search by label, filter by tag, open one, or delete its files (which
 * tells the home list through the "remove-material-broadcastintent" local broadcast).
 */
public class MaterialListAdapter extends RecyclerView.Adapter<MaterialListAdapter.MaterialViewHolder> implements Filterable {
    private final FragmentActivity activity;
    private final List<StickerItem> allItems;
    private List<StickerItem> shownItems;
    private final ItemActionListener listener;

    public MaterialListAdapter(FragmentActivity activity, List<StickerItem> items, ActivityHelper helper, ItemActionListener listener) {
        this.activity = activity;
        // Both lists are copies, so later changes to the caller's list don't reach the adapter and
        // deletions here don't touch the caller's list.
        this.allItems = new ArrayList<>(items);
        this.shownItems = new ArrayList<>(items);
        this.listener = listener;
    }

    /**
     * An item is kept if its tag equals any given tag, ignoring case; items with a null or empty
     * tag never match, and an empty tag list shows nothing. The break adds an item once even when
     * tags repeat, e.g. tags "Cute" and "cute" with item tag "CUTE".
     */
    public void filterByTags(ArrayList<String> tags) {
        shownItems = new ArrayList<>();
        for (StickerItem item : allItems) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(item.getTag()) && item.getTag().equalsIgnoreCase(tag)) {
                    shownItems.add(item);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Shows every item again, undoing either a tag filter or a search.
     */
    public void resetFilter() {
        shownItems = new ArrayList<>(allItems);
        notifyDataSetChanged();
    }

    private void delete(StickerItem item) {
        // Removes both the folder named by the label and the entry named by
        // ConfigHolder.toDirName(label) inside the type's folder.
        File folder = AppUtils.getDirectory(activity, item.getTypeFolder(), "");
        AppUtils.deleteDir(new File(folder, item.getLabel()).getAbsolutePath());
        new File(folder, ConfigHolder.toDirName(item.getLabel())).delete();
        allItems.remove(item);
        shownItems.remove(item);
        // A full refresh is used because the item's position can differ between allItems and
        // shownItems.
        notifyDataSetChanged();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(
                new Intent("remove-material-broadcastintent").putExtra("packageNameSticker", item.getLabel()));
        // Emptiness is judged on allItems, so a filter that matches nothing doesn't count as
        // empty.
        listener.onEmptyStateChanged(allItems.isEmpty());
    }

    @NonNull
    @Override
    public MaterialViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MaterialViewHolder(LayoutInflater.from(activity).inflate(R.layout.ritem_material_downloaded, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MaterialViewHolder holder, int position) {
        StickerItem item = shownItems.get(position);
        holder.title.setText(item.getLabel());
        if (!TextUtils.isEmpty(item.getName())) {
            // The name is handed to Picasso as the image source, and loading is skipped when it is
            // empty.
            Picasso.get().load(item.getName()).placeholder(R.color.background_cover_default).into(holder.image);
        }
        // The position is read when the row is tapped, so it is the item's current index in
        // shownItems.
        holder.itemView.setOnClickListener(v -> listener.onItemClicked(item, item.getTag(), holder.getAdapterPosition()));
        holder.delete.setOnClickListener(v -> delete(item));
    }

    @Override
    public int getItemCount() {
        return shownItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<StickerItem> found = new ArrayList<>();
                for (StickerItem item : allItems) {
                    if (item.getLabel() != null && item.getLabel().toLowerCase().contains(query.toString().toLowerCase())) {
                        found.add(item);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // Runs on the main thread and replaces the shown list with the search result.
                shownItems = (List<StickerItem>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    public interface ItemActionListener {
        void onEmptyStateChanged(boolean isEmpty);

        void onItemClicked(StickerItem item, String category, int position);
    }

    static class MaterialViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final View delete;

        MaterialViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imv_shop_image);
            title = itemView.findViewById(R.id.txt_shop_title);
            delete = itemView.findViewById(R.id.btn_delete_material);
        }
    }
}
