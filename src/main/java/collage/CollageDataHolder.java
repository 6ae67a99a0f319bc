/*
 * Binds CollageItem colour strings to recycled swatch rows. The selection is stored in the items
 * themselves: a tap on an ordinary entry clears every item's flag, sets the tapped one, rebinds
 * the whole list so the check mark moves, and then reports the position. The picker entry is never
 * selected and never reaches the ColorPickListener. It only runs the callback set through
 * setCustomColorCallback, if there is one.
 */
package collage;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import listener.ColorPickListener;
import model.CollageItem;
import sweet.face.camera.live.filter.selfie.R;

/**
 * Colour swatch list of the brush and the collage pen. The entry "colorPicker" shows the picker
 * icon and runs the custom colour callback; any other entry is selected and reported to the
 * ColorPickListener with its position.
 */
public class CollageDataHolder extends RecyclerView.Adapter<CollageDataHolder.ColorHolder> {
    public static final String CUSTOM_COLOR = "colorPicker";

    private final ArrayList<CollageItem> items;
    private final Context context;
    private final ColorPickListener listener;
    private Runnable customColorCallback;

    public CollageDataHolder(ArrayList<CollageItem> items, Context context, ColorPickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    public void setCustomColorCallback(Runnable customColorCallback) {
        this.customColorCallback = customColorCallback;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.ritem_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        CollageItem item = items.get(position);
        // Each branch resets what the other one sets, because a recycled holder may last have
        // shown the other kind of entry.
        if (CUSTOM_COLOR.equals(item.getColor())) {
            holder.swatch.setBackgroundColor(Color.TRANSPARENT);
            holder.swatch.setImageResource(R.drawable.ric_color_picker);
        } else {
            holder.swatch.setImageDrawable(null);
            // Color.parseColor throws IllegalArgumentException for strings it cannot parse, so
            // every entry other than CUSTOM_COLOR must hold a valid colour string.
            holder.swatch.setBackgroundColor(Color.parseColor(item.getColor()));
        }
        holder.mark.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void onItemClick(int position) {
        // getAdapterPosition gives NO_POSITION when the holder is not bound at that moment, and
        // such taps are ignored.
        if (position == RecyclerView.NO_POSITION) return;
        if (CUSTOM_COLOR.equals(items.get(position).getColor())) {
            if (customColorCallback != null) customColorCallback.run();
            return;
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setSelected(i == position);
        }
        // Both the old and the new selection mark change, so all rows are rebound instead of one.
        notifyDataSetChanged();
        // The listener is called without a check, so the constructor must receive one.
        listener.onColorPicked(position);
    }

    class ColorHolder extends RecyclerView.ViewHolder {
        ImageView swatch;
        ImageView mark;

        ColorHolder(View itemView) {
            super(itemView);
            swatch = itemView.findViewById(R.id.imvColorSwatch);
            mark = itemView.findViewById(R.id.imvColorSelected);
            // The position is looked up at tap time, so one listener per holder stays correct
            // after the holder is rebound to another row.
            itemView.setOnClickListener(v -> onItemClick(getAdapterPosition()));
        }
    }
}
