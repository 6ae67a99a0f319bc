package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

/**
 * Undo and redo arrive as two separate callbacks.
 */
public interface OnConfirmDismissListener {
    void undo();
    void redo();
}
