/*
 * Sets the activity window's status bar colour and changes only the light-status-bar bit of the
 * decor view's flags. That bit gives dark icons on the white bar and light icons on the primary
 * one.
 */
package theme;

import android.app.Activity;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import sweet.face.camera.live.filter.selfie.R;

/**
 * Status bar looks: apply gives the light look of the gallery and shop screens, reset the app's
 * dark primary look.
 */
public class ActivityThemeHelper {

    public static void apply(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.white));
        View decor = window.getDecorView();
        // OR keeps every other system UI flag already set.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void reset(Activity activity) {
        Window window = activity.getWindow();
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimaryDark));
        View decor = window.getDecorView();
        // AND with the inverse clears just this bit.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void applyTheme(Activity activity) {
        apply(activity);
    }
}
