/*
 * A callback that receives a single integer index.
 */
package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

public interface OnIndexChangeListener {
    void onIndexChanged(int index);
}
