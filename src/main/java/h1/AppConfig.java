/*
 * Shared static holders for ad unit id strings, each null until its setter runs; readers see
 * whatever was assigned last.
 */
package h1;

/**
 * The ad unit ids, set by AppController before anything loads an ad.
 */
public class AppConfig {
    /**
     * The fields are public, so code may read or overwrite them directly without the setters;
     * being static, they are shared by every caller for the life of the process and nothing here
     * resets them.
     */
    public static String appId;
    public static String bannerId;
    public static String bannerSaveId;
    public static String nativeId;
    public static String nativeSaveId;
    public static String interstitialId;
    public static String interstitialSaveId;
    public static String interstitialExitId;
    public static String interstitialSplashId;
    public static String rewardedId;
    public static String rewardedInterstitialId;
    public static String nativeExitId;
    public static String appOpenId;
    public static String appOpenResumeId;
    public static String bannerExitId;
    public static String mediumRectangleId;
    public static String offerWallId;

    /**
     * Each setter only assigns its field, with no check, and a later call replaces the earlier
     * value.
     */
    public static void setAppId(String value) {
        appId = value;
    }

    public static void setBannerId(String value) {
        bannerId = value;
    }

    public static void setBannerSaveId(String value) {
        bannerSaveId = value;
    }

    public static void setNativeId(String value) {
        nativeId = value;
    }

    public static void setNativeSaveId(String value) {
        nativeSaveId = value;
    }

    public static void setInterstitialId(String value) {
        interstitialId = value;
    }

    public static void setInterstitialSaveId(String value) {
        interstitialSaveId = value;
    }

    public static void setInterstitialExitId(String value) {
        interstitialExitId = value;
    }

    public static void setInterstitialSplashId(String value) {
        interstitialSplashId = value;
    }

    public static void setRewardedId(String value) {
        rewardedId = value;
    }

    public static void setRewardedInterstitialId(String value) {
        rewardedInterstitialId = value;
    }

    public static void setNativeExitId(String value) {
        nativeExitId = value;
    }

    public static void setAppOpenId(String value) {
        appOpenId = value;
    }

    public static void setAppOpenResumeId(String value) {
        appOpenResumeId = value;
    }

    public static void setBannerExitId(String value) {
        bannerExitId = value;
    }

    public static void setMediumRectangleId(String value) {
        mediumRectangleId = value;
    }

    public static void setOfferWallId(String value) {
        offerWallId = value;
    }
}
