// Stand-in for the ironSource SDK's IronSource facade (com.ironsource.mediationsdk). It has no ads:
// a banner load shows nothing, and the lifecycle calls do nothing.
package com.ironsource.mediationsdk;

import android.app.Activity;

public class IronSource {

    public static void loadBanner(IronSourceBannerLayout banner) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
