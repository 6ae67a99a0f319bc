/*
 * Called by AdHelper.show when the interstitial closes, or at once when no interstitial is shown.
 */
package ads;

public interface CloseListener {

    void onClose();
}
