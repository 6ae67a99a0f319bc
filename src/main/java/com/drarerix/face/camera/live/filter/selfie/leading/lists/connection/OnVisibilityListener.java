package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

/**
 * Filter and touch visibility are reported as separate toggles.
 */
public interface OnVisibilityListener {
    void onFilterToggled(boolean visible);
    void onTouchToggled(boolean visible);
}
