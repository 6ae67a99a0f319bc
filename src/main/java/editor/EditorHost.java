package editor;

import android.graphics.Bitmap;

/**
 * What an editor tool hands back to the editor that hosts it.
 */
public interface EditorHost {
    interface Callback {
        /** The tool's finished picture. */
        void onSave(Bitmap bitmap);

        /** The tool closes without a result. */
        void onDismiss(boolean hasChanges);
    }
}
