/*
 * Builds the effect strip from a photo and a list of drawables. The photo is scaled once into a
 * square thumbSize bitmap. Each effect thumbnail is made lazily on its first bind: the drawable is
 * decoded at a reduced sample size and drawn half-transparent over a copy of that square. It is
 * then cached by position until a new photo resets the cache. Selection lives in selectedIndex;
 * clicks go through onItemClick, which applies the lock rule, redraws the two affected rows and
 * tells the listeners.
 */
package adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import sweet.face.camera.live.filter.selfie.R;

/**
 * A row of effect thumbnails: each given drawable drawn over a small copy of the photo. Index 0
 * is "none" and shows the photo alone. While locked, items past freeCount show a lock and clicks
 * on them change no selection; the section listener still hears every click.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    /**
     * Read on every bind and click, so a change shows on rows as they rebind. Positions 0 through
     * freeCount inclusive are free: with freeCount 3, positions 0 to 3 are usable and 4 onward are
     * locked.
     */
    public int freeCount;

    private final int[] resIds;
    private final OnSectionListener sectionListener;
    private OnItemSelectedListener itemSelectedListener;
    private final int normalColor;
    private final int selectedColor;
    private final int thumbSize;
    private final boolean locked;
    private final Context context;
    private Bitmap photoThumb;
    /**
     * Per-position cache of composited thumbnails, the same length as resIds; slot 0 stays null
     * because position 0 uses photoThumb directly.
     */
    private Bitmap[] thumbs;
    /**
     * Starts at 0, so the "none" item is selected until something else is chosen.
     */
    private int selectedIndex;

    public EffectAdapter(Bitmap photo, int[] resIds, OnSectionListener sectionListener, int normalColorRes,
                         int selectedColorRes, int thumbnailLimit, boolean locked, Context context, int freeCount) {
        this.resIds = resIds;
        this.sectionListener = sectionListener;
        this.context = context;
        this.normalColor = ContextCompat.getColor(context, normalColorRes);
        this.selectedColor = ContextCompat.getColor(context, selectedColorRes);
        // The smaller of the caller's limit and the dimension resource, e.g. a limit of 120 and a
        // dimension of 96 px gives 96.
        this.thumbSize = Math.min(thumbnailLimit, context.getResources().getDimensionPixelSize(R.dimen.effect_thumb_size));
        this.locked = locked;
        this.freeCount = freeCount;
        // Must run after resIds and thumbSize are set, because it sizes the cache from one and
        // scales the photo with the other.
        setThumbnailBitmap(photo);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    /**
     * Both the old and the new row are rebound so their backgrounds swap; passing the current
     * index just redraws that one row twice.
     */
    public void setSelectedIndex(int index) {
        int old = selectedIndex;
        selectedIndex = index;
        notifyItemChanged(old);
        notifyItemChanged(index);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setThumbnailBitmap(Bitmap photo) {
        // Scales to a square without keeping the aspect ratio; a null photo leaves every thumbnail
        // empty. The new array drops overlays built on the previous photo.
        photoThumb = photo == null ? null : Bitmap.createScaledBitmap(photo, thumbSize, thumbSize, true);
        thumbs = new Bitmap[resIds.length];
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return resIds.length;
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ritem_effect, parent, false);
        return new EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        holder.thumb.setImageBitmap(getThumb(position));
        holder.itemView.setBackgroundColor(position == selectedIndex ? selectedColor : normalColor);
        // Uses the same freeCount boundary as onItemClick, so a row shows the lock exactly when
        // tapping it changes nothing.
        holder.lock.setVisibility(locked && position > freeCount ? View.VISIBLE : View.GONE);
    }

    private Bitmap getThumb(int position) {
        if (position == 0 || photoThumb == null) {
            return photoThumb;
        }
        if (thumbs[position] == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), resIds[position], options);
            // Sample size from the shorter side, e.g. a 1024x768 drawable with thumbSize 96 gives
            // 768/96 = 8, so it decodes at about 128x96.
            options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / thumbSize);
            options.inJustDecodeBounds = false;
            Bitmap effect = BitmapFactory.decodeResource(context.getResources(), resIds[position], options);
            // Works on a mutable copy so the shared photo square stays unmarked for the other
            // positions and for position 0.
            Bitmap thumb = photoThumb.copy(Bitmap.Config.ARGB_8888, true);
            if (effect != null) {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setAlpha(160);
                // Alpha 160 of 255 keeps the photo visible underneath; a null source rect
                // stretches the whole effect over the full square.
                new Canvas(thumb).drawBitmap(effect, null, new Rect(0, 0, thumbSize, thumbSize), paint);
                effect.recycle();
            }
            thumbs[position] = thumb;
        }
        return thumbs[position];
    }

    class EffectHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final ImageView lock;

        EffectHolder(View view) {
            super(view);
            thumb = view.findViewById(R.id.effect_thumb);
            lock = view.findViewById(R.id.effect_lock);
            // The position is read at click time, not captured at bind, so it stays correct after
            // items move; it is NO_POSITION once the holder is detached.
            view.setOnClickListener(v -> onItemClick(getAdapterPosition()));
        }
    }

    private void onItemClick(int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Locked taps still reach the section listener: with freeCount 3 and locked true, tapping
        // position 5 leaves the selection alone and calls only onSectionClicked(5).
        if (!locked || position <= freeCount) {
            setSelectedIndex(position);
            if (itemSelectedListener != null) {
                itemSelectedListener.onItemSelected(position);
            }
        }
        sectionListener.onSectionClicked(position);
    }

    public interface OnSectionListener {
        void onSectionClicked(int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }
}
