/*
 * Static helpers for screens: dp conversion, keyboard and toast, starting activities, a
 * package-installed check and int values in the default shared preferences. Two of them only
 * forward to ActivityThemeHelper and AppUtils.
 */
package display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import theme.ActivityThemeHelper;
import utils.AppUtils;

public class DisplayUtils {

    /**
     * Gives a gallery screen its light status bar look.
     */
    public static void apply(Activity activity) {
        ActivityThemeHelper.apply(activity);
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel, for example 16dp at density 2.625 gives 42.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void closeKeyboard(Activity activity) {
        AppUtils.hideKeyboard(activity);
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void startActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public static void startActivityWithExtras(Context context, Class<?> activityClass, Bundle extras) {
        context.startActivity(new Intent(context, activityClass).putExtras(extras));
    }

    public static boolean isAppInstalled(String packageName, PackageManager packageManager) {
        try {
            // Flags 0 asks for no extra package details; only whether the lookup succeeds matters.
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The platform signals an unknown package with this exception, so it means not
            // installed.
            return false;
        }
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        // Returns defaultValue when the key is absent.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
    }

    public static void putPrefInt(Context context, String key, int value) {
        // apply writes to disk asynchronously, while getPrefInt sees the new value at once.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
    }
}
