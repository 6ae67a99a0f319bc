/*
 * Attaches one lazily built overlay to the activity's android.R.id.content view on showLoading and
 * detaches it on hideLoading; the same overlay is reused across calls, so repeated shows do not
 * stack copies.
 */
package helper;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A loading overlay over the activity's content: a spinner on a dimmed layer that swallows
 * touches while it shows.
 */
public class ActivityHelper {
    private final Activity activity;
    private FrameLayout overlay;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void showLoading() {
        // A missing or finishing activity shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        if (overlay == null) {
            overlay = new FrameLayout(activity);
            // Alpha 100 of 255 darkens the screen by about 40 percent.
            overlay.setBackgroundColor(Color.argb(100, 0, 0, 0));
            overlay.setClickable(true);
            ProgressBar progressBar = new ProgressBar(activity);
            overlay.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        // Adding a view that already has a parent throws, so it is attached only while detached.
        if (overlay.getParent() == null) {
            content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        overlay.bringToFront();
        overlay.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        // Removing rather than hiding lets the next showLoading reattach it on top.
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
    }

}
