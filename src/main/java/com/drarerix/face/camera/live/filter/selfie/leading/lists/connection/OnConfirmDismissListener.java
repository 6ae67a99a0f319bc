package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

/**
 * Confirm and dismiss arrive as two separate callbacks.
 */
public interface OnConfirmDismissListener {
    void onConfirm();
    void onDismiss();
}
