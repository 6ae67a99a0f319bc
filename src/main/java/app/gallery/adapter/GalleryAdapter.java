/*
 * Shows a grid of ImageItem cells and fills each cell's thumbnail without holding up the grid.
 * getView recycles cells through a ViewHolder, sets either the caption or the selection badge,
 * then calls loadImage. loadImage asks cancelPotentialWork whether the ImageView already has a
 * matching task, cancelling a stale one. It then places an AsyncDrawable that shows defaultBitmap
 * and keeps a weak link to a new LoadImageTask. That task builds the thumbnail, and onPostExecute
 * sets it only if the view's drawable still points back to the same task.
 */
package app.gallery.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.sticker.item.ImageItem;

import com.photo.frame.async.MyAsyncTask2;

import java.lang.ref.WeakReference;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class GalleryAdapter extends BaseAdapter {
    /**
     * Backing list, read by position in getCount, getItem and getView.
     */
    public List<ImageItem> items;
    public LayoutInflater inflater;
    /**
     * Placeholder decoded once in the constructor and shared by every AsyncDrawable while its
     * thumbnail loads.
     */
    public Bitmap defaultBitmap;
    public Context context;
    public GridView gridView;
    /**
     * Format for the photo-count caption, read from resources in the constructor; getView falls
     * back to "%d" if it is null.
     */
    public String countFormat;

    /**
     * Caches a cell's child views on the cell's tag, so a recycled convertView needs no repeated
     * findViewById lookups.
     */
    static class ViewHolder {
        TextView pathText;
        TextView countText;
        ImageView thumbnail;
        TextView selectedCount;
        View chooseIcon;
        View textContainer;
    }

    public GalleryAdapter(Context context, List<ImageItem> items,
                          GridView gridView) {
        this.countFormat = null;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.gridView = gridView;
        this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rempty_photo);
        this.context = context;
        this.countFormat = context.getString(R.string.gallery_photos);
    }


    /**
     * Returns true when the caller should start a new load. If the view's current task carries the
     * same id, that load is already running and false is returned; any other attached task is
     * cancelled. A task whose imageId is still 0, because doInBackground has not set it yet, never
     * counts as a match.
     */
    public static boolean cancelPotentialWork(long position, ImageView imageView) {
        final LoadImageTask loadImageTask = getLoadTask(imageView);

        if (loadImageTask != null) {
            if (loadImageTask.imageId != 0 && loadImageTask.imageId == position) {
                // The same work is already in progress.
                return false;
            } else {
                // Cancel previous task
                loadImageTask.cancel(true);
            }
        }
        // No task associated with the ImageView, or an existing task was
        // cancelled
        return true;
    }

    /**
     * Recovers the task bound to an ImageView through its AsyncDrawable. Returns null for a null
     * view, a plain drawable, or a task already dropped by the weak reference.
     */
    private static LoadImageTask getLoadTask(ImageView imageView) {
        if (imageView != null) {
            final Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable) {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getTask();
            }
        }
        return null;
    }

    /**
     * Placeholder drawable that also ties an ImageView to its loading task, so the view itself
     * records which load it waits for. The link is weak, so the drawable does not keep a finished
     * task alive.
     */
    static class AsyncDrawable extends BitmapDrawable {
        private final WeakReference<LoadImageTask> taskRef;

        public AsyncDrawable(Resources res, Bitmap bitmap,
                             LoadImageTask loadImageTask) {
            super(res, bitmap);
            this.taskRef = new WeakReference<>(
                    loadImageTask);
        }

        public LoadImageTask getTask() {
            return this.taskRef.get();
        }
    }

    public void loadImage(long imageId, ImageView imageView,
                          ImageItem item) {
        // Skips the call when the same id is already loading in this view; any older task has
        // already been cancelled by this check.
        if (cancelPotentialWork(imageId, imageView)) {
            final LoadImageTask task = new LoadImageTask(imageView, item);
            // The placeholder is set before execute so the view points at this task by the time
            // onPostExecute checks it. A recycled cell also shows defaultBitmap instead of the
            // previous item's picture.
            imageView.setImageDrawable(new AsyncDrawable(
                    this.context.getResources(), this.defaultBitmap, task));
            task.execute(imageId);

        }
    }

    /**
     * Builds one item's thumbnail. The ImageView is held weakly, so a pending load does not keep a
     * discarded cell alive.
     */
    class LoadImageTask extends MyAsyncTask2<Long, Void, Bitmap> {
        private long imageId;
        private ImageItem item;
        private final WeakReference<ImageView> imageViewRef;

        public LoadImageTask(ImageView imageView, ImageItem item) {
            this.imageId = 0;
            this.imageViewRef = new WeakReference<>(imageView);
            this.item = item;

        }

        @Override
        public Bitmap doInBackground(Long... params) {
            // Recorded here so cancelPotentialWork can tell whether a later bind asks for the same
            // id.
            this.imageId = params[0];
            return this.item.createThumbnail();
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            // A cancelled task's result is dropped so it cannot overwrite a newer load.
            if (isCancelled()) {
                bitmap = null;
            }

            if (this.imageViewRef != null && bitmap != null && !bitmap.isRecycled()) {
                final ImageView imageView = this.imageViewRef.get();
                // The cell may have been recycled and given a newer task, so only the task still
                // attached to the view may set its bitmap.
                final LoadImageTask attachedTask = getLoadTask(imageView);
                if (this == attachedTask && imageView != null) {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    /**
     * Ids are the positions themselves; for example, position 7 has id 7.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // New cells are inflated and their views cached in a ViewHolder; recycled cells reuse the
        // holder from their tag.
        if (convertView == null) {
            view = this.inflater.inflate(R.layout.rgrid_item, null);
            holder = new ViewHolder();
            holder.pathText = view.findViewById(R.id.textView_path);
            holder.countText = view.findViewById(R.id.textViewCount);
            holder.thumbnail = view.findViewById(R.id.imageView);
            holder.textContainer = view.findViewById(R.id.grid_item_text_container);
            holder.selectedCount = view.findViewById(R.id.textViewSelectedItemCount);
            holder.chooseIcon = view.findViewById(R.id.choose);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        String path = this.items.get(position).getPath();
        // An item without a path shows no caption. Instead, a positive getRotation() value appears
        // as a badge with the choose icon; for example, 3 shows "3". Visibility changes only when
        // it differs, and both states are reset explicitly because a recycled cell keeps the
        // previous item's state.
        if (path == null || path.length() == 0) {
            if (holder.textContainer.getVisibility() == View.VISIBLE) {
                holder.textContainer.setVisibility(View.GONE);
            }
            if (this.items.get(position).getRotation() > 0) {
                holder.selectedCount.setText(this.items.get(position).getRotation() + "");
                if (holder.selectedCount.getVisibility() == View.INVISIBLE) {
                    holder.selectedCount.setVisibility(View.VISIBLE);
                    holder.chooseIcon.setVisibility(View.VISIBLE);
                }
            } else if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                holder.selectedCount.setVisibility(View.INVISIBLE);
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            // Items with a path show the caption with the path and a count from getType(), and
            // hide any badge left over from a recycled cell.
            if (holder.textContainer.getVisibility() == View.GONE) {
                holder.textContainer.setVisibility(View.VISIBLE);
            }
            holder.pathText.setText(this.items.get(position).getPath());
            if (this.countFormat == null) {
                this.countFormat = "%d";
            }
            // With the "%d" fallback, a getType() of 12 gives the text "12".
            holder.countText.setText(String.format(this.countFormat, this.items.get(position).getType()));
            if (holder.selectedCount.getVisibility() == View.VISIBLE) {
                holder.selectedCount.setVisibility(View.INVISIBLE);
                holder.chooseIcon.setVisibility(View.INVISIBLE);
            }
        }
        // The position doubles as the load id, matching getItemId.
        this.loadImage(position, holder.thumbnail, this.items.get(position));
        return view;
    }
}
