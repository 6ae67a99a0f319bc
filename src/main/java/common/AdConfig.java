package common;

import com.drarerix.face.camera.live.filter.selfie.plugins.provider.mapping.AppController;

import premium.AppNameHolder;

/**
 * Ad-free is a purchase: it holds only when the billing check says the user has paid.
 */
public class AdConfig {
    private static AdConfig instance;

    public static AdConfig getInstance() {
        if (instance == null) {
            instance = new AdConfig();
        }
        return instance;
    }

    public boolean isAdFree() {
        return AppNameHolder.isPremium(AppController.getInstance());
    }

    public boolean isAdEnabled() {
        return !isAdFree();
    }
}
