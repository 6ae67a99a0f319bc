package ads;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import common.AdConfig;
import h1.AppConfig;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The app's ad facade. Every continuation and listener is called back, also when no ad is shown:
 * when the user is ad-free, when no ad is loaded yet, or when a request gets no ad.
 */
public class AdHelper {

    private static InterstitialAd interstitialAd;
    private static RewardedAd rewardedAd;
    private static boolean rewardedLoading;
    private static RewardListener rewardListener;

    public interface RewardListener {
        void onAdResult(boolean adCompleted);
    }

    /**
     * At app start: preloads the first interstitial. The stand-in SDKs take no app name.
     */
    public static void initialize(Context context, String appName) {
        loadInterstitialAd(context.getApplicationContext(), null);
    }

    private static boolean adFree() {
        return AdConfig.getInstance().isAdFree();
    }

    /**
     * Loads the next interstitial; onLoaded (may be null) runs once it is ready.
     */
    public static void loadInterstitialAd(Context context, Runnable onLoaded) {
        if (adFree()) {
            return;
        }
        InterstitialAd.load(context, AppConfig.interstitialId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
                if (onLoaded != null) {
                    onLoaded.run();
                }
            }
        });
    }

    /**
     * Shows the loaded interstitial and runs then (may be null) when it closes; without one, then
     * runs at once. reload loads the next interstitial after this one.
     */
    public static void showAdThen(Activity activity, boolean reload, Runnable then) {
        InterstitialAd ad = interstitialAd;
        if (adFree() || ad == null) {
            if (then != null) {
                then.run();
            }
            return;
        }
        interstitialAd = null;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                if (reload) {
                    loadInterstitialAd(activity.getApplicationContext(), null);
                }
                if (then != null) {
                    then.run();
                }
            }
        });
        ad.show(activity);
    }

    public static void showThen(Activity activity, Runnable then) {
        showAdThen(activity, true, then);
    }

    public static void show(Activity activity, CloseListener listener) {
        showAdThen(activity, true, listener::onClose);
    }

    /**
     * Banner into the given container (slot tells the screens apart).
     */
    public static void loadAd(Activity activity, View container, int slot) {
        if (adFree() || !(container instanceof ViewGroup)) {
            return;
        }
        AdView adView = new AdView(activity);
        ((ViewGroup) container).removeAllViews();
        ((ViewGroup) container).addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Native ad into the container; the container stays empty when no ad comes.
     */
    public static void showNativeAd(Activity activity, FrameLayout container, int slot) {
        loadNativeAd(activity, container, R.layout.rlayout_admob_unified, false, new AdLoadListener() {
            @Override
            public void onLoaded(Object nativeAd) {
                if (container != null && !activity.isFinishing()) {
                    container.removeAllViews();
                    container.addView(inflateNativeAd(activity, container, R.layout.rlayout_admob_unified, nativeAd));
                }
            }

            @Override
            public void onFailed() {
            }
        });
    }

    /**
     * The native ad shown in layoutId, whose root is a NativeAdView with ad_headline and ad_body.
     */
    public static View inflateNativeAd(Context context, ViewGroup parent, int layoutId, Object ad) {
        NativeAd nativeAd = (NativeAd) ad;
        NativeAdView adView = (NativeAdView) LayoutInflater.from(context).inflate(layoutId, parent, false);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        adView.setNativeAd(nativeAd);
        return adView;
    }

    /**
     * Requests one native ad (layoutId is the layout it is meant for) and reports it through
     * listener; ad-free users get onFailed.
     */
    public static void loadNativeAd(Activity activity, ViewGroup container, int layoutId, boolean preload, AdLoadListener listener) {
        if (adFree()) {
            listener.onFailed();
            return;
        }
        new AdLoader.Builder(activity, AppConfig.nativeId)
                .forNativeAd(listener::onLoaded)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        listener.onFailed();
                    }
                })
                .build()
                .loadAd(new AdRequest.Builder().build());
    }

    /**
     * Starts loading a rewarded ad; listener gets whether the user watched it to the end.
     */
    public static void loadAd(Activity activity, RewardListener listener) {
        rewardListener = listener;
        loadRewardedAd(activity);
    }

    private static void loadRewardedAd(Context context) {
        if (adFree() || rewardedAd != null || rewardedLoading) {
            return;
        }
        rewardedLoading = true;
        RewardedAd.load(context, AppConfig.rewardedId, new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedLoading = false;
                rewardedAd = ad;
            }
        });
    }

    /**
     * With a loaded rewarded ad: onAdRequested, then the ad; the result goes to the listener given
     * to loadAd. Otherwise onAdFinished(true) while one is loading, onAdFinished(false) when there
     * is none to wait for.
     */
    public static void showRewardedAd(Activity activity, AdCallback callback) {
        RewardedAd ad = rewardedAd;
        if (adFree() || ad == null) {
            callback.onAdFinished(!adFree() && rewardedLoading);
            return;
        }
        rewardedAd = null;
        callback.onAdRequested();
        final boolean[] earned = {false};
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                loadRewardedAd(activity.getApplicationContext());
                if (rewardListener != null) {
                    rewardListener.onAdResult(earned[0]);
                }
            }
        });
        ad.show(activity, reward -> earned[0] = true);
    }

    /**
     * Drops the rewarded ad and its listener (the preview screen is gone).
     */
    public static void destroy() {
        rewardListener = null;
        rewardedAd = null;
        rewardedLoading = false;
    }
}
