/*
 * Lists stickers exactly as StickerAdapter does, but hides each row's imvEditText view after the
 * base binding.
 */
package app.material.adapter;

import android.content.Context;
import android.view.View;

import app.sticker.list2.StickerAdapter;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.StickerItem;

import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class DownloadedMaterialAdapter extends StickerAdapter {
    public DownloadedMaterialAdapter(List<StickerItem> items, Context context, int layoutResId) {
        super(items, context, layoutResId);
    }

    @Override
    public void onBindViewHolder(StickerViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Runs after super so it overrides the base binding, and on every bind because rows are
        // recycled.
        holder.itemView.findViewById(R.id.imvEditText).setVisibility(View.GONE);
    }
}
