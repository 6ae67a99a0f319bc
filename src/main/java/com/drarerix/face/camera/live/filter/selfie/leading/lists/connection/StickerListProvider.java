/*
 * Builds a new list on each call, holding one StickerItem backed by the rbeautyroom drawable, so
 * callers can modify it freely.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class StickerListProvider {
    public static List<StickerItem> createItems(Context context) {
        List<StickerItem> items = new ArrayList<>();
        items.add(new StickerItem(R.drawable.rbeautyroom));
        return items;
    }
}
