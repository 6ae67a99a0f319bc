package screen;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen metrics and the panel sizes derived from them. init fills them from a screen; until
 * then they hold the system's display metrics.
 */
public class ScreenSize {
    public static int width;
    public static int height;
    public static int screenWidth;
    private static float density;

    static {
        set(Resources.getSystem().getDisplayMetrics());
    }

    public static void init(Context context) {
        set(context.getResources().getDisplayMetrics());
    }

    private static void set(DisplayMetrics metrics) {
        width = metrics.widthPixels;
        height = metrics.heightPixels;
        screenWidth = width;
        density = metrics.density > 0 ? metrics.density : 1f;
    }

    private static int dp(float value) {
        return Math.round(value * density);
    }

    /**
     * Width of one thumbnail cell in the collage grids (never below 1).
     */
    public static int getCellWidth() {
        return Math.max(1, dp(80));
    }

    /**
     * Height of the sticker list panel: 30% of the screen.
     */
    public static int getSize() {
        return (int) (height * 0.3f);
    }

    public static int getFrameHeight() {
        return getSize();
    }

    public static int getHeaderHeight() {
        return dp(48);
    }

    public static int getPanelHeight() {
        return getSize() + getHeaderHeight();
    }

    /**
     * Side of a square sticker cell: five to a row.
     */
    public static int getItemSize() {
        return width / 5;
    }

    public static int getMargin() {
        return dp(16);
    }

    /**
     * Side of the square result preview: the width, or half the height if that is smaller,
     * less the margins.
     */
    public static int getImageSize() {
        return Math.max(1, Math.min(width, height / 2) - 2 * getMargin());
    }
}
