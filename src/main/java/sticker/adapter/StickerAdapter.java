/*
 * Shows sticker thumbnails in a RecyclerView, loading each through Picasso and sending taps to an
 * OnItemActionListener with the item and its position. Kind 0 items load from the app's assets and
 * kind 2 from a file on storage. Any other kind, or a missing file, leaves the ImageView
 * untouched.
 */
package sticker.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.OnItemActionListener;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import screen.ScreenSize;
import java.io.File;
import java.util.List;
import sweet.face.camera.live.filter.selfie.R;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {
    private List<StickerItem> items;
    private Context context;
    private OnItemActionListener listener;
    private LinearLayout.LayoutParams itemLayoutParams;

    public StickerAdapter(List<StickerItem> items, Context context, OnItemActionListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
        // One LayoutParams is shared by every cell: the height is half of ScreenSize.getSize() and
        // the width 1.3 times that. For example, size 201 gives a height of 100 after integer
        // division and a width of 130.
        this.itemLayoutParams = new LinearLayout.LayoutParams(
                (int) ((ScreenSize.getSize() / 2) * 1.3), (ScreenSize.getSize() / 2));
    }

    @Override
    public StickerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ritem_sticker, parent, false);
        view.setLayoutParams(itemLayoutParams);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, final int pos) {
        final StickerItem item = this.items.get(pos);
        RequestCreator request;
        if (item.getKind() == 0) {
            request = Picasso.get().load("file:///android_asset/" + item.imageUrl);
        } else if (item.getKind() == 2) {
            File file = new File(item.getFileName());
            if (!file.exists()) {
                return;
            }
            request = Picasso.get().load(Uri.fromFile(file));
        } else {
            return;
        }
        // Tagging with the context lets Picasso pause or cancel these requests as a group; the
        // placeholder colour shows while an image loads.
        request.tag(this.context).placeholder(R.color.place_holder_even).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class StickerViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private LinearLayout itemLayout;

        public StickerViewHolder(View itemView) {
            super(itemView);
            this.image = itemView.findViewById(R.id.img);
            this.itemLayout = itemView.findViewById(R.id.layout_item);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time, so it reflects any moves since the
                        // row was bound.
                        int position = getAdapterPosition();
                        listener.onItemClick(items.get(position), position);
                    }
                }
            });
        }
    }
}
