// Stand-in for the Facebook Audience Network SDK's NativeAd (com.facebook.ads). The stand-in
// never fills a request, so no instance carries content.
package com.facebook.ads;

import android.view.View;

import java.util.List;

public abstract class NativeAd {

    public abstract String getAdvertiserName();

    public abstract String getAdSocialContext();

    public abstract String getSponsoredTranslation();

    public abstract boolean hasCallToAction();

    public abstract String getAdCallToAction();

    public abstract void registerViewForInteraction(View adView, MediaView mediaView, MediaView iconView, List<View> clickableViews);
}
