// Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (com.google.android.gms.ads).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
