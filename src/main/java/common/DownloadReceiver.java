package common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the "beautyroom.download.action" broadcast of StickerDownloader. "status" 1 means the
 * content is loaded (onFinish); "update_app" above 0 announces a newer app version (onStart).
 */
public class DownloadReceiver extends BroadcastReceiver {
    private Listener listener;

    public interface Listener {
        void onStart();

        void onFinish();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null) {
            return;
        }
        if (intent.getIntExtra("update_app", 0) > 0) {
            listener.onStart();
        }
        if (intent.getIntExtra("status", 0) == 1) {
            listener.onFinish();
        }
    }
}
