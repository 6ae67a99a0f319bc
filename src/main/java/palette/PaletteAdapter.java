/*
 * Shows each entry of colors as a 56dp square and keeps one selected position, drawn smaller than
 * the rest. One click handler serves every square: it finds the tapped square's position through
 * the RecyclerView passed to the constructor, so that view must be the one showing this adapter,
 * then redraws the old and new squares and reports the tap.
 */
package palette;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import baseadapter.BasePatternAdapter;

/**
 * The plain-colour category of the background panel. A tap reports the colour's index in colors
 * through onSwatchSelected and marks that square.
 */
public class PaletteAdapter extends BasePatternAdapter<PaletteAdapter.ColorHolder> implements View.OnClickListener {
    private final Activity activity;
    private final RecyclerView recyclerView;
    private final int[] colors;
    private PaletteListener listener;
    /**
     * -1 means no square is marked; clearSelection resets it without redrawing.
     */
    private int selectedPosition = -1;

    public PaletteAdapter(Activity activity, RecyclerView recyclerView, int[] colors) {
        this.activity = activity;
        this.recyclerView = recyclerView;
        this.colors = colors;
    }

    public void setListener(PaletteListener listener) {
        this.listener = listener;
    }

    @Override
    public void clearSelection() {
        selectedPosition = -1;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 56dp in pixels; at density 2 each square is 112 px wide and high.
        int size = (int) (56 * activity.getResources().getDisplayMetrics().density);
        View view = new View(activity);
        view.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        view.setOnClickListener(this);
        return new ColorHolder(view);
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        holder.itemView.setBackgroundColor(colors[position]);
        // The selected square shrinks to 80%, and every other bind restores full size, so a
        // redrawn old selection grows back.
        holder.itemView.setScaleX(position == selectedPosition ? 0.8f : 1f);
        holder.itemView.setScaleY(position == selectedPosition ? 0.8f : 1f);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public void onClick(View v) {
        int position = recyclerView.getChildAdapterPosition(v);
        // Redraws the previous square before selectedPosition moves, so it rebinds at full size.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
        // The listener is optional; both arguments carry the same tapped position.
        if (listener != null) listener.onSwatchSelected(position, position);
    }

    public interface PaletteListener {
        void onColorSelected(int position);

        void onSwatchSelected(int index, int position);
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        ColorHolder(View view) {
            super(view);
        }
    }
}
