/*
 * Shows PatternItem thumbnails in a RecyclerView and reports clicks to an OnItemActionListener.
 * Item views are inflated from a layout id supplied by the caller, and every one of them uses this
 * adapter as its click listener. onClick turns the clicked view into a position through the
 * RecyclerView saved in onAttachedToRecyclerView and passes it to interactWithRecyclerView. That
 * method calls onItemChosen or onItemSelected depending on keepOriginalScale. When selectOnClick
 * is set, it also moves the highlight with setSelectedPosition, so onBindViewHolder repaints the
 * old and new rows in normalColor or selectedColor.
 */
package app.collage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import baseadapter.BasePatternAdapter;
import utils.AppUtils;
import model.PatternItem;

import java.io.File;
import java.util.ArrayList;

import sweet.face.camera.live.filter.selfie.R;

@SuppressLint("InflateParams")
public class CollageAdapter extends BasePatternAdapter<CollageAdapter.ItemViewHolder>
        implements View.OnClickListener {
    /**
     * Replaced by updateItems. getItemCount reads its size, so it must never be null while the
     * adapter is in use.
     */
    public ArrayList<PatternItem> items;
    OnItemActionListener listener;
    /**
     * An int field starts at 0, so the first row is highlighted until clearSelection or a click
     * changes it. The value -1 matches no row.
     */
    int selectedPosition;
    int normalColor;
    int selectedColor;
    /**
     * Set only in onAttachedToRecyclerView. onClick dereferences it, so clicks work only once the
     * adapter is attached.
     */
    RecyclerView recyclerView;
    /**
     * Chooses which listener callback interactWithRecyclerView makes. onCreateViewHolder also
     * passes it to each holder as isBackground, and false there means the image is center-cropped.
     */
    boolean keepOriginalScale = false;
    boolean selectOnClick = true;
    private Context context;
    private int layoutId;
    int cornerRadius;

    public CollageAdapter(Context context, ArrayList<PatternItem> items, OnItemActionListener listener,
                          int normalColor, int selectedColor, boolean keepOriginalScale, boolean selectOnClick, int layoutId) {
        this.items = items;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.keepOriginalScale = keepOriginalScale;
        this.selectOnClick = selectOnClick;
        this.context = context;
        this.layoutId = layoutId;
        this.cornerRadius = AppUtils.applyDimension(context, TypedValue.COMPLEX_UNIT_DIP, 500.0F);
    }

    @Override
    public void clearSelection() {
        // Nothing is notified here, so rows already on screen keep their color until they are
        // rebound.
        selectedPosition = -1;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Bind data tương ứng
        bindItem(holder, items.get(position), position);

        // Thay đổi màu khi là được chọn
        holder.container.setBackgroundColor(selectedPosition == position ? selectedColor : normalColor);
    }

    public void interactWithRecyclerView(int position) {
        // For position 3, true calls onItemChosen(items.get(3), 3) and false calls only
        // onItemSelected(3).
        if (keepOriginalScale)
            listener.onItemChosen(items.get(position), position);
        else
            listener.onItemSelected(position);

        // With selectOnClick false the highlight stays where it was, even though the listener was
        // still called.
        if (selectOnClick)
            setSelectedPosition(position);
    }

    @Override
    public CollageAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view, which is what the InflateParams lint suppression on the
        // class is for.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, null);

        final ItemViewHolder holder = new ItemViewHolder(view, keepOriginalScale);
        // One shared listener serves all rows. The position is looked up when the click happens,
        // not captured at creation, so it stays right after rows are recycled or moved.
        view.setOnClickListener(this);
        return holder;
    }

    public void updateItems(ArrayList<PatternItem> items) {
        // Keeps the given list reference and rebinds every row. selectedPosition is not changed,
        // so it may now point at a different item of the new list.
        this.items = items;
        notifyDataSetChanged();
    }

    public void bindItem(ItemViewHolder holder, final PatternItem item, int position) {
        // ------------------------------------------ Hiển thị title
        if (holder.titleView != null) {
            // titleView is null when the item layout has no title view, and then titles are
            // skipped entirely.
            if (item.hasTitle()) {
                holder.titleView.setText(item.getName());
                holder.titleView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setVisibility(View.GONE);
            }
        }

        // ------------------------------------------ Hiển thị thumbnail
        RequestCreator requestCreator = null;

        // File-backed items are loaded from their local path, and only when that file exists. All
        // other items load item.url.
        if (item.fromFile) {
            File imgFile = new  File(item.getPath());
            if(imgFile.exists())
                requestCreator = Picasso.get().load(Uri.fromFile(imgFile));
        }
        else {
            requestCreator = Picasso.get().load(item.url);
        }
        // resize(400, 0) asks for a 400 px width, and the height of 0 lets Picasso keep the aspect
        // ratio. onlyScaleDown never enlarges, so 1200×800 becomes 400×267 while 300×200 stays
        // 300×200.
        if (requestCreator != null)
            requestCreator.resize(400, 0).onlyScaleDown().into(holder.imageView);

        // ------------------------------------------ Background mặc định của item pattern cho đỡ trống
        boolean byOddItem = position % 2 != 0;
        int placeHolderRes = byOddItem ? R.color.place_holder_even : R.color.place_holder_even;
        holder.imageView.setBackgroundResource(placeHolderRes);
    }

    public void setSelectedPosition(int position) {
        // The old row is redrawn first so it loses the highlight, then the new row gains it.
        // Choosing the same position twice simply redraws that row twice.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        // This is RecyclerView.NO_POSITION (-1) while the view no longer maps to an adapter item,
        // and such a click is ignored.
        int position = recyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) return;
        interactWithRecyclerView(position);
    }

    /**
     * onItemSelected receives only the position, while onItemChosen also receives the PatternItem
     * at that position.
     */
    public interface OnItemActionListener {
        void onItemSelected(int position);

        void onItemChosen(PatternItem item, int position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        private TextView titleView;
        private RelativeLayout container;

        /**
         * isBackground carries the adapter's keepOriginalScale. When it is false the image is
         * center-cropped; otherwise the scale type from the layout is kept.
         */
        public ItemViewHolder(View view, boolean isBackground) {
            super(view);
            imageView = view.findViewById(R.id.image_view_collage_icon);
            titleView = view.findViewById(R.id.txt_item_pattern_title);
            container = view.findViewById(R.id.itemView);

            if (!isBackground)
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }
}
