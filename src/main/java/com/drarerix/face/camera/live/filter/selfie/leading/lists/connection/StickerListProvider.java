package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import sweet.face.camera.live.filter.selfie.R;

public class StickerListProvider {
    /**
     * Returns a new list with one frame item each call; context is not used.
     */
    public static List<FrameItem> createItems(Context context) {
        List<FrameItem> items = new ArrayList<>();
        items.add(new FrameItem(R.drawable.rbeautyroom));
        return items;
    }
}
