package data;

import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditState;
import com.drarerix.face.camera.live.filter.selfie.leading.lists.connection.EditorSettings;

/**
 * The content loaded from the server, shared by every screen. StickerDownloader fills it.
 */
public class AppData {

    /** Material lists, tags and the native ads placed in them. */
    public static EditState editState;

    /** Colours, list sizes, ad positions and the promo-ad file from the config. */
    public static EditorSettings editorSettings;

    /** Measured width of a preview grid; 0 until one is laid out. */
    public static int previewWidth;

    /** Tag colours of Sticker, Background, Frame and Filter rows. */
    public static int[] tagColors = {0xFFFF6F91, 0xFF4FC3F7, 0xFFFFB74D, 0xFF81C784};

    /** Tag colour of ad rows. */
    public static int[] adTagColors = {0xFF9E9E9E};
}
