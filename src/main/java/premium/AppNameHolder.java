package premium;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import billing.BillingStandIn;
import sweet.face.camera.live.filter.selfie.R;

/**
 * The app's store name, the layout direction and the premium purchase state.
 */
public class AppNameHolder {
    public static String appName;

    /**
     * Refreshes the app name from the activity's resources (its locale may have changed).
     */
    public static void update(Activity activity) {
        appName = activity.getString(R.string.store_app_name);
    }

    public static boolean isRtl(Context context) {
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether premium has been bought, as the billing service reports it.
     */
    public static boolean isPremium(Context context) {
        return BillingStandIn.isPurchased(context);
    }
}
