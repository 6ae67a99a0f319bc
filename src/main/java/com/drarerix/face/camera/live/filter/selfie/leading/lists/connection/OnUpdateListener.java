/*
 * A no-argument callback that signals an update.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

public interface OnUpdateListener {
    void onUpdate();
}
