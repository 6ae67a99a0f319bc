/*
 * Scales bitmaps to fit a box, and passes tab layout and seek bar styling straight on to AppUtils.
 */
package imaging;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.google.android.material.tabs.TabLayout;

import utils.AppUtils;

public class BitmapUtils {

    /**
     * Scales the bitmap to fit inside width x height, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        // A null bitmap or a non-positive box returns the input unchanged.
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        // E.g. 1000x500 into 400x400: min(0.4, 0.8) = 0.4 gives 400x200; Math.max keeps each side
        // at least 1 pixel.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    public static void styleTabLayout(TabLayout tabLayout, Context context) {
        AppUtils.setupTabLayout(tabLayout, context);
    }

    public static void styleSeekBar(Activity activity, SeekBar seekBar) {
        AppUtils.bindSeekBar(activity, seekBar);
    }
}
