package ads;

import org.json.JSONArray;

/**
 * The home screen's side of the content load: the config array, an empty answer, or a close.
 */
public interface HomeCallback {
    void onDataEmpty();

    void onDataReceived(JSONArray stickers);

    void onClose();
}
