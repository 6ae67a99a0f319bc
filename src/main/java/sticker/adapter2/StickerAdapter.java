/*
 * Shows filter thumbnails with their names in a RecyclerView and highlights one of them. Binding
 * paints a row red_main when its position equals currentPosition and bg_main4 otherwise. Tapping a
 * thumbnail at a new position repaints the previous row, records the new position, reports the tap
 * to the listener and repaints the new row. Callers can also move the highlight through
 * setCurrentPosition.
 */
package sticker.adapter2;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import listener.ItemClickListener;

import filter.model.FilterItem;

import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private List<FilterItem> items;
  Context context;
  private ItemClickListener listener;
  /**
   * Static, so the last tapped index is shared by every instance of this adapter; it only gates
   * taps, while the highlight follows currentPosition.
   */
  private static int selectedIndex = -1;
  private int currentPosition = -1;
  private int lastPosition = -1;
  private int selectedColor = R.color.red_main;
  private int normalColor = R.color.bg_main4;

  public int getSelectedIndex() {
    return selectedIndex;
  }

  public StickerAdapter(List<FilterItem> filterItems, Context context, ItemClickListener listener) {
    this.items = filterItems;
    this.context = context;
    this.listener = listener;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public void setCurrentPosition(int position) {
    currentPosition = position;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    final FilterItem filterItem = items.get(position);
    final ThumbnailHolder holder = (ThumbnailHolder) viewHolder;
    Bitmap thumbnail = filterItem.thumbnail;
    // Binds a new mutable ARGB_8888 copy on every bind, not the item's own bitmap.
    Bitmap copy = thumbnail.copy(Bitmap.Config.ARGB_8888, true);
    holder.thumbnail.setImageBitmap(copy);

    holder.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
    holder.nameView.setText(filterItem.filterInfo.getName());
    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Tapping the already selected entry does nothing: with selectedIndex 3, a tap on item 3
        // is ignored, while a tap on item 5 moves the highlight.
        if (selectedIndex != position) {
          viewHolder.itemView.setBackgroundResource(normalColor);
          if (currentPosition != -1) {
            // The rebind runs after this handler returns, when currentPosition already holds the
            // new index, so the old row comes back painted normalColor.
            notifyItemChanged(currentPosition);
            try {
              Thread.sleep(20);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
          currentPosition = position;
          listener.onItemClick(filterItem, filterItem.filterInfo, position);
          selectedIndex = position;
          notifyItemChanged(currentPosition);
        }
      }
    });

    viewHolder.itemView.setBackgroundResource(currentPosition == position ? selectedColor : normalColor);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.rlist_thumbnail_item, parent, false);
    return new ThumbnailHolder(view);
  }

  public static class ThumbnailHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public TextView nameView;

    public ThumbnailHolder(View v) {
      super(v);
      thumbnail = v.findViewById(R.id.thumbnaill);
      nameView = v.findViewById(R.id.filter_name);
    }
  }
}
