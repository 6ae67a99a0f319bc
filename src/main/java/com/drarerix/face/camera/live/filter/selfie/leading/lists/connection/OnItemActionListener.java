/*
 * Callbacks for a click or long click on a StickerItem at a list position.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

public interface OnItemActionListener {

    void onItemClick(StickerItem item, int position);

    void onItemLongClick(StickerItem item, int position);
}
