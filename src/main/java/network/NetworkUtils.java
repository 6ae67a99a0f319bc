package network;

import com.drarerix.face.camera.live.filter.selfie.plugins.provider.mapping.AppController;

import utils.AppUtils;

public class NetworkUtils {

    /**
     * Whether the app has a connected network (false before the app has started).
     */
    public static boolean isConnected() {
        AppController app = AppController.getInstance();
        return app != null && AppUtils.isNetworkAvailable(app);
    }
}
