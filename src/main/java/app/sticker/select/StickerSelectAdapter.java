/*
 * RecyclerView adapter for a sticker grid whose row layout is chosen by the caller. Each row has a
 * cover image, an optional label, a text area shown or hidden for all rows at once, and a
 * selection mask. Taps on the cover go to a StickerAdapter.ItemClickListener with the sticker and
 * its position. Selection is held in selectedPosition and previousPosition. setSelectedPosition
 * changes it and asks RecyclerView to redraw. selectItem changes it and only informs the
 * SelectionListener.
 */
package app.sticker.select;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import java.io.File;
import java.util.List;

import app.sticker.list2.StickerAdapter;
import sweet.face.camera.live.filter.selfie.R;

public class StickerSelectAdapter extends RecyclerView.Adapter<StickerSelectAdapter.ItemHolder> {
    private final List<StickerItem> items;
    private final Context context;
    private StickerAdapter.ItemClickListener listener;
    List<String> labels;
    /**
     * Fixed at construction and applied to every row's text container.
     */
    private boolean showCheck = false;
    /**
     * -1 means none. previousPosition holds the value selectedPosition had before the most recent
     * change.
     */
    int selectedPosition = -1, previousPosition = -1;
    SelectionListener selectListener;
    /**
     * The inflated layout must contain the four ids that ItemHolder looks up.
     */
    int layoutRes;

    public StickerSelectAdapter(List<StickerItem> items, Context context, boolean showCheck, int layoutRes) {
        this.items = items;
        this.context = context;
        this.showCheck = showCheck;
        this.layoutRes = layoutRes;
    }

    public void setListener(StickerAdapter.ItemClickListener listener) {
        this.listener = listener;
    }

    private void onItemClicked(StickerItem item, int position, View view) {
        // Called without a null check, so setListener must run before any cover can be tapped.
        this.listener.onItemClick(item, position);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        final StickerItem sticker = items.get(position);

        // A recycled holder starts with no cover, so a row that loads none does not show the
        // previous row's.
        Picasso.get().cancelRequest(holder.cover);
        holder.cover.setImageDrawable(null);
        // kind 3: bundled asset, kind 0: file on disk, or the name as image source when the file
        // is gone
        if (sticker.getKind() == 3) {
            Picasso.get().load("file:///android_asset/" + sticker.getImageUrl()).into(holder.cover);
        } else if (sticker.getKind() == 0) {
            File file = new File(sticker.getImageUrl());
            if (file.exists()) {
                final RequestCreator request = Picasso.get().load(file);
                request.into(holder.cover);
            } else {
                if (!TextUtils.isEmpty(sticker.getName())) {
                    // Picasso treats the name string as a path or URI to load.
                    Picasso.get().load(sticker.getName()).into(holder.cover);
                }
            }
        }

        if (labels != null) {
            // When set, labels must have at least as many entries as items, since it is indexed by
            // adapter position.
            holder.title.setText(labels.get(position));
        }

        if (showCheck) {
            holder.textContainer.setVisibility(View.VISIBLE);
        } else {
            holder.textContainer.setVisibility(View.INVISIBLE);
        }

        if (position == selectedPosition) {
            holder.selectMask.setVisibility(View.VISIBLE);
        } else {
            holder.selectMask.setVisibility(View.INVISIBLE);
        }

        // Captures this bind's sticker and position. Each rebind installs a new listener in its
        // place.
        holder.cover.setOnClickListener(view -> onItemClicked(sticker, position, view));
    }


    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(this.layoutRes, viewGroup, false);
        return new ItemHolder(view);
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public void setSelectionListener(SelectionListener l) {
        selectListener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * With selection 1, value 4 redraws rows 1 and 4. Value -1 clears the selection and redraws
     * only the old row.
     */
    public void setSelectedPosition(int value) {
        previousPosition = selectedPosition;
        selectedPosition = value;

        if (previousPosition >= 0) {
            notifyItemChanged(previousPosition);
        }

        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Does not notify RecyclerView, so the masks change only if the listener or the caller
     * triggers a redraw. Going from 1 to 4 reports (1, 4).
     */
    public void selectItem(int value) {
        previousPosition = selectedPosition;
        selectedPosition = value;

        if (selectListener != null) {
            selectListener.onSelectionChanged(previousPosition, selectedPosition);
        }
    }

    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        RelativeLayout textContainer;
        public RelativeLayout selectMask;

        public ItemHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.imvCover);
            title = itemView.findViewById(R.id.title);
            textContainer = itemView.findViewById(R.id.llText);
            selectMask = itemView.findViewById(R.id.maskSelect);
        }
    }


    /**
     * Receives the previous and new positions from selectItem. Either can be -1.
     */
    public interface SelectionListener {
        void onSelectionChanged(int from, int to);
    }
}
