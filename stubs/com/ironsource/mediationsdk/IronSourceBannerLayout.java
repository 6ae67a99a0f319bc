// Stand-in for the ironSource SDK's IronSourceBannerLayout (com.ironsource.mediationsdk): a plain
// container.
package com.ironsource.mediationsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class IronSourceBannerLayout extends FrameLayout {

    public IronSourceBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
