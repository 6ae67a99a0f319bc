/*
 * Shows each entry of the shared colors array as a 48dp square inside a padded frame whose
 * background forms a border: selectedColor for the selected position, normalColor otherwise. A tap
 * moves the selection, redraws the old and new squares and passes the tapped position to the
 * listener's onItemSelected.
 */
package swatches;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.collage.CollageAdapter;

/**
 * A row of plain colour squares. A tap reports the colour's index in colors and frames the square
 * in the selected colour.
 */
public class SwatchAdapter extends RecyclerView.Adapter<SwatchAdapter.SwatchHolder> {
    /**
     * Static and public, so every instance shows the same colours; reported indexes point into
     * this array.
     */
    public static int[] colors = {Color.WHITE, Color.BLACK, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF3F51B5,
            0xFF2196F3, 0xFF00BCD4, 0xFF4CAF50, 0xFF8BC34A, 0xFFFFEB3B, 0xFFFF9800, 0xFF795548, 0xFF9E9E9E};
    private final CollageAdapter.OnItemActionListener listener;
    private final int normalColor;
    private final int selectedColor;
    private int selectedPosition = -1;

    public SwatchAdapter(CollageAdapter.OnItemActionListener listener, int normalColor, int selectedColor) {
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
    }

    @Override
    public SwatchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // At density 3 the square is 144 px and pad is 14 px, leaving a 116 px inner square; the
        // outer colour shows only in that padding ring.
        int size = (int) (48 * parent.getResources().getDisplayMetrics().density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        frame.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        int pad = size / 10;
        frame.setPadding(pad, pad, pad, pad);
        frame.addView(new FrameLayout(parent.getContext()), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new SwatchHolder(frame);
    }

    @Override
    public void onBindViewHolder(SwatchHolder holder, int position) {
        holder.itemView.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);
        ((FrameLayout) holder.itemView).getChildAt(0).setBackgroundColor(colors[position]);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at tap time rather than the bound one, since the holder may have
            // moved since binding.
            int index = holder.getAdapterPosition();
            notifyItemChanged(selectedPosition);
            selectedPosition = index;
            notifyItemChanged(index);
            // The listener from the constructor is called without a null check, so it must be set.
            listener.onItemSelected(index);
        });
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    static class SwatchHolder extends RecyclerView.ViewHolder {
        SwatchHolder(FrameLayout view) {
            super(view);
        }
    }
}
