// Stand-in for the AppLovin MAX SDK's MaxNativeAdView (com.applovin.mediation.nativeAds): a plain
// container.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {

    public MaxNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
