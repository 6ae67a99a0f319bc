/*
 * RecyclerView adapter that shows stickers in cells of one fixed size. Picasso loads each image
 * from app assets or from a file depending on the sticker's kind. Each tap reports the adapter
 * position to a ColorPickListener. One selected position gets a highlight background, and
 * setSelectedPosition requests rebinds of the old and new rows so that onBindViewHolder repaints
 * them.
 */
package app.sticker.list;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import java.io.File;
import java.util.List;

import screen.ScreenSize;
import listener.ColorPickListener;
import sweet.face.camera.live.filter.selfie.R;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerHolder> {
    private List<StickerItem> items;
    private Context context;
    private ColorPickListener clickListener;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPosition = -1;
    private LinearLayout.LayoutParams itemParams;

    public StickerListAdapter(List<StickerItem> items, Context context, ColorPickListener clickListener) {
        this.items = items;
        this.context = context;
        this.clickListener = clickListener;
        int w = ScreenSize.getItemSize();
        // Compound assignment computes a double and narrows it back to int. An item size of 100
        // gives 130, and 77 gives 100.1, truncated to 100. Height stays the unscaled item size.
        w *= 1.3;
        itemParams = new LinearLayout.LayoutParams(w, ScreenSize.getItemSize());
    }

    /**
     * getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the holder is being removed or
     * rebound, and that value is passed on to the listener unchanged.
     */
    class StickerHolder extends RecyclerView.ViewHolder {
        private ImageView cover;

        public StickerHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onColorPicked(getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(StickerHolder holder, int position) {
        StickerItem sticker = items.get(position);

        // kind 0: bundled asset, kind 2: file on disk, others: bundled asset by image url
        if (sticker.getKind() == 0) {
            // Reads the imageUrl field of the same item that sticker refers to.
            Picasso.get().load("file:///android_asset/" + items.get(position).imageUrl).tag(context).placeholder(R.color.place_holder_even).into(holder.cover);
        } else if (sticker.getKind() == 2) {
            File file = new File(sticker.getFileName());
            if (file.exists()) {
                Picasso.get().load(Uri.fromFile(file))
                        .tag(context).placeholder(R.color.place_holder_even).into(holder.cover);
            }
        } else {
            Picasso.get().load("file:///android_asset/" + sticker.getImageUrl()).tag(context).placeholder(R.color.place_holder_even).into(holder.cover);
        }

        // Set on every bind, so a recycled holder drops an earlier highlight unless this row is
        // the selected one.
        holder.cover.setBackgroundColor(ContextCompat.getColor(context, position == selectedPosition ? R.color.bg_main3 : R.color.transparent));
    }

    @Override
    public StickerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_sticker, parent, false);
        // One LayoutParams instance is shared by every inflated item view.
        view.setLayoutParams(itemParams);
        return new StickerHolder(view);
    }

    /**
     * Replaces the list without notifying RecyclerView, so the caller has to trigger the refresh.
     */
    public void setItems(List<StickerItem> items) {
        this.items = items;
    }

    /**
     * The old row is redrawn whenever it is in range, but the selection changes only for an
     * in-range value. With selection 2 and 5 items, value 7 redraws row 2 and keeps 2 selected.
     */
    public void setSelectedPosition(int value) {
        if (selectedPosition >= 0 && selectedPosition < items.size()) {
            notifyItemChanged(selectedPosition);
        }

        if (value >= 0 && value < items.size()) {
            selectedPosition = value;
            notifyItemChanged(selectedPosition);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
