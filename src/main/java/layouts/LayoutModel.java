/*
 * Builds each thumbnail cell in code as a padded FrameLayout holding one ImageView and binds the
 * drawable at its position, keeping selectedIndex as the marked cell. A click stores the holder's
 * current position, rebinds every cell so the mark moves, then passes the index to the listener.
 */
package layouts;

import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The layout thumbnails of the collage editor. A tap marks the thumbnail and reports its position,
 * which is the index of the layout.
 */
public class LayoutModel extends RecyclerView.Adapter<LayoutModel.ThumbHolder> {
    /**
     * Replaceable through setLayout; its length is the item count.
     */
    public int[] currentLayout;
    /**
     * Starts at 0, so the first thumbnail is marked until another is tapped; a change made from
     * outside shows only after a notify.
     */
    public int selectedIndex;
    private final LayoutSelectListener listener;
    private final int color;
    private final int accentColor;
    private final boolean tintThumbs;
    private final boolean markSelected;

    public interface LayoutSelectListener {
        void onLayoutSelected(int index);
    }

    /**
     * drawableIds are the thumbnails. Thumbnails lie on color, and the chosen one on accentColor
     * when markSelected is set; tintThumbs tints the thumbnails themselves with color.
     */
    public LayoutModel(int[] drawableIds, LayoutSelectListener listener, int color, int accentColor, boolean tintThumbs,
                       boolean markSelected) {
        this.currentLayout = drawableIds;
        this.listener = listener;
        this.color = color;
        this.accentColor = accentColor;
        this.tintThumbs = tintThumbs;
        this.markSelected = markSelected;
    }

    /**
     * Does not notify the adapter; the new drawables appear only after the caller calls a notify
     * method.
     */
    public void setLayout(int[] drawableIds) {
        currentLayout = drawableIds;
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = parent.getResources().getDisplayMetrics().density;
        // A 64 dp square with 4 dp padding and 2 dp margins; at density 2 that is 128 px, 8 px and
        // 4 px.
        int size = (int) (64 * density);
        int pad = (int) (4 * density);
        FrameLayout frame = new FrameLayout(parent.getContext());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(size, size);
        params.setMargins(pad / 2, pad / 2, pad / 2, pad / 2);
        frame.setLayoutParams(params);
        frame.setPadding(pad, pad, pad, pad);
        ImageView image = new ImageView(parent.getContext());
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        frame.addView(image, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return new ThumbHolder(frame, image);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbHolder holder, int position) {
        holder.image.setImageResource(currentLayout[position]);
        if (tintThumbs) {
            // The filter is set but never cleared, which holds together because tintThumbs cannot
            // change.
            holder.image.setColorFilter(color);
        }
        boolean marked = markSelected && position == selectedIndex;
        holder.itemView.setBackground(new ColorDrawable(marked ? accentColor : color));
        holder.itemView.setOnClickListener(v -> {
            // Read at click time because the bound position can be stale after changes;
            // NO_POSITION means the item is being removed.
            int index = holder.getAdapterPosition();
            if (index == RecyclerView.NO_POSITION) {
                return;
            }
            selectedIndex = index;
            // Rebinding all cells clears the mark on the previous choice.
            notifyDataSetChanged();
            listener.onLayoutSelected(index);
        });
    }

    @Override
    public int getItemCount() {
        // With no drawable array the list is empty.
        return currentLayout == null ? 0 : currentLayout.length;
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ThumbHolder(FrameLayout frame, ImageView image) {
            super(frame);
            this.image = image;
        }
    }
}
