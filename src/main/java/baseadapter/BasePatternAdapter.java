package baseadapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A list of the collage background panel; the panel clears its selection when it shows it.
 */
public abstract class BasePatternAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract void clearSelection();
}
