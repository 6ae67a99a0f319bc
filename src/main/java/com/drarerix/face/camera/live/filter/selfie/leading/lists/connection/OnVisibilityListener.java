package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

/**
 * Whether undo and redo are available, reported as separate toggles.
 */
public interface OnVisibilityListener {
    void onUndoAvailable(boolean available);
    void onRedoAvailable(boolean available);
}
