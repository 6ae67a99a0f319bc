package adloader;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.Scanner;

import ads.AdHelper;
import ads.AdLoadListener;
import common.AdConfig;

/**
 * Fills a container with native ads. The asset named in the config switches the placement on
 * ("enabled"); each loaded ad is shown in the native layout (a NativeAdView) inside the frame
 * layout.
 */
public class NativeAdLoader {

    public static class Config {
        final int frameLayout;
        final String asset;
        final int nativeLayout;
        final boolean attachFrame;

        Config(int frameLayout, String asset, int nativeLayout, boolean attachFrame) {
            this.frameLayout = frameLayout;
            this.asset = asset;
            this.nativeLayout = nativeLayout;
            this.attachFrame = attachFrame;
        }
    }

    public static Config createConfig(int frameLayout, String asset, int nativeLayout, boolean attachFrame) {
        return new Config(frameLayout, asset, nativeLayout, attachFrame);
    }

    /**
     * Requests count ads for the container with id containerId. The frame layout comes in at once
     * when the config says so, else with the first loaded ad. With reload false, a container that
     * already shows ads is left as it is.
     */
    public static void load(Config config, boolean reload, int count, int containerId, int insertAt, Activity activity) {
        ViewGroup container = activity.findViewById(containerId);
        if (container == null || AdConfig.getInstance().isAdFree() || !isEnabled(activity, config.asset)) {
            return;
        }
        if (container.getChildCount() > 0) {
            if (!reload) {
                return;
            }
            container.removeAllViews();
        }
        if (config.attachFrame) {
            addFrame(config, container);
        }
        for (int i = 0; i < count; i++) {
            AdHelper.loadNativeAd(activity, container, config.nativeLayout, false, new AdLoadListener() {
                @Override
                public void onLoaded(Object nativeAd) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    ViewGroup frame = addFrame(config, container);
                    View item = AdHelper.inflateNativeAd(activity, frame, config.nativeLayout, nativeAd);
                    frame.addView(item, Math.min(insertAt, frame.getChildCount()));
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    private static ViewGroup addFrame(Config config, ViewGroup container) {
        if (container.getChildCount() == 0) {
            container.addView(LayoutInflater.from(container.getContext()).inflate(config.frameLayout, container, false));
        }
        return (ViewGroup) container.getChildAt(0);
    }

    private static boolean isEnabled(Activity activity, String asset) {
        try (InputStream in = activity.getAssets().open(asset); Scanner scanner = new Scanner(in, "UTF-8")) {
            return new JSONObject(scanner.useDelimiter("\\A").next()).optBoolean("enabled");
        } catch (Exception e) {
            return false;
        }
    }
}
