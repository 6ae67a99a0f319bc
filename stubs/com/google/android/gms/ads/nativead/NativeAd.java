// Stand-in for the Google Mobile Ads SDK's NativeAd (com.google.android.gms.ads.nativead). The
// stand-in ad has no content: every asset is null.
package com.google.android.gms.ads.nativead;

public class NativeAd {

    public String getHeadline() {
        return null;
    }

    public String getBody() {
        return null;
    }

    public String getCallToAction() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
