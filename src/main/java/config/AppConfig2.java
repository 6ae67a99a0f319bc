package config;

import android.content.Context;

import common.AdConfig;

/**
 * Whether downloads of free materials go through a rewarded video.
 */
public class AppConfig2 {
    private static AppConfig2 instance;

    public static AppConfig2 getInstance() {
        if (instance == null) {
            instance = new AppConfig2();
        }
        return instance;
    }

    public boolean isRewardedVideoEnabled(Context context) {
        return AdConfig.getInstance().isAdEnabled();
    }
}
