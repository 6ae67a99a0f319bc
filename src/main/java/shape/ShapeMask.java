package shape;

import android.graphics.Bitmap;

/**
 * The mask of a shaped collage cell. A cell group holds one per cell (null for plain cells) and
 * releases them when the editor closes.
 */
public class ShapeMask {
    public Bitmap bitmap;

    public void release() {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
    }
}
