package com.drarerix.face.camera.live.filter.selfie.leading.lists.connection;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Root of the app's screens: each one says whether it wants a toolbar.
 */
public abstract class AbstractActivity extends AppCompatActivity {

    /**
     * NONE: the layout is shown as it is. NAVI: a toolbar with a back arrow sits above it and
     * carries the title and the options menu.
     */
    public enum ToolbarType {
        NONE, NAVI
    }

    protected abstract ToolbarType getToolbarType();
}
